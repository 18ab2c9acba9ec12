/*
 * Covers the new-project part of the app: the web tab in MainTab, the four rank-group lists in
 * NewProcSearchTab, a project's NewProcDetail, and the branch, file, photo and video screens it
 * opens. FeedServer is set as the proxy around every test. Lists and details load in the
 * background, so rows, detail and TestHost.until poll for the loaded state before anything is
 * asserted. next and nextIntent pick up what a click started, so each test walks the screens in
 * the order a user would. Other test classes reuse the helpers id, detail, rows and text.
 */
package com.raltavik.ricacorp;

import static org.junit.Assert.*;
import static com.raltavik.ricacorp.TestHost.next;
import static com.raltavik.ricacorp.TestHost.nextIntent;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.raltavik.ricacorp.XMLFeed.NewProcDetailXMLHandler;
import com.raltavik.ricacorp.XMLFeed.NewProcSearchXMLHandler;

import standin.FeedServer;

/** The new-projects web tab, the new-project lists with the screens a project opens, and its videos. */
@RunWith(RobolectricTestRunner.class)
public class NewProcTest {
	/**
	 * The base URL of project NP001's files. Catalog, photo and video URLs are all asserted
	 * relative to it.
	 */
	private static final String IMG = "http://img.listings.example/newprop/NP001/";

	/**
	 * Also runs after each test, because serverDownShowsTheListAndDetailMessages points
	 * http.proxyPort at a closed port.
	 */
	@Before
	@After
	public void standIn() {
		FeedServer.useAsProxy();
	}

