/*
 * Builds a PackageChecksum, whose constructor does all the work; the object itself is not kept.
 */
package com.ui.widget;

import android.content.Context;

public class AppInitializer {
	
	public static void initialize(Context context)
	{
		PackageChecksum checksum = new PackageChecksum(context);
		checksum.equals(null);
	}
}
