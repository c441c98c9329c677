// Stand-in for the app's backend server, which can't be had: a small in-memory HTTP server on loopback, seeded from
// seed.json. The app's URLs stay as written; the JVM's http.proxyHost/http.proxyPort point them here.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Backend {
	public interface Route {
		Object handle(Req r) throws Exception;
	}

	/** One request: query and form fields, headers (lower-case names), a JSON body, uploaded files. */
	public static class Req {
		public String path;
		public final Map<String, String> q = new HashMap<>(), h = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		public JsonObject json = new JsonObject();

		public String p(String k) {
			if (q.containsKey(k)) return q.get(k);
			for (Map.Entry<String, String> e : q.entrySet())
				if (e.getKey().equalsIgnoreCase(k)) return e.getValue();
			JsonElement v = json.get(k);
			return v == null || v.isJsonNull() ? null : v.getAsString();
		}

		public long l(String k) {
			String v = p(k);
			return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
		}

		public int i(String k, int def) {
			String v = p(k);
			return v == null || v.isEmpty() ? def : Integer.parseInt(v);
		}
	}

	public static final Gson GSON = new Gson();
	public final JsonObject db;
	/** Uploaded files (photos, voice answers) by their path, served back as they came. */
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, Route> routes = new HashMap<>();
	private HttpServer server;
	private long nextId = 1000;

	public Backend() {
		db = JsonParser.parseReader(new InputStreamReader(
				Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		Account.register(this);
		Home.register(this);
		Experts.register(this);
		Learn.register(this);
		News.register(this);
		Me.register(this);
		Reference.register(this);
	}

	/** Starts the server on loopback (port 0: any free port) and points the JVM's HTTP proxy at it. */
	public static Backend start(int port) throws IOException {
		Backend b = new Backend();
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b::serve);
		b.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(b.port()));
		return b;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void on(String path, Route r) {
		routes.put(key(path), r);
	}

	private static String key(String path) {
		String k = path.toLowerCase();
		while (k.endsWith("/")) k = k.substring(0, k.length() - 1);
		return k.startsWith("/") ? k : "/" + k;
	}

	/** Keeps an uploaded file and answers the relative path it is served under. */
	public String store(String path, byte[] data) {
		uploads.put(key(path), data);
		return path;
	}

	public synchronized long newId() {
		return ++nextId;
	}

	public JsonArray table(String name) {
		if (!db.has(name)) db.add(name, new JsonArray());
		return db.getAsJsonArray(name);
	}

	/** The first row of a table whose field equals the value, or null. */
	public JsonObject find(String table, String field, Object value) {
		for (JsonElement e : table(table)) {
			JsonElement v = e.getAsJsonObject().get(field);
			if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
		}
		return null;
	}

	/** Envelope of the common/App calls: {"code":1,"msg":...}. */
	public static JsonObject ok(Object msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 1);
		o.add("msg", GSON.toJsonTree(msg));
		return o;
	}

	public static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("msg", msg);
		return o;
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath();
			ex.getRequestHeaders().forEach((k, v) -> r.h.put(k.toLowerCase(), v.get(0)));
			form(ex.getRequestURI().getRawQuery(), r);
			body(ex, r);
			String k = key(r.path);
			Route route;
			synchronized (this) {
				route = routes.get(k);
			}
			if (route != null) {
				Object res;
				synchronized (this) {
					res = route.handle(r);
				}
				out = (res instanceof String ? (String) res : GSON.toJson(res)).getBytes(StandardCharsets.UTF_8);
				if (res instanceof String) type = "text/html; charset=utf-8";
			} else if (uploads.containsKey(k)) {
				out = uploads.get(k);
				type = k.endsWith(".mp3") ? "audio/mpeg" : "image/jpeg";
			} else if (k.matches(".*\\.(jpg|jpeg|png|gif)$")) {
				out = placeholderPng();
				type = "image/png";
			} else {
				code = 404;
				out = ("no route " + r.path).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void form(String raw, Req r) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) r.q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void body(HttpExchange ex, Req r) throws IOException {
		byte[] data = readAll(ex.getRequestBody());
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (data.length == 0) return;
		if (ct.contains("json")) {
			r.json = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
		} else if (ct.contains("multipart")) {
			multipart(data, "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
		} else {
			form(new String(data, StandardCharsets.UTF_8), r);
		}
	}

	private static void multipart(byte[] data, String boundary, Req r) {
		String all = new String(data, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String head = part.substring(0, split);
			String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) continue;
			if (head.contains("filename=")) r.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			else r.q.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toByteArray();
	}

	/** A plain grey 32x32 PNG for every image URL. */
	static byte[] placeholderPng() throws IOException {
		int n = 32;
		byte[] raw = new byte[n * (1 + n * 3)];
		for (int i = 0; i < raw.length; i++) raw[i] = (byte) (i % (1 + n * 3) == 0 ? 0 : 0x9e);
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] z = new byte[raw.length];
		int zl = d.deflate(z);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) n, 0, 0, 0, (byte) n, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", java.util.Arrays.copyOf(z, zl));
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String kind, byte[] data) throws IOException {
		byte[] k = kind.getBytes(StandardCharsets.US_ASCII);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(k);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(k);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
