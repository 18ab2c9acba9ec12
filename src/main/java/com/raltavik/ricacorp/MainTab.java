/*
 * Builds the app's top-level screen as three tabs, each hosting its own activity. On a fresh start
 * it shows a notice when SystemAction.checkGPS returns false.
 */
package com.raltavik.ricacorp;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.raltavik.ricacorp.controls.SystemAction;

@SuppressWarnings("deprecation")
public class MainTab extends TabActivity{

	/**
	 * Static reference to the running tab activity, set on each creation, so other code can reach
	 * a Context through it.
	 */
	public static Context MainProgram;
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{        	
        	MainProgram = this;
	        setContentView(R.layout.maintab);
	        
	        TabHost tabHost = getTabHost();
	        
 	        // Each tab is tagged with its activity's class name and starts that activity from an
 	        // Intent when selected.
 	        tabHost.addTab(tabHost.newTabSpec(SearchProperty.class.getName())
 	        		.setIndicator("搵盤易",getResources().getDrawable(R.drawable.tab_icon_01))
		            .setContent(new Intent(this, SearchProperty.class)));
	        tabHost.addTab(tabHost.newTabSpec(NewProcWebView.class.getName())
 	        		.setIndicator("一手新盤",getResources().getDrawable(R.drawable.tab_icon_03))
		            .setContent(new Intent(this, NewProcWebView.class)));
 	        tabHost.addTab(tabHost.newTabSpec(Bookmark.class.getName())
 	        		.setIndicator("收藏屋苑",getResources().getDrawable(R.drawable.tab_icon_04))
		            .setContent(new Intent(this, Bookmark.class)));
 	       // savedInstanceState is null only on a fresh launch, so the notice is not repeated when
 	       // the activity is recreated, for example on rotation.
 	       if (savedInstanceState==null && !SystemAction.checkGPS(this)){
 	    	  AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
 	           
 	          alertDialog.setMessage("搵盤易GPS定位樓盤搜尋功能不能使用");
 	    	  alertDialog.setTitle("提示");
 	          // The single button only dismisses the dialog; nothing else changes.
 	          alertDialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
 	                    public void onClick(DialogInterface dialog, int which) {
 	                             dialog.cancel();
 	                    }
 	          });

 	     	  alertDialog.show();
 	   	}
        } catch (Exception ex) { ex.equals(null); }
    }

}
