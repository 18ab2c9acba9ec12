/*
 * Fetches posts for a code and type from the listing service and parses the XML reply into one
 * shared list through the createItem and getList overrides. load and update build the same URL
 * from urlTemplate and differ only in sii: load sends the number of posts already held, update
 * sends 0.
 */
package com.pelrolio.listing;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PostSearch extends XmlItemParser {
	final private String code, type;
	
	private final String urlTemplate = "http://api.example/findpropertyservice/android/PostSearch.ashx?code=%s&type=%s&pt=%s&sii=%d";
	
	/**
	 * volatile so a reader on another thread sees the current list reference.
	 */
	volatile ArrayList posts;
	protected final ListingType listingType;

	@Override
	protected void applyCustomField(Field field, Object element, String strValue) {
		
	}
	@Override
	protected Object createItem() {
		return new PropertyItem(this);
	}
	
	public PostSearch(String code, String type, ListingType listingType)
	{
		super("ArrayOfPost", "Post");
		
		this.listingType = listingType;
		this.code = code;
		this.type = type;
		this.posts = new ArrayList();
	}

	public final List getPosts()
	{
		return posts;
	}
	
	/** @return true when fetched and parsed, false when the fetch or parse failed */
	public boolean load()
	{
		try {
			// pt is "r" only for Rental and "s" for every other type; e.g. code A1, type x, Sale
			// and 20 posts held give code=A1&type=x&pt=s&sii=20.
			String uri = String.format(urlTemplate, code, type, listingType == ListingType.Rental ? "r" : "s", posts.size());
			super.parse(uri);
			return true;
		} catch (Exception ex)
		{
			ex.equals(null);
			return false;
		}
	}
	
	public final int getCount()
	{
		return posts.size();
	}
	
	@Override
	protected List getList() {
		return posts;
	}
	/** @return true when fetched and parsed, false when the fetch or parse failed */
	public boolean update() {
		try
		{
			String uri = String.format(urlTemplate,code, type, listingType == ListingType.Rental ? "r" : "s", 0);
			super.parse(uri);
			return true;
		}catch (Exception e)
		{
			e.equals(null);
			return false;
		}
	}

}
