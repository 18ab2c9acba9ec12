/*
 * Fetches sale or rental posts near a point from the listing service and turns the XML reply into
 * PostItem objects held in one list. searchByLocation stores the point and radius, builds the
 * request URL and passes it to the inherited parse, together with the createItem and getList
 * overrides below.
 */
package com.pelrolio.listing;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GpsPostSearch extends XmlItemParser {
	private final List posts;
	private final ListingType listingType;
	/**
	 * These start at zero and are set before the fetch, so they keep the new values even when it
	 * fails.
	 */
	private double latitude, longitude;
	private int radius;
	public GpsPostSearch(ListingType listingType) {
		super("ArrayOfPost", "Post");
		this.latitude = 0;
		this.longitude = 0;
		this.radius = 0;
		this.listingType = listingType;
		this.posts = new ArrayList();
	}
	
	@Override
	protected Object createItem() {
		return new PostItem(this);
	}
	
	/** @return true when fetched and parsed, false when the fetch or parse failed */
	public boolean searchByLocation(double latitude, double longitude, int radius)
	{
		try {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			// Locale.US keeps a dot as the decimal mark; e.g. Sale, 22.3, 114.17 and 500 give
			// pt=s&lat=22.300000&long=114.170000&aradius=500.
			String uri = String.format(Locale.US, "http://api.example/findpropertyservice/android/PostSearch.ashx?pt=%s&lat=%f&long=%f&aradius=%d", 
					listingType == ListingType.Sale ? "s" : "r", latitude, longitude, radius);
			Log.d("GPS_XML", uri);
			super.parse(uri);
			return true;
		} catch (Exception ex)
		{
			ex.equals(null);
			return false;
		}
	}
	
	@Override
	protected void applyCustomField(Field field, Object element, String strValue) {
		
	}
	public List getPosts() {
		return posts;
	}
	@Override
	protected List getList() {
		return posts;
	}

}
