/*
 * Drives the launch sequence the way a user meets it: SplashScreen, then HKPPosterActivity, then
 * the three-tab MainTab, saving a screenshot of each one. Robolectric records a started activity
 * without running it, so each step reads the Intent the previous screen recorded and builds the
 * next activity from that Intent. The other two tests change Robolectric's connectivity and
 * location services before launch, to bring up the no-network dialog on the splash and the
 * location notice on MainTab.
 */
package com.raltavik.ricacorp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.FeedServer;

/** The app as a person opens it, with a PNG of each screen under target/screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void splashThenPosterThenMainTab() throws Exception {
		FeedServer.useAsProxy();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TestHost.screenshot(splash, "1-splash");
		// Right after setup the splash has started nothing yet.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// A real 5.5 s sleep followed by idling the main looper lets the splash's delayed step
		// run. If that delay ever grows past 5.5 s, no Intent is recorded and poster below is
		// null.
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		Intent poster = shadowOf(splash).getNextStartedActivity();
		assertEquals(HKPPosterActivity.class.getName(), poster.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		HKPPosterActivity posterActivity = Robolectric.buildActivity(HKPPosterActivity.class, poster).setup().get();
		TestHost.screenshot(posterActivity, "2-poster");
		// Closing the poster is what moves on to MainTab, and it also finishes the poster.
		posterActivity.findViewById(R.id.btn_Close).performClick();
		Intent main = shadowOf(posterActivity).getNextStartedActivity();
		assertEquals(MainTab.class.getName(), main.getComponent().getClassName());
		assertTrue(posterActivity.isFinishing());

		MainTab mainTab = Robolectric.buildActivity(MainTab.class, main).setup().get();
		// Idling first lets anything MainTab posts during startup run, so the null-dialog check
		// also covers a dialog that is shown late.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		TabHost tabHost = mainTab.getTabHost();
		assertEquals(3, tabHost.getTabWidget().getTabCount());
		// The tab tags are activity class names, so the same strings find each tab's activity in
		// the LocalActivityManager.
		String[] tags = { SearchProperty.class.getName(), NewProcWebView.class.getName(), Bookmark.class.getName() };
		for (int i = 0; i < tags.length; i++) {
			tabHost.setCurrentTab(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tags[i], tabHost.getCurrentTabTag());
			Activity tab = mainTab.getLocalActivityManager().getActivity(tags[i]);
			assertNotNull(tab);
			// The search tab's hot estates arrive after the tab is shown. Waiting for the first
			// row to have children keeps the screenshot from catching an empty panel.
			if (tab instanceof SearchProperty) {
				TableRow hotEstates = tab.findViewById(R.searchproperty.hotEstatePanelRow1);
				TestHost.until(() -> hotEstates.getChildCount() > 0);
			}
			TestHost.screenshot(mainTab, "3-maintab-" + (i + 1));
		}
	}

	@Test
	public void noNetworkDialogClosesTheApp() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every reported network is marked disconnected before SplashScreen is created, so its
		// startup check finds no connection.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirming the dialog ends the app: the splash finishes and starts no further activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void gpsNoticeWhenNoLocationProviderIsOn() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Turning off both GPS and network providers is what brings up the location notice when
		// MainTab starts.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainTab mainTab = Robolectric.buildActivity(MainTab.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("搵盤易GPS定位樓盤搜尋功能不能使用", shadowOf(dialog).getMessage().toString());
		// The notice does not stop MainTab from building all three tabs.
		assertEquals(3, mainTab.getTabHost().getTabWidget().getTabCount());
	}
}
