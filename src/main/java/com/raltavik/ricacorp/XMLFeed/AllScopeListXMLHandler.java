/*
 * Fetches the fixed ALL_SCOPES feed and groups its entries by the "category" attribute of each
 * enclosing MKT element. The parent handler is constructed with "Scopes" and "CodeNType" and adds
 * each new Item to the list that getList returns. That list is always the one for the most recent
 * MKT element, so itemList maps each category to its own entries.
 */
package com.raltavik.ricacorp.XMLFeed;

import com.raltavik.centaline.XMLFeed.GenericXMLHandler;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AllScopeListXMLHandler extends GenericXMLHandler
{
	public class Item implements Serializable
	{
		private static final long serialVersionUID = -184230010685319323L;
		
		public String nameTc;
		public String code;
		public String type;
		
		@Override
		public String toString()
		{
			// Lets any view that lists Items display nameTc directly.
			return nameTc;
		}
	}
	public String currentZone;
	public Hashtable<String, ArrayList<Item>> itemList = new Hashtable<String, ArrayList<Item>>(); 
	
	public AllScopeListXMLHandler()
	{
		super("Scopes","CodeNType");
	}
	
	@Override
	protected List getList() {
		// Hashtable rejects null keys, so this relies on a MKT element having set currentZone
		// before the first entry.
		return itemList.get(currentZone);
	}

	@Override
	protected Object getNewItem(Attributes attributes) {
		return new Item();
	}

	@Override
	protected void setValue(Field f, Object item, String value) {
	}
	
	
	public Hashtable<String, ArrayList<Item>> getItems()
	{
		return itemList;
	}
	public void update()
	{
		try{
			// Failures are discarded, leaving itemList filled only as far as parsing got.
			super.update(Feeds.ALL_SCOPES);
		}catch ( Exception e)
		{
			e.equals(null);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A MKT element is not handed to the parent. It switches currentZone and stores a fresh
		// list for it, so a repeated category replaces the earlier category's entries.
		if ( "MKT".equals(localName) )
		{
			currentZone = attributes.getValue("category");
			itemList.put(currentZone, new ArrayList<Item>());
		} 
		else
			super.startElement(uri, localName, qName, attributes);
	}
	
	
}
