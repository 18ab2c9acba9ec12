/*
 * Checks the dialogs and intents that SystemAction opens, using a plain Robolectric activity. Each
 * test calls an action, presses a dialog button through press, then reads the activity's queue of
 * started intents to see whether a call, a contact insert or a web page followed. checkGPS is
 * driven by switching the shadow location providers on and off.
 */
package com.raltavik.ricacorp.controls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The call, contact, no-record and GPS actions the screens start. */
@RunWith(RobolectricTestRunner.class)
public class SystemActionTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own activity and
	 * intent queue.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Asserts that the newest dialog is showing, clicks the button, idles so the click's posted
	 * work runs, and returns the dialog so its message can be read afterwards.
	 */
	private AlertDialog press(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void callDialogCallsTheAgentAfterConfirming() {
		SystemAction.callPhone(activity, "陳大文", "21234567");
		AlertDialog dialog = press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("確認致電陳大文：21234567", shadowOf(dialog).getMessage().toString());
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number goes into the tel: data unchanged.
		assertEquals("tel:21234567", call.getDataString());
	}

	@Test
	public void nameOnlyDialogCallsOrCancels() {
		SystemAction.callPhoneNameOnly(activity, "李小明", "31234567");
		assertEquals("確認致電李小明", shadowOf(press(DialogInterface.BUTTON_NEGATIVE)).getMessage().toString());
		// The negative button starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		SystemAction.callPhoneNameOnly(activity, "李小明", "31234567");
		press(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:31234567", call.getDataString());
	}

	@Test
	public void addContactOffersTheInsertChooser() {
		SystemAction.addContact(activity, "中原地產", " 21234567 ", "21234568");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent insert = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
		assertEquals("中原地產", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
		// The spaces around the first number are trimmed, and +852 is put before both numbers.
		assertEquals("+85221234567", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("+85221234568", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
		// The second number is stored as a work fax.
		assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK,
				insert.getIntExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, 0));
	}

	@Test
	public void noRecordDialogsOpenTheContactPage() {
		SystemAction.noAgentRecord(activity);
		// The agent dialog's negative button opens nothing, while the post dialog's positive
		// button opens a web page.
		assertTrue(shadowOf(press(DialogInterface.BUTTON_NEGATIVE)).getMessage().toString().contains("搜尋的代理"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		SystemAction.noPostRecord(activity);
		assertTrue(shadowOf(press(DialogInterface.BUTTON_POSITIVE)).getMessage().toString().contains("搜尋的樓盤"));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.agency.example/cms/template.aspx?series=62", page.getDataString());
	}

	@Test
	public void checkGpsFollowsTheLocationProviders() {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// checkGPS is true when either provider is enabled and false only when both are off.
		assertFalse(SystemAction.checkGPS(activity));
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		assertTrue(SystemAction.checkGPS(activity));
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(SystemAction.checkGPS(activity));
	}
}
