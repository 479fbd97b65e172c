package stubserver;

/*
 * Part of the stand-in for the app's server: the dispatch from a WebService method name to what
 * the server does with what it holds. Param names follow the comment above each WebService method.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer.Req;

class Calls {

	/** Report kinds by the names the app gives them: name, table, list key of the search answer. */
	static final String[][] KINDS = { { "lease", "leases", "leases" }, { "leasereport", "leasereports", "leasereports" },
			{ "leasetechnicalreport", "leasetechnicalreports", "leasetechnicalreports" },
			{ "quarrypermit", "quarrypermits", "quarrypermits" }, { "stockiestreport", "stockiestreports", "stockiestreports" },
			{ "spotapplication", "spotapplications", "spotapplications" }, { "fsorder", "fsorders", "orders" },
			{ "fsreport", "fsreports", "orderreports" }, { "spotreport", "spotreports", "spotreports" },
			{ "checkpost", "checkposts", "checkposts" }, { "projecttracking", "projecttrackings", "projecttrackings" },
			{ "document", "documents", "yojana_daily_reports" } };

	/** The kind a type name means (types of bookmarks, deletes, mails and statistics), or null. */
	static String[] kind(String name) {
		if (name == null)
			return null;
		String n = name.toLowerCase(Locale.ENGLISH).replace("_", "").replace(" ", "");
		for (String[] k : KINDS)
			if (n.equals(k[0]) || n.equals(k[1]) || n.equals(k[0] + "s") || n.equals(k[2]))
				return k;
		if (n.contains("technical") || n.contains("technicle"))
			return KINDS[2];
		if (n.contains("stockiest") || n.contains("stokiest"))
			return KINDS[4];
		if (n.contains("quarry") || n.contains("permit"))
			return KINDS[3];
		if (n.contains("leasereport") || n.contains("leaseinspection"))
			return KINDS[1];
		if (n.contains("spotapplication"))
			return KINDS[5];
		if (n.contains("fsorder") || n.contains("squadorder"))
			return KINDS[6];
		if (n.contains("fsreport"))
			return KINDS[7];
		if (n.contains("roadinspection") || n.contains("roadcheckin") || n.contains("spotreport") || n.contains("truckchecking")
				|| n.contains("vehiclechecking"))
			return KINDS[8];
		// The statistics of the spot inspection menu: its technical inspection reports.
		if (n.contains("spotinspection"))
			return KINDS[2];
		if (n.contains("lease"))
			return KINDS[0];
		return null;
	}

	static JsonObject dispatch(Api a, String m, Req r, JsonObject me) {
		Store st = a.st;
		switch (m) {
		// ---------------------------------------------------------------- users and sessions
		case "login": {
			String email = r.s("email");
			String password = r.s("password");
			JsonObject user = null;
			for (JsonObject u : st.rows("users"))
				if (email != null && email.trim().equalsIgnoreCase(Store.str(u, "email"))
						|| email != null && email.trim().equals(Store.str(u, "mobile_number")))
					user = u;
			if (user == null || password == null || !password.equals(Store.str(user, "password")))
				return Api.error(301, "Invalid email or password.");
			return loginAnswer(a, user, r);
		}
		case "register": {
			String email = r.s("email");
			if (Api.empty(email) || Api.empty(r.s("password")))
				return Api.error(422, "Email and password are required.");
			for (JsonObject u : st.rows("users"))
				if (email.trim().equalsIgnoreCase(Store.str(u, "email")))
					return Api.error(422, "This email is already registered.");
			JsonObject u = a.fromParams(r, "user");
			u.remove("departments");
			u.addProperty("_id", st.newId());
			u.addProperty("email", email.trim());
			u.addProperty("password", r.s("password"));
			rename(u, "mobile", "mobile_number");
			int role = r.i("user_type_id", 6);
			u.addProperty("user_role", role);
			u.addProperty("registration_at", Store.now());
			u.addProperty("is_phone_verified", false);
			u.addProperty("verification_code", Store.str(st.settings(), "verification_code"));
			JsonObject app = st.find("apps", r.s("app_id"), "app_id");
			if (app == null)
				app = st.rows("apps").get(0);
			u.addProperty("app_master_id", Store.str(app, "app_id"));
			u.addProperty("app_name", Store.str(app, "app_name"));
			u.add("department_list", pick(st.rows("departments"), "_id", r.list("departments")));
			u.add("departments", u.get("department_list"));
			if (u.has("avatar_url"))
				u.addProperty("avatar_thumb_url", Store.str(u.getAsJsonObject("avatar_url"), "thumb"));
			a.placeIn(u, null);
			st.insert("users", u);
			if (!Api.empty(Store.str(u, "mobile_number")))
				a.mail(Store.str(u, "mobile_number"), "SMS", "Your verification code is " + Store.str(u, "verification_code"), null);
			JsonObject registered = loginAnswer(a, u, r);
			registered.addProperty("message", "Thank you for registering, " + Api.fullName(u) + ". You can now sign in.");
			return registered;
		}
		case "remind": {
			String email = r.s("email");
			for (JsonObject u : st.rows("users"))
				if (email != null && email.trim().equalsIgnoreCase(Store.str(u, "email"))) {
					a.mail(Store.str(u, "email"), "Password reminder",
							"Hello " + Api.fullName(u) + ", your password is: " + Store.str(u, "password"), null);
					return Api.ok("A reminder has been sent to " + email.trim() + ".");
				}
			return Api.error(404, "No account with this email.");
		}
		case "logout":
			st.closeSession(r.s("session_id"));
			return Api.ok();
		case "editProfile": {
			JsonObject changes = a.fromParams(r, "user");
			changes.remove("_id");
			changes.remove("user_role");
			changes.remove("email");
			rename(changes, "mobile", "mobile_number");
			if (changes.has("departments")) {
				changes.add("departments", pick(st.rows("departments"), "_id", r.list("departments")));
				changes.add("department_list", changes.get("departments"));
			}
			String newPassword = r.s("password");
			changes.remove("password");
			if (!Api.empty(newPassword) && newPassword.length() < 6)
				return Api.error(422, "The password needs at least 6 characters.");
			synchronized (st) {
				String oldMobile = Store.str(me, "mobile_number");
				for (Map.Entry<String, JsonElement> e : changes.entrySet())
					me.add(e.getKey(), e.getValue());
				if (!Api.empty(newPassword))
					me.addProperty("password", newPassword);
				if (changes.has("avatar_url"))
					me.addProperty("avatar_thumb_url", Store.str(me.getAsJsonObject("avatar_url"), "thumb"));
				String mobile = Store.str(changes, "mobile_number");
				if (mobile != null && !mobile.equals(oldMobile)) {
					a.mail(mobile, "SMS", "Your verification code is " + Store.str(st.settings(), "verification_code"), null);
					me.addProperty("is_phone_verified", false);
					me.addProperty("verification_code", Store.str(st.settings(), "verification_code"));
				}
			}
			// An unverified number (a new one included) is verified next, on the app's phone verification screen.
			if (me.has("is_phone_verified") && !me.get("is_phone_verified").getAsBoolean())
				return Api.error(409, "A verification code has been sent to " + Store.str(me, "mobile_number") + ".");
			JsonObject out = Api.ok();
			JsonObject u = Api.pub(me);
			u.addProperty("auth_token", r.s("session_id"));
			out.add("user", u);
			return out;
		}
		case "verifyCode": {
			JsonObject user = me;
			String code = r.s("code");
			String expected = Store.str(user, "verification_code");
			if (expected == null)
				expected = Store.str(st.settings(), "verification_code");
			if (code == null || !code.trim().equals(expected))
				return Api.error(401, "The verification code is wrong.");
			user.addProperty("is_phone_verified", true);
			user.addProperty("phone_edited_verified", true);
			user.remove("verification_code");
			JsonObject verified = loginAnswer(a, user, r);
			verified.addProperty("message", "The phone number " + Store.str(user, "mobile_number") + " is verified.");
			return verified;
		}
		case "getOfficerProfile": {
			JsonObject u = findUser(st, r.s("user_id"));
			if (u == null)
				u = me;
			JsonObject out = Api.ok();
			out.add("user", withCounts(a, u));
			return out;
		}
		case "getUsersByRole":
		case "getOfficerByDesignation": {
			List<JsonObject> users = officers(st);
			users = Api.where(users, "zone_name", r.s("zone_name"));
			users = Api.where(users, "ward_name", r.s("ward_name"));
			users = Api.where(users, "zone_id", r.s("zone_id"));
			users = Api.where(users, "ward_id", r.s("ward_id"));
			users = Api.where(users, "designation", r.s("designation"));
			users = Api.where(users, "user_role", r.s("role"));
			users = Api.whereIn(users, "user_role", r.list("user_codes"));
			List<String> depts = r.list("departments");
			if (r.i("no_days", 0) > 0)
				users = inactive(st, users, r.i("no_days", 0), r.s("report_type"));
			JsonArray list = new JsonArray();
			for (JsonObject u : users)
				if (depts.isEmpty() || u.has("department_list") && Reports.intersects(ids(u.getAsJsonArray("department_list")), depts))
					list.add(withCounts(a, u));
			JsonObject out = Api.ok();
			out.add("users", list);
			out.add("user", list);
			return out;
		}
		case "getTotalOfficer":
		case "getTotalInActiveOfficer": {
			boolean inactive = m.equals("getTotalInActiveOfficer");
			List<JsonObject> users = inactive ? inactive(st, officers(st), r.i("no_days", 7), r.s("report_type")) : officers(st);
			Map<String, JsonObject> roles = new LinkedHashMap<String, JsonObject>();
			for (JsonObject role : st.rows("user_roles")) {
				if (Store.num(role, "code") <= 1)
					continue;
				JsonObject ro = new JsonObject();
				ro.addProperty("officer_role", Store.str(role, "code"));
				ro.addProperty("user_role_name", Store.str(role, "name"));
				ro.addProperty("total", 0);
				ro.add("zones", new JsonArray());
				roles.put(Store.str(role, "code"), ro);
			}
			for (JsonObject u : users) {
				JsonObject ro = roles.get(Store.str(u, "user_role"));
				if (ro == null)
					continue;
				ro.addProperty("total", ro.get("total").getAsInt() + 1);
				JsonObject zone = null;
				for (JsonElement z : ro.getAsJsonArray("zones"))
					if (Store.str(z.getAsJsonObject(), "zone_id").equals(Store.str(u, "zone_id")))
						zone = z.getAsJsonObject();
				if (zone == null) {
					zone = new JsonObject();
					zone.addProperty("_id", Store.str(u, "zone_id"));
					zone.addProperty("zone_id", Store.str(u, "zone_id"));
					zone.addProperty("name", Store.str(u, "zone_name"));
					zone.addProperty("zone_name", Store.str(u, "zone_name"));
					zone.addProperty("total", 0);
					zone.add("wards", new JsonArray());
					ro.getAsJsonArray("zones").add(zone);
				}
				zone.addProperty("total", zone.get("total").getAsInt() + 1);
				// The zone's wards, each with its officers counted by designation.
				JsonObject ward = count(zone.getAsJsonArray("wards"), "ward_id", Store.str(u, "ward_id"));
				ward.addProperty("ward_name", Store.str(u, "ward_name"));
				if (!ward.has("designations"))
					ward.add("designations", new JsonArray());
				count(ward.getAsJsonArray("designations"), "designation", Store.str(u, "designation"));
			}
			JsonObject out = Api.ok();
			out.add("roles", Store.array(new ArrayList<JsonObject>(roles.values())));
			out.addProperty("total_users", users.size());
			if (inactive) {
				JsonArray list = new JsonArray();
				for (JsonObject u : users)
					list.add(Api.pub(u));
				out.add("users", list);
			}
			return out;
		}
		case "leaveRequest": {
			boolean enable = r.b("enable");
			if (enable && Api.date(r.s("start_date"), false) < 0)
				return Api.error(422, "Please choose the first day of the leave.");
			synchronized (st) {
				JsonArray dates = me.has("vacation_dates") ? me.getAsJsonArray("vacation_dates") : new JsonArray();
				if (enable) {
					JsonObject d = new JsonObject();
					d.addProperty("start_at", r.s("start_date"));
					d.addProperty("end_at", r.s("end_date"));
					d.addProperty("leave_type", r.s("leave_type"));
					d.addProperty("remarks", r.s("remarks"));
					d.addProperty("in_queue", 1);
					dates.add(d);
				}
				me.add("vacation_dates", dates);
				me.addProperty("vacation_mode", enable);
			}
			JsonObject out = Api.ok(enable ? "Your leave request has been sent." : "Welcome back.");
			out.add("user", Api.pub(me));
			return out;
		}
		// ---------------------------------------------------------------- lookups
		case "getApps": {
			JsonObject out = Api.ok();
			out.add("apps", Store.array(st.rows("apps")));
			return out;
		}
		case "checkMaintainaceMode": {
			JsonObject out = Api.ok();
			JsonObject mm = st.settings().getAsJsonObject("maintenance");
			JsonArray apps = new JsonArray();
			for (JsonObject app : st.rows("apps")) {
				JsonObject x = mm.deepCopy();
				x.addProperty("app_id", Store.str(app, "app_id"));
				apps.add(x);
			}
			out.add("apps", apps);
			out.add("m_global", mm.deepCopy());
			return out;
		}
		case "categoryUpdate": {
			JsonObject out = Api.ok();
			out.add("categories", Store.array(st.rows("categories")));
			return out;
		}
		case "zoneUpdate": {
			JsonObject out = Api.ok();
			out.add("zones", Store.array(st.rows("zones")));
			return out;
		}
		case "officeUpdate": {
			JsonObject out = Api.ok();
			out.add("offices", Store.array(st.rows("offices")));
			return out;
		}
		case "localUpdate": {
			JsonObject out = Api.ok();
			fillLookups(a, out);
			out.add("departments_list", out.remove("departments"));
			return out;
		}
		case "checkUpgrade": {
			JsonObject out = Api.ok();
			JsonObject s = st.settings();
			JsonObject u = new JsonObject();
			for (Map.Entry<String, JsonElement> e : s.entrySet())
				if (e.getKey().endsWith("_upgrade") || e.getKey().startsWith("is_") || e.getKey().startsWith("video_")
						|| e.getKey().equals("project_monitoring") || e.getKey().equals("offline_mode"))
					u.add(e.getKey(), e.getValue());
			u.add("officerappupgrade_300", s.get("upgrade"));
			out.add("user", u);
			out.add("departments", Store.array(st.rows("departments")));
			out.add("designation", Store.array(st.rows("designations")));
			out.addProperty("server_department_upgrade", s.get("department_upgrade").getAsInt());
			out.add("access_menu_list", menus(st, me));
			out.add("minerals", minerals(st));
			out.addProperty("vacation_mode", me != null && me.has("vacation_mode") && me.get("vacation_mode").getAsBoolean());
			return out;
		}
		case "lookupSync": {
			JsonObject out = Api.ok();
			out.add("lookups", lookupDetail(st));
			return out;
		}
		case "createLookup": {
			String code = r.s("description");
			if (Api.empty(code) || Api.empty(r.s("address")))
				return Api.error(422, "Please enter a value.");
			JsonObject l = new JsonObject();
			l.addProperty("_id", st.newId());
			l.addProperty("lookup_code", code);
			JsonObject v = new JsonObject();
			v.addProperty("value1", r.s("address"));
			v.addProperty("value2", r.s("query"));
			v.addProperty(code, r.s("address"));
			l.add("lookup_value", v);
			l.addProperty("lookup_type", r.i("lookup_type", 0));
			l.addProperty("created_at", Store.now());
			st.insert("lookups", l);
			JsonObject out = Api.ok("Saved.");
			out.add("lookup", l);
			return out;
		}
		case "updateLookup": {
			JsonObject l = st.find("lookups", r.s("lookup_id"));
			if (l == null)
				return Api.notFound("Lookup");
			JsonObject v = l.getAsJsonObject("lookup_value");
			if (r.s("value1") != null)
				v.addProperty("value1", r.s("value1"));
			if (r.s("value2") != null)
				v.addProperty("value2", r.s("value2"));
			if (!Api.empty(r.s("lookup_code")))
				l.addProperty("lookup_code", r.s("lookup_code"));
			JsonObject out = Api.ok("Saved.");
			out.add("lookup", l);
			return out;
		}
		case "deleteLookup": {
			JsonObject l = st.find("lookups", r.s("lookup_id"));
			if (l == null)
				return Api.notFound("Lookup");
			st.remove("lookups", l);
			JsonObject out = Api.ok("Deleted.");
			out.add("lookup", l);
			return out;
		}
		}
		JsonObject answer = Issues.dispatch(a, m, r, me);
		if (answer != null)
			return answer;
		answer = Reports.dispatch(a, m, r, me);
		if (answer != null)
			return answer;
		return Field.dispatch(a, m, r, me);
	}

	// ---- helpers for the calls above

	static void rename(JsonObject o, String from, String to) {
		if (o.has(from) && !o.has(to))
			o.add(to, o.get(from));
		o.remove(from);
	}

	static JsonArray pick(List<JsonObject> rows, String key, List<String> ids) {
		JsonArray out = new JsonArray();
		for (JsonObject row : rows)
			if (ids.contains(Store.str(row, key)) || ids.contains(Store.str(row, "name")))
				out.add(row);
		return out;
	}

	static JsonObject findUser(Store st, String idOrEmail) {
		if (idOrEmail == null)
			return null;
		for (JsonObject u : st.rows("users"))
			if (idOrEmail.equals(Store.str(u, "_id")) || idOrEmail.equalsIgnoreCase(Store.str(u, "email"))
					|| idOrEmail.equals(Store.str(u, "mobile_number")))
				return u;
		return null;
	}

	/**
	 * Users with none of the rows report_type names in the last days (field_inspection: field reports,
	 * gps_attendance: attendances, rcf: road checking forms, project_tracking: project trackings; none: any).
	 */
	static List<JsonObject> inactive(Store st, List<JsonObject> users, int days, String reportType) {
		int since = Store.now() - Math.max(1, days) * 86400;
		String[] tables = { "issues", "attendances", "projecttrackings", "spotreports", "leasereports" };
		String kind = null; // the issues table's __kind, where the type names one
		switch (String.valueOf(reportType)) {
		case "field_inspection":
		case "rcf":
			tables = new String[] { "issues" };
			kind = reportType.equals("rcf") ? "rcf" : "report";
			break;
		case "gps_attendance":
			tables = new String[] { "attendances" };
			break;
		case "project_tracking":
			tables = new String[] { "projecttrackings" };
			break;
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject u : users) {
			boolean active = false;
			for (String t : tables)
				for (JsonObject o : st.rows(t))
					active |= Store.str(u, "_id").equals(Api.uid(o)) && Store.num(o, "created_at") >= since
							&& (kind == null || kind.equals(Store.str(o, "__kind")));
			if (!active)
				out.add(u);
		}
		return out;
	}

	static JsonArray ids(JsonArray rows) {
		JsonArray out = new JsonArray();
		for (JsonElement e : rows)
			if (e.isJsonObject())
				out.add(Store.str(e.getAsJsonObject(), "_id"));
		return out;
	}

	static List<JsonObject> officers(Store st) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject u : st.rows("users"))
			if (Store.num(u, "user_role") != 6)
				out.add(u);
		return out;
	}

	/** A public user with the counters the officer screens show, counted from what is held. */
	static JsonObject withCounts(Api a, JsonObject u) {
		JsonObject o = Api.pub(u);
		String id = Store.str(u, "_id");
		int reports = 0, rcf = 0, attendance = 0, trackings = 0, comments = 0, thisMonth = 0, lastMonth = 0;
		// The newest created_at (seconds) of the user's rows of each kind, 0 when there are none.
		long lastReport = 0, lastRcf = 0, lastAttendance = 0, lastTracking = 0;
		long monthStart = monthStart(0), lastMonthStart = monthStart(1);
		for (JsonObject i : a.st.rows("issues"))
			if (id.equals(Api.uid(i))) {
				long t = (long) Store.num(i, "created_at");
				if ("report".equals(Store.str(i, "__kind"))) {
					reports++;
					lastReport = Math.max(lastReport, t);
					if (t >= monthStart)
						thisMonth++;
					else if (t >= lastMonthStart)
						lastMonth++;
				}
				if ("rcf".equals(Store.str(i, "__kind"))) {
					rcf++;
					lastRcf = Math.max(lastRcf, t);
				}
			}
		for (JsonObject x : a.st.rows("attendances"))
			if (id.equals(Api.uid(x))) {
				attendance++;
				lastAttendance = Math.max(lastAttendance, (long) Store.num(x, "created_at"));
			}
		for (JsonObject x : a.st.rows("projecttrackings"))
			if (id.equals(Api.uid(x))) {
				trackings++;
				lastTracking = Math.max(lastTracking, (long) Store.num(x, "created_at"));
			}
		for (JsonObject x : a.st.rows("comments"))
			if (id.equals(Api.uid(x)))
				comments++;
		o.addProperty("totalfieldreports", reports);
		o.addProperty("total_rcf_report_posted", rcf);
		o.addProperty("total_gps_attendance_submitted", attendance);
		o.addProperty("total_project_trackings", trackings);
		o.addProperty("comment_count", comments);
		o.addProperty("last_fieldreport_at", lastReport);
		o.addProperty("last_rcf_issue_at", lastRcf);
		o.addProperty("last_rcf_at", lastRcf);
		o.addProperty("this_month_posted_tickets", thisMonth);
		o.addProperty("last_month_posted_tickets", lastMonth);
		// The field reports a day since the user registered (the day of registration counts as one).
		o.addProperty("average_ticked_posted_per_day", reports / ((Store.now() - (int) Store.num(u, "registration_at")) / 86400 + 1));
		o.addProperty("last_gps_attendance_at", lastAttendance);
		o.addProperty("last_project_tracking_at", lastTracking);
		return o;
	}

	static JsonObject loginAnswer(Api a, JsonObject user, Req r) {
		Store st = a.st;
		String sid = st.openSession(Store.str(user, "_id"));
		synchronized (st) {
			user.addProperty("sign_in_count", (int) Store.num(user, "sign_in_count") + 1);
			user.addProperty("last_login_at", Store.now());
			if (r.any("gcm_id", "device_token") != null)
				user.addProperty("gcm_id", r.any("gcm_id", "device_token"));
		}
		JsonObject out = Api.ok();
		JsonObject u = Api.pub(user);
		u.addProperty("auth_token", sid);
		out.add("user", u);
		out.addProperty("session_id", sid);
		fillLookups(a, out);
		JsonObject s = st.settings();
		for (String k : new String[] { "category", "zone", "department", "mineral", "office", "designation", "issuestatus",
				"issuepriority", "issuetag", "user_role", "attendance_purpose", "leave_type", "channel" })
			out.addProperty("server_" + k + "_upgrade", s.get(k + "_upgrade").getAsInt());
		out.addProperty("server_upgrade_module_action", s.get("upgrade_module_action").getAsInt());
		for (String k : new String[] { "is_gps_attendance_enable", "is_road_checking_enable", "video_for_citizen_issue",
				"video_for_field_report", "video_for_rcf", "project_monitoring" })
			out.add(k, s.get(k));
		out.add("is_phone_verified", user.get("is_phone_verified"));
		out.add("access_menu_list", menus(st, user));
		return out;
	}

	/** The reference lists LoginResult and LocalResult carry. */
	static void fillLookups(Api a, JsonObject out) {
		Store st = a.st;
		out.add("categories", Store.array(st.rows("categories")));
		out.add("zones", Store.array(st.rows("zones")));
		out.add("offices", Store.array(st.rows("offices")));
		out.add("departments", Store.array(st.rows("departments")));
		out.add("designation", Store.array(st.rows("designations")));
		out.add("minerals", minerals(st));
		out.add("issuestatus", Store.array(st.rows("issuestatus")));
		out.add("issuepriority", Store.array(st.rows("issuepriority")));
		out.add("issuetag", Store.array(st.rows("issuetag")));
		out.add("channels", Store.array(st.rows("channels")));
		out.add("user_role_upgrade", Store.array(st.rows("user_roles")));
		out.add("module_wise_action", Store.array(st.rows("module_actions")));
		out.add("attendance_purpose_upgrade", Store.array(st.rows("attendance_purposes")));
		out.add("leave_type_upgrade", Store.array(st.rows("leave_types")));
	}

	/** The entry of list whose key is value (added when missing), with its total counted up. */
	static JsonObject count(JsonArray list, String key, String value) {
		JsonObject entry = null;
		for (JsonElement e : list)
			if (value != null && value.equals(Store.str(e.getAsJsonObject(), key)))
				entry = e.getAsJsonObject();
		if (entry == null) {
			entry = new JsonObject();
			entry.addProperty(key, value);
			entry.addProperty("total", 0);
			list.add(entry);
		}
		entry.addProperty("total", entry.get("total").getAsInt() + 1);
		return entry;
	}

	static JsonArray minerals(Store st) {
		JsonArray a = new JsonArray();
		for (JsonObject m : st.rows("minerals"))
			a.add(Store.str(m, "name"));
		return a;
	}

	/**
	 * The whole menu tree, built from the compact description in seed.json, with each entry's visibility:
	 * the officers' modules, children and sub-entries (all but citizen_modules) are not visible to role 6
	 * and above, who get no workflow actions.
	 */
	static JsonArray menus(Store st, JsonObject user) {
		boolean citizen = user != null && Store.num(user, "user_role") >= 6;
		JsonObject def = st.seed.getAsJsonObject("menus").getAsJsonObject("tree");
		JsonArray mine = st.seed.getAsJsonObject("menus").getAsJsonArray("citizen_modules");
		JsonArray out = new JsonArray();
		int[] n = { 0 };
		for (JsonElement t : def.getAsJsonArray("top")) {
			JsonObject top = menu(t.getAsString(), n);
			if (citizen && !mine.contains(t))
				top.addProperty("is_visible", 0);
			for (JsonElement c : def.getAsJsonArray("children")) {
				JsonObject child = menu(c.getAsString(), n);
				if (citizen && !mine.contains(c))
					child.addProperty("is_visible", 0);
				for (JsonElement s : def.getAsJsonArray("subs")) {
					JsonObject sub = menu(s.getAsString(), n);
					if (citizen && !mine.contains(s))
						sub.addProperty("is_visible", 0);
					child.getAsJsonArray("sub_child_menu").add(sub);
				}
				top.getAsJsonArray("child_menu").add(child);
			}
			out.add(top);
		}
		if (!citizen)
			for (JsonElement t : def.getAsJsonArray("workflow_tops")) {
				JsonObject top = menu(t.getAsString(), n);
				for (JsonElement c : def.getAsJsonArray("workflow_children")) {
					JsonObject child = menu(c.getAsString(), n);
					for (JsonElement action : def.getAsJsonArray("actions")) {
						JsonObject sub = menu(Store.str(action.getAsJsonObject(), "name"), n);
						for (Map.Entry<String, JsonElement> e : action.getAsJsonObject().entrySet())
							sub.add(e.getKey(), e.getValue());
						child.getAsJsonArray("sub_child_menu").add(sub);
					}
					top.getAsJsonArray("child_menu").add(child);
				}
				out.add(top);
			}
		return out;
	}

	private static JsonObject menu(String name, int[] n) {
		JsonObject o = new JsonObject();
		o.addProperty("id", "m" + (++n[0]));
		o.addProperty("name", name);
		String nav = name.replace('_', ' ');
		o.addProperty("nav_name", Character.toUpperCase(nav.charAt(0)) + nav.substring(1));
		o.addProperty("is_visible", 1);
		o.addProperty("action", "");
		o.addProperty("value", "");
		o.addProperty("next_interface", "");
		o.addProperty("icon", "");
		o.add("child_menu", new JsonArray());
		o.add("sub_child_menu", new JsonArray());
		return o;
	}

	/** The names value1 and value2 of each lookup code go by in the app. */
	static final java.util.Map<String, String[]> LOOKUP_NAMES = new java.util.HashMap<String, String[]>();
	static {
		LOOKUP_NAMES.put("project_code", new String[] { "project_code" });
		LOOKUP_NAMES.put("officer2", new String[] { "officer_name", "officer_designation" });
		LOOKUP_NAMES.put("contractor_name", new String[] { "contractor_name" });
		LOOKUP_NAMES.put("plant_location", new String[] { "plant_location" });
		LOOKUP_NAMES.put("checking_location", new String[] { "checking_location" });
		LOOKUP_NAMES.put("zone_road_name", new String[] { "zone", "road_name" });
	}

	/**
	 * The road-work lookups grouped by code, and under yojana_lookups those of the yojana forms' dropdowns, whose
	 * code is their field's id (InnerLookupDetail).
	 */
	static JsonObject lookupDetail(Store st) {
		JsonObject d = new JsonObject();
		for (String code : Arrays.asList("project_code", "officer2", "contractor_name", "plant_location", "checking_location",
				"zone_road_name", "yojana_lookups"))
			d.add(code, new JsonArray());
		for (JsonObject l : st.rows("lookups")) {
			String code = Store.str(l, "lookup_code");
			d.getAsJsonArray(d.has(code) ? code : "yojana_lookups").add(named(l));
		}
		return d;
	}

	/** A copy of the lookup whose values the app reads under their own names (InnerLookup.LookupValue). */
	static JsonObject named(JsonObject l) {
		JsonObject x = l.deepCopy();
		JsonObject v = x.has("lookup_value") ? x.getAsJsonObject("lookup_value") : new JsonObject();
		String[] names = LOOKUP_NAMES.get(Store.str(x, "lookup_code"));
		if (names != null)
			for (int i = 0; i < names.length; i++)
				if (v.has("value" + (i + 1)))
					v.add(names[i], v.get("value" + (i + 1)));
		return x;
	}

	/** Start of today (local time) in seconds. */
	static int today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return (int) (c.getTimeInMillis() / 1000);
	}

	/** The first of the month, at midnight, of the month that lies back months before this one. */
	static int monthStart(int back) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(today() * 1000L);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -back);
		return (int) (c.getTimeInMillis() / 1000);
	}
}
