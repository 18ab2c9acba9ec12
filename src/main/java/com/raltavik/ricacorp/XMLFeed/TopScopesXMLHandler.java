/*
 * Downloads a top-scopes feed and builds a list of PropertyCategory records, each holding the
 * Property entries listed under it. It is its own SAX ContentHandler, and it walks a stage
 * machine: Unknown, then Document at ArrayOfMKT, Estate at an MKT element with a category
 * attribute, CodeNType for each entry, and CodeValue inside a field element. startDocument builds
 * the table of field names before any elements arrive. startElement and endElement move between
 * stages, characters gathers text, and the end of each field element stores the text into the
 * current Property by reflection. The update methods clear the list and then parse into it.
 */
package com.raltavik.ricacorp.XMLFeed;

import com.raltavik.ricacorp.controls.Zones;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TopScopesXMLHandler extends DefaultHandler
{
	public class PropertyCategory
	{
		public final String Category;
		public final List<Property> Properties;
		
		/**
		 * If the raw category is a Zones.Zone constant name, Category holds what Zones.getZoneName
		 * returns for it; otherwise it keeps the raw text.
		 */
		private PropertyCategory(String Category)
		{
			Zones.Zone zone = null;
			try
			{
				zone = Zones.Zone.valueOf(Category);
			}
			catch (IllegalArgumentException ex)
			{
				// Unknown zone name, keep the raw category
			}
			if (zone != null)
			{
				this.Category = Zones.getZoneName(zone);
			}
			else
			{
				this.Category = Category;
			}
			
			Properties = new ArrayList<Property>();
		}
		
		/**
		 * Appends the new Property before returning it, so Properties keeps document order.
		 */
		private Property newProperty()
		{
			Property property = new Property();
			Properties.add(property);
			return property;
		}
		
		public class Property
		{
			public String code;
			public String type;
			
			public String nameTc;
		}
	}
	
	private enum Group
	{
		Group1,
		Group2,
		Unknown,
	}
	/**
	 * Unknown makes update do nothing; the public constructor sets Group1.
	 */
	private Group group = Group.Unknown;
	private String zone;
	
	/**
	 * Categories are added only when their MKT element closes, so an MKT element that fails part
	 * way is never added.
	 */
	private List<PropertyCategory> propertiesList = new ArrayList<PropertyCategory>();
	protected PropertyCategory currentItem;
	protected PropertyCategory.Property currentProperty;
	
	protected enum ParserStage
	{
		Unknown,
		Document,
		Estate,
		CodeNType,
		CodeValue,
	}
	protected ParserStage currentStage = ParserStage.Unknown;
	
	protected final String documentTag;
	protected final String itemTag ;
	
	protected volatile Hashtable<String,Field> itemFields = null;
	/**
	 * Null except between the start and end of a field element, where it collects that element's
	 * text.
	 */
	protected volatile String itemBuffer = null;
	protected volatile Field currentField = null;
	private int scopeCnt;
	
	/**
	 * Fixes the document and item tags, which the stage machine compares against element names.
	 */
	private TopScopesXMLHandler()
	{
    	documentTag = "ArrayOfMKT";
    	itemTag = "MKT";
	}
	
	/**
	 * For example, new TopScopesXMLHandler(20) requests scopeCnt=20 with Group1.
	 */
	public TopScopesXMLHandler(int ScopeCount)
	{
		this();
		scopeCnt = ScopeCount;
		group = Group.Group1;
	}
	
	// Keeps the parser from resolving external entities named in the feed
	private static void disableExternalEntities(XMLReader xr)
	{
		try
		{
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception ex)
		{
			// Parser does not support these features
		}
	}
	
	// Parses the feed at url with xr, closing the stream also when the parse fails
	private static void parse(XMLReader xr, URL url) throws IOException, SAXException
	{
		InputStream is = url.openStream();
		try
		{
			xr.parse(new InputSource(is));
		}
		finally
		{
			is.close();
		}
	}
	
    /**
     * Synchronized, because parsing changes the stage and current-item fields shared by this
     * instance. Any exception is swallowed. After a failure, the list keeps whatever categories
     * were completed before it.
     */
    public synchronized void update()
    {    	
    	try 
    	{
    		if (group != Group.Unknown)
    		{
    			String httpURL = "";
    			// Group1 sends only scopeCnt, and Group2 also sends zone.
    			if (group == Group.Group1)
    			{
    				httpURL = String.format("http://apps.homes.example:1888/TopScopes.ashx?scopeCnt=%d", scopeCnt);
    			}
    			else if (group == Group.Group2)
    			{
    				httpURL = String.format("http://apps.homes.example:1888/TopScopes.ashx?scopeCnt=%d&zone=%s", scopeCnt, zone);
    			}
    			URL url = new URL(httpURL);
    	    	
            	SAXParserFactory spf = SAXParserFactory.newInstance();
            	SAXParser sp = spf.newSAXParser();
            	
            	XMLReader xr = sp.getXMLReader();
            	disableExternalEntities(xr);
            	
            	// Cleared before parsing, so each successful update replaces the earlier results.
            	propertiesList.clear();
            		
            	xr.setContentHandler(this);
            	parse(xr, url);
    		}
    	} 
    	catch (Exception ex) 
    	{
    		
    	}
    }
    
    public synchronized void update(int scp_id)
    {    	
    	try 
    	{
    		
			String httpURL = String.format("http://apps.homes.example:1888/TopScopes.ashx?scopeCnt=%d&zone=%s", scopeCnt, zone);
			URL url = new URL(httpURL);
	    	
        	SAXParserFactory spf = SAXParserFactory.newInstance();
        	SAXParser sp = spf.newSAXParser();
        	
        	XMLReader xr = sp.getXMLReader();
        	disableExternalEntities(xr);
        	
        	propertiesList.clear();
        		
        	xr.setContentHandler(this);
        	parse(xr, url);
    	} 
    	catch (Exception ex) 
    	{
    		
    	}
    }
    
	public final int getCount()
	{
		return propertiesList.size();
	}
	
	public List<PropertyCategory> getItems()
	{
		return propertiesList;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		super.characters(ch, start, length);
		
		// SAX may split one text value across several calls, so each piece is appended to the
		// buffer.
		if (currentStage == ParserStage.CodeValue)
		{
			if (itemBuffer != null)
			{
				itemBuffer += String.copyValueOf(ch, start, length);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		super.endElement(uri, localName, qName);
		
		// Example: int field with text "12a" → parseInt throws NumberFormatException, a subclass
		// of IllegalArgumentException, so it is printed and the field keeps its earlier value.
		// Empty text gives "" for a String field.
		if (currentStage == ParserStage.CodeValue 
				&& itemFields.containsKey(localName))
		{
			try
			{
				final Field field = itemFields.get(localName);
				if (field.getType() == String.class)
				{
					field.set(currentProperty, itemBuffer);
				}
				else if (field.getType() == int.class)
				{
					final int val = Integer.parseInt(itemBuffer);
					field.setInt(currentProperty, val);
				}
				else if (field.getType() == long.class)
				{
					final long val = Long.parseLong(itemBuffer);
					field.setLong(currentProperty, val);
				}
				else if (field.getType() == float.class)
				{
					final float val = Float.parseFloat(itemBuffer);
					field.setFloat(currentProperty, val);
				}
				else if (field.getType() == double.class)
				{
					final double val = Double.parseDouble(itemBuffer);
					field.setDouble(currentProperty, val);
				}
				else if (field.getType() == boolean.class)
				{
					final boolean val = Boolean.parseBoolean(itemBuffer);
					field.setBoolean(currentProperty, val);
				}
			}
        	catch (SecurityException e)
        	{
        		e.printStackTrace();
        	}
        	catch (IllegalArgumentException e)
        	{
        		e.printStackTrace();
        	}
        	catch (IllegalAccessException e)
        	{
        		e.printStackTrace();
        	}
			
			// Going back to CodeNType lets the next field element in the same entry be read.
			currentStage = ParserStage.CodeNType;
			currentField = null;
			itemBuffer = null;
		}
		else if (currentStage == ParserStage.CodeNType
				&& "CodeNType".equals(localName))
		{
			currentStage = ParserStage.Estate;
			currentProperty = null;
		}
		else if (currentStage == ParserStage.Estate
				&& itemTag.equals(localName))
		{
			// A finished MKT is added only here, and only if its start had a category attribute.
			// Without that attribute, the start stays in Document and the whole MKT, with its
			// children, is skipped.
			currentStage = ParserStage.Document;
			propertiesList.add(currentItem);
			currentItem = null;
		}
		else if (currentStage == ParserStage.Document
				&& documentTag.equals(localName))
		{
			currentStage = ParserStage.Unknown;
		}
	}	
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		// Each branch needs the matching stage as well as the matching name, so elements out of
		// that order are ignored.
		if (currentStage == ParserStage.Unknown
				&& documentTag.equals(localName))
		{
			currentStage = ParserStage.Document;
			currentItem = null;
		}
		else if (currentStage == ParserStage.Document
				&& itemTag.equals(localName)
				&& attributes.getValue("category") != null)
		{
			currentStage = ParserStage.Estate;
			currentItem = new PropertyCategory(attributes.getValue("category"));
			itemBuffer = null;
			currentProperty = null;
			currentField = null;
		}
		else if (currentStage == ParserStage.Estate
				&& "CodeNType".equals(localName))
		{
			currentStage = ParserStage.CodeNType;
			// The new Property is already attached to currentItem, so fields written to it later
			// also show in the category.
			currentProperty = currentItem.newProperty();
		}
		else if (currentStage == ParserStage.CodeNType
				&& itemFields.containsKey(localName))
		{
			currentStage = ParserStage.CodeValue;
			currentField = itemFields.get(localName);
			// Starts with an empty buffer, so a field with no text gets "".
			itemBuffer = "";
		}
	}

	@Override
	public void startDocument() throws SAXException
	{
		// Initialize itemFields table
		super.startDocument();
		// a parse that failed part way may have left its stage behind
		currentStage = ParserStage.Unknown;
		
      	// getFields returns public fields only. Their names, such as code, type and nameTc, are
      	// the element names that count as fields.
      	final Field[] fields = PropertyCategory.Property.class.getFields();
      	itemFields = new Hashtable<String, Field>();

        for (int n = 0; n < fields.length; n++)
        {
        	final Field field = fields[n];
        	itemFields.put(field.getName(), field);
        }
	}

}
