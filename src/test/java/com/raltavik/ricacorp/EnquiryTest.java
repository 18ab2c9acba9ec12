/*
 * Checks the enquiry form that SystemAction.userenquiry builds, both from the agent popup in
 * PostDetail and on its own screen. fill sets the four fields and presses submit, and each test
 * compares the size of FeedServer's received enquiries before and after to tell whether anything
 * was sent. Refused input shows a toast and keeps the form open, and so do a server error and a
 * failed connection.
 */
package com.raltavik.ricacorp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.raltavik.ricacorp.controls.SystemAction;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FeedServer;

/** The enquiry dialog (SystemAction.userenquiry) and the UserEnquiry screen. */
@RunWith(RobolectricTestRunner.class)
public class EnquiryTest {
	/**
	 * fill's values follow this order: name, contact, email, detail.
	 */
	private static final int[] FIELDS = { R.userenquiry.txtName, R.userenquiry.txtContact, R.userenquiry.txtEmail, R.userenquiry.txtDetail };

	@Before
	public void standIn() {
		FeedServer.useAsProxy();
	}

	/**
	 * values needs at least four entries; fewer throws ArrayIndexOutOfBoundsException, and extra
	 * entries are ignored.
	 */
	private static void fill(Dialog form, String... values) {
		for (int i = 0; i < FIELDS.length; i++) {
			((TextView) form.findViewById(FIELDS[i])).setText(values[i]);
		}
		form.findViewById(R.userenquiry.btnSubmit).performClick();
	}

	@Test
	public void enquiryFromTheAgentPopupReachesTheAgent() {
		PostDetail detail = TestHost.postDetail("P1001", "Sale");
		detail.findViewById(R.postdetail.llAgentContact).performClick();
		// Item 1 of the popup opens the enquiry form for this listing's agent.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Dialog form = ShadowDialog.getLatestDialog();
		// The size is taken before submitting, so the new enquiry is found at index before.
		int before = FeedServer.useAsProxy().enquiries().size();
		fill(form, "Chan Siu Ming", "9123 4567", "sm.chan@mail.test", "Viewing & price?");
		// The form closes once the send succeeds, so the test waits for that before checking.
		TestHost.until(() -> !form.isShowing());
		assertEquals("發送完成", ShadowToast.getTextOfLatestToast());
		// alic and ID are sent as well; they come from the listing and its agent, not from the
		// form.
		assertEquals(Map.of("name", "Chan Siu Ming", "contact", "9123 4567", "email", "sm.chan@mail.test",
				"detail", "Viewing & price?", "alic", "E-123456", "ID", "P1001"), FeedServer.useAsProxy().enquiries().get(before));
	}

	@Test
	public void missingFieldOrBadEmailIsRefused() {
		// Shown first so its buttons respond as they would on screen.
		Dialog form = SystemAction.userenquiry(Robolectric.buildActivity(Activity.class).setup().get(), "E-123456", "");
		form.show();
		int before = FeedServer.useAsProxy().enquiries().size();
		// Each row leaves out the name, email or detail. Contact may be empty, as the accepted
		// rows below show.
		String[][] refused = { { "", "", "a@b.hk", "Hi" }, { "Chan", "", "", "Hi" }, { "Chan", "", "a@b.hk", "" } };
		for (String[] values : refused) {
			fill(form, values);
			assertEquals("請填寫必須填寫的資訊", ShadowToast.getTextOfLatestToast());
		}
		// a@b passes the required-field check but fails the email check.
		fill(form, "Chan", "", "a@b", "Hi");
		assertEquals("電子郵件格式不符", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());
		// None of the refused submissions reached the server.
		assertEquals(before, FeedServer.useAsProxy().enquiries().size());
		form.findViewById(R.userenquiry.btnReset).performClick();
		assertEquals("", ((TextView) form.findViewById(R.userenquiry.txtName)).getText().toString());
	}

	@Test
	public void aRefusedOrLostEnquiryIsToldAndKeepsTheForm() throws Exception {
		Dialog form = SystemAction.userenquiry(Robolectric.buildActivity(Activity.class).setup().get(), "E-123456", "");
		form.show();
		// A local server on the proxy host that answers every request with 503 and no body.
		HttpServer busy = HttpServer.create(new InetSocketAddress(System.getProperty("http.proxyHost"), 0), 0);
		busy.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		busy.start();
		try {
			// First the 503 server, then port 1, where no connection is made; both give the same
			// toast.
			for (String port : new String[] { Integer.toString(busy.getAddress().getPort()), "1" }) {
				System.setProperty("http.proxyPort", port);
				// The shown-toast count is used to wait for a new toast, since the text alone
				// would match the previous round.
				int toasts = ShadowToast.shownToastCount();
				fill(form, "Chan", "", "a@b.hk", "Hi");
				TestHost.until(() -> ShadowToast.shownToastCount() > toasts);
				assertEquals("服務器錯誤, 請稍後再試。", ShadowToast.getTextOfLatestToast());
				assertTrue(form.isShowing());
			}
		} finally {
			busy.stop(0);
			FeedServer.useAsProxy();
		}
	}

	@Test
	public void userEnquiryShowsTheSameForm() {
		// The standalone screen has its own title and the same four fields, all as EditText.
		UserEnquiry screen = Robolectric.buildActivity(UserEnquiry.class).setup().get();
		assertEquals("約睇樓.問詳情", screen.getTitle().toString());
		for (int id : FIELDS) {
			assertTrue(screen.findViewById(id) instanceof EditText);
		}
		assertNotNull(screen.findViewById(R.userenquiry.btnSubmit));
	}
}
