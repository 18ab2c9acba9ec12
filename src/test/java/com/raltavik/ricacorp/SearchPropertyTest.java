/*
 * Checks the first tab, SearchProperty, as it sits inside MainTab: its four hot-estate rows filled
 * from the feed, where each button leads, and the info buttons of tabs 1 and 3 opening Disclaimer.
 * Each test builds MainTab and gets the tab's activity from its LocalActivityManager by class
 * name. Rows fill from the feed after setup, so the tests wait for them before reading or
 * clicking. Clicks are checked with nextIntent for the expected target class, and the GPS button
 * is tried again with location providers off.
 */
package com.raltavik.ricacorp;

import static org.junit.Assert.*;
import static com.raltavik.ricacorp.TestHost.nextIntent;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.FeedServer;

/** Tab 1's hot estates, as MainTab shows them. */
@RunWith(RobolectricTestRunner.class)
public class SearchPropertyTest {

	@Before
	public void standIn() {
		// Routes HTTP through FeedServer, which gives the hot-estate feed the fixed contents that
		// the expected texts depend on.
		FeedServer.useAsProxy();
	}

	@Test
	public void hotEstateRowsComeFromTheFeed() {
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		SearchProperty tab = (SearchProperty) main.getLocalActivityManager().getActivity(SearchProperty.class.getName());
		TableRow[] rows = { tab.findViewById(R.searchproperty.hotEstatePanelRow1), tab.findViewById(R.searchproperty.hotEstatePanelRow2),
				tab.findViewById(R.searchproperty.hotEstatePanelRow3), tab.findViewById(R.searchproperty.hotEstatePanelRow4) };
		// The wait is on the last row only, and the loop then checks all four, so this relies on
		// the rows filling in order or all together.
		TestHost.until(() -> rows[3].getChildCount() > 0);
		// Each row is its zone label, then three estates, then a more button.
		String[][] expected = { { "香港", "太古城", "康怡花園", "城市花園", "更多" },
				{ "九龍", "美孚新邨", "淘大花園", "麗港城", "更多" },
				{ "新界東", "沙田第一城", "日出康城", "大埔中心", "更多" },
				{ "新界西", "屯門市廣場", "愉景新城", "嘉湖山莊", "更多" } };
		for (int r = 0; r < rows.length; r++) {
			assertEquals(expected[r].length, rows[r].getChildCount());
			for (int i = 0; i < expected[r].length; i++) {
				assertEquals(expected[r][i], ((TextView) rows[r].getChildAt(i)).getText().toString());
			}
		}
		assertTrue(((TextView) tab.findViewById(R.searchproperty.updateDate)).getText().toString().startsWith("更新日期"));
	}

	@Test
	public void buttonsOpenTheirScreens() {
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		SearchProperty tab = (SearchProperty) main.getLocalActivityManager().getActivity(SearchProperty.class.getName());
		TableRow kowloon = tab.findViewById(R.searchproperty.hotEstatePanelRow2);
		TestHost.until(() -> kowloon.getChildCount() > 0);
		// Child 2 is the Kowloon row's second estate. Its Intent carries the estate code, type E
		// and the estate's name.
		kowloon.getChildAt(2).performClick();
		Intent estate = nextIntent(SearchPropertyResult.class);
		assertEquals("E012", estate.getStringExtra("code"));
		assertEquals("E", estate.getStringExtra("type"));
		assertEquals("淘大花園", estate.getStringExtra("namec"));
		// Child 4 is the more button. It opens TopScpTab on the Kowloon tab.
		kowloon.getChildAt(4).performClick();
		assertEquals("KL", nextIntent(TopScpTab.class).getStringExtra("tab"));
		tab.findViewById(R.searchproperty.criteriaSearchButton).performClick();
		nextIntent(ConditionalSearch.class);
		tab.findViewById(R.searchproperty.blogSearchButton).performClick();
		nextIntent(AgentPersonalBlogSearch.class);
		tab.findViewById(R.searchproperty.gpsSearchButton).performClick();
		nextIntent(SearchPropertyGPSResult.class);

		LocationManager lm = (LocationManager) tab.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the GPS button starts nothing and shows a dialog in its place.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		tab.findViewById(R.searchproperty.gpsSearchButton).performClick();
		// Checked on the application, because that is where Robolectric records the tab's started
		// activities.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("搜尋的樓盤"));
	}

	/** The info buttons of tab 1 and tab 3 open the disclaimer text. */
	@Test
	public void infoButtonsOpenTheDisclaimer() {
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		main.getLocalActivityManager().getActivity(SearchProperty.class.getName()).findViewById(R.searchproperty.btnInfo).performClick();
		Intent first = nextIntent(Disclaimer.class);
		// Tab 2 is made current before the Bookmark activity is fetched, the same order LaunchTest
		// uses.
		main.getTabHost().setCurrentTab(2);
		main.getLocalActivityManager().getActivity(Bookmark.class.getName()).findViewById(R.bookmark.btnInfo).performClick();
		nextIntent(Disclaimer.class);
		// The Disclaimer is built from the Intent of the first info button, and must show both its
		// image and the disclaimer string.
		Disclaimer disclaimer = Robolectric.buildActivity(Disclaimer.class, first).setup().get();
		assertNotNull(((ImageView) disclaimer.findViewById(R.disclaimer.ricacorp)).getDrawable());
		assertEquals(disclaimer.getString(R.string.disclaimer),
				((TextView) disclaimer.findViewById(R.disclaimer.txtdisclaimer)).getText().toString());
	}
}
