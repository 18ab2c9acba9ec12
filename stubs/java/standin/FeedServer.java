/*
 * Reads the data file once, at construction, into per-kind row lists and code-keyed lookup maps.
 * Every request is then answered from those rows alone, so the list of received enquiries is the
 * only state that changes while the server runs.
 */
package standin;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the listing feed servers the app and its listing library talk to (PostSearch,
 * Post, Agentsearch, AllScopes, TopEstates, TopScopes, areaBuilding, Handler1 deals, NewPropSearch,
 * NewProp, Enquiry, template.aspx pages and every image URL the feeds hand out). It is a small HTTP
 * server on 127.0.0.1 used as the JVM's HTTP proxy, so the app's URLs stay as written: the request
 * line carries the absolute URL and the server dispatches on its last path segment, lower-cased,
 * ignoring the host. Every answer is computed from stubs/data/feeds.xml and the query in the shapes
 * the app's parsers expect; each XML item carries the field names of the app's
 * parsers and of the com.pelrolio.listing item classes at once, since every parser ignores
 * elements it does not know. Images are generated solid-colour PNGs.
 */
public final class FeedServer {

	private static final int PAGE_SIZE = 10;
	private static final String IMG = "http://img.listings.example/";
	private static final String NEWPROP_PREFIX = IMG + "newprop/";
	private static final String SITE = "http://www.agency.example/cms/template.aspx?series=62";
	private static final String[] ZONES = { "HK", "KL", "NE", "NW" };

	private static FeedServer instance;

	private final HttpServer http;
	private final List<Map<String, String>> enquiries = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, List<Row>> rows = new HashMap<>();
	private final Map<String, Row> zoneBy = new HashMap<>(), scopeBy = new HashMap<>(),
			estateBy = new HashMap<>(), agentBy = new HashMap<>(), postBy = new HashMap<>(),
			projectBy = new HashMap<>();

	/** One data row: the attributes of one element of the data file; absent → "" / 0. */
	private static final class Row extends HashMap<String, String> {
		String s(String k) { String v = get(k); return v == null ? "" : v; }
		double d(String k) { return num(get(k)); }
		int i(String k) { return (int) d(k); }
		List<String> list(String k, String sep) {
			List<String> out = new ArrayList<>();
			for (String p : s(k).split(sep)) if (!p.trim().isEmpty()) out.add(p.trim());
			return out;
		}
	}

