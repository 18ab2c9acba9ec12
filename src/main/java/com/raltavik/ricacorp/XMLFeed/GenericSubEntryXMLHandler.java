/*
 * Fills objects of a subclass-chosen type from element text by reflection, matching each element
 * name to a public field of the same name. Each finished object goes into a list the subclass
 * supplies. Calls must come in order: startDocumentWithName indexes the fields, then for each
 * entry createCurrentItem, handleValue for each child element, and finishCurrentItem.
 */
package com.raltavik.ricacorp.XMLFeed;

import com.raltavik.centaline.XMLFeed.GenericXMLHandler;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;

public abstract class GenericSubEntryXMLHandler
{
	/**
	 * Either fixed by the two-argument constructor or replaced on each startDocumentWithName call.
	 */
	private String entryElementTag;
	private final GenericXMLHandler parentXMLHandler;
	private final Hashtable<String, Field> itemFields;
	private final boolean useFixedElementTag;
	private Object currentItem;
	
	protected abstract List getContainerList();
	protected abstract Object getNewItem();
	public abstract boolean isMyElement(String name);

	public GenericSubEntryXMLHandler(GenericXMLHandler handler)
	{
		this.parentXMLHandler = handler;
		this.useFixedElementTag = false;
		this.entryElementTag = null;
		itemFields = new Hashtable<String, Field>();
	}
	public GenericSubEntryXMLHandler(GenericXMLHandler handler , String elementTag)
	{
		this.parentXMLHandler = handler;
		this.useFixedElementTag = true;
		this.entryElementTag = elementTag;
		itemFields = new Hashtable<String, Field>();
	}
	/**
	 * Calls getNewItem once only to read its class, so that method must work before any entry
	 * exists. getFields lists public fields only, including inherited ones.
	 */
	public void startDocumentWithName(String elementName)
	{
		if ( !this.useFixedElementTag )
			this.entryElementTag = elementName;
		itemFields.clear();
		// index the public fields of the item type by name
		Field[] fields = getNewItem().getClass().getFields();
		for ( int i = 0; i < fields.length; i++ )
		{
			Field f = fields[i];
			itemFields.put(f.getName(), f);
		}
	}
	public void createCurrentItem()
	{
		currentItem = getNewItem();
	}
	/**
	 * A value is stored only when isMyElement accepts the name and a public field has exactly that
	 * name. For example, element "rooms" with an int field rooms and text "3" calls setInt with 3.
	 * Text that does not parse as a number raises NumberFormatException, a subclass of
	 * IllegalArgumentException, which is caught and printed. For boolean fields, any text other
	 * than a case-insensitive "true" gives false. createCurrentItem must run first, since setting
	 * an instance field on a null item throws an uncaught NullPointerException.
	 */
	public void handleValue(String elementName, String value)
	{
		if ( this.isMyElement(elementName ) == false )
    	{
			return;
    	}
    	else
    	{
    		if ( itemFields.containsKey(elementName ) == false )
    		{
    			return;
    		}
    		else
    		{
    			Field f = itemFields.get(elementName);
    			try {
    				if ( f.getType() == String.class )
    				{
    					f.set(currentItem, value);
    				}
    				else if ( f.getType() == int.class )
    				{
    					int val = Integer.parseInt(value);
    					f.setInt(currentItem, val);
    				}
    				else if ( f.getType() == long.class )
    				{
    					long val = Long.parseLong(value);
    					f.setLong(currentItem, val);
    				}
    				else if ( f.getType() == float.class )
    				{
    					float val = Float.parseFloat(value);
    					f.setFloat(currentItem, val);
    				}
    				else if ( f.getType() == double.class )
    				{
    					double val = Double.parseDouble(value);
    					f.setDouble(currentItem, val);
    				}
    				else if ( f.getType() == boolean.class )
    				{
    					boolean val = Boolean.parseBoolean(value);
    					f.setBoolean(currentItem, val);
    				}
    				else
    				{
    					// Field types not handled above reach the private no-op setValue, so they
    					// stay unset.
    					this.setValue(f, currentItem, value);
    				}
    			}
    			catch ( IllegalArgumentException e )
    			{
    				e.printStackTrace();
    			}
    			catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
    		}
    	}
	}
	private void setValue(Field f, Object item, String value)
	{
		
	}
	/**
	 * Adds the item only if one exists and the container list is non-null. currentItem is cleared
	 * in every case, so a repeated call never adds the same item twice.
	 */
	public void finishCurrentItem()
	{
		if ( currentItem != null )
		{
			List l = getContainerList();
			if ( l != null )
				l.add(currentItem);
		}
		currentItem = null;
	}
}
