/*
 * Loads a recent-deal summary for one code and type. The feed's Table elements, under NewDataSet,
 * become TableItem records. update builds the request URL and passes it to the base class update
 * method. getList and getItems both return the same final list.
 */
package com.raltavik.ricacorp.XMLFeed;

import com.raltavik.centaline.XMLFeed.GenericXMLHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class RecentDealXMLHandler extends GenericXMLHandler {

	/**
	 * Created once with the handler and never replaced, so references from getItems stay valid.
	 */
	private final ArrayList<TableItem> listTableItem = new ArrayList<TableItem>();
	public final String type;
	public final String code;
	
	public RecentDealXMLHandler(String code, String type) {
		super("NewDataSet","Table");
		this.type = type;
		this.code = code;
	}
	
	@Override
	protected List getList() {
		return listTableItem;
	}
	
	public List<TableItem> getItems() {
		return listTableItem;
	}

	@Override
	protected Object getNewItem(Attributes atts) {
		return new TableItem();
	}

	@Override
	protected void setValue(Field field, Object item, String value) {
		
	}

	public void update() {
    	try {
        	// The type comes before the code in the query, and start and end are fixed at 0 and 2.
        	// Exceptions are caught and not rethrown.
        	String url = String.format("http://hkdata.deals.example/AndroidWS1/Handler1.ashx?fun=detailsummary&type=%s&code=%s&start=0&end=2",this.type,this.code);
    		super.update(url);
    	} catch (Exception ex) {
    		ex.equals(null);
    	}
	}
    	
	
	//Define xml field names
		public class TableItem {
			public String code;
			public String type;
			public float rft_narea;
			public float rft_uprice;
			public String nature;
			public int int_garea;	//gross area
			public int int_uprice;
			public String yx_axis;
			public String zzz;
			public float consider;
			public String displayDate;
			public String address;
			public int show_rvd;
			public String txType;
		}
}
