/*
 * Drives the app's handlers and custom widgets inside one Robolectric activity. Handler messages
 * are queued on the main looper, so each check first idles it; without that, views would still
 * show their old state. The text-fit checks draw into a bitmap under native graphics mode, so
 * measureText returns real widths. The two public static helpers let both text-fit classes share
 * one check.
 */
package com.raltavik.centaline.controls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavik.ricacorp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's handlers and widgets, used as its screens and adapters use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * Built fresh for each test, because JUnit creates a new instance per test method.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void handlersUpdateViewsOnTheMainThread() {
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		ImageView row = new ImageView(activity);
		// Tag 3 stands for the row's position.
		row.setTag(3);
		row.setVisibility(View.GONE);
		ImageViewHandler checked = ImageViewHandler.obtainHandlerWithPositionCheck();
		checked.sendMessage(2, row, bitmap); // the row was reused for another position
		shadowOf(Looper.getMainLooper()).idle();
		// The message named position 2, so the checked handler dropped it and the row stays GONE.
		assertEquals(View.GONE, row.getVisibility());
		checked.sendMessage(3, row, bitmap);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals(bitmap, ((BitmapDrawable) row.getDrawable()).getBitmap());

		ImageView plain = new ImageView(activity);
		plain.setTag(5);
		// The default handler ignores tag 5 and shows the bitmap anyway, unlike the checked one.
		ImageViewHandler.obtainDefaultHandler().sendMessage(plain, bitmap);
		TextView text = new TextView(activity);
		text.setVisibility(View.GONE);
		TextViewHandler.obtainDefaultHandler().sendMessage(text, "售$650萬");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0);
		final int[] changes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		new DataSetHandler(adapter).sendEmptyMessage(0);
		// A single idle runs all three queued messages together.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(bitmap, ((BitmapDrawable) plain.getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals("售$650萬", text.getText().toString());
		// One empty message led to exactly one onChanged call on the adapter.
		assertEquals(1, changes[0]);
	}

	@Test
	public void tabButtonKeepsItsLabelAndIgnoresToggle() {
		// The sale button is inflated from a real layout, so its XML attributes apply.
		View bar = LayoutInflater.from(activity).inflate(R.layout.bookmarkpostsearch, null);
		TabButton sale = (TabButton) bar.findViewById(R.bookmarkpostsearch.saleButton);
		sale.performClick();
		// A click on an unchecked TabButton leaves it unchecked, and below a click on a checked
		// one leaves it checked, so clicks never toggle it.
		assertFalse(sale.isChecked());
		sale.setChecked(true);
		sale.performClick();
		assertTrue(sale.isChecked());
		assertEquals("售", sale.getText().toString());

		TabButton tab = new TabButton(activity);
		tab.setText("新界");
		tab.setChecked(true);
		tab.setChecked(false);
		// Checking and then unchecking leave the text set by setText untouched.
		assertEquals("新界", tab.getText().toString());

		// inflated checked: the super constructor's setChecked(true) must stay
		assertTrue(new TabButton(activity, checkedAttribute()).isChecked());
	}

	/**
	 * Builds attributes with android:checked set to true, as if the view were inflated from XML
	 * already checked.
	 */
	public static AttributeSet checkedAttribute() {
		return Robolectric.buildAttributeSet().addAttribute(android.R.attr.checked, "true").build();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textFitViewsShrinkUntilOneLineFits() {
		TextView[] views = { new TextFitButton(activity), new TextFitTextView(activity) };
		for (TextView view : views) {
			assertShrunkToOneLine(view);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textFitViewsDrawStyledTextWithNoRoom() {
		assertDrawsStyledTextWithNoRoom(new TextFitButton(activity));
		assertDrawsStyledTextWithNoRoom(new TextFitTextView(activity));
	}

	/** A styled label on a view whose padding leaves no room shrinks to 1 px and draws. */
	public static void assertDrawsStyledTextWithNoRoom(TextView view) {
		view.setTextSize(20);
		view.setText(Html.fromHtml("<b>太古城</b>"));
		// 80 px of padding on each side of a 150 px view leaves no width: 150 - 160 is negative.
		view.setPadding(80, 0, 80, 0);
		view.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 150, 60);
		view.draw(new Canvas(Bitmap.createBitmap(150, 60, Bitmap.Config.ARGB_8888)));
		// The size is read only after draw, by which point the shrinking has already run.
		assertEquals(1f, view.getTextSize(), 0f);
	}

	/** Lays a 20sp text-fit view out 150 px wide: its text must fit one line, and 1 px larger must not. */
	public static void assertShrunkToOneLine(TextView view) {
		view.setTextSize(20);
		view.setText("Taikoo Shing Sing Fai Terrace");
		view.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 150, 60);
		view.draw(new Canvas(Bitmap.createBitmap(150, 60, Bitmap.Config.ARGB_8888)));
		// The inner width is 150 minus both paddings, the space the text must fit into on one
		// line.
		float inner = 150 - view.getPaddingLeft() - view.getPaddingRight();
		float size = view.getTextSize();
		assertTrue(view.getPaint().measureText(view.getText().toString()) <= inner);
		// The paint is set one size up and must overflow, proving the chosen size is the largest
		// whole size that fits. This changes the view's paint, so it comes last.
		view.getPaint().setTextSize(size + 1);
		assertTrue(view.getPaint().measureText(view.getText().toString()) > inner);
	}
}
