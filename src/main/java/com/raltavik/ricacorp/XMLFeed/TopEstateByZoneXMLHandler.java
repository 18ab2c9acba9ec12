/*
 * Lists estates and scopes for one zone, using two parsers that both read ArrayOfCodeNType
 * documents made of CodeNType elements. The outer handler fills itemList, either for the whole
 * zone through filterByNothing or for one scope id through filterBySCPID. The nested
 * ScopeListByZoneXMLHandler fills scopeList through updateScope. Each of these three methods
 * clears its list before sending its request. All of them catch exceptions without rethrowing.
 */
package com.raltavik.ricacorp.XMLFeed;

import com.raltavik.centaline.XMLFeed.GenericXMLHandler;
import com.raltavik.ricacorp.controls.Zones;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TopEstateByZoneXMLHandler extends GenericXMLHandler
{
	public class Item
	{
		public String code;
		public String type;
		
		public String nameTc;
		public String nameEn;
	}
	
	private volatile List<Item> itemList = new ArrayList<Item>();
	public List<Item> getItems()
	{
		return itemList;
	}
	
	/**
	 * The nested handler is an inner class, so its getList returns this outer instance's
	 * scopeList.
	 */
	private ScopeListByZoneXMLHandler scopesListXMLHandler;
	public class ScopeListByZoneXMLHandler extends GenericXMLHandler 
	{
		protected ScopeListByZoneXMLHandler() 
		{
			super("ArrayOfCodeNType", "CodeNType");
			
		}
		
		public class Item
		{
			public String code;
			public String nameTc;
			@Override
			public String toString()
			{
				return nameTc;
			}
		}

		@Override
		protected List getList() 
		{
			// Reads the outer field when called, not when the nested handler is built.
			return scopeList;
		}

		@Override
		protected Object getNewItem(Attributes atts) 
		{
			return new Item();
		}

		@Override
		protected void setValue(Field field, Object item, String value) 
		{

		}
	}
	
	private volatile List<ScopeListByZoneXMLHandler.Item> scopeList;
	public List<ScopeListByZoneXMLHandler.Item> getScopes()
	{
		return scopeList;
	}
	
	private Zones.Zone zone;
	
	public TopEstateByZoneXMLHandler(Zones.Zone zone) 
	{
		super("ArrayOfCodeNType", "CodeNType");
		
		this.zone = zone;
		
		// The nested handler is created before scopeList is assigned. This works because getList
		// reads the field only later, during an update.
		scopesListXMLHandler = new ScopeListByZoneXMLHandler();
		scopeList = new ArrayList<ScopeListByZoneXMLHandler.Item>();
	}

	@Override
	protected List getList() 
	{
		return itemList;
	}

	@Override
	protected Object getNewItem(Attributes atts) 
	{
		return new Item();
	}

	@Override
	protected void setValue(Field field, Object item, String value) 
	{
       
	}

    public void updateScope() 
    {
    	try 
    	{
    		scopeList.clear();
			// The zone name is lower-cased here, but filterByNothing sends it as it is.
			String url = String.format("http://apps.homes.example:1888/TopScopes.ashx?scopeCnt=20&zone=%s", zone.name().toLowerCase());
			scopesListXMLHandler.update(url);
    	} 
    	catch (Exception ex) 
    	{
    		ex.equals(null);
    	}	
    }
    
	//Update ALL items in XML
	public void filterByNothing() 
	{
    	try 
    	{
    		itemList.clear();
			// Sends the zone's enum name unchanged as code, with fun=district.
			String url = String.format("http://apps.homes.example:1888/areaBuilding.ashx?fun=district&code=%s",zone.name());
    		super.update(url);
    	} 
    	catch (Exception ex) 
    	{
    		ex.equals(null);
    	}
	}
	
    public void filterBySCPID(String scp_id) 
    {
        try 
        {
                itemList.clear();
                	// The given scope id goes straight into code, with f=t in place of the
                	// district function.
                	String url = String.format("http://apps.homes.example:1888/areaBuilding.ashx?f=t&code=%s",scp_id);
                super.update(url);
        } 
        catch (Exception ex) 
        {
        	ex.equals(null);
        }
    }
}
