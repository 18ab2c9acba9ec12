/*
 * Fetches the detail feed for one post and turns it, through SAX callbacks, into BasicItem objects
 * together with their agents and photo groups. update opens the feed and hands this handler to the
 * parser. startDocument then maps the public field names of BasicItem, Agent and Photo to
 * reflected Fields. startElement moves currentStage forward and creates the objects, characters
 * gathers element text into itemBuffer, and endElement converts that text to the target field's
 * type, writes it reflectively and steps the stage back. Each finished PostInDetail element is
 * appended to the list that getList returns, and since all parse state lives in instance fields
 * one handler can parse only one feed at a time.
 */
package com.raltavik.ricacorp.XMLFeed;

import android.graphics.Bitmap;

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

public class PostDetailXMLHandler extends DefaultHandler{
	/**
	 * Holds one post's values. Each public field whose name equals an element name inside
	 * PostInDetail is filled from that element's text, so renaming a field changes which element
	 * feeds it.
	 */
	public class BasicItem{
		public String ID;
		public String code;
		public String refNo;
		public String type;
		public String estCName;
		public String blgCName;
		public String namec;
		public String namee;
		public String scpCName;
		public String unit;
		public String floorLevel;
		public String cview;
		public String cdirection;
		public String ccharacteristics;
		public int suiteCount;
		public int roomCount;
		public float area;
		public float nSize;
		public String Address;
		public boolean approx;
		public float NSizeRatio;
		public float unitPrice;
		public float unitRental;
		public float price;
		public float rental;
		
		public String bigestCName;
		
		public String thumb;
		public Bitmap thumbCache;
		public String fb_d;
		public String fb_p;
		public String fb_t;
		public String fb_u;

		public String posttype;
		
		public final List<Agent> AgentsList;

		/**
		 * Agent's constructor adds the new object to AgentsList, so this call both creates and
		 * registers an agent and callers never add it themselves.
		 */
		public Agent generateAgent() {
			return this.new Agent();
		}
		public BasicItem(){
			AgentsList = new ArrayList<BasicItem.Agent>();
			PhotosList = new ArrayList<BasicItem.Photos>();
		}
		public final List<Photos> PhotosList;

		/**
		 * Like generateAgent, the new group adds itself to PhotosList in its constructor.
		 */
		public Photos generatePhotos() {
			return this.new Photos();
		}
		

		public class Agent{
			public String nameEn;
			public String nameTc;
			public String contact;
			public String email;
			public String branch;
			public String branchContact;
			public int postCnt;
			public Bitmap imageCache = null;
			public String image;
			public String license;

			private Agent(){
			    AgentsList.add(this);
			}
		}
		
		public class Photos {
			public final List<Photo> photos;
			private Photos(){
				photos = new ArrayList<BasicItem.Photos.Photo>();
				PhotosList.add(this);
			}
			
			/**
			 * Creates a Photo with the given caption, which is null when the element had none, and
			 * appends it to this group so photos keep document order.
			 */
			public Photo generatePhoto(String Caption){
				Photo np = this.new Photo(Caption);
				this.photos.add(np);
				return np;
			}
			
			public class Photo{
			/**
			 * Caption and elementTag are final and set in the constructor, so Path is the only
			 * Photo field the feed can fill.
			 */
			public final String elementTag;
				
			public final String Caption;
			public String Path;
				private Photo(String Caption){
					elementTag = "photo";
					this.Caption = Caption;
				}
			}
		}
	}
	protected BasicItem currentItem;
	
	/**
	 * Once update runs this points at the same list as basicItemList, and endElement appends
	 * finished items through it.
	 */
	private List genericItems;
	
	/**
	 * These names are matched case-sensitively: photosPrefix and agentPrefix by prefix, and
	 * photoTag exactly on open but by prefix on close.
	 */
	public static final String photosPrefix = "photos";
	public static final String agentPrefix = "Agent";
	public static final String photoTag = "Photo";
	protected final String documentTag;
	protected BasicItem.Agent currentAgentItem;
	protected BasicItem.Photos currentPhotosItem;
	protected BasicItem.Photos.Photo currentPhotoItem;
	
	protected final String ID;
	protected final PostSearchXMLHandler.Category type;
	
	/**
	 * Tracks the nesting from Unknown to Document to a value or sub-item stage. Every callback
	 * branches on it, and an element seen in an unexpected stage is either ignored or passed to a
	 * sub-entry handler.
	 */
	protected ParserStage currentStage = ParserStage.Unknown;

	/**
	 * These name-to-Field tables are rebuilt in startDocument. startElement reads them without
	 * null checks, so they must exist before any element arrives.
	 */
	protected volatile Hashtable<String, Field> itemFields = null;
	/**
	 * Holds the text of the element being read. It is null outside value stages, so characters
	 * drops whitespace between elements, and it is reset to an empty string on entering a value.
	 */
	protected volatile String itemBuffer = null;
	protected volatile Field currentField = null;
	protected volatile Hashtable<String, Field> itemAgentFields = null;
	protected volatile Hashtable<String, Field> itemPhotoFields = null;
	
