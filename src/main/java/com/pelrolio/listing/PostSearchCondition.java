/*
 * Searches posts by a set of optional filters. update writes each set filter into the query,
 * appends the count of posts already held as sii and parses the reply with the inherited parser;
 * load only calls update, so both send the current count.
 */
package com.pelrolio.listing;

import android.util.Log;

import java.net.URLEncoder;

public class PostSearchCondition extends PostSearch {
	/**
	 * These hide the private code and type of PostSearch, which the constructor sets to empty
	 * strings; the query uses only these fields.
	 */
	final String searchKey, propertyType, code, type;
	final int roomCount, minPrice, maxPrice, minSize, maxSize, minRent, maxRent;
	public PostSearchCondition(String searchKey, String propertyType, String code, String type, int roomCount,
								int minPrice, int maxPrice, int minSize, int maxSize, int minRent, int maxRent) {
		// A propertyType of "r", ignoring surrounding spaces, selects Rental and anything else
		// Sale; a null propertyType throws NullPointerException here.
		super("","", "r".equals(propertyType.trim()) ? ListingType.Rental : ListingType.Sale);
		this.searchKey = searchKey;
		this.propertyType = propertyType;
		this.code = code;
		this.type = type;
		this.roomCount = roomCount;
		this.minPrice = minPrice;
		this.maxPrice = maxPrice;
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.minRent = minRent;
		this.maxRent = maxRent;
	}
	
	@Override
	public boolean load() {
		return update();
	}

	/** @return true when fetched and parsed, false when the fetch or parse failed */
	@Override
	public boolean update() {
		try {
			// hit records whether a parameter is already written, so every later one gets a
			// leading "&" and the first does not.
			boolean hit = false;
			String query = "http://api.example/findpropertyservice/android/PostSearch.ashx?";
			if (searchKey != null && !"".equals(searchKey))
			{
				// Only the key is URL-encoded; the other string filters go into the query as
				// given.
				query = query + "key=" + URLEncoder.encode(searchKey,"utf8");
				hit = true;
			}
			
			if (propertyType != null && !"".equals(propertyType))
			{
				if (hit) query = query + "&";
				query = query + "pt=" + propertyType;
				hit = true;
			}
			if (code != null && !"".equals(code))
			{
				if (hit) query = query + "&";
				query = query + String.format("code=%s",code);
				hit = true;
			}
			if (type != null && !"".equals(type))
			{
				if (hit) query = query + "&";
				query = query + String.format("type=%s",type);
				hit = true;
			}
			
			// Numeric filters are sent only when positive, so 0 or a negative value leaves that
			// limit out.
			if (roomCount > 0)
			{
				if (hit) query = query + "&";
				query = query + String.format("rmCnt=%d",roomCount);
				hit = true;
			}
			if (minPrice > 0)
			{
				if (hit) query = query + "&";
				query = query + String.format("minP=%d",minPrice);
				hit = true;
			}
			
			if (maxPrice > 0)
			{
				if (hit) query = query + "&";
				query = query + String.format("maxP=%d",maxPrice);
				hit = true;
			}
			
			if (minSize > 0)
			{
				if (hit) query = query + "&";
				query = query + String.format("minS=%d",minSize);
				hit = true;
			}
			
			if (maxSize > 0)
			{
				if (hit) query = query + "&";
				query = query + String.format("maxS=%d",maxSize);
				hit = true;
			}
			if (minRent > 0)
			{
				if (hit) query = query + "&";
				query = query + String.format("minR=%d",minRent);
				hit = true;
			}
			
			if (maxRent > 0)
			{
				if (hit) query = query + "&";
				query = query + String.format("maxR=%d",maxRent);
				hit = true;
			}
			// sii always gets a leading "&"; e.g. key tower, pt s, roomCount 2 and an empty list
			// give ?key=tower&pt=s&rmCnt=2&sii=0, and with no filters set the query ends ?&sii=0.
			query = query + "&sii=" + this.getPosts().size();
			Log.d("PostSearchCondition", query);
			parse(query);
			return true;
		} catch (Exception ex)
		{
			return false;
		}
	}

}
