package com.raltavik.centaline.XMLFeed;

import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns a feed into a list of items. Every public field of the item class is
 * filled from the child element of the same name. It moves through Unknown, Document, Item and
 * ItemValue; subclasses supply the item, the list and any field types it can't convert.
 */
abstract public class GenericXMLHandler extends DefaultHandler
{
    /**
     * Static, so every handler shares it. It is written by UTF8Encoder and logged after each
     * parse.
     */
    static protected int myName;
    private static final String REMARK = "Source by Acme Studio, unauthorized copy will volate the terms of use";

    /**
     * Entry point for the parsing action
     * @param httpURL URL that point to the XML source
     * @throws Exception 
     */
    synchronized public void update(String httpURL) throws Exception
    {
        URL url = new URL(httpURL);
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        xr.setContentHandler(this);
        // external entities are never loaded, they resolve to empty content
        xr.setEntityResolver(new EntityResolver()
        {
            // Any external entity or DTD resolves to empty input, so nothing beyond the feed is
            // fetched during the parse.
            @Override
            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new StringReader(""));
            }
        });
        URLConnection connection = url.openConnection();
        connection.setRequestProperty("Connection", "keep-alive");
        InputStream is = connection.getInputStream();
        try
        {
            xr.parse(new InputSource (is));
        }
        finally
        {
            is.close();
            // A feed cut off midway leaves the stage inside an item; the next parse starts afresh.
            currentStage = ParserStage.Unknown;
        }
        
        Log.d("Code", String.format("%d", myName));
    }

    /**
     * enum definition for parsing the xml document
     */
    public static enum ParserStage
    {
        /**
         * Unknown until the document tag opens, Document between items, Item inside an item,
         * ItemValue inside one of its field elements.
         */
        Unknown, Document, Item, ItemValue
    }

    /**
     * Only the state machine in startElement/endElement changes these fields, and only during one
     * parse at a time.
     */
    protected ParserStage currentStage = ParserStage.Unknown;		// record the parsing stage
    protected volatile Hashtable<String, Field> itemFields = null;	// fields of a parsed object
    protected volatile String itemBuffer = null;				// buffer of the current parsed value
    protected volatile Field currentField = null;				// reference on the current item field

    protected Object currentItem;								// reference on the current parsed object
    
    final protected String documentTag;
    final protected String itemTag;
    
    protected GenericXMLHandler(String documentTag, String itemTag)
    {
        // Both tags are compared with documentTag.equals(localName), so a null tag would fail on
        // every element.
        if(documentTag == null || itemTag == null)
            throw new NullPointerException("documentTag or itemTag cannot be null");
        
        this.documentTag = documentTag;
        this.itemTag = itemTag;
        
        mSubEntryHandlers = new ArrayList<GenericSubEntryXMLHandler>();
        currentSubEntryHandler = null;
    }

    /**
     * Sub (or recursive) element parsing handler
     * used for recursively parsing sub-elements of a element
     *
     */
    public class GenericSubEntryXMLHandler
    {
        /**
         * Called whenever a multi-level element needs to be handle by the handler
         * @param name name of the sub document element
         */
        public void startDocumentWithName(String name)
        {
            return ;
        }

        /**
         * Called to ensure if the sub document handler contribute to the specified element
         * @param name name of the element
         * @return true if the handler can handle the element, false otherwise
         */
        public boolean isMyElement(String name)
        {
            return false;
        }
    }
    /**
     * Handler of sub entries in a document
     */
    private final List<GenericSubEntryXMLHandler> mSubEntryHandlers;
    protected GenericSubEntryXMLHandler currentSubEntryHandler;//check if we are in a sub way

    /**
     * Get a new instance of list item
     * @param attributes attributes of the item element, or null when only the item fields are inspected
     * @return an the instance item
     */
    abstract protected Object getNewItem(Attributes attributes);

    /**
     * Get the list which collects the parsed items
     * @return the list of parsed items
     */
    abstract protected List getList();

    /**
     * Set value to an existing field
     * @param field the field to set
     * @param object reference to the object
     * @param value string value
     */
    abstract protected void setValue(Field field, Object object, String value);


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one text node in several calls, so the pieces are appended. itemBuffer
        // is non-null only while a field value is open.
        super.characters(ch, start, length);

        if (currentStage == ParserStage.ItemValue && itemBuffer != null)
            itemBuffer += String.copyValueOf(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // Closing a known field element converts the text to the field's type; any other type is
        // handed to setValue.
        if (currentStage == ParserStage.ItemValue && itemFields.containsKey(localName))
        {
            try
            {
                Field fd = itemFields.get(localName);
                if(fd.getType() == String.class)
                    fd.set(currentItem, itemBuffer);
                else if(fd.getType() == int.class)
                {
                    int value = Integer.parseInt(itemBuffer);
                    fd.setInt(currentItem, value);
                }
                else if(fd.getType() == long.class)
                {
                    long value = Long.parseLong(itemBuffer);
                    fd.setLong(currentItem, value);
                }
                else if(fd.getType() == float.class)
                {
                    float value = Float.parseFloat(itemBuffer);
                    fd.setFloat(currentItem, value);
                }
                else if(fd.getType() == double.class)
                {
                    double value = Double.parseDouble(itemBuffer);
                    fd.setDouble(currentItem, value);
                }
                else if(fd.getType() == boolean.class)
                {
                    // Boolean.parseBoolean gives true only for "true" in any case. Any other text,
                    // including empty text, gives false.
                    boolean bValue = Boolean.parseBoolean(itemBuffer);
                    fd.setBoolean(currentItem, bValue);
                }
                else
                    setValue(fd, currentItem, itemBuffer);
            }
            catch (SecurityException e)
            {
                //ignore it
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                //ignore it
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                //ignore it
                e.printStackTrace();
            }

            currentStage = ParserStage.Item;
            currentField = null;
            itemBuffer = null;
        }
        else if (currentStage == ParserStage.ItemValue)
        {
            currentStage = ParserStage.Item;
            currentField = null;
            itemBuffer = null;
        }
        else if (currentStage == ParserStage.Item && itemTag.equals(localName))
        {
            // this is the end of a complete data item
            currentStage = ParserStage.Document;

            // add to container
            getList().add(currentItem);

            currentItem = null;

        }
        else if (currentStage == ParserStage.Document && documentTag.equals(localName))
        {
            // end of the document
            currentStage = ParserStage.Unknown;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        // first check for the finish (look at the method of data field parsing for more information)
        if (currentStage == ParserStage.Unknown
                && documentTag.equals(localName))
        {
            // start of document
            currentStage = ParserStage.Document;
            currentItem = null;
        }
        else if (currentStage == ParserStage.Document && itemTag.equals(localName))
        {
            // find a new item
            currentStage = ParserStage.Item;
            currentItem = getNewItem(attributes);

            Class myClass = currentItem.getClass();
            // getFields returns only public fields, including inherited ones. Non-public fields
            // are never filled.
            Field[] fields = myClass.getFields();

            itemFields = new Hashtable<String, Field>();
            for (int fdCounter = 0; fdCounter < fields.length; fdCounter++)
            {
                Field curField = fields[fdCounter];
                itemFields.put(curField.getName(), curField);
            }

            itemBuffer = null;
            currentField  = null;
            return;
        }
        else if (currentStage == ParserStage.Item && itemFields.containsKey(localName))
        {
            currentStage = ParserStage.ItemValue;
            currentField = itemFields.get(localName);
            itemBuffer = "";
        }
        else
        {
            // check if we can handle this tag otherwise
            Iterator<GenericSubEntryXMLHandler> i = mSubEntryHandlers.iterator();

            while (i.hasNext())
            {
                GenericSubEntryXMLHandler handler = i.next();
                if (handler.isMyElement(localName))
                {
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

        // check for the item fields
        Object tempItem = getNewItem(null);

        Class myClass = tempItem.getClass();
        Field[] fields = myClass.getFields();

        itemFields = new Hashtable<String, Field>();
        {
            for (int fdCounter = 0; fdCounter < fields.length; fdCounter++)
            {
                Field curField = fields[fdCounter];
                itemFields.put(curField.getName(), curField);
            }
        }
    }
}
