/*
 * Fetches a paged list of property posts and keeps the parsed Post elements, found under
 * ArrayOfPost, in items. getItems and getCount read that list. The constructor fixes the search
 * code, type and category. update and updateMore build a request URL from these and pass it to the
 * base class update method. update always sends 0 as sii, while updateMore sends the number of
 * items already held.
 */
package com.raltavik.ricacorp.XMLFeed;

import android.graphics.Bitmap;

import com.raltavik.centaline.XMLFeed.GenericXMLHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class PostSearchXMLHandler extends GenericXMLHandler 
{
	/**
	 * Placeholders in order: code, type, the pt letter, and sii as an integer.
	 */
	private final String SOURCE_URL = "http://apps.homes.example:1888/PostSearch.ashx?code=%s&type=%s&pt=%s&sii=%d";
	public enum Category {
		Rental,
		Sale,
	}
	
	protected final Category category;
	private final String code;
	private final String type;
	
	public PostSearchXMLHandler(String code, String type, Category category) {
		super("ArrayOfPost", "Post");
		
		this.category = category;
		this.code = code;
		this.type = type;
		this.items = new ArrayList<Item>();
	}

	/**
	 * getItems hands out this same list object, not a copy, so callers see later changes to it.
	 */
	volatile ArrayList<Item> items;
	
	public final List<Item> getItems() {
		return items;
	}
	
	public final int getCount() {
		return items.size();
	}
	
	public class Item 
	{
		public String ID;
		
		public String refNo;
		public String thumb;
		/**
		 * Starts null for every new Item.
		 */
		public Bitmap thumbCache = null;
		
		public String bigestCName;
		public String blgCName;
		public String scpCName;
		public String estCName;
		
		public String address;
		public int roomCount;
		public int suiteCount;
		
		public float area;
		public float nSize;	//net area
		public float NSizeRatio;
		public String unit;
		
		public float price;
		public float unitPrice;
		
		public float rental;
		public float unitRental;
		public boolean approx;
		
		public String postType;
	}	
		
	@Override
	protected List getList() {
		return items;
	}

	@Override
	protected Object getNewItem(Attributes atts) {
		return new Item();
	}

	@Override
	protected void setValue(Field field, Object item, String value) {
		
	}

	public void update() {
    	try {
    		// Rental gives pt "r", and every other category gives "s". Any exception is caught
    		// below and not rethrown, so a failed request returns normally.
    		String url = String.format(SOURCE_URL, code, type,
    				(category==Category.Rental ? "r" : "s"),
    				0);
        	
    		super.update(url);
    	} catch (Exception ex) {
    		ex.equals(null);
    	}
	}

	public void updateMore() {
    	try {
    		// With 25 items already held, sii is 25. A call that adds no items leaves the next
    		// call sending the same sii.
    		String url = String.format(SOURCE_URL, code, type,
    				(category==Category.Rental ? "r" : "s"),
    				items.size());
        	
    		super.update(url);
    	} catch (Exception ex) {
    		ex.equals(null);
    	}
	}
	
}
