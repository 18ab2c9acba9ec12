/*
 * Shows sale and rental listings for the estate passed in by SearchPropertyMore, with two tab
 * buttons that switch between them. onCreate builds one SearchPropertyResultAdapter per category
 * and updates both, one after the other, on a single background thread. loadedHandler then wires
 * the tabs on the UI thread and re-selects the remembered tab. currentTab is static, so it
 * outlives the activity instance. Row taps open PostDetail with the item's ID and category name.
 */
package com.raltavik.ricacorp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltavik.centaline.controls.TabButton;
import com.raltavik.ricacorp.XMLFeed.PostSearchXMLHandler;

public class SearchPropertyResult extends ListActivity {
	private static enum Tabs {
		Sale, Rental
	};
	/**
	 * Static, so the chosen tab survives the activity being recreated; onCreate resets it only on
	 * a fresh launch.
	 */
	private static Tabs currentTab = Tabs.Sale;
	private volatile Thread initThread;	
	private volatile SearchPropertyResultAdapter adapterSale, adapterRental;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.searchpropertyresult);
			
			/**** Getting selected property details from SearchPropertyMore ****/
			Bundle bundle = getIntent().getExtras();
			String type = bundle.getString("type");
			String code = bundle.getString("code");
			final TextView txtMessage = (TextView) findViewById(android.R.id.empty);
			
			// A null bundle means a fresh start rather than a recreation, so the view opens on
			// Sale.
			if(savedInstanceState==null) currentTab = Tabs.Sale;
			
			txtMessage.setText(R.string.loading);
			final Handler loadedHandler = new Handler()
			{
				@Override
				public void handleMessage (Message msg)
				{
					super.handleMessage(msg);
					// Gives the list an adapter at once; the performClick below may then swap it
					// to rental.
					setListAdapter(adapterSale);
					txtMessage.setText(R.string.empty);
					
					final TabButton btnSale = (TabButton)findViewById(R.searchpropertyresult.saleButton);
					final TabButton btnRent = (TabButton)findViewById(R.searchpropertyresult.rentButton);
					
					btnSale.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setListAdapter(adapterSale);
							btnSale.setChecked(true); btnRent.setChecked(false);
							currentTab = Tabs.Sale;
						}
					});
					btnRent.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setListAdapter(adapterRental);
							btnSale.setChecked(false); btnRent.setChecked(true);
							currentTab = Tabs.Rental;
						}
					});
					
					// performClick runs the listeners just set, so the remembered tab sets the
					// adapter, both check states and currentTab in one step.
					switch (currentTab)
					{
						case Sale: btnSale.performClick(); break;
						case Rental: btnRent.performClick(); break;
						default: break;
					}
				}
			};
			
			adapterSale   = new SearchPropertyResultAdapter(this,code, type, PostSearchXMLHandler.Category.Sale);
			adapterRental = new SearchPropertyResultAdapter(this,code, type, PostSearchXMLHandler.Category.Rental);
				
			// The two updates run in sequence, and the message is sent only after both finish, so
			// both adapters are loaded when the tabs are wired.
			initThread = new Thread()
			{
				@Override
				public void run()
				{
					super.run();
					adapterSale.update();
					adapterRental.update();
					loadedHandler.sendEmptyMessage(0);
				}
			};
			initThread.start();
			
			setSelection(0);
		} 
		catch (Exception e) 
		{
			e.equals(null);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each adapter owns a thread pool; the adapters are null only if onCreate failed early.
		if (adapterSale != null) {
			adapterSale.concurrentTp.shutdown();
			adapterRental.concurrentTp.shutdown();
		}
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        try {
	        super.onListItemClick(l, v, position, id);
        	
	        final PostSearchXMLHandler.Item item;
	        SearchPropertyResultAdapter adapter;
	        // currentTab picks the same adapter the tab listeners installed, so position indexes
	        // the list the user actually sees.
	        if(currentTab==Tabs.Sale) adapter = adapterSale;
	        else adapter = adapterRental;
	        item = adapter.postsHandler.getItems().get(position);
	        
	        Log.d("DEV", "Item list count:"+adapter.postsHandler.getCount()+ "Current Index"+position);
	        Log.d("DEV", "Entering Detail:"+item.refNo);
	        
	        Intent newActivity = new Intent(this, PostDetail.class);
	        newActivity.putExtra("ID", item.ID);
	        // Passes the category's enum name under "pt" so the detail screen receives the tab the
	        // item came from.
	        newActivity.putExtra("pt", adapter.category.name());
	        startActivity(newActivity);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        
	}
	
	
}
