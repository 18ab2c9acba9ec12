/*
 * Plain data holder for one post from a location search; every field is public and filled from
 * outside, the image starts null and the owning search is fixed at construction.
 */
package com.pelrolio.listing;

import android.graphics.Bitmap;

public class PostItem {
	public Bitmap image;
	
	public String region, district ;
	
	public String ID, description, address, propertyType, title, agent, phone;
	public float score, distance, rating;
	public int count, rank;
	public boolean flagged;
	public float price, area;
	public String listingDate;
	final GpsPostSearch owner;
	
	public PostItem(GpsPostSearch owner)
	{
		this.owner = owner;
		this.image = null;
	}
}
