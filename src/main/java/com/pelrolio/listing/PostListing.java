/*
 * One search-result row; SearchResults creates each one and stamps it with the search's listing
 * type, and the photo bitmap starts null.
 */
package com.pelrolio.listing;

import android.graphics.Bitmap;

public class PostListing {

	public PostListing(final SearchResults owner) {
		super();
		this.owner = owner;
		photoBitmap = null;
	}

	final SearchResults owner;

	public String ID;
	public String title;
	public String address;
	public String district;
	public String reference;
	public String description;
	public String contactEmail;
	public String contactPhone;
	public boolean featured;
	public int bathrooms;
	public float price;
	public float area;
	public float rating;
	public int floor;
	public ListingType listingType;
	public Bitmap photoBitmap;
	public String status;
	// -- geo
	public float latitude;
	public float longitude;
	public String features;
}
