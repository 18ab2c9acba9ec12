/*
 * Maps Region values to display names by ordinal and parses region text back into a Region.
 */
package com.ui.widget;

public class RegionNames {
	public static String[] regionNames = new String[]{
		"\u9999\u6e2f",
		"\u4e5d\u9f8d",
		"\u65b0\u754c\u6771",
		"\u65b0\u754c\u897f",
		"\u672a\u5b9a\u7fa9"
	};
	
	public static Region parse(String region)
	{
		// Undefined is matched by name ignoring case; other text is upper-cased before lookup. A
		// null argument throws NullPointerException.
		return region.equalsIgnoreCase(Region.Undefined.name()) ? Region.Undefined : Region.lookup(region.toUpperCase());
	}
	
	public static String nameOf(Region region)
	{
		return region.ordinal() >= 0 && region.ordinal() <= Region.all().length ? regionNames[region.ordinal()] : "未定義";
	}

}
