/*
 * Shows one web page, named by the launching intent's "url" extra, in a zoomable WebView that
 * fills the activity. The window title comes from the "title" extra, and the title bar is removed
 * when that extra is missing or blank.
 */
package com.raltavik.ricacorp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebView;

public class WebViewer extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		// requestWindowFeature only works before content is set, which is why this branch runs
		// ahead of setContentView below.
		if ( title != null && title.trim().length() > 0 )
			setTitle(title);
		else 
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		final WebView webview = new WebView(this);
		webview.getSettings().setBuiltInZoomControls(true);
		super.setContentView(webview);
		final String url = getIntent().getStringExtra("url");
		
		 webview.getSettings().setUseWideViewPort(true);
		 
		 // The 0x00000000 ARGB value is fully transparent, so the window background shows through
		 // until the page paints.
		 webview.setBackgroundColor(0x00000000);
		 webview.setScrollContainer(true);
		 webview.setClipChildren(true);
		 
		// the page is loaded on the UI thread once the worker thread posts a message
		final Handler loadHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				webview.loadUrl(url);
			}
		};
		
		// The thread does nothing but post the message. loadUrl therefore runs on the main thread
		// through the handler, and only after onCreate has returned.
		Thread loadThread = new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				loadHandler.sendEmptyMessage(0);
			}
		};
		loadThread.start();
		
	}
}
