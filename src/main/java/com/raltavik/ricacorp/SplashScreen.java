/*
 * Shows the splash layout and checks whether any network is connected. Without a connection, a
 * dialog says so and finishes the activity when it is cancelled. With one, a background thread
 * waits five seconds and then posts to a main-thread handler. That handler opens HKPPosterActivity
 * and finishes the splash, unless onDestroy has already set destroyed.
 */
package com.raltavik.ricacorp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

public class SplashScreen extends Activity { 
	
	private boolean destroyed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.splashscreen );
		
		//check network connection
        ConnectivityManager connec =  (ConnectivityManager) SplashScreen.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        NetworkInfo[] allNetworkInfo = connec.getAllNetworkInfo();
        // The flags are ORed, so one connected interface is enough.
        for (int n=0; n<allNetworkInfo.length; n++) {
        	isConnected |= allNetworkInfo[n].isConnected();
        }
        
        if (!isConnected) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
			builder.setMessage("本軟件需要網絡連線，請稍後再嘗試");
			builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Uses cancel rather than dismiss so the cancel listener below finishes the
					// activity; the back key reaches the same listener.
					dialog.cancel();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					SplashScreen.this.finish();
				}
			});
			builder.show();
        } else {
		
    		final Handler startTabHandler = new Handler() {
    
    			@Override
    			public void handleMessage(Message msg) {
    				// A splash left with back, or destroyed on rotation (the new one runs its own
    				// delay), opens nothing.
    				if (destroyed || isFinishing()) return;
    				Intent intent = new Intent(SplashScreen.this, HKPPosterActivity.class);
    				startActivity(intent);
    				SplashScreen.this.finish();
    			}
    		};
    		
    		ArrayList<String> blackForWardList = new ArrayList<String>();
	    	blackForWardList.add("nexus one");
    		// With isWarning true the condition fails at its first term, so the delayed launch
    		// always runs.
    		boolean isWarning = true;
    			
    		// the device check only applies when the lock is enabled
			if (isWarning == false && (blackForWardList.contains(Build.MODEL.toLowerCase())
					|| !Build.MANUFACTURER.toLowerCase().trim().startsWith("htc"))) {
				Toast.makeText(this, "此程式不能在非HTC裝置執行", Toast.LENGTH_LONG).show();
				finish();
			} else {
				new Thread() {
					
					@Override
					public void run() {
						super.run();
						try {
							// Waits 5 * 1000 ms. The thread is not stopped when the activity goes
							// away, which is why the handler checks destroyed.
							this.sleep(5 * 1000);
							startTabHandler.sendEmptyMessage(0);
						} catch (Exception ex) {
							ex.equals(null);
						}
					}
				}.start();
			}
        }
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}
    
}
