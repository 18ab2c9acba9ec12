/*
 * Parses one post's detail feed with a SAX state machine: startElement moves through ParseState
 * stages (Unknown, Document, ItemValue and the agent and photo sub-stages), characters buffers
 * text only in value stages, and endElement writes the buffered text into the matching public
 * field of the current post, agent or photo by reflection, converted to the field's primitive
 * type. startDocument must run first, since it builds the name-to-Field tables the other callbacks
 * look up. Each finished PostInDetail element is appended to the list from getList. update
 * downloads and parses, synchronized so two parses never share this state.
 */
package com.pelrolio.listing;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PostParser extends DefaultHandler {

	// -- constants
	public static final String PHOTOS_TAG = "photos";
	public static final String PHOTO_TAG = "Photo";
	public static final String AGENT_TAG = "Agent";
	/**
	 * Set to the results list by update; endElement appends each finished post here.
	 */
	private List posts = null;
	protected PostDetail currentPost;
	protected Agent currentAgent;
	protected PhotoGroup currentPhotoGroup;
	protected PostPhoto currentPhoto;

	/**
	 * Every callback branches on this; it returns to Unknown after each post closes.
	 */
	protected ParseState state = ParseState.Unknown;
	/**
	 * PostDetail public fields keyed by name, rebuilt in startDocument; element names are matched
	 * against these keys.
	 */
	protected volatile Hashtable postFields = null;
	/**
	 * Null outside value stages, so characters drops stray text; set to an empty string when a
	 * value element opens.
	 */
	protected volatile String value = null;
	protected volatile Field currentField = null;
	/**
	 * Name-to-Field tables for Agent and PostPhoto, consulted only inside the agent or photo
	 * sub-stages.
	 */
	protected volatile Hashtable agentFields = null;
	protected volatile Hashtable photoFields = null;

	protected final String postTag = "PostInDetail";

	protected final String ID;
	protected final ListingType type;

	/**
	 * startDocument also calls this, only to read the runtime class's public fields.
	 */
	private PostDetail createPost() {
		return new PostDetail(this);
	}

	/**
	 * Fallback binders for element names no stage claims; the first whose acceptsTag returns true
	 * becomes activeHandler.
	 */
	private final List handlers;
	protected FieldBinder activeHandler;

	public PostParser(final String postId, final ListingType pType) {
		ID = postId;
		type = pType;
		handlers = new ArrayList();
		activeHandler = null;
		this.results = new ArrayList();
	}

	private void setField(final Field field, final Object data,
			final String fieldValue) {
	}

	public PostQuery createQuery(final String ID, final ListingType listingType) {
		return new PostQuery(this, ID, listingType);
	}

	@Override
	public void characters(final char[] ch, final int start, final int length)
			throws SAXException {
		super.characters(ch, start, length);
		// One element's text may arrive in several chunks, so it is appended; outside the three
		// value stages, or before a buffer is started, it is dropped.
		if ( // -- record buffer
		((state == ParseState.ItemValue)
				|| (state == ParseState.SubItemAgentValue) || (state == ParseState.SubItemPhotoValue))
				&& this.value != null) {
			this.value += String.copyValueOf(ch, start, length);
		}
	}

	@Override
	public void endElement(final String uri, final String localName,
			final String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// -- handle state
		Hashtable fields = null;
		Object target = null;
		// Picks the field table and target for the stage being closed; in any other stage fields
		// stays null and only the structural branches below apply.
		switch (state) {
		case ItemValue:
			fields = postFields;
			target = currentPost;
			break;
		case SubItemAgentValue:
			fields = agentFields;
			target = currentAgent;
			break;
		case SubItemPhotoValue:
			fields = photoFields;
			target = currentPhoto;
			break;
		}
		// -- ensure this registered property is active
		if (fields != null && fields.containsKey(localName)) {
			try {
				final Field field = (Field) fields.get(localName);
				if (field.getType() == String.class) {
					field.set(target, value);
				} else if (field.getType() == int.class) {
					// A malformed number throws NumberFormatException, an
					// IllegalArgumentException, so it is printed and the field keeps its value;
					// e.g. agentId text 12a leaves agentId at 0.
					final int intValue = Integer.parseInt(value);
					field.setInt(target, intValue);
				} else if (field.getType() == long.class) {
					final long longValue = Long.parseLong(value);
					field.setLong(target, longValue);
				} else if (field.getType() == float.class) {
					final float floatValue = Float.parseFloat(value);
					field.setFloat(target, floatValue);
				} else if (field.getType() == double.class) {
					final double doubleValue = Double.parseDouble(value);
					field.setDouble(target, doubleValue);
				} else if (field.getType() == boolean.class) {
					// Any text other than true, in any letter case, gives false.
					final boolean booleanValue = Boolean.parseBoolean(value);
					field.setBoolean(target, booleanValue);
				} else {
					setField(field, target, value);
				}
			} catch (final SecurityException e) {
				e.printStackTrace();
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
			// -- reset
			switch (state) {
			case SubItemAgentValue:
				state = ParseState.SubItemAgent;
				break;
			case SubItemPhotoValue:
				state = ParseState.SubItemPhoto;
				break;
			default:
				state = ParseState.Document;
				break;
			}

			currentField = null;
			value = null;
		} else if (state == ParseState.SubItemAgent
				&& localName.startsWith(AGENT_TAG)) {
			// Any element name starting with Agent closes the agent, so the next one starts a new
			// agent.
			state = ParseState.Document;
		} else if (state == ParseState.SubItemPhotos
				&& localName.startsWith(PHOTOS_TAG)) {
			state = ParseState.Document;
		} else if (state == ParseState.SubItemPhoto
				&& localName.startsWith(PHOTO_TAG)) {
			// Back to the photos stage, so the next Photo element joins the same group.
			state = ParseState.SubItemPhotos;
		} else if (state == ParseState.Document
				&& postTag.equals(localName)) {
			// -- reset
			state = ParseState.Unknown;
			// A post is stored only when PostInDetail closes at Document level; one left in
			// another stage at end of input is never added.
			posts.add(currentPost);
			currentPost = null;
		}
	}

	/**
	 * Owned by this parser and cleared at the start of each update, so a caller holding it sees it
	 * refilled.
	 */
	private final List results;

	public List getList() {
		return results;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// -- a parse that failed part way may have left its stage behind
		state = ParseState.Unknown;
		// -- reflect public fields
		Field[] fields = createPost().getClass().getFields();
		postFields = new Hashtable();
		for (int i = 0; i < fields.length; i++) {
			final Field field = fields[i];
			postFields.put(field.getName(), field);
		}
		fields = Agent.class.getFields();
		agentFields = new Hashtable();
		for (int i = 0; i < fields.length; i++) {
			final Field field = fields[i];
			agentFields.put(field.getName(), field);
		}
		fields = PostPhoto.class.getFields();
		photoFields = new Hashtable();
		for (int i = 0; i < fields.length; i++) {
			final Field field = fields[i];
			photoFields.put(field.getName(), field);
		}
	}

	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes) {
		// A post starts only from Unknown, that is, at top level or after the previous post
		// closed.
		if (state == ParseState.Unknown && postTag.equals(localName)) {
			state = ParseState.Document;
			currentPost = createPost();
			value = null;
			currentField = null;
		} else if (state == ParseState.Document
				&& postFields.containsKey(localName)) {
			// Checked before the Agent and photos prefix tests, so an element named like a
			// PostDetail field is always read as a value.
			state = ParseState.ItemValue;
			currentField = (Field) postFields.get(localName);
			value = "";
		} else if (state == ParseState.Document
				&& localName.startsWith(AGENT_TAG)) {
			state = ParseState.SubItemAgent;
			// Prefix match: any element starting with Agent opens a new agent on the current post.
			currentAgent = currentPost.createAgent();
		} else if (state == ParseState.SubItemAgent
				&& agentFields.containsKey(localName)) {
			state = ParseState.SubItemAgentValue;
			currentField = (Field) agentFields.get(localName);
			value = "";
		} else if (state == ParseState.Document
				&& localName.startsWith(PHOTOS_TAG)) {
			state = ParseState.SubItemPhotos;
			// Each element starting with photos opens a separate group; the match is
			// case-sensitive.
			currentPhotoGroup = currentPost.createPhotoGroup();
			currentPhoto = null;
		} else if (state == ParseState.SubItemPhotos
				&& localName.equals(PHOTO_TAG)) {
			// Caption comes from the Caption attribute, null when absent; url and other fields
			// come from child elements.
			currentPhoto = currentPhotoGroup.addPhoto(attributes
					.getValue("Caption"));
			state = ParseState.SubItemPhoto;
		} else if (state == ParseState.SubItemPhoto
				&& photoFields.containsKey(localName)) {
			state = ParseState.SubItemPhotoValue;
			currentField = (Field) photoFields.get(localName);
			value = "";
		} else {
			// The loop returns when no binder accepts the name, leaving the element and its text
			// ignored.
			Iterator iterator = handlers.iterator();
			FieldBinder handler;
			do {
				if (!iterator.hasNext()) {
					return;
				}
				handler = (FieldBinder) iterator.next();
			} while (!handler.acceptsTag(localName));
			activeHandler = handler;
			activeHandler.resetRoot(localName);
		}
	}

	synchronized public void update() throws IOException,
			ParserConfigurationException, SAXException {
		// Anything other than Rental is requested as a sale.
		final String typeCode = type == ListingType.Rental ? "r" : "s";
		final String sUrl = String.format(
				"http://feeds.listings.example/findpropertyservice/android/%s.ashx?ID=%s&pt=%s",
				"Post", ID, typeCode);
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		final SAXParser sp = spf.newSAXParser();
		final XMLReader xr = sp.getXMLReader();
		// -- do not resolve external entities of the downloaded feed
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final SAXException e) {
			// -- the parser does not support these features
		}
		// Cleared first so the list holds only this parse's posts; after an exception it keeps
		// those completed before it.
		this.posts = getList();
		posts.clear();
		xr.setContentHandler(this);
		final InputStream is = (new URL(sUrl)).openStream();
		try {
			xr.parse(new InputSource(is));
		} finally {
			is.close();
		}
	}
}
