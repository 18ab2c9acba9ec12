/*
 * Loads bookmarked posts by their reference numbers into Item objects. GenericXMLHandler,
 * configured for ArrayOfPost and Post elements, does the parsing and calls back into getList and
 * getNewItem. Each update method records the category before the fetch so getNewItem can stamp it
 * on every new Item, and sii tells the feed where to start.
 */
package com.raltavik.ricacorp.XMLFeed;

import android.graphics.Bitmap;

import com.raltavik.centaline.XMLFeed.GenericXMLHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class PostSearchBookmarkXMLHandler extends GenericXMLHandler {

	public class Item{
		public PostSearchXMLHandler.Category category;
		public String ID;
		public String refNo;

		public String unit;
		public String bigestCName;
		public float area;
		public String blgCName;
		public String estCName;
		public String scpCName;
		public int suiteCount;
		public int roomCount;

		public String thumb;

		public float unitPrice;
		public float unitRental;
		public float price;
		public float rental;
		public boolean approx;

		public String address;

		public String posttype;

		public Bitmap thumbCache = null;
	}
	ArrayList<Item> items;
	public final List<Item> getItems(){
		return items;
	}
	public final int getCount(){
		return items.size();
	}

	/**
	 * atIndex is sent as sii unchanged, for callers that want a given start position rather than
	 * the current count. Sale maps to s and every other category, including null, maps to r.
	 */
	public void updateMoreAt(String refNos, PostSearchXMLHandler.Category category, int atIndex){
		try{
			String url = String.format("http://apps.listing-feed.example:1888/PostSearch.ashx?ref=%s&pt=%s&sii=%d",refNos, category == PostSearchXMLHandler.Category.Sale? "s":"r", atIndex);
			currentCategory = category;
			super.update(url);
		}catch(Exception e){}

	}

	public void updateMore(String refNos, PostSearchXMLHandler.Category category){
		try{
			// sii is the current item count, so with 20 items loaded this sends sii=20.
			String url = String.format("http://apps.listing-feed.example:1888/PostSearch.ashx?ref=%s&pt=%s&sii=%d",refNos, category == PostSearchXMLHandler.Category.Sale? "s":"r", getCount());
			currentCategory = category;
			super.update(url);
		}catch(Exception e){}

	}

	private PostSearchXMLHandler.Category currentCategory;

	public PostSearchBookmarkXMLHandler(){
		super("ArrayOfPost", "Post");
		items = new ArrayList<Item>();
	}

	protected List getList() {
		return items;
	}

	/**
	 * currentCategory is whatever the last updateMore or updateMoreAt set, and null before either
	 * has run.
	 */
	protected Object getNewItem(Attributes attr) {
		Item ni= this.new Item();
		ni.category = currentCategory;
		return ni;
	}

	protected void setValue(Field field, Object item, String value) {}

}
