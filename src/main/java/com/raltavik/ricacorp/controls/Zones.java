/*
 * Maps Zone constants to Chinese display names by ordinal, and parses names back to constants
 * without regard to case.
 */
package com.raltavik.ricacorp.controls;

public class Zones {
	public static enum Zone{
		HK,
		KL,
		NE,
		NW,
		Undefined
	}
	/**
	 * The order must match the Zone declaration, because getZoneName indexes this array by
	 * ordinal; the last entry pairs with Undefined.
	 */
	public static String[] ZoneName = {"香港","九龍","新界東","新界西","未定義"};
	
	public static String getZoneName(Zone zone){
		String result = "未定義";
		if( zone.ordinal() >= 0 && zone.ordinal() <= Zone.values().length )
			result = ZoneName[zone.ordinal()];
		return result;
	}
	
	public static Zone getZoneByString(String zoneName){
		// Any string that is not a constant name makes valueOf throw IllegalArgumentException.
		return zoneName.equalsIgnoreCase(Zone.Undefined.name()) ? Zone.Undefined : Zone.valueOf(zoneName.toUpperCase());
	}
}
