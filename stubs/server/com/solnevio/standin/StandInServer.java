/*
 * Stands in for the store's servers, which cannot be had: the market API, the search service, the
 * user service, the stat endpoints and the image and download hosts. One com.sun.net.httpserver
 * program on 127.0.0.1:80 routing by path (the same API appears under several host names;
 * stubs/hosts maps them all to 127.0.0.1), plus a TLS server on 127.0.0.1:443 with the same routes
 * for the https hosts (certificate standin.p12, trusted by the test JVM through javax.net.ssl.trustStore;
 * SdkSignIn adds the SDK's routes). Every answer is computed from catalog.json and from the state
 * kept in memory (users, comments, votes, user stats, reports). Images are one plain PNG; downloads
 * are generated: an .apk per app and, per data package, a .zpk the app's installer can open.
 */
package com.solnevio.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class StandInServer {
	/**
	 * The state lives in the system properties, made of java.util types only, so that every
	 * Robolectric sandbox (each loads this class anew) shares the one running server and its state.
	 */
	private static final String STATE = "com.solnevio.standin.state";
	private static final String PASSWORD = "standin";
	private static JSONObject catalog;
	private static String cdn;
	private static final Map<Integer, JSONObject> apps = new LinkedHashMap<>();
	private static final Map<String, byte[]> files = new HashMap<>();
	private static byte[] png;

	public static synchronized void start() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(STATE) != null) {
				return;
			}
			try {
				load();
				InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
				HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
				http.createContext("/", StandInServer::handle);
				http.setExecutor(Executors.newFixedThreadPool(4, r -> daemon(r)));
				HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(tls()));
				https.setExecutor(Executors.newFixedThreadPool(2, r -> daemon(r)));
				https.createContext("/", StandInServer::handle);
				SdkSignIn.register(http, https);
				http.start();
				https.start();
				System.getProperties().put(STATE, newState());
			} catch (Exception e) {
				throw new IllegalStateException("the stand-in server cannot start", e);
			}
		}
	}

	/** Forgets users, votes, user stats and reports; comments go back to the catalog's. */
	public static void reset() {
		Map<String, Object> s = state();
		synchronized (s) {
			s.putAll(newState());
		}
	}

	/** What /stat.html, /tools/report.html and /gamecenter/restpawd.do received, oldest first. */
	public static List<Map<String, String>> reports() {
		Map<String, Object> s = state();
		synchronized (s) {
			return new ArrayList<>(list(s, "reports"));
		}
	}

	/** The next request whose path ends with pathEnd is answered with HTTP 500 (each pathEnd asked for fails one). */
	public static void failNext(String pathEnd) {
		Map<String, Object> s = state();
		synchronized (s) {
			((Set<String>) s.get("fail")).add(pathEnd);
		}
	}

	/** The next request whose path ends with pathEnd is answered with HTTP 200 and an HTML error page. */
	public static void errorPageNext(String pathEnd) {
		Map<String, Object> s = state();
		synchronized (s) {
			((Set<String>) s.get("errorPage")).add(pathEnd);
		}
	}

	/** Answers as failNext or errorPageNext asked for this request's path, closes the exchange and says true. */
	static boolean failing(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, Object> s = state();
		boolean errorPage;
		synchronized (s) {
			Set<String> fail = (Set<String>) s.get("fail");
			Set<String> pages = (Set<String>) s.get("errorPage");
			errorPage = pages.stream().filter(path::endsWith).findFirst().map(pages::remove).orElse(false);
			if (!errorPage && !fail.stream().filter(path::endsWith).findFirst().map(fail::remove).orElse(false)) {
				return false;
			}
		}
		if (errorPage) {
			send(x, 200, "text/html", "<html><body>Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8));
		} else {
			send(x, 500, "text/plain", "failure asked for".getBytes(StandardCharsets.UTF_8));
		}
		x.close();
		return true;
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stand-in server");
		t.setDaemon(true);
		return t;
	}

	private static Map<String, Object> state() {
		start();
		return shared();
	}

	private static Map<String, Object> shared() {
		return (Map<String, Object>) System.getProperties().get(STATE);
	}

	private static <T> List<T> list(Map<String, Object> s, String key) {
		return (List<T>) s.get(key);
	}

	private static Map<String, Object> newState() {
		load();
		Map<String, Object> s = new HashMap<>();
		s.put("users", new LinkedHashMap<String, Map<String, String>>());
		s.put("votes", new HashMap<Integer, int[]>());
		s.put("stats", new HashMap<String, Map<String, List<Integer>>>());
		s.put("reports", new ArrayList<Map<String, String>>());
		s.put("fail", new HashSet<String>());
		s.put("errorPage", new HashSet<String>());
		List<Map<String, String>> comments = new ArrayList<>();
		for (Object o : catalog.getJSONArray("comments")) {
			JSONObject c = (JSONObject) o;
			JSONObject a = apps.get(c.getIntValue("app"));
			Map<String, String> m = new HashMap<>();
			m.put("refId", c.getString("app"));
			m.put("refType", isGame(a) ? "2" : "1");
			m.put("userName", c.getString("user"));
			m.put("content", c.getString("content"));
			m.put("createdTimeV", c.getString("time"));
			m.put("face", cdn + "/face/default.png");
			comments.add(m);
		}
		s.put("comments", comments);
		return s;
	}

	// ---- the catalog and the generated files

	private static synchronized void load() {
		if (catalog != null) {
			return;
		}
		try (InputStream in = StandInServer.class.getResourceAsStream("/catalog.json")) {
			catalog = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			cdn = catalog.getString("cdn");
			png = png(64, 64, 0x5b8fd6);
			for (Object o : catalog.getJSONArray("apps")) {
				JSONObject a = (JSONObject) o;
				int id = a.getIntValue("id");
				String pkg = a.getString("pkg");
				byte[] apk = apk(pkg, a.getIntValue("vc"), a.getString("ver"), a.getIntValue("kb"), id);
				String path = "/apk/" + pkg + "_" + a.getIntValue("vc") + ".apk";
				files.put(path, apk);
				a.put("_file", path);
				JSONArray packs = new JSONArray();
				JSONArray given = a.getJSONArray("packs");
				for (int i = 0; given != null && i < given.size(); i++) {
					JSONObject g = given.getJSONObject(i);
					String zpath = "/zpk/" + pkg + "_" + g.getString("mode") + ".zpk";
					files.put(zpath, zpk(a, g, apk));
					JSONObject d = new JSONObject();
					d.put("id", id * 10 + i + 1);
					d.put("cpuName", g.getString("cpu"));
					d.put("description", "适用于 " + g.getString("cpu") + " 显卡的机型");
					d.put("fileSize", files.get(zpath).length);
					d.put("convFileSize", sizeV(files.get(zpath).length));
					d.put("filePath", cdn + zpath);
					d.put("fullFilePath", cdn + zpath);
					packs.add(d);
					if (i == 0) {
						a.put("_file", zpath);
					}
				}
				a.put("_packs", packs);
				apps.put(id, a);
			}
			JSONObject self = catalog.getJSONObject("self");
			String path = "/update/pjgamecenter_" + self.getIntValue("vc") + ".apk";
			files.put(path, apk("com.solnevio.gamecenter", self.getIntValue("vc"), self.getString("ver"), self.getIntValue("kb"), 1));
			self.put("_file", path);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A zip with a (text) manifest and a payload of kb kilobytes, stored so its size is exact. */
	private static byte[] apk(String pkg, int vc, String ver, int kb, int seed) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			put(z, "AndroidManifest.xml", ("<manifest package=\"" + pkg + "\" versionCode=\"" + vc
					+ "\" versionName=\"" + ver + "\"/>\n").getBytes(StandardCharsets.UTF_8));
			byte[] payload = new byte[kb * 1024];
			new Random(seed).nextBytes(payload);
			put(z, "assets/payload.bin", payload);
		}
		return out.toByteArray();
	}

	/** The .zpk layout InstallThread reads: icon.png, solnevio.dat, pjgames.apk and the data files. */
	private static byte[] zpk(JSONObject a, JSONObject pack, byte[] apk) throws IOException {
		String pkg = a.getString("pkg");
		String manifest = "path=/Android/obb/" + pkg + "/\nappName=" + a.getString("name")
				+ "\nappVersionName=" + a.getString("ver") + "\nappVersionCode=" + a.getIntValue("vc")
				+ "\npackageName=" + pkg + "\nsdk=" + (a.containsKey("sdk") ? a.getIntValue("sdk") : 8) + "\nupdateDate="
				+ a.getString("date").substring(0, 10) + "\nmodes=" + pack.getString("mode") + "\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			put(z, "icon.png", png);
			put(z, "solnevio.dat", Base64.getEncoder().encode(manifest.getBytes(StandardCharsets.UTF_8)));
			put(z, "pjgames.apk", apk);
			byte[] data = new byte[pack.getIntValue("kb") * 1024];
			new Random(pack.getString("mode").hashCode()).nextBytes(data);
			put(z, "main." + a.getIntValue("vc") + "." + pkg + ".obb", data);
		}
		return out.toByteArray();
	}

	private static void put(ZipOutputStream z, String name, byte[] data) throws IOException {
		ZipEntry e = new ZipEntry(name);
		CRC32 crc = new CRC32();
		crc.update(data);
		e.setTime(1372636800000L);
		e.setMethod(ZipEntry.STORED);
		e.setSize(data.length);
		e.setCompressedSize(data.length);
		e.setCrc(crc.getValue());
		z.putNextEntry(e);
		z.write(data);
		z.closeEntry();
	}

	/** A plain one-colour PNG (RGB, 8 bits). */
	private static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(int4(data.length));
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static SSLContext tls() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin.p12")) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	// ---- HTTP

	private static void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			Map<String, String> p = params(x);
			Map<String, Object> s = shared();
			Object answer;
			synchronized (s) {
				if (failing(x)) {
					return;
				}
				answer = files.containsKey(path) || path.matches(".*\\.(png|jpg|jpeg|gif)") ? null : route(path, p, s);
			}
			if (files.containsKey(path)) {
				sendFile(x, files.get(path));
			} else if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
				send(x, 200, "image/png", png);
			} else if (answer == null) {
				send(x, 404, "text/plain", ("nothing found for " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				String text = answer instanceof String ? (String) answer : JSON.toJSONString(answer);
				send(x, 200, answer instanceof String ? "text/plain" : "application/json", text.getBytes(StandardCharsets.UTF_8));
			}
		} catch (IllegalArgumentException e) {
			send(x, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	/** The query and the urlencoded form body together, UTF-8. */
	private static Map<String, String> params(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String type = x.getRequestHeaders().getFirst("Content-Type");
		for (String part : (x.getRequestURI().getRawQuery() + "&" + (type == null || type.contains("urlencoded") ? body : "")).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? ";charset=UTF-8" : ""));
		if ("HEAD".equals(x.getRequestMethod())) {
			x.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			x.sendResponseHeaders(code, -1);
			return;
		}
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
	}

	/** A download, whole or from the "Range: bytes=from-[to]" asked for. */
	private static void sendFile(HttpExchange x, byte[] data) throws IOException {
		String range = x.getRequestHeaders().getFirst("Range");
		String type = "application/vnd.android.package-archive";
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.matches("bytes=\\d+-\\d*")) {
			send(x, 200, type, data);
			return;
		}
		String[] r = range.substring(6).split("-", -1);
		long from = Long.parseLong(r[0]);
		long to = r[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(r[1]), data.length - 1);
		if (from > to) {
			x.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(x, 416, "text/plain", new byte[0]);
			return;
		}
		x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(data, (int) from, part, 0, part.length);
		send(x, 206, type, part);
	}

	/** The answer for a path: a String (sent as text), a JSON value, or null (404). */
	private static Object route(String path, Map<String, String> p, Map<String, Object> s) {
		switch (path.endsWith(".do") ? path.substring(path.lastIndexOf('/')) : path) {
		case "/slider/list.html":
			return cycle(sliders("1".equals(p.get("type")) ? "soft" : "game"), p, 5);
		case "/slider.html":
			List<JSONObject> widget = new ArrayList<>();
			for (JSONObject b : sliders("game")) {
				widget.add(obj("gameId", b.get("id"), "imageUrl", b.get("fullCover")));
			}
			return widget;
		case "/game/list.html":
			return list(appsOf("game"), p);
		case "/soft/list.html":
			return list(appsOf("soft"), p);
		case "/cat/game.html":
			return categories("game");
		case "/cat/soft.html":
			return categories("soft");
		case "/soft/list-need.html":
			return essentials(num(p, "size", 3));
		case "/app/playing.html":
			return playing(p);
		case "/app/detail.html":
			JSONObject a = p.containsKey("id") ? apps.get(num(p, "id", 0)) : byPackage(p.get("packageName"));
			return a == null ? "app not exists." : details(a);
		case "/game/dataPackages.html":
			JSONObject withPacks = apps.get(num(p, "id", 0));
			return withPacks == null ? new JSONArray() : withPacks.getJSONArray("_packs");
		case "/topic/list-game.html":
			List<JSONObject> topics = new ArrayList<>();
			for (Object t : catalog.getJSONArray("topics")) {
				topics.add(topic((JSONObject) t));
			}
			return page(topics, p, "page", "size", 10);
		case "/topic/detail.html":
			return topicDetail(num(p, "id", 0));
		case "/comment/list.html":
			return comments(s, p);
		case "/comment/publish.html":
			return publish(s, p);
		case "/opinion/detail.html":
			return opinion(s, need(apps.get(num(p, "id", 0)), "no such app"));
		case "/opinion/save.html":
			return vote(s, p);
		case "/app/checkUpdate.html":
			return checkUpdate(p);
		case "/tools/selfUpdate.html":
			return selfUpdate(p.get("productCode"));
		case "/tools/report.html":
		case "/stat.html":
			return report(s, path, p);
		case "/fav/list.html":
			List<JSONObject> done = new ArrayList<>();
			for (int id : stat(s, need(p.get("userId"), "userId"), need(p.get("operation"), "operation"))) {
				done.add(listApp(apps.get(id)));
			}
			return page(done, p, "page", "size", 20);
		case "/hotSearch.do":
			return hotKeys(num(p, "hotsize", 16));
		case "/all.do":
			List<JSONObject> found = search(p.get("keyword"), null);
			int games = search(p.get("keyword"), "game").size();
			return obj("total", found.size(), "gameCount", games, "softCount", found.size() - games, "resultList", searchPage(found, p));
		case "/game.do":
			return searchPage(search(p.get("keyword"), "game"), p);
		case "/soft.do":
			return searchPage(search(p.get("keyword"), "soft"), p);
		case "/regist.do":
			return register(s, p);
		case "/login.do":
			return login(s, p);
		case "/restpawd.do":
			return findPassword(s, p);
		case "/centerinfo.do":
			return centerInfo(s, p);
		case "/stat.do":
			return userStat(s, p);
		case "/delcollect.do":
			List<Integer> collected = stat(s, need(p.get("userId"), "userId"), "COLLECT");
			for (String id : need(p.get("resid"), "resid").split(",")) {
				if (!id.trim().isEmpty()) {
					collected.remove(Integer.valueOf(id.trim()));
				}
			}
			return "true";
		default:
			return null;
		}
	}

	// ---- the market API

	private static boolean isGame(JSONObject a) {
		return "game".equals(a.getString("type"));
	}

	private static List<JSONObject> appsOf(String type) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject a : apps.values()) {
			if (type == null || type.equals(a.getString("type"))) {
				l.add(a);
			}
		}
		return l;
	}

	private static JSONObject byPackage(String pkg) {
		for (JSONObject a : apps.values()) {
			if (a.getString("pkg").equals(pkg)) {
				return a;
			}
		}
		return null;
	}

	/** Catalog downloads plus the users who downloaded it here. */
	private static long downloads(JSONObject a, String key) {
		long n = a.getLongValue(key);
		Map<String, Map<String, List<Integer>>> stats = (Map<String, Map<String, List<Integer>>>) shared().get("stats");
		for (Map<String, List<Integer>> user : stats.values()) {
			if (user.containsKey("DOWNLOAD") && user.get("DOWNLOAD").contains(a.getIntValue("id"))) {
				n++;
			}
		}
		return n;
	}

	private static Object list(List<JSONObject> l, Map<String, String> p) {
		String cat = p.get("catId");
		if (cat != null && !cat.isEmpty()) {
			int c = Integer.parseInt(cat);
			l.removeIf(a -> a.getIntValue("cat") != c);
		}
		String flag = p.getOrDefault("dataFlag", "");
		Comparator<JSONObject> newest = Comparator.comparing((JSONObject a) -> a.getString("date")).reversed();
		Comparator<JSONObject> most = Comparator.comparingLong((JSONObject a) -> downloads(a, "down")).reversed();
		switch (flag) {
		case "":
		case "new":
			l.sort(newest);
			break;
		case "big":
			l.removeIf(a -> a.getJSONArray("_packs").isEmpty());
			l.sort(newest);
			break;
		case "hot":
			l.sort(Comparator.comparingLong((JSONObject a) -> downloads(a, "week")).reversed());
			break;
		case "top_alone":
		case "top_net":
			l.removeIf(a -> a.getBooleanValue("net") != flag.equals("top_net"));
			l.sort(most);
			break;
		case "all_top":
		case "top100":
			l.sort(most);
			l = l.subList(0, Math.min(100, l.size()));
			break;
		case "push":
			List<JSONObject> grid = new ArrayList<>();
			for (JSONObject a : l) {
				if (a.getBooleanValue("push")) {
					grid.add(obj("id", a.get("id"), "shortName", a.get("name"), "fileSizeV",
							sizeV(files.get(a.getString("_file")).length), "cover", cdn + "/cover/" + a.get("id") + ".jpg"));
				}
			}
			return cycle(grid, p, 20);
		default:
			throw new IllegalArgumentException("unknown dataFlag " + flag);
		}
		return page(listApps(l), p, "page", "size", 20);
	}

	private static List<JSONObject> listApps(List<JSONObject> l) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : l) {
			out.add(listApp(a));
		}
		return out;
	}

	/** The ListApp shape (also the base of AppDetails and UpdateApp). */
	private static JSONObject listApp(JSONObject a) {
		int id = a.getIntValue("id");
		JSONArray packs = a.getJSONArray("_packs");
		JSONObject o = obj("id", id, "appType", isGame(a) ? "ANDROID_GAME" : "ANDROID_SOFT", "shortName", a.get("name"),
				"packageName", a.get("pkg"), "versionName", a.get("ver"), "versionCode", a.get("vc"));
		o.put("fileSize", files.get(a.getString("_file")).length);
		o.put("filePath", cdn + a.getString("_file"));
		o.put("iconPath", cdn + "/icon/" + id + ".png");
		o.put("isRecommand", a.getBooleanValue("push"));
		o.put("hasDataPackage", !packs.isEmpty());
		if (!packs.isEmpty()) {
			o.put("dataPackages", packs);
		}
		o.put("shortDesc", a.get("brief"));
		o.put("allDownCount", String.valueOf(downloads(a, "down")));
		o.put("releaseDate", a.get("date"));
		o.put("releaseDateV", a.getString("date").substring(0, 10));
		o.put("supportCheat", a.getBooleanValue("cheat"));
		o.put("supportBackup", a.getBooleanValue("backup"));
		return o;
	}

	private static JSONObject details(JSONObject a) {
		JSONObject o = listApp(a);
		int id = a.getIntValue("id");
		byte[] file = files.get(a.getString("_file"));
		o.put("name", a.get("name"));
		o.put("enName", a.get("en"));
		o.put("desc", a.get("desc"));
		o.put("fileSizeV", sizeV(file.length));
		o.put("language", a.get("lang"));
		o.put("compnay", a.get("company"));
		o.put("shareUser", a.get("sharer"));
		JSONArray perms = a.getJSONArray("perms");
		o.put("permissionList", perms);
		o.put("permissions", String.join(",", perms.toJavaList(String.class)));
		JSONArray shots = new JSONArray();
		for (int i = 1; i <= a.getIntValue("shots"); i++) {
			shots.add(obj("id", i, "shotUrl", cdn + "/shot/" + id + "_" + i + ".jpg", "shotUrl1", cdn + "/shot/" + id + "_" + i + "_s.jpg"));
		}
		o.put("screenShots", shots);
		o.put("opinion", opinion(shared(), a));
		o.put("categoryId", a.get("cat"));
		o.put("category", obj("id", a.get("cat"), "name", categoryName(a.getIntValue("cat"))));
		o.put("cover", cdn + "/cover/" + id + ".jpg");
		o.put("iconPath1", o.get("iconPath"));
		o.put("filePath1", o.get("filePath"));
		o.put("recordCount", a.getIntValue("records"));
		o.put("weekDownCount", downloads(a, "week"));
		o.put("lastUpdateTime", a.get("date"));
		o.put("updateDesc", a.get("update"));
		o.put("keyword", a.get("keywords"));
		o.put("netGame", a.getBooleanValue("net"));
		o.put("push", a.getBooleanValue("push"));
		o.put("need", a.getBooleanValue("need"));
		try {
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(file)) {
				md5.append(String.format("%02x", b));
			}
			o.put("md5", md5.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private static String categoryName(int id) {
		for (Object o : catalog.getJSONArray("categories")) {
			if (((JSONObject) o).getIntValue("id") == id) {
				return ((JSONObject) o).getString("name");
			}
		}
		return null;
	}

	private static List<JSONObject> categories(String type) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : catalog.getJSONArray("categories")) {
			JSONObject c = (JSONObject) o;
			if (type.equals(c.getString("type"))) {
				int count = 0;
				for (JSONObject a : apps.values()) {
					count += a.getIntValue("cat") == c.getIntValue("id") ? 1 : 0;
				}
				out.add(obj("id", c.get("id"), "name", c.get("name"), "icon", cdn + "/cat/" + c.get("id") + ".png", "count", count));
			}
		}
		return out;
	}

	/** Soft essentials grouped by category, at most perCat apps each, most downloaded first. */
	private static List<JSONObject> essentials(int perCat) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : categories("soft")) {
			List<JSONObject> l = appsOf("soft");
			l.removeIf(a -> !a.getBooleanValue("need") || a.getIntValue("cat") != c.getIntValue("id"));
			l.sort(Comparator.comparingLong((JSONObject a) -> downloads(a, "down")).reversed());
			if (!l.isEmpty()) {
				out.add(obj("cat", obj("id", c.get("id"), "name", c.get("name")), "apps", listApps(l.subList(0, Math.min(perCat, l.size())))));
			}
		}
		return out;
	}

	/** "Also playing": the apps of a type (and category) most downloaded this week. */
	private static List<JSONObject> playing(Map<String, String> p) {
		String type = p.get("appType");
		List<JSONObject> l = appsOf(type == null ? null : "2".equals(type) ? "game" : "soft");
		String cat = p.get("categoryId");
		if (cat != null && !cat.isEmpty()) {
			l.removeIf(a -> a.getIntValue("cat") != Integer.parseInt(cat));
		}
		l.sort(Comparator.comparingLong((JSONObject a) -> downloads(a, "week")).reversed());
		return listApps(l.subList(0, Math.min(num(p, "size", 8), l.size())));
	}

	private static List<JSONObject> sliders(String type) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : catalog.getJSONArray("sliders")) {
			JSONObject b = (JSONObject) o;
			if (type.equals(b.getString("type"))) {
				out.add(obj("id", b.get("app"), "fullCover", cdn + "/slider/" + b.get("app") + ".jpg"));
			}
		}
		return out;
	}

	private static JSONObject topic(JSONObject t) {
		return obj("id", t.get("id"), "logo", cdn + "/topic/" + t.get("id") + ".jpg", "title", t.get("title"),
				"count", t.getJSONArray("apps").size(), "desc", t.get("desc"), "createdTimeV", t.getString("date").substring(0, 16));
	}

	private static JSONObject topicDetail(int id) {
		for (Object o : catalog.getJSONArray("topics")) {
			JSONObject t = (JSONObject) o;
			if (t.getIntValue("id") == id) {
				JSONObject out = topic(t);
				List<JSONObject> refApps = new ArrayList<>();
				for (Object app : t.getJSONArray("apps")) {
					refApps.add(listApp(apps.get(((Number) app).intValue())));
				}
				out.put("refApps", refApps);
				return out;
			}
		}
		return null;
	}

	// ---- comments and votes

	private static List<Map<String, String>> comments(Map<String, Object> s, Map<String, String> p) {
		String refId = need(p.get("refId"), "refId");
		String refType = p.get("refType");
		List<Map<String, String>> all = list(s, "comments");
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> c : all) {
			if (c.get("refId").equals(refId) && (refType == null || refType.equals(c.get("refType")))) {
				l.add(0, c);
			}
		}
		return page(l, p, "page", "size", 10);
	}

	private static JSONObject publish(Map<String, Object> s, Map<String, String> p) {
		JSONObject a = apps.get(num(p, "refId", 0));
		Map<String, String> user = null;
		for (Map<String, String> u : users(s).values()) {
			if (u.get("pjuid").equals(p.get("userId"))) {
				user = u;
			}
		}
		String content = p.getOrDefault("content", "").trim();
		if (a == null) {
			return obj("msg", "应用不存在");
		} else if (user == null) {
			return obj("msg", "请先登录");
		} else if (content.isEmpty()) {
			return obj("msg", "评论内容不能为空");
		}
		Map<String, String> c = new HashMap<>();
		c.put("refId", String.valueOf(a.getIntValue("id")));
		c.put("refType", p.getOrDefault("refType", isGame(a) ? "2" : "1"));
		c.put("userName", user.get("username"));
		c.put("content", content);
		c.put("createdTimeV", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		c.put("face", user.get("icon"));
		c.put("uid", user.get("uid"));
		c.put("userId", user.get("pjuid"));
		c.put("model", p.get("model"));
		list(s, "comments").add(c);
		return obj("msg", "评论成功");
	}

	private static int[] votes(Map<String, Object> s, JSONObject a) {
		return ((Map<Integer, int[]>) s.get("votes")).computeIfAbsent(a.getIntValue("id"), k -> new int[2]);
	}

	private static JSONObject opinion(Map<String, Object> s, JSONObject a) {
		int[] v = votes(s, a);
		return obj("fun", a.getIntValue("fun") + v[0], "notFun", a.getIntValue("notFun") + v[1]);
	}

	private static JSONObject vote(Map<String, Object> s, Map<String, String> p) {
		JSONObject a = need(apps.get(num(p, "id", 0)), "no such app");
		int opinion = num(p, "opinion", 0);
		if (opinion != 1 && opinion != -1) {
			throw new IllegalArgumentException("opinion is 1 or -1");
		}
		votes(s, a)[opinion == 1 ? 0 : 1]++;
		return opinion(s, a);
	}

	// ---- updates, reports

	/** params is "package|versionCode,..."; the catalog apps newer than those, as a count or a list. */
	private static Object checkUpdate(Map<String, String> p) {
		List<JSONObject> newer = new ArrayList<>();
		for (String entry : p.getOrDefault("params", "").split(",")) {
			int bar = entry.lastIndexOf('|');
			JSONObject a = bar < 0 ? null : byPackage(entry.substring(0, bar).trim());
			if (a != null && a.getIntValue("vc") > Integer.parseInt(entry.substring(bar + 1).trim())) {
				JSONObject u = listApp(a);
				u.put("updateDesc", a.get("update"));
				newer.add(u);
			}
		}
		String result = p.get("result");
		if ("count".equals(result)) {
			return String.valueOf(newer.size());
		} else if ("list".equals(result)) {
			return newer;
		}
		throw new IllegalArgumentException("result is count or list");
	}

	private static JSONObject selfUpdate(String productCode) {
		JSONObject self = catalog.getJSONObject("self");
		if (!self.getString("productCode").equals(productCode)) {
			return null;
		}
		return obj("productName", self.get("productName"), "versionCode", self.get("vc"), "versionName", self.get("ver"),
				"releaseDate", self.get("date"), "fileSize", files.get(self.getString("_file")).length,
				"updateLog", self.get("log"), "downloadUrl", cdn + self.getString("_file"));
	}

	private static String report(Map<String, Object> s, String path, Map<String, String> p) {
		Map<String, String> r = new HashMap<>(p);
		r.put("path", path);
		list(s, "reports").add(r);
		return "true";
	}

	// ---- search

	private static List<JSONObject> search(String keyword, String type) {
		List<JSONObject> l = appsOf(type);
		String k = keyword == null ? "" : keyword.trim().toLowerCase();
		l.removeIf(a -> k.isEmpty() || !(a.getString("name") + " " + a.getString("en") + " " + a.getString("keywords") + " "
				+ categoryName(a.getIntValue("cat"))).toLowerCase().contains(k));
		l.sort(Comparator.comparingLong((JSONObject a) -> downloads(a, "down")).reversed());
		return l;
	}

	/** The search lists (FragSearchList, and FragSearch's FragList tabs) page by "pi". */
	private static List<JSONObject> searchPage(List<JSONObject> l, Map<String, String> p) {
		return listApps(page(l, p, "pi", p.containsKey("pageSize") ? "pageSize" : "size", 20));
	}

	private static List<JSONObject> hotKeys(int size) {
		List<JSONObject> out = new ArrayList<>();
		for (Object k : catalog.getJSONArray("hotKeys")) {
			if (k instanceof JSONObject) {
				JSONObject a = apps.get(((JSONObject) k).getIntValue("app"));
				out.add(obj("hkey", a.get("name"), "type", "app", "icon", cdn + "/icon/" + a.get("id") + ".png"));
			} else {
				out.add(obj("hkey", k, "type", "keyword"));
			}
		}
		return out.subList(0, Math.min(size, out.size()));
	}

	// ---- the user service (sign-in stand-in) and user stats

	private static Map<String, Map<String, String>> users(Map<String, Object> s) {
		return (Map<String, Map<String, String>>) s.get("users");
	}

	private static JSONObject register(Map<String, Object> s, Map<String, String> p) {
		String name = p.getOrDefault("username", "").trim();
		String password = p.getOrDefault("password", "");
		String email = p.getOrDefault("email", "").trim();
		if (name.isEmpty() || password.isEmpty()) {
			return obj("operate", false, "msg", "用户名和密码不能为空");
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return obj("operate", false, "msg", "邮箱格式不正确");
		} else if (users(s).containsKey(name)) {
			return obj("operate", false, "msg", "用户名已存在");
		}
		int n = users(s).size() + 1;
		Map<String, String> u = new HashMap<>();
		u.put("username", name);
		u.put("password", password);
		u.put("email", email);
		u.put("uid", String.valueOf(10000 + n));
		u.put("pjuid", String.valueOf(880000 + n));
		u.put("icon", cdn + "/face/" + (880000 + n) + ".png");
		u.put("since", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		users(s).put(name, u);
		return signedIn(u, "注册成功");
	}

	private static JSONObject signedIn(Map<String, String> u, String msg) {
		return obj("operate", true, "msg", msg, "uid", u.get("uid"), "pjuid", u.get("pjuid"), "icon", u.get("icon"));
	}

	private static JSONObject login(Map<String, Object> s, Map<String, String> p) {
		Map<String, String> u = users(s).get(p.getOrDefault("username", "").trim());
		if (u == null || !u.get("password").equals(p.get("password"))) {
			return obj("operate", false, "msg", "用户名或密码错误");
		}
		return signedIn(u, "登录成功");
	}

	private static JSONObject findPassword(Map<String, Object> s, Map<String, String> p) {
		Map<String, String> u = users(s).get(p.getOrDefault("username", "").trim());
		if (u == null || !u.get("email").equalsIgnoreCase(p.getOrDefault("email", "").trim())) {
			return obj("operate", false, "msg", "用户名与邮箱不匹配");
		}
		report(s, "/gamecenter/restpawd.do", p);
		return obj("operate", true, "msg", "重置密码的邮件已发送到 " + u.get("email"));
	}

	private static JSONObject centerInfo(Map<String, Object> s, Map<String, String> p) {
		for (Map<String, String> u : users(s).values()) {
			if (u.get("pjuid").equals(p.get("pjuid")) && u.get("uid").equals(p.get("discuzuid"))) {
				String id = u.get("pjuid");
				JSONObject o = obj("username", u.get("username"), "icon", u.get("icon"), "ustate", "注册于 " + u.get("since"),
						"downTotal", stat(s, id, "DOWNLOAD").size(), "collectsTotal", stat(s, id, "COLLECT").size());
				o.put("voteTotal", stat(s, id, "COMMENTS").size());
				o.put("shareTotal", stat(s, id, "SHARE").size());
				o.put("grouptitle", "新手上路");
				for (String none : new String[] { "friends", "threads", "posts", "credits", "weeds" }) {
					o.put(none, 0);
				}
				return o;
			}
		}
		return null;
	}

	/** A user's apps for an operation, latest first, each once. */
	private static List<Integer> stat(Map<String, Object> s, String userId, String operation) {
		if (!operation.matches("COLLECT|DOWNLOAD|SHARE|COMMENTS")) {
			throw new IllegalArgumentException("unknown operation " + operation);
		}
		Map<String, Map<String, List<Integer>>> stats = (Map<String, Map<String, List<Integer>>>) s.get("stats");
		return stats.computeIfAbsent(userId, k -> new HashMap<>()).computeIfAbsent(operation, k -> new ArrayList<>());
	}

	private static String userStat(Map<String, Object> s, Map<String, String> p) {
		Integer id = num(p, "resid", 0);
		need(apps.get(id), "no such app");
		List<Integer> l = stat(s, need(p.get("userid"), "userid"), need(p.get("operation"), "operation"));
		l.remove(id);
		l.add(0, id);
		return "true";
	}

	// ---- small helpers

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static <T> T need(T value, String what) {
		if (value == null) {
			throw new IllegalArgumentException("missing or unknown " + what);
		}
		return value;
	}

	private static int num(Map<String, String> p, String key, int def) {
		String v = p.get(key);
		return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
	}

	private static <T> List<T> page(List<T> l, Map<String, String> p, String pageKey, String sizeKey, int def) {
		// FragAds counts its pages from 0 (then 1, 2 on each pull), the lists from 1: 0 is the first page too
		long page = Math.max(1, num(p, pageKey, 1));
		long size = num(p, sizeKey, def);
		if (size < 1) {
			throw new IllegalArgumentException("size starts at 1");
		}
		int from = (int) Math.min(l.size(), (page - 1) * size);
		return new ArrayList<>(l.subList(from, (int) Math.min(l.size(), from + size)));
	}

	/** FragAds's banner and pushed grid: every page has a batch, starting over after the last page. */
	private static <T> List<T> cycle(List<T> l, Map<String, String> p, int def) {
		int size = Math.max(1, num(p, "size", def)), pages = Math.max(1, (l.size() + size - 1) / size);
		Map<String, String> q = new HashMap<>(p);
		q.put("page", String.valueOf((Math.max(1, num(p, "page", 1)) - 1) % pages + 1));
		return page(l, q, "page", "size", def);
	}

	private static String sizeV(long bytes) {
		return bytes >= 1024 * 1024 ? String.format(Locale.ROOT, "%.2fM", bytes / 1048576.0) : String.format(Locale.ROOT, "%.0fK", bytes / 1024.0);
	}
}
