package com.raltavik.ricacorp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
