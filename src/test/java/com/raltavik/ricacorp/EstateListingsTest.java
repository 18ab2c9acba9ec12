/*
 * Walks from a zone's estate list, through an estate's sale and rental listings, to one listing's
 * detail, its photos and its agent popup, all fed by FeedServer. Screens load in the background,
 * so most checks wait with TestHost.until for a count or a text rather than idling once. texts
 * joins view texts, each followed by |, which is why the expected strings end in one. ROW lists a
 * listing row's fields in the order those strings use.
 */
package com.raltavik.ricacorp;

import static org.junit.Assert.*;
import static com.raltavik.ricacorp.TestHost.postDetail;
import static com.raltavik.ricacorp.TestHost.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltavik.ricacorp.XMLFeed.PostSearchXMLHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

import standin.FeedServer;

/** A zone's estates (TopScpTab), an estate's listings (SearchPropertyResult) and a listing's detail (PostDetail). */
@RunWith(RobolectricTestRunner.class)
public class EstateListingsTest {

	private static final int[] ROW = { R.propertyrow95sp.caption, R.propertyrow95sp.price, R.propertyrow95sp.room,
			R.propertyrow95sp.nSize, R.propertyrow95sp.nPricePerInch, R.propertyrow95sp.size, R.propertyrow95sp.pricePerInch };

	@Before
	public void standIn() {
		FeedServer.useAsProxy();
	}

	/**
	 * extras come in key and value pairs; an odd count throws at the last key.
	 */
	private static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Finds the tab's activity by its id in the tab host and waits until its list holds count
	 * rows.
	 */
	private static ListView estates(TopScpTab tabs, String id, int count) {
		ListView list = tabs.getLocalActivityManager().getActivity(id).findViewById(android.R.id.list);
		TestHost.until(() -> list.getCount() == count);
		return list;
	}

	@Test
	public void zoneTabsListEstatesByDistrictAndOpenOne() {
		// The tab extra KL opens that zone's tab with its four estates.
		TopScpTab tabs = start(TopScpTab.class, "tab", "KL");
		ListView list = estates(tabs, "intent360KL", 4);
		Spinner districts = ((Activity) list.getContext()).findViewById(R.scplist.spDist);
		districts.setSelection(1, false); // 觀塘; the one-argument form, under Robolectric, also calls the listener itself: two filters racing on one list
		// Two estates remain after the filter; the second is the one opened next.
		TestHost.until(() -> list.getCount() == 2 && texts(list.getAdapter().getView(1, null, list), R.mktprocrow.txtName).equals("麗港城|"));
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent result = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(SearchPropertyResult.class.getName(), result.getComponent().getClassName());
		// Clicking the estate starts SearchPropertyResult with its code, type and namec.
		assertEquals("E013 E 麗港城", result.getStringExtra("code") + " " + result.getStringExtra("type") + " " + result.getStringExtra("namec"));
		// btnHK switches tabs, and the HK tab's list loads on its own.
		tabs.findViewById(R.topscptab.btnHK).performClick();
		ListView hk = estates(tabs, "intent360HK", 4);
		assertEquals("太古城|", texts(hk.getAdapter().getView(0, null, hk), R.mktprocrow.txtName));
	}

	@Test
	public void saleAndRentTabsListTheListingsPageByPageAndOpenOne() {
		SearchPropertyResult result = start(SearchPropertyResult.class, "namec", "太古城", "code", "E001", "type", "E");
		ListView list = result.getListView();
		// Also waits for the first row's image, which loads after the text.
		TestHost.until(() -> list.getChildCount() > 0
				&& ((ImageView) list.getChildAt(0).findViewById(R.propertyrow95sp.image)).getDrawable() != null);
		// Per-foot prices are cut to whole dollars: 8,500,000 / 650 is 13,076.9, shown as $13,076,
		// and 8,500,000 / 850 is $10,000.
		assertEquals("太古城 太古城 翠榕閣 (A室)|$850萬|3房 (1套房)|實 650呎|($13,076/呎)|建 850呎|($10,000/呎)|", texts(list.getChildAt(0), ROW));
		assertEquals(11, list.getCount()); // a page of 10 and the loading row
		list.setSelection(10);
		// Selecting the loading row at 10 fetches the next page: 3 more posts plus a new loading
		// row makes 14.
		TestHost.until(() -> list.getCount() == 14);
		// Selecting the loading row at 13 asks for a page that starts at 13.
		list.setSelection(13);
		TestHost.until(() -> list.getCount() == 13); // the page added nothing: no loading row

		// The rent button refills the same ListView with rental posts.
		result.findViewById(R.searchpropertyresult.rentButton).performClick();
		TestHost.until(() -> list.getChildCount() > 1 && texts(list.getChildAt(1), ROW).contains("(G室)"));
		// 18,000 / 540 is 33.3 and 18,000 / 700 is 25.7, shown as 33 and 25.
		assertEquals("太古城 太古城 金星閣 (C室)|$18,000|2房|實 540呎|($33/呎)|建 700呎|($25/呎)|", texts(list.getChildAt(0), ROW));
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(PostDetail.class.getName(), detail.getComponent().getClassName());
		// The second rental row opens PostDetail for P1007 with pt set to Rental.
		assertEquals("P1007 Rental", detail.getStringExtra("ID") + " " + detail.getStringExtra("pt"));
	}

