/*
 * Drives the search screens through Robolectric: criteria search with its seek bars and region
 * dialogs, the nearby-listings screen fed by simulated or last-known locations, and agent search
 * down to an agent's own listings. Each test opens a screen and fills in or clicks its views. It
 * then uses TestHost.next to build the activity the app started, and TestHost.until to pump the
 * main looper while worker threads fetch the feed. Paging is checked by selecting the trailing
 * loading row and waiting for the list count to change. Every expected count and id comes from the
 * answers FeedServer gives.
 */
package com.raltavik.ricacorp;

import static org.junit.Assert.*;
import static com.raltavik.ricacorp.TestHost.next;
import static com.raltavik.ricacorp.TestHost.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltavik.centaline.controls.TabButton;
import com.raltavik.ricacorp.XMLFeed.AgentSearchXMLHandler;
import com.raltavik.ricacorp.XMLFeed.PostSearchXMLHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import standin.FeedServer;

/** Criteria search, nearby listings and agent search, each opened from tab 1 without extras. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

	@Before
	public void standIn() {
		// Runs before each test so that every screen's feed request goes through FeedServer; the
		// counts asserted below depend on its fixed answers.
		FeedServer.useAsProxy();
	}

	/** Picks an item in each dialog that opens; returns the last dialog. */
	private static AlertDialog choose(int... items) {
		// Stays null, and is returned as null, when no items are given.
		AlertDialog dialog = null;
		for (int item : items) {
			// Idles first so the dialog opened by the caller's click, or by the previous item, is
			// showing before it is read; choose(0, 0) picks a region, which opens the district
			// dialog, and then picks a district.
			shadowOf(Looper.getMainLooper()).idle();
			dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			shadowOf(dialog).clickOnItem(item);
		}
		// Lets the last item click's handlers run before the caller looks at the form.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static String dialogMessage() {
		// Reads the newest dialog whatever opened it, so callers check it right after the action
		// that should have shown it.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static <T extends Activity> T open(Class<T> screen) {
		// setup() runs create, start and resume, so work the screen queues in onCreate is already
		// posted when the test starts.
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static ConditionalSearch criteria() {
		ConditionalSearch form = open(ConditionalSearch.class);
		// Waits until the scope button shows its unselected label, so the form's setup has
		// finished before a test clicks it.
		TestHost.until(() -> texts(form, R.conditionalsearch.btnMarketScope).equals("地區: 未選取|"));
		return form;
	}

	/** The labels at steps 1 to 6 of a bar. */
	private static String bands(ConditionalSearch form, int bar, int label) {
		// Setting progress n fires the bar's listener, which rewrites the label; texts adds a '|'
		// after each label, so six steps give six fields.
		String out = "";
		for (int n = 1; n <= 6; n++) {
			((SeekBar) form.findViewById(bar)).setProgress(n);
			out += texts(form, label);
		}
		return out;
	}

	@Test
	public void criteriaSearchListsTheMatchesAndPagesOn() {
		ConditionalSearch form = criteria();
		((TextView) form.findViewById(R.conditionalsearch.editCondition)).setText("城");
		form.findViewById(R.conditionalsearch.btnMarketScope).performClick();
		choose(0, 0); // 香港, 鰂魚涌: 太古城 but not 城市花園
		form.findViewById(R.conditionalsearch.btnSearch).performClick();
		ConditionalSearchResult result = next(ConditionalSearchResult.class);
		ListView list = result.getListView();
		TestHost.until(() -> list.getCount() == 11); // a page of 10 and the loading row
		// Index 10 is the loading row; selecting it binds it, which fetches the next page, and the
		// list grows to 13 listings plus the loading row.
		list.setSelection(10);
		TestHost.until(() -> list.getCount() == 14);
		// Selecting the new loading row asks for a page past the end, so the row is dropped and
		// the count falls by one.
		list.setSelection(13);
		TestHost.until(() -> list.getCount() == 13); // no more pages: the 13 for sale at 太古城
	}

	@Test
	public void criteriaBarsFollowTheTabAndANoMatchShowsTheNoRecordDialog() {
		ConditionalSearch form = criteria();
		// The sale tab is the default, so the price bar starts with the sale bands.
		assertEquals("$200萬或以下|$200萬至$300萬|$300萬至$500萬|$500萬至$800萬|$800萬至$1,200萬|$1,200萬或以上|",
				bands(form, R.conditionalsearch.skbPrice, R.conditionalsearch.txtPrice));
		assertEquals("500呎或以下|500呎至800呎|800呎至1,200呎|1,200呎至1,500呎|1,500呎至2,000呎|2,000呎以上|",
				bands(form, R.conditionalsearch.skbArea, R.conditionalsearch.txtArea));
		// Switching to rental relabels the price and shows 不限 on both bars until they are moved
		// again.
		form.findViewById(R.conditionalsearch.btnRental).performClick();
		assertEquals("租金|不限|不限|", texts(form, R.conditionalsearch.txtPriceLabel, R.conditionalsearch.txtPrice, R.conditionalsearch.txtArea));
		assertEquals("$6,000或以下|$6,000至$8,000|$8,000至$10,000|$10,000至$12,000|$12,000至$15,000|$15,000或以上|",
				bands(form, R.conditionalsearch.skbPrice, R.conditionalsearch.txtPrice));
		((SeekBar) form.findViewById(R.conditionalsearch.skbArea)).setProgress(3);
		Spinner rooms = form.findViewById(R.conditionalsearch.spLayout);
		rooms.setSelection(2);
		form.findViewById(R.conditionalsearch.btnMarketScope).performClick();
		// Picking a district and then clearing it checks that the cleared scope, not 旺角, goes into
		// the query logged below.
		choose(1, 0); // 九龍, 旺角
		form.findViewById(R.conditionalsearch.btnMarketScope).performClick();
		choose(4); // 取消選擇
		form.findViewById(R.conditionalsearch.btnSearch).performClick();
		ConditionalSearchResult result = next(ConditionalSearchResult.class);
		TestHost.until(() -> texts(result, android.R.id.empty).equals("找不到指定結果|"));
		// The first PostSearchCondition log entry is the query: r for rental, layout position 2 as
		// rmCnt=2, area step 3 as 800 to 1200, and price step 6 as a minimum of 15000 with no
		// maximum.
		assertEquals("http://apps.listing-feed.example:1888/PostSearch.ashx?pt=r&rmCnt=2&minS=800&maxS=1200&minR=15000&sii=0",
				ShadowLog.getLogsForTag("PostSearchCondition").get(0).msg);
		// An empty result also opens the no-post-record dialog over the result screen.
		assertTrue(dialogMessage().contains("搜尋的樓盤"));

		// Reset clears the keyword, returns both bars to 不限 and puts the layout spinner back at
		// position 0.
		form.findViewById(R.conditionalsearch.btnReset).performClick();
		assertEquals("|不限|不限|0", texts(form, R.conditionalsearch.editCondition, R.conditionalsearch.txtPrice,
				R.conditionalsearch.txtArea) + rooms.getSelectedItemPosition());
	}

	private static Location at(double lat, double lng) {
		// Only latitude and longitude are set; time and accuracy keep their defaults.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	/** The row count and the listing the first row opens. */
	private static String shown(SearchPropertyGPSResult gps) {
		// Clicking row 0 records the detail screen's intent, so the result reads as "count ID pt".
		gps.getListView().performItemClick(null, 0, 0);
		Intent detail = shadowOf(gps).getNextStartedActivity();
		return gps.getListAdapter().getCount() + " " + detail.getStringExtra("ID") + " " + detail.getStringExtra("pt");
	}

	@Test
	public void gpsFixListsSaleAndRentNearby() {
		SearchPropertyGPSResult gps = open(SearchPropertyGPSResult.class);
		LocationManager lm = (LocationManager) gps.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the fix is simulated.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(at(22.2868, 114.2169)); // 太古城
		// The adapter stays null until the nearby feed has answered.
		TestHost.until(() -> gps.getListAdapter() != null);
		assertEquals("以下為附近1000米的放盤|", texts(gps, R.ragebar.txtRange));
		assertEquals("15 P1001 Sale", shown(gps)); // 太古城 and 康怡花園, not 城市花園 2 km away
		// The rent tab swaps the list and relabels the range text.
		gps.findViewById(R.searchpropertygpsresult.rentButton).performClick();
		assertEquals("以下為附近1000米的租盤|", texts(gps, R.ragebar.txtRange));
		assertEquals("6 P1002 Rental", shown(gps));
	}

	@Test
	public void gpsWithoutAFixInTimeUsesTheLastKnownLocationOrShowsTheFailure() throws Exception {
		// Two screens wait for a fix at once, so one timeout runs with no last known location and
		// the other runs after one is set.
		SearchPropertyGPSResult first = open(SearchPropertyGPSResult.class);
		SearchPropertyGPSResult second = open(SearchPropertyGPSResult.class);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Sleeps in real time while the main looper is idle, up to 20 s, until a screen's timeout
		// has been posted.
		for (long end = System.currentTimeMillis() + 20000; main.isIdle() && System.currentTimeMillis() < end;) {
			Thread.sleep(50); // the app waits 15 s for a fix
		}
		// Runs only that one task; the other screen's timeout stays queued until a location is set
		// for it.
		main.runOneTask(); // the first screen to give up finds no last known location
		String failed = "定位失敗, 請確認有否開啟定位功能。|";
		// Which screen gives up first is not fixed, so the screen showing the failure text is
		// taken as the lost one.
		SearchPropertyGPSResult lost = failed.equals(texts(first, android.R.id.empty)) ? first : second;
		SearchPropertyGPSResult located = lost == first ? second : first;
		assertEquals(failed, texts(lost, android.R.id.empty));
		assertTrue(dialogMessage().contains("搜尋的樓盤"));

		LocationManager lm = (LocationManager) located.getSystemService(Context.LOCATION_SERVICE);
		// Running the queued timeout through until now finds this network location and searches
		// around it.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(22.3866, 114.2035)); // 沙田第一城
		TestHost.until(() -> located.getListAdapter() != null);
		assertEquals("1 P1211 Sale", shown(located));
	}

	@Test
	public void agentSearchFindsTheAgentAndItsListings() {
		AgentPersonalBlogSearch form = open(AgentPersonalBlogSearch.class);
		TestHost.until(() -> texts(form, R.agentpersonalblogsearch.btnMarketScope).equals("市場分區: 未選取|"));
		((TextView) form.findViewById(R.agentpersonalblogsearch.editAName)).setText("陳");
		form.findViewById(R.agentpersonalblogsearch.btnMarketScope).performClick();
		choose(0, 0); // 香港, 鰂魚涌
		form.findViewById(R.agentpersonalblogsearch.btnSearch).performClick();
		AgentPersonalBlogSearchResult found = next(AgentPersonalBlogSearchResult.class);
		ListView agents = found.getListView();
		// Waits until the first row's photo is shown, so the row's image load has finished before
		// its texts are read.
		TestHost.until(() -> agents.getChildCount() > 0 && agents.getChildAt(0).findViewById(R.agentrow.image).isShown());
		assertEquals(1, agents.getCount());
		String agent = texts(agents.getChildAt(0), R.agentrow.nameEn, R.agentrow.nameTc, R.agentrow.brach);
		assertEquals("Chan Tai Man|陳大文 (E-123456)|太古城分行|共有16個盤|", agent + texts(agents.getChildAt(0), R.agentrow.propertyCount));

		agents.performItemClick(null, 0, 0);
		AgentPersonalBlogSearchPostResult posts = next(AgentPersonalBlogSearchPostResult.class);
		TabButton sale = posts.findViewById(R.searchpropertyresult.saleButton), rent = posts.findViewById(R.searchpropertyresult.rentButton);
		// The post screen checks one tab by itself once it has loaded, and the test waits for that
		// before clicking sale.
		TestHost.until(() -> sale.isChecked() || rent.isChecked());
		sale.performClick();
		ListView list = posts.getListView();
		TestHost.until(() -> list.getChildCount() > 0);
		assertEquals(agent, texts(list.getChildAt(0), R.agentrow.nameEn, R.agentrow.nameTc, R.agentrow.brach));
		assertEquals(12, list.getCount()); // the agent, 10 sale listings and the loading row
		// Index 11 is the loading row under the agent header and 10 listings.
		list.setSelection(11);
		TestHost.until(() -> list.getCount() == 13);
		list.setSelection(12);
		TestHost.until(() -> list.getCount() == 12); // 11 listings, no more pages
		rent.performClick();
		assertEquals(7, list.getCount()); // the agent, 5 rent listings and the loading row

		list.performItemClick(null, 0, 0);
		// choose returns the dialog it clicked, so this reads item 1 of the agent's action list;
		// picking item 0 then opens the call confirmation that dialogMessage reads.
		assertEquals("約睇樓·問詳情", choose(0).getListView().getItemAtPosition(1)); // call, enquiry, cancel
		assertEquals("確認致電陳大文：91234567", dialogMessage());
	}

	@Test
	public void aRecycledAgentRowShowsItsCachedPhoto() {
		// Built on a bare activity with empty criteria, and its handler's list is filled by hand
		// rather than by a fetch.
		AgentPersonalBlogSearchResultAdapter adapter = new AgentPersonalBlogSearchResultAdapter(open(Activity.class), "", "", "", "");
		for (int i = 0; i < 2; i++) {
			// Item is an inner class, so it is created through the handler instance.
			AgentSearchXMLHandler.Item agent = adapter.agentXMLHandler.new Item();
			agent.imageCache = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			adapter.agentXMLHandler.getItems().add(agent);
		}
		View row = adapter.getView(0, null, null);
		row.findViewById(R.agentrow.image).setVisibility(View.INVISIBLE); // as while its own photo loaded
		// Row 0's view is recycled for item 1, whose photo is already cached, so its image must be
		// visible again rather than left hidden from row 0.
		assertEquals(View.VISIBLE, adapter.getView(1, row, null).findViewById(R.agentrow.image).getVisibility());
	}

	@Test
	public void anAgentsLoadingRowBoundTwiceFetchesItsPageOnce() throws Exception {
		// Only the license extra is given to the screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgentPersonalBlogSearchPostResult.class).putExtra("license", "E-123456");
		AgentPersonalBlogSearchPostResult posts = Robolectric.buildActivity(AgentPersonalBlogSearchPostResult.class, intent).setup().get();
		// a list of the screen's own kind, bound here only, so no layout binds its loading row
		AgentPersonalBlogSearchPostResult.AgentPersonalBlogSearchPostResultAdapter sale = posts.new AgentPersonalBlogSearchPostResultAdapter(PostSearchXMLHandler.Category.Sale);
		// Called on the test thread before any view of this adapter is bound.
		sale.update(); // the agent, the first 10 sale listings and the loading row
		// Both fields are private, so reflection reads the adapter's feed handler and the screen's
		// thread pool.
		Field feed = sale.getClass().getDeclaredField("postsHandler"), field = posts.getClass().getDeclaredField("concurrentTp");
		feed.setAccessible(true);
		field.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(posts);
		synchronized (feed.get(sale)) { // the page's fetch waits on its feed until both binds are done
			// Position 11 is the loading row, and binding it asks for the next page.
			sale.getView(11, null, null);
			sale.getView(11, null, null); // bound again by a relayout before the page came
		}
		// Waits for the count to change and for the pool to drain, so a second fetch would also
		// have finished and would show in the count.
		TestHost.until(() -> sale.getCount() != 12 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// One added page gives 13; a page added twice would give more.
		assertEquals(13, sale.getCount()); // the agent, 11 sale listings and the loading row
	}

	@Test
	public void agentSearchWithoutMatchShowsTheNoRecordDialog() {
		AgentPersonalBlogSearch form = open(AgentPersonalBlogSearch.class);
		((TextView) form.findViewById(R.agentpersonalblogsearch.editAlic)).setText("x-000000");
		form.findViewById(R.agentpersonalblogsearch.btnSearch).performClick();
		AgentPersonalBlogSearchResult found = next(AgentPersonalBlogSearchResult.class);
		TestHost.until(() -> texts(found, android.R.id.empty).equals("找不到指定結果|"));
		assertTrue(dialogMessage().contains("搜尋的代理"));
	}
}
