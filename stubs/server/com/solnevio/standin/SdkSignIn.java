/*
 * Stands in for the sign-in service of the login SDK (com.solnevio.sdk), which is not rebuilt: the
 * paths it calls on sdk.example, ng.sdk.vendor.example, uc.vendor.example and uc.example, on both
 * servers (http and https). Users are registered and checked in memory; it issues tokens, guest
 * accounts (quick login), third-party accounts (third.do, the page a third-party login opens),
 * takes the real-name check and the account-to-phone message. The real-name mode, card types,
 * notices, pop-up ads, recommended games and the login dialog's configuration come from sdk.json.
 * JSON answers use the SDK's envelope {"code":"0","msg":...,"data":...}; code "0" is success.
 */
package com.solnevio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Keeps every account and token only in static in-memory maps, so all are lost when the process
 * ends, and no token is ever removed or expires. register must run before any request, since it
 * loads sdk.json, which the handlers read. Each request's query and form body are merged into one
 * map, and a body value replaces a query value of the same name.
 */
public class SdkSignIn {
	/**
	 * The system property that overrides sdk.json's realNameAuthentication (0 no real-name check, 1
	 * optional, 2 mandatory); a system property, as tests may run in other class loaders than the server.
	 */
	public static final String REAL_NAME_MODE = "standin.sdk.realNameAuthentication";

	private static final String HOST = "http://sdk.example/wap/sdk4/";
	private static final Map<String, User> users = new ConcurrentHashMap<>();
	private static final Map<String, String> tokens = new ConcurrentHashMap<>();
	private static final AtomicInteger nextUid = new AtomicInteger(10001);
	private static final SecureRandom random = new SecureRandom();
	private static JsonObject data;

	private static class User {
		String userName, password, uid, createdTime, activeTime, mobile = "";
		boolean realName;
	}