	@Test
	public void webTabLoadsThePageOnEveryResumeAndToastsALoadError() {
		ActivityController<MainTab> main = Robolectric.buildActivity(MainTab.class).setup();
		// Tab 1 is the new-projects web tab. Idling lets its activity be created before the lookup
		// below.
		main.get().getTabHost().setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = main.get().getLocalActivityManager().getActivity(NewProcWebView.class.getName())
				.findViewById(R.id.newprowebview);
		String page = "http://www.property-agency.example/cms/template.aspx?series=124";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Loading another page and then pausing and resuming must bring back the fixed page, which
		// proves the page is loaded on every resume.
		web.loadUrl("http://www.property-agency.example/elsewhere");
		main.pause().resume();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// The error goes straight to the client the WebView holds, and the toast must end with the
		// description that was passed, here (-2).
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "(-2)", page);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("失敗, 請稍後再試(-2)"));
	}

	@Test
	public void rankGroupTabsListProjectsAndAProjectOpensContactsFilesAndPhotos() throws Exception {
		NewProcSearchTab tabs = Robolectric.buildActivity(NewProcSearchTab.class,
				new Intent(RuntimeEnvironment.getApplication(), NewProcSearchTab.class)).setup().get();
		// Parallel arrays: button t opens the list registered under ids[t], and that list's rows
		// must read names[t] split on spaces, in that order.
		int[] buttons = { R.newprocsearchtab.btnHK, R.newprocsearchtab.btnKowloon, R.newprocsearchtab.btnNT, R.newprocsearchtab.btnHome };
		String[] ids = { "intent360HK", "intent360Kowloon", "intent360NT", "intent360Home" };
		String[] names = { "海景豪庭 港灣軒", "九龍名苑", "山景花園 翠湖居", "海景豪庭 山景花園" };
		ListView list = null;
		for (int t = 0; t < buttons.length; t++) {
			tabs.findViewById(buttons[t]).performClick();
			String[] expected = names[t].split(" ");
			list = rows((ListActivity) tabs.getLocalActivityManager().getActivity(ids[t]), expected.length);
			for (int i = 0; i < expected.length; i++) {
				assertEquals(expected[i], text(list.getChildAt(i), R.newprocrow.txtName));
			}
		}
		// After the loop, list belongs to the Home tab, so row 0 is that tab's first project.
		assertEquals("北角英皇道1號", text(list.getChildAt(0), R.newprocrow.txtAddress));
		ImageView thumb = list.getChildAt(0).findViewById(R.newprocrow.image);
		// Thumbnails load after the row is laid out, so the test waits until the view is visible
		// and has a drawable.
		TestHost.until(() -> thumb.getVisibility() == View.VISIBLE && thumb.getDrawable() != null);

		list.performItemClick(list.getChildAt(0), 0, 0);
		NewProcDetail detail = next(NewProcDetail.class);
		assertEquals("海景豪庭", detail.getTitle().toString());
		// The detail's views appear only once its feed has arrived; until then findViewById
		// returns null, so txtName being found is the signal.
		TestHost.until(() -> detail.findViewById(R.newprocdetail.txtName) != null);
		ImageView picture = detail.findViewById(R.newprocdetail.imgProc);
		TestHost.until(() -> picture.getDrawable() != null);
		// Each entry is split on its first space only, so values that contain spaces, such as the
		// area, stay whole; "txt" plus the first part names the view.
		for (String fact : new String[] { "Name 海景豪庭", "Address 北角英皇道1號", "StartDate 2011年6月", "DeveloperName 海景發展有限公司",
				"BlockCount 2", "FloorCount 38-42", "UnitCount 360", "Layout 1-3房", "Area 450 - 1200呎" }) {
			String[] f = fact.split(" ", 2);
			assertEquals(f[1], ((TextView) detail.findViewById(id("txt" + f[0]))).getText().toString());
		}

		detail.findViewById(R.newprocdetail.btnContactUs).performClick();
		ListView branches = rows(next(BranchList.class), 4);
		assertEquals("電話: 25601111", text(branches.getChildAt(0), R.branchrow.txtTel));
		assertEquals("np2@agency.example", text(branches.getChildAt(3), R.branchrow.txtEmail));
		// A tap on the first branch asks for confirmation before calling, while a tap on the
		// fourth row starts a mailto Intent straight away.
		branches.performItemClick(branches.getChildAt(0), 0, 0);
		assertEquals("確認致電北角分行：25601111", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		branches.performItemClick(branches.getChildAt(3), 3, 0);
		assertEquals("mailto:np2@agency.example", nextIntent().getDataString());

		// Price lists and floor plans pass their captions to the next screen in a Captions
		// string-list extra, which is checked without building that screen.
		detail.findViewById(R.newprocdetail.btnPriceList).performClick();
		assertEquals("第1號價單", nextIntent().getStringArrayListExtra("Captions").get(0));
		detail.findViewById(R.newprocdetail.btnPropCatalog).performClick();
		ListView files = rows(next(FileViewerVertical.class), 2);
		assertEquals("樓書補充", text(files.getChildAt(1), R.galleryverticalrow.caption));
		files.performItemClick(files.getChildAt(1), 1, 0);
		// Opening a catalog entry starts an Intent whose data is the file's full URL.
		assertEquals(IMG + "catalog2.pdf", nextIntent().getDataString());

		detail.findViewById(R.newprocdetail.btnFloorPLans).performClick();
		assertEquals("B座", nextIntent().getStringArrayListExtra("Captions").get(1));
		detail.findViewById(R.newprocdetail.btnImages).performClick();
		ListView photos = rows(next(GalleryViewerVertical.class), 3);
		assertEquals("大堂", text(photos.getChildAt(2), R.galleryverticalrow.caption));
		ImageView photo = photos.getChildAt(2).findViewById(R.galleryverticalrow.image);
		TestHost.until(() -> photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null);
		photos.performItemClick(photos.getChildAt(2), 2, 0);
		// WebViewer's first content child is its WebView. The full image URL may load after a
		// delay, so the test waits for it.
		WebView full = (WebView) ((ViewGroup) next(WebViewer.class).findViewById(android.R.id.content)).getChildAt(0);
		TestHost.until(() -> (IMG + "img3.png").equals(shadowOf(full).getLastLoadedUrl()));
	}

	@Test
	public void detailHidesButtonsWithoutLinksAndRowsOfEmptyFacts() throws Exception {
		// NP002 has only a price list link: the catalog button and its spacer are hidden but the
		// extra-button row stays, while NP003 hides that whole row.
		NewProcDetail priceListOnly = detail("NP002");
		assertEquals(View.GONE, priceListOnly.findViewById(R.newprocdetail.btnPropCatalog).getVisibility());
		assertEquals(View.GONE, priceListOnly.findViewById(R.newprocdetail.spacer).getVisibility());
		assertEquals(View.VISIBLE, priceListOnly.findViewById(R.newprocdetail.llExtraButton).getVisibility());
		assertEquals(View.GONE, detail("NP003").findViewById(R.newprocdetail.llExtraButton).getVisibility());

		// the stand-in sends a project's absent facts as empty elements
		NewProcDetail empty = detail("NP099");
		// For each fact both the row and its divider must be GONE. The message names the view that
		// failed.
		for (String fact : "Address StartDate DeveloperName BlockCount FloorCount UnitCount Layout Area".split(" ")) {
			for (String part : new String[] { "row", "div" }) {
				assertEquals(part + fact, View.GONE, empty.findViewById(id(part + fact)).getVisibility());
			}
		}
	}

	@Test
	public void serverDownShowsTheListAndDetailMessages() throws Exception {
		// Binding port 0 and then closing it gives a port that was just free, so connections
		// through a proxy on that port are expected to fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		NewProcSearchTab tabs = Robolectric.buildActivity(NewProcSearchTab.class).setup().get();
		// Home is the tab the search tab opens on, so its list's empty view shows the failure
		// message without any click.
		TextView listMessage = tabs.getLocalActivityManager().getActivity("intent360Home").findViewById(android.R.id.empty);
		TestHost.until(() -> "沒有符合的指定內容".equals(listMessage.getText().toString()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewProcDetail.class).putExtra("id", "NP001");
		TextView detailMessage = Robolectric.buildActivity(NewProcDetail.class, intent).setup().get().findViewById(android.R.id.empty);
		TestHost.until(() -> "服務器錯誤, 請稍後再試。".equals(detailMessage.getText().toString()));
	}

	@Test
	public void aRowReusedForACachedThumbnailShowsThatThumbnail() throws Exception {
		// The list is built straight from the search Intent, without the tab host around it.
		ListView list = rows(Robolectric.buildActivity(NewProcSearch.class, search()).setup().get(), 2);
		NewProcSearchXMLHandler.Item first = (NewProcSearchXMLHandler.Item) list.getAdapter().getItem(0);
		NewProcSearchXMLHandler.Item second = (NewProcSearchXMLHandler.Item) list.getAdapter().getItem(1);
		TestHost.until(() -> first.ThumbCache != null && second.ThumbCache != null);
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing row 0's cache makes the next getView fetch its thumbnail again.
		first.ThumbCache = null;
		View row = list.getAdapter().getView(0, null, list);
		// row 0's thumbnail is fetched again and waits on the main looper while the row is reused for row 1
		for (int i = 0; i < 1000 && (first.ThumbCache == null || shadowOf(Looper.getMainLooper()).isIdle()); i++) Thread.sleep(20);
		// Row 0's pending result runs only after the row has been rebound to position 1, and it
		// must not overwrite the row. The row must end up showing row 1's bitmap, compared by
		// identity.
		list.getAdapter().getView(1, row, list);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView image = row.findViewById(R.newprocrow.image);
		assertSame(second.ThumbCache, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void projectScreensEndTheirThreadsWhenDestroyed() {
		// A snapshot of the threads alive before either screen starts, so only threads the screens
		// create are checked afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<NewProcSearch> list = Robolectric.buildActivity(NewProcSearch.class, search()).setup();
		rows(list.get(), 2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewProcDetail.class).putExtra("id", "NP001");
		ActivityController<NewProcDetail> detail = Robolectric.buildActivity(NewProcDetail.class, intent).setup();
		TestHost.until(() -> detail.get().findViewById(R.newprocdetail.txtName) != null);
		list.destroy();
		detail.destroy();
		// Executors' default thread factory names its threads pool-N-thread-M, so any such new
		// thread still alive after both destroys fails the wait.
		TestHost.until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
	}

	@Test
	public void videoRowsShowCaptionsAndThumbnailsAndOpenTheirVideo() throws Exception {
		NewProcDetailXMLHandler feed = new NewProcDetailXMLHandler("NP001");
		feed.update();
		// Three lists in the same video order; VideoViewer matches captions, paths and thumbnails
		// by index.
		ArrayList<String> captions = new ArrayList<String>(), paths = new ArrayList<String>(), thumbs = new ArrayList<String>();
		for (NewProcDetailXMLHandler.Item.Video video : feed.getItems().get(0).Videos) {
			captions.add(video.VideoTitle);
			paths.add(video.VideoUrl);
			thumbs.add(video.VideoThumb);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewer.class).putStringArrayListExtra("Captions", captions)
				.putStringArrayListExtra("Paths", paths).putStringArrayListExtra("ThumbPaths", thumbs);
		ListView list = rows(Robolectric.buildActivity(VideoViewer.class, intent).setup().get(), 2);
		assertEquals("會所", text(list.getChildAt(1), R.galleryverticalrow.caption));
		ImageView thumb = list.getChildAt(1).findViewById(R.galleryverticalrow.image);
		TestHost.until(() -> thumb.getDrawable() != null);
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent video = nextIntent();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(IMG + "v2.mp4", video.getDataString());
	}

	private static Intent search() {
		// rankGroup "home" selects the same list as the Home tab, which the tests expect to hold
		// two rows.
		return new Intent(RuntimeEnvironment.getApplication(), NewProcSearch.class).putExtra("rankGroup", "home");
	}

	static int id(String name) throws Exception {
		// Reads a static int field of that name by reflection, so a misspelt name throws
		// NoSuchFieldException and the test fails.
		return R.newprocdetail.class.getField(name).getInt(null);
	}

	static NewProcDetail detail(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewProcDetail.class).putExtra("id", id);
		NewProcDetail detail = Robolectric.buildActivity(NewProcDetail.class, intent).setup().get();
		// Returns only after the project's feed has filled the screen, using the same txtName
		// signal as the tests.
		TestHost.until(() -> detail.findViewById(R.newprocdetail.txtName) != null);
		return detail;
	}

	/** Waits for the list to hold the rows, then lays them out. */
	static ListView rows(ListActivity screen, int count) {
		ListView list = screen.getListView();
		// Polls until an adapter is set and holds exactly count items. populateItems then makes
		// the ListView create its child views, so getChildAt works.
		TestHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		shadowOf(list).populateItems();
		return list;
	}

	static String text(View view, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if no
		// view has that id.
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
