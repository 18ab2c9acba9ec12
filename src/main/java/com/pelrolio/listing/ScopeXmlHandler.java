/*
 * Downloads the top-scopes XML and turns it into a list of ScopeGroup objects, each holding Estate
 * entries. update builds the URL from scopeCount, clears scopes and runs a SAX parse with this
 * object as handler. The callbacks walk a state machine: Unknown, then Document at the root,
 * Estate inside an item that has a category, CodeNType inside each estate element and CodeValue
 * inside a field. Text is gathered only in CodeValue and written to the current Estate by
 * reflection when the field's closing tag arrives.
 */
package com.pelrolio.listing;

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

public class ScopeXmlHandler extends DefaultHandler {

	protected final String documentTag = "ArrayOfMKT";
	protected final String itemTag = "MKT";
	protected ScopeGroup currentScope;
	protected Estate currentEstate;
	/**
	 * Every callback checks this nesting stage first, so tags in unexpected positions are ignored.
	 */
	protected ScopeParseState parseState;
	private List scopes;
	/**
	 * Decides which URL update requests; the public constructor sets Group1, and while the value
	 * is Unknown, update skips the fetch.
	 */
	private RequestGroup requestGroup = RequestGroup.Unknown;
	private int scopeCount;
	private String zone;
	/**
	 * Built in startDocument, so it is null until a parse starts.
	 */
	protected volatile Hashtable fieldMap = null;
	protected volatile String currentText = null;
	protected volatile Field currentField = null;

	private ScopeXmlHandler() {
		scopes = new ArrayList();
		parseState = ScopeParseState.Unknown;
	}

	public ScopeXmlHandler(int scopeCount) {
		this();
		this.scopeCount = scopeCount;
		requestGroup = RequestGroup.Group1;
	}

	/**
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// SAX may deliver one text node in several pieces, so each piece is appended to the empty
		// text set at the field's opening tag.
		if (parseState == ScopeParseState.CodeValue && currentText != null) {
			currentText += String.copyValueOf(ch, start, length);
		}

	}

	/**
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Only a closing tag whose name is an Estate field ends a value; a closing tag with any
		// other name leaves the state in CodeValue, and text keeps gathering.
		if (parseState == ScopeParseState.CodeValue
				&& fieldMap.containsKey(localName)) {
			try {
				Field field = (Field) fieldMap.get(localName);
				// Estate's public fields are all Strings, so this branch is the one that runs; for
				// example, <estateCode>K12</estateCode> sets estateCode to K12.
				if (field.getType() == String.class) {
					field.set(currentEstate, currentText);
				} else if (field.getType() == int.class) {
					int value = Integer.parseInt(currentText);
					field.setInt(currentEstate, value);
				} else if (field.getType() == long.class) {
					long value = Long.parseLong(currentText);
					field.setLong(currentEstate, value);
				} else if (field.getType() == float.class) {
					float value = Float.parseFloat(currentText);
					field.setFloat(currentEstate, value);
				} else if (field.getType() == double.class) {
					double value = Double.parseDouble(currentText);
					field.setDouble(currentEstate, value);
				} else if (field.getType() == boolean.class) {
					boolean value = Boolean.parseBoolean(currentText);
					field.setBoolean(currentEstate, value);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// Returning to CodeNType lets the next sibling field of the same estate open.
			parseState = ScopeParseState.CodeNType;
			currentField = null;
			currentText = null;
		} else if (parseState == ScopeParseState.CodeNType
				&& "CodeNType".equals(localName)) {
			// The estate already joined its group at the opening tag, so closing only drops the
			// reference.
			parseState = ScopeParseState.Estate;
			currentEstate = null;

		} else if (parseState == ScopeParseState.Estate
				&& itemTag.equals(localName)) {
			parseState = ScopeParseState.Document;
			// A group reaches scopes only here, so an item cut off by a failed parse is never
			// listed.
			scopes.add(currentScope);
			currentScope = null;
		} else if (parseState == ScopeParseState.Document
				&& documentTag.equals(localName)) {
			parseState = ScopeParseState.Unknown;
		}
	}

	public final int getCount() {
		return scopes.size();
	}

	public final List getScopes() {
		return scopes;
	}

	/**
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void startDocument() throws SAXException {
		// Estate's scope field is package-private, not public, so getFields leaves it out and it
		// is never matched.
		super.startDocument();
		// a parse that failed part way may have left its stage behind
		parseState = ScopeParseState.Unknown;

		Field[] fields = Estate.class.getFields();
		fieldMap = new Hashtable();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			fieldMap.put(field.getName(), field);
		}
	}

	/**
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) {

		// An item without a category attribute is skipped: the state stays Document, so neither
		// its children nor its closing tag match any branch.
		if (parseState == ScopeParseState.Unknown
				&& documentTag.equals(localName)) {
			parseState = ScopeParseState.Document;
			currentScope = null;
		} else if (parseState == ScopeParseState.Document
				&& itemTag.equals(localName)
				&& atts.getValue("category") != null) {
			parseState = ScopeParseState.Estate;
			currentScope = new ScopeGroup(this, atts.getValue("category"));
			currentText = null;
			currentEstate = null;
			currentField = null;
		} else if (parseState == ScopeParseState.Estate
				&& "CodeNType".equals(localName)) {
			parseState = ScopeParseState.CodeNType;
			currentEstate = currentScope.addEstate();
		} else if (parseState == ScopeParseState.CodeNType
				&& fieldMap.containsKey(localName)) {
			parseState = ScopeParseState.CodeValue;
			currentField = (Field) fieldMap.get(localName);
			currentText = "";
		}

	}

	/** Parses the document at url with reader, closing the stream also when the parse fails. */
	private static void parse(XMLReader reader, URL url) throws IOException, SAXException {
		// The stream is closed in finally, so an IOException or SAXException from the parse still
		// releases it.
		InputStream is = url.openStream();
		try {
			reader.parse(new InputSource(is));
		} finally {
			is.close();
		}
	}

	/** @return true when fetched and parsed, false when the fetch or parse failed */
	public synchronized boolean update() {
		try {
			if (requestGroup != RequestGroup.Unknown) {
				String strUrl = "";
				if (requestGroup == RequestGroup.Group1) {
					strUrl = String.format(ApiUrls.topScopesUrl, scopeCount);
				} else if (requestGroup == RequestGroup.Group2) {
					// String.format writes a null zone as the text null.
					strUrl = String.format(ApiUrls.topScopesByZoneUrl,
							scopeCount, zone);

				}

				URL url = new URL(strUrl);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// Do not resolve external entities of the downloaded document
				try {
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// the parser cannot switch these features
				}

				// Cleared before each parse so repeated calls do not stack results; synchronized
				// stops two updates from filling the list at once.
				this.scopes.clear();
				reader.setContentHandler(this);

				parse(reader, url);
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/** @return true when fetched and parsed, false when the fetch or parse failed */
	public synchronized boolean update(int scp_id) {
		try {
			// Always requests the zone URL, whatever requestGroup holds.
			String strUrl = String.format(ApiUrls.topScopesByZoneUrl,
					scopeCount, zone);

			URL url = new URL(strUrl);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// Do not resolve external entities of the downloaded document
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser cannot switch these features
			}

			this.scopes.clear();
			reader.setContentHandler(this);

			parse(reader, url);
			return true;
		} catch (Exception e) {
			return false;
		}

	}

}