	@Test
	public void aRecycledListingRowShowsOnlyItsOwnListing() {
		// The adapter is fed by hand: two Items go straight into the handler's list, and nothing
		// is fetched.
		SearchPropertyResultAdapter adapter = new SearchPropertyResultAdapter(start(Activity.class), "", "", PostSearchXMLHandler.Category.Sale);
		PostSearchXMLHandler.Item flat = adapter.postsHandler.new Item(), shop = adapter.postsHandler.new Item();
		flat.bigestCName = flat.estCName = flat.blgCName = "翠榕閣";
		flat.roomCount = 3;
		flat.nSize = flat.price = 500;
		flat.area = flat.unitPrice = 1000;
		shop.bigestCName = shop.estCName = shop.blgCName = "";
		shop.address = "英皇道1號 ";
		shop.unit = "G";
		shop.suiteCount = 2;
		Collections.addAll(adapter.postsHandler.getItems(), flat, shop);
		adapter.updatedDataSetHandler.sendEmptyMessage(0);
		// Two items plus the loading row make 3.
		TestHost.until(() -> adapter.getCount() == 3);
		View row = adapter.getView(0, null, null);
		// The image is set visible so that the reuse below has to hide it.
		row.findViewById(R.propertyrow95sp.image).setVisibility(View.VISIBLE);
		// Binding the shop into the flat's row must return the same view and clear everything the
		// flat set.
		assertSame(row, adapter.getView(1, row, null));
		// With empty names the caption falls back to address and unit, no price prints $ alone,
		// and suiteCount 2 with no rooms gives 2套房.
		assertTrue(texts(row, ROW).startsWith("英皇道1號 (G室)|$|2套房|"));
		assertEquals(View.INVISIBLE, row.findViewById(R.propertyrow95sp.image).getVisibility());
		// With no net size, the whole parent row of nSize is hidden.
		assertEquals(View.GONE, ((View) row.findViewById(R.propertyrow95sp.nSize).getParent()).getVisibility());
		assertEquals("|", texts(row, R.propertyrow95sp.nPricePerInch)); // no net size, no price per foot
		adapter.getView(0, row, null);
		// price 500 over nSize 500 gives $1 a foot. The gross figure $1,000 is unitPrice, not 500
		// / 1,000.
		assertEquals("翠榕閣 翠榕閣 翠榕閣|$500|3房|實 500呎|($1/呎)|建 1,000呎|($1,000/呎)|", texts(row, ROW));
		assertEquals(View.VISIBLE, ((View) row.findViewById(R.propertyrow95sp.size).getParent()).getVisibility());
	}

