/*
 * Parses one property's detail feed with a SAX state machine into PropertyDetail objects collected
 * in items. startElement moves through FeedState stages: plain fields become ItemValue, while list
 * sections (photos, branches, videos, catalogue links) open sub-stages that create children
 * through the property and append them to the list field named by the section element. characters
 * appends text in value stages, and endElement assigns it by reflection and steps back one stage.
 * startDocument must run first to build the name-to-Field table, and update does the download and
 * parse under this object's lock.
 */
package com.pelrolio.listing;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class PropertyFeedParser extends DefaultHandler {

	// 1.) update (starts feed)
	// 2.) startElement (intercepts xml tags)
	// 3.) endElement (intercepts xml tags)
	protected final String itemTag = "NewProp";
	public final List items;
	/**
	 * Section names are public and mutable; each must also name a public List field of
	 * PropertyDetail, because startElement reads the section's list from the field of the same
	 * name.
	 */
	public List photoTags, branchTags, catalogTags;
	protected PropertyDetail property;
	protected FeedState state = FeedState.Unknown;
	/**
	 * PropertyDetail public fields by name, rebuilt in startDocument.
	 */
	protected volatile Hashtable fieldsByName = null;
	/**
	 * Set to an empty string when a field opens and to null after a plain field closes.
	 */
	protected volatile String value = null;
	/**
	 * Field being read; for a section, the list field whose closing tag ends that section.
	 */
	protected volatile Field currentField = null;
	/**
	 * Child field being read; non-null only between its value element opening and closing.
	 */
	protected volatile Field photoField = null;
	protected volatile Field branchField = null;
	protected volatile Field videoField = null;
	protected volatile Field fileField = null;
	/**
	 * List the next photo, branch, video or link joins, read from the property field named by the
	 * section.
	 */
	protected volatile List currentList = null;
	protected volatile PhotoInfo photo = null;
	protected volatile Branch branch = null;
	protected volatile VideoInfo video = null;
	protected volatile FileLink fileLink = null;
	private final String propertyId;

	private final List pendingItems;

	public PropertyFeedParser(String propertyId) {
		super();
		this.propertyId = propertyId;
		this.items = new ArrayList();
		this.pendingItems = new ArrayList();
		this.photoTags = new ArrayList();
		this.branchTags = new ArrayList();
		this.catalogTags = new ArrayList();
		// Images and FloorPlans open photo lists, Branches a branch list, PriceList and
		// PropCatalog catalogue link lists.
		photoTags.add("Images");
		photoTags.add("FloorPlans");
		branchTags.add("Branches");
		catalogTags.add("PriceList");
		catalogTags.add("PropCatalog");
	}

	protected void setField(final Field field, final Object data,
			final String fieldValue) {
	}

	public List getItems() {
		return items;
	}

	@Override
	public void characters(final char[] ch, final int start, final int length)
			throws SAXException {
		super.characters(ch, start, length);
		if ( // -- possible value states
		(state == FeedState.ItemValue) || (state == FeedState.PhotoValue)
				|| (state == FeedState.BranchValue)
				|| (state == FeedState.VideoValue)
				|| (state == FeedState.FileValue && this.value != null)) {
			// Appended because one element's text may arrive split; in FileValue text is kept only
			// once a buffer exists, in the other value stages always.
			this.value += String.copyValueOf(ch, start, length);
		}
	}

	@Override
	public void endElement(final String uri, final String localName,
			final String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// -- add to collection
		if (state == FeedState.ItemValue && "string".equals(localName)
				&& currentField.getName().equals("Enquiry")) {
			// Each string child of an Enquiry field is one enquiry and the buffer restarts for the
			// next; string closings elsewhere fall into the empty branch, so a string child never
			// ends its parent field.
			property.enquiries.add(value);
			value = "";
		} else if ("string".equals(localName)) {
		} else if (state == FeedState.PhotoValue
				&& photoField.getName().equals(localName)) {
			try {
				// Values are set as strings, so every PhotoInfo field read this way must be a
				// String; the stage returns to PhotoSuffix for the next suffix field.
				photoField.set(photo, value);
				photoField = null;
				value = "";
				state = FeedState.PhotoSuffix;
				return;
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (state == FeedState.FileValue && fileField != null
				&& fileField.getName().equals(localName)) {
			try {
				// Unlike the photo, video and branch branches, the stage moves back to FileLink
				// even when this assignment fails.
				fileField.set(fileLink, value);
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
			fileField = null;
			value = "";
			state = FeedState.FileLink;
		} else if (state == FeedState.FileLink && "Link".contains(localName)) {
			state = FeedState.File;
		} else if (state == FeedState.File && currentField != null
				&& currentField.getName().equals(localName)) {
			// The section ends when the element named by currentField closes, e.g. PriceList
			// returns to Item.
			state = FeedState.Item;
		} else if (state == FeedState.PhotoSuffix
				&& "Suffix".endsWith(localName)) {
			// Closing Suffix returns to the photo section so the next Photo can be read.
			state = FeedState.Photo;
		} else if (state == FeedState.Photo && photoTags.contains(localName)) {
			// Closing the section element, e.g. FloorPlans, returns to the property level.
			state = FeedState.Item;
		} else if (state == FeedState.VideoValue
				&& videoField.getName().equals(localName)) {
			try {
				videoField.set(video, value);
				videoField = null;
				value = "";
				state = FeedState.Video;
				return;
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (state == FeedState.Video && "Video".startsWith(localName)) {
			// Closing Video returns to the Videos list for the next video.
			state = FeedState.Videos;
		} else if (state == FeedState.Videos && "Videos".startsWith(localName)) {
			// Closing Videos returns to the property level.
			state = FeedState.Item;
		} else if (state == FeedState.BranchValue
				&& branchField.getName().equals(localName)) {
			try {
				branchField.set(branch, value);
				branchField = null;
				value = "";
				state = FeedState.Branch;
				return;
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (state == FeedState.Branch && "Branch".equals(localName)) {
			// Closing Branch returns to the list for the next branch.
			state = FeedState.Branches;
		} else if (state == FeedState.Branches
				&& branchTags.contains(localName)) {
			state = FeedState.Item;
		} else if (state == FeedState.ItemValue
				&& fieldsByName.containsKey(localName)) {
			// -- ensure this registered property is active
			try {
				// Text becomes the field's primitive type; a malformed number throws
				// NumberFormatException, an IllegalArgumentException, which is printed and leaves
				// the field unchanged while the stage still resets to Item.
				final Field field = (Field) fieldsByName.get(localName);
				if (field.getType() == String.class) {
					field.set(property, value);
				} else if (field.getType() == int.class) {
					final int intValue = Integer.parseInt(value);
					field.setInt(property, intValue);
				} else if (field.getType() == long.class) {
					final long longValue = Long.parseLong(value);
					field.setLong(property, longValue);
				} else if (field.getType() == float.class) {
					final float floatValue = Float.parseFloat(value);
					field.setFloat(property, floatValue);
				} else if (field.getType() == double.class) {
					final double doubleValue = Double.parseDouble(value);
					field.setDouble(property, doubleValue);
				} else if (field.getType() == boolean.class) {
					final boolean booleanValue = Boolean.parseBoolean(value);
					// Any text other than true, in any letter case, gives false.
					field.setBoolean(property, booleanValue);
				} else {
					setField(field, property, value);
				}
			} catch (final SecurityException e) {
				e.printStackTrace();
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
			// -- reset
			state = FeedState.Item;
			currentField = null;
			value = null;
		} else if (state == FeedState.ItemValue
				&& currentField.getName().endsWith(localName)) {
			// -- reset
			state = FeedState.Item;
			// Reached only when the closing name is not a field key but ends currentField's name;
			// the stage resets with nothing assigned.
			currentField = null;
			value = null;
		} else if (state == FeedState.Item && itemTag.equals(localName)) {
			// -- reset
			state = FeedState.Unknown;
			// Added only when NewProp closes at Item level; a property still inside a section at
			// end of input is dropped.
			items.add(property);
			property = null;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// -- a parse that failed part way may have left its stage behind
		state = FeedState.Unknown;
		// -- reflect public fields
		final Field[] fields = PropertyDetail.class.getFields();
		fieldsByName = new Hashtable();
		for (int i = 0; i < fields.length; i++) {
			final Field field = fields[i];
			fieldsByName.put(field.getName(), field);
		}
	}

	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes) {
		// string children of a field open no stage, so their text keeps flowing into the same
		// buffer.
		if (state == FeedState.ItemValue && "string".equals(localName)) {
		} else if (state == FeedState.Unknown && itemTag.equals(localName)) {
			state = FeedState.Item;
			// A property starts only from Unknown, so elements before the first NewProp or between
			// properties are ignored.
			property = new PropertyDetail(PropertyFeedParser.this);
			value = null;
			currentField = null;
		} else if (state == FeedState.Item && catalogTags.contains(localName)) {
			try {
				currentField = (Field) fieldsByName.get(localName);
				value = "";
				// The section's list is the property field of the same name; the stage moves to
				// File only when it was read.
				currentList = (List) currentField.get(property);
				state = FeedState.File;
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (state == FeedState.File && "Link".equals(localName)
				&& attributes.getValue("caption") != null) {
			// Only a Link with a lowercase caption attribute creates an entry; a Link without one
			// leaves the stage at File and its children are skipped.
			fileLink = property.createFileLink();
			fileLink.caption = attributes.getValue("caption");
			currentList.add(fileLink);
			state = FeedState.FileLink;
		} else if (state == FeedState.FileLink) {
			try {
				// A link's child names a FileLink field directly, e.g. link; an unknown name
				// throws NoSuchFieldException, which is printed, and the stage stays FileLink.
				if (FileLink.class.getField(localName) != null) {
					state = FeedState.FileValue;
					fileField = FileLink.class.getField(localName);
				}
			} catch (final SecurityException e) {
				e.printStackTrace();
			} catch (final NoSuchFieldException e) {
				e.printStackTrace();
			}
		} else if (state == FeedState.Item && photoTags.contains(localName)) {
			try {
				currentField = (Field) fieldsByName.get(localName);
				value = "";
				currentList = (List) currentField.get(property);
				state = FeedState.Photo;
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (state == FeedState.Photo
				&& "Photo".equals(localName)) {
			// Each Photo appends a PhotoInfo captioned from its capitalised Caption attribute; the
			// stage stays Photo until a Suffix child opens.
			photo = property.createPhoto();
			photo.caption = attributes.getValue("Caption");
			currentList.add(photo);
		} else if (state == FeedState.Photo && "Suffix".equals(localName)) {
			state = FeedState.PhotoSuffix;
		} else if (state == FeedState.PhotoSuffix) {
			try {
				// Suffix children name PhotoInfo fields directly, e.g. title or description.
				if (PhotoInfo.class.getField(localName) != null) {
					state = FeedState.PhotoValue;
					photoField = PhotoInfo.class.getField(localName);
				}
			} catch (final SecurityException e) {
				e.printStackTrace();
			} catch (final NoSuchFieldException e) {
				e.printStackTrace();
			}
		} else if (state == FeedState.Item && branchTags.contains(localName)) {
			try {
				currentField = (Field) fieldsByName.get(localName);
				value = "";
				currentList = (List) currentField.get(property);
				state = FeedState.Branches;
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (state == FeedState.Branches && "Branch".equals(localName)) {
			// Each Branch creates a child through the property and appends it to the section list.
			branch = property.createBranch();
			currentList.add(branch);
			state = FeedState.Branch;
		} else if (state == FeedState.Branch) {
			try {
				// Child names map straight to Branch fields such as branchName.
				if (Branch.class.getField(localName) != null) {
					branchField = Branch.class.getField(localName);
					state = FeedState.BranchValue;
				}
			} catch (final SecurityException e) {
				e.printStackTrace();
			} catch (final NoSuchFieldException e) {
				e.printStackTrace();
			}
		} else if (state == FeedState.Item && "Videos".equals(localName)) {
			try {
				currentField = (Field) fieldsByName.get(localName);
				value = "";
				currentList = (List) currentField.get(property);
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
			// Videos is matched by fixed name, and the stage moves on even if reading its list
			// failed.
			state = FeedState.Videos;
		} else if (state == FeedState.Videos && "Video".equals(localName)) {
			video = property.createVideo();
			currentList.add(video);
			state = FeedState.Video;
		} else if (state == FeedState.Video) {
			try {
				if (VideoInfo.class.getField(localName) != null) {
					videoField = VideoInfo.class.getField(localName);
					state = FeedState.VideoValue;
				}
			} catch (final SecurityException e) {
				e.printStackTrace();
			} catch (final NoSuchFieldException e) {
				e.printStackTrace();
			}
		} else if (state == FeedState.Item && fieldsByName.containsKey(localName)) {
			// Checked last, so a section name that is also a field key is handled by its section
			// branch first.
			state = FeedState.ItemValue;
			currentField = (Field) fieldsByName.get(localName);
			value = "";
			currentList = null;
		}
	}

	// -- XML handling section
	synchronized public void update() throws IOException,
			ParserConfigurationException, SAXException {
		// The page name is the item tag and the id is the one given at construction.
		String url = String.format(
				"http://feeds.listings.example/findpropertyservice/android/%s.ashx?id=%s",
				itemTag, propertyId);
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
		// Cleared first, so after a failed parse items holds only properties completed before the
		// error.
		this.items.clear();
		xr.setContentHandler(this);
		final InputStream is = (new URL(url)).openStream();
		try {
			xr.parse(new InputSource(is));
		} finally {
			// The stream closes even when parsing throws; the exception still reaches the caller.
			is.close();
		}
	}

}
