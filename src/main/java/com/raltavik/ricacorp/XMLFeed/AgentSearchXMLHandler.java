/*
 * Builds an agent search URL from up to four optional criteria and passes it to the parent
 * GenericXMLHandler's update for fetching and parsing. The parent constructor receives
 * "ArrayOfAgent" and "Agent". During parsing the parent calls getNewItem for each entry and
 * getList for where to add it, so parsed agents end up in items. Callers read the results through
 * getItems and getCount.
 */
package com.raltavik.ricacorp.XMLFeed;

import android.graphics.Bitmap;

import com.raltavik.centaline.XMLFeed.GenericXMLHandler;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AgentSearchXMLHandler extends GenericXMLHandler
{
	public class Item
	{
		public String nameTc;
		public String nameEn;
		public String license;
		public String branch;
		public String contact;
		public String email;
		public String image;
		public Bitmap imageCache = null;
		public int postCnt;
		
	}
	private String GP1_alic;
	private String GP2_name;
	private String GP2_code;
	private String GP2_type;
	private Group group = Group.Unknown;
	final ArrayList<Item> items = new ArrayList<Item>();
	
	/**
	 * Private, so every instance goes through the four-argument constructor and gets the tag names
	 * set here.
	 */
	private AgentSearchXMLHandler()
	{
		super("ArrayOfAgent", "Agent");
	}
	public AgentSearchXMLHandler(String aLic, String name, String code, String type )
	{
		
		this();
		GP1_alic = aLic;
		GP2_name = name;
		GP2_code = code;
		GP2_type = type;
	}
	
	@Override
	protected List getList() {
		return items;
	}
	@Override
	protected Object getNewItem(Attributes attributes)
	{
		return new Item();
	}
	/**
	 * Any value routed here is dropped, so no Item field is set by this handler itself.
	 */
	@Override
	protected void setValue(Field f, Object item, String value)
	{
	}
	
	public final List<Item> getItems()
	{
		return items;
	}
	public final int getCount()
	{
		return items.size();
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	/**
	 * Each non-blank criterion is appended after the base URL's "?", with "&" only between
	 * parameters. For example, alic "ab1" and code "K1" give SEARCH_AGENT + "alic=AB1&code=K1". If
	 * every criterion is blank, the bare base URL is requested. The alic value is upper-cased and
	 * URL-encoded and the name is URL-encoded, but code and type are inserted as given.
	 */
	public void update()
	{
		try{
			String qURL = Feeds.SEARCH_AGENT;
			boolean needAdd = false;
			if ( GP1_alic != null && !"".equals(GP1_alic.trim()) )
			{
				qURL+=String.format("alic=%s",URLEncoder.encode(GP1_alic.toUpperCase(),"UTF-8"));
				needAdd = true;
				currentStage = ParserStage.Document;
			}
			if ( GP2_name != null && !"".equals(GP2_name.trim()))
			{
				if ( needAdd )
					qURL+="&";
				qURL += String.format("name=%s",URLEncoder.encode(GP2_name,"UTF-8"));
				needAdd = true;
			}
			if ( GP2_code != null && !"".equals(GP2_code.trim()))
			{
				if ( needAdd )
					qURL+="&";
				qURL += String.format("code=%s",GP2_code);
				needAdd = true;

			}
			if ( GP2_type != null && !"".equals(GP2_type.trim()))
			{
				
				if ( needAdd )
					qURL+="&";
				qURL += String.format("type=%s",GP2_type);
			}
			// Any failure, from encoding or from the parent's update, is printed and swallowed, so
			// items keeps whatever it held before.
			super.update(qURL);
		}catch ( Exception e ) { e.printStackTrace(); }
		
	}
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
	}
	private enum Group
	{
		Group1, Group2, Unknown
	}
	

}
