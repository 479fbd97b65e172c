package stubserver;

/*
 * The calls of the stand-in for the app's server: one case per network.WebService method
 * (api/<methodName>), answering JSON in the shape of the result class the method parses.
 * Everything comes from what Store holds: what seed.json put there and what the app posted.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Req;

public class Api {

	/** Calls answered without a session. */
	static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList("login", "register", "remind", "getApps",
			"checkMaintainaceMode", "verifyCode", "resendCode", "categoryUpdate", "zoneUpdate", "localUpdate"));

	/** Calls a user whose mobile number is not verified may make; the others answer 409. */
	static final Set<String> UNVERIFIED_OK = new HashSet<String>(Arrays.asList("logout", "verifyCode", "editProfile",
			"getOfficerProfile", "checkUpgrade", "localUpdate", "officeUpdate", "lookupSync", "getMyStuffs", "feedback", "getNewsFeed"));

	/** Params that are transport, not data. */
	static final Set<String> SKIP = new HashSet<String>(Arrays.asList("session_id", "app_id", "offline_date", "page",
			"per_page", "notification_id"));

	final Store st;

	Api(Store st) {
		this.st = st;
	}

	// ---- answers

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		return o;
	}

	static JsonObject ok(String message) {
		JsonObject o = ok();
		o.addProperty("message", message);
		return o;
	}

	static JsonObject error(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		JsonObject e = new JsonObject();
		e.addProperty("code", code);
		e.addProperty("message", message);
		o.add("error", e);
		o.addProperty("message", message);
		return o;
	}

	/** Code 999: what the detail screens read as "no record found". */
	static JsonObject notFound(String what) {
		return error(999, what + " not found.");
	}

	JsonObject call(String m, Req r) {
		JsonObject me = st.sessionUser(r.s("session_id"));
		if (me == null && !PUBLIC.contains(m))
			return error(302, "Your session has expired. Please sign in again.");
		if (me != null && !PUBLIC.contains(m) && !UNVERIFIED_OK.contains(m) && me.has("is_phone_verified")
				&& !me.get("is_phone_verified").getAsBoolean())
			return error(409, "Please verify your mobile number first.");
		JsonObject a = Calls.dispatch(this, m, r, me);
		if (a == null) {
			a = error(404, "Unknown call " + m);
			a.addProperty("_http", 404);
		}
		return a;
	}

	// ---- users

	/** A user as the app sees it (InnerUser): no password. */
	static JsonObject pub(JsonObject user) {
		if (user == null)
			return null;
		JsonObject u = user.deepCopy();
		u.remove("password");
		u.remove("verification_code");
		if (!u.has("avatar_url")) {
			// Without a photo the app still reads avatar_url (and shows its placeholder for an empty one).
			JsonObject none = new JsonObject();
			none.addProperty("original", "");
			none.addProperty("thumb", "");
			u.add("avatar_url", none);
		}
		return u;
	}

	/** The short user block stored on what a user posts. */
	static JsonObject author(JsonObject user) {
		JsonObject u = new JsonObject();
		for (String k : new String[] { "_id", "first_name", "last_name", "email", "designation", "user_role",
				"avatar_thumb_url", "avatar_url", "zone_name", "ward_name", "mobile_number" })
			if (user.has(k))
				u.add(k, user.get(k));
		if (!u.has("avatar_url"))
			u.add("avatar_url", pub(user).get("avatar_url"));
		return u;
	}

	static String uid(JsonObject row) {
		JsonElement u = row.get("user");
		if (u != null && u.isJsonObject())
			return Store.str(u.getAsJsonObject(), "_id");
		return Store.str(row, "user_id");
	}

	static String fullName(JsonObject u) {
		return (Store.str(u, "first_name") + " " + Store.str(u, "last_name")).replace("null", "").trim();
	}

	// ---- objects from params

	/**
	 * Builds an object from the request: "prefix[a][b]" and "a[b]" become nested keys, "a[]" and
	 * "a[0]" arrays, a JSON text value its JSON, numbers and booleans are typed; each uploaded file
	 * becomes an image object under its name plus "_url".
	 */
	JsonObject fromParams(Req r, String... prefixes) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
			if (SKIP.contains(e.getKey()))
				continue;
			for (String v : e.getValue())
				put(o, path(e.getKey(), prefixes), parsed(v), false);
		}
		for (Map.Entry<String, List<String>> e : r.files.entrySet()) {
			List<String> p = path(e.getKey(), prefixes);
			String last = p.get(p.size() - 1);
			if (!last.matches("\\d*") && !last.endsWith("url"))
				p.set(p.size() - 1, last + "_url");
			for (String url : e.getValue())
				put(o, p, st.image(url), true);
		}
		return o;
	}

	static JsonElement parsed(String v) {
		String t = v == null ? "" : v.trim();
		if ((t.startsWith("{") && t.endsWith("}")) || (t.startsWith("[") && t.endsWith("]"))) {
			try {
				return StubServer.GSON.fromJson(t, JsonElement.class);
			} catch (RuntimeException ignored) {
			}
		}
		return Store.value(v);
	}

	static List<String> path(String name, String... prefixes) {
		List<String> p = new ArrayList<String>();
		int b = name.indexOf('[');
		if (b < 0 || !name.endsWith("]")) {
			p.add(name);
			return p;
		}
		p.add(name.substring(0, b));
		for (String seg : name.substring(b + 1, name.length() - 1).split("\\]\\[", -1))
			p.add(seg);
		if (p.size() > 1 && Arrays.asList(prefixes).contains(p.get(0)))
			p.remove(0);
		return p;
	}

	private static void put(JsonObject o, List<String> p, JsonElement v, boolean file) {
		JsonElement cur = o;
		for (int i = 0; i < p.size(); i++) {
			String k = p.get(i);
			boolean lastSeg = i == p.size() - 1;
			boolean nextIsIndex = !lastSeg && p.get(i + 1).matches("\\d*");
			if (cur.isJsonObject()) {
				JsonObject co = cur.getAsJsonObject();
				if (lastSeg) {
					if (co.has(k) && !file) {
						JsonElement old = co.get(k);
						JsonArray a = old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
						if (!old.isJsonArray())
							a.add(old);
						a.add(v);
						co.add(k, a);
					} else {
						co.add(k, v);
					}
					return;
				}
				JsonElement next = co.get(k);
				if (next == null || (nextIsIndex ? !next.isJsonArray() : !next.isJsonObject())) {
					next = nextIsIndex ? new JsonArray() : new JsonObject();
					co.add(k, next);
				}
				cur = next;
			} else {
				JsonArray ca = cur.getAsJsonArray();
				int idx = k.isEmpty() ? ca.size() : Integer.parseInt(k);
				while (ca.size() <= idx)
					ca.add(lastSeg ? com.google.gson.JsonNull.INSTANCE : (nextIsIndex ? new JsonArray() : new JsonObject()));
				if (lastSeg) {
					ca.set(idx, v);
					return;
				}
				JsonElement next = ca.get(idx);
				if (next.isJsonNull() || (nextIsIndex ? !next.isJsonArray() : !next.isJsonObject())) {
					next = nextIsIndex ? new JsonArray() : new JsonObject();
					ca.set(idx, next);
				}
				cur = next;
			}
		}
	}

	/** Stamps a new row: id, time, author, report number, zone and ward from the ids or the place. */
	JsonObject stamp(JsonObject o, JsonObject me, String numberPrefix) {
		if (!o.has("_id") || Store.str(o, "_id").isEmpty())
			o.addProperty("_id", st.newId());
		o.addProperty("created_at", Store.now());
		if (me != null) {
			o.add("user", author(me));
			o.addProperty("user_id", Store.str(me, "_id"));
		}
		if (numberPrefix != null && !o.has("report_number"))
			o.addProperty("report_number", numberPrefix + "-" + (1000 + st.next(numberPrefix)));
		placeIn(o, me);
		return o;
	}

	/** Fills zone_id/zone_name/ward_id/ward_name from given ids or names, else from the nearest ward. */
	void placeIn(JsonObject o, JsonObject me) {
		String zoneId = Store.str(o, "zone_id"), wardId = Store.str(o, "ward_id");
		JsonObject zone = zoneId == null ? null : st.find("zones", zoneId, "zone_id", "zone_name");
		JsonObject ward = null;
		for (JsonObject z : st.rows("zones"))
			for (JsonElement w : z.getAsJsonArray("wards"))
				if (wardId != null && (wardId.equals(Store.str(w.getAsJsonObject(), "ward_id"))
						|| wardId.equals(Store.str(w.getAsJsonObject(), "ward_name")))) {
					ward = w.getAsJsonObject();
					zone = z;
				}
		double lat = Store.num(o, "latitude"), lng = Store.num(o, "longitude");
		if (zone == null && (lat != 0 || lng != 0)) {
			double best = Double.MAX_VALUE;
			for (JsonObject z : st.rows("zones"))
				for (JsonElement we : z.getAsJsonArray("wards")) {
					JsonObject w = we.getAsJsonObject();
					double dl = Store.num(w, "latitude") - lat, dg = Store.num(w, "longitude") - lng;
					if (dl * dl + dg * dg < best) {
						best = dl * dl + dg * dg;
						ward = w;
						zone = z;
					}
				}
		}
		if (zone == null && me != null && me.has("zone_id")) {
			zone = st.find("zones", Store.str(me, "zone_id"));
			ward = null;
			if (zone != null)
				for (JsonElement w : zone.getAsJsonArray("wards"))
					if (Store.str(w.getAsJsonObject(), "ward_id").equals(Store.str(me, "ward_id")))
						ward = w.getAsJsonObject();
		}
		if (zone != null) {
			o.addProperty("zone_id", Store.str(zone, "zone_id"));
			o.addProperty("zone_name", Store.str(zone, "zone_name"));
		}
		if (ward != null) {
			o.addProperty("ward_id", Store.str(ward, "ward_id"));
			o.addProperty("ward_name", Store.str(ward, "ward_name"));
		}
	}

	// ---- listing

	/** The date forms the app sends (its SimpleDateFormats). */
	static final String[] DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy HH:mm", "dd/MM/yyyy",
			"MM/d/yyyy hh:mm:ss a", "dd-MMM-yyyy hh:mm a", "dd-MMM-yyyy", "dd MMM yyyy hh:mm a", "dd MMM yyyy", "dd MMMM yyyy",
			"MMM dd, yyyy", "MMM dd yyyy hh:mm:ss a", "yyyy/MM/dd" };

	/** Seconds since 1970 of a date param (epoch seconds, epoch millis or one of DATE_FORMATS), or -1. */
	static long date(String s, boolean endOfDay) {
		if (s == null || s.trim().isEmpty() || s.equals("null"))
			return -1;
		s = s.trim();
		if (s.matches("\\d{9,10}"))
			return Long.parseLong(s);
		if (s.matches("\\d{12,13}"))
			return Long.parseLong(s) / 1000;
		for (String f : DATE_FORMATS) {
			SimpleDateFormat df = new SimpleDateFormat(f, Locale.ENGLISH);
			df.setLenient(false);
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			java.util.Date d = df.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) {
				long t = d.getTime() / 1000;
				return endOfDay && !f.contains("HH") && !f.contains("hh") ? t + 86399 : t;
			}
		}
		return -1;
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty() || s.equals("null");
	}

	static boolean containsText(JsonElement e, String term) {
		if (e == null || e.isJsonNull())
			return false;
		if (e.isJsonPrimitive())
			return e.getAsString().toLowerCase(Locale.ENGLISH).contains(term);
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray())
				if (containsText(x, term))
					return true;
			return false;
		}
		for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
			if (!x.getKey().startsWith("_") && !x.getKey().contains("url") && containsText(x.getValue(), term))
				return true;
		return false;
	}

	/** Keeps the rows created in [start, end] (either may be missing). */
	static List<JsonObject> between(List<JsonObject> rows, String start, String end) {
		long from = date(start, false), to = date(end, true);
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : rows) {
			long t = (long) Store.num(o, "created_at");
			if ((from < 0 || t >= from) && (to < 0 || t <= to))
				out.add(o);
		}
		return out;
	}

	static List<JsonObject> withText(List<JsonObject> rows, String term) {
		if (empty(term))
			return rows;
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : rows)
			if (containsText(o, term.trim().toLowerCase(Locale.ENGLISH)))
				out.add(o);
		return out;
	}

	/** Keeps rows whose key (a dotted path) is one of values; no values keeps all. */
	static List<JsonObject> whereIn(List<JsonObject> rows, String key, List<String> values) {
		List<String> vals = new ArrayList<String>();
		for (String v : values)
			if (!empty(v))
				vals.add(v);
		if (vals.isEmpty())
			return rows;
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : rows) {
			String v = at(o, key);
			if (v != null && vals.contains(v))
				out.add(o);
		}
		return out;
	}

	static List<JsonObject> where(List<JsonObject> rows, String key, String value) {
		return empty(value) ? rows : whereIn(rows, key, Collections.singletonList(value));
	}

	/** The string at a dotted path, e.g. "user._id". */
	static String at(JsonObject o, String path) {
		JsonObject cur = o;
		String[] parts = path.split("\\.");
		for (int i = 0; i < parts.length - 1; i++) {
			JsonElement e = cur.get(parts[i]);
			if (e == null || !e.isJsonObject())
				return null;
			cur = e.getAsJsonObject();
		}
		return Store.str(cur, parts[parts.length - 1]);
	}

	static List<JsonObject> sorted(List<JsonObject> rows, final String sort) {
		final boolean asc = sort != null && (sort.toLowerCase().contains("old") || sort.toLowerCase().contains("asc"));
		List<JsonObject> out = new ArrayList<JsonObject>(rows);
		Collections.sort(out, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = Double.compare(Store.num(a, "created_at"), Store.num(b, "created_at"));
				return asc ? c : -c;
			}
		});
		return out;
	}

	/** Puts one page of rows under key, with total_count, page, per_page and total_pages (a map view gets all rows). */
	JsonObject page(JsonObject out, String key, List<JsonObject> rows, Req r) {
		int perPage = r.i("per_page", st.settings().has("per_page") ? st.settings().get("per_page").getAsInt() : 20);
		if (perPage <= 0)
			perPage = 20;
		if (r.b("show_map"))
			perPage = Math.max(perPage, rows.size());
		int page = Math.max(1, r.i("page", 1));
		int from = Math.min(rows.size(), (page - 1) * perPage), to = Math.min(rows.size(), from + perPage);
		out.add(key, Store.array(rows.subList(from, to)));
		out.addProperty("total_count", rows.size());
		out.addProperty("page", page);
		out.addProperty("per_page", perPage);
		out.addProperty("total_pages", (rows.size() + perPage - 1) / perPage);
		return out;
	}

	/** A stored row as the app sees it: internal keys (leading "__") dropped, per-user flags set. */
	JsonObject view(JsonObject row, JsonObject me) {
		JsonObject o = row.deepCopy();
		String myId = me == null ? null : Store.str(me, "_id");
		o.addProperty("is_bookmarked", listHas(row, "__bookmarks", myId));
		List<String> drop = new ArrayList<String>();
		for (String k : o.keySet())
			if (k.startsWith("__"))
				drop.add(k);
		for (String k : drop)
			o.remove(k);
		List<JsonObject> comments = commentsOf(Store.str(row, "_id"), "comment");
		List<JsonObject> latest = new ArrayList<JsonObject>();
		for (int i = 0; i < comments.size() && i < 3; i++)
			latest.add(clean(comments.get(i)));
		o.add("latest_comments", Store.array(latest));
		return o;
	}

	List<JsonObject> views(List<JsonObject> rows, JsonObject me) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : rows)
			out.add(view(o, me));
		return out;
	}

	static boolean listHas(JsonObject row, String key, String value) {
		if (value == null || !row.has(key))
			return false;
		for (JsonElement e : row.getAsJsonArray(key))
			if (value.equals(e.getAsString()))
				return true;
		return false;
	}

	static void listSet(JsonObject row, String key, String value, boolean on) {
		JsonArray a = row.has(key) ? row.getAsJsonArray(key) : new JsonArray();
		JsonArray b = new JsonArray();
		for (JsonElement e : a)
			if (!e.getAsString().equals(value))
				b.add(e);
		if (on)
			b.add(value);
		row.add(key, b);
	}

	/** Comments (kind "comment" or "note") on a parent, newest first. */
	List<JsonObject> commentsOf(String parentId, String kind) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (parentId == null)
			return out;
		for (JsonObject c : st.rows("comments"))
			if (parentId.equals(Store.str(c, "__parent")) && kind.equals(Store.str(c, "__kind")))
				out.add(c);
		return out;
	}

	static JsonObject clean(JsonObject row) {
		JsonObject o = row.deepCopy();
		List<String> drop = new ArrayList<String>();
		for (String k : o.keySet())
			if (k.startsWith("__"))
				drop.add(k);
		for (String k : drop)
			o.remove(k);
		return o;
	}

	static List<JsonObject> cleaned(List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : rows)
			out.add(clean(o));
		return out;
	}

	/** Records a mail in the outbox. */
	void mail(String to, String subject, String body, String link) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("to", to);
		m.put("subject", subject);
		m.put("body", body);
		m.put("link", link);
		st.outbox.add(m);
	}
}
