package stubserver;

/*
 * The stub server's memory (part of the stand-in for the app's server): named tables of JSON
 * objects seeded from stubs/server/seed.json, the sessions, the mail outbox and the uploaded files.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {

	/** Idle time after which a session is no longer known (answers 302). */
	static final long SESSION_IDLE_MS = 24L * 3600 * 1000;

	final File uploadDir;
	final JsonObject seed;
	final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();
	/** session id -> {user id, last use} */
	final Map<String, Object[]> sessions = new HashMap<String, Object[]>();
	public final List<Map<String, String>> outbox = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Random random = new Random();
	private int fileSeq;
	private final Map<String, Integer> counters = new HashMap<String, Integer>();

	Store(File seedFile, File uploadDir) throws IOException {
		this.uploadDir = uploadDir;
		seed = StubServer.GSON.fromJson(new String(StubServer.readAll(new FileInputStream(seedFile)), StubServer.UTF8),
				JsonObject.class);
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (e.getValue().isJsonArray()) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonElement row : e.getValue().getAsJsonArray())
					if (row.isJsonObject())
						rows.add(row.getAsJsonObject());
				tables.put(e.getKey(), rows);
			}
		}
	}

	public synchronized List<JsonObject> table(String name) {
		List<JsonObject> t = tables.get(name);
		if (t == null)
			tables.put(name, t = new ArrayList<JsonObject>());
		return t;
	}

	/** A copy of the rows, safe to filter while others write. */
	public synchronized List<JsonObject> rows(String name) {
		return new ArrayList<JsonObject>(table(name));
	}

	public synchronized void insert(String name, JsonObject row) {
		table(name).add(0, row);
	}

	public synchronized boolean remove(String name, JsonObject row) {
		return table(name).remove(row);
	}

	/** The row whose _id (or one of the other given id keys) equals id. */
	public synchronized JsonObject find(String name, String id, String... otherKeys) {
		if (id == null)
			return null;
		for (JsonObject row : table(name)) {
			if (id.equals(str(row, "_id")))
				return row;
			for (String k : otherKeys)
				if (id.equals(str(row, k)))
					return row;
		}
		return null;
	}

	public JsonObject settings() {
		return seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
	}

	public synchronized String newId() {
		StringBuilder sb = new StringBuilder(Long.toHexString(System.currentTimeMillis() / 1000));
		while (sb.length() < 24)
			sb.append(Integer.toHexString(random.nextInt(16)));
		return sb.toString();
	}

	/** Next number of a running sequence, e.g. report numbers per kind. */
	public synchronized int next(String counter) {
		Integer n = counters.get(counter);
		n = n == null ? 1 : n + 1;
		counters.put(counter, n);
		return n;
	}

	public static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	// ---- sessions

	public synchronized String openSession(String userId) {
		String sid = newId() + Long.toHexString(random.nextLong());
		sessions.put(sid, new Object[] { userId, System.currentTimeMillis() });
		return sid;
	}

	/** The user of a live session, or null (unknown or expired). */
	public synchronized JsonObject sessionUser(String sid) {
		if (sid == null)
			return null;
		Object[] s = sessions.get(sid);
		if (s == null)
			return null;
		if (System.currentTimeMillis() - (Long) s[1] > SESSION_IDLE_MS) {
			sessions.remove(sid);
			return null;
		}
		s[1] = System.currentTimeMillis();
		return find("users", (String) s[0]);
	}

	public synchronized void closeSession(String sid) {
		sessions.remove(sid);
	}

	/** Makes every open session unknown, as when they expire (tests use it for the 302 path). */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	// ---- files

	/** Saves an upload and answers its public URL. */
	public String saveFile(byte[] content, String filename, boolean video, String baseUrl) throws IOException {
		String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')).toLowerCase() : (video ? ".mp4" : ".jpg");
		if (!ext.matches("\\.[a-z0-9]{1,5}"))
			ext = ".bin";
		String name;
		synchronized (this) {
			name = "f" + (++fileSeq) + "_" + Long.toHexString(System.nanoTime()) + ext;
		}
		FileOutputStream out = new FileOutputStream(new File(uploadDir, name));
		try {
			out.write(content);
		} finally {
			out.close();
		}
		return baseUrl + "files/" + name;
	}

	/** An image object in the shape of network.result.InnerImage. */
	public JsonObject image(String url) {
		JsonObject img = new JsonObject();
		img.addProperty("_id", newId());
		img.addProperty("original", url);
		img.addProperty("thumb", url);
		img.addProperty("medium", url);
		return img;
	}

	// ---- JSON helpers

	public static String str(JsonObject o, String key) {
		if (o == null || !o.has(key) || o.get(key).isJsonNull())
			return null;
		JsonElement e = o.get(key);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static double num(JsonObject o, String key) {
		String s = str(o, key);
		try {
			return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A posted string as JSON: numbers and booleans typed, so int, double and boolean fields read them. */
	public static JsonElement value(String s) {
		if (s == null)
			return com.google.gson.JsonNull.INSTANCE;
		String t = s.trim();
		if (t.equals("true") || t.equals("false"))
			return new JsonPrimitive(Boolean.valueOf(t));
		if (t.matches("-?(0|[1-9]\\d{0,17})(\\.\\d+)?") && t.length() == s.length())
			return new JsonPrimitive(new BigDecimal(t));
		return new JsonPrimitive(s);
	}

	public static JsonArray array(List<? extends JsonElement> items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items)
			a.add(e);
		return a;
	}

	public static JsonArray strings(List<String> items) {
		JsonArray a = new JsonArray();
		for (String s : items)
			a.add(s);
		return a;
	}
}
