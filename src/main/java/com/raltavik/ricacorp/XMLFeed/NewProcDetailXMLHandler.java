/*
 * Downloads the detail feed for one property id over HTTP and turns it into Item objects with a
 * SAX state machine. update builds the request URL, clears itemList and parses with this object as
 * the content handler. Parsing calls startDocument first, which resets the stage and indexes
 * Item's public fields by name. startElement and endElement then move currentStage through the
 * nested containers (photo lists, branches, videos, file links), while characters fills
 * itemBuffer. Values are written into same-named fields by reflection, so element local names must
 * equal field names. Each closed NewProp element appends its Item to itemList.
 */
package com.raltavik.ricacorp.XMLFeed;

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

public class NewProcDetailXMLHandler extends DefaultHandler {
	/**
	 * Holds one property. Its public field names double as the element names looked up in
	 * itemFields, so renaming a field stops that element from being read. String and primitive
	 * fields are set when their element closes; the List fields are filled entry by entry as their
	 * containers are parsed.
	 */
	public class Item {
		public String id;
		public String Name;
		public String DeveloperName;
		public String Address;
		public String Size;
		public String Prefix;
		public String Thumb;
		public String BlockCnt;
		public int UnitCnt;
		public String FloorCnt;
		public String Layout;
		public String StartDate;

		public Item() {
		}

		public class Photo {
			public String Full;
			public String Thumb;
			public String Caption;
		}
		/**
		 * Photo, Branch, Video and File are inner classes, so each instance needs an enclosing
		 * Item; these factories let the handler create them bound to currentItem.
		 */
		public Photo obtainNewPhoto()
		{
			return new Photo();
		}
		public class Branch {
			public String Name;
			public String Contact;
			public String enquiry;
		}
		public Branch obtainNewBranch()
		{
			return new Branch();
		}
		public class Video {
			public String VideoUrl;
			public String VideoThumb;
			public String VideoTitle;
		}
		public Video obtainNewVideo()
		{
			return new Video();
		}
		public class File {
			public String Url;
			public String caption;
		}
		public File obtainNewFile()
		{
			return new File();
		}

		public List<Photo> FloorPlans = new ArrayList<Photo>();
		public List<Photo> Images = new ArrayList<Photo>();
		public List<Branch> Branches = new ArrayList<Branch>();
		public List<Video> Videos = new ArrayList<Video>();
		/**
		 * Gets one entry per string child of the Enquiry element, added as each string closes.
		 */
		public List<String> Enquiry = new ArrayList<String>();
		public List<File> PriceList = new ArrayList<File>();
		public List<File> PropCatalog = new ArrayList<File>();
		
	}

	/**
	 * Unknown means outside any NewProp and Item means directly inside one. The *Value stages mean
	 * text of a leaf is being gathered. The rest mark each level of a nested list: container,
	 * entry, and for photos and files an extra Suffix or Link wrapper.
	 */
	protected enum ParserStage {
		Unknown,
		Item, ItemValue,
		
		Branches, Branch, BranchValue,
		Photo, PhotoSuffix, PhotoValue,
		Videos, Video, VideoValue,
		File, FileLink, FileValue
	};

	protected ParserStage currentStage = ParserStage.Unknown;
	protected Item currentItem;
	/**
	 * Maps each public field name of Item to its Field. It is rebuilt in startDocument, so it is
	 * null until the first parse starts.
	 */
	protected volatile Hashtable<String, Field > itemFields = null;
	/**
	 * The empty string opens a value and null means none is open; in the FileValue stage
	 * characters only appends when this is not null.
	 */
	protected volatile String itemBuffer = null;
	protected volatile Field currentField = null;
	protected volatile Field currentPhotoField = null;
	protected volatile Field currentBranchField = null;
	protected volatile Field currentVideoField = null;
	protected volatile Field currentFileField = null;
	/**
	 * The Item list that new Photo, Branch, Video or File entries go into, read by reflection from
	 * the field named after the open container element.
	 */
	protected volatile List currentSubList = null;
	protected volatile Item.Photo currentPhoto = null;
	protected volatile Item.Branch currentBranch = null;
	protected volatile Item.Video currentVideo = null;
	protected volatile Item.File currentFile = null;


	protected final String itemTag = "NewProp";
	private final String id;
	
	public final List<Item> itemList;
	
