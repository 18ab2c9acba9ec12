/*
 * Checks the app's shared helpers with plain calls: number and text formatting, zone lookup, loan
 * and tax arithmetic, the recent-viewed history, the encoder's init and the two network helpers.
 * The feed and download tests start a JDK HttpServer on a free loopback port so that a response
 * can be cut short or missing, and each stops its server in finally. The expected values are fixed
 * results of the helpers, not recomputed here.
 */
package com.raltavik.ricacorp.controls;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannedString;

import com.raltavik.centaline.XMLFeed.GenericXMLHandler;
import com.raltavik.centaline.controls.URLDownloader;
import com.raltavik.centaline.controls.UTF8Encoder;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's public helpers, each called as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void numbersAndTextAsTheScreensShowThem() {
		// The fraction is dropped rather than rounded, and zero gives an empty string, unlike
		// addCommaZero.
		assertEquals("1,234,567", NumberFormat.addComma(1234567.9));
		assertEquals("123,456", NumberFormat.addComma(123456));
		assertEquals("", NumberFormat.addComma(0));
		assertEquals("0", NumberFormat.addCommaZero(0));
		// Amounts below 萬 stay in dollars; 6,500,000 is 650萬, and 150,000,000 splits into 1億 and
		// 5,000萬.
		assertEquals("$8,500", NumberFormat.getChineseNumber(8500));
		assertEquals("$650萬", NumberFormat.getChineseNumber(6500000));
		assertEquals("$1億5,000萬", NumberFormat.getChineseNumber(150000000));
		assertEquals("$2億", NumberFormat.getChineseNumber(200000000));
		NumberFormat.KeyListener keys = new NumberFormat.KeyListener();
		// Filtering all six characters keeps the digits and the comma and drops 'a' and '.'.
		assertEquals("12,3", keys.filter("1a2,3.", 0, 6, new SpannedString(""), 0, 0).toString());

		assertTrue(TextFormat.IsNullOrEmpty(null));
		// A string of only spaces counts as empty.
		assertTrue(TextFormat.IsNullOrEmpty("  "));
		assertFalse(TextFormat.IsNullOrEmpty(" a "));

		// Lower-case text matches the zone.
		assertEquals(Zones.Zone.KL, Zones.getZoneByString("kl"));
		assertEquals(Zones.Zone.Undefined, Zones.getZoneByString("undefined"));
		assertEquals("新界東", Zones.getZoneName(Zones.Zone.NE));
	}

	@Test
	public void financeFunctions() {
		// 1000 × 1.1 × 1.1 = 1210.
		assertEquals(1210, FinanceFunction.futureValue(1000, 0.1, 2), 1e-9);
		// 100000 × 0.01 / (1 − 1.01^-12) ≈ 8884.88.
		assertEquals(8884.88, FinanceFunction.pmt(100000, 0.01, 12), 0.01);
		// no interest: equal shares that clear the loan
		assertEquals(1000, FinanceFunction.pmt(12000, 0, 12), 1e-9);
		assertEquals(0, FinanceFunction.calculateAmortizationSchedule(12000, 12, 12, 0, 0).get(11).balance, 1e-9);

		// 2 months' grace, then 10 equal payments that clear the loan
		ArrayList<FinanceFunction.Result> plain = FinanceFunction.calculateAmortizationSchedule(120000, 12, 12, 0.01, 2);
		assertEquals(12, plain.size());
		// Index 1 falls in the grace months, so nothing is paid and the balance is untouched.
		assertEquals(0, plain.get(1).pmt, 0);
		assertEquals(120000, plain.get(1).balance, 0);
		assertEquals(FinanceFunction.pmt(120000, 0.01, 10), plain.get(2).pmt, 1e-9);
		// The first payment's interest is 1% of the untouched 120000.
		assertEquals(1200, plain.get(2).interest, 1e-9);
		assertEquals(0, plain.get(11).balance, 0.01);
		// The interest accumulated by the end equals everything paid minus the principal.
		assertEquals(10 * plain.get(2).pmt - 120000, plain.get(11).accmInterest, 0.01);

		// 6 months at 1%, then the rest at 2% over the remaining 6
		ArrayList<FinanceFunction.Result> basic = FinanceFunction.calculateAmortizationSchedule(120000, 6, 12, 0.01, 0);
		// The extended schedule runs to period 12 at the new rate; index 6 is period 7, whose
		// payment is worked out again on basic's remaining balance over 6 periods.
		ArrayList<FinanceFunction.Result> extended = FinanceFunction.calculateAmortizationScheduleExtended(basic, 12, 0.02);
		assertEquals(12, extended.size());
		assertEquals(7, extended.get(6).period);
		assertEquals(FinanceFunction.pmt(basic.get(5).balance, 0.02, 6), extended.get(6).pmt, 1e-9);
		assertEquals(0, extended.get(11).balance, 0.01);

		ArrayList<FinanceFunction.Result> merged = FinanceFunction.mergeAmortizationSchedule(basic, extended);
		assertEquals(12, merged.size());
		// Index 0 sums both schedules, and the extended schedule repeats basic there, hence twice
		// basic's payment; rows past basic's length are taken from the extended schedule as they
		// are.
		assertEquals(2 * basic.get(0).pmt, merged.get(0).pmt, 1e-9);
		assertSame(extended.get(8), merged.get(8));

		// The bands are checked at several values; 3,000,000 gives 1.5% and 25,000,000 gives
		// 4.25%.
		assertEquals(100, FinanceFunction.propertyTax(2000000), 0);
		assertEquals(35276, FinanceFunction.propertyTax(2351760), 1e-6);
		assertEquals(45000, FinanceFunction.propertyTax(3000000), 1e-6);
		assertEquals(923912, FinanceFunction.propertyTax(21739120), 1e-6);
		assertEquals(1062500, FinanceFunction.propertyTax(25000000), 1e-6);
	}

	@Test
	public void historyKeepsTheLastThreeNewestFirst() {
		// The instance is shared across tests, so whatever it held before carries into this check.
		Post360History history = Post360History.getInstance();
		for (String code : new String[] { "A", "B", "C", "D", "C" })
			history.addPost360History(code);
		// Adding C again moves it to the front with no duplicate, A drops out as the oldest of
		// four, and each code ends with a comma.
		assertEquals("C,D,B,", Post360History.getInstance().getPost360History());
	}

	@Test
	public void encoderInitSetsTheParserCode() throws Exception {
		UTF8Encoder.init(RuntimeEnvironment.getApplication());
		// Reads a private static field through reflection.
		Field code = GenericXMLHandler.class.getDeclaredField("myName");
		code.setAccessible(true);
		assertEquals(-56, code.getInt(null)); // signed MD5 byte sum of com.raltavik.ricacorp
	}

	public static class Row {
		/**
		 * Only needed as an item type, since the handler below writes no values.
		 */
		public String v;
	}

	@Test
	public void feedCutOffMidwayLeavesTheNextUpdateWhole() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The /cut path returns a document that is never closed; any other path returns a
			// whole feed with one item.
			String xml = exchange.getRequestURI().getPath().equals("/cut") ? "<A><I><v>cut</v>" : "<A><I/></A>";
			// The length is a character count, which matches the byte count because the text is
			// ASCII.
			exchange.sendResponseHeaders(200, xml.length());
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(xml.getBytes("UTF-8"));
			}
		});
		server.start();
		final ArrayList<Row> rows = new ArrayList<Row>();
		// Built for these tag names, the handler keeps its items in the test's own list.
		GenericXMLHandler handler = new GenericXMLHandler("A", "I") {
			protected Object getNewItem(Attributes attributes) { return new Row(); }
			protected List getList() { return rows; }
			protected void setValue(Field field, Object item, String value) { }
		};
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			try {
				// The truncated document must end in a SAXException.
				handler.update(base + "/cut");
				fail("a cut feed must not parse");
			} catch (SAXException expected) {
			}
			handler.update(base + "/whole");
			// Exactly one row after the whole feed shows that the failed parse left nothing in the
			// list.
			assertEquals(1, rows.size());
			assertNull(rows.get(0).v); // nothing of the cut item
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void downloaderFetchesEachUrlOnce() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		AtomicInteger hits = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			boolean found = exchange.getRequestURI().getPath().equals("/thumb.png");
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found)
					png.writeTo(out);
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			URLDownloader downloader = new URLDownloader();
			Bitmap first = downloader.getImageBitmap(base + "/thumb.png");
			assertNotNull(first);
			// The same object and a single hit show that the first result was cached.
			assertSame(first, downloader.getImageBitmap(base + "/thumb.png"));
			assertEquals(1, hits.get());
			// a failed download gives null and is tried again next time
			assertNull(downloader.getImageBitmap(base + "/none.png"));
			assertNull(downloader.getImageBitmap(base + "/none.png"));
			// Both failed calls reach the server, so 1 + 2 = 3 hits.
			assertEquals(3, hits.get());
			// decode options reach the decoder
			BitmapFactory.Options half = new BitmapFactory.Options();
			half.inSampleSize = 2;
			// Sampling every second pixel turns the 4 px image into 2 px.
			assertEquals(2, new URLDownloader().getImageBitmap(base + "/thumb.png", half).getWidth());
		} finally {
			server.stop(0);
		}
	}
}
