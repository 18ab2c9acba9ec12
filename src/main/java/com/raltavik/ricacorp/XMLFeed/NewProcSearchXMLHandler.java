/*
 * Fetches a property search list for one rank group through GenericXMLHandler, with the names
 * "ArrayOfNewProp" and "NewProp" given to its constructor. getNewItem supplies a fresh Item and
 * getList exposes itemList to the base class.
 */
package com.raltavik.ricacorp.XMLFeed;

import android.graphics.Bitmap;

import com.raltavik.centaline.XMLFeed.GenericXMLHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class NewProcSearchXMLHandler extends GenericXMLHandler {
	public class Item {
		public String id;
		public String Name;
		public String Address;
		public String Prefix;
		public String Url;
		public String Thumb;
		
		public Bitmap ThumbCache;

		public Item() {
			super();
		}
	}

	public static enum RankGroup {
		home, hk, kl, nt
	};

	// Fields
	private final RankGroup rankGroup;
	private final List<Item> itemList;

	public NewProcSearchXMLHandler(RankGroup rankGroup) {
		super("ArrayOfNewProp", "NewProp");
		this.rankGroup = rankGroup;
		this.itemList = new ArrayList<Item>();
	}

	@Override
	protected List getList() {
		return this.itemList;
	}

	public List<Item> getItems() {
		return itemList;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Object getNewItem(Attributes attributes) {
		return new Item();
	}

	/**
	 * Any exception from building the URL or from the base update is caught and dropped, so the
	 * caller gets no sign of a failed fetch.
	 */
	public void update() {
		try {
			final String qURL = String
					.format("http://apps.propertyfeed.example:1888/NewPropSearch.ashx?rankGroup=%s",
							this.rankGroup.name());

			super.update(qURL);
		} catch (Exception e) {
		}
	}

	/**
	 * Empty override: whatever the base class passes here is discarded.
	 */
	@Override
	protected void setValue(Field field, Object target, String value) {
	}

}