	private final List<GenericSubEntryXMLHandler> subEntryHandlers;

	/**
	 * Container element names for photo, branch and file lists. Each must also be an Item field
	 * name, because the target list is fetched through itemFields.
	 */
	public List<String> photoTags;
	public List<String> branchTag;
	public List<String> fileTags;

	public NewProcDetailXMLHandler(String id) {
		this.id = id;
		this.itemList = new ArrayList<Item>();
		this.subEntryHandlers = new ArrayList<GenericSubEntryXMLHandler>();
		photoTags = new ArrayList<String>();
		branchTag = new ArrayList<String>();
		fileTags = new ArrayList<String>();
		
		photoTags.add("Images");
		photoTags.add("FloorPlans");
		
		branchTag.add("Branches");
		
		fileTags.add("PriceList");
		fileTags.add("PropCatalog");
		
	}
	
	/**
	 * Hook for field types other than String and the primitives handled in endElement, which
	 * includes the List fields such as Enquiry; here such values are dropped.
	 */
	protected void setValue(final Field field, final Object target, final String value) {
		// do nothing
	}
	
	/**
	 * Returns the live list, not a copy, so update clears and refills the same object a caller
	 * already holds.
	 */
	public List<Item> getItems()
	{
		return this.itemList;
	}
	
	/**
	 * synchronized stops two updates on one handler from parsing into the same itemList at once.
	 */
	public synchronized void update()
	throws Exception
	{
		final URL url = new URL(String.format(
			"http://apps.propertyfeed.example:1888/NewProp.ashx?id=%s", this.id));
		
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		final SAXParser sp = spf.newSAXParser();
		final XMLReader xr = sp.getXMLReader();
		
		// do not resolve external entities where the parser allows turning them off
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// feature not supported by this parser
		}
		
		// Cleared before the connection opens. If opening fails the list is empty; if parsing
		// fails part way, it keeps only the items whose NewProp closed before the failure.
		this.itemList.clear();
		
