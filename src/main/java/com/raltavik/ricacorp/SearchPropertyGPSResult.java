package com.raltavik.ricacorp;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltavik.centaline.controls.TabButton;
import com.raltavik.ricacorp.XMLFeed.PostSearchGPSXMLHandler;
import com.raltavik.ricacorp.XMLFeed.PostSearchXMLHandler;
import com.raltavik.ricacorp.controls.SystemAction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Displays the result of GPS Search Results. The list is loaded once a position has been obtained;
 * if no position arrives within 15 seconds, the last known location is used instead
 * 
 *
 */
public class SearchPropertyGPSResult extends ListActivity {
	/**
	 * Search radius passed to both adapters' update calls and printed in the range caption, so
	 * changing it changes both.
	 */
	private static int RANGE = 1000;
	/**
	 * Populate the activity UI
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			/**
			 * Content/UI Initiation
			 */
			this.setContentView(R.layout.searchpropertygpsresult);
			// Cleared before the listener and the timeout thread start; the timeout thread reads
			// it after 15 seconds to decide whether to fall back.
			this.havePosition = false;
			/**
			 * Range caption, hidden until a list is shown
			 */
			final TextView txtRange = (TextView) this.findViewById(R.searchpropertygpsresult.rangebar).findViewById(R.ragebar.txtRange);
			txtRange.setTextColor(Color.WHITE);
			txtRange.setVisibility(View.GONE);
			
			// One worker thread, so a location fix and the fallback run their searches one after
			// another in the order queued, never at the same time.
			singleTp = Executors.newSingleThreadExecutor();
			
