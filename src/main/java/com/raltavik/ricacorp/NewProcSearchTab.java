/*
 * Hosts four embedded NewProcSearch activities in one screen, each started with a different
 * "rankGroup" extra, and shows one of them at a time in a single container. Each tab button's
 * listener starts its child activity on the first click, keeps the resulting Window in a field,
 * and on later clicks only swaps that window's decor view back into the container. The static
 * currentTab records the last selection. onCreate resets it to Home when there is no saved state,
 * then calls performClick on the matching button so the same listener code builds the initial
 * view.
 */
package com.raltavik.ricacorp;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.raltavik.centaline.controls.TabButton;
import com.raltavik.ricacorp.XMLFeed.NewProcSearchXMLHandler;

public class NewProcSearchTab extends ActivityGroup {
	
	private enum Tab {
		Home, HK, KL, NT
	}
	
	/**
	 * Static, so it outlives this activity instance; on recreation with a saved state the switch
	 * below reopens whichever tab an earlier instance last selected.
	 */
	private static Tab currentTab = Tab.Home;
	
	/**
	 * Each window stays null until its tab is first clicked, so child activities are created
	 * lazily and then reused for the life of this instance.
	 */
	private Window windowHome = null;
	private Window windowHK = null;
	private Window windowKowloon = null;
	private Window windowNT = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			super.setContentView(R.layout.newprocsearchtab);
			// get container view on newprocsearchtab.xml
	    	ViewGroup container = (ViewGroup) findViewById(R.newprocsearchtab.tabContainer);
	    	// Final so the click listeners can capture it; the string ids passed to its
	    	// startActivity calls ("intent360Home" etc.) name the children within this group.
	    	final LocalActivityManager lam = this.getLocalActivityManager();
	    	
	    	Intent intent360Home = new Intent(this, NewProcSearch.class);
	    	Intent intent360HK = new Intent(this, NewProcSearch.class);
	    	Intent intent360Kowloon = new Intent(this, NewProcSearch.class);
	    	Intent intent360NT = new Intent(this, NewProcSearch.class);
	    	// All four intents target the same activity; only the rankGroup extra, the name of a
	    	// RankGroup constant (home, hk, kl, nt), tells the children apart.
	    	intent360Home.putExtra("rankGroup", NewProcSearchXMLHandler.RankGroup.home.name());
	    	intent360HK.putExtra("rankGroup", NewProcSearchXMLHandler.RankGroup.hk.name());
	    	intent360Kowloon.putExtra("rankGroup", NewProcSearchXMLHandler.RankGroup.kl.name());
	    	intent360NT.putExtra("rankGroup", NewProcSearchXMLHandler.RankGroup.nt.name());
	    	
	    	final TabButton btnHome = (TabButton)findViewById(R.newprocsearchtab.btnHome);
	    	final TabButton btnHK = (TabButton)findViewById(R.newprocsearchtab.btnHK);
	    	final TabButton btnKL = (TabButton)findViewById(R.newprocsearchtab.btnKowloon);
	    	final TabButton btnNT = (TabButton)findViewById(R.newprocsearchtab.btnNT);
	    	btnHome.setOnClickListener(new View.OnClickListener()
	        {
	    		public void onClick(View v)
	    		{
	    			if(windowHome==null)
	    				windowHome = lam.startActivity("intent360Home", intent360Home);
	    			// A view can have only one parent, so the previously shown decor view is
	    			// detached before the selected one is added; the container therefore never
	    			// holds more than one tab.
	    			container.removeAllViews();
	    			container.addView(windowHome.getDecorView());
	    			// All four buttons are set on every click so exactly one appears checked,
	    			// whatever the previous state was.
	    			btnHome.setChecked(true);
	    			btnHK.setChecked(false);
	    			btnKL.setChecked(false);
	    			btnNT.setChecked(false);
	    			currentTab = Tab.Home;
	    		}
	        });
	    	
	    	
	    	
	    	btnHK.setOnClickListener(new View.OnClickListener()
	        {
	    		public void onClick(View v)
	    		{
	    			if(windowHK==null)
	    				windowHK = lam.startActivity("intent360HK", intent360HK);
	    			container.removeAllViews();
	    			container.addView(windowHK.getDecorView());
	    			btnHome.setChecked(false);
	    			btnHK.setChecked(true);
	    			btnKL.setChecked(false);
	    			btnNT.setChecked(false);
	    			currentTab = Tab.HK;
	    		}
	        });
	    	
	    	
	    	btnKL.setOnClickListener(new View.OnClickListener()
	        {
	    		public void onClick(View v)
	    		{
	    			if(windowKowloon==null)
	    				windowKowloon = lam.startActivity("intent360Kowloon", intent360Kowloon);
	    			container.removeAllViews();
	    			container.addView(windowKowloon.getDecorView());
	    			btnHome.setChecked(false);
	    			btnHK.setChecked(false);
	    			btnKL.setChecked(true);
	    			btnNT.setChecked(false);
	    			currentTab = Tab.KL;
	    		}
	        });
	    	
	    	
	    	btnNT.setOnClickListener(new View.OnClickListener()
	        {
	    		public void onClick(View v)
	    		{
	    			if(windowNT==null)
	    				windowNT = lam.startActivity("intent360NT", intent360NT);
	    			container.removeAllViews();
	    			container.addView(windowNT.getDecorView());
	    			btnHome.setChecked(false);
	    			btnHK.setChecked(false);
	    			btnKL.setChecked(false);
	    			btnNT.setChecked(true);
	    			currentTab = Tab.NT;
	    		}
	        }); 
	    	
	    	// default tab is the "Home" TAB
	    	if(savedInstanceState==null)
	    		currentTab = Tab.Home;
	    		    	
	    	// performClick runs the listener registered above, which starts the child if needed,
	    	// fills the container and sets the checked buttons.
	    	switch(currentTab) {
	    	case Home:
	    		btnHome.performClick();
	    		break;
	    	case HK:
	    		btnHK.performClick();
	    		break;
	    	case KL:
	    		btnKL.performClick();
	    		break;
	    	case NT:
	    		btnNT.performClick();
	    		break;
	    	}
		}
		catch (Exception ex)
		{
			ex.equals(null);
		}
	}
	
}