	public static void register(HttpServer http, HttpsServer https) {
		try (Reader r = new InputStreamReader(SdkSignIn.class.getResourceAsStream("/sdk.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("sdk.json", e);
		}
		String[] paths = { "/wap/sdk4/", "/api/wap/sdk4/", "/sms/", "/pages/agreement.htm", "/wap/user/findPassword.do" };
		for (HttpServer server : new HttpServer[] { http, https }) {
			for (String path : paths) {
				server.createContext(path, SdkSignIn::handle);
			}
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		if (StandInServer.failing(ex)) {
			return;
		}
		Map<String, String> p = params(ex);
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		try {
			switch (name) {
			case "reg.do":
				json(ex, reg(p));
				break;
			case "login.do":
				User u = users.get(p.getOrDefault("userName", ""));
				json(ex, u == null || !u.password.equals(p.get("password")) ? fail("1003", "用户名或密码错误") : login(u, false));
				break;
			case "quickLogin.do":
				json(ex, login(newUser("yk" + (10000000 + random.nextInt(90000000)), randomText(8)), true));
				break;
			case "tokenVerify.do":
				User t = users.get(tokens.getOrDefault(p.getOrDefault("token", ""), ""));
				json(ex, t == null ? fail("1004", "登录已失效，请重新登录") : login(t, false));
				break;
			case "configuration.do":
				json(ex, ok("", data.getAsJsonObject("configuration")));
				break;
			case "realname.do":
				json(ex, realName(p));
				break;
			case "sendUserInfo.do":
				json(ex, sendUserInfo(p));
				break;
			case "recomand.do":
				html(ex, 200, "推荐", recommend());
				break;
			case "game.do":
				JsonObject game = recommended(p.get("id"));
				html(ex, game == null ? 404 : 200, "推荐详情", game == null ? "<p>游戏不存在</p>"
						: "<h3>" + game.get("name").getAsString() + "</h3><p>" + game.get("brief").getAsString() + "</p>");
				break;
			case "agreement.htm":
				html(ex, 200, "用户协议", "<h3>用户协议</h3><p>注册即表示您同意遵守本协议：请妥善保管帐号和密码，"
						+ "不得利用帐号从事违法活动；我们按隐私政策保护您的个人信息。</p>");
				break;
			case "findPassword.do":
				html(ex, 200, "忘记密码", findPassword(p.get("userName")));
				break;
			case "third.do":
				third(ex, p.get("account"));
				break;
			case "thirdBack.do":
				html(ex, 200, "登录", "<p>登录成功，正在返回游戏……</p>");
				break;
			default:
				if (path.startsWith("/wap/sdk4/ad/") && name.endsWith(".png")) {
					png(ex);
				} else {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JsonObject reg(Map<String, String> p) {
		String userName = p.getOrDefault("userName", "").trim();
		String password = p.getOrDefault("password", "");
		if (userName.isEmpty() || password.isEmpty()) {
			return fail("1001", "用户名和密码不能为空");
		}
		synchronized (users) {
			if (users.containsKey(userName)) {
				return fail("1002", "该用户名已被注册");
			}
			return login(newUser(userName, password), false);
		}
	}

	private static JsonObject realName(Map<String, String> p) {
		User u = null;
		for (User each : users.values()) {
			if (each.uid.equals(p.get("uid"))) {
				u = each;
			}
		}
		if (u == null) {
			return fail("1005", "用户不存在");
		}
		JsonObject type = null;
		for (JsonElement e : data.getAsJsonArray("cardType")) {
			if (e.getAsJsonObject().get("bcId").getAsString().equals(p.get("certType"))) {
				type = e.getAsJsonObject();
			}
		}
		if (type == null) {
			return fail("1006", "证件类型错误");
		}
		if (p.getOrDefault("realName", "").trim().isEmpty()) {
			return fail("1007", "请输入真实姓名");
		}
		if (!p.getOrDefault("idcard", "").matches(type.get("pattern").getAsString())) {
			return fail("1008", "证件号码格式错误");
		}
		u.realName = true;
		return ok("实名认证成功", new JsonObject());
	}

	private static JsonObject sendUserInfo(Map<String, String> p) {
		User u = users.get(p.getOrDefault("userName", ""));
		if (u == null || !u.password.equals(p.get("password"))) {
			return fail("1003", "用户名或密码错误");
		}
		if (!p.getOrDefault("mobile", "").matches("1\\d{10}")) {
			return fail("1009", "手机号格式错误");
		}
		u.mobile = p.get("mobile");
		return ok("帐号信息已发送到 " + u.mobile, new JsonObject());
	}

	/** the answer of every login kind: the user, a new token, the real-name demand, notices and ads */
	private static JsonObject login(User u, boolean withPassword) {
		String token = randomText(32);
		tokens.put(token, u.userName);
		u.activeTime = now();
		JsonObject d = new JsonObject();
		d.addProperty("userName", u.userName);
		d.addProperty("token", token);
		d.addProperty("uid", u.uid);
		d.addProperty("niceName", u.userName);
		d.addProperty("email", "");
		d.addProperty("createdTime", u.createdTime);
		d.addProperty("activeTime", u.activeTime);
		d.addProperty("mobile", u.mobile);
		if (withPassword) {
			d.addProperty("password", u.password);
		}
		d.addProperty("realNameAuthentication", Integer.getInteger(REAL_NAME_MODE, data.get("realNameAuthentication").getAsInt()));
		d.addProperty("isRealName", u.realName ? 1 : 0);
		d.add("cardType", data.get("cardType"));
		d.add("notices", data.get("notices"));
		d.add("popWindow", data.get("popWindow"));
		// the other accounts bound to the same phone
		JsonArray accounts = new JsonArray();
		for (User other : users.values()) {
			if (other != u && !u.mobile.isEmpty() && u.mobile.equals(other.mobile)) {
				String otherToken = randomText(32);
				tokens.put(otherToken, other.userName);
				JsonObject a = new JsonObject();
				a.addProperty("userName", other.userName);
				a.addProperty("token", otherToken);
				accounts.add(a);
			}
		}
		d.add("accounts", accounts);
		return ok("登录成功", d);
	}

	private static User newUser(String userName, String password) {
		User u = new User();
		u.userName = userName;
		u.password = password;
		u.uid = String.valueOf(nextUid.getAndIncrement());
		u.createdTime = now();
		users.put(userName, u);
		return u;
	}

	private static String recommend() {
		StringBuilder sb = new StringBuilder("<ul>");
		for (JsonElement e : data.getAsJsonArray("recommend")) {
			JsonObject g = e.getAsJsonObject();
			sb.append("<li><a href=\"javascript:pjsdk.openDetail('").append(HOST).append("game.do?id=")
					.append(g.get("id").getAsString()).append("')\">").append(g.get("name").getAsString())
					.append("</a> ").append(g.get("brief").getAsString()).append("</li>");
		}
		return sb.append("</ul>").toString();
	}

	private static JsonObject recommended(String id) {
		for (JsonElement e : data.getAsJsonArray("recommend")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** without a name a form; with one, a new password goes to the account's phone */
	private static String findPassword(String userName) {
		if (userName == null || userName.trim().isEmpty()) {
			return "<form method=\"post\">帐号：<input name=\"userName\"/><input type=\"submit\" value=\"找回密码\"/></form>";
		}
		User u = users.get(userName.trim());
		if (u == null) {
			return "<p>帐号不存在</p>";
		}
		if (u.mobile.isEmpty()) {
			return "<p>该帐号未绑定手机，无法找回密码</p>";
		}
		u.password = randomText(8);
		return "<p>新密码已发送到手机 " + u.mobile.substring(0, 3) + "****" + u.mobile.substring(7) + "</p>";
	}

	/** the third-party login page: a form, then back to the SDK with the account and a token */
	private static void third(HttpExchange ex, String account) throws IOException {
		if (account == null || account.trim().isEmpty()) {
			html(ex, 200, "第三方登录", "<form>第三方帐号：<input name=\"account\"/><input type=\"submit\" value=\"授权登录\"/></form>");
			return;
		}
		String userName = "third_" + account.trim();
		User u = users.get(userName);
		if (u == null) {
			u = newUser(userName, randomText(8));
		}
		String token = randomText(32);
		tokens.put(token, userName);
		ex.getResponseHeaders().set("Location", HOST + "thirdBack.do?username=" + URLEncoder.encode(userName, "UTF-8")
				+ "&token=" + token);
		send(ex, 302, "text/plain", new byte[0]);
	}

	private static void png(HttpExchange ex) throws IOException {
		BufferedImage img = new BufferedImage(280, 160, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(0xFF9800));
		g.fillRect(0, 0, 280, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	private static JsonObject ok(String msg, JsonObject d) {
		JsonObject o = fail("0", msg);
		o.add("data", d);
		return o;
	}

	private static JsonObject fail(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static String randomText(int length) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void json(HttpExchange ex, JsonObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
		String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
		send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