		// set handlers
		xr.setContentHandler(this);
		final InputStream is = url.openStream();
		try {
			xr.parse(new InputSource(is));
		} finally {
			is.close();
		}
	}

	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// collect text only while inside a value element
		if( this.currentStage == ParserStage.ItemValue ||
				this.currentStage == ParserStage.PhotoValue ||
				this.currentStage == ParserStage.BranchValue ||
				this.currentStage == ParserStage.VideoValue ||
				(this.currentStage == ParserStage.FileValue && this.itemBuffer != null) ||
				false
				)
		{
			// One element's text may arrive in several chunks, so it is appended rather than
			// assigned.
			this.itemBuffer += String.copyValueOf(ch, start, length);
		}
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		// Branch order matters. The string checks come first so each Enquiry entry is stored and
		// any other string close stops there. Container closers are tested before the plain
		// item-field case further down.
		if( this.currentStage == ParserStage.ItemValue && "string".equals(localName) &&
				this.currentField.getName().equals("Enquiry")) {
			this.currentItem.Enquiry.add(this.itemBuffer);
			this.itemBuffer = "";
		} else 
		if( "string".equals(localName)) {
			// do nothing
		} else
		if( this.currentStage == ParserStage.PhotoValue &&
				this.currentPhotoField.getName().equals(localName) ) {
			try {
				this.currentPhotoField.set(this.currentPhoto, this.itemBuffer);
				this.currentPhotoField = null;
				this.itemBuffer = "";
				
				// Returning to PhotoSuffix lets further fields in the same Suffix element fill the
				// same Photo.
				this.currentStage = ParserStage.PhotoSuffix;
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
			
		} else   
		if( this.currentStage == ParserStage.FileValue &&
				this.currentFileField != null && 
				this.currentFileField.getName().equals(localName) ) {
			try {
				this.currentFileField.set( this.currentFile, this.itemBuffer);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			this.currentFileField = null;
			this.itemBuffer = "";
			this.currentStage = ParserStage.FileLink;
		} else  
		if( this.currentStage == ParserStage.FileLink &&
				"Link".contains(localName)) {
			this.currentStage = ParserStage.File;
		} else  
		if( this.currentStage == ParserStage.File &&
				this.currentField != null && 
				this.currentField.getName().equals(localName)
			) {
			this.currentStage = ParserStage.Item;
		} else
		if( this.currentStage == ParserStage.PhotoSuffix &&
				"Suffix".endsWith(localName)
			) {
			this.currentStage = ParserStage.Photo;
		} else
		if( this.currentStage == ParserStage.Photo &&
				this.photoTags.contains(localName)
			) {
			this.currentStage = ParserStage.Item;
		} else
		if( this.currentStage == ParserStage.VideoValue &&
				this.currentVideoField.getName().equals(localName) ) {
			try {
				this.currentVideoField.set(this.currentVideo, this.itemBuffer);
				this.currentVideoField = null;
				this.itemBuffer = "";
				this.currentStage = ParserStage.Video;
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
		} else  
		if( this.currentStage == ParserStage.Video &&
				"Video".startsWith(localName)
			) {
			this.currentStage = ParserStage.Videos;
		} else 
		if( this.currentStage == ParserStage.Videos &&
				"Videos".startsWith(localName)
			) {
			this.currentStage = ParserStage.Item;
		} else 
		if( this.currentStage == ParserStage.BranchValue &&
				this.currentBranchField.getName().equals(localName)
			) {
			try {
				this.currentBranchField.set(this.currentBranch, this.itemBuffer);
				this.currentBranchField = null;
				this.itemBuffer = "";
				this.currentStage = ParserStage.Branch;
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
		} else  
		if( this.currentStage == ParserStage.Branch &&
				"Branch".equals(localName)
			) {
			this.currentStage = ParserStage.Branches;
		} else  
		if( this.currentStage == ParserStage.Branches &&
				this.branchTag.contains(localName)
			) {
			this.currentStage = ParserStage.Item;
		} else  
		if( this.currentStage == ParserStage.ItemValue && 
				this.itemFields.containsKey(localName)) {
			
			try {
				final Field field = this.itemFields.get(localName);
				if(field.getType() == String.class ) {
					field.set(this.currentItem, this.itemBuffer);
				} else
				if(field.getType() == int.class ) {
					// An empty or non-numeric value, e.g. "" from <UnitCnt/>, throws
					// NumberFormatException. The IllegalArgumentException catch below handles it,
					// leaving UnitCnt at 0 on the new Item.
					int val = Integer.parseInt(this.itemBuffer);
					field.setInt(this.currentItem, val);
				} else
				if(field.getType() == long.class ) {
					long val = Long.parseLong(this.itemBuffer);
					field.setLong(this.currentItem, val);
				} else
				if(field.getType() == float.class ) {
					float val = Float.parseFloat(this.itemBuffer);
					field.setFloat(this.currentItem, val);
				} else
				if(field.getType() == double.class ) {
					double val = Double.parseDouble(this.itemBuffer);
					field.setDouble(this.currentItem, val);
				} else
				if(field.getType() == boolean.class ) {
					boolean val = Boolean.parseBoolean(this.itemBuffer);
					field.setBoolean(this.currentItem, val);
				} else {
					this.setValue(field, this.currentItem, this.itemBuffer);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			// A null buffer marks that no value is open. Item-level stage tests do not rely on
			// the previous field.
			this.currentStage = ParserStage.Item;
			this.currentField = null;
			this.itemBuffer = null;
		} else
		if( this.currentStage == ParserStage.ItemValue && 
				this.currentField.getName().endsWith(localName)) {
			this.currentStage = ParserStage.Item;
			this.currentField = null;
			this.itemBuffer = null;

		} else
		if( this.currentStage == ParserStage.Item && this.itemTag.equals(localName)) {
			this.currentStage = ParserStage.Unknown;
			this.itemList.add(this.currentItem);
			this.currentItem = null;
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Inside an Enquiry value, string children leave stage and buffer alone, so their text
		// accumulates until endElement stores it.
		if( this.currentStage == ParserStage.ItemValue &&
				"string".equals(localName)
			) {
			// do nothing
		} else
		if( this.currentStage == ParserStage.Unknown &&
				this.itemTag.equals(localName)) {
			this.currentStage = ParserStage.Item;
			this.currentItem = new Item();
			this.itemBuffer = null;
			this.currentField = null;
		} else 
		if( this.currentStage == ParserStage.Item &&
				fileTags.contains(localName)
				) {
			try {
				this.currentField = this.itemFields.get(localName);
				this.itemBuffer = "";
				this.currentSubList = (List)this.currentField.get(this.currentItem);
				this.currentStage = ParserStage.File;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
		} else
		if( this.currentStage == ParserStage.File &&
				"Link".equals(localName) &&
				attributes.getValue("caption") != null
				) {
			this.currentFile = currentItem.obtainNewFile();
			this.currentFile.caption = attributes.getValue("caption");
			this.currentSubList.add(this.currentFile);
			this.currentStage = ParserStage.FileLink;
		} else
		if( this.currentStage == ParserStage.FileLink ) {
			try {
				if(Item.File.class.getField(localName) != null) {
					this.currentStage = ParserStage.FileValue;
					this.currentFileField = Item.File.class.getField(localName);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			
		} else 
		if( this.currentStage == ParserStage.Item &&
				photoTags.contains(localName)
				) {
			try {
				this.currentField = this.itemFields.get(localName);
				this.itemBuffer = "";
				this.currentSubList = (List)this.currentField.get(this.currentItem);
				this.currentStage = ParserStage.Photo;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
		} else
		if( this.currentStage == ParserStage.Photo &&
				"Photo".equals(localName)
				) {
			// The Photo is added to the list at once and filled in later. Caption comes from the
			// attribute and is null when it is absent, but a Caption element under Suffix
			// overwrites it.
			this.currentPhoto = currentItem.obtainNewPhoto();
			this.currentPhoto.Caption = attributes.getValue("Caption");
			this.currentSubList.add(this.currentPhoto);
		} else
		if( this.currentStage == ParserStage.Photo &&
				"Suffix".equals(localName)
				) {
			
			this.currentStage = ParserStage.PhotoSuffix;
		} else
		if( this.currentStage == ParserStage.PhotoSuffix ) {
			try {
				if(Item.Photo.class.getField(localName) != null) {
					this.currentStage = ParserStage.PhotoValue;
					this.currentPhotoField = Item.Photo.class.getField(localName);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			
		} else
		if( this.currentStage == ParserStage.Item &&
				this.branchTag.contains(localName)
				) {
			try {
				this.currentField = this.itemFields.get(localName);
				this.itemBuffer = "";
				this.currentSubList = (List)this.currentField.get(this.currentItem);
				this.currentStage = ParserStage.Branches;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
		} else
		if( this.currentStage == ParserStage.Branches &&
				"Branch".equals(localName)
				) {
			this.currentBranch = currentItem.obtainNewBranch();
			this.currentSubList.add(this.currentBranch);
			this.currentStage = ParserStage.Branch;
		} else
		if( this.currentStage == ParserStage.Branch ) {
			try {
				if(Item.Branch.class.getField(localName) != null) {
					this.currentBranchField = Item.Branch.class.getField(localName);
					this.currentStage = ParserStage.BranchValue;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		} else
		if( this.currentStage == ParserStage.Item &&
				("Videos").equals(localName)) {
			try {
				this.currentField = this.itemFields.get(localName);
				this.itemBuffer = "";
				this.currentSubList = (List)this.currentField.get(this.currentItem);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			this.currentStage = ParserStage.Videos;
		} else
		if( this.currentStage == ParserStage.Videos && 
				("Video").equals(localName)) {
			this.currentVideo = currentItem.obtainNewVideo();
			this.currentSubList.add(this.currentVideo);
			this.currentStage = ParserStage.Video;
		} else
		if( this.currentStage == ParserStage.Video ) {
			try {
				if(Item.Video.class.getField(localName) != null) {
					this.currentVideoField = Item.Video.class.getField(localName);
					this.currentStage = ParserStage.VideoValue;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		} else
		if( this.currentStage == ParserStage.Item && this.itemFields.containsKey(localName)) {
			
			this.currentStage = ParserStage.ItemValue;
			this.currentField = this.itemFields.get(localName);
			this.itemBuffer = "";
			this.currentSubList = null;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// a parse that failed part way may have left its stage behind
		this.currentStage = ParserStage.Unknown;
		// getFields returns public fields only; every field of Item is public, including the List
		// ones, so all become keys here.
		final Field[] fields = Item.class.getFields();
		this.itemFields = new Hashtable<String, Field >();

		for (int n = 0; n < fields.length; n++) {
			final Field field = fields[n];

			this.itemFields.put(field.getName(), field);
		}
	}
}
