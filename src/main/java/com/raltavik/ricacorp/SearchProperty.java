/*
 * Search landing screen that builds a hot-estate panel from downloaded data and links to the other
 * search screens. onCreate starts a worker thread that runs TopEstateXMLHandler.update() and then
 * sends an empty message. The Handler field processes that message on the thread that created the
 * activity and fills up to four existing table rows. Each row gets one zone label, a button per
 * estate that opens SearchPropertyResult with its name, code and type, and a "more" button that
 * opens TopScpTab for that zone. The four fixed buttons simply start their screens, with the GPS
 * one checked first.
 */
package com.raltavik.ricacorp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.raltavik.centaline.controls.TextFitButton;
import com.raltavik.ricacorp.XMLFeed.TopEstateXMLHandler;
import com.raltavik.ricacorp.XMLFeed.TopEstateXMLHandler.Estate;
import com.raltavik.ricacorp.controls.SystemAction;
import com.raltavik.ricacorp.controls.Zones;
import com.raltavik.ricacorp.controls.Zones.Zone;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class SearchProperty extends Activity {
	
	/**
	 * Shared by two threads: the worker calls update() and the UI handler reads getItems();
	 * sending the message only after update() returns orders the two.
	 */
	private final TopEstateXMLHandler hotEsateHandler = new TopEstateXMLHandler();
	
	/**
	 * A Handler built with no Looper binds to the constructing thread's looper, so handleMessage
	 * runs on that thread and may touch the views.
	 */
	private final Handler categoryDownloadedHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			
			final TableLayout estateLayout = (TableLayout)findViewById(R.searchproperty.hotEstatePanel);
			final TableRow.LayoutParams zoneTxtParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Width 0 with weight 1 makes the estate and "more" buttons split the row's leftover
			// width equally after the zone label.
			final TableRow.LayoutParams estateBtnParams = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			Iterator<Estate> iHotEsateList = hotEsateHandler.getItems().iterator();
			// Starting at Undefined makes the first estate with any other zone open the first row.
			Zone curZone = Zone.Undefined;
			TableRow tableRow = null;
			int rowIndex = 0;
			estateBtnParams.weight = 1;
			estateBtnParams.leftMargin = 0;
			estateBtnParams.rightMargin = 0;
			
			while(iHotEsateList.hasNext()) 
			{
				final Estate estate = iHotEsateList.next();
				
				// Rows follow changes in zone, so estates must arrive grouped by zone. For zones
				// A, A, B, row 1 gets label A, two buttons and "more", and row 2 gets label B, one
				// button and "more".
				if(!estate.scp_mkte.equals(curZone)) // start a new row for the next zone
				{
					// Closes the previous zone's row with its "more" button before moving on;
					// skipped for the first zone, when no row exists yet.
					if(tableRow != null)
					{
						addMoreButton(tableRow, curZone, 6, estateBtnParams);
					}
					curZone = estate.scp_mkte;
					// rowIndex takes the layout rows in order, one per zone change, counting 0 to
					// 3.
					switch(rowIndex) {
					case 0:
						tableRow = (TableRow)findViewById(R.searchproperty.hotEstatePanelRow1);
						break;
					case 1:
						tableRow = (TableRow)findViewById(R.searchproperty.hotEstatePanelRow2);
						break;
					case 2:
						tableRow = (TableRow)findViewById(R.searchproperty.hotEstatePanelRow3);
						break;
					case 3:
						tableRow = (TableRow)findViewById(R.searchproperty.hotEstatePanelRow4);
						break;
					}
					
					TextView txtZone = new TextView(SearchProperty.this);
					txtZone.setText(Zones.getZoneName(curZone));
					txtZone.setGravity(Gravity.CENTER);
					txtZone.setTextSize(15);
					txtZone.setTextColor(Color.BLACK);
					tableRow.addView(txtZone,zoneTxtParams);
					rowIndex++;
				}
				final TextFitButton estateButton = new TextFitButton(SearchProperty.this);
				estateButton.setText(estate.nameTc);
				estateButton.setPadding(6, 0, 6, 0);
				estateButton.setSingleLine();
				
				estateButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) 
					{
						final Intent intent = new Intent();
						intent.setClass(SearchProperty.this, SearchPropertyResult.class);
						final Bundle bundle = new Bundle();
						bundle.putString("namec", estate.nameTc);
						bundle.putString("code", estate.code);
						bundle.putString("type", estate.type);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				tableRow.addView(estateButton,estateBtnParams);
			}
			// The last zone never sees a following change, so its "more" button is added here;
			// tableRow is still null when the list was empty.
			if (tableRow != null)
			{
				addMoreButton(tableRow, curZone, 6, estateBtnParams);
			}
			
			// Shows the device's current time cut to the hour with ":00" appended, so at 14:37 the
			// label ends in "14:00".
			final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH");
			TextView txtUpdateDate = (TextView) findViewById(R.searchproperty.updateDate);
			txtUpdateDate.setText("更新日期  " + formatter.format(new Date()) + ":00");
		}
	};
	
	/**
	 * HOZ_PADDING sets the left and right padding. The button passes the zone's enum name as the
	 * "tab" extra so TopScpTab can open on that zone.
	 */
	private void addMoreButton(TableRow tableRow, final Zone zone, final int HOZ_PADDING, TableRow.LayoutParams viewParams)
	{
		final Button addMoreButton = new Button(SearchProperty.this);
		addMoreButton.setText("更多");
		addMoreButton.setPadding(HOZ_PADDING, 0, HOZ_PADDING, 0);
		addMoreButton.setSingleLine();
		addMoreButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				final Intent intent = new Intent(SearchProperty.this, TopScpTab.class);
				intent.putExtra("tab", zone.name());
				startActivity(intent);
			}
		});
		tableRow.addView(addMoreButton,viewParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchproperty);
		
		(new Thread() 
		{
			@Override
			public void run() 
			{
				try
				{
					// Runs on the worker thread; the message is sent only if update() returns
					// without throwing, so a failed download leaves the panel unbuilt.
					hotEsateHandler.update();
					categoryDownloadedHandler.sendEmptyMessage(0);
				}
				catch (Exception e) 
				{
					e.equals(null);
				}
			}
		}).start();

		try
		{
			// agent personal blog search
		    final View viewAgentPersonalBlog = findViewById(R.searchproperty.blogSearchButton);
			viewAgentPersonalBlog.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					Intent intent = new Intent(SearchProperty.this,AgentPersonalBlogSearch.class);
					startActivity(intent);
				}
			});  
			
			// condition search
			final View criteriaSearchButton = findViewById(R.searchproperty.criteriaSearchButton);
			criteriaSearchButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					Intent intent = new Intent(SearchProperty.this,ConditionalSearch.class);
					startActivity(intent);
				}
			});  
			
			// gps search
			final View gpsSearchButton = findViewById(R.searchproperty.gpsSearchButton);
			gpsSearchButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					// The results screen opens only when SystemAction.checkGPS passes; otherwise
					// SystemAction.noPostRecord is called instead.
					if(SystemAction.checkGPS(SearchProperty.this)) 
					{
						Intent intent = new Intent(SearchProperty.this,SearchPropertyGPSResult.class);
						startActivity(intent);
					}
					else
						SystemAction.noPostRecord(SearchProperty.this);
				}
			});
			
			// disclaimer
			final View btnInfo = findViewById(R.searchproperty.btnInfo);
			btnInfo.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					Intent intent = new Intent(SearchProperty.this,Disclaimer.class);
					startActivity(intent);
				}
			});
		}
		catch (Exception ignore)
		{
		}
	}
}
