/*
 * Base for parsers that download an XML list and turn each item element into an object whose
 * public fields are filled by name. A subclass supplies createItem for new objects, getList as the
 * destination, and applyCustomField for types other than String and the five handled primitives.
 * parse runs SAX with this object as handler, and the callbacks move through Unknown, Document,
 * Item and ItemValue. Text is gathered in ItemValue, written on the field's closing tag, and the
 * item is appended on its own closing tag. Tags that match no stage are offered to the FieldBinder
 * list.
 */
package com.pelrolio.listing;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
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

public abstract class XmlItemParser extends DefaultHandler {
	protected final String documentTag;
	protected final String itemTag;
	protected FieldBinder activeBinder;
	/**
	 * Being static, one count is shared by every parser instance; parse logs it after each
	 * document.
	 */
	protected static int parsedCount = 0;
	private final static String sourceNotice = "Source by Examplesoft, unauthorized copy will volate the terms of use";
	protected ItemParseState parseState = ItemParseState.Unknown;
	protected volatile Hashtable fieldMap = null;
	protected volatile String currentText = null;
	protected volatile Field currentField = null;
	private final List binders;
	protected Object currentItem;
	
	/**
	 * Both tags are required; if either is null, the constructor throws before any field is set.
	 */
	protected XmlItemParser(String document, String item) {
		if (document == null || item == null) {
			throw new NullPointerException(
					"documentTag or itemTag cannot be null");
		}
		documentTag = document;
		itemTag = item;
		binders = new ArrayList();
		activeBinder = null;
	}

	protected abstract Object createItem();

	protected abstract void applyCustomField(Field field, Object target,
			String value);

	/**
	 * Synchronized because the parse state lives in instance fields. Errors from opening the URL
	 * or parsing reach the caller. getList is not cleared here, so repeated calls add to whatever
	 * the list already holds.
	 */
	public synchronized void parse(String url) throws IOException,
			ParserConfigurationException, SAXException {

		URL estateUrl = new URL(url);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser;
		parser = factory.newSAXParser();
		XMLReader reader;

		reader = parser.getXMLReader();
		// Do not resolve external entities of the downloaded document
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser cannot switch these features
		}

		reader.setContentHandler(this);

		URLConnection conn = estateUrl.openConnection();
		conn.setRequestProperty("Connection", "keep-alive");
		InputStream is = conn.getInputStream();
		try {
			reader.parse(new InputSource(is));
		} finally {
			is.close();
		}

		Log.d("Code", String.format("%d", parsedCount));
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// Text may arrive in several calls, so it is appended rather than replaced.
		if (parseState == ItemParseState.ItemValue && currentText != null) {
			currentText += String.copyValueOf(ch, start, length);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (parseState == ItemParseState.ItemValue
				&& fieldMap.containsKey(localName)) {
			try {
				Field field = (Field) fieldMap.get(localName);
				// For example, <bedrooms>3</bedrooms> on a PropertyItem sets bedrooms to 3, while
				// yes for a boolean field gives false, since only true in any letter case parses
				// as true.
				if (field.getType() == String.class) {
					field.set(currentItem, currentText);
				} else if (field.getType() == int.class) {
					int value = Integer.parseInt(currentText);
					field.setInt(currentItem, value);
				} else if (field.getType() == long.class) {
					long value = Long.parseLong(currentText);
					field.setLong(currentItem, value);
				} else if (field.getType() == float.class) {
					float value = Float.parseFloat(currentText);
					field.setFloat(currentItem, value);
				} else if (field.getType() == double.class) {
					double value = Double.parseDouble(currentText);
					field.setDouble(currentItem, value);
				} else if (field.getType() == boolean.class) {
					boolean value = Boolean.parseBoolean(currentText);
					field.setBoolean(currentItem, value);
				} else {
					applyCustomField(field, currentItem, currentText);
				}

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			parseState = ItemParseState.Item;
			currentField = null;
			currentText = null;
		} else if (parseState == ItemParseState.ItemValue) {
				parseState = ItemParseState.Item;
				currentField = null;
				currentText = null;

		} else if (parseState == ItemParseState.Item
				&& itemTag.equals(localName)) {
			parseState = ItemParseState.Document;
			// Items join getList only when their closing tag arrives, so an item cut off mid-parse
			// is never added.
			getList().add(currentItem);
			currentItem = null;

		} else if (parseState == ItemParseState.Document
				&& documentTag.equals(localName)) {
			parseState = ItemParseState.Unknown;
		}
	}

	protected abstract List getList();

	@SuppressWarnings("rawtypes")
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// a parse that failed part way may have left its stage behind
		parseState = ItemParseState.Unknown;

		// createItem runs once here only to learn the field names; that object is never added to
		// the list.
		Field[] fields = createItem().getClass().getFields();
		fieldMap = new Hashtable();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			fieldMap.put(field.getName(), field);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) {
		if (parseState == ItemParseState.Unknown
				&& documentTag.equals(localName)) {
			parseState = ItemParseState.Document;
			currentItem = null;
		} else if (parseState == ItemParseState.Document
				&& itemTag.equals(localName)) {
			parseState = ItemParseState.Item;
			// Each item gets a fresh object and a map built from its own class, so createItem may
			// return a different class for each item.
			currentItem = createItem();
			Field[] fields = currentItem.getClass().getFields();
			fieldMap = new Hashtable();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				fieldMap.put(field.getName(), field);
			}
			currentText = null;
			currentField = null;
		} else if (parseState == ItemParseState.Item
				&& fieldMap.containsKey(localName)) {
			parseState = ItemParseState.ItemValue;
			currentField = (Field) fieldMap.get(localName);
			currentText = "";
		} else {
			// Hand unknown tags to the first binder that accepts them
			Iterator it = binders.iterator();
			while (it.hasNext()) {
				FieldBinder binder = (FieldBinder) it.next();
				// Binders are tried in the order they were added and the first match wins;
				// resetRoot then rebuilds that binder's field map.
				if (binder.acceptsTag(localName)) {
					activeBinder = binder;
					activeBinder.resetRoot(localName);
					break;
				}
			}
		}
	}

}
