/*
 * Builds one Robolectric activity per test and uses it as the context for every widget. Each test
 * calls library code directly and asserts on return values or view state. The handler test posts
 * its messages, idles the main looper, and only then checks the views.
 */
package com.ui.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolio.listing.XmlItemParser;
import com.raltavik.centaline.controls.URLDownloader;
import com.raltavik.centaline.controls.WidgetsTest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The listing library's helpers and widgets, each through its public calls. */
@RunWith(RobolectricTestRunner.class)
public class WidgetLibraryTest {
	/**
	 * JUnit creates a new test instance for each test method, so every test gets a fresh activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void helpers() throws Exception {
		// A value of 0 gives an empty string, not "0".
		assertEquals("1,234,567", PriceFormatter.formatWithCommas(1234567));
		assertEquals("999", PriceFormatter.formatWithCommas(999));
		assertEquals("", PriceFormatter.formatWithCommas(0));
		assertEquals("$650萬", PriceFormatter.formatChinesePrice(6500000));
		// 150000000 is one 億 (10^8) plus 5000 萬 (10^4 each), so the 萬 part keeps its comma
		// grouping after the 億 part.
		assertEquals("$1億5,000萬", PriceFormatter.formatChinesePrice(150000000));
		assertEquals("$3,800", PriceFormatter.formatChinesePrice(3800));

		// Lower-case and upper-case spellings both resolve, so parsing ignores case for these
		// inputs.
		assertEquals(Region.NW, RegionNames.parse("nw"));
		assertEquals(Region.Undefined, RegionNames.parse("UNDEFINED"));
		assertEquals("九龍", RegionNames.nameOf(Region.KL));

		assertTrue(StringUtils.isBlank(null));
		assertTrue(StringUtils.isBlank(" \t"));
		assertFalse(StringUtils.isBlank(" x"));

		// a stream that skips at most 2 bytes per call
		InputStream slow = new ByteArrayInputStream(new byte[10]) {
			@Override
			public synchronized long skip(long n) {
				return super.skip(Math.min(n, 2));
			}
		};
		// The wrapper sits over a 10-byte stream that skips at most 2 bytes per call.
		InputStream in = new SkippingInputStream(URLDownloader.getSingleInstance(), slow);
		// Getting 7 takes four underlying calls (2+2+2+1), so the wrapper must keep skipping until
		// the count is reached. The next request for 7 finds only 3 bytes left, returns 3 and does
		// not fail.
		assertEquals(7, in.skip(7));
		assertEquals(3, in.skip(7));

		// This call must run first, because the assertion reads the value it leaves in a private
		// static field, which reflection makes readable.
		AppInitializer.initialize(activity);
		Field code = XmlItemParser.class.getDeclaredField("parsedCount");
		code.setAccessible(true);
		assertEquals(-56, code.getInt(null)); // signed MD5 byte sum of com.raltavik.ricacorp
	}

	@Test
	public void handlersUpdateViewsOnTheMainThread() {
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		ImageView row = new ImageView(activity);
		// The tag is the list position the row currently shows, and a bitmap is applied only when
		// its position matches it.
		row.setTag(4);
		row.setVisibility(View.GONE);
		ImageLoadHandler cache = ImageLoadHandler.createCacheLoader();
		cache.sendImage(1, row, bitmap); // the row now shows another position
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, row.getVisibility());
		// This time the position matches the tag. The message waits in the queue until the looper
		// idles again below.
		cache.sendImage(4, row, bitmap);
		ImageView header = new ImageView(activity);
		header.setTag(9);
		ImageLoadHandler.createNetworkLoader().sendImage(header, bitmap);
		TextView text = new TextView(activity);
		text.setVisibility(View.INVISIBLE);
		TextUpdateHandler.create().sendText(text, "太古城");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0);
		// A one-element array lets the anonymous observer change a count captured from an
		// effectively final local.
		final int[] changes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		new AdapterRefreshHandler(adapter).sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals(bitmap, ((BitmapDrawable) row.getDrawable()).getBitmap());
		assertEquals(bitmap, ((BitmapDrawable) header.getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals("太古城", text.getText().toString());
		// Exactly one refresh message gives exactly one onChanged.
		assertEquals(1, changes[0]);
	}

	@Test
	public void toggleButtonKeepsItsLabelAndIgnoresToggle() {
		TextToggleButton button = new TextToggleButton(activity);
		button.setText("租");
		// A click does not toggle the button: it stays unchecked here and stays checked after
		// setChecked(true) below, and the label never changes.
		button.performClick();
		assertFalse(button.isChecked());
		button.setChecked(true);
		button.performClick();
		assertTrue(button.isChecked());
		assertEquals("租", button.getText().toString());

		// Built from the attribute set that WidgetsTest.checkedAttribute() returns, the button
		// starts checked.
		assertTrue(new TextToggleButton(activity, WidgetsTest.checkedAttribute()).isChecked());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textFitViewsShrinkUntilOneLineFits() {
		TextView[] views = { new TextFitButton2(activity), new TextFitTextView(activity) };
		for (TextView view : views) {
			WidgetsTest.assertShrunkToOneLine(view);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textFitViewsDrawStyledTextWithNoRoom() {
		WidgetsTest.assertDrawsStyledTextWithNoRoom(new TextFitButton2(activity));
		WidgetsTest.assertDrawsStyledTextWithNoRoom(new TextFitTextView(activity));
	}
}
