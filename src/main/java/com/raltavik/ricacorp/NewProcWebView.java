/*
 * Shows a single web page in a WebView, with load progress shown in the window's progress bar and
 * a short toast when loading fails. Configuration and loadUrl run in onResume rather than
 * onCreate, so each return to the activity reapplies the settings and reloads the page.
 */
package com.raltavik.ricacorp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class NewProcWebView extends Activity {
	
	private WebView _webview;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws; this
        // enables the title-bar progress used by the chrome client below.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.newprocwebview);
        _webview = (WebView)findViewById(R.id.newprowebview);
    }

	@Override
	protected void onPause() {
		super.onPause();	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initializeWebView();
	}
	
	private void initializeWebView() {
		_webview.getSettings().setJavaScriptEnabled(true);
		// Scale 1 combined with overview mode and a wide viewport starts the page zoomed out to
		// fit the screen width, with built-in zoom controls to enlarge it.
		_webview.setInitialScale(1);
		_webview.getSettings().setLoadWithOverviewMode(true);
		_webview.getSettings().setUseWideViewPort(true);
		_webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		_webview.setScrollbarFadingEnabled(false);
		_webview.getSettings().setBuiltInZoomControls(true);
		
		final Activity activity = this;
		
		_webview.setWebChromeClient(new WebChromeClient()
	    {
	      public void onProgressChanged(WebView view, int progress)
	      {
	        // WebChromeClient reports 0–100 while Activity.setProgress expects 0–10000, so 55
	        // percent becomes 5500 and 100 fills the bar.
	        activity.setProgress(progress * 100);
	      }
	    });
		
		_webview.setWebViewClient(new WebViewClient()
	    {
	      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	      {
	    	  // The toast text is the fixed escaped message followed directly by the WebView's
	    	  // error description.
	    	  Toast.makeText(activity, "\u958b\u6586\u65b0\u76e4\u5217\u8868\u5931\u6557, \u8acb\u7a0d\u5f8c\u518d\u8a66" + description, Toast.LENGTH_SHORT).show();
	      }
	    });
		
        _webview.loadUrl("http://www.property-agency.example/cms/template.aspx?series=124");
	}
	
}
