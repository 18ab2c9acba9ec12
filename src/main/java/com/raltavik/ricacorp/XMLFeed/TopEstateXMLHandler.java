/*
 * Fetches a fixed-size top-estates list and parses each CodeNType element into an Estate held in
 * estateList. setValue acts only on the scp_mkte field, where it turns the text into a Zones.Zone.
 * Unlike the other update methods, update lets any exception reach the caller.
 */
package com.raltavik.ricacorp.XMLFeed;

import com.raltavik.centaline.XMLFeed.GenericXMLHandler;
import com.raltavik.ricacorp.controls.Zones;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TopEstateXMLHandler extends GenericXMLHandler {

	private List<Estate> estateList = new ArrayList<Estate>();
	
	public TopEstateXMLHandler() {
		super("ArrayOfCodeNType", "CodeNType");
	}
	
	@Override
	protected List getList() 
	{
		return estateList;
	}

	@Override
	protected Object getNewItem(Attributes atts) 
	{
		return new Estate();
	}
	
	@Override
	protected void setValue(Field field, Object item, String value) 
	{
		// Only scp_mkte is converted here; other fields are not set by this method.
		if ("scp_mkte".equals(field.getName())) 
		{
			Estate estate = (Estate)item;
			// Set the zone, or "undefined" if zone is not available
			Zones.Zone zone = null;
			try
			{
				// valueOf needs the exact constant name, so text such as a lower-case variant
				// throws and ends as Undefined.
				zone = Zones.Zone.valueOf(value);
			}
			catch (IllegalArgumentException ex)
			{
				// Unknown zone name
			}
			if( zone != null) 
			{
				estate.scp_mkte = zone;
			} 
			else 
			{
				estate.scp_mkte = Zones.Zone.Undefined;
			}
		}	
	}

	/**
	 * estCnt is fixed at 3.
	 */
	public void update() throws Exception {
			// Exceptions reach the caller.
			super.update("http://apps.homes.example:1888/TopEstates.ashx?estCnt=3");
	}
	
	public List<Estate> getItems()
	{
		return estateList;
	}
	
	public class Estate {
		public String code;
		public String type;
		public String nameTc;
		public Zones.Zone scp_mkte;
	}
}
