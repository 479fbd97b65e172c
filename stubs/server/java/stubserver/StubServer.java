package stubserver;

/*
 * Stand-in for the app's server, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver and Gson) that answers every call of network.WebService at
 * <server_url>api/<methodName>, keeping what the app posts in memory (see Api and Store),
 * serving uploaded files back under files/, report pages under pages/<kind>/<id> (a check post
 * report's picture under pages/checkpostimage/<id>), and the
 * Google geocode and directions calls under maps/api/ from the gazetteer in seed.json.
 * Tests start it in-process with StubServer.start(port); by hand: java stubserver.StubServer 8311
 * from the project root (it reads stubs/server/seed.json).
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer implements HttpHandler {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static final Map<Integer, StubServer> RUNNING = new HashMap<Integer, StubServer>();

	private final HttpServer http;
	private final ExecutorService executor;
	private final Store store;
	private final Api api;
	private final int port;

	private StubServer(int port, File seedFile) throws IOException {
		this.port = port;
		File uploads = File.createTempFile("stubserver", "files");
		uploads.delete();
		uploads.mkdirs();
		store = new Store(seedFile, uploads);
		api = new Api(store);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.start();
	}

	/** Starts a fresh server on 127.0.0.1:port (a server this JVM still runs on that port is stopped first). */
	public static synchronized StubServer start(int port) {
		StubServer old = RUNNING.remove(port);
		if (old != null)
			old.stop();
		try {
			StubServer server = new StubServer(port, new File("stubs/server/seed.json"));
			RUNNING.put(port, server);
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("Cannot start the stub server on port " + port, e);
		}
	}

	public void stop() {
		synchronized (StubServer.class) {
			if (RUNNING.get(port) == this)
				RUNNING.remove(port);
		}
		http.stop(0);
		executor.shutdownNow();
	}

	public Store getStore() {
		return store;
	}

	/** Mail the server "sent": each entry holds to, subject, body and link. */
	public List<Map<String, String>> getOutbox() {
		return store.outbox;
	}

	public int getPort() {
		return port;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8311;
		start(port);
		System.out.println("Stub server on http://127.0.0.1:" + port + "/ (api/<method>, pages/<kind>/<id>, maps/api/)");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req req = Req.parse(ex, store);
			String path = ex.getRequestURI().getPath();
			String[] parts = path.replaceAll("^/+", "").split("/");
			if (parts.length >= 2 && parts[0].equals("api")) {
				JsonObject answer = api.call(parts[1], req);
				int status = answer.has("_http") ? answer.remove("_http").getAsInt() : 200;
				send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF8));
			} else if (parts.length >= 3 && parts[0].equals("pages") && parts[1].equals("checkpostimage")) {
				byte[] png = Pages.checkPostImage(store, URLDecoder.decode(parts[2], "UTF-8"));
				send(ex, png == null ? 404 : 200, png == null ? "text/plain" : "image/png",
						png == null ? "not found".getBytes(UTF8) : png);
			} else if (parts.length >= 2 && parts[0].equals("pages")) {
				String html = Pages.render(store, parts[1], parts.length > 2 ? URLDecoder.decode(parts[2], "UTF-8") : "", req);
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
						(html == null ? "<html><body><h1>Not found</h1></body></html>" : html).getBytes(UTF8));
			} else if (parts.length >= 3 && parts[0].equals("share")) {
				String html = Pages.render(store, Pages.shared(parts[1]), URLDecoder.decode(parts[2], "UTF-8"), req);
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
						(html == null ? "<html><body><h1>Not found</h1></body></html>" : html).getBytes(UTF8));
			} else if (parts.length >= 2 && parts[0].equals("files")) {
				File f = new File(store.uploadDir, parts[1].replaceAll("[/\\\\]", ""));
				if (!f.isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes(UTF8));
				} else {
					String name = f.getName().toLowerCase();
					String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".pdf") ? "application/pdf"
							: name.endsWith(".png") ? "image/png" : "image/jpeg";
					send(ex, 200, type, readAll(new FileInputStream(f)));
				}
			} else if (parts.length >= 4 && parts[0].equals("maps") && parts[1].equals("api")) {
				JsonObject answer = parts[2].equals("directions") ? Maps.directions(store, req) : Maps.geocode(store, req);
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF8));
			} else if (path.equals("/") || path.isEmpty()) {
				send(ex, 200, "text/html; charset=utf-8", Pages.index(store).getBytes(UTF8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(UTF8));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			JsonObject err = Api.error(500, "Server error: " + t);
			send(ex, 500, "application/json; charset=utf-8", GSON.toJson(err).getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * One request: its parameters from the query string, an urlencoded or a multipart body (all
	 * alike, in arrival order), and the files it carried, saved into the upload folder.
	 */
	public static class Req {
		public final String method;
		public final String baseUrl;
		public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		/** Uploaded files by field name: the public URL of each saved copy. */
		public final Map<String, List<String>> files = new LinkedHashMap<String, List<String>>();

		Req(String method, String baseUrl) {
			this.method = method;
			this.baseUrl = baseUrl;
		}

		static Req parse(HttpExchange ex, Store store) throws IOException {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null)
				host = "127.0.0.1:" + ex.getLocalAddress().getPort();
			Req r = new Req(ex.getRequestMethod(), "http://" + host + "/");
			r.addQuery(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0) {
				if (type != null && type.toLowerCase().startsWith("multipart/")) {
					r.addMultipart(body, type, store);
				} else {
					r.addQuery(new String(body, UTF8));
				}
			}
			return r;
		}

		void add(String name, String value) {
			List<String> l = params.get(name);
			if (l == null)
				params.put(name, l = new ArrayList<String>());
			l.add(value);
		}

		private void addQuery(String q) throws IOException {
			if (q == null || q.isEmpty())
				return;
			for (String pair : q.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}

		private void addMultipart(byte[] body, String type, Store store) throws IOException {
			String boundary = null;
			for (String p : type.split(";")) {
				p = p.trim();
				if (p.toLowerCase().startsWith("boundary="))
					boundary = p.substring(9).replace("\"", "");
			}
			if (boundary == null)
				return;
			String all = new String(body, LATIN1);
			String delim = "--" + boundary;
			int pos = all.indexOf(delim);
			while (pos >= 0) {
				int start = pos + delim.length();
				if (all.startsWith("--", start))
					break;
				int headEnd = all.indexOf("\r\n\r\n", start);
				if (headEnd < 0)
					break;
				int next = all.indexOf("\r\n" + delim, headEnd + 4);
				if (next < 0)
					next = all.indexOf(delim, headEnd + 4);
				if (next < 0)
					break;
				String head = all.substring(start, headEnd);
				String name = headerParam(head, "name");
				String filename = headerParam(head, "filename");
				byte[] content = new byte[next - (headEnd + 4)];
				System.arraycopy(body, headEnd + 4, content, 0, content.length);
				if (name != null) {
					if (filename != null) {
						String url = store.saveFile(content, filename, head.toLowerCase().contains("video/") , baseUrl);
						List<String> l = files.get(name);
						if (l == null)
							files.put(name, l = new ArrayList<String>());
						l.add(url);
					} else {
						add(name, new String(content, UTF8));
					}
				}
				pos = all.indexOf(delim, next);
			}
		}

		private static String headerParam(String head, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		/** The first value of a parameter, or null. */
		public String s(String name) {
			List<String> l = params.get(name);
			return l == null || l.isEmpty() ? null : l.get(0);
		}

		/** The first non-null value of the first of the names present. */
		public String any(String... names) {
			for (String n : names) {
				String v = s(n);
				if (v != null)
					return v;
			}
			return null;
		}

		public boolean has(String name) {
			return params.containsKey(name) || files.containsKey(name);
		}

		public int i(String name, int def) {
			String v = s(name);
			try {
				return v == null || v.trim().isEmpty() ? def : (int) Double.parseDouble(v.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public double d(String name, double def) {
			String v = s(name);
			try {
				return v == null || v.trim().isEmpty() ? def : Double.parseDouble(v.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public boolean b(String name) {
			String v = s(name);
			return v != null && (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes"));
		}

		/**
		 * All values sent for a list: name, name[] and name[0], name[1]..., each value also split at
		 * commas when it is one comma-separated string, or a JSON array.
		 */
		public List<String> list(String name) {
			List<String> out = new ArrayList<String>();
			for (Map.Entry<String, List<String>> e : params.entrySet()) {
				String k = e.getKey();
				if (k.equals(name) || k.equals(name + "[]") || k.matches(java.util.regex.Pattern.quote(name) + "\\[\\d+\\]")) {
					for (String v : e.getValue())
						splitInto(v, out);
				}
			}
			return out;
		}

		static void splitInto(String v, List<String> out) {
			if (v == null)
				return;
			v = v.trim();
			if (v.startsWith("[")) {
				try {
					JsonArray a = GSON.fromJson(v, JsonArray.class);
					for (JsonElement e : a)
						out.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
					return;
				} catch (RuntimeException ignored) {
				}
			}
			for (String p : v.split(","))
				if (!p.trim().isEmpty())
					out.add(p.trim());
		}
	}
}
