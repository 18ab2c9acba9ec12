/*
 * Runs MainTab and PostDetail through FeedServer to save bookmarks, list them from the third tab,
 * and open and delete them. It also checks that a bookmark the feed no longer returns is dropped,
 * and kept when nothing returns at all. bookmarkFromDetail saves through the agent popup's fourth
 * item, and openBookmarks moves to tab index 2 and clicks through Bookmark to BookmarkPostSearch.
 * Stored bookmarks are checked through the static BookmarkPostSearch methods.
 */
package com.raltavik.ricacorp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.raltavik.ricacorp.XMLFeed.PostSearchXMLHandler.Category;

import standin.FeedServer;

/** Bookmarks kept from PostDetail and listed by tab 3. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
	private MainTab main;

	@Before
	public void standIn() {
		FeedServer.useAsProxy();
		main = Robolectric.buildActivity(MainTab.class).setup().get();
	}

	private void bookmarkFromDetail(String id, String pt) {
		PostDetail detail = TestHost.postDetail(id, pt);
		detail.findViewById(R.postdetail.llAgentContact).performClick();
		// Index 3, the popup's fourth entry, saves the bookmark, and the toast confirms it.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		assertEquals("此屋苑已收藏", ShadowToast.getTextOfLatestToast());
	}

	private BookmarkPostSearch openBookmarks() {
		main.getTabHost().setCurrentTab(2);
		// The Bookmark screen runs inside the tab host's LocalActivityManager, which finds it by
		// its class name.
		main.getLocalActivityManager().getActivity(Bookmark.class.getName()).findViewById(R.bookmark.btnBookmarkPostSearch).performClick();
		return TestHost.next(BookmarkPostSearch.class);
	}

	@Test
	public void bookmarkedListingIsListedOpenedAndDeleted() {
		bookmarkFromDetail("P1014", "Rental");
		bookmarkFromDetail("P1014", "Rental");
		// Saving the same listing twice keeps only one bookmark.
		assertEquals(1, BookmarkPostSearch.readBookmark().size());
		BookmarkPostSearch list = openBookmarks();
		ListView rows = list.getListView();
		TestHost.until(() -> rows.getAdapter() != null);
		// The list opens on the sale side, where a rental bookmark does not appear; the rent
		// button shows it.
		assertEquals(0, rows.getAdapter().getCount());
		list.findViewById(R.bookmarkpostsearch.rentButton).performClick();
		assertEquals(1, rows.getAdapter().getCount());
		TextView caption = rows.getAdapter().getView(0, null, rows).findViewById(R.propertyrow95sp.caption);
		assertEquals("太古城 太古城 綠楊閣 (F室)", caption.getText().toString());
		shadowOf(rows).performItemClick(0);
		Intent open = TestHost.nextIntent(PostDetail.class);
		assertEquals("P1014", open.getStringExtra("ID"));
		assertEquals("Rental", open.getStringExtra("pt"));
		// Opening a row passes ID, pt and NoBookmark=true to PostDetail.
		assertTrue(open.getBooleanExtra("NoBookmark", false));
		// The long-click listener is called directly, and the first item of its dialog removes
		// both the row and the stored bookmark.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(0, rows.getAdapter().getCount());
		assertTrue(BookmarkPostSearch.readBookmark().isEmpty());
	}

	@Test
	public void bookmarkTheFeedNoLongerReturnsIsDropped() {
		// R9999 is not in the feed. Listing drops it, and the toast reports one removed record.
		BookmarkPostSearch.addBookmark("R9999", Category.Sale);
		BookmarkPostSearch.addBookmark("R1001", Category.Sale);
		BookmarkPostSearch.addBookmark("R1014", Category.Rental);
		BookmarkPostSearch list = openBookmarks();
		TestHost.until(() -> list.getListAdapter() != null && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("另有1個過往揼樓記錄已被移除或刪除。", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getListAdapter().getCount());
		// Storage may be rewritten after the toast appears, so the test waits until two bookmarks
		// remain.
		TestHost.until(() -> BookmarkPostSearch.readBookmark().size() == 2);
		assertTrue(BookmarkPostSearch.haveBookmark("R1001", Category.Sale));
		assertTrue(BookmarkPostSearch.haveBookmark("R1014", Category.Rental));
	}

	@Test
	public void nothingReturnedKeepsTheStoredBookmarks() {
		// When the feed returns nothing at all, no toast is shown and even the unknown bookmark is
		// kept, unlike the previous test.
		BookmarkPostSearch.addBookmark("R9999", Category.Rental);
		BookmarkPostSearch list = openBookmarks();
		TextView empty = list.findViewById(android.R.id.empty);
		TestHost.until(() -> "未有任何揼樓記錄".equals(empty.getText().toString()));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(BookmarkPostSearch.haveBookmark("R9999", Category.Rental));
	}
}
