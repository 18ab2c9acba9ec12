/*
 * Shows the main estates of one zone, picked by the "zone" intent extra, with a spinner that
 * narrows them to a single district. onCreate starts a task on a three-thread pool that loads the
 * zone's district scopes. The result comes back to the UI thread through completedHandler or
 * failedHandler. On success the spinner gets a prompt plus one entry per scope, and each selection
 * runs a filter on the pool before changedHandler copies the filtered items into itemList, which
 * the inner Adapter draws. Tapping a row opens SearchPropertyResult with that estate's code, type
 * and nameTc.
 */
package com.raltavik.ricacorp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltavik.centaline.controls.ImageViewHandler;
import com.raltavik.centaline.controls.URLDownloader;
import com.raltavik.ricacorp.XMLFeed.TopEstateByZoneXMLHandler;
import com.raltavik.ricacorp.controls.Zones;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchPropertyMore extends ListActivity {
	private ImageViewHandler imageViewHandler;
	private ExecutorService concurrentTp;
	private URLDownloader downloader;
	/**
	 * The list's own copy of the handler's items; it is cleared and refilled only inside Handler
	 * callbacks, so it changes on the same thread that runs getView.
	 */
	private volatile ArrayList<TopEstateByZoneXMLHandler.Item> itemList;
	private String strNowLoading = "載入中請稍侯...";
	private String strNoContent = "沒有內容";
	
	/**
	 * Shared between pool threads, which call updateScope and the filter methods, and the UI
	 * thread, which reads its scopes and items.
	 */
	protected volatile TopEstateByZoneXMLHandler topEstateByZoneXMLHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
		setContentView(R.layout.scplist);
		imageViewHandler = ImageViewHandler.obtainHandlerWithPositionCheck();
		concurrentTp = Executors.newFixedThreadPool(3);
		downloader = new URLDownloader();
		itemList = new ArrayList<TopEstateByZoneXMLHandler.Item>();
		final TextView txtMessage = (TextView) findViewById(android.R.id.empty);

		String zoneName = getIntent().getStringExtra("zone");
		// A missing or unknown zone makes valueOf throw; the outer catch swallows it, leaving the
		// layout with no loading started.
		Zones.Zone zone = Zones.Zone.valueOf(zoneName);
		
		// Zones without a case keep the activity's default title.
		switch (zone)
		{
		case HK: 	setTitle("港島區主要屋苑"); break;
		case KL: 	setTitle("九龍區主要屋苑"); break;
		case NE: 	setTitle("新界東區主要屋苑"); break;
		case NW: 	setTitle("新界西區主要屋苑"); break;
		default: break;
		}
		
		final Spinner spDist = (Spinner) findViewById(R.scplist.spDist);
		// Kept unclickable until the scopes have loaded and the spinner has its adapter below.
		spDist.setClickable(false);
		// Runs on the UI thread only when updateScope produced at least one scope.
		final Handler completedHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				final Adapter adapter = new Adapter();
				// Sent at the start of every selection, so the old rows vanish and the loading
				// text shows before the filter finishes.
				final Handler nowLoadingHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						TextView txtMessage = (TextView) findViewById(android.R.id.empty);
						if(txtMessage!=null)txtMessage.setText(strNowLoading);
						itemList.clear();
						adapter.notifyDataSetChanged();
					}
				};
				
				// Posted by a pool thread once filtering is done; the copy into itemList happens
				// here so the list only changes on the UI thread.
				final Handler changedHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						TextView txtMessage = (TextView) findViewById(android.R.id.empty);
						itemList.clear();
						for(TopEstateByZoneXMLHandler.Item i: topEstateByZoneXMLHandler.getItems())
						{
							itemList.add(i);
						}
						if(itemList.size()>0&&txtMessage!=null)txtMessage.setText(strNowLoading);
						else txtMessage.setText(strNoContent);
						adapter.notifyDataSetChanged();
					}
				};
				
				// One extra slot holds the prompt at index 0, so scope k sits at spinner position
				// k+1; for example, three scopes give an array of four.
				String dists[] = new String[topEstateByZoneXMLHandler.getScopes().size()+1];
				dists[0] = "請選擇分區";
				int i=1;
				for(final TopEstateByZoneXMLHandler.ScopeListByZoneXMLHandler.Item scope: topEstateByZoneXMLHandler.getScopes())
				{
					dists[i] = scope.nameTc;
					i++;
				}
				ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(SearchPropertyMore.this, android.R.layout.simple_spinner_item, dists) {
					@Override
				    public View getDropDownView(int position, View convertView, ViewGroup parent) {
				        View view = super.getDropDownView(position, convertView, parent);
				        if (view instanceof TextView) {
				            ((TextView) view).setTextSize(24.0F);
				        }
				        return view;
				    }
				};
				spDist.setAdapter(spAdapter);
				spDist.setClickable(true);
				
				try {
					spDist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					    @Override
					    public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {
					    	nowLoadingHandler.sendEmptyMessage(0);
					    	// Position 0 is the "select district" prompt: show everything
					    	if(pos==0)
					    	{
						    	concurrentTp.execute(new Runnable() {
									@Override
									public void run() {
										topEstateByZoneXMLHandler.filterByNothing();
										changedHandler.sendEmptyMessage(0);
									}
								});
					    	}
					    	else
					    	{
					    		// pos-1 undoes the prompt offset; for example, position 2 selects
					    		// scope index 1. The scope is looked up here, before the task is
					    		// queued.
					    		final TopEstateByZoneXMLHandler.ScopeListByZoneXMLHandler.Item selectedScope = topEstateByZoneXMLHandler.getScopes().get(pos-1);
						    	concurrentTp.execute(new Runnable() {
									@Override
									public void run() {
										topEstateByZoneXMLHandler.filterBySCPID(selectedScope.code);
										changedHandler.sendEmptyMessage(0);
									}
								});
					    	}
					    }
					    @Override
					    public void onNothingSelected(AdapterView<?> parent) {
					      // Do nothing.
					    }
					});
				} catch (Exception e) {
					e.equals(null);
				}	
				setListAdapter(adapter);
			}
		};
		// Used when no scopes came back; an empty adapter lets the list show its empty view with
		// the no-content text.
		final Handler failedHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				setListAdapter(new Adapter());
				txtMessage.setText(strNoContent);
			}
		};
		txtMessage.setText(strNowLoading);
		topEstateByZoneXMLHandler = new TopEstateByZoneXMLHandler(zone);
		// Loads scopes off the UI thread; only the Handler messages touch views.
		concurrentTp.execute(new Runnable() {
			@Override
			public void run() {
					topEstateByZoneXMLHandler.updateScope();
				if(topEstateByZoneXMLHandler.getScopes().size()>0)
				{
					completedHandler.sendEmptyMessage(0);
				}
				else
				{
					failedHandler.sendEmptyMessage(0);
				}
			}
		});}
		catch(Exception e)
		{
			
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// null only if onCreate failed before the pool was made
		if (concurrentTp != null) concurrentTp.shutdown();
	}
	
	@Override
    protected void onListItemClick(final ListView l, View v, int position, final long id) {
        super.onListItemClick(l, v, position, id);
        try {
	        // position indexes the handler's current items, which match itemList once
	        // changedHandler has copied them.
	        final TopEstateByZoneXMLHandler.Item item = topEstateByZoneXMLHandler.getItems().get(position);
	        
	        Intent intent = new Intent(this, SearchPropertyResult.class);
	        intent.putExtra("code", item.code);
	        intent.putExtra("type", item.type);
	        intent.putExtra("namec", item.nameTc);
	        startActivity(intent);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        
	}
	
	/**
	 * Reads itemList rather than the handler, so the row count changes only when a UI-thread
	 * callback rebuilds it.
	 */
	public class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopEstateByZoneXMLHandler.Item item = itemList.get(position);
			View layout = convertView;
			// Inflates a row only when no recycled view is passed in; otherwise the old row's text
			// views are reused.
			if(convertView==null)
			{
				layout = LayoutInflater.from(SearchPropertyMore.this).inflate(R.layout.mktprocrow, null);
			}
			TextView txtNamec = (TextView) layout.findViewById(R.mktprocrow.txtName);
			TextView txtNamee = (TextView) layout.findViewById(R.mktprocrow.txtAddress);
			ImageView image = (ImageView) layout.findViewById(R.newprocrow.image);
			
			txtNamec.setText(item.nameTc);
			txtNamee.setText(item.nameEn);

			return layout;
		}
		
	};
}
