/*
 * Exercises the app's feed-reading adapters and XML handlers directly, without starting the
 * screens that host them. The @Before step routes HTTP through FeedServer with useAsProxy, so
 * every update() reads the same feeds and the expected counts and texts stay fixed. The parse
 * helper gives a handler a document that ends part way through, and the tests then check that the
 * handler's next update() returns exactly what a fresh handler would. The Gallery test waits on
 * the image's bitmap identity to see the thumbnail replaced by the full image.
 */
package com.raltavik.ricacorp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.raltavik.ricacorp.XMLFeed.NewProcDetailXMLHandler;
import com.raltavik.ricacorp.XMLFeed.PostDetailXMLHandler;
import com.raltavik.ricacorp.XMLFeed.PostSearchXMLHandler;
import com.raltavik.ricacorp.XMLFeed.TopScopesXMLHandler;

import standin.FeedServer;

/** The app's public parts that read a feed. */
@RunWith(RobolectricTestRunner.class)
public class FeedPartsTest {
	/**
	 * A plain resumed Activity that only supplies a Context to the adapters and the Gallery; JUnit
	 * makes a new test instance per method, so each test gets its own.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Before
	public void standIn() {
		// Must run before any update() call in a test, so the adapters and handlers read from
		// FeedServer.
		FeedServer.useAsProxy();
	}

	@Test
	public void recentDealRowsComeFromTheDealsFeed() {
		RecentDealAdapter deals = new RecentDealAdapter(activity, "E", "E001");
		// The count is asserted straight after update(), so update() has to fill the adapter
		// before it returns.
		deals.update();
		assertEquals(3, deals.getCount());
		View first = deals.getView(0, null, null);
		assertEquals("太古城翠榕閣12樓A室", NewProcTest.text(first, R.recentdealrow.txtAddress));
		assertEquals("約850呎", NewProcTest.text(first, R.recentdealrow.txtArea));
		// Backgrounds depend on position: rows 0, 1 and 2 of the three-row E001 list get cell1,
		// cell2 and cell3, and the one-row E003 list below gets cellsingle instead.
		int[] cells = { R.drawable.cell1, R.drawable.cell2, R.drawable.cell3 };
		for (int i = 0; i < cells.length; i++) {
			assertEquals(cells[i], shadowOf(deals.getView(i, null, null).getBackground()).getCreatedFromResId());
		}
		RecentDealAdapter single = new RecentDealAdapter(activity, "E", "E003");
		single.update();
		assertEquals(R.drawable.cellsingle, shadowOf(single.getView(0, null, null).getBackground()).getCreatedFromResId());
	}

	@Test
	public void galleryAdapterGivesThumbnailsThenFullImages() {
		GalleryViewerAdapter adapter = new GalleryViewerAdapter(activity);
		String img = "http://img.listings.example/newprop/NP001/";
		// Each entry is built from a caption, then the full-size URL, then the _t thumbnail URL.
		adapter.updateFromImageList(Arrays.asList(adapter.getMessage("外觀", img + "img1.png", img + "img1_t.png"),
				adapter.getMessage("會所", img + "img2.png", img + "img2_t.png")));
		// getView is given a real Gallery as parent, the same way the widget itself would call it.
		Gallery gallery = new Gallery(activity);
		gallery.setAdapter(adapter);
		assertEquals(2, adapter.getCount());
		ImageView image = (ImageView) adapter.getView(1, null, gallery);
		assertEquals(R.galleryitem.image, image.getId());
		// The first drawable holds the thumbnail. The wait compares bitmap identity, so it ends
		// when any new bitmap, meaning the full image, has replaced it.
		Object thumbnail = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertNotNull(thumbnail);
		TestHost.until(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != thumbnail);
	}

	@Test
	public void topScopesAreGroupedByZone() {
		TopScopesXMLHandler scopes = new TopScopesXMLHandler(20);
		scopes.update();
		// Index 1 is the second zone. Joining its category, size, code and name into one string
		// lets a single assertion show every field when it fails.
		assertEquals(4, scopes.getCount());
		TopScopesXMLHandler.PropertyCategory kowloon = scopes.getItems().get(1);
		TopScopesXMLHandler.PropertyCategory.Property first = kowloon.Properties.get(0);
		assertEquals("九龍 3 S12 觀塘", kowloon.Category + " " + kowloon.Properties.size() + " " + first.code + " " + first.nameTc);
	}

	@Test
	public void handlersReadTheNextFeedWholeAfterAParseCutOffPartWay() throws Exception {
		TopScopesXMLHandler scopes = new TopScopesXMLHandler(20);
		// The input stops inside CodeNType, so the parser throws part way through and the handler
		// keeps half-built state. update() must still give four zones, starting with the first.
		parse(scopes, "<ArrayOfMKT><MKT category=\"NW\"><CodeNType>");
		scopes.update();
		assertEquals("4 香港", scopes.getCount() + " " + scopes.getItems().get(0).Category);

		NewProcDetailXMLHandler project = new NewProcDetailXMLHandler("NP001");
		// Same check for the project handler, cut off inside a Video element.
		parse(project, "<ArrayOfNewProp><NewProp><Videos><Video>");
		project.update();
		assertEquals("海景豪庭", project.getItems().get(0).Name);

		PostDetailXMLHandler post = new PostDetailXMLHandler("P1001", PostSearchXMLHandler.Category.Sale);
		// Same check for the post handler, cut off inside Agent. The list must still hold the post
		// that was asked for.
		parse(post, "<PostInDetail><Agent>");
		post.update();
		assertEquals("P1001", post.getList().get(0).ID);
	}

	@Test
	public void aProjectPhotoWithoutCaptionIsAPhotoOfItsOwn() throws Exception {
		NewProcDetailXMLHandler project = new NewProcDetailXMLHandler("NP001");
		// The first Photo has no Caption attribute. The assertion needs it kept as its own entry
		// with Full 1.png, separate from the captioned second photo.
		parse(project, "<ArrayOfNewProp><NewProp><Images><Photo><Suffix><Full>1.png</Full></Suffix></Photo>"
				+ "<Photo Caption=\"b\"><Suffix><Full>2.png</Full></Suffix></Photo></Images></NewProp></ArrayOfNewProp>");
		List<NewProcDetailXMLHandler.Item.Photo> photos = project.getItems().get(0).Images;
		assertEquals("2 1.png 2.png b", photos.size() + " " + photos.get(0).Full + " " + photos.get(1).Full + " " + photos.get(1).Caption);
	}

	/** Parses the document as update() does; one cut off part way fails there. */
	private static void parse(DefaultHandler handler, String xml) throws Exception {
		// Only SAXParseException is swallowed, because the cut-off input is meant to fail. Any
		// other exception still propagates and fails the test.
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (SAXParseException cutOff) {
		}
	}
}