			// Created on the main thread, so handleMessage runs there; the worker thread posts
			// here instead of touching views itself.
			final Handler loadedHandler = new Handler() {
				/**
				 * Construct a handler to handle when GPS has Loaded
				 */
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					try {
						TextView emptyText = (TextView) findViewById(android.R.id.empty);
						if (emptyText != null) {
							emptyText.setText("找不到指定內容");
						}
						final TabButton btnSale = (TabButton) findViewById(R.searchpropertygpsresult.saleButton);
						final TabButton btnRent = (TabButton) findViewById(R.searchpropertygpsresult.rentButton);
						btnSale.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								/**
								 * Switch to create list with Sale Handler
								 * Update button status and adapter
								 */
								try {
									currentAdapter = adapterSale;
									setListAdapter(currentAdapter);
									btnSale.setChecked(true);
									btnRent.setChecked(false);
									txtRange.setVisibility(View.VISIBLE);
									txtRange.setText(String.format("以下為附近" + RANGE + "米的放盤"));
									// getCount adds a row when haveMore is set, so a count of 0
									// means no posts and no loading row.
									if(adapterSale.getCount() <= 0){
										SystemAction.noPostRecord(SearchPropertyGPSResult.this);
									}
								}catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
						btnRent.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								/**
								 * Switch to create list with Rental Handler
								 * Update button status and adapter
								 */
								try {
									currentAdapter = adapterRental;
									setListAdapter(currentAdapter);
									btnSale.setChecked(false);
									btnRent.setChecked(true);
									txtRange.setVisibility(View.VISIBLE);
									txtRange.setText(String.format("以下為附近" + RANGE + "米的租盤"));
									if(adapterRental.getCount() <= 0){
										SystemAction.noPostRecord(SearchPropertyGPSResult.this);
									}
								}catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
						// Every load message rebinds both listeners and clicks Sale, so each load
						// shows the Sale tab, its caption and an empty-result notice when there
						// are no sale posts.
						btnSale.performClick();
					}catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			// Both adapters must exist before the location listener or fallback can call update on
			// them.
			this.adapterSale = new SearchPropertyGPSResultAdapter(this, PostSearchXMLHandler.Category.Sale);
			this.adapterRental = new SearchPropertyGPSResultAdapter(this, PostSearchXMLHandler.Category.Rental);
			final TextView txtMessage = (TextView) this.findViewById(android.R.id.empty);
			txtMessage.setText("定位中請稍侯...");
			final LocationManager lm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
			final LocationListener locationListener = new LocationListener() {
				public void onLocationChanged(final Location location) {
					try{
						// Set before the search is queued so the timeout thread, if it wakes
						// later, skips the fallback.
						havePosition = true;
						singleTp.execute(new Runnable(){
							/**
							 * Refresh the list if new location has been detected
							 */
							@Override
							public void run() {
								try {
									adapterSale.update(location.getLatitude(), location.getLongitude(),RANGE);
									adapterRental.update(location.getLatitude(), location.getLongitude(),RANGE);
									loadedHandler.sendEmptyMessage(0);
								}catch (Exception ex) {
									ex.printStackTrace();
									loadedHandler.sendEmptyMessage(0);
								}
							}
							
						});
						// One fix per screen: both providers share this listener, so removing it
						// stops both.
						lm.removeUpdates(this);
					}catch (Exception ex) {
					}
				}
		
				public void onProviderDisabled(String provider) {}
				public void onProviderEnabled(String provider) {}
				public void onStatusChanged(String provider, int status, Bundle extras) {}
			};
			// Registered on the main thread, so callbacks arrive on its looper; the 10 ms and 10 m
			// minimums allow an almost immediate first fix, and whichever provider reports first
			// is used. A provider the device lacks throws; the other one and the timeout still start.
			try { lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 10, locationListener); } catch (Exception ex) { ex.equals(null); }
			try { lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 10, locationListener); } catch (Exception ex) { ex.equals(null); }
			final Handler failedHandler = new Handler() {
				/**
				 * Construct a handler to handle when no position arrived in time,
				 * falling back to the last known location
				 */
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					try {
						// Marks the position step as finished even when no last known location
						// exists.
						havePosition = true;
						// A GPS fix is preferred; the network fix is used only when GPS has none.
						Location myLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if(myLocation==null){
							myLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						}
						if(myLocation != null){
							final Location finalLocation = myLocation;
							singleTp.execute(new Runnable(){
								/**
								 * Refresh the list with the last known location
								 */
								@Override
								public void run() {
									try {
										adapterSale.update(finalLocation.getLatitude(), finalLocation.getLongitude(),RANGE);
										adapterRental.update(finalLocation.getLatitude(), finalLocation.getLongitude(),RANGE);
										loadedHandler.sendEmptyMessage(0);
									}catch (Exception ex) {
										loadedHandler.sendEmptyMessage(0);
									}
								}
								
							});
						}else{
							// Without any location, only the message and the no-record notice are
							// shown; the list stays empty.
							txtMessage.setText("定位失敗, 請確認有否開啟定位功能。");
							SystemAction.noPostRecord(SearchPropertyGPSResult.this);
						}
					}catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			Thread gpsTimeoutThread = new Thread(){
				/**
				 * Creates a thread to check the GPS is loaded or not,
				 * if not, stops listening and falls back to the failed handler
				 */
				@Override
				public void run() {
					super.run();
					try{
						// Waits 15000 ms, i.e. 15 seconds, for a fix.
						Thread.sleep(15000);
						if(!havePosition){
							// Stops both providers before falling back so a late fix cannot start
							// a second search.
							lm.removeUpdates(locationListener);
							failedHandler.sendEmptyMessage(0);
						}
					}catch (Exception ex) {
					}
				}
			};
			gpsTimeoutThread.start();
		}catch (Exception ex) {
			ex.equals(null);
		}
	}

	/**
	 * The search thread and both adapters' pools end with the screen; the adapters are null only
	 * if onCreate failed early.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapterRental != null) {
			singleTp.shutdown();
			adapterSale.concorrentTp.shutdown();
			adapterRental.concorrentTp.shutdown();
		}
	}

	/**
	 * Open the detail page of the selected post
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {
			Intent intent = new Intent(this, PostDetail.class);
			// position indexes the item list directly; this holds because update always clears
			// haveMore, so rows map one to one onto items.
			PostSearchGPSXMLHandler.Item currentPost = this.currentAdapter.postsHandler.getItems().get(position);
			intent.putExtra("ID", currentPost.ID);
			// posttype is trimmed and upper-cased, so "s" or " S " mean Sale and any other value
			// means Rental; the enum name is passed as a string.
			intent.putExtra("pt",
					"S".equals(currentPost.posttype.trim().toUpperCase()) ?
							PostSearchXMLHandler.Category.Sale.name() :
							PostSearchXMLHandler.Category.Rental.name());
			this.startActivity(intent);
		}catch (Exception ex) {
			ex.equals(null);
		}
	}

	private volatile SearchPropertyGPSResultAdapter currentAdapter;
	private volatile SearchPropertyGPSResultAdapter adapterSale;
	private volatile SearchPropertyGPSResultAdapter adapterRental;
	private volatile boolean havePosition;
	private ExecutorService singleTp;
}
