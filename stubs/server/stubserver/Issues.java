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

import stubserver.StubServer.Req;

class Issues {

	static String issueId(Req r) {
		return r.any("issue_id", "id", "issueId", "report_id", "fieldreport_id", "_id");
	}

	static JsonObject dispatch(Api a, String m, Req r, JsonObject me) {
		Store st = a.st;
		String myId = Store.str(me, "_id");
		switch (m) {
		case "createIssue":
		case "createReport":
		case "createFieldReport":
		case "createRoadCheckingForm": {
			JsonObject o = a.fromParams(r, "issue", "fieldreport", "report", "roadcheckingform");
			Calls.rename(o, "lat", "latitude");
			Calls.rename(o, "lng", "longitude");
			Calls.rename(o, "category", "cat_id");
			Calls.rename(o, "category_id", "cat_id");
			Calls.rename(o, "subcategory", "subcat_id");
			Calls.rename(o, "sub_category", "subcat_id");
			Calls.rename(o, "subcategory_id", "subcat_id");
			Calls.rename(o, "file_url", "image_url");
			Calls.rename(o, "photo_url", "image_url");
			Calls.rename(o, "image_url_url", "image_url");
			if (o.has("video_url") || r.b("is_video") || r.b("is_video_post") || r.b("video")) {
				if (o.has("image_url") && !o.has("video_url"))
					o.add("video_url", o.remove("image_url"));
				o.addProperty("is_video_post", true);
			}
			if (o.has("video_url") && o.get("video_url").isJsonObject()) {
				JsonObject v = o.getAsJsonObject("video_url");
				JsonObject video = new JsonObject();
				video.add("original", v.get("original"));
				video.add("thumb", v.get("thumb"));
				o.add("video_url", video);
			}
			String kind = m.equals("createRoadCheckingForm") || o.has("roadcheckingform") || r.b("is_road_checking_form") ? "rcf"
					: m.equals("createIssue") && Store.num(me, "user_role") <= 1 && !r.b("is_report") ? "issue"
							: m.equals("createIssue") && !r.b("is_report") && !"report".equals(r.s("type")) ? "issue" : "report";
			o.addProperty("__kind", kind);
			o.addProperty("is_road_checking_form", kind.equals("rcf"));
			if (kind.equals("rcf") && !o.has("roadcheckingform")) {
				JsonObject form = new JsonObject();
				for (String k : new ArrayList<String>(o.keySet()))
					if (k.startsWith("checking_") || k.equals("rcffilenumber"))
						form.add(k, o.get(k));
				o.add("roadcheckingform", form);
			}
			if (kind.equals("rcf") && o.get("roadcheckingform").isJsonObject()) {
				JsonObject form = o.getAsJsonObject("roadcheckingform");
				form.addProperty("_id", st.newId());
				form.addProperty("rcffilenumber", "RCF-" + (1000 + st.next("rcf")));
			}
			JsonObject cat = category(st, (int) Store.num(o, "cat_id"));
			if (cat != null) {
				o.addProperty("cat_name", Store.str(cat, "name"));
				o.addProperty("cat_main_image", Store.str(cat, "main_url"));
				o.addProperty("cat_pin_image", Store.str(cat, "pin_url"));
				o.addProperty("cat_info_image", Store.str(cat, "info_url"));
				for (JsonElement s : cat.getAsJsonArray("subcategories"))
					if (Store.num(s.getAsJsonObject(), "cat_id") == Store.num(o, "subcat_id"))
						o.addProperty("subcat_name", Store.str(s.getAsJsonObject(), "name"));
			} else if (kind.equals("issue")) {
				return Api.error(422, "Unknown category.");
			}
			if (!o.has("title") || Store.str(o, "title").isEmpty())
				o.addProperty("title", o.has("subcat_name") ? Store.str(o, "subcat_name") : "Report");
			a.stamp(o, me, kind.equals("issue") ? "ISS" : kind.equals("rcf") ? "RCF" : "FR");
			o.addProperty("issue_number", Store.str(o, "report_number"));
			setStatus(st, o, 1);
			JsonObject prio = first(st, "issuepriority");
			o.addProperty("priority_code", (int) Store.num(prio, "code"));
			o.addProperty("priority_name", Store.str(prio, "name"));
			o.addProperty("complainant_name", Api.fullName(me));
			o.addProperty("channel_info", Store.str(first(st, "channels"), "name"));
			o.add("__followers", new JsonArray());
			Api.listSet(o, "__followers", myId, true);
			o.add("__history", new JsonArray());
			history(a, o, me, "status", null, "Created");
			st.insert("issues", o);
			JsonObject out = Api.ok("Thank you, your " + (kind.equals("issue") ? "issue" : "report") + " has been posted.");
			out.addProperty("issue_id", Store.str(o, "_id"));
			out.addProperty("_id", Store.str(o, "_id"));
			return out;
		}
		case "searchIssues":
		case "searchReports":
		case "searchRoadCheckingForms": {
			List<JsonObject> rows = search(a, r, me, m);
			JsonObject out = Api.ok();
			a.page(out, "issues", views(a, rows, me), r);
			out.add("fieldreports", out.get("issues"));
			out.add("summary", summary(st, rows));
			return out;
		}
		case "getIssueDetails":
		case "getReportDetail":
		case "getIssueDetail":
		case "getFieldReportDetails": {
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
		case "followIssue":
		case "unfollowIssue": {
			JsonObject o = st.find("issues", issueId(r));
			if (o == null)
				return Api.notFound("Issue");
			boolean on = m.equals("followIssue") && (r.has("follow") ? r.b("follow") : !Api.listHas(o, "__followers", myId));
			synchronized (st) {
				Api.listSet(o, "__followers", myId, on);
			}
			JsonObject out = Api.ok(on ? "You follow this issue." : "You no longer follow this issue.");
			out.addProperty("following", on);
			return out;
		}
		case "rateIssue": {
			JsonObject o = st.find("issues", issueId(r));
			if (o == null)
				return Api.notFound("Issue");
			double rating = r.d("rating", r.d("rate", -1));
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
		case "bookmark":
		case "deleteBookmark":
		case "bookmarkReport":
		case "removeBookmark": {
			String id = r.any("issue_id", "report_id", "id", "_id");
			String[] kind = Calls.kind(r.any("type", "report_type"));
			String table = kind == null ? "issues" : kind[1];
			JsonObject o = st.find(table, id);
			if (o == null)
				o = findAnywhere(st, id);
			if (o == null)
				return Api.notFound("Item");
			boolean on = !(m.startsWith("delete") || m.startsWith("remove")) && (!r.has("is_create") && !r.has("for_create") || r.b("is_create") || r.b("for_create"));
			synchronized (st) {
				Api.listSet(o, "__bookmarks", myId, on);
			}
			JsonObject out = Api.ok(on ? "Bookmarked." : "Bookmark removed.");
			JsonObject v = a.view(o, me);
			out.add("issue", v);
			out.add("fieldreport", v);
			return out;
		}
		case "deleteissue":
		case "deleteIssue":
		case "deleteRoadCheckingForm": {
			JsonObject o = st.find("issues", issueId(r));
			if (o == null)
				return Api.notFound("Issue");
			if (!myId.equals(Api.uid(o)) && Store.num(me, "user_role") < 6)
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
			String text = r.any("comment", "content", "reason", "message");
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
		case "getComments":
		case "getIssueComments":
		case "getReportComments": {
			String id = r.any("issue_id", "report_id", "id", "_id");
			List<JsonObject> comments = Api.cleaned(a.commentsOf(id, "note".equals(r.s("type")) ? "note" : "comment"));
			JsonObject out = Api.ok();
			a.page(out, "comments", comments, r);
			JsonObject o = findAnywhere(st, id);
			out.add("history", o != null && o.has("__history") ? o.get("__history") : new JsonArray());
			out.add("task_comments", new JsonArray());
			return out;
		}
		case "createComment":
		case "createNote":
		case "addComment": {
			String id = r.any("issue_id", "report_id", "id", "_id", "parent_id");
			JsonObject parent = findAnywhere(st, id);
			if (parent == null)
				return Api.notFound("Item");
			JsonObject c = a.fromParams(r, "comment", "note");
			String text = r.any("content", "comment", "text", "note", "comment[content]", "note[content]");
			if (Api.empty(text) && r.files.isEmpty())
				return Api.error(422, "The comment is empty.");
			JsonObject comment = new JsonObject();
			comment.addProperty("_id", st.newId());
			comment.addProperty("content", text);
			comment.addProperty("created_at", Store.now());
			comment.add("user", Api.author(me));
			comment.add("user_info", Api.author(me));
			int n = 1;
			for (Map.Entry<String, JsonElement> e : c.entrySet())
				if (e.getValue().isJsonObject() && e.getValue().getAsJsonObject().has("original") || e.getValue().isJsonArray())
					for (JsonElement img : e.getValue().isJsonArray() ? e.getValue().getAsJsonArray() : single(e.getValue()))
						if (img.isJsonObject() && n <= 5)
							comment.add(n == 1 ? "photo_url" : "photo" + n + "_url", img) ;
						else if (img.isJsonPrimitive() && img.getAsString().startsWith("http") && n <= 5)
							comment.add(n == 1 ? "photo_url" : "photo" + n + "_url", st.image(img.getAsString()));
						else
							n--;
			comment.addProperty("__parent", Store.str(parent, "_id"));
			boolean note = m.equals("createNote") || "note".equals(r.s("type")) || r.b("is_note");
			comment.addProperty("__kind", note ? "note" : "comment");
			st.insert("comments", comment);
			synchronized (st) {
				parent.addProperty(note ? "notes_count" : "comments_count", a.commentsOf(Store.str(parent, "_id"), note ? "note" : "comment").size());
			}
			notify(a, parent, me, "comment", Api.fullName(me) + " commented: " + text);
			JsonObject out = Api.ok("Comment posted.");
			JsonObject cc = Api.clean(comment);
			out.add(note ? "note" : "comment", cc);
			out.add("comment", cc);
			return out;
		}
		case "deleteComment":
		case "deleteNote": {
			JsonObject c = st.find("comments", r.any("comment_id", "note_id", "id", "_id"));
			if (c == null)
				return Api.notFound("Comment");
			if (!myId.equals(Api.uid(c)) && Store.num(me, "user_role") < 6)
				return Api.error(403, "Only the author can delete this comment.");
			st.remove("comments", c);
			JsonObject parent = findAnywhere(st, Store.str(c, "__parent"));
			if (parent != null)
				synchronized (st) {
					parent.addProperty("comments_count", a.commentsOf(Store.str(parent, "_id"), "comment").size());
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
			JsonObject out = Api.ok();
			out.add("stuffs", s);
			return out;
		}
		case "getStatusHistory":
		case "statusHistory": {
			JsonObject o = st.find("issues", issueId(r));
			if (o == null)
				return Api.notFound("Issue");
			List<JsonObject> h = new ArrayList<JsonObject>();
			for (JsonElement e : o.getAsJsonArray("__history"))
				h.add(0, e.getAsJsonObject());
			JsonObject out = Api.ok();
			a.page(out, "history", h, r);
			return out;
		}
		case "updateIssue":
		case "changeStatus":
		case "updateIssueStatus":
		case "assignIssue":
		case "changePriority":
		case "updateReport": {
			JsonObject o = st.find("issues", issueId(r));
			if (o == null)
				return Api.notFound("Issue");
			String remark = r.any("remark", "remarks", "comment", "note");
			synchronized (st) {
				String status = r.any("status_code", "status", "statusCode");
				if (!Api.empty(status)) {
					int old = (int) Store.num(o, "status_code");
					setStatus(st, o, Integer.parseInt(status.trim()));
					history(a, o, me, "status", old, remark);
				}
				String prio = r.any("priority_code", "priority");
				if (!Api.empty(prio)) {
					for (JsonObject p : st.rows("issuepriority"))
						if (Store.str(p, "code").equals(prio.trim())) {
							o.addProperty("priority_code", (int) Store.num(p, "code"));
							o.addProperty("priority_name", Store.str(p, "name"));
						}
					history(a, o, me, "priority", null, remark);
				}
				String tag = r.any("tag_code", "tag");
				if (!Api.empty(tag))
					for (JsonObject t : st.rows("issuetag"))
						if (Store.str(t, "code").equals(tag.trim())) {
							o.addProperty("tag_code", (int) Store.num(t, "code"));
							o.addProperty("tag_name", Store.str(t, "name"));
						}
				String assignee = r.any("assigned_to", "assign_to", "user_id", "assignee");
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
					JsonObject h = history(a, o, me, "assign", null, remark);
					h.add("to_user_info", Api.author(to));
					notify(a, o, me, "assign", "An issue was assigned to " + Api.fullName(to));
				}
				String zone = r.any("zone_id"), ward = r.any("ward_id");
				if (!Api.empty(zone) || !Api.empty(ward)) {
					String oldZone = Store.str(o, "zone_name"), oldWard = Store.str(o, "ward_name");
					o.remove("zone_id");
					o.remove("ward_id");
					if (!Api.empty(zone))
						o.addProperty("zone_id", zone);
					if (!Api.empty(ward))
						o.addProperty("ward_id", ward);
					a.placeIn(o, me);
					JsonObject h = history(a, o, me, "zone", null, remark);
					h.addProperty("old_zone_name", oldZone);
					h.addProperty("old_ward_name", oldWard);
				}
				String cat = r.any("cat_id", "category");
				if (!Api.empty(cat)) {
					JsonObject c = category(st, Integer.parseInt(cat.trim()));
					if (c == null)
						return Api.error(422, "Unknown category.");
					JsonObject oldInfo = new JsonObject();
					oldInfo.addProperty("category_name", Store.str(o, "cat_name"));
					oldInfo.addProperty("subcategory_name", Store.str(o, "subcat_name"));
					o.addProperty("cat_id", Integer.parseInt(cat.trim()));
					o.addProperty("cat_name", Store.str(c, "name"));
					int sub = r.i("subcat_id", r.i("subcategory", 0));
					for (JsonElement s : c.getAsJsonArray("subcategories"))
						if (Store.num(s.getAsJsonObject(), "cat_id") == sub) {
							o.addProperty("subcat_id", sub);
							o.addProperty("subcat_name", Store.str(s.getAsJsonObject(), "name"));
						}
					JsonObject h = history(a, o, me, "category", null, remark);
					h.add("old_category_info", oldInfo);
				}
				for (String k : new String[] { "title", "description", "manual_address", "address" })
					if (r.s(k) != null)
						o.addProperty(k, r.s(k));
			}
			JsonObject out = Api.ok("Saved.");
			out.add("issue", view(a, o, me));
			out.add("fieldreport", out.get("issue"));
			return out;
		}
		case "roadCheckingChallanExistsOrNot": {
			String code = r.any("code", "challan_code", "challan_no", "royalty_pass_code");
			boolean challan = r.has("is_challan") ? r.b("is_challan") : r.b("challan_check");
			for (JsonObject o : st.rows("issues")) {
				JsonElement f = o.get("roadcheckingform");
				if (code != null && (Api.containsText(o, code.toLowerCase(Locale.ENGLISH)) || f != null && Api.containsText(f, code.toLowerCase(Locale.ENGLISH))))
					return Api.error(409, (challan ? "This delivery challan" : "This royalty pass") + " has already been used.");
			}
			for (JsonObject o : st.rows("spotreports"))
				if (code != null && (code.equalsIgnoreCase(Store.str(o, "delivery_challan_code")) || code.equalsIgnoreCase(Store.str(o, "royalty_pass_code"))))
					return Api.error(409, (challan ? "This delivery challan" : "This royalty pass") + " has already been used.");
			return Api.ok("Not used yet.");
		}
		}
		return null;
	}

	static Iterable<JsonElement> single(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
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
			n.addProperty("parent_type", kindName(o));
			n.addProperty("activity_type", activity);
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

	static String kindName(JsonObject o) {
		String k = Store.str(o, "__kind");
		return k == null ? (o.has("__table") ? Store.str(o, "__table") : "issue") : k;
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
	static List<JsonObject> search(Api a, Req r, JsonObject me, String m) {
		Store st = a.st;
		String myId = Store.str(me, "_id");
		String reportType = r.any("report_search_type", "reportSearchType", "report_type");
		String searchType = r.any("search_type", "searchType", "type");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		boolean wantRcf = m.equals("searchRoadCheckingForms") || reportType != null && reportType.contains("roadcheckingforms");
		String kind = wantRcf ? "rcf" : m.equals("searchReports") || "report".equals(r.s("kind")) || r.b("is_report") ? "report" : null;
		for (JsonObject o : st.rows("issues")) {
			String k = Store.str(o, "__kind");
			if (kind != null ? !kind.equals(k) : "rcf".equals(k))
				continue;
			rows.add(o);
		}
		if (reportType != null) {
			List<JsonObject> keep = new ArrayList<JsonObject>();
			for (JsonObject o : rows) {
				boolean mine = myId.equals(Api.uid(o));
				boolean take;
				if (reportType.startsWith("mine") || reportType.equals("my") || reportType.equals("reported"))
					take = mine;
				else if (reportType.equals("following"))
					take = Api.listHas(o, "__followers", myId) && !mine;
				else if (reportType.equals("rated") || reportType.equals("voted"))
					take = o.has("__ratings") && o.getAsJsonObject("__ratings").has(myId);
				else if (reportType.equals("commented")) {
					take = false;
					for (JsonObject c : a.commentsOf(Store.str(o, "_id"), "comment"))
						take |= myId.equals(Api.uid(c));
				} else if (reportType.equals("bookmarked") || reportType.equals("bookmarks"))
					take = Api.listHas(o, "__bookmarks", myId);
				else if (reportType.equals("assigned") || reportType.equals("assigned_to_me"))
					take = o.has("assigned") && myId.equals(Api.at(o, "assigned.user_info._id"));
				else if (reportType.equals("assigned_by_me"))
					take = o.has("assigned") && myId.equals(Api.at(o, "assigned.assigned_by._id"));
				else if (reportType.equals("unassigned"))
					take = !o.has("assigned");
				else
					take = true;
				if (take)
					keep.add(o);
			}
			rows = keep;
		}
		if (searchType != null) {
			List<JsonObject> keep = new ArrayList<JsonObject>();
			for (JsonObject o : rows) {
				boolean closed = isClosed(st, o);
				if (searchType.equals("closed") ? closed : searchType.equals("open") ? !closed && Store.num(o, "status_code") == 1
						: searchType.equals("in_progress") ? !closed && Store.num(o, "status_code") != 1 : true)
					keep.add(o);
			}
			rows = keep;
		}
		rows = Api.whereIn(rows, "status_code", r.list("status_code"));
		rows = Api.whereIn(rows, "status_code", r.list("statusCode"));
		rows = Api.whereIn(rows, "status_code", r.list("statuses"));
		rows = Api.whereIn(rows, "cat_id", r.list("categories"));
		rows = Api.whereIn(rows, "cat_id", r.list("cat_id"));
		rows = Api.whereIn(rows, "subcat_id", r.list("subcategories"));
		rows = Api.whereIn(rows, "subcat_id", r.list("subcat_id"));
		rows = Api.whereIn(rows, "zone_id", r.list("zones"));
		rows = Api.whereIn(rows, "zone_id", r.list("zone_id"));
		rows = Api.whereIn(rows, "zone_id", r.list("zoneId"));
		rows = Api.whereIn(rows, "ward_id", r.list("wards"));
		rows = Api.whereIn(rows, "ward_id", r.list("ward_id"));
		rows = Api.whereIn(rows, "priority_code", r.list("priorities"));
		rows = Api.whereIn(rows, "priority_code", r.list("priority_code"));
		rows = Api.whereIn(rows, "channel_info", r.list("channels"));
		rows = Api.whereIn(rows, "user.designation", r.list("designation"));
		rows = Api.whereIn(rows, "user._id", r.list("user_id"));
		rows = Api.whereIn(rows, "user._id", r.list("userId"));
		rows = Api.between(rows, r.any("start_date", "start", "from_date", "startDate"), r.any("end_date", "end", "to_date", "endDate"));
		rows = Api.withText(rows, r.any("searchterm", "search_term", "search", "term", "keyword", "q"));
		double lat = r.d("latitude", r.d("lat", 0)), lng = r.d("longitude", r.d("lng", 0));
		double radius = r.d("radius", r.d("distance", 0));
		if ((lat != 0 || lng != 0) && radius > 0 && (r.b("nearby") || r.b("narrow_nearby"))) {
			List<JsonObject> keep = new ArrayList<JsonObject>();
			for (JsonObject o : rows)
				if (Maps.meters(lat, lng, Store.num(o, "latitude"), Store.num(o, "longitude")) <= radius)
					keep.add(o);
			rows = keep;
		}
		String sort = r.any("sort", "sort_type", "sortType");
		rows = Api.sorted(rows, sort);
		if (sort != null && (sort.contains("popular") || sort.contains("rating"))) {
			final boolean byRating = sort.contains("rating");
			final Api api = a;
			final JsonObject user = me;
			java.util.Collections.sort(rows, new java.util.Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject x, JsonObject y) {
					JsonObject vx = view(api, x, user), vy = view(api, y, user);
					String k = byRating ? "rating" : "popular";
					return Double.compare(vy.get(k).getAsDouble(), vx.get(k).getAsDouble());
				}
			});
		}
		return rows;
	}

	/** Counts per status (InnerIssueStatus) of the rows found. */
	static JsonArray summary(Store st, List<JsonObject> rows) {
		JsonArray out = new JsonArray();
		for (JsonObject s : st.rows("issuestatus")) {
			JsonObject x = s.deepCopy();
			int n = 0;
			for (JsonObject o : rows)
				if (Store.num(o, "status_code") == Store.num(s, "code"))
					n++;
			x.addProperty("count", n);
			out.add(x);
		}
		return out;
	}
}