	/**
	 * Starts the stand-in on the first call (127.0.0.1, a free port) and makes it the JVM's HTTP
	 * proxy (http.proxyHost / http.proxyPort); later calls return the same server and set the two
	 * properties again.
	 */
	public static synchronized FeedServer useAsProxy() {
		if (instance == null) {
			try {
				instance = new FeedServer(dataFile());
			} catch (Exception e) {
				throw new IllegalStateException("FeedServer could not start: " + e, e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(instance.port()));
		return instance;
	}

	/** The port the stand-in listens on (127.0.0.1). */
	public int port() {
		return http.getAddress().getPort();
	}

	/** Decoded query parameters of every Enquiry.ashx request received so far, in order. */
	public List<Map<String, String>> enquiries() {
		synchronized (enquiries) {
			return new ArrayList<>(enquiries);
		}
	}

	private FeedServer(File data) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
		Element root = dbf.newDocumentBuilder().parse(data).getDocumentElement();
		NodeList nodes = root.getChildNodes();
		for (int n = 0; n < nodes.getLength(); n++) {
			if (nodes.item(n).getNodeType() != Node.ELEMENT_NODE) continue;
			Element e = (Element) nodes.item(n);
			Row r = new Row();
			NamedNodeMap atts = e.getAttributes();
			for (int a = 0; a < atts.getLength(); a++) r.put(atts.item(a).getNodeName(), atts.item(a).getNodeValue());
			rows.computeIfAbsent(e.getTagName(), k -> new ArrayList<>()).add(r);
		}
		for (Row r : all("zone")) zoneBy.put(r.s("code"), r);
		for (Row r : all("scope")) scopeBy.put(r.s("code"), r);
		for (Row r : all("estate")) estateBy.put(r.s("code"), r);
		for (Row r : all("agent")) agentBy.put(r.s("license").toUpperCase(Locale.ROOT), r);
		for (Row r : all("post")) postBy.put(r.s("ID"), r);
		for (Row r : all("newprop")) projectBy.put(r.s("id"), r);

		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread t = new Thread(task, "FeedServer"); t.setDaemon(true); return t;
		}));
		http.createContext("/", this::handle);
		// the dispatcher thread inherits the daemon flag of the thread that starts the server
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	private static File dataFile() throws Exception {
		File f = new File(System.getProperty("user.dir"), "stubs/data/feeds.xml");
		if (f.isFile()) return f;
		// e.g. <basedir>/target/test-classes → <basedir>/stubs/data
		File dir = new File(FeedServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		for (; dir != null; dir = dir.getParentFile()) {
			f = new File(dir, "stubs/data/feeds.xml");
			if (f.isFile()) return f;
		}
		throw new IOException("stubs/data/feeds.xml not found");
	}

	private List<Row> all(String kind) {
		return rows.getOrDefault(kind, Collections.emptyList());
	}

	// ------------------------------------------------------------------ dispatch

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "text/xml; charset=utf-8";
		byte[] body;
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath() == null ? "" : uri.getRawPath();
			String seg = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
			Map<String, String> raw = query(uri.getRawQuery());
			Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			q.putAll(raw);
			String xml = null;
			switch (seg) {
			case "postsearch.ashx": xml = postSearch(q); break;
			case "post.ashx": xml = postDetail(q); break;
			case "agentsearch.ashx": xml = agentSearch(q); break;
			case "allscopes.ashx": xml = allScopes(); break;
			case "topestates.ashx": xml = topEstates(q); break;
			case "topscopes.ashx": xml = topScopes(q); break;
			case "areabuilding.ashx": xml = areaBuilding(q); break;
			case "handler1.ashx": xml = "detailsummary".equalsIgnoreCase(q.get("fun")) ? deals(q) : null; break;
			case "newpropsearch.ashx": xml = newPropSearch(q); break;
			case "newprop.ashx": xml = newProp(q); break;
			case "enquiry.ashx": enquiries.add(Collections.unmodifiableMap(raw)); xml = "<Result>OK</Result>"; break;
			case "template.aspx": type = "text/html; charset=utf-8"; xml = page(q); break;
			default:
				if (seg.matches(".*\\.(png|jpe?g|gif)")) {
					send(ex, 200, "image/png", png(colourOf(path)));
					return;
				}
			}
			if (xml == null) {
				status = 404;
				type = "text/plain; charset=utf-8";
				body = "not found".getBytes(StandardCharsets.UTF_8);
			} else {
				String head = type.startsWith("text/xml") ? "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" : "";
				body = (head + xml).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain; charset=utf-8";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		send(ex, status, type, body);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null) return q;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			q.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ------------------------------------------------------------------ posts

	private Row estateOf(Row post) { return estateBy.getOrDefault(post.s("estate"), new Row()); }
	private Row scopeOf(Row estate) { return scopeBy.getOrDefault(estate.s("scope"), new Row()); }
	private Row zoneOf(Row estate) { return zoneBy.getOrDefault(estate.s("zone"), new Row()); }

	private List<Row> agentsOf(Row post) {
		List<Row> out = new ArrayList<>();
		for (String lic : post.list("agents", "\\s+")) {
			Row a = agentBy.get(lic.toUpperCase(Locale.ROOT));
			if (a != null) out.add(a);
		}
		return out;
	}

	private List<String> photosOf(Row post) {
		List<String> captions = post.list("photos", ";");
		return captions.isEmpty() ? Arrays.asList("客廳", "睡房") : captions;
	}

	/** Listings matching every filter present; lat/long results come nearest first. */
	private List<Row> findPosts(Map<String, String> q, String pt, double[] point) {
		String code = q.getOrDefault("code", "").trim(), type = q.getOrDefault("type", "").trim();
		String alic = q.getOrDefault("alic", "").trim();
		Set<String> refs = null;
		if (q.containsKey("ref")) {
			refs = new HashSet<>();
			for (String r : q.get("ref").split(",")) if (!r.trim().isEmpty()) refs.add(r.trim());
		}
		List<String> keys = new ArrayList<>();
		for (String k : q.getOrDefault("key", "").trim().split("\\s+")) if (!k.isEmpty()) keys.add(k.toLowerCase(Locale.ROOT));
		int rooms = (int) num(q.get("rmCnt"));
		double radius = num(q.get("aradius"));
		if (radius <= 0) radius = 1000;

		List<Row> hits = new ArrayList<>();
		for (Row p : all("post")) {
			Row e = estateOf(p), s = scopeOf(e);
			if ("s".equals(pt) && p.d("price") <= 0) continue;
			if ("r".equals(pt) && p.d("rent") <= 0) continue;
			if (!code.isEmpty()) {
				boolean byEstate = e.s("code").equalsIgnoreCase(code), byScope = s.s("code").equalsIgnoreCase(code);
				if ("E".equalsIgnoreCase(type) ? !byEstate : "S".equalsIgnoreCase(type) ? !byScope : !(byEstate || byScope)) continue;
			}
			if (!alic.isEmpty() && !p.list("agents", "\\s+").stream().anyMatch(alic::equalsIgnoreCase)) continue;
			if (refs != null && !refs.contains(p.s("refNo"))) continue;
			if (!keys.isEmpty()) {
				String hay = String.join(" ", e.s("nameTc"), e.s("nameEn"), p.s("blg"), s.s("nameTc"), s.s("nameEn"),
						e.s("address")).toLowerCase(Locale.ROOT);
				if (!keys.stream().allMatch(hay::contains)) continue;
			}
			if (rooms > 0 && p.i("rooms") != rooms) continue;
			if (outside(q, "minP", "maxP", p.d("price")) || outside(q, "minR", "maxR", p.d("rent"))
					|| outside(q, "minS", "maxS", p.d("area"))) continue;
			if (point != null && distance(point, e) > radius) continue;
			hits.add(p);
		}
		if (point != null) hits.sort(Comparator.comparingDouble(p -> distance(point, estateOf(p))));
		return hits;
	}

	private static boolean outside(Map<String, String> q, String lo, String hi, double v) {
		double min = num(q.get(lo)), max = num(q.get(hi));
		return (min > 0 && v < min) || (max > 0 && v > max);
	}

	private static double[] point(Map<String, String> q) {
		if (!q.containsKey("lat") || !q.containsKey("long")) return null;
		return new double[] { num(q.get("lat")), num(q.get("long")) };
	}

	private static double distance(double[] from, Row estate) {
		double la1 = Math.toRadians(from[0]), la2 = Math.toRadians(estate.d("lat"));
		double dla = la2 - la1, dlo = Math.toRadians(estate.d("long") - from[1]);
		double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Number of the agent's listings over both tabs (sale results + rent results of alic=). */
	private int postCount(Row agent) {
		Map<String, String> q = Map.of("alic", agent.s("license"));
		return findPosts(q, "s", null).size() + findPosts(q, "r", null).size();
	}

	private String postSearch(Map<String, String> q) {
		String pt = q.getOrDefault("pt", "").trim().toLowerCase(Locale.ROOT);
		double[] point = point(q);
		List<Row> hits = findPosts(q, pt, point);
		int from = 0, to = hits.size();
		if (point == null) { // GPS answers are not paged; bookmark (ref) answers start at sii, with no page cap
			from = Math.min(Math.max(0, (int) num(q.get("sii"))), hits.size());
			if (!q.containsKey("ref")) to = Math.min(from + PAGE_SIZE, hits.size());
		}
		StringBuilder x = new StringBuilder("<ArrayOfPost>\n");
		for (int n = from; n < to; n++) post(x, hits.get(n), pt, point, n + 1);
		return x.append("</ArrayOfPost>").toString();
	}

	private static boolean rentalView(Row p, String pt) {
		return "r".equals(pt) || (!"s".equals(pt) && p.d("price") <= 0);
	}

	/** Elements shared by a search Post and PostInDetail. */
	private void common(StringBuilder x, Row p) {
		Row e = estateOf(p), s = scopeOf(e);
		double area = p.d("area"), net = p.d("nSize"), price = p.d("price"), rent = p.d("rent");
		els(x, "ID", p.s("ID"), "refNo", p.s("refNo"), "thumb", IMG + "posts/" + p.s("ID") + "_t.png",
				"bigestCName", e.s("nameTc"), "estCName", e.s("nameTc"), "blgCName", p.s("blg"),
				"scpCName", s.s("nameTc"), "unit", p.s("unit"), "roomCount", p.i("rooms"), "suiteCount", p.i("suites"),
				"area", num(area), "nSize", num(net), "NSizeRatio", num(area > 0 ? net / area * 100 : 0),
				"approx", Boolean.parseBoolean(p.s("approx")), "price", num(price),
				"unitPrice", num(area > 0 ? price / area : 0), "rental", num(rent),
				"unitRental", num(area > 0 ? rent / area : 0));
	}

	private static String floorLevel(Row p) {
		int f = p.i("floor");
		return f <= 0 ? "" : f <= 10 ? "低層" : f <= 25 ? "中層" : "高層";
	}

	private String summary(Row p) {
		Row e = estateOf(p);
		String money = p.d("price") > 0 ? "售$" + num(p.d("price") / 10000) + "萬" : "";
		if (p.d("rent") > 0) money += (money.isEmpty() ? "" : " ") + "租$" + num(p.d("rent"));
		return String.format("%s %s %d房 %s呎 %s", e.s("nameTc"), p.s("blg"), p.i("rooms"), num(p.d("area")), money);
	}

	private void post(StringBuilder x, Row p, String pt, double[] point, int rank) {
		Row e = estateOf(p), s = scopeOf(e);
		List<Row> agents = agentsOf(p);
		Row a = agents.isEmpty() ? new Row() : agents.get(0);
		boolean rental = rentalView(p, pt);
		String title = e.s("nameTc") + " " + p.s("blg");
		String floor = p.i("floor") > 0 ? p.i("floor") + "樓 " + floorLevel(p) : "";
		x.append("<Post>");
		common(x, p);
		els(x, "address", e.s("address"), "postType", rental ? "R" : "S", "posttype", rental ? "R" : "S");
		// com.pelrolio.listing PropertyItem / PostListing / PostItem
		els(x, "statusText", rental ? "放租" : "放售", "addressLine", e.s("address"), "districtName", s.s("nameTc"),
				"district", s.s("nameTc"), "region", zoneOf(e).s("nameTc"),
				"sizeText", "建築 " + num(p.d("area")) + "呎 / 實用 " + num(p.d("nSize")) + "呎", "floorText", floor,
				"floor", p.i("floor"), "saleType", rental ? "Rental" : "Sale", "status", rental ? "放租" : "放售",
				"bedrooms", p.i("rooms"), "title", title,
				"reference", p.s("refNo"), "description", summary(p),
				"features", String.join(" ", p.s("view"), p.s("dir"), p.s("chars")).trim(), "agentName", a.s("nameTc"),
				"agentPhone", a.s("contact"), "agent", a.s("nameTc"), "phone", a.s("contact"),
				"contactPhone", a.s("contact"), "contactEmail", a.s("email"), "latitude", e.s("lat"),
				"longitude", e.s("long"));
		if (point != null) el(x, "distance", num(distance(point, e)));
		els(x, "rank", rank, "listingDate", p.s("date"));
		x.append("</Post>\n");
	}

	private String postDetail(Map<String, String> q) {
		Row p = postBy.get(q.getOrDefault("ID", "").trim());
		if (p == null) return null;
		String pt = q.getOrDefault("pt", "").trim().toLowerCase(Locale.ROOT);
		Row e = estateOf(p);
		StringBuilder x = new StringBuilder("<PostInDetail>\n");
		common(x, p);
		els(x, "code", e.s("code"), "type", "E", "namec", e.s("nameTc") + " " + p.s("blg"),
				"namee", e.s("nameEn") + ", Flat " + p.s("unit"), "Address", e.s("address"),
				"floorLevel", floorLevel(p), "cview", p.s("view"), "cdirection", p.s("dir"),
				"ccharacteristics", p.s("chars"), "fb_d", summary(p), "fb_p", IMG + "posts/" + p.s("ID") + "_t.png",
				"fb_t", e.s("nameTc") + p.s("blg"), "fb_u", SITE + "&post=" + p.s("ID"),
				"posttype", rentalView(p, pt) ? "R" : "S");
		x.append('\n');
		List<String> captions = photosOf(p);
		for (String group : new String[] { "photos", "photosLarge" }) {
			x.append('<').append(group).append('>');
			for (int n = 0; n < captions.size(); n++) {
				String url = IMG + "posts/" + p.s("ID") + "_" + (n + 1) + ("photos".equals(group) ? "_t" : "") + ".png";
				x.append("<Photo Caption=\"").append(esc(captions.get(n))).append("\">");
				els(x, "Path", url, "url", url); // url: PostPhoto.url of the listing library
				x.append("</Photo>");
			}
			x.append("</").append(group).append(">\n");
		}
		for (Row a : agentsOf(p)) agent(x, a);
		return x.append("</PostInDetail>").toString();
	}

	/** One Agent element: the app's fields and the listing library's Agent fields. */
	private void agent(StringBuilder x, Row a) {
		String lic = a.s("license");
		x.append("<Agent>");
		els(x, "nameEn", a.s("nameEn"), "nameTc", a.s("nameTc"), "license", lic, "branch", a.s("branch"),
				"branchContact", a.s("branchContact"), "contact", a.s("contact"), "email", a.s("email"),
				"image", IMG + "agents/" + lic + ".png", "postCnt", postCount(a), "company", a.s("branch"),
				"name", a.s("nameTc") + " " + a.s("nameEn"), "phone", a.s("branchContact"), "mobile", a.s("contact"),
				"licence", lic);
		x.append("</Agent>\n");
	}

	private String agentSearch(Map<String, String> q) {
		String alic = q.getOrDefault("alic", "").trim(), name = q.getOrDefault("name", "").trim().toLowerCase(Locale.ROOT);
		String code = q.getOrDefault("code", "").trim(), type = q.getOrDefault("type", "").trim();
		String scope = code;
		if ("E".equalsIgnoreCase(type) || (!type.equalsIgnoreCase("S") && estateBy.containsKey(code)))
			scope = estateBy.getOrDefault(code, new Row()).s("scope");
		StringBuilder x = new StringBuilder("<ArrayOfAgent>\n");
		for (Row a : all("agent")) {
			if (!alic.isEmpty() && !a.s("license").equalsIgnoreCase(alic)) continue;
			if (!name.isEmpty() && !a.s("nameEn").toLowerCase(Locale.ROOT).contains(name) && !a.s("nameTc").contains(name)) continue;
			if (!code.isEmpty() && !a.list("scopes", "\\s+").stream().anyMatch(scope::equalsIgnoreCase)) continue;
			agent(x, a);
		}
		return x.append("</ArrayOfAgent>").toString();
	}

	// ------------------------------------------------------------------ scopes and estates

	private int listingsIn(Row estateOrScope, boolean scope) {
		int n = 0;
		for (Row p : all("post")) {
			Row e = estateOf(p);
			if (scope ? e.s("scope").equals(estateOrScope.s("code")) : e == estateOrScope) n++;
		}
		return n;
	}

	/** Rows of a kind whose attribute equals the value (ignoring case). */
	private List<Row> where(String kind, String attr, String value) {
		List<Row> out = new ArrayList<>();
		for (Row r : all(kind)) if (r.s(attr).equalsIgnoreCase(value)) out.add(r);
		return out;
	}

	private void scopeItem(StringBuilder x, Row s, boolean library) {
		x.append("<CodeNType>");
		els(x, "code", s.s("code"), "type", "S", "nameTc", s.s("nameTc"), "nameEn", s.s("nameEn"));
		if (library) { // Estate of the listing library
			els(x, "estateCode", s.s("code"), "estateTitle", s.s("nameTc"),
					"estateUrl", "http://apps.homes.example:1888/areaBuilding.ashx?f=t&code=" + s.s("code"));
		}
		x.append("</CodeNType>\n");
	}

	private void estateItem(StringBuilder x, Row e, boolean zone) {
		x.append("<CodeNType>");
		els(x, "code", e.s("code"), "type", "E", "nameTc", e.s("nameTc"), "nameEn", e.s("nameEn"));
		if (zone) el(x, "scp_mkte", e.s("zone"));
		x.append("</CodeNType>\n");
	}

	private String allScopes() {
		StringBuilder x = new StringBuilder("<Scopes>\n");
		for (String z : ZONES) {
			x.append("<MKT category=\"").append(z).append("\">\n");
			for (Row s : where("scope", "zone", z)) scopeItem(x, s, false);
			x.append("</MKT>\n");
		}
		return x.append("</Scopes>").toString();
	}

	private String topEstates(Map<String, String> q) {
		int count = q.containsKey("estCnt") ? (int) num(q.get("estCnt")) : 3;
		StringBuilder x = new StringBuilder("<ArrayOfCodeNType>\n");
		for (String z : ZONES) {
			List<Row> estates = where("estate", "zone", z);
			estates.sort(Comparator.comparingInt((Row e) -> -listingsIn(e, false)).thenComparing(e -> e.s("code")));
			for (Row e : estates.subList(0, Math.max(0, Math.min(count, estates.size())))) estateItem(x, e, true);
		}
		return x.append("</ArrayOfCodeNType>").toString();
	}

	private String topScopes(Map<String, String> q) {
		int count = q.containsKey("scopeCnt") ? (int) num(q.get("scopeCnt")) : 20;
		String zone = q.getOrDefault("zone", "").trim();
		boolean flat = !zone.isEmpty() && !"null".equalsIgnoreCase(zone);
		StringBuilder x = new StringBuilder(flat ? "<ArrayOfCodeNType>\n" : "<ArrayOfMKT>\n");
		for (String z : flat ? new String[] { zone } : ZONES) {
			List<Row> scopes = where("scope", "zone", z);
			scopes.sort(Comparator.comparingInt((Row s) -> -listingsIn(s, true)).thenComparing(s -> s.s("code")));
			if (!flat) x.append("<MKT category=\"").append(z).append("\">\n");
			for (Row s : scopes.subList(0, Math.max(0, Math.min(count, scopes.size())))) scopeItem(x, s, true);
			if (!flat) x.append("</MKT>\n");
		}
		return x.append(flat ? "</ArrayOfCodeNType>" : "</ArrayOfMKT>").toString();
	}

	private String areaBuilding(Map<String, String> q) {
		String code = q.getOrDefault("code", "").trim();
		boolean byZone = "district".equalsIgnoreCase(q.get("fun")) || zoneBy.containsKey(code.toUpperCase(Locale.ROOT));
		StringBuilder x = new StringBuilder("<ArrayOfCodeNType>\n");
		for (Row e : where("estate", byZone ? "zone" : "scope", code)) estateItem(x, e, false);
		return x.append("</ArrayOfCodeNType>").toString();
	}

	// ------------------------------------------------------------------ recent deals

	private String deals(Map<String, String> q) {
		String code = q.getOrDefault("code", "").trim(), type = q.getOrDefault("type", "E").trim();
		List<Row> found = new ArrayList<>();
		for (Row d : all("deal")) {
			Row e = estateBy.getOrDefault(d.s("estate"), new Row());
			if ("S".equalsIgnoreCase(type) ? e.s("scope").equalsIgnoreCase(code) : e.s("code").equalsIgnoreCase(code)) found.add(d);
		}
		found.sort(Comparator.comparing((Row d) -> d.s("date")).reversed());
		int start = Math.max(0, (int) num(q.get("start")));
		int end = q.containsKey("end") ? (int) num(q.get("end")) : start + 2;
		StringBuilder x = new StringBuilder("<NewDataSet>\n");
		for (int n = start; n <= end && n < found.size(); n++) {
			Row d = found.get(n), e = estateBy.getOrDefault(d.s("estate"), new Row());
			double price = d.d("consider"), gross = d.d("garea"), net = d.d("narea");
			String[] ymd = d.s("date").split("-");
			x.append("<Table>");
			els(x, "code", e.s("code"), "type", "E", "rft_narea", num(net),
					"rft_uprice", num(net > 0 ? price / net : 0), "nature", d.s("nature"),
					"int_garea", Math.round(gross), "int_uprice", gross > 0 ? Math.round(price / gross) : 0,
					"yx_axis", d.s("yx"), "zzz", "", "consider", num(price),
					"displayDate", ymd.length == 3 ? ymd[2] + "/" + ymd[1] + "/" + ymd[0] : d.s("date"),
					"address", d.s("address"), "show_rvd", net > 0 ? 1 : 0,
					"txType", d.s("nature").contains("租") ? "R" : "S");
			x.append("</Table>\n");
		}
		return x.append("</NewDataSet>").toString();
	}

	// ------------------------------------------------------------------ new projects

	private static boolean inGroup(Row np, String group) {
		switch (group) {
		case "": return true;
		case "home": return Boolean.parseBoolean(np.s("featured"));
		case "hk": return "HK".equals(np.s("zone"));
		case "kl": return "KL".equals(np.s("zone"));
		case "nt": return "NE".equals(np.s("zone")) || "NW".equals(np.s("zone"));
		default: return false;
		}
	}

	private String newPropSearch(Map<String, String> q) {
		String group = q.getOrDefault("rankGroup", "").trim().toLowerCase(Locale.ROOT);
		StringBuilder x = new StringBuilder("<ArrayOfNewProp>\n");
		for (Row np : all("newprop")) {
			if (!inGroup(np, group)) continue;
			x.append("<NewProp>");
			els(x, "id", np.s("id"), "Name", np.s("Name"), "Address", np.s("Address"), "Prefix", NEWPROP_PREFIX,
					"Thumb", np.s("id") + "/thumb.png",
					"Url", "http://www.property-agency.example/cms/template.aspx?series=124&id=" + np.s("id"));
			x.append("</NewProp>\n");
		}
		return x.append("</ArrayOfNewProp>").toString();
	}

	private String newProp(Map<String, String> q) {
		Row np = projectBy.get(q.getOrDefault("id", "").trim());
		if (np == null) return null;
		String id = np.s("id"), name = np.s("Name");
		StringBuilder x = new StringBuilder("<ArrayOfNewProp>\n<NewProp>\n");
		for (String f : new String[] { "id", "Name", "DeveloperName", "Address", "Size" }) el(x, f, np.s(f));
		els(x, "Prefix", NEWPROP_PREFIX, "Thumb", id + "/thumb.png", "BlockCnt", np.s("BlockCnt"),
				"UnitCnt", np.i("UnitCnt"));
		for (String f : new String[] { "FloorCnt", "Layout", "StartDate" }) el(x, f, np.s(f));
		x.append('\n');
		// photos: app fields Full/Thumb and library PhotoInfo title/description both sit inside Suffix
		String[][] groups = { { "Images", "images", "img" }, { "FloorPlans", "plans", "fp" } };
		for (String[] g : groups) {
			List<String> captions = np.list(g[1], ";");
			if (captions.isEmpty()) continue;
			x.append('<').append(g[0]).append('>');
			for (int n = 0; n < captions.size(); n++) {
				String c = captions.get(n), file = id + "/" + g[2] + (n + 1);
				x.append("<Photo Caption=\"").append(esc(c)).append("\"><Suffix>");
				els(x, "Full", file + ".png", "Thumb", file + "_t.png", "title", c, "description", name + " " + c);
				x.append("</Suffix></Photo>");
			}
			x.append("</").append(g[0]).append(">\n");
		}
		List<String> branches = np.list("branches", ";");
		if (!branches.isEmpty()) {
			x.append("<Branches>");
			for (String b : branches) {
				String[] f = Arrays.copyOf(b.split(","), 4);
				x.append("<Branch>");
				els(x, "Name", f[0], "Contact", f[1], "enquiry", f[2], "branchName", f[0], "branchPhone", f[1],
						"branchAddress", f[3] == null ? "" : f[3]);
				x.append("</Branch>");
			}
			x.append("</Branches>\n");
		}
		List<String> videos = np.list("videos", ";");
		if (!videos.isEmpty()) {
			x.append("<Videos>");
			for (int n = 0; n < videos.size(); n++) {
				String base = NEWPROP_PREFIX + id + "/v" + (n + 1);
				x.append("<Video>");
				els(x, "VideoUrl", base + ".mp4", "VideoThumb", base + ".png", "VideoTitle", videos.get(n),
						"title", videos.get(n), "description", name + " " + videos.get(n), "url", base + ".mp4");
				x.append("</Video>");
			}
			x.append("</Videos>\n");
		}
		x.append("<Enquiry>"); // no whitespace between the strings: the parser keeps it
		for (String mail : np.list("enquiry", ";")) el(x, "string", mail);
		x.append("</Enquiry>\n");
		String[][] files = { { "PriceList", "prices", "price" }, { "PropCatalog", "catalogs", "catalog" } };
		for (String[] g : files) {
			List<String> captions = np.list(g[1], ";");
			if (captions.isEmpty()) continue;
			x.append('<').append(g[0]).append('>');
			for (int n = 0; n < captions.size(); n++) {
				String url = NEWPROP_PREFIX + id + "/" + g[2] + (n + 1) + ".pdf";
				x.append("<Link caption=\"").append(esc(captions.get(n))).append("\">");
				els(x, "Url", url, "link", url); // link: FileLink.link of the listing library
				x.append("</Link>");
			}
			x.append("</").append(g[0]).append(">\n");
		}
		return x.append("</NewProp>\n</ArrayOfNewProp>").toString();
	}

	// ------------------------------------------------------------------ pages and images

	private static String page(Map<String, String> q) {
		String series = esc(q.getOrDefault("series", ""));
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>物業資訊</title></head>"
				+ "<body><h1>物業資訊</h1><p>本頁由本地替身伺服器提供 (series " + series + ")。</p></body></html>\n";
	}

	/** Agent photos blue, new-project images green, thumbnails orange, full-size photos purple. */
	private static int colourOf(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.contains("/agents/")) return 0x3465A4;
		if (p.contains("/newprop/")) return 0x2E8B57;
		if (p.matches(".*_t\\.[a-z]+")) return 0xE69138;
		return 0x9966CC;
	}

	private static byte[] png(int rgb) throws IOException {
		int w = 64, h = 48;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, o = 0; y < h; y++) {
			raw[o++] = 0; // filter: none
			for (int n = 0; n < w; n++) {
				raw[o++] = (byte) (rgb >> 16);
				raw[o++] = (byte) (rgb >> 8);
				raw[o++] = (byte) rgb;
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ------------------------------------------------------------------ helpers

	/** A number from a query or data value; accepts a decimal comma; absent or bad → 0. */
	private static double num(String s) {
		if (s == null || s.trim().isEmpty()) return 0;
		try {
			double v = Double.parseDouble(s.trim().replace(',', '.'));
			return Double.isNaN(v) || Double.isInfinite(v) ? 0 : v;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Plain decimal text (no exponent, no grouping, at most 2 decimals). */
	private static String num(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** Appends name/value pairs as elements. */
	private static void els(StringBuilder x, Object... pairs) {
		for (int n = 0; n + 1 < pairs.length; n += 2) el(x, (String) pairs[n], pairs[n + 1]);
	}

	private static void el(StringBuilder x, String name, Object value) {
		x.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
