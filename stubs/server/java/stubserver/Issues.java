package stubserver;

/*
 * Part of the stand-in for the app's server: citizen issues, officers' field reports and road
 * checking forms (one table, "issues", told apart by __kind), with their comments, notes,
 * followers, ratings, bookmarks, status history and the counts built from them.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import stubserver.StubServer.Req;

class Issues {

	static String issueId(Req r) {
		return r.any("issue_id", "id");
	}

	static JsonObject dispatch(Api a, String m, Req r, JsonObject me) {
		Store st = a.st;
		String myId = Store.str(me, "_id");
		switch (m) {
		case "createIssue":
		case "createComplaint":
		case "createReport": {
			JsonObject o = a.fromParams(r);
			if (o.has("attachments") && o.get("attachments").isJsonArray()) {
				JsonArray files = o.remove("attachments").getAsJsonArray();
				if (files.size() > 0 && files.get(0).isJsonObject())
					o.add("image_url", files.get(0));
				if (files.size() > 1 && files.get(1).isJsonObject())
					o.add("image1_url", files.get(1));
			}
			Calls.rename(o, "category_id", "cat_id");
			Calls.rename(o, "sub_category_id", "subcat_id");
			Calls.rename(o, "road_form", "roadcheckingform");
			if (o.has("file_url"))
				o.add(r.b("is_video") ? "video_url" : "image_url", o.remove("file_url"));
			o.addProperty("is_video_post", r.b("is_video"));
			if (o.has("video_url")) {
				JsonObject v = o.getAsJsonObject("video_url");
				JsonObject video = new JsonObject();
				video.add("original", v.get("original"));
				video.add("thumb", v.get("thumb"));
				o.add("video_url", video);
				// The app reads image_url of every issue: a video post keeps a thumbnail it was sent, else empty URLs.
				if (!o.has("image_url"))
					o.add("image_url", st.image(""));
			}
			for (String k : new String[] { "app_version", "os_version", "device_model", "video_path", "is_video" })
				o.remove(k);
			if (Api.empty(Store.str(o, "address")) && o.has("geo_address"))
				o.add("address", o.get("geo_address"));
			String kind = !m.equals("createReport") ? "issue" : o.has("roadcheckingform") && o.get("roadcheckingform").isJsonObject() ? "rcf" : "report";
			o.addProperty("__kind", kind);
			o.addProperty("is_road_checking_form", kind.equals("rcf"));
			if (kind.equals("rcf")) {
				JsonObject form = o.getAsJsonObject("roadcheckingform");
				form.remove("id");
				// The form and its report share one id: the form lists open its page and mail it by the form's id.
				o.addProperty("_id", st.newId());
				form.addProperty("_id", Store.str(o, "_id"));
				form.addProperty("rcffilenumber", "RCF-" + (1000 + st.next("rcf")));
				JsonObject lv = new JsonObject();
				String[][] codes = { { "project_code", "projectcode" }, { "officer2", "officer2" }, { "contractor_name", "contractor_name" },
						{ "plant_location", "plant_location" }, { "checking_location", "checking_location" }, { "zone_road_name", "zone_road_name" } };
				for (String[] c : codes) {
					JsonArray l = new JsonArray();
					String v = Store.str(form, c[1]);
					// The form holds the lookup's id: the stored lookup is sent with its values.
					JsonObject stored = v == null ? null : st.find("lookups", v);
					if (stored != null) {
						l.add(Calls.named(stored));
					} else if (v != null) {
						JsonObject x = new JsonObject();
						x.addProperty("lookup_code", c[0]);
						JsonObject val = new JsonObject();
						val.addProperty(c[0], v);
						val.addProperty("value1", v);
						x.add("lookup_value", val);
						l.add(x);
					}
					lv.add(c[0], l);
				}
				form.add("lookup_values", lv);
				if (Api.empty(Store.str(o, "description")))
					o.add("description", form.get("description"));
			}
			if (o.has("latitude") && Store.num(o, "latitude") != 0 && !nearCity(st, Store.num(o, "latitude"), Store.num(o, "longitude")))
				return Api.error(404, "This place is outside the city. Please choose a place in the city.");
			JsonObject cat = category(st, (int) Store.num(o, "cat_id"));
			if (cat != null) {
				o.addProperty("cat_name", Store.str(cat, "name"));
				o.addProperty("cat_main_image", Store.str(cat, "main_url"));
				o.addProperty("cat_pin_image", Store.str(cat, "pin_url"));
				o.addProperty("cat_info_image", Store.str(cat, "info_url"));
				for (JsonElement s : cat.getAsJsonArray("subcategories"))
					if (Store.num(s.getAsJsonObject(), "cat_id") == Store.num(o, "subcat_id"))
						o.addProperty("subcat_name", Store.str(s.getAsJsonObject(), "name"));
			} else if (!kind.equals("rcf")) {
				// A road checking form comes without a category (its steps name the work).
				return Api.error(422, "Unknown category.");
			}
			if (kind.equals("issue") && r.files.isEmpty() && Api.empty(Store.str(o, "description")))
				return Api.error(422, "Please add a photo or a description.");
			if (!o.has("title") || Store.str(o, "title").isEmpty())
				o.addProperty("title", o.has("subcat_name") ? Store.str(o, "subcat_name") : "Report");
			a.stamp(o, me, kind.equals("issue") ? "ISS" : kind.equals("rcf") ? "RCF" : "FR");
			o.addProperty("issue_number", Store.str(o, "report_number"));
			setStatus(st, o, openCode(st));
			JsonObject prio = first(st, "issuepriority");
			o.addProperty("priority_code", (int) Store.num(prio, "code"));
			o.addProperty("priority_name", Store.str(prio, "name"));
			if (!m.equals("createComplaint"))
				o.addProperty("complainant_name", Api.fullName(me));
			List<JsonObject> channels = st.rows("channels");
			JsonObject channel = channels.get(m.equals("createComplaint") && channels.size() > 2 ? 2 : 0);
			o.addProperty("channel_info", Store.str(channel, "name"));
			o.addProperty("channel_id", Store.str(channel, "_id"));
			o.add("__followers", new JsonArray());
			Api.listSet(o, "__followers", myId, true);
			o.add("__history", new JsonArray());
			history(a, o, me, "statushistory", null, "Created");
			st.insert("issues", o);
			JsonObject out = Api.ok("Thank you, your " + (kind.equals("issue") ? "issue" : "report") + " has been posted.");
			out.addProperty("issue_id", Store.str(o, "_id"));
			out.addProperty("_id", Store.str(o, "_id"));
			return out;
		}
		case "searchIssues":
		case "searchReports": {
			List<JsonObject> rows = search(a, r, me);
			JsonObject out = Api.ok();
			a.page(out, "issues", views(a, rows, me), r);
			out.add("fieldreports", out.get("issues"));
			out.add("summary", summary(st, rows, m.equals("searchReports") && !Api.empty(r.s("tag_code"))));
			return out;
		}
		case "getIssueDetails":
		case "getReportDetails": {
			JsonObject o = st.find("issues", issueId(r), "issue_number");
			if (o == null)
				return Api.notFound("Issue");
			markRead(st, r, me);
			synchronized (st) {
				boolean seen = false;
				JsonArray viewers = o.has("viewers") ? o.getAsJsonArray("viewers") : new JsonArray();
				for (JsonElement v : viewers)
					if (myId.equals(Store.str(v.getAsJsonObject(), "user_id")))
						seen = true;
				if (!seen && !myId.equals(Api.uid(o))) {
					JsonObject v = new JsonObject();
					v.addProperty("_id", st.newId());
					v.addProperty("user_id", myId);
					v.addProperty("created_at", Store.now());
					v.add("user_info", Api.author(me));
					viewers.add(v);
					o.add("viewers", viewers);
				}
			}
			JsonObject view = view(a, o, me);
			view.add("comments", Store.array(Api.cleaned(a.commentsOf(Store.str(o, "_id"), "comment"))));
			view.add("notes", Store.array(Api.cleaned(a.commentsOf(Store.str(o, "_id"), "note"))));
			JsonObject out = Api.ok();
			out.add("issue", view);
			out.add("fieldreport", view);
			return out;
		}
		case "followIssue": {
			JsonObject o = st.find("issues", issueId(r));
			if (o == null)
				return Api.notFound("Issue");
			boolean on = !Api.listHas(o, "__followers", myId);
			synchronized (st) {
				Api.listSet(o, "__followers", myId, on);
			}
			JsonObject out = Api.ok(on ? "You follow this issue." : "You no longer follow this issue.");
			out.add("issue", view(a, o, me));
			out.add("fieldreport", out.get("issue"));
			return out;
		}
		case "rateIssue": {
			JsonObject o = st.find("issues", issueId(r));
			if (o == null)
				return Api.notFound("Issue");
			double rating = r.d("rating", -1);
			if (rating < 0 || rating > 5)
				return Api.error(422, "A rating is from 0 to 5.");
			synchronized (st) {
				JsonObject ratings = o.has("__ratings") ? o.getAsJsonObject("__ratings") : new JsonObject();
				ratings.addProperty(myId, rating);
				o.add("__ratings", ratings);
			}
			JsonObject out = Api.ok("Thank you for rating.");
			out.add("issue", view(a, o, me));
			return out;
		}
		case "bookmarkIssue":
		case "deleteBookmarkedIssue":
		case "bookmarkReport": {
			String id = r.s("id");
			String[] kind = m.equals("bookmarkReport") ? Calls.kind(r.s("type")) : null;
			JsonObject o = st.find(kind == null ? "issues" : kind[1], id);
			if (o == null)
				o = findAnywhere(st, id);
			if (o == null)
				return Api.notFound("Item");
			boolean on = m.equals("bookmarkIssue") || m.equals("bookmarkReport") && r.b("for_create");
			synchronized (st) {
				Api.listSet(o, "__bookmarks", myId, on);
			}
			JsonObject out = Api.ok(on ? "Bookmarked." : "Bookmark removed.");
			JsonObject v = new JsonObject();
			if (o.has("__kind")) {
				v = view(a, o, me);
			} else {
				v.add("_id", o.get("_id"));
				v.addProperty("is_bookmarked", on);
			}
			out.add("issue", v);
			out.add("fieldreport", v);
			return out;
		}
		case "deleteissue":
		case "deleteReport":
		case "deleteRoadCheckingForm": {
			JsonObject o = st.find("issues", issueId(r));
			if (o == null)
				return Api.notFound("Issue");
			if (!myId.equals(Api.uid(o)) && Store.num(me, "user_role") < 7)
				return Api.error(403, "Only the author can delete this.");
			st.remove("issues", o);
			JsonObject out = Api.ok("Deleted.");
			out.add("issue", Api.clean(o));
			out.add("fieldreport", Api.clean(o));
			return out;
		}
		case "reportAbuse": {
			JsonObject o = st.find("issues", issueId(r));
			if (o == null)
				return Api.notFound("Issue");
			String text = r.s("comment");
			synchronized (st) {
				JsonArray abuse = o.has("__abuse") ? o.getAsJsonArray("__abuse") : new JsonArray();
				JsonObject x = new JsonObject();
				x.addProperty("user_id", myId);
				x.addProperty("comment", text);
				x.addProperty("created_at", Store.now());
				abuse.add(x);
				o.add("__abuse", abuse);
			}
			for (JsonObject u : st.rows("users"))
				if (Store.num(u, "user_role") >= 7)
					a.mail(Store.str(u, "email"), "Abuse reported on " + Store.str(o, "issue_number"), Api.fullName(me) + ": " + text,
							r.baseUrl + "pages/issue/" + Store.str(o, "_id"));
			return Api.ok("Thank you, the issue has been reported.");
		}
		case "getIssueComments": {
			String id = r.s("issue_id");
			List<JsonObject> comments = Api.cleaned(a.commentsOf(id, r.b("is_note") ? "note" : "comment"));
			JsonObject out = Api.ok();
			a.page(out, "comments", comments, r);
			out.add("history", new JsonArray());
			out.add("task_comments", new JsonArray());
			return out;
		}
		case "createComment": {
			String id = r.s("id");
			JsonObject parent = findAnywhere(st, id);
			if (parent == null)
				return Api.notFound("Item");
			String text = r.s("comment");
			boolean note = "note".equals(r.s("type"));
			boolean workflow = false;
			for (String k : new String[] { "status_code", "tag_code", "priority_code", "user_id", "category_id", "zone_id", "ward_id" })
				workflow |= !Api.empty(r.s(k));
			if (Api.empty(text) && r.files.isEmpty() && !workflow)
				return Api.error(422, "The comment is empty.");
			if (workflow) {
				JsonObject err = workflow(a, parent, r, me);
				if (err != null)
					return err;
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("_id", st.newId());
			comment.addProperty("content", Api.empty(text) ? r.s("remark") : text);
			comment.addProperty("created_at", Store.now());
			comment.add("user", Api.author(me));
			comment.add("user_info", Api.author(me));
			int n = 0;
			for (List<String> urls : r.files.values())
				for (String url : urls)
					if (++n <= 5)
						comment.add(n == 1 ? "photo_url" : "photo" + n + "_url", st.image(url));
			comment.addProperty("__parent", Store.str(parent, "_id"));
			comment.addProperty("__kind", note ? "note" : "comment");
			comment.addProperty("user_id", myId);
			if (!Api.empty(comment.has("content") ? Store.str(comment, "content") : null) || n > 0)
				st.insert("comments", comment);
			synchronized (st) {
				parent.addProperty(note ? "notes_count" : "comments_count", a.commentsOf(Store.str(parent, "_id"), note ? "note" : "comment").size());
			}
			notify(a, parent, me, note ? "note" : "comment", Api.fullName(me) + (workflow ? " updated: " : " commented: ") + (text == null ? "" : text));
			JsonObject out = Api.ok(workflow ? "Saved." : "Comment posted.");
			JsonObject cc = Api.clean(comment);
			out.add(note ? "note" : "comment", cc);
			out.add("comment", cc);
			return out;
		}
		case "deleteComment": {
			JsonObject c = st.find("comments", r.s("comment_id"));
			if (c == null || r.s("report_id") != null && !r.s("report_id").equals(Store.str(c, "__parent")))
				return Api.notFound("Comment");
			if (!myId.equals(Api.uid(c)) && Store.num(me, "user_role") < 7)
				return Api.error(403, "Only the author can delete this comment.");
			st.remove("comments", c);
			JsonObject parent = findAnywhere(st, Store.str(c, "__parent"));
			String kind = Store.str(c, "__kind");
			if (parent != null)
				synchronized (st) {
					parent.addProperty(kind.equals("note") ? "notes_count" : "comments_count", a.commentsOf(Store.str(parent, "_id"), kind).size());
				}
			JsonObject out = Api.ok("Deleted.");
			out.add("comment", Api.clean(c));
			return out;
		}
		case "getMyStuffs": {
			int reported = 0, closed = 0, following = 0, commented = 0, rated = 0, rcf = 0;
			for (JsonObject o : st.rows("issues")) {
				boolean mine = myId.equals(Api.uid(o));
				if (mine && !"rcf".equals(Store.str(o, "__kind")))
					reported++;
				if (mine && isClosed(st, o))
					closed++;
				if (Api.listHas(o, "__followers", myId) && !mine)
					following++;
				if (o.has("__ratings") && o.getAsJsonObject("__ratings").has(myId))
					rated++;
				if (mine && "rcf".equals(Store.str(o, "__kind")))
					rcf++;
				for (JsonObject c : a.commentsOf(Store.str(o, "_id"), "comment"))
					if (myId.equals(Api.uid(c))) {
						commented++;
						break;
					}
			}
			JsonObject s = new JsonObject();
			s.addProperty("reported", reported);
			s.addProperty("closed", closed);
			s.addProperty("following", following);
			s.addProperty("commented", commented);
			s.addProperty("rated", rated);
			s.addProperty("roadcheckinforms", rcf);
			s.addProperty("notifications", Field.unread(Api.where(st.rows("notifications"), "__to", myId)));
			JsonObject out = Api.ok();
			out.add("stuffs", s);
			return out;
		}
		case "getStatusHistory": {
			JsonObject o = findAnywhere(st, r.s("issue_id"));
			if (o == null)
				return Api.notFound("Issue");
			List<JsonObject> h = new ArrayList<JsonObject>();
			if (o.has("__history"))
				for (JsonElement e : o.getAsJsonArray("__history"))
					h.add(0, e.getAsJsonObject());
			JsonObject out = Api.ok();
			a.page(out, "history", h, r);
			return out;
		}
		case "roadCheckingChallanExistsOrNot": {
			String code = r.s("code");
			boolean challan = r.b("challan_check");
			String what = challan ? "This delivery challan" : "This royalty pass";
			if (Api.empty(code))
				return Api.error(422, "Please enter the code.");
			code = code.trim();
			for (JsonObject o : st.rows("spotreports"))
				if (code.equalsIgnoreCase(Store.str(o, challan ? "delivery_challan_code" : "royalty_pass_code")))
					return Api.ok(what + " was already checked in road check-in " + Store.str(o, "report_number") + ".");
			for (JsonObject o : st.rows("checkposts"))
				if (code.equalsIgnoreCase(Store.str(o, challan ? "dc_passcode" : "royalty_passcode")))
					return Api.ok(what + " was already checked at check post " + Store.str(o, "report_number") + ".");
			// A code never checked gets no message: the app takes any message as the failure reason.
			return Api.ok();
		}
		}
		return null;
	}

	/**
	 * The officers' workflow that comes with a comment: status, tag, priority, assignee (user_id),
	 * category and zone/ward changes; the status, zone/ward and category changes are recorded in the
	 * history (the types StatusHistoryAdapter shows). Answers an error or null.
	 */
	static JsonObject workflow(Api a, JsonObject o, Req r, JsonObject me) {
		Store st = a.st;
		String remark = Api.empty(r.s("remark")) ? r.s("comment") : r.s("remark");
		synchronized (st) {
			String status = r.s("status_code");
			if (!Api.empty(status)) {
				if (status(st, (int) Double.parseDouble(status.trim())) == null)
					return Api.error(422, "Unknown status " + status);
				int old = (int) Store.num(o, "status_code");
				setStatus(st, o, (int) Double.parseDouble(status.trim()));
				history(a, o, me, "statushistory", old, remark);
			}
			String prio = r.s("priority_code");
			if (!Api.empty(prio)) {
				for (JsonObject p : st.rows("issuepriority"))
					if (Store.str(p, "code").equals(prio.trim())) {
						o.addProperty("priority_code", (int) Store.num(p, "code"));
						o.addProperty("priority_name", Store.str(p, "name"));
					}
			}
			String tag = r.s("tag_code");
			if (!Api.empty(tag)) {
				for (JsonObject t : st.rows("issuetag"))
					if (Store.str(t, "code").equals(tag.trim())) {
						o.addProperty("tag_code", (int) Store.num(t, "code"));
						o.addProperty("tag_name", Store.str(t, "name"));
					}
			}
			String assignee = r.s("user_id");
			if (!Api.empty(assignee)) {
				JsonObject to = Calls.findUser(st, assignee);
				if (to == null)
					return Api.error(404, "Unknown officer.");
				JsonObject as = new JsonObject();
				as.add("user_info", Api.author(to));
				as.add("assigned_by", Api.author(me));
				as.addProperty("assigned_at", Store.now());
				o.add("assigned", as);
				o.addProperty("assignedTo", Api.fullName(to));
				if (Api.empty(status) && !isClosed(st, o))
					for (JsonObject x : st.rows("issuestatus"))
						if ("in_progress".equals(Store.str(x, "master")) && Store.num(o, "status_code") != Store.num(x, "code")) {
							int old = (int) Store.num(o, "status_code");
							setStatus(st, o, (int) Store.num(x, "code"));
							history(a, o, me, "statushistory", old, remark);
							break;
						}
				Api.listSet(o, "__followers", assignee, true);
			}
			String zone = r.s("zone_id"), ward = r.s("ward_id");
			if (!Api.empty(zone) || !Api.empty(ward)) {
				String oldZone = Store.str(o, "zone_name"), oldWard = Store.str(o, "ward_name");
				o.remove("zone_id");
				o.remove("ward_id");
				o.remove("zone_name");
				o.remove("ward_name");
				if (!Api.empty(zone))
					o.addProperty("zone_id", zone);
				if (!Api.empty(ward))
					o.addProperty("ward_id", ward);
				a.placeIn(o, me);
				if (!Objects.equals(oldZone, Store.str(o, "zone_name")) || !Objects.equals(oldWard, Store.str(o, "ward_name"))) {
					JsonObject h = history(a, o, me, "zonewardHistory", null, remark);
					h.addProperty("old_zone_name", oldZone);
					h.addProperty("old_ward_name", oldWard);
				}
			}
			String cat = r.s("category_id");
			if (!Api.empty(cat)) {
				JsonObject c = category(st, (int) Double.parseDouble(cat.trim()));
				if (c == null)
					return Api.error(422, "Unknown category.");
				JsonObject oldInfo = new JsonObject();
				oldInfo.addProperty("category_name", Store.str(o, "cat_name"));
				oldInfo.addProperty("subcategory_name", Store.str(o, "subcat_name"));
				o.addProperty("cat_id", (int) Double.parseDouble(cat.trim()));
				o.addProperty("cat_name", Store.str(c, "name"));
				int sub = r.i("sub_category_id", 0);
				for (JsonElement s : c.getAsJsonArray("subcategories"))
					if (Store.num(s.getAsJsonObject(), "cat_id") == sub) {
						o.addProperty("subcat_id", sub);
						o.addProperty("subcat_name", Store.str(s.getAsJsonObject(), "name"));
					}
				if (!Objects.equals(Store.str(oldInfo, "category_name"), Store.str(o, "cat_name"))
						|| !Objects.equals(Store.str(oldInfo, "subcategory_name"), Store.str(o, "subcat_name"))) {
					JsonObject h = history(a, o, me, "categoryHistory", null, remark);
					h.add("old_category_info", oldInfo);
				}
			}
		}
		return null;
	}

	/** Whether a place lies within 100 km of a ward of the city. */
	static boolean nearCity(Store st, double lat, double lng) {
		for (JsonObject z : st.rows("zones"))
			for (JsonElement w : z.getAsJsonArray("wards"))
				if (Maps.meters(lat, lng, Store.num(w.getAsJsonObject(), "latitude"), Store.num(w.getAsJsonObject(), "longitude")) < 100000)
					return true;
		return false;
	}

	static JsonObject first(Store st, String table) {
		List<JsonObject> rows = st.rows(table);
		return rows.isEmpty() ? new JsonObject() : rows.get(0);
	}

	static JsonObject category(Store st, int catId) {
		for (JsonObject c : st.rows("categories"))
			if (Store.num(c, "cat_id") == catId)
				return c;
		return null;
	}

	static JsonObject status(Store st, int code) {
		for (JsonObject s : st.rows("issuestatus"))
			if (Store.num(s, "code") == code)
				return s;
		return null;
	}

	/** The code of the first status whose master is "open": the status of a new issue. */
	static int openCode(Store st) {
		for (JsonObject s : st.rows("issuestatus"))
			if ("open".equals(Store.str(s, "master")))
				return (int) Store.num(s, "code");
		return (int) Store.num(first(st, "issuestatus"), "code");
	}

	static void setStatus(Store st, JsonObject o, int code) {
		JsonObject s = status(st, code);
		if (s == null)
			throw new IllegalArgumentException("status " + code);
		o.addProperty("status_code", code);
		o.addProperty("status_name", Store.str(s, "name"));
		o.addProperty("closed", "closed".equals(Store.str(s, "master")));
	}

	static boolean isClosed(Store st, JsonObject o) {
		JsonObject s = status(st, (int) Store.num(o, "status_code"));
		return s != null && "closed".equals(Store.str(s, "master"));
	}

	/** Appends an InnerHistory entry and answers it. */
	static JsonObject history(Api a, JsonObject o, JsonObject me, String type, Integer oldStatus, String remark) {
		JsonObject h = new JsonObject();
		h.addProperty("history_type", type);
		h.addProperty("created_at", Store.now());
		h.add("user_info", Api.author(me));
		h.add("from_user_info", Api.author(me));
		h.addProperty("status_code", (int) Store.num(o, "status_code"));
		h.addProperty("status_name", Store.str(o, "status_name"));
		if (oldStatus != null) {
			h.addProperty("old_status_code", oldStatus);
			JsonObject s = status(a.st, oldStatus);
			h.addProperty("old_status_name", s == null ? "" : Store.str(s, "name"));
		}
		h.addProperty("zone_name", Store.str(o, "zone_name"));
		h.addProperty("ward_name", Store.str(o, "ward_name"));
		JsonObject ci = new JsonObject();
		ci.addProperty("category_name", Store.str(o, "cat_name"));
		ci.addProperty("subcategory_name", Store.str(o, "subcat_name"));
		h.add("category_info", ci);
		h.addProperty("remark", remark == null ? "" : remark);
		JsonArray all = o.has("__history") ? o.getAsJsonArray("__history") : new JsonArray();
		all.add(h);
		o.add("__history", all);
		return h;
	}

	/** Adds a notification (InnerNewsFeed) for the author and the followers of o, except me. */
	static void notify(Api a, JsonObject o, JsonObject me, String activity, String text) {
		List<String> to = new ArrayList<String>();
		String author = Api.uid(o);
		if (author != null)
			to.add(author);
		if (o.has("__followers"))
			for (JsonElement f : o.getAsJsonArray("__followers"))
				if (!to.contains(f.getAsString()))
					to.add(f.getAsString());
		for (String uid : to) {
			if (uid.equals(Store.str(me, "_id")))
				continue;
			JsonObject n = new JsonObject();
			n.addProperty("_id", a.st.newId());
			n.addProperty("source_id", Store.str(o, "_id"));
			n.addProperty("parent_id", Store.str(o, "_id"));
			String parentType = kindName(a.st, o);
			n.addProperty("parent_type", parentType);
			n.addProperty("activity_type", java.util.Arrays.asList("issue", "fieldreport", "lease", "leasereport", "spotreport",
					"leasetechnicalreport", "stockiestreport", "quarrypermit", "flyingsquadorder", "orderreports").contains(parentType) ? activity : "general");
			n.addProperty("created_at", Store.now());
			n.addProperty("is_read", false);
			JsonObject d = new JsonObject();
			d.addProperty("title", Store.str(o, o.has("title") ? "title" : "report_number"));
			d.addProperty("content", text);
			n.add("data", d);
			n.add("user_info", Api.author(me));
			n.addProperty("__to", uid);
			a.st.insert("notifications", n);
		}
	}

	/** The parent_type the notifications screen opens a row by. */
	static String kindName(Store st, JsonObject o) {
		String k = Store.str(o, "__kind");
		if (k != null)
			return k.equals("issue") ? "issue" : "fieldreport";
		String table = Store.str(o, "__table");
		if (table == null)
			synchronized (st) {
				for (Map.Entry<String, List<JsonObject>> t : st.tables.entrySet())
					if (t.getValue().contains(o))
						table = t.getKey();
			}
		String[][] types = { { "leases", "lease" }, { "leasereports", "leasereport" }, { "spotreports", "spotreport" },
				{ "leasetechnicalreports", "leasetechnicalreport" }, { "stockiestreports", "stockiestreport" },
				{ "quarrypermits", "quarrypermit" }, { "fsorders", "flyingsquadorder" }, { "fsreports", "orderreports" } };
		for (String[] t : types)
			if (t[0].equals(table))
				return t[1];
		return table == null ? "general" : table;
	}

	static void markRead(Store st, Req r, JsonObject me) {
		String nid = r.s("notification_id");
		if (Api.empty(nid))
			return;
		JsonObject n = st.find("notifications", nid);
		if (n != null)
			n.addProperty("is_read", true);
	}

	/** Any stored row with this _id, whatever its table. */
	static JsonObject findAnywhere(Store st, String id) {
		if (id == null)
			return null;
		synchronized (st) {
			for (Map.Entry<String, List<JsonObject>> t : st.tables.entrySet())
				for (JsonObject o : t.getValue())
					if (id.equals(Store.str(o, "_id")) && !t.getKey().equals("comments"))
						return o;
		}
		return null;
	}

	/** An issue as InnerIssue: counts, my flags, rating. */
	static JsonObject view(Api a, JsonObject o, JsonObject me) {
		String myId = Store.str(me, "_id");
		JsonObject v = a.view(o, me);
		int followers = o.has("__followers") ? o.getAsJsonArray("__followers").size() : 0;
		v.addProperty("followers_count", followers);
		v.addProperty("following", Api.listHas(o, "__followers", myId));
		v.addProperty("comments_count", a.commentsOf(Store.str(o, "_id"), "comment").size());
		v.addProperty("notes_count", a.commentsOf(Store.str(o, "_id"), "note").size());
		JsonObject ratings = o.has("__ratings") ? o.getAsJsonObject("__ratings") : new JsonObject();
		double sum = 0;
		for (Map.Entry<String, JsonElement> e : ratings.entrySet())
			sum += e.getValue().getAsDouble();
		v.addProperty("rating", ratings.size() == 0 ? 0f : (float) (sum / ratings.size()));
		v.addProperty("rate_count", ratings.size());
		if (ratings.has(myId))
			v.addProperty("my_rating", ratings.get(myId).getAsFloat());
		v.addProperty("popular", followers + ratings.size() + v.get("comments_count").getAsInt());
		v.addProperty("closed", isClosed(a.st, o));
		return v;
	}

	static List<JsonObject> views(Api a, List<JsonObject> rows, JsonObject me) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : rows)
			out.add(view(a, o, me));
		return out;
	}

	/** The issue search with every filter the tasks send. */
	static List<JsonObject> search(Api a, Req r, JsonObject me) {
		Store st = a.st;
		String myId = Store.str(me, "_id");
		String type = r.s("type");
		String status = r.s("status");
		boolean rcf = type != null && type.contains("roadcheckingforms");
		boolean report = r.b("is_report");
		boolean withCitizen = report && r.b("show_citizen_issue");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : st.rows("issues")) {
			String k = Store.str(o, "__kind");
			if (rcf ? "rcf".equals(k) : report ? "report".equals(k) || withCitizen && "issue".equals(k) : "issue".equals(k))
				rows.add(o);
		}
		if (!Api.empty(type)) {
			List<String> types = new ArrayList<String>();
			Req.splitInto(type, types);
			List<JsonObject> keep = new ArrayList<JsonObject>();
			for (JsonObject o : rows)
				for (String t : types)
					if (hasType(a, o, t, myId)) {
						keep.add(o);
						break;
					}
			rows = keep;
		}
		if (!Api.empty(status)) {
			List<JsonObject> keep = new ArrayList<JsonObject>();
			for (JsonObject o : rows) {
				boolean closed = isClosed(st, o);
				boolean open = Store.num(o, "status_code") == openCode(st);
				if (status.equals("closed") ? closed : status.equals("open") ? open : status.equals("in_progress") ? !closed && !open : true)
					keep.add(o);
			}
			rows = keep;
		}
		if (r.b("assigned_to_me"))
			rows = Api.where(rows, "assigned.user_info._id", myId);
		rows = Api.where(rows, "status_code", r.s("status_code"));
		rows = Api.where(rows, "tag_code", r.s("tag_code"));
		rows = Api.where(rows, "priority_code", r.s("priority_code"));
		rows = Api.whereIn(rows, "cat_id", r.list("categories"));
		rows = Api.whereIn(rows, "subcat_id", r.list("sub_categories"));
		// The app sends zone and ward ids together in zones[]: an issue in a listed ward is kept, and one in a
		// listed zone when none of that zone's wards is listed (a listed ward narrows its zone).
		List<String> zones = r.list("zones");
		List<String> narrowed = new ArrayList<String>();
		for (JsonObject z : st.rows("zones"))
			for (JsonElement w : z.getAsJsonArray("wards"))
				if (zones.contains(Store.str(w.getAsJsonObject(), "ward_id")))
					narrowed.add(Store.str(z, "zone_id"));
		List<JsonObject> inZones = new ArrayList<JsonObject>();
		for (JsonObject o : rows)
			if (zones.isEmpty() || zones.contains(Store.str(o, "ward_id"))
					|| zones.contains(Store.str(o, "zone_id")) && !narrowed.contains(Store.str(o, "zone_id")))
				inZones.add(o);
		rows = inZones;
		rows = Api.where(rows, "zone_id", r.s("zone_id"));
		rows = Api.whereIn(rows, "channel_id", r.list("channels"));
		rows = Api.where(rows, "user.designation", r.s("designation"));
		rows = Api.where(rows, "user_id", r.s("user_id"));
		rows = Api.between(rows, r.s("start_date"), r.s("end_date"));
		rows = Api.withText(rows, r.s("keyword"));
		if (r.s("ne_lat") != null && r.s("sw_lat") != null) {
			double n = r.d("ne_lat", 90), e = r.d("ne_lng", 180), s = r.d("sw_lat", -90), w = r.d("sw_lng", -180);
			List<JsonObject> keep = new ArrayList<JsonObject>();
			for (JsonObject o : rows) {
				double lat = Store.num(o, "latitude"), lng = Store.num(o, "longitude");
				if (lat <= n && lat >= s && lng <= e && lng >= w)
					keep.add(o);
			}
			rows = keep;
		} else if ("nearby".equals(type) && r.s("latitude") != null && r.i("radius", 0) > 0) {
			double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
			List<JsonObject> keep = new ArrayList<JsonObject>();
			for (JsonObject o : rows)
				if (Maps.meters(lat, lng, Store.num(o, "latitude"), Store.num(o, "longitude")) <= r.i("radius", 0))
					keep.add(o);
			rows = keep;
		}
		String sort = r.s("sort");
		rows = Api.sorted(rows, sort);
		if (sort != null && (sort.contains("popular") || sort.contains("rating") || sort.contains("rated"))) {
			final boolean byRating = !sort.contains("popular");
			final Api api = a;
			final JsonObject user = me;
			java.util.Collections.sort(rows, new java.util.Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject x, JsonObject y) {
					String k = byRating ? "rating" : "popular";
					return Double.compare(view(api, y, user).get(k).getAsDouble(), view(api, x, user).get(k).getAsDouble());
				}
			});
		} else if (sort != null && sort.contains("near") && r.s("latitude") != null) {
			final double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
			java.util.Collections.sort(rows, new java.util.Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject x, JsonObject y) {
					return Double.compare(Maps.meters(lat, lng, Store.num(x, "latitude"), Store.num(x, "longitude")),
							Maps.meters(lat, lng, Store.num(y, "latitude"), Store.num(y, "longitude")));
				}
			});
		}
		return rows;
	}

	/** Whether an issue belongs to a list "type" (mine, following, rated, commented, bookmarked, open, ...) for me. */
	static boolean hasType(Api a, JsonObject o, String type, String myId) {
		Store st = a.st;
		boolean mine = myId.equals(Api.uid(o));
		if (type.startsWith("mine") || type.startsWith("my_") && !type.contains("comment") && !type.contains("bookmark")
				|| type.equals("my") || type.equals("reported"))
			return mine;
		if (type.equals("following"))
			return Api.listHas(o, "__followers", myId) && !mine;
		if (type.equals("rated") || type.equals("voted"))
			return o.has("__ratings") && o.getAsJsonObject("__ratings").has(myId);
		if (type.equals("commented") || type.equals("my_comments") || type.equals("othercommented")) {
			for (JsonObject c : a.commentsOf(Store.str(o, "_id"), "comment"))
				if (!type.equals("othercommented") == myId.equals(Api.uid(c)))
					return true;
			return false;
		}
		if (type.contains("bookmark"))
			return Api.listHas(o, "__bookmarks", myId);
		if (type.equals("assigned_by_me"))
			return myId.equals(Api.at(o, "assigned.assigned_by._id"));
		if (type.equals("assigned"))
			return o.has("assigned");
		if (type.equals("unassigned"))
			return !o.has("assigned");
		if (type.equals("staff_reports") || type.equals("staff"))
			return !mine;
		if (type.startsWith("closed"))
			return isClosed(st, o);
		if (type.startsWith("open"))
			return Store.num(o, "status_code") == openCode(st);
		if (type.startsWith("in_progress") || type.equals("inprogress"))
			return !isClosed(st, o) && Store.num(o, "status_code") != openCode(st);
		if (type.equals("zero_financial_progress"))
			return Store.num(o, "financial_progress") == 0;
		return true;
	}

	/** Counts per status (InnerIssueStatus) of the rows found. */
	static JsonArray summary(Store st, List<JsonObject> rows, boolean byTag) {
		JsonArray out = new JsonArray();
		for (JsonObject s : st.rows(byTag ? "issuetag" : "issuestatus")) {
			JsonObject x = s.deepCopy();
			int n = 0;
			for (JsonObject o : rows)
				if (Store.num(o, byTag ? "tag_code" : "status_code") == Store.num(s, "code"))
					n++;
			x.addProperty("count", n);
			out.add(x);
		}
		return out;
	}
}
