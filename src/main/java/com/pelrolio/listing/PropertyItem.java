/*
 * One property listing, with public fields for its text, counts, price, area and position, linked
 * to the PostSearch that created it.
 */
package com.pelrolio.listing;

import android.graphics.Bitmap;

public class PropertyItem {
	public String ID;
	public String statusText;
	public String addressLine;
	public String districtName;
	public String sizeText;
	public String floorText;
	public String saleType;
	public int bedrooms;
	public int bathrooms;
	public boolean isFeatured;
	public String propertyType;
	public float area;
	public float price;
	/**
	 * Starts null; the String and primitive conversions in XmlItemParser cannot fill a Bitmap, so
	 * such a field is passed to applyCustomField.
	 */
	public Bitmap thumbnail;
	public String agentName;
	public String agentPhone;
	public float rating;
	public float latitude, longitude;
	final PostSearch owner;

	public PropertyItem(PostSearch owner) {
		this.owner = owner;
		thumbnail = null;
	}
}