	private final List<GenericSubEntryXMLHandler> subEntryHandlers;
	protected GenericSubEntryXMLHandler currentSubEntryHandler;
	
	private final List<BasicItem> basicItemList ;

	public PostDetailXMLHandler(String ID, PostSearchXMLHandler.Category type) {
		genericItems = null;
		
		documentTag = "PostInDetail";
		this.ID = ID;
		this.type = type;
		subEntryHandlers = new ArrayList<GenericSubEntryXMLHandler>();
		currentSubEntryHandler = null;
		
		basicItemList = new ArrayList<BasicItem>();
	}

	public IntentMessage getIntentMessage(String ID, PostSearchXMLHandler.Category type) {
		return new IntentMessage(ID, type);
	}
	private BasicItem getNewItem(){
		return new BasicItem();
	}

	public List<BasicItem> getList(){
		return basicItemList;
	}

	/**
	 * Synchronized so that two calls on one handler do not interleave parses that share the stage,
	 * the buffers and the result list.
	 */
	public synchronized void update() throws Exception {
			// pt is r for Rental and s for every other category, including null.
			URL feedSource = new URL(String.format("http://apps.listing-feed.example:1888/Post.ashx?ID=%s&pt=%s",ID, type == PostSearchXMLHandler.Category.Rental ? "r":"s"));
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				// Turns off resolving external entities referenced by the feed. A parser that
				// rejects these features throws SAXException, which is ignored, and the parse goes
				// ahead with the parser's defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support switching these features
			}
			// The result list is emptied before parsing, so earlier results are dropped and anyone
			// holding the list from getList sees it refilled as each item closes.
			genericItems = getList();
			genericItems.clear();
			xr.setContentHandler(this);
			InputStream is = feedSource.openStream();
			try {
				xr.parse(new InputSource(is));
			} finally {
				// Closing in finally releases the stream even when parse throws; the exception
				// still reaches the caller.
				is.close();
			}
	}

	/**
	 * Carries a post ID and category together. getIntentMessage builds one from the values passed
	 * to it, not from this handler's own fields.
	 */
	public class IntentMessage{
		protected final PostSearchXMLHandler.Category type;
		protected final String ID;
		public IntentMessage(String ID, PostSearchXMLHandler.Category type){
			this.ID = ID;
			this.type = type;
		}
	}

	protected enum ParserStage {
		Unknown,
		Document,
		ItemValue, 
		SubItemAgent, SubItemAgentValue, 
		SubItemPhotos, SubItemPhoto, SubItemPhotoValue
	}

	/**
	 * SAX may split one element's text over several calls, so the pieces are appended rather than
	 * assigned. Text is kept only in value stages, after startElement has set itemBuffer to an
	 * empty string.
	 */
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		super.characters(ch, start, length); 
		if( (currentStage == ParserStage.ItemValue ||
			currentStage == ParserStage.SubItemAgentValue ||
			currentStage == ParserStage.SubItemPhotoValue
			) &&
				itemBuffer != null)
			itemBuffer += String.copyValueOf(ch, start, length);
	}
	

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		Hashtable<String, Field> currentItemFields;
		Object currentItem;
		
		super.endElement(uri, localName, qName);
		switch(currentStage){
		// Picks the target object and its field table from the stage. In any other stage nothing
		// is written and only the structural checks below apply.
		case ItemValue: currentItemFields = itemFields; currentItem = this.currentItem; break;
		case SubItemAgentValue: currentItemFields = itemAgentFields; currentItem = currentAgentItem; break;
		case SubItemPhotoValue: currentItemFields = itemPhotoFields; currentItem = currentPhotoItem; break;
		default: currentItemFields = null; currentItem = null;
		}
		
		// The lookup uses the closing element's local name, so a value is written only when that
		// name equals a field exactly, for example a closing roomCount element in ItemValue.
		if(currentItemFields != null && currentItemFields.containsKey(localName))
		{
			try{
				Field field = currentItemFields.get(localName);
				// Text is converted by the field's declared type. For example,
				// <roomCount>3</roomCount> goes through Integer.parseInt to setInt(3), and
				// <approx> goes through Boolean.parseBoolean, where any text other than true
				// (ignoring case) gives false.
				if(field.getType() == String.class){
					field.set(currentItem, itemBuffer);
				}else if(field.getType() == int.class){
					int parsedVal = Integer.parseInt(itemBuffer);
					field.setInt(currentItem, parsedVal);
				}else if(field.getType() == long.class){
					long parsedVal = Long.parseLong(itemBuffer);
					field.setLong(currentItem, parsedVal);
				}else if(field.getType() == float.class){
					float parsedVal = Float.parseFloat(itemBuffer);
					field.setFloat(currentItem, parsedVal);
					
				}else if(field.getType() == double.class){
					double parsedVal = Double.parseDouble(itemBuffer);
					field.setDouble(currentItem, parsedVal);
					
				}else if(field.getType() == boolean.class){
					boolean parsedVal = Boolean.parseBoolean(itemBuffer);
					field.setBoolean(currentItem, parsedVal);
				}else {// other field types
						setValue(field, currentItem, itemBuffer);
				}
			}catch(SecurityException s){
				s.printStackTrace();
			}catch(IllegalArgumentException iae){
				// NumberFormatException is an IllegalArgumentException, so empty or unparsable
				// numeric text lands here. The field keeps its earlier value and parsing goes on.
				iae.printStackTrace();
			}catch(IllegalAccessException iae){
				iae.printStackTrace();
			}
			// The stage steps back one level even when conversion failed. An agent or photo value
			// returns to its sub-item so further values can be read, and an item value returns to
			// Document.
			switch(currentStage){
			case SubItemAgentValue:
				currentStage = ParserStage.SubItemAgent;
				break;
			case SubItemPhotoValue:
				currentStage =  ParserStage.SubItemPhoto;
				break;
			default:
				currentStage = ParserStage.Document;
			}

			// Nulling the buffer stops characters from collecting text until the next value
			// element opens.
			currentField = null;
			itemBuffer = null;
		}else if(currentStage == ParserStage.SubItemAgent && localName.startsWith(agentPrefix)){
			currentStage = ParserStage.Document;
		}else if(currentStage == ParserStage.SubItemPhotos && localName.startsWith(photosPrefix)){
			currentStage = ParserStage.Document;
			
		}else if(currentStage == ParserStage.SubItemPhoto && localName.startsWith(photoTag)){
			// A closing element starting with Photo ends one photo and returns to the group, ready
			// for the next photo.
			currentStage =  ParserStage.SubItemPhotos;
			
		}else if(currentStage == ParserStage.Document && this.documentTag.equals(localName)){
			// The item joins the list only when its closing PostInDetail arrives, so a feed cut
			// short never adds a partial item.
			currentStage = ParserStage.Unknown;
			genericItems.add(this.currentItem);
			this.currentItem = null;
			
		}
	}

	private void setValue(Field field, Object item, String value) {
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// Opening PostInDetail starts a fresh item. It is recognised only in Unknown, so one
		// nested inside another item is not.
		if(currentStage == ParserStage.Unknown && this.documentTag.equals(localName)){
			currentStage = ParserStage.Document;
			currentItem = getNewItem();
			itemBuffer = null;
			currentField = null;
		}else if(currentStage == ParserStage.Document && itemFields.containsKey(localName)){
			currentStage = ParserStage.ItemValue;
			currentField = itemFields.get(localName);
			itemBuffer = "";
			
		}else if(currentStage == ParserStage.Document && localName.startsWith(agentPrefix)){
			currentStage = ParserStage.SubItemAgent;
			currentAgentItem = currentItem.generateAgent();
		}else if(currentStage == ParserStage.SubItemAgent && itemAgentFields.containsKey(localName)){
			currentStage = ParserStage.SubItemAgentValue;
			currentField = itemAgentFields.get(localName);
			itemBuffer = "";

		}else if(currentStage == ParserStage.Document && localName.startsWith(photosPrefix)){
			currentStage = ParserStage.SubItemPhotos;
			currentPhotosItem = currentItem.generatePhotos();
			currentPhotoItem = null;
			
		}else if(currentStage == ParserStage.SubItemPhotos && localName.equals(photoTag)){
			// On open, Photo must match exactly. Its Caption attribute becomes the caption and is
			// null if absent.
			currentPhotoItem = currentPhotosItem.generatePhoto(attributes.getValue("Caption"));
			currentStage = ParserStage.SubItemPhoto;
			
		}else if(currentStage == ParserStage.SubItemPhoto && itemPhotoFields.containsKey(localName)){
			currentStage = ParserStage.SubItemPhotoValue;
			currentField = itemPhotoFields.get(localName);
			itemBuffer = "";

		}else{
			// Elements that match none of the stage rules are offered to each sub-entry handler in
			// order. The first one that claims the name becomes current and is told the element's
			// name.
			for(GenericSubEntryXMLHandler handler : subEntryHandlers){
				if(handler.isMyElement(localName)){
					currentSubEntryHandler = handler;
					currentSubEntryHandler.startDocumentWithName(localName);
					break;
				}
			}
		}
	}	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// a parse that failed part way may have left its stage behind
		currentStage = ParserStage.Unknown;
		Field[] fieldList;

		// getFields lists public fields only, so BasicItem's lists and thumbCache are mapped too,
		// while private members are not. The tables are rebuilt for every parse.
		fieldList = getNewItem().getClass().getFields();
		itemFields = new  Hashtable<String, Field>();
		for(int i = 0, k = fieldList.length; i<k;i++) {
			Field p = fieldList[i];
			itemFields.put(p.getName(), p);
		}

		fieldList = BasicItem.Agent.class.getFields();
		itemAgentFields = new Hashtable<String , Field>();
		for(int i = 0, k = fieldList.length; i<k;i++) {
			Field p = fieldList[i];
			itemAgentFields.put(p.getName(), p);
		}
		
		fieldList = BasicItem.Photos.Photo.class.getFields();
		itemPhotoFields = new Hashtable<String, Field>();
		for(int i = 0, k = fieldList.length; i<k;i++) {
			Field p = fieldList[i];
			itemPhotoFields.put(p.getName(), p);
		}
	}
}
