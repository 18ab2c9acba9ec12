/*
 * Searches posts within a range of a coordinate and parses the returned ArrayOfPost feed into Item
 * objects through GenericXMLHandler. update records the query values, formats the URL and hands it
 * on, and getNewItem supplies the empty Item each Post fills.
 */
package com.raltavik.ricacorp.XMLFeed;

import android.graphics.Bitmap;
import android.util.Log;

import com.raltavik.centaline.XMLFeed.GenericXMLHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;

public class PostSearchGPSXMLHandler extends GenericXMLHandler {

	public class Item{
		public String ID;
		public String estCName;
		public String blgCName;
		public String scpCName;
		public float area;
		public boolean approx;
		public int suiteCount;
		public int roomCount;
		public String unit;
		public String thumb;
		public String posttype;
		public float unitPrice;
		public float unitRental;
		public float price;
		public float rental;
		public String bigestCName;
		public String refNo;
		public String address;
		public Bitmap thumbCache = null;
	}
	
	private final List<Item> itemList;

	private final PostSearchXMLHandler.Category category;

	/**
	 * These hold the last values passed to update and are zero until then.
	 */
	private double lat = 0, lng = 0;
	private int range = 0;

	public PostSearchGPSXMLHandler(PostSearchXMLHandler.Category category){
		super("ArrayOfPost", "Post");
		this.category = category;
		itemList = new ArrayList<Item>();
	}

	public void update(double lat, double lng, int range){
		try{
			this.lat = lat;
			this.lng = lng;
			this.range = range;
			// Locale.US keeps a dot as the decimal separator whatever the device locale, and %f
			// writes six decimals, so lat 22.3 becomes 22.300000. Sale maps to s and any other
			// category to r.
			String url = String.format(Locale.US, "http://apps.listing-feed.example:1888/PostSearch.ashx?pt=%s&lat=%f&long=%f&aradius=%d", category == PostSearchXMLHandler.Category.Sale? "s":"r", lat, lng, range);
			Log.d("GPS_XML", url);
			super.update(url);
		}catch(Exception e){ e.equals(null);}
	}

	protected List getList() {
		return itemList;
	}

	/**
	 * Each item starts empty; unlike in the bookmark handler, no category is stamped on it.
	 */
	protected Object getNewItem(Attributes attr) {
		return this.new Item();
	}

	protected void setValue(Field field, Object item, String value) {}
	
	public List<Item> getItems(){
		return itemList;
	}
}