	/**
	 * Waits until the pool is running nothing and has nothing queued.
	 */
	private static void settle(ThreadPoolExecutor pool) {
		TestHost.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	@Test
	public void aLoadingRowBoundTwiceFetchesItsPageOnceAndThePoolsEndWithTheScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPropertyResult.class).putExtra("code", "E001").putExtra("type", "E");
		ActivityController<SearchPropertyResult> screen = Robolectric.buildActivity(SearchPropertyResult.class, intent).setup();
		ListView list = screen.get().getListView();
		// 11 is the first page of 10 plus the loading row.
		TestHost.until(() -> list.getCount() == 11);
		SearchPropertyResultAdapter sale = (SearchPropertyResultAdapter) list.getAdapter();
		// concurrentTp is cast so its active count and queue can be read.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) sale.concurrentTp;
		settle(pool);
		// Binding the loading row at 10 starts the fetch of the next page.
		sale.getView(10, null, list);
		sale.getView(10, null, list); // bound again by a relayout before the page came
		settle(pool);
		TestHost.until(() -> list.getCount() > 11);
		// 13 posts rather than 16 show that the second bind started no second fetch of the same 3.
		assertEquals(13, sale.postsHandler.getCount());
		// Destroying the screen shuts the adapter's pool down.
		screen.destroy();
		assertTrue(pool.isShutdown());
	}

	/**
	 * Opens the agent popup, clicks item action in its list, and idles the main looper so the
	 * click's work runs.
	 */
	private static void choose(PostDetail detail, int action) {
		detail.findViewById(R.postdetail.llAgentContact).performClick();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(action);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void detailShowsTheListingAndOpensItsPhotos() {
		PostDetail detail = postDetail("P1001", "Sale");
		ViewGroup deals = detail.findViewById(R.postdetail.tableRecentDeal);
		// Waits for the three recent-deal rows and both images, which all load in the background.
		TestHost.until(() -> deals.getChildCount() == 3 && ((ImageView) detail.findViewById(R.postdetail.imgThumb)).getDrawable() != null
				&& ((ImageView) detail.findViewById(R.postdetail.imgAgent)).getDrawable() != null);
		// The facts table is rowPostNo's parent. Every second child is a row whose second child
		// holds the value text.
		ViewGroup facts = (ViewGroup) detail.findViewById(R.postdetail.rowPostNo).getParent();
		String shown = texts(detail.getWindow().getDecorView(), R.postdetail.txtFullNameC, R.postdetail.txtAgentNameTc, R.postdetail.txtOtherAgent)
				+ texts(deals.getChildAt(0), R.recentdealrow.txtAddress, R.recentdealrow.txtPrice);
		for (int i = 0; i < facts.getChildCount(); i += 2) {
			shown += ((TextView) ((ViewGroup) facts.getChildAt(i)).getChildAt(1)).getText() + "|";
		}
		// 76% is 650 / 850 = 76.5, cut to a whole percent.
		assertEquals("太古城 太古城 翠榕閣 中層 (A室)|陳大文 (E-123456)|李小明 (S-654321)|太古城翠榕閣12樓A室|$800萬|R1001|鰂魚涌|太古城道18號|"
				+ "$850萬|650呎 ($13,076/呎)|850呎 ($10,000/呎)|76%|中層 (A室)|3房 (1套房)|東南|海景|近地鐵站|", shown);

		// Tapping the header starts GalleryViewerVertical, built here from the intent the detail
		// started.
		detail.findViewById(R.postdetail.llHeadher).performClick();
		GalleryViewerVertical photos = Robolectric.buildActivity(GalleryViewerVertical.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView list = photos.getListView();
		assertEquals("睡房|", texts(list.getChildAt(1), R.galleryverticalrow.caption));
		// Clicking row 1 starts WebViewer, which then loads that photo's full-size URL.
		list.performItemClick(list.getChildAt(1), 1, 0);
		WebViewer viewer = Robolectric.buildActivity(WebViewer.class, shadowOf(photos).getNextStartedActivity()).setup().get();
		WebView web = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		TestHost.until(() -> "http://img.listings.example/posts/P1001_2.png".equals(shadowOf(web).getLastLoadedUrl()));
	}

	@Test
	public void agentPopupCallsAfterConfirmingAndOpensTheEnquiryAndTheAgentsListings() {
		PostDetail detail = postDetail("P1001", "Sale");
		detail.findViewById(R.postdetail.llAgentContact).performClick();
		// The fourth item is the bookmark entry.
		assertEquals("收藏此屋苑", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getItemAtPosition(3));
		choose(detail, 0);
		// Item 0 only asks first: no call starts until the positive button is pressed.
		assertNull(shadowOf(detail).getNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// The call goes straight to the agent's number with ACTION_CALL.
		assertEquals(Intent.ACTION_CALL + " tel:91234567", call.getAction() + " " + call.getDataString());
		// Item 1 shows the enquiry form over the detail.
		choose(detail, 1);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.userenquiry.txtName));
		// Item 2 opens the agent's listings, passing licence and name.
		choose(detail, 2);
		Intent listings = shadowOf(detail).getNextStartedActivity();
		assertEquals(AgentPersonalBlogSearchPostResult.class.getName(), listings.getComponent().getClassName());
		assertEquals("E-123456 陳大文", listings.getStringExtra("license") + " " + listings.getStringExtra("nameTc"));
	}

	@Test
	public void aRentalDetailShowsTheRentFigures() {
		// A rental shows the rent and per-foot figures based on it: 17,500 / 480 is 36.5 and
		// 17,500 / 620 is 28.2, shown as 36 and 28.
		assertEquals("租|租價|$17,500|480呎 ($36/呎)|620呎 ($28/呎)|", texts(postDetail("P1014", "Rental").getWindow().getDecorView(),
				R.postdetail.txtType, R.postdetail.txtPriceLabel, R.postdetail.txtPrice, R.postdetail.txtSaleableArea, R.postdetail.txtGrossFloorArea));
	}

	@Test
	public void emptyFactsHideTheirRows() {
		// P1099 has none of the facts, so every child of the facts table is hidden.
		ViewGroup facts = (ViewGroup) postDetail("P1099", "Sale").findViewById(R.postdetail.rowPostNo).getParent();
		for (int i = 0; i < facts.getChildCount(); i++) {
			assertEquals(View.GONE, facts.getChildAt(i).getVisibility());
		}
	}
}
