/*
 * Runs the listing classes against feeds served through FeedServer, which every test installs as
 * the HTTP proxy before it starts. Each test builds a search or parser, calls load, update or
 * search, and reads public fields back from the parsed objects. Paging, query building, return
 * values and recovery from a truncated feed are checked by fetching with the same object more than
 * once. cutThenWhole swaps in a local HttpServer as the proxy for two fetches, then puts
 * FeedServer back.
 */
package com.pelrolio.listing;

import static org.junit.Assert.*;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.sun.net.httpserver.HttpServer;

import standin.FeedServer;

/** The listing library's feed classes through their public calls, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListingLibraryTest {

	/**
	 * Runs before every test, so a test that changes http.proxyPort does not affect the next one.
	 */
	@Before
	public void standIn() {
		FeedServer.useAsProxy();
	}

	/**
	 * Reads each item's public ID field by reflection and returns the list's toString, such as
	 * [P1001, P1007]. Any item type can be compared this way, but an item without a public ID
	 * throws NoSuchFieldException.
	 */
	private static String ids(List items) throws Exception {
		List<Object> ids = new ArrayList<>();
		for (Object item : items) ids.add(item.getClass().getField("ID").get(item));
		return ids.toString();
	}

	@Test
	public void searchesFillTheirListsFromTheFeed() throws Exception {
		PostSearch estate = new PostSearch("E001", "E", ListingType.Sale);
		estate.load();
		PropertyItem first = (PropertyItem) estate.getPosts().get(0);
		assertEquals("P1001 太古城道18號 鰂魚涌 3 8500000.0 陳大文", first.ID + " " + first.addressLine + " "
				+ first.districtName + " " + first.bedrooms + " " + first.price + " " + first.agentName);
		// Arguments follow the query order shown in the query test: key, pt, code, type, room
		// count, min and max price, min and max size, min and max rent. Here only key, pt=s, 3
		// rooms and a max price of 9000000 are set.
		PostSearchCondition condition = new PostSearchCondition("太古", "s", "", "", 3, 0, 9000000, 0, 0, 0, 0);
		condition.update();
		assertEquals("[P1001, P1007, P1011]", ids(condition.getPosts()));
		AgentSearch agent = new AgentSearch("E-223344", ListingType.Rental);
		agent.update();
		assertEquals("[P1112, P1141]", ids(agent.getPosts()));
		// search takes the references as one string, each followed by a comma. With Sale only
		// R1001 comes back, so the count is 1.
		SearchResults refs = new SearchResults();
		refs.search("R1001,R1014,", ListingType.Sale); // R1014 is only for rent
		assertEquals(1, refs.getCount());
		PostListing listing = (PostListing) refs.getResults().get(0);
		assertEquals("R1001 Sale 太古城 翠榕閣 tmchan@agency.example",
				listing.reference + " " + listing.listingType + " " + listing.title + " " + listing.contactEmail);
		// Searches rentals near the given latitude and longitude, passing 1000 as the third
		// argument. One post comes back, reported at distance 0.0.
		GpsPostSearch near = new GpsPostSearch(ListingType.Rental);
		near.searchByLocation(22.3247, 114.2156, 1000);
		assertEquals(1, near.getPosts().size());
		PostItem item = (PostItem) near.getPosts().get(0);
		assertEquals("P1122 觀塘 林志強 0.0", item.ID + " " + item.district + " " + item.agent + " " + item.distance);
	}

	/** load and the agent's and references' searches start at what is held; update starts over at 0. */
	@Test
	public void pagingStartsAtWhatIsHeld() throws Exception {
		// The estate has 13 sale posts. The first load adds 10, the second starts at 10 and adds
		// 3, and the third starts at 13 and adds nothing.
		PostSearch estate = new PostSearch("E001", "E", ListingType.Sale);
		estate.load();
		estate.load();
		estate.load(); // past the end a page adds nothing
		assertEquals(13, estate.getCount());
		estate.update(); // the list is not cleared
		// update starts again at 0 and appends: the 13 already held plus the first 10 again is 23,
		// so index 13 holds P1001 a second time.
		assertEquals(23, estate.getCount());
		assertEquals("P1001", ((PropertyItem) estate.getPosts().get(13)).ID);
		// load continues from the count update left, so together the two calls hold 11.
		AgentSearch agent = new AgentSearch("E-123456", ListingType.Sale);
		agent.update();
		agent.load();
		assertEquals(11, agent.getCount());
		SearchResults refs = new SearchResults();
		refs.search("R1001,R1002,R1003,", ListingType.Sale);
		// The second search starts at the 3 already held, past all three references, so it adds
		// nothing.
		refs.search("R1001,R1002,R1003,", ListingType.Sale);
		assertEquals(3, refs.getCount());
		SearchResults limited = new SearchResults();
		limited.searchWithLimit("R1001,R1002,R1003,", ListingType.Sale, 1); // the limit is sent as the start index
		// With 1 as the start index the first result is skipped, so only the second and third come
		// back.
		assertEquals("[P1002, P1003]", ids(limited.getResults()));
	}

	/** Empty strings and numbers <= 0 are left out, the order is fixed, only the key is encoded. */
	@Test
	public void conditionQueryHasOnlyTheFiltersGiven() throws Exception {
		// Nulls, empty strings, 0 and -1 all count as not given, so this condition's queries carry
		// only sii.
		PostSearchCondition none = new PostSearchCondition(null, "", "", null, 0, -1, 0, 0, 0, 0, 0);
		none.update();
		// update sends sii=0; load, holding the 10 that update brought, sends sii=10.
		none.load();
		PostSearchCondition all = new PostSearchCondition("太古 城", "r", "S01", "S", 2, 5000000, 7000000, 600, 700, 15000, 20000);
		all.update();
		List<String> sent = new ArrayList<>();
		// Takes each URL that PostSearchCondition logged under its own tag and keeps the part
		// after ?, the query string.
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("PostSearchCondition")) sent.add(log.msg.substring(log.msg.indexOf('?') + 1));
		// In the full query every filter appears in constructor order, and sii comes last. The
		// key's space shows as + in the encoded form.
		assertEquals(Arrays.asList("&sii=0", "&sii=10", "key=%E5%A4%AA%E5%8F%A4+%E5%9F%8E&pt=r&code=S01&type=S&rmCnt=2"
				+ "&minP=5000000&maxP=7000000&minS=600&maxS=700&minR=15000&maxR=20000&sii=0"), sent);
		assertEquals("[P1002]", ids(all.getPosts()));
	}

	@Test
	public void postDetailHasItsAgentsAndPhotoGroups() throws Exception {
		// update fetches and parses P1001. The single PostDetail it yields is the first element of
		// getList.
		PostParser parser = new PostParser("P1001", ListingType.Sale);
		parser.update();
		PostDetail post = (PostDetail) parser.getList().get(0);
		assertEquals("E001 太古城 翠榕閣 中層 8500000.0 S", post.code + " " + post.estCName + " " + post.blgCName + " "
				+ post.floorLevel + " " + post.price + " " + post.posttype);
		assertEquals(2, post.agents.size());
		Agent other = (Agent) post.agents.get(1);
		// The expected string shows that the name field holds both a Chinese and an English form
		// of the agent's name.
		assertEquals("S-654321 李小明 Lee Siu Ming 98765432", other.licence + " " + other.name + " " + other.mobile);
		assertEquals(2, post.photoGroups.size());
		// Group 0 holds thumbnails and group 1 holds full images of the same photos. Index 2 in
		// each has the same caption, and the two URLs differ only by the _t suffix.
		PostPhoto thumb = (PostPhoto) ((PhotoGroup) post.photoGroups.get(0)).photos.get(2);
		PostPhoto full = (PostPhoto) ((PhotoGroup) post.photoGroups.get(1)).photos.get(2);
		assertEquals("廚房 http://img.listings.example/posts/P1001_3_t.png", thumb.caption + " " + thumb.url);
		assertEquals("廚房 http://img.listings.example/posts/P1001_3.png", full.caption + " " + full.url);
	}

	@Test
	public void newProjectHasAllItsParts() throws Exception {
		PropertyFeedParser parser = new PropertyFeedParser("NP001");
		parser.update();
		PropertyDetail project = (PropertyDetail) parser.getItems().get(0);
		assertEquals("海景豪庭 海景發展有限公司 360 2011年6月",
				project.Name + " " + project.DeveloperName + " " + project.UnitCnt + " " + project.StartDate);
		// Enquiry prints the strings the parser added to enquiries, because both names refer to
		// one list.
		assertEquals("[np@agency.example, np2@agency.example]", project.Enquiry.toString());
		assertEquals("3 2 2 2 2 2", project.Images.size() + " " + project.FloorPlans.size() + " " + project.Branches.size()
				+ " " + project.PriceList.size() + " " + project.PropCatalog.size() + " " + project.Videos.size());
		PhotoInfo image = (PhotoInfo) project.Images.get(2), plan = (PhotoInfo) project.FloorPlans.get(1);
		assertEquals("大堂 海景豪庭 大堂 / B座", image.caption + " " + image.description + " / " + plan.caption);
		Branch branch = (Branch) project.Branches.get(1);
		assertEquals("太古分行 25602222 太古城道20號", branch.branchName + " " + branch.branchPhone + " " + branch.branchAddress);
		// PriceList and PropCatalog both hold FileLink objects, each with a caption and a link.
		FileLink price = (FileLink) project.PriceList.get(1), catalog = (FileLink) project.PropCatalog.get(0);
		assertEquals("第2號價單 http://img.listings.example/newprop/NP001/price2.pdf", price.caption + " " + price.link);
		assertEquals("售樓說明書 http://img.listings.example/newprop/NP001/catalog1.pdf", catalog.caption + " " + catalog.link);
		VideoInfo video = (VideoInfo) project.Videos.get(1);
		assertEquals("會所 http://img.listings.example/newprop/NP001/v2.mp4", video.title + " " + video.url);
	}

	/** A project photo without a caption is a photo of its own. */
	@Test
	public void projectPhotoWithoutCaptionIsAPhotoOfItsOwn() throws Exception {
		PropertyFeedParser parser = new PropertyFeedParser("NP001");
		// Feeds a hand-written document straight to the parser, used as the SAX handler, which
		// skips update and its network fetch.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<NewProp><Images>"
				+ "<Photo><Suffix><title>a</title></Suffix></Photo><Photo Caption=\"b\"><Suffix><title>c</title></Suffix></Photo>"
				+ "</Images></NewProp>")), parser);
		List photos = ((PropertyDetail) parser.getItems().get(0)).Images;
		PhotoInfo first = (PhotoInfo) photos.get(0), second = (PhotoInfo) photos.get(1);
		// The first Photo has no Caption attribute yet still yields its own PhotoInfo, titled a.
		// The second gets title c and caption b, so nothing from the first carries into it.
		assertEquals("2 a c b", photos.size() + " " + first.title + " " + second.title + " " + second.caption);
	}

	/** A detail the feed does not have reaches the caller as an exception, with nothing parsed. */
	@Test
	public void unknownDetailThrowsToTheCaller() throws Exception {
		PostParser post = new PostParser("P9999", ListingType.Sale);
		try {
			// The fetch for P9999 fails with FileNotFoundException, and update passes it up
			// instead of catching it. fail runs only if update returns normally.
			post.update();
			fail();
		} catch (FileNotFoundException expected) {
		}
		// Because the fetch failed, no blank PostDetail is left in the list.
		assertTrue(post.getList().isEmpty());
	}

	@Test
	public void topScopesAreGroupedByRegion() throws Exception {
		// Four groups come back. The group at index 1 has two estates, and S12 is the first of
		// them.
		ScopeXmlHandler handler = new ScopeXmlHandler(2);
		handler.update();
		assertEquals(4, handler.getCount());
		ScopeGroup kowloon = (ScopeGroup) handler.getScopes().get(1);
		Estate first = (Estate) kowloon.estates.get(0);
		assertEquals("九龍 2 S12 觀塘", kowloon.category + " " + kowloon.estates.size() + " " + first.estateCode + " " + first.estateTitle);
	}

	/** A search tells whether it fetched and parsed. */
	@Test
	public void searchesReturnWhetherTheyWorked() throws Exception {
		SearchResults refs = new SearchResults();
		// Nothing answers on proxy port 1, so both fetches fail and both calls return false. The
		// || calls searchWithLimit only because search already returned false.
		System.setProperty("http.proxyPort", "1");
		try {
			assertFalse(refs.search("R1001,", ListingType.Sale) || refs.searchWithLimit("R1001,", ListingType.Sale, 0));
		} finally {
			FeedServer.useAsProxy();
		}
		// With FeedServer restored, both calls succeed. The && calls searchWithLimit only after
		// search returned true.
		assertTrue(refs.search("R1001,", ListingType.Sale) && refs.searchWithLimit("R1001,", ListingType.Sale, 0));
	}

	/** Serves the cut feed to the first fetch and the whole feed to the next, through a local proxy. */
	private static void cutThenWhole(String cut, String whole, Callable<?> fetch) throws Exception {
		// Counts requests: the first one gets the cut feed and every later one gets the whole
		// feed.
		AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back below for http.proxyPort.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] xml = (hits.getAndIncrement() == 0 ? cut : whole).getBytes("UTF-8");
			// The exact byte count is sent as the content length, so the client reads the whole
			// body, Chinese text included.
			exchange.sendResponseHeaders(200, xml.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(xml);
			}
		});
		server.start();
		// Every fetch now goes to this server as the proxy, whatever host the feed URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			try {
				// The cut feed makes the parse fail with SAXException, which is expected and
				// swallowed. Any other exception fails the test.
				fetch.call();
			} catch (SAXException expected) {
			}
			fetch.call();
			// Exactly two requests show that the second call fetched again rather than reusing the
			// first.
			assertEquals(2, hits.get());
		} finally {
			// FeedServer is restored before the server stops, so later tests never point at a
			// closed port.
			FeedServer.useAsProxy();
			server.stop(0);
		}
	}

	/** A feed cut off inside an item leaves nothing of that item in the next parse by the same handler. */
	@Test
	public void feedCutOffMidwayLeavesTheNextParseWhole() throws Exception {
		PostSearch estate = new PostSearch("E001", "E", ListingType.Sale);
		// The cut post has an addressLine but never ends, and the whole post has only an ID.
		cutThenWhole("<ArrayOfPost><Post><addressLine>cut</addressLine>",
				"<ArrayOfPost><Post><ID>P1</ID></Post></ArrayOfPost>", estate::update);
		// update does not clear the list, so a null addressLine at index 0 shows that the cut post
		// was never added and that its value did not carry over.
		assertNull(((PropertyItem) estate.getPosts().get(0)).addressLine);
		ScopeXmlHandler scopes = new ScopeXmlHandler(2);
		cutThenWhole("<ArrayOfMKT><MKT category=\"cut\"><CodeNType><estateCode>S1</estateCode>",
				"<ArrayOfMKT><MKT category=\"whole\"><CodeNType><estateCode>S2</estateCode></CodeNType></MKT></ArrayOfMKT>", scopes::update);
		// The first group after the retry is the whole one, so nothing of the cut group, which had
		// no closing tags, survived.
		assertEquals("whole", ((ScopeGroup) scopes.getScopes().get(0)).category);
		PostParser post = new PostParser("P1001", ListingType.Sale);
		// update returns nothing, so it is wrapped in a Callable that returns null.
		cutThenWhole("<PostInDetail><code>cut</code>", "<PostInDetail><refNo>R1</refNo></PostInDetail>",
				() -> { post.update(); return null; });
		// code was only in the cut feed, so it must be null after the whole feed is parsed.
		assertNull(((PostDetail) post.getList().get(0)).code);
		PropertyFeedParser project = new PropertyFeedParser("NP001");
		cutThenWhole("<NewProp><Name>cut</Name>", "<NewProp><Address>A1</Address></NewProp>",
				() -> { project.update(); return null; });
		// Name was only in the cut feed. Address-only parsing must leave Name null.
		assertNull(((PropertyDetail) project.getItems().get(0)).Name);
	}
}
