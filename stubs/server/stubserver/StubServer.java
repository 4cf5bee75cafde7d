/*
 * Stands in for the app's backend server (the /index.php/Mobile/ calls of WebGSLService, the
 * uploadFile multipart POST of UploadFile, and image and apk downloads), and for its SMS gateway:
 * text messages and location reports are appended to a message log instead of being sent.
 * Written from the app's callers. It listens on 127.0.0.1:80 (system property stub.port) and serves
 * every host name the app uses (the hosts file stubs/hosts maps them to 127.0.0.1).
 * State lives in memory and starts from stubs/server/seed.json (property stub.seed). In the seed a
 * regTime or LoadTime starting with - or + is seconds from the server start.
 * Message log: property stub.log, default target/stub-messages.log, lines like
 * "SMS 13800000001 regist 123456", "SMS 13900000001 info ...", "LOC 9 22.5 113.9".
 * Uploads are kept in target/stub-uploads/ and served at /uploads/<name>; stubs/server/files/ at /files/<name>.
 * GET /stub/reset puts the state back to the seed (used by reset() when the server runs in another JVM).
 * Start alone: java -cp <classes>:<gson jar> stubserver.StubServer (from the project directory).
 *
 * Seed logins (mobile / password, all passwords 123456):
 *   13800000001  not registered (free for Regist)
 *   13800000002  registered, level 0, has not applied
 *   13800000003  owner application under review (state 1)
 *   13800000004  owner application approved, amount paid to card 0.37 (state 2)
 *   13800000005  self-driving captain application approved, amount paid 0.52 (state 2)
 *   13800000006  application rejected, with a reason
 *   13800000007  owner, level 3, with car
 *   13800000008  captain, level 4: drivers 13800000010 and 13800000011 approved,
 *                13800000012 (under review) and 13800000013 (waiting for the captain) pending
 *   13800000009  self-driving captain, level 4, with car
 *   13800000010  driver, level 5, with car
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {
	private static final int PAGE = 10;
	private static final String[] PRIVATE = { "psw", "pay", "tries", "lat", "lng" };
	private static ServerSocket server;
	private static List<JsonObject> users, orders, fees, news;
	private static JsonObject app;
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();
	private static int uploads = 0;

	public static void main(String[] args) throws Exception {
		start(false);
		System.out.println("stand-in server on 127.0.0.1:" + port() + ", message log " + logPath().toAbsolutePath());
	}

	/** Starts the server in this JVM (daemon threads) unless something already answers on its port. */
	public static synchronized void ensureRunning() {
		if (server != null) {
			return;
		}
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port()), 500);
			return;
		} catch (IOException e) {
			// nothing answers: start it here
		}
		try {
			start(true);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	/** Puts the state back to the seed, in this JVM or through the running server. */
	public static void reset() {
		ensureRunning();
		if (server != null) {
			load();
			return;
		}
		try (InputStream in = new URL("http://127.0.0.1:" + port() + "/stub/reset").openStream()) {
			in.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server did not reset", e);
		}
	}

	// A plain socket server rather than com.sun.net.httpserver: that one answers 400 to a request
	// line holding raw UTF-8 or a space, both of which the app's concatenated URLs can send.
	private static void start(boolean daemon) throws IOException {
		load();
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress("127.0.0.1", port()), 50);
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket c = s.accept();
					Thread w = new Thread(() -> serve(c));
					w.setDaemon(true);
					w.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		t.setDaemon(daemon);
		t.start();
		server = s;
	}

	private static int port() {
		return Integer.getInteger("stub.port", 80);
	}

	private static Path logPath() {
		return Paths.get(System.getProperty("stub.log", "target/stub-messages.log"));
	}

	private static Path seedPath() {
		return Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"));
	}

	// ---- state ----

	private static synchronized void load() {
		JsonObject seed;
		try {
			seed = JsonParser.parseString(Files.readString(seedPath())).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("seed " + seedPath().toAbsolutePath(), e);
		}
		JsonObject def = seed.getAsJsonObject("defaults");
		long now = System.currentTimeMillis() / 1000;
		users = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = fill(def.getAsJsonObject("user"), e.getAsJsonObject());
			if (u.get("car").isJsonObject()) {
				JsonObject car = fill(def.getAsJsonObject("car"), u.getAsJsonObject("car"));
				car.addProperty("carUser", i(u, "id"));
				u.add("car", car);
			}
			if (u.get("bank").isJsonObject()) {
				u.getAsJsonObject("bank").addProperty("uid", i(u, "id"));
			}
			users.add(u);
		}
		orders = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray("orders")) {
			JsonObject o = fill(def.getAsJsonObject("order"), e.getAsJsonObject());
			if (s(o, "orderID").isEmpty()) {
				o.addProperty("orderID", "TC" + (100000 + i(o, "id")));
			}
			o.addProperty("regTime", relative(s(o, "regTime"), now));
			for (int n = 1; n <= 2; n++) {
				String key = n == 1 ? "cabinetOne" : "cabinetTwo";
				if (o.get(key).isJsonObject()) {
					JsonObject c = fill(def.getAsJsonObject("cabinet"), o.getAsJsonObject(key));
					if (s(c, "id").isEmpty()) {
						c.addProperty("id", s(o, "id") + n);
					}
					c.addProperty("LoadTime", s(c, "LoadTime").isEmpty() ? String.valueOf(l(o, "regTime") + 86400)
							: relative(s(c, "LoadTime"), now));
					o.add(key, c);
				}
			}
			orders.add(o);
		}
		fees = list(seed.getAsJsonArray("fees"));
		news = list(seed.getAsJsonArray("news"));
		app = seed.getAsJsonObject("app");
		codes.clear();
	}

	private static JsonObject fill(JsonObject defaults, JsonObject o) {
		JsonObject r = defaults.deepCopy();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			r.add(e.getKey(), e.getValue().deepCopy());
		}
		return r;
	}

	private static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	private static String relative(String t, long now) {
		return t.startsWith("-") || t.startsWith("+") ? String.valueOf(now + Long.parseLong(t)) : t;
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int i(JsonObject o, String k) {
		return (int) l(o, k);
	}

	private static long l(JsonObject o, String k) {
		String v = s(o, k);
		return v.isEmpty() ? 0 : (long) Double.parseDouble(v);
	}

	private static double d(JsonObject o, String k) {
		String v = s(o, k);
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	private static JsonObject find(List<JsonObject> l, String k, String v) {
		for (JsonObject o : l) {
			if (s(o, k).equals(v)) {
				return o;
			}
		}
		return null;
	}

	private static int nextId(List<JsonObject> l) {
		int max = 0;
		for (JsonObject o : l) {
			max = Math.max(max, i(o, "id"));
		}
		return max + 1;
	}

	/** A captain's team: himself when he drives his own car, and the users whose captain he is. */
	private static List<JsonObject> team(JsonObject c, boolean approvedOnly) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (i(c, "level") == 4 && i(c, "selfdrive") == 1) {
			l.add(c);
		}
		for (JsonObject u : users) {
			if (u != c && !s(c, "mobile").isEmpty() && s(u, "parentMobile").equals(s(c, "mobile"))) {
				l.add(u);
			}
		}
		if (approvedOnly) {
			l.removeIf(u -> i(u, "state") != 3);
		}
		return l;
	}

	/** Ids whose orders a user sees: his own, and for a captain also his approved drivers'. */
	private static Set<Integer> owners(JsonObject u, int level) {
		Set<Integer> ids = new HashSet<Integer>();
		ids.add(i(u, "id"));
		if (level == 4) {
			for (JsonObject d : team(u, true)) {
				ids.add(i(d, "id"));
			}
		}
		return ids;
	}

	private static JsonObject cabinet(String cid) {
		for (JsonObject o : orders) {
			for (String k : new String[] { "cabinetOne", "cabinetTwo" }) {
				if (o.get(k).isJsonObject() && s(o.getAsJsonObject(k), "id").equals(cid)) {
					return o.getAsJsonObject(k);
				}
			}
		}
		return null;
	}

	private static double allFees(JsonObject o) {
		return fees.stream().filter(f -> s(f, "oid").equals(s(o, "id"))).mapToDouble(f -> d(f, "fees")).sum();
	}

	private static JsonObject userOut(JsonObject u) {
		JsonObject r = u.deepCopy();
		for (String k : PRIVATE) {
			r.remove(k);
		}
		int id = i(u, "id");
		r.addProperty("upAdd", orders.stream().anyMatch(o -> i(o, "acceptUid") == id && i(o, "state") == 2) ? 1 : 0);
		r.addProperty("carNum", team(u, true).stream().filter(d -> d.get("car").isJsonObject()).count());
		JsonObject c = s(u, "parentMobile").isEmpty() ? null : find(users, "mobile", s(u, "parentMobile"));
		r.addProperty("captain", c == null ? "" : s(c, "realName"));
		return r;
	}

	private static JsonObject orderOut(JsonObject o) {
		JsonObject r = o.deepCopy();
		r.addProperty("allFees", allFees(o));
		return r;
	}

	private static JsonArray page(List<JsonObject> l, String p) {
		int from = (Math.max(1, Integer.parseInt(p)) - 1) * PAGE;
		JsonArray a = new JsonArray();
		for (int n = from; n < Math.min(l.size(), from + PAGE); n++) {
			a.add(l.get(n));
		}
		return a;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> l) {
		l.sort(Comparator.comparingLong((JsonObject o) -> l(o, "regTime")).reversed()
				.thenComparing(Comparator.comparingInt((JsonObject o) -> i(o, "id")).reversed()));
		return l;
	}

	private static String month(JsonObject o) {
		return new SimpleDateFormat("yyyy-MM").format(new Date(l(o, "regTime") * 1000));
	}

	private static String num(double v) {
		return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
	}

	private static synchronized void log(String line) {
		try {
			Path p = logPath().toAbsolutePath();
			Files.createDirectories(p.getParent());
			Files.writeString(p, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String sendCode(String mobile, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile + "|" + type, code);
		log("SMS " + mobile + " " + type + " " + code);
		return code;
	}

	private static boolean codeOk(String mobile, String type, String code) {
		return !code.isEmpty() && code.equals(codes.get(mobile + "|" + type));
	}

	// ---- HTTP ----

	private static void serve(Socket socket) {
		try (Socket c = socket) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			String line = readLine(in);
			int a = line.indexOf(' '), b = line.lastIndexOf(' ');
			if (b <= a) {
				return;
			}
			String target = line.substring(a + 1, b);
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int k = h.indexOf(':');
				if (k > 0) {
					headers.put(h.substring(0, k).trim().toLowerCase(), h.substring(k + 1).trim());
				}
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			int q = target.indexOf('?');
			handle(out, q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1), headers, body);
		} catch (IOException | RuntimeException e) {
			// the client went away or sent no request
		}
	}

	/** One line of the request head, its bytes taken as Latin-1. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int ch = in.read(); ch >= 0 && ch != '\n'; ch = in.read()) {
			if (ch != '\r') {
				sb.append((char) ch);
			}
		}
		return sb.toString();
	}

	private static void handle(OutputStream out, String path, String rawQuery, Map<String, String> headers, byte[] body)
			throws IOException {
		try {
			if (path.startsWith("/files/") || path.startsWith("/uploads/")) {
				Path dir = path.startsWith("/files/") ? seedPath().toAbsolutePath().getParent().resolve("files")
						: Paths.get("target/stub-uploads").toAbsolutePath();
				Path f = dir.resolve(path.substring(path.indexOf('/', 1) + 1)).normalize();
				if (!f.startsWith(dir.normalize()) || !Files.isRegularFile(f)) {
					reply(out, 404, "text/plain", "not found".getBytes());
				} else {
					String type = f.toString().endsWith(".apk") ? "application/vnd.android.package-archive"
							: f.toString().endsWith(".png") ? "image/png" : "image/jpeg";
					reply(out, 200, type, Files.readAllBytes(f));
				}
				return;
			}
			Map<String, String> q = query(rawQuery);
			Object r;
			synchronized (StubServer.class) {
				if (path.equals("/stub/reset")) {
					load();
					r = ok();
				} else if (path.startsWith("/index.php/Mobile/")) {
					String call = path.substring("/index.php/Mobile/".length());
					r = call.equals("uploadFile") ? upload(headers, body, q) : call(call, q);
				} else {
					r = null;
				}
			}
			if (r == null) {
				reply(out, 404, "text/plain", "not found".getBytes());
			} else if (r instanceof String) {
				reply(out, 200, "text/html; charset=utf-8", ((String) r).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(out, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			reply(out, 200, "application/json; charset=utf-8",
					err(1, "参数错误: " + e).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(OutputStream out, int code, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/** Values arrive as the app concatenates them: %-encoded, or raw UTF-8 bytes (read as Latin-1). */
	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null) {
			return m;
		}
		if (raw.chars().anyMatch(c -> c > 127) && raw.chars().allMatch(c -> c < 256)) {
			raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		}
		for (String kv : raw.split("&")) {
			int e = kv.indexOf('=');
			m.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
		}
		return m;
	}

	private static String decode(String v) {
		try {
			return URLDecoder.decode(v, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return v;
		}
	}

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("error", 0);
		return o;
	}

	private static JsonObject ok(String key, JsonElement value) {
		JsonObject o = ok();
		o.add(key, value);
		return o;
	}

	private static JsonObject err(int error, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("error", error);
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonObject upload(Map<String, String> headers, byte[] body, Map<String, String> q) throws IOException {
		String ct = headers.get("content-type");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
		int at = text.indexOf("name=\"file\"");
		if (!bm.find() || at < 0) {
			return err(1, "没有文件");
		}
		int start = text.indexOf("\r\n\r\n", at) + 4;
		int end = text.indexOf("\r\n--" + bm.group(1), start);
		Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(at, start));
		String ext = fm.find() && fm.group(1).lastIndexOf('.') >= 0 ? fm.group(1).substring(fm.group(1).lastIndexOf('.')) : ".jpg";
		String name = "u" + System.currentTimeMillis() + "_" + (++uploads) + ext.toLowerCase();
		Path dir = Paths.get("target/stub-uploads");
		Files.createDirectories(dir);
		Files.write(dir.resolve(name), java.util.Arrays.copyOfRange(body, start, end < 0 ? body.length : end));
		String url = "http://" + headers.get("host") + "/uploads/" + name;
		String type = q.getOrDefault("type", "");
		JsonObject u = find(users, "id", q.getOrDefault("uid", ""));
		String[] userKeys = { "cardIDUrl", "driveUrl", "travelUrl", "cardBackUrl", "roadUrl", "safeUrl", "carUrl" };
		if (type.matches("[0-6]") && u != null) {
			int t = Integer.parseInt(type);
			JsonObject target = u;
			if (t != 0 && t != 3) {
				if (!u.get("car").isJsonObject()) {
					JsonObject car = new JsonObject();
					for (String k : new String[] { "carID", "driveID", "driveUrl", "travelID", "travelUrl", "roadUrl", "safeUrl",
							"roadID", "safeID", "carUrl", "carCP", "driveDate", "travelDate", "roadDate", "safeDate" }) {
						car.addProperty(k, "");
					}
					car.addProperty("carUser", i(u, "id"));
					u.add("car", car);
				}
				target = u.getAsJsonObject("car");
			}
			target.addProperty(userKeys[t], url);
		} else if (type.equals("8") || type.equals("9")) {
			JsonObject c = cabinet(q.getOrDefault("cid", ""));
			if (c == null) {
				return err(1, "没有该柜");
			}
			c.addProperty(type.equals("8") ? "cabinetIDUrl" : "sealUrl", url);
		}
		JsonObject r = ok();
		r.addProperty("url", url);
		return r;
	}

	private static Object call(String call, Map<String, String> q) {
		JsonObject u = find(users, "id", q.getOrDefault(call.equals("getBank") || call.equals("applyUser")
				|| call.equals("upAddress") ? "uid" : "id", ""));
		switch (call) {
		case "Login": {
			JsonObject m = find(users, "mobile", q.get("mobile"));
			if (m == null || !s(m, "psw").equalsIgnoreCase(q.get("psw"))) {
				return err(1, "手机号或密码错误");
			}
			return ok("user", userOut(m));
		}
		case "MakeVerifyCode":
			sendCode(q.get("mobile"), q.get("type"));
			return ok();
		case "changeMobileMakeVerifyCode":
			if (u == null || !s(u, "psw").equalsIgnoreCase(q.get("pwd"))) {
				return err(1, "密码错误");
			}
			if (find(users, "mobile", q.get("mobile")) != null) {
				return err(2, "该手机号已注册");
			}
			sendCode(q.get("mobile"), "change");
			return ok();
		case "chackMobileRigist":
			return find(users, "mobile", q.get("mobile")) == null ? ok() : err(1, "该手机号已注册");
		case "chackCaptainMobile": {
			JsonObject c = find(users, "mobile", q.get("mobile"));
			return c != null && i(c, "level") == 4 ? ok() : err(1, "没有该车队长");
		}
		case "Regist": {
			String mobile = q.get("mobile");
			if (!codeOk(mobile, "regist", q.getOrDefault("code", ""))) {
				return err(1, "验证码错误");
			}
			if (find(users, "mobile", mobile) != null) {
				return err(2, "该手机号已注册");
			}
			JsonObject n = new JsonObject();
			n.addProperty("id", nextId(users));
			for (String k : new String[] { "parentMobile", "nickName", "realName", "cardID", "cardIDUrl", "cardBackUrl", "qq",
					"reason", "car", "bank", "pay" }) {
				n.addProperty(k, "");
			}
			for (String k : new String[] { "level", "applySign", "bind", "state", "selfdrive", "tries" }) {
				n.addProperty(k, 0);
			}
			n.addProperty("mobile", mobile);
			n.addProperty("psw", q.get("passwd"));
			n.addProperty("recMobile", q.getOrDefault("recMobile", ""));
			users.add(n);
			return ok();
		}
		case "forgetPass": {
			JsonObject m = find(users, "mobile", q.get("mobile"));
			if (m == null || !codeOk(q.get("mobile"), "forget", q.getOrDefault("code", ""))) {
				return err(1, "验证码错误");
			}
			m.addProperty("psw", q.get("password"));
			return ok();
		}
		case "changePass":
			if (u == null || !s(u, "psw").equalsIgnoreCase(q.get("oldPass"))) {
				return err(1, "原密码错误");
			}
			u.addProperty("psw", q.get("newPass"));
			return ok();
		case "changeMobile": {
			String mobile = q.get("mobile");
			if (u == null || !codeOk(mobile, "change", q.getOrDefault("code", ""))) {
				return err(1, "验证码错误");
			}
			if (find(users, "mobile", mobile) != null) {
				return err(2, "该手机号已注册");
			}
			for (JsonObject d : users) {
				if (s(d, "parentMobile").equals(s(u, "mobile"))) {
					d.addProperty("parentMobile", mobile);
				}
			}
			u.addProperty("mobile", mobile);
			return ok();
		}
		case "applyUser": {
			if (u == null) {
				return err(1, "用户不存在");
			}
			int apply = Integer.parseInt(q.get("applySign"));
			if (apply == 5) {
				JsonObject c = find(users, "mobile", q.getOrDefault("parentMobile", ""));
				if (c == null || i(c, "level") != 4) {
					return err(2, "没有该车队长");
				}
				u.addProperty("parentMobile", s(c, "mobile"));
			}
			JsonObject bank = new JsonObject();
			bank.addProperty("uid", i(u, "id"));
			bank.addProperty("bankID", q.getOrDefault("bankID", ""));
			bank.addProperty("bankName", q.getOrDefault("bankName", ""));
			u.add("bank", bank);
			u.addProperty("applySign", apply);
			u.addProperty("selfdrive", "1".equals(q.get("selfdrive")) ? 1 : 0);
			u.addProperty("state", 1);
			u.addProperty("reason", "");
			u.addProperty("tries", 0);
			return ok("bank", bank);
		}
		case "chackPay":
			if (u == null || i(u, "state") != 2 || i(u, "applySign") == 5) {
				return err(2, "没有待验证的申请");
			}
			if (q.get("pay").matches("\\s*[0-9.]+\\s*") && Double.parseDouble(q.get("pay")) == d(u, "pay")) {
				u.addProperty("level", i(u, "applySign"));
				u.addProperty("applySign", 10);
				u.addProperty("state", 3);
				return ok();
			}
			u.addProperty("tries", i(u, "tries") + 1);
			if (i(u, "tries") >= 3) {
				u.addProperty("applySign", 9);
				u.addProperty("state", 0);
				u.addProperty("reason", "打款金额验证错误次数过多，");
				return err(-8, "验证次数过多");
			}
			return err(1, "打款金额不对");
		case "getBank":
			return u != null && u.get("bank").isJsonObject() ? ok("bank", u.get("bank")) : err(1, "没有银行卡");
		case "getOrder": {
			List<JsonObject> l = orders.stream().map(StubServer::orderOut).collect(Collectors.toList());
			return ok("order", page(newestFirst(l), q.get("p")));
		}
		case "getMyOrder": {
			JsonObject a = find(users, "id", q.get("acceptUid"));
			if (a == null) {
				return err(1, "用户不存在");
			}
			Set<Integer> ids = owners(a, Integer.parseInt(q.get("level")));
			String month = q.getOrDefault("month", "");
			int state = Integer.parseInt(q.get("stateType"));
			List<JsonObject> l = orders.stream()
					.filter(o -> i(o, "state") == state && ids.contains(i(o, "acceptUid")) && (month.isEmpty() || month(o).equals(month)))
					.map(StubServer::orderOut).collect(Collectors.toList());
			return ok("order", page(newestFirst(l), q.get("p")));
		}
		case "getOrderMonth": {
			JsonObject a = find(users, "id", q.get("uid"));
			if (a == null) {
				return err(1, "用户不存在");
			}
			Set<Integer> ids = owners(a, i(a, "level"));
			int state = Integer.parseInt(q.get("state"));
			TreeMap<String, double[]> sums = new TreeMap<String, double[]>(Comparator.reverseOrder());
			for (JsonObject o : orders) {
				if (i(o, "state") == state && ids.contains(i(o, "acceptUid"))) {
					double[] v = sums.computeIfAbsent(month(o), k -> new double[2]);
					v[0] += d(o, "price");
					v[1] += allFees(o);
				}
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (Map.Entry<String, double[]> e : sums.entrySet()) {
				JsonObject m = new JsonObject();
				m.addProperty("month", e.getKey());
				m.addProperty("monthPrice", num(e.getValue()[0]));
				m.addProperty("monthFees", num(e.getValue()[1]));
				m.addProperty("monthMoney", num(e.getValue()[0] + e.getValue()[1]));
				l.add(m);
			}
			return ok("data", page(l, q.get("p")));
		}
		case "acceptOrder": {
			JsonObject o = find(orders, "id", q.get("id"));
			if (o == null || i(o, "state") != 0) {
				return err(1, "该订单已被接");
			}
			o.addProperty("state", "1");
			o.addProperty("acceptUid", q.get("acceptUid"));
			o.addProperty("carID", q.getOrDefault("carID", ""));
			return ok();
		}
		case "acceptOrderAddMoney": {
			JsonObject o = find(orders, "id", q.get("id"));
			int add = Integer.parseInt(q.get("addMoney"));
			if (o == null || i(o, "state") != 0 || i(o, "priceType") != 2) {
				return err(1, "该订单不能竞拍");
			}
			if (System.currentTimeMillis() / 1000 >= l(o, "regTime") + l(o, "priceTime")) {
				return err(2, "竞拍已结束");
			}
			if (i(o, "acceptUid") != 0 && add >= i(o, "priceStep")) {
				return err(3, "竞拍价必须低于当前竞拍金额");
			}
			o.addProperty("priceStep", String.valueOf(add));
			o.addProperty("acceptUid", q.get("acceptUid"));
			o.addProperty("carID", q.getOrDefault("carID", ""));
			return ok();
		}
		case "setOrderState": {
			JsonObject o = find(orders, "id", q.get("id"));
			int state = Integer.parseInt(q.get("state"));
			if (o == null || (state != 2 && state != 3) || i(o, "state") != state - 1) {
				return err(1, "订单状态不能修改");
			}
			o.addProperty("state", String.valueOf(state));
			return ok();
		}
		case "allotOrder": {
			JsonObject c = find(users, "id", q.get("uid"));
			JsonObject o = find(orders, "id", q.get("oid"));
			int driver = Integer.parseInt(q.get("DriveID"));
			if (c == null || o == null || i(o, "state") < 1 || i(o, "state") > 2) {
				return err(1, "订单不能指派");
			}
			Set<Integer> ids = owners(c, 4);
			if (!ids.contains(driver) || !ids.contains(i(o, "acceptUid"))) {
				return err(2, "不是您车队的司机或订单");
			}
			o.addProperty("acceptUid", String.valueOf(driver));
			o.addProperty("carID", q.getOrDefault("carID", ""));
			return ok();
		}
		case "getMyDrive": {
			JsonObject c = find(users, "mobile", q.get("mobile"));
			if (c == null) {
				return err(1, "用户不存在");
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject d : team(c, "2".equals(q.get("type")))) {
				JsonObject r = new JsonObject();
				r.addProperty("id", i(d, "id"));
				r.addProperty("realname", s(d, "realName"));
				r.addProperty("mobile", s(d, "mobile"));
				r.addProperty("state", i(d, "state"));
				r.addProperty("parentMobile", s(d, "parentMobile"));
				r.addProperty("carID", d.get("car").isJsonObject() ? s(d.getAsJsonObject("car"), "carID") : "");
				l.add(r);
			}
			return ok("drive", page(l, q.get("p")));
		}
		case "chackDrive":
		case "delDrive": {
			JsonObject d = find(users, "id", q.getOrDefault(call.equals("delDrive") ? "DriveID" : "id", ""));
			if (d == null || !s(d, "parentMobile").equals(q.get("parentMobile")) || s(d, "parentMobile").isEmpty()) {
				return err(1, "不是您车队的司机");
			}
			if (call.equals("chackDrive") && "1".equals(q.get("type"))) {
				d.addProperty("level", 5);
				d.addProperty("applySign", 10);
				d.addProperty("state", 3);
			} else {
				d.addProperty("parentMobile", "");
				d.addProperty("level", 0);
				d.addProperty("applySign", call.equals("delDrive") ? 0 : 9);
				d.addProperty("state", 0);
				d.addProperty("reason", call.equals("delDrive") ? "" : "车队长拒绝了您的申请，");
			}
			return ok();
		}
		case "saveCabinetID":
		case "saveSeal":
		case "saveEmptyWeight": {
			JsonObject c = cabinet(q.getOrDefault(call.equals("saveCabinetID") ? "oid" : "cid", ""));
			if (c == null) {
				return err(1, "没有该柜");
			}
			if (call.equals("saveCabinetID")) {
				c.addProperty("cabinetID", q.get("cabinetID"));
			} else if (call.equals("saveSeal")) {
				c.addProperty("seal", q.get("seal"));
			} else {
				c.addProperty("emptyWeight", String.valueOf(Integer.parseInt(q.get("weight"))));
			}
			return ok();
		}
		case "sendInfoMessage": {
			JsonObject o = find(orders, "id", q.getOrDefault("oid", ""));
			JsonObject c = cabinet(q.getOrDefault("cid", ""));
			if (o == null || c == null || (c != o.get("cabinetOne") && c != o.get("cabinetTwo"))) {
				return err(1, "没有该柜");
			}
			if (s(c, "cabinetID").isEmpty() || s(c, "seal").isEmpty() || i(c, "emptyWeight") <= 0
					|| s(c, "cabinetIDUrl").isEmpty() || s(c, "sealUrl").isEmpty()) {
				return err(2, "柜号、铅封号、空重或照片未填写完整");
			}
			log("SMS " + s(c, "uMobile") + " info 订单" + s(o, "orderID") + " 柜号" + s(c, "cabinetID") + " 铅封号" + s(c, "seal")
					+ " 空重" + s(c, "emptyWeight") + "KG 车牌" + s(o, "carID"));
			c.addProperty("sendMark", "1");
			return ok();
		}
		case "getOrderFees": {
			JsonArray a = new JsonArray();
			fees.stream().filter(f -> s(f, "oid").equals(q.get("oid"))).forEach(a::add);
			return ok("feesList", a);
		}
		case "addFees": {
			JsonObject o = find(orders, "id", q.getOrDefault("oid", ""));
			if (o == null) {
				return err(1, "没有该订单");
			}
			JsonObject f = new JsonObject();
			f.addProperty("id", nextId(fees));
			f.addProperty("name", q.get("name"));
			f.addProperty("oid", s(o, "id"));
			f.addProperty("fees", Double.parseDouble(q.get("money")));
			f.addProperty("chackFees", Double.parseDouble(q.get("money")));
			f.addProperty("url", q.getOrDefault("url", ""));
			f.addProperty("uid", Integer.parseInt(q.get("uid")));
			fees.add(f);
			return ok();
		}
		case "delFees": {
			JsonObject f = find(fees, "id", q.getOrDefault("feesID", ""));
			if (f == null || !s(f, "oid").equals(q.get("oid"))) {
				return err(1, "没有该费用");
			}
			fees.remove(f);
			return ok();
		}
		case "upAddress":
			if (u == null) {
				return err(1, "用户不存在");
			}
			u.addProperty("lat", q.get("latitude"));
			u.addProperty("lng", q.get("longitude"));
			log("LOC " + i(u, "id") + " " + q.get("latitude") + " " + q.get("longitude"));
			return ok();
		case "chackNewVersion":
			if (i(app, "versionCode") > Integer.parseInt(q.get("versionCode"))) {
				return ok("app", app);
			}
			JsonObject none = err(1, "已是最新版本");
			none.addProperty("app", "");
			return none;
		case "getNewVersionInfo":
			return ok("app", app);
		case "getNewsList":
			return ok("data", page(news, q.get("p")));
		case "newsInfo": {
			JsonObject n = find(news, "id", q.getOrDefault("id", ""));
			if (n == null) {
				return "<html><head><meta charset=\"utf-8\"></head><body><p>没有该资讯</p></body></html>";
			}
			return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
					+ s(n, "title") + "</title></head><body><h3>" + s(n, "title") + "</h3><p>" + s(n, "rtime") + "</p><div>"
					+ s(n, "content").replace("\n", "<br>") + "</div></body></html>";
		}
		default:
			return null;
		}
	}
}
