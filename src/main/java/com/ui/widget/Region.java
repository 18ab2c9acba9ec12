/*
 * Names must match a constant exactly, case included. lookup throws on an unknown name and find
 * returns null instead; all returns a new array on each call.
 */
package com.ui.widget;

/**
 * Regions in the order of RegionNames.regionNames.
 */
public enum Region {
	HK,
	KL,
	NE,
	NW,
	Undefined;
	
	/**
	 * Exact constant name; an unknown name throws IllegalArgumentException.
	 */
	public static Region lookup(String name)
	{
		return Region.valueOf(name);
	}
	
	public static Region[] all()
	{
		return Region.values();
	}
	
	/**
	 * Exact constant name; null when the name is not a region.
	 */
	public static Region find(String name)
	{
		try
		{
			// Only IllegalArgumentException is caught, so a null name still throws
			// NullPointerException.
			return Region.valueOf(name);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
	
}
