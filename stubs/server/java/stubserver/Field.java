package stubserver;

/*
 * Part of the stand-in for the app's server: attendance and who's in, overview and statistics
 * counted from what is held, notifications, feedback, projects and their tracking, documents,
 * the consolidated road report and mail (recorded in the outbox).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer.Req;

class Field {

	static JsonObject dispatch(Api a, String m, Req r, JsonObject me) {
		Store st = a.st;
		String myId = Store.str(me, "_id");
		switch (m) {
		// ---------------------------------------------------------------- attendance
		case "markAttendance": {
			double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
			if (lat == 0 && lng == 0)
				return Api.error(422, "Your location is not known yet.");
			JsonObject o = new JsonObject();
			o.addProperty("latitude", lat);
			o.addProperty("longitude", lng);
			o.addProperty("address", r.s("address"));
			o.addProperty("notes", r.s("notes"));
			o.addProperty("type", r.s("type"));
			JsonElement purpose = Api.parsed(r.s("purpose"));
			o.addProperty("purpose", purpose.isJsonObject() ? Store.str(purpose.getAsJsonObject(), "name") : r.s("purpose"));
			if (r.files.containsKey("selfie"))
				o.add("selfie_url", st.image(r.files.get("selfie").get(0)));
			a.stamp(o, me, null);
			o.add("user_info", Api.author(me));
			JsonObject office = office(a, lat, lng);
			o.addProperty("is_in_office", office != null);
			if (office != null) {
				JsonObject oi = new JsonObject();
				oi.add("_id", office.get("_id"));
				oi.add("name", office.get("name"));
				o.add("office_info", oi);
			}
			Date now = new Date();
			o.addProperty("adate", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now));
			o.addProperty("atime", new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(now));
			st.insert("attendances", o);
			synchronized (st) {
				me.addProperty("last_attendance_at", Store.now());
				me.addProperty("last_gps_attendance_at", Store.now());
			}
			JsonObject out = Api.ok(office != null ? "Attendance marked at " + Store.str(office, "name") + "." : "Attendance marked.");
			out.addProperty("_id", Store.str(o, "_id"));
			return out;
		}
		case "checkOficeLocation": {
			double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
			JsonObject office = office(a, lat, lng);
			JsonObject place = new JsonObject();
			place.addProperty("latitude", lat);
			place.addProperty("longitude", lng);
			a.placeIn(place, me);
			JsonObject zi = new JsonObject();
			for (String k : new String[] { "zone_id", "zone_name", "ward_id", "ward_name" })
				zi.add(k, place.get(k));
			JsonObject data = new JsonObject();
			data.addProperty("in_office", office != null);
			data.add("zone_info", zi);
			JsonObject out = Api.ok();
			out.add("data", data);
			out.addProperty("in_office", office != null);
			out.add("zone_info", zi);
			return out;
		}
		case "getAttendanceLog": {
			List<JsonObject> rows = st.rows("attendances");
			String type = r.s("type");
			if (Api.empty(type) || type.equals("mine") || type.equals("my"))
				rows = Api.where(rows, "user_id", myId);
			rows = Api.sorted(Api.between(rows, r.s("start_date"), r.s("end_date")), null);
			JsonObject out = Api.ok();
			out.add("attendances", Store.array(Api.cleaned(rows)));
			return out;
		}
		case "deleteAttendance": {
			JsonObject o = st.find("attendances", r.s("attendance_id"));
			if (o == null)
				return Api.notFound("Attendance");
			if (!myId.equals(Api.uid(o)) && Store.num(me, "user_role") < 7)
				return Api.error(403, "Only your own attendance can be deleted.");
			st.remove("attendances", o);
			return Api.ok("Deleted.");
		}
		case "getAttendanceTimings": {
			// The last 14 days up to today: each day's first attendance time, "0" for a day without one.
			List<JsonObject> rows = Api.sorted(Api.where(st.rows("attendances"), "user_id", myId), "asc");
			SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH), time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
			Map<String, String> first = new HashMap<String, String>();
			for (JsonObject o : rows) {
				Date at = new Date((long) Store.num(o, "created_at") * 1000);
				if (!first.containsKey(day.format(at)))
					first.put(day.format(at), time.format(at));
			}
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.add(java.util.Calendar.DAY_OF_MONTH, -13);
			JsonArray timings = new JsonArray();
			for (int i = 0; i < 14; i++, c.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
				JsonObject t = new JsonObject();
				String date = day.format(c.getTime());
				t.addProperty("adate", date);
				t.addProperty("atime", first.containsKey(date) ? first.get(date) : "0");
				timings.add(t);
			}
			JsonObject out = Api.ok();
			out.add("timings", timings);
			return out;
		}
		case "whosin": {
			long day = Api.date(r.s("date"), false);
			if (day < 0)
				day = Calls.today();
			long dayEnd = Api.date(r.s("date"), true) < 0 ? day + 86399 : Api.date(r.s("date"), true);
			Map<String, JsonObject> latest = new LinkedHashMap<String, JsonObject>();
			for (JsonObject o : Api.sorted(st.rows("attendances"), "asc")) {
				long t = (long) Store.num(o, "created_at");
				if (t >= day && t <= dayEnd)
					latest.put(Api.uid(o), o);
			}
			List<JsonObject> rows = new ArrayList<JsonObject>(latest.values());
			rows = Api.whereIn(rows, "office_info._id", r.list("offices"));
			rows = Api.whereIn(rows, "zone_id", r.list("zones"));
			JsonObject out = Api.ok();
			out.add("officers", Store.array(Api.cleaned(rows)));
			out.addProperty("total_users", Calls.officers(st).size());
			Map<String, Integer> byRole = new LinkedHashMap<String, Integer>(), byZone = new LinkedHashMap<String, Integer>(),
					byDept = new LinkedHashMap<String, Integer>();
			Map<String, String> zoneNames = new LinkedHashMap<String, String>();
			for (JsonObject o : rows) {
				JsonObject u = st.find("users", Api.uid(o));
				if (u == null)
					continue;
				count(byRole, roleName(st, (int) Store.num(u, "user_role")));
				count(byZone, Store.str(o, "zone_id"));
				zoneNames.put(Store.str(o, "zone_id"), Store.str(o, "zone_name"));
				if (u.has("department_list"))
					for (JsonElement d : u.getAsJsonArray("department_list"))
						count(byDept, Store.str(d.getAsJsonObject(), "name"));
			}
			out.add("role_wise_user_count", counts(byRole, "user_role", null));
			out.add("zone_wise_user_count", counts(byZone, "zone_id", zoneNames));
			out.add("department_wise_user_count", counts(byDept, "department", null));
			return out;
		}
		// ---------------------------------------------------------------- overview and statistics
		case "getOverview": {
			boolean mine = r.b("is_my_overview");
			List<JsonObject> rows = kind(reportsOf(st, mine ? myId : null), "report");
			int today = Calls.today();
			int monthStart = Calls.monthStart(0), lastMonthStart = Calls.monthStart(1);
			JsonObject out = Api.ok();
			out.add("today", overview(st, rows, today, Integer.MAX_VALUE));
			out.add("yesterday", overview(st, rows, today - 86400, today - 1));
			out.add("thismonth", overview(st, rows, monthStart, Integer.MAX_VALUE));
			out.add("lastmonth", overview(st, rows, lastMonthStart, monthStart - 1));
			out.add("lifetime", overview(st, rows, 0, Integer.MAX_VALUE));
			out.addProperty("total_users", String.valueOf(Calls.officers(st).size()));
			return out;
		}
		case "getOverviewDetail": {
			boolean mine = r.b("is_my_overview");
			long from = Api.date(r.s("start_date"), false);
			if (from < 0)
				from = Calls.today();
			boolean attendance = r.b("is_gps_attendance");
			List<JsonObject> rows = attendance ? st.rows("attendances") : kind(reportsOf(st, mine ? myId : null), "report");
			if (mine)
				rows = Api.where(rows, "user_id", myId);
			rows = Api.between(rows, String.valueOf(from), null);
			rows = Api.whereIn(rows, "zone_id", r.list("zones"));
			rows = Api.whereIn(rows, "user.designation", r.list("designations"));
			JsonObject out = Api.ok();
			out.addProperty("total_tickets", String.valueOf(rows.size()));
			out.addProperty("time", new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).format(new Date()));
			out.add("zones", group(rows, "zone_id", "zone_name", "wards", "ward_id", "ward_name"));
			out.add("categories", group(rows, "cat_id", "cat_name", "subcategories", "subcat_id", "subcat_name"));
			// The screen numbers the top performers as ranks: most reports first.
			List<JsonObject> top = new ArrayList<JsonObject>();
			for (JsonElement e : group(rows, "user_id", null, null, null, null)) {
				JsonObject u = st.find("users", Store.str(e.getAsJsonObject(), "id"));
				if (u != null) {
					e.getAsJsonObject().add("user", Calls.withCounts(a, u));
					e.getAsJsonObject().addProperty("name", Api.fullName(u));
				}
				top.add(e.getAsJsonObject());
			}
			java.util.Collections.sort(top, new java.util.Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject x, JsonObject y) {
					return Double.compare(Store.num(y, "count"), Store.num(x, "count"));
				}
			});
			out.add("topperformers", Store.array(top));
			// The active officers by their zone, the others as inactive.
			Map<String, JsonObject> zoneUsers = new LinkedHashMap<String, JsonObject>();
			JsonArray inactive = new JsonArray();
			for (JsonObject u : Calls.officers(st)) {
				boolean active = false;
				for (JsonObject o : rows)
					active |= Store.str(u, "_id").equals(Api.uid(o));
				String zone = Store.str(u, "zone_id");
				if (!active)
					inactive.add(Calls.withCounts(a, u));
				else {
					JsonObject z = zoneUsers.get(zone);
					if (z == null) {
						zoneUsers.put(zone, z = new JsonObject());
						z.addProperty("id", zone);
						z.addProperty("name", Store.str(u, "zone_name"));
						z.add("users", new JsonArray());
					}
					z.getAsJsonArray("users").add(Calls.withCounts(a, u));
					z.addProperty("count", z.getAsJsonArray("users").size());
				}
			}
			out.add("zoneusers", Store.array(new ArrayList<JsonObject>(zoneUsers.values())));
			out.add("inactiveusers", inactive);
			JsonArray data = new JsonArray();
			Map<String, JsonArray> byHour = new LinkedHashMap<String, JsonArray>();
			for (JsonObject o : Api.sorted(rows, "asc")) {
				Date at = new Date((long) Store.num(o, "created_at") * 1000);
				String hour = new SimpleDateFormat("hh a", Locale.ENGLISH).format(at);
				if (!byHour.containsKey(hour))
					byHour.put(hour, new JsonArray());
				JsonObject x = new JsonObject();
				x.add("user_info", o.has("user_info") ? o.get("user_info") : o.get("user"));
				x.addProperty("user_id", Api.uid(o));
				x.addProperty("created_at", new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(at)); // shown as it is
				for (String k : new String[] { "zone_name", "ward_name", "notes", "address", "latitude", "longitude", "office_info" })
					if (o.has(k))
						x.add(k, o.get(k));
				if (attendance)
					x.addProperty("attendance_id", Store.str(o, "_id"));
				byHour.get(hour).add(x);
			}
			for (Map.Entry<String, JsonArray> e : byHour.entrySet()) {
				JsonObject t = new JsonObject();
				t.addProperty("time", e.getKey());
				t.add("users", e.getValue());
				data.add(t);
			}
			out.add("data", data);
			JsonArray designations = new JsonArray();
			for (JsonObject d : st.rows("designations"))
				designations.add(Store.str(d, "name"));
			out.add("designation_list", designations);
			return out;
		}
		case "getComplaintStatistics": {
			List<JsonObject> rows = reportsOf(st, null);
			if ("citizen_issue".equals(r.s("type")) || "issue".equals(r.s("object_type")))
				rows = kind(rows, "issue");
			JsonArray data = new JsonArray();
			for (JsonObject s : st.rows("issuestatus")) {
				JsonObject x = new JsonObject();
				x.add("status_name", s.get("name"));
				x.addProperty("total", Api.where(rows, "status_code", Store.str(s, "code")).size());
				data.add(x);
			}
			JsonObject out = Api.ok();
			out.add("report_data", data);
			return out;
		}
		case "getStatisticsData": {
			String[] range = range(r.s("start_date"), r.s("end_date"), r.s("date_range"));
			List<JsonObject> rows = Api.between(table(st, r.s("type")), range[0], range[1]);
			JsonArray data = new JsonArray();
			for (JsonObject z : st.rows("zones")) {
				List<JsonObject> inZone = Api.where(rows, "zone_id", Store.str(z, "zone_id"));
				JsonObject x = new JsonObject();
				x.add("zone_id", z.get("zone_id"));
				x.add("zone_name", z.get("zone_name"));
				x.addProperty("total", inZone.size());
				JsonArray statuses = new JsonArray();
				for (JsonObject s : st.rows("issuestatus")) {
					JsonObject y = new JsonObject();
					y.addProperty("status_code", Store.str(s, "code"));
					y.add("status_name", s.get("name"));
					y.addProperty("total", Api.where(inZone, "status_code", Store.str(s, "code")).size());
					statuses.add(y);
				}
				x.add("statuses", statuses);
				data.add(x);
			}
			JsonObject out = Api.ok();
			// No range asked for: every date (the app reads an empty range as such).
			out.addProperty("from_date", range[0] == null ? "" : range[0]);
			out.addProperty("to_date", range[1] == null ? "" : range[1]);
			out.add("report_data", data);
			return out;
		}
		case "getStatisticsDesignation": {
			List<JsonObject> rows = Api.between(table(st, r.s("type")), r.s("start_date"), r.s("end_date"));
			rows = Api.where(rows, "zone_id", r.s("zone_id"));
			rows = Api.where(rows, "status_code", r.s("status_code"));
			JsonArray data = new JsonArray();
			for (JsonObject d : st.rows("designations")) {
				JsonObject x = new JsonObject();
				x.add("designation_name", d.get("name"));
				x.addProperty("total", 0);
				data.add(x);
			}
			// Each row counts under its author's designation; others (a citizen's) get a row of their own.
			for (JsonObject o : rows)
				Calls.count(data, "designation_name", Api.at(o, "user.designation"));
			JsonObject out = Api.ok();
			out.add("report_data", data);
			return out;
		}
		case "getConsolidatedReport": {
			List<JsonObject> rows = Api.between(kind(st.rows("issues"), "rcf"), r.s("start_date"), r.s("end_date"));
			Map<String, JsonObject> projects = new LinkedHashMap<String, JsonObject>();
			for (JsonObject o : Api.sorted(rows, "asc")) {
				JsonObject f = o.has("roadcheckingform") && o.get("roadcheckingform").isJsonObject() ? o.getAsJsonObject("roadcheckingform") : new JsonObject();
				String code = Store.str(f, "projectcode");
				if (code == null)
					code = "-";
				JsonObject p = projects.get(code);
				if (p == null) {
					p = new JsonObject();
					p.addProperty("project_code", code);
					for (String k : new String[] { "contractor_name", "plant_location", "checking_location" })
						p.add(k, f.get(k));
					p.add("zone_road", f.get("zone_road_name"));
					p.add("daily_report", new JsonArray());
					p.addProperty("total_feet_work_completed_feet", "0");
					projects.put(code, p);
				}
				JsonObject day = new JsonObject();
				day.add("checking_date", f.get("checking_date"));
				day.addProperty("checking_officer1", Store.str(o.getAsJsonObject("user"), "first_name") + " " + Store.str(o.getAsJsonObject("user"), "last_name"));
				day.add("checking_officer2", f.get("officer2"));
				String feet = Store.str(f, "length_resurface_designed_in_feet");
				day.addProperty("daily_work_completed_feet", feet == null ? "0" : feet);
				p.getAsJsonArray("daily_report").add(day);
				double total = Double.parseDouble(Store.str(p, "total_feet_work_completed_feet")) + Store.num(f, "length_resurface_designed_in_feet");
				p.addProperty("total_feet_work_completed_feet", String.valueOf(total).replaceAll("\\.0$", ""));
			}
			JsonObject out = Api.ok();
			out.add("rcf_projects", Store.array(new ArrayList<JsonObject>(projects.values())));
			return out;
		}
		// ---------------------------------------------------------------- notifications
		case "getNewsFeed": {
			List<JsonObject> rows = Api.where(st.rows("notifications"), "__to", myId);
			rows = Api.where(rows, "parent_type", r.s("object_type"));
			if ("count".equals(r.s("type"))) {
				JsonObject out = Api.ok();
				out.add("newsfeeds", new JsonArray());
				out.addProperty("total_count", unread(rows));
				out.addProperty("page", 1);
				out.addProperty("total_pages", 0);
				return out;
			}
			return a.page(Api.ok(), "newsfeeds", Api.cleaned(rows), r);
		}
		case "getNewsFeedDetails": {
			JsonObject n = st.find("notifications", r.s("feed_id"));
			if (n == null || !myId.equals(Store.str(n, "__to")))
				return Api.notFound("Notification");
			n.addProperty("is_read", true);
			return Api.ok();
		}
		case "deleteNotification": {
			JsonObject n = st.find("notifications", r.s("notification_id"));
			if (n == null || !myId.equals(Store.str(n, "__to")))
				return Api.notFound("Notification");
			st.remove("notifications", n);
			return Api.ok("Deleted.");
		}
		// ---------------------------------------------------------------- feedback
		case "feedback": {
			if (Api.empty(r.s("comment")))
				return Api.error(422, "Please write your feedback.");
			JsonObject f = new JsonObject();
			f.addProperty("_id", st.newId());
			f.addProperty("content", r.s("comment"));
			f.addProperty("email", Api.empty(r.s("email")) ? Store.str(me, "email") : r.s("email"));
			f.addProperty("phone", r.s("phone"));
			f.addProperty("created_at", Store.now());
			f.add("user", Api.author(me));
			f.addProperty("user_id", myId);
			st.insert("feedbacks", f);
			for (JsonObject u : st.rows("users"))
				if (Store.num(u, "user_role") >= 7)
					a.mail(Store.str(u, "email"), "Feedback from " + Api.fullName(me), r.s("comment"), null);
			return Api.ok("Thank you for your feedback.");
		}
		case "searchFeedback": {
			List<JsonObject> rows = Api.between(st.rows("feedbacks"), r.s("options[start_date]"), r.s("options[end_date]"));
			rows = Api.withText(rows, r.s("options[search]"));
			rows = Api.where(rows, "user_id", r.s("options[user_id]"));
			return a.page(Api.ok(), "feedbacks", Api.cleaned(rows), r);
		}
		// ---------------------------------------------------------------- projects
		case "createProject": {
			int mode = r.i("mode", 0);
			JsonObject p = a.fromParams(r, "project");
			p.remove("mode");
			p.remove("project_id");
			if (mode == 0) {
				if (Api.empty(Store.str(p, "name")) || Api.empty(Store.str(p, "code")))
					return Api.error(422, "A project needs a name and a code.");
				for (JsonObject x : st.rows("projects"))
					if (Store.str(p, "code").equalsIgnoreCase(Store.str(x, "code")))
						return Api.error(422, "A project with code " + Store.str(p, "code") + " exists already.");
				a.stamp(p, me, null);
				for (String k : new String[] { "financial_progress", "physical_progress", "day_progress", "total_projecttrackings" })
					p.addProperty(k, 0);
				st.insert("projects", p);
				return Api.ok("The project has been created.");
			}
			JsonObject old = st.find("projects", r.s("project_id"));
			if (old == null)
				return Api.error(412, "This project has been deleted.");
			if (mode == 2) {
				old.addProperty("__deleted", true);
				st.remove("projects", old);
				st.table("deletedprojects").add(old);
				return Api.ok("The project has been deleted.");
			}
			synchronized (st) {
				for (Map.Entry<String, JsonElement> e : p.entrySet())
					old.add(e.getKey(), e.getValue());
				a.placeIn(old, me);
			}
			return Api.ok("The project has been saved.");
		}
		case "searchProject": {
			List<JsonObject> rows = st.rows("projects");
			rows = Api.where(rows, "zone_id", r.s("options[zone_id]"));
			rows = Api.where(rows, "ward_id", r.s("options[ward_id]"));
			String code = r.s("options[code]");
			if (!Api.empty(code))
				rows = Api.withText(rows, code);
			final String sort = r.s("options[sort]");
			rows = new ArrayList<JsonObject>(rows);
			if (!Api.empty(sort))
				java.util.Collections.sort(rows, new java.util.Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject x, JsonObject y) {
						String a1 = Store.str(x, sort), b1 = Store.str(y, sort);
						return a1 == null ? (b1 == null ? 0 : 1) : b1 == null ? -1 : a1.compareToIgnoreCase(b1);
					}
				});
			return a.page(Api.ok(), "projects", Api.cleaned(rows), r);
		}
		case "fetchProjectStatistics": {
			List<JsonObject> rows = st.rows("projects");
			JsonArray zones = new JsonArray();
			for (JsonObject z : st.rows("zones")) {
				List<JsonObject> inZone = Api.where(rows, "zone_id", Store.str(z, "zone_id"));
				JsonObject x = new JsonObject();
				x.add("zone_id", z.get("zone_id"));
				x.add("zone_name", z.get("zone_name"));
				x.addProperty("total", String.valueOf(inZone.size()));
				JsonArray wards = new JsonArray();
				for (JsonElement w : z.getAsJsonArray("wards")) {
					JsonObject y = new JsonObject();
					y.add("ward_id", w.getAsJsonObject().get("ward_id"));
					y.add("ward_name", w.getAsJsonObject().get("ward_name"));
					y.addProperty("total", String.valueOf(Api.where(inZone, "ward_id", Store.str(w.getAsJsonObject(), "ward_id")).size()));
					wards.add(y);
				}
				x.add("wards", wards);
				zones.add(x);
			}
			JsonObject out = Api.ok();
			out.addProperty("total_projects", String.valueOf(rows.size()));
			out.add("zones", zones);
			return out;
		}
		case "checkProjectStatus": {
			JsonObject p = st.find("projects", r.s("project_id"));
			boolean deleted = p == null && st.find("deletedprojects", r.s("project_id")) != null;
			if (p == null && !deleted)
				return Api.notFound("Project");
			JsonObject out = Api.ok();
			out.addProperty("is_deleted", deleted);
			out.addProperty("status", deleted ? "deleted" : Store.num(p, "physical_progress") >= 100 ? "completed" : "in_progress");
			if (p != null)
				out.add("project_info", Api.clean(p));
			return out;
		}
		case "createProgressTracking": {
			JsonObject t = a.fromParams(r, "projecttracking");
			JsonObject p = st.find("projects", Store.str(t, "project_id"));
			if (p == null)
				return Api.error(412, "This project has been deleted.");
			Shapes.latLng(t, "latitude", "longitude");
			a.stamp(t, me, "PT");
			t.add("user_info", Api.author(me));
			synchronized (st) {
				for (String k : new String[] { "physical_progress", "financial_progress", "day_progress" })
					if (t.has(k) && Store.num(t, k) > 0)
						p.addProperty(k, (int) Store.num(t, k));
				p.addProperty("total_projecttrackings", (int) Store.num(p, "total_projecttrackings") + 1);
				t.add("project", Api.clean(p));
				me.addProperty("last_project_tracking_at", Store.now());
			}
			st.insert("projecttrackings", t);
			JsonObject out = Api.ok("The progress has been saved.");
			out.addProperty("_id", Store.str(t, "_id"));
			return out;
		}
		case "addFinancialProgress": {
			JsonObject t = st.find("projecttrackings", r.s("projecttracking_id"));
			if (t == null)
				return Api.notFound("Project tracking");
			int progress = r.i("financial_progress", -1);
			if (progress < 0 || progress > 100)
				return Api.error(422, "Financial progress is a percentage from 0 to 100.");
			synchronized (st) {
				t.addProperty("financial_progress", progress);
				JsonObject p = st.find("projects", Store.str(t, "project_id"));
				if (p != null) {
					p.addProperty("financial_progress", progress);
					t.add("project", Api.clean(p));
				}
			}
			return Api.ok("The financial progress has been saved.");
		}
		case "getProjectTrackignDetail": {
			String id = r.s("id");
			JsonObject t = st.find("projecttrackings", id);
			if (t == null) {
				JsonObject n = st.find("notifications", id);
				if (n != null) {
					n.addProperty("is_read", true);
					t = st.find("projecttrackings", Store.str(n, "source_id"));
				}
			}
			if (t == null)
				return Api.notFound("Project tracking");
			JsonObject v = a.view(t, me);
			v.add("comments", Store.array(Api.cleaned(a.commentsOf(Store.str(t, "_id"), "comment"))));
			JsonObject out = Api.ok();
			out.add("projecttracking", v);
			return out;
		}
		case "deleteProjectTracking":
			return Reports.delete(a, me, "projecttrackings", r.s("project_tracking_id"));
		case "searchProjectTracking": {
			List<JsonObject> rows = Api.whereIn(st.rows("projecttrackings"), "project_id", r.list("projects"));
			// The detail screen opens from the list row, so each row carries its comments.
			List<JsonObject> views = a.views(Reports.filter(a, rows, r, me), me);
			for (JsonObject v : views)
				v.add("comments", Store.array(Api.cleaned(a.commentsOf(Store.str(v, "_id"), "comment"))));
			return a.page(Api.ok(), "projecttrackings", views, r);
		}
		// ---------------------------------------------------------------- documents
		case "getDocuments":
			return a.page(Api.ok(), "yojana", st.rows("yojanas"), r);
		case "createDocument": {
			JsonObject d = a.fromParams(r);
			JsonArray fields = d.has("document") && d.get("document").isJsonArray() ? d.getAsJsonArray("document") : new JsonArray();
			if (fields.size() == 0)
				return Api.error(422, "The document is empty.");
			JsonObject doc = new JsonObject();
			JsonObject first = null;
			JsonArray extra = new JsonArray();
			for (JsonElement e : fields) {
				if (!e.isJsonObject())
					continue;
				JsonObject f = e.getAsJsonObject();
				if (first == null)
					first = f;
				if (f.has("photo_url") && doc.get("photo") == null)
					doc.addProperty("photo", Store.str(f.getAsJsonObject("photo_url"), "original"));
				JsonObject x = new JsonObject();
				x.add("caption", f.get("caption"));
				x.addProperty("value", f.has("photo_url") ? Store.str(f.getAsJsonObject("photo_url"), "original")
						: f.has("values") ? words(f.getAsJsonArray("values")) : Store.str(f, "value"));
				extra.add(x);
			}
			String typeId = Store.str(first, "documenttype_id");
			JsonObject yojana = st.find("yojanas", typeId);
			doc.addProperty("documenttype_id", typeId);
			doc.addProperty("yojana_name", yojana == null ? "" : Store.str(yojana, "name"));
			doc.add("yojana_phase_code", first.get("phase_code"));
			doc.add("yojana_phase_name", first.get("phase_name"));
			doc.add("extra_fields", extra);
			doc.add("latitude", d.get("latitude"));
			doc.add("longitude", d.get("longitude"));
			a.stamp(doc, me, "DR");
			doc.addProperty("transaction_number", Store.str(doc, "report_number"));
			st.insert("documents", doc);
			JsonObject out = Api.ok("The document has been saved.");
			out.addProperty("transaction_number", Store.str(doc, "transaction_number"));
			return out;
		}
		case "searchDocuments": {
			List<JsonObject> rows = Api.where(st.rows("documents"), "documenttype_id", r.s("document_type_id"));
			rows = Api.sorted(Api.between(rows, r.s("start_date"), r.s("end_date")), null);
			return a.page(Api.ok(), "yojana_daily_reports", Api.cleaned(rows), r);
		}
		// ---------------------------------------------------------------- mail
		case "sendMailIssue":
			return mail(a, r, me, "issues", r.s("issue_id"), "issue", null);
		case "sendMailReport":
		case "sendGeoMineMail": {
			String type = r.s("type");
			String[] kind = Calls.kind(type);
			String table = kind == null ? "issues" : kind[1];
			return mail(a, r, me, table, r.s("id"), Pages.kindOfTable(table, Issues.findAnywhere(st, r.s("id"))), null);
		}
		case "sendMailDocumentReport":
			return mail(a, r, me, "documents", r.s("transaction_number"), "document", "?document_type_id=" + r.s("document_type_id"));
		case "sendMailProjectReport":
			if (Api.empty(r.s("project_id")))
				return sheet(a, r, me);
			return mail(a, r, me, "projects", r.s("project_id"), "project", null);
		case "sendMailProjectReportPDF":
			return mail(a, r, me, "projecttrackings", r.s("project_tracking_id"), "projecttracking", "?project_id=" + r.s("project_id"));
		}
		return null;
	}

	/** Start and end (yyyy-MM-dd) of a date_range (Today, Yesterday, This week, This month, Last month), unless given. */
	static String[] range(String start, String end, String range) {
		if (!Api.empty(start) || Api.empty(range))
			return new String[] { start, end };
		java.util.Calendar from = java.util.Calendar.getInstance(), to = java.util.Calendar.getInstance();
		String k = range.toLowerCase(Locale.ENGLISH);
		if (k.contains("yesterday")) {
			from.add(java.util.Calendar.DAY_OF_MONTH, -1);
			to.add(java.util.Calendar.DAY_OF_MONTH, -1);
		} else if (k.contains("week")) {
			from.set(java.util.Calendar.DAY_OF_WEEK, from.getFirstDayOfWeek());
		} else if (k.contains("last month")) {
			from.add(java.util.Calendar.MONTH, -1);
			from.set(java.util.Calendar.DAY_OF_MONTH, 1);
			to.set(java.util.Calendar.DAY_OF_MONTH, 1);
			to.add(java.util.Calendar.DAY_OF_MONTH, -1);
		} else if (k.contains("month")) {
			from.set(java.util.Calendar.DAY_OF_MONTH, 1);
		} else if (!k.contains("today")) {
			return new String[] { start, end };
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		return new String[] { f.format(from.getTime()), f.format(to.getTime()) };
	}

	/** The project monitoring sheet (a mail without a project id): a line per project with its progress and page. */
	static JsonObject sheet(Api a, Req r, JsonObject me) {
		String email = address(r);
		if (email == null)
			return Api.error(422, "Please enter a valid email address.");
		StringBuilder body = new StringBuilder("Project monitoring sheet:");
		for (JsonObject p : a.st.rows("projects"))
			body.append("\n").append(Store.str(p, "code")).append(" ").append(Store.str(p, "name")).append(": physical ")
					.append((int) Store.num(p, "physical_progress")).append("%, financial ").append((int) Store.num(p, "financial_progress"))
					.append("%, ").append(r.baseUrl).append("pages/project/").append(Store.str(p, "_id"));
		a.mail(email, "Project monitoring sheet from " + Api.fullName(me), body.toString(), null);
		return Api.ok("The project monitoring sheet has been mailed to " + email + ".");
	}

	/** The request's email, trimmed, or null when it is no address. */
	static String address(Req r) {
		String email = r.s("email");
		return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? email.trim() : null;
	}

	static JsonObject mail(Api a, Req r, JsonObject me, String table, String id, String pageKind, String query) {
		String email = address(r);
		if (email == null)
			return Api.error(422, "Please enter a valid email address.");
		JsonObject o = a.st.find(table, id, "transaction_number", "report_number", "issue_number");
		if (o == null)
			return Api.notFound("Report");
		String link = r.baseUrl + "pages/" + pageKind + "/" + Store.str(o, table.equals("documents") ? "transaction_number" : "_id")
				+ (query == null ? "" : query);
		String title = Store.str(o, o.has("report_number") ? "report_number" : o.has("issue_number") ? "issue_number"
				: o.has("order_number") ? "order_number" : "name");
		a.mail(email.trim(), "Report " + title + " from " + Api.fullName(me), "The report is attached as a page: " + link, link);
		return Api.ok("The report has been mailed to " + email.trim() + ".");
	}

	static JsonObject office(Api a, double lat, double lng) {
		double radius = a.st.settings().has("office_radius_m") ? a.st.settings().get("office_radius_m").getAsDouble() : 300;
		for (JsonObject o : a.st.rows("offices"))
			if (Maps.meters(lat, lng, Store.num(o, "latitude"), Store.num(o, "longitude")) <= radius)
				return o;
		return null;
	}

	static void count(Map<String, Integer> m, String key) {
		if (key == null)
			return;
		m.put(key, m.containsKey(key) ? m.get(key) + 1 : 1);
	}

	static JsonArray counts(Map<String, Integer> m, String key, Map<String, String> names) {
		JsonArray out = new JsonArray();
		for (Map.Entry<String, Integer> e : m.entrySet()) {
			JsonObject x = new JsonObject();
			x.addProperty(key, e.getKey());
			if (names != null)
				x.addProperty("zone_name", names.get(e.getKey()));
			x.addProperty("total", e.getValue());
			out.add(x);
		}
		return out;
	}

	static String roleName(Store st, int code) {
		for (JsonObject r : st.rows("user_roles"))
			if (Store.num(r, "code") == code)
				return Store.str(r, "name");
		return String.valueOf(code);
	}

	/** The issues table rows posted by officers and citizens, optionally one user's. */
	static List<JsonObject> reportsOf(Store st, String userId) {
		List<JsonObject> rows = st.rows("issues");
		return userId == null ? rows : Api.where(rows, "user_id", userId);
	}

	static List<JsonObject> kind(List<JsonObject> rows, String kind) {
		return Api.where(rows, "__kind", kind);
	}

	/** The rows a statistics "type" names: a report kind's table, else issues and reports. */
	static List<JsonObject> table(Store st, String type) {
		String[] k = Calls.kind(type);
		if (k != null)
			return st.rows(k[1]);
		if (type != null && type.contains("citizen"))
			return kind(st.rows("issues"), "issue");
		if (type != null && (type.contains("field") || type.equals("report")))
			return kind(st.rows("issues"), "report");
		return st.rows("issues");
	}

	static JsonObject overview(Store st, List<JsonObject> rows, int from, int to) {
		int total = 0, closed = 0;
		for (JsonObject o : rows) {
			double t = Store.num(o, "created_at");
			if (t >= from && t <= to) {
				total++;
				if (Issues.isClosed(st, o))
					closed++;
			}
		}
		JsonObject x = new JsonObject();
		x.addProperty("total_tickets", String.valueOf(total));
		x.addProperty("performance", total == 0 ? "0" : String.valueOf(closed * 100 / total));
		x.addProperty("performance_count", String.valueOf(closed));
		x.addProperty("performance_percentage", String.valueOf(total == 0 ? 0 : closed * 100 / total));
		return x;
	}

	/** Counts rows by key into InnerOverviewDetail entries (name, id, count), with sub-groups. */
	static JsonArray group(List<JsonObject> rows, String idKey, String nameKey, String subList, String subId, String subName) {
		Map<String, List<JsonObject>> groups = new LinkedHashMap<String, List<JsonObject>>();
		for (JsonObject o : rows) {
			String id = Store.str(o, idKey);
			if (id == null)
				continue;
			if (!groups.containsKey(id))
				groups.put(id, new ArrayList<JsonObject>());
			groups.get(id).add(o);
		}
		JsonArray out = new JsonArray();
		for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
			JsonObject x = new JsonObject();
			x.addProperty("id", g.getKey());
			x.addProperty("name", nameKey == null ? g.getKey() : Store.str(g.getValue().get(0), nameKey));
			x.addProperty("count", g.getValue().size());
			if (subList != null)
				x.add(subList, group(g.getValue(), subId, subName, null, null, null));
			out.add(x);
		}
		return out;
	}

	/** A field's chosen values as words: each value's "value" (or the value itself), joined with ", ". */
	static String words(JsonArray values) {
		List<String> words = new ArrayList<String>();
		for (JsonElement v : values)
			words.add(v.isJsonObject() ? Store.str(v.getAsJsonObject(), "value") : v.getAsString());
		return String.join(", ", words);
	}

	/** How many of the notifications are unread. */
	static int unread(List<JsonObject> notifications) {
		int unread = 0;
		for (JsonObject n : notifications)
			if (!n.get("is_read").getAsBoolean())
				unread++;
		return unread;
	}
}
