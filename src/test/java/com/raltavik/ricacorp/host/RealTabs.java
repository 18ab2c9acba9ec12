/*
 * Holds the shadow classes that replace Robolectric's tab shadows with empty ones, so the
 * framework's own tab code runs. Robolectric picks them up from robolectric.properties.
 */
package com.raltavik.ricacorp.host;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric fakes TabActivity, TabHost and TabSpec: its TabHost never starts a tab's activity.
 * These shadows, named in robolectric.properties, let the framework's own classes run instead,
 * so TabActivity and ActivityGroup embed their activities as on a device.
 */
public class RealTabs {

	/**
	 * The empty body adds no behaviour, and extending ShadowViewGroup keeps the view-group shadow
	 * of TabHost's superclass.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/**
	 * Spec needs no superclass shadow, only the registration.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}

	/** LocalActivityManager's launch asks this with the system context, which is null here. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthority {
		/**
		 * Answers false for every intent, so launch goes ahead without reading the null system
		 * context.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
