package stubserver;

/*
 * Part of the stand-in for the app's server: the officers' reports that the app posts as one
 * JSON object ("data", files placed by JSON path): leases and pillars, lease inspections,
 * technical reports, spot applications, quarry permit and stockiest inspections, flying-squad
 * orders and reports, road check-ins and check posts; each stored in the shape of its result class.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer.Req;

class Reports {

	static JsonObject dispatch(Api a, String m, Req r, JsonObject me) {
		Store st = a.st;
		String myId = Store.str(me, "_id");
		switch (m) {
		// ---------------------------------------------------------------- leases
		case "createLease": {
			JsonObject data = json(a, r, "data").getAsJsonObject();
			JsonArray others = json(a, r, "other_photos").getAsJsonArray();
			// The form posts a stockiest's registration as registrationNo/-Date; the screens read the order fields.
			for (String[] k : new String[][] { { "registrationNo", "stockiest_reg_order_no" }, { "registrationDate", "stockiest_reg_order_date" } })
				if (!Api.empty(Store.str(data, k[0])))
					data.add(k[1], data.get(k[0]));
			JsonObject lease = st.find("leases", Store.str(data, "_id"));
			synchronized (st) {
				if (lease == null) {
					data.remove("_id");
					lease = a.stamp(data, me, null);
					if (!lease.has("number") || Store.str(lease, "number").isEmpty())
						lease.addProperty("number", "L-" + (2000 + st.next("lease")));
					lease.add("photolist", new JsonArray());
					if (!lease.has("pillarlist"))
						lease.add("pillarlist", new JsonArray());
					if (Api.empty(Store.str(lease, "lease_type")))
						lease.addProperty("lease_type", "lease");
					st.insert("leases", lease);
				} else if (!"update_lease_photo".equals(r.s("type"))) {
					for (Map.Entry<String, JsonElement> e : data.entrySet())
						if (!e.getKey().equals("photolist") && !e.getKey().equals("pillarlist") && !e.getKey().equals("user")
								&& !e.getKey().equals("created_at"))
							lease.add(e.getKey(), e.getValue());
					lease.remove("zone_id");
					lease.remove("ward_id");
					if (data.has("zone_id"))
						lease.add("zone_id", data.get("zone_id"));
					if (data.has("ward_id"))
						lease.add("ward_id", data.get("ward_id"));
					a.placeIn(lease, me);
				} else {
					for (String k : new String[] { "photo_leasemap_url", "photo_leasevillage_url" })
						if (data.has(k) && data.get(k).isJsonObject())
							lease.add(k, data.get(k));
				}
				for (JsonElement e : others) {
					JsonObject p = e.getAsJsonObject();
					if (!p.has("photo_other_url") || !p.get("photo_other_url").isJsonObject()
							|| Store.str(p.getAsJsonObject("photo_other_url"), "original") == null)
						continue;
					p.addProperty("_id", st.newId());
					p.addProperty("lease_id", Store.str(lease, "_id"));
					p.addProperty("created_at", Store.now());
					lease.getAsJsonArray("photolist").add(p);
				}
			}
			JsonObject out = Api.ok("The lease has been saved.");
			out.addProperty("_id", Store.str(lease, "_id"));
			return out;
		}
		case "addEditPillar": {
			JsonObject lease = st.find("leases", r.s("lease_id"));
			if (lease == null)
				return Api.notFound("Lease");
			JsonArray pillars = json(a, r, "pillars").getAsJsonArray();
			synchronized (st) {
				JsonArray list = lease.has("pillarlist") ? lease.getAsJsonArray("pillarlist") : new JsonArray();
				for (JsonElement e : pillars) {
					JsonObject p = e.getAsJsonObject();
					JsonObject old = null;
					for (JsonElement x : list)
						if (Store.str(p, "_id") != null && Store.str(p, "_id").equals(Store.str(x.getAsJsonObject(), "_id")))
							old = x.getAsJsonObject();
					if (old != null) {
						for (Map.Entry<String, JsonElement> f : p.entrySet())
							if (!f.getKey().equals("photo_pillar_url") || f.getValue().isJsonObject())
								old.add(f.getKey(), f.getValue());
					} else {
						p.addProperty("_id", st.newId());
						list.add(p);
					}
				}
				lease.add("pillarlist", list);
				if (r.s("area") != null && r.d("area", 0) > 0)
					lease.addProperty("area", r.s("area"));
			}
			return Api.ok("The pillars have been saved.");
		}
		case "deleteLease": {
			JsonObject lease = st.find("leases", r.s("lease_id"));
			if (lease == null)
				return Api.notFound("Lease");
			String photo = r.s("photo_id");
			if (Api.empty(photo)) {
				st.remove("leases", lease);
				return Api.ok("The lease has been deleted.");
			}
			if (!removeById(st, lease, "photolist", photo)) {
				boolean found = false;
				for (String k : new String[] { "photo_leasemap_url", "photo_leasevillage_url" })
					if (lease.has(k) && lease.get(k).isJsonObject() && photo.equals(Store.str(lease.getAsJsonObject(k), "_id"))) {
						lease.remove(k);
						found = true;
					}
				if (!found)
					return Api.notFound("Photo");
			}
			return Api.ok("The photo has been deleted.");
		}
		case "deletePillar": {
			JsonObject lease = st.find("leases", r.s("lease_id"));
			if (lease == null)
				return Api.notFound("Lease");
			if (!removeById(st, lease, "pillarlist", r.s("pillar_id")))
				return Api.notFound("Pillar");
			return Api.ok("The pillar has been deleted.");
		}
		case "searchLease": {
			List<JsonObject> rows = st.rows("leases");
			// Without a search type the app lists leases; "Stockiest" lists the stockiests.
			String kind = r.s("search_type");
			boolean stockiest = !Api.empty(kind) && kind.toLowerCase(Locale.ENGLISH).startsWith("stock");
			List<JsonObject> keep = new ArrayList<JsonObject>();
			for (JsonObject o : rows)
				if (stockiest == "stockiest".equalsIgnoreCase(Store.str(o, "lease_type")))
					keep.add(o);
			rows = keep;
			rows = filter(a, rows, r, me);
			List<JsonObject> byMineral = new ArrayList<JsonObject>();
			List<String> minerals = r.list("minerals");
			for (JsonObject o : rows)
				if (minerals.isEmpty() || o.has("minerals") && intersects(o.get("minerals"), minerals))
					byMineral.add(o);
			return a.page(Api.ok(), "leases", a.views(byMineral, me), r);
		}
		case "getLeaseDetail": {
			JsonObject lease = st.find("leases", r.s("lease_id"), "number");
			if (lease == null)
				return Api.notFound("Lease");
			Issues.markRead(st, r, me);
			JsonObject out = Api.ok();
			out.add("leases", a.view(lease, me));
			return out;
		}
		// ---------------------------------------------------------------- inspections posted as "data"
		case "addLeaseInspection":
			return create(a, r, me, "leasereports", "LR", m);
		case "addPermitInspection":
			return create(a, r, me, "quarrypermits", "QP", m);
		case "addStockiestInspection":
			return create(a, r, me, "stockiestreports", "SR", m);
		case "createSpotInspection": {
			JsonObject out = create(a, r, me, "spotapplications", "SA", m);
			if (out.get("success").getAsBoolean())
				out.add("spotapplication", Api.clean(st.find("spotapplications", Store.str(out, "_id"))));
			return out;
		}
		case "createLeaseTechnicalReport": {
			JsonObject out = create(a, r, me, "leasetechnicalreports", "LT", m);
			if (out.get("success").getAsBoolean())
				out.add("leasetechnicalreports", Api.clean(st.find("leasetechnicalreports", Store.str(out, "_id"))));
			return out;
		}
		case "createFSOrder":
			return create(a, r, me, "fsorders", "FO", m);
		case "createFSReport":
			return create(a, r, me, "fsreports", "FR", m);
		case "roadCheckinEntry":
			return create(a, r, me, "spotreports", "RC", m);
		// ---------------------------------------------------------------- lists
		case "searchLeaseReport": {
			List<JsonObject> rows = Api.where(st.rows("leasereports"), "lease_id", r.s("lease_id"));
			return a.page(Api.ok(), "leasereports", a.views(filter(a, rows, r, me), me), r);
		}
		case "searchQuarryPermitReport": {
			List<JsonObject> rows = filter(a, st.rows("quarrypermits"), r, me);
			rows = flag(rows, r.s("notice_report"), "__notice");
			rows = flag(rows, r.s("excavation_type"), "is_excavation_found_outside_permit_area");
			rows = flag(rows, r.s("minerals_used"), "is_mineral_used_other_purpose");
			rows = flag(rows, r.s("excavation_after_permit"), "is_excavation_found_after_permit_period");
			rows = flag(rows, r.s("deviation_type"), "is_deviation_found");
			return a.page(Api.ok(), "quarrypermits", a.views(rows, me), r);
		}
		case "searchStockiestReport": {
			List<JsonObject> rows = filter(a, st.rows("stockiestreports"), r, me);
			rows = flag(rows, r.s("notice_report"), "__notice");
			rows = flag(rows, r.s("delivery_challan_type"), "is_dc_system_implemented");
			rows = flag(rows, r.s("deviation_type"), "noticeis_deviation_found");
			return a.page(Api.ok(), "stockiestreports", a.views(rows, me), r);
		}
		case "searchSpotApplication": {
			List<JsonObject> rows = filter(a, st.rows("spotapplications"), r, me);
			List<JsonObject> keep = new ArrayList<JsonObject>();
			List<String> minerals = r.list("minerals");
			for (JsonObject o : rows)
				if (minerals.isEmpty() || o.has("applied_minerals") && intersects(o.get("applied_minerals"), minerals))
					keep.add(o);
			return a.page(Api.ok(), "spotapplications", a.views(keep, me), r);
		}
		case "searchLeaseTechnicalReport": {
			List<JsonObject> rows = filter(a, st.rows("leasetechnicalreports"), r, me);
			rows = Api.where(rows, "lease_type", r.s("lease_type"));
			rows = Api.whereIn(rows, "application_id", r.list("application_ids"));
			return a.page(Api.ok(), "leasetechnicalreports", a.views(rows, me), r);
		}
		case "searchFSOrder": {
			List<JsonObject> rows = filter(a, st.rows("fsorders"), r, me);
			if (r.b("assign_to_me")) {
				List<JsonObject> keep = new ArrayList<JsonObject>();
				for (JsonObject o : rows)
					if (o.has("userIds") && intersects(o.get("userIds"), java.util.Collections.singletonList(myId)))
						keep.add(o);
				rows = keep;
			}
			return a.page(Api.ok(), "orders", a.views(rows, me), r);
		}
		case "searchFSReport": {
			List<JsonObject> rows = Api.where(st.rows("fsreports"), "flyingsquadorder_id", r.s("order_id"));
			return a.page(Api.ok(), "orderreports", a.views(filter(a, rows, r, me), me), r);
		}
		case "searchRoadCheckin": {
			List<JsonObject> rows = filter(a, st.rows("spotreports"), r, me);
			rows = flag(rows, r.s("challan_type"), "is_verify_delivery_challan");
			rows = flag(rows, r.s("royalty_pass_status"), "is_verify_royaltypass");
			rows = flag(rows, r.s("overload_status"), "overloaded");
			return a.page(Api.ok(), "spotreports", a.views(rows, me), r);
		}
		case "getCheckPostReports":
			return a.page(Api.ok(), "checkposts", Api.cleaned(filter(a, st.rows("checkposts"), r, me)), r);
		// ---------------------------------------------------------------- details
		case "getLeaseReportDetail":
			return detail(a, r, me, "leasereports", "leasereports");
		case "QuarryPermitReportDetail":
			return detail(a, r, me, "quarrypermits", "quarrypermits");
		case "StokiestReportDetail": {
			JsonObject out = detail(a, r, me, "stockiestreports", "stockiestreport");
			if (out.has("stockiestreport"))
				out.add("stockiestreports", out.get("stockiestreport"));
			return out;
		}
		case "getLeaseTechnicalReportDetail":
			return detail(a, r, me, "leasetechnicalreports", "leasetechnicalreports");
		case "getFSOrderDetail":
			return detail(a, r, me, "fsorders", "order");
		case "getFSReportDetail":
			return detail(a, r, me, "fsreports", "orderreport");
		case "roadCheckinDetail":
			return detail(a, r, me, "spotreports", "spotreports");
		// ---------------------------------------------------------------- deletes
		case "deleteFSOrder":
			return delete(a, me, "fsorders", r.s("order_id"));
		case "deleteSpotApplication":
			return delete(a, me, "spotapplications", r.s("spot_application_id"));
		case "deleteTypedReport": {
			String[] kind = Calls.kind(r.s("type"));
			if (kind == null)
				return Api.error(422, "Unknown report type " + r.s("type"));
			return delete(a, me, kind[1], r.s("id"));
		}
		// ---------------------------------------------------------------- check posts and passes
		case "createCheckPostReport": {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
				if (Api.SKIP.contains(e.getKey()))
					continue;
				String k = CHECKPOST_NAMES.containsKey(e.getKey()) ? CHECKPOST_NAMES.get(e.getKey()) : e.getKey();
				String v = e.getValue().get(0);
				if (k.equals("rp_verified") || k.equals("dc_verified"))
					o.addProperty(k, v != null && (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes")));
				else
					o.addProperty(k, v);
			}
			a.stamp(o, me, null);
			o.addProperty("report_seq", st.next("checkpost"));
			o.addProperty("report_number", "CP-" + (1000 + o.get("report_seq").getAsInt()));
			o.addProperty("app_master_id", Store.str(me, "app_master_id"));
			o.addProperty("updated_at", String.valueOf(Store.now()));
			o.addProperty("is_deleted", false);
			st.insert("checkposts", o);
			JsonObject out = Api.ok("The check post report has been saved.");
			out.addProperty("_id", Store.str(o, "_id"));
			return out;
		}
		case "verifyDCPassCode":
		case "verifyDCPassVehicleEntry":
		case "verifyRoyalPassCode":
		case "verifyRoyalPassVehicleEntry": {
			boolean dc = m.startsWith("verifyDC");
			boolean byVehicle = m.endsWith("VehicleEntry");
			String value = byVehicle ? r.s("vehicle_number") : r.s("code");
			JsonObject pass = null;
			for (JsonObject p : st.rows("passes"))
				if ((dc ? "dc" : "royalty").equals(Store.str(p, "kind")) && value != null
						&& value.trim().replace(" ", "").equalsIgnoreCase(Store.str(p, byVehicle ? "vehicle" : "code")))
					pass = p;
			if (pass == null) {
				JsonObject out = Api.error(404, (dc ? "Delivery challan" : "Royalty pass") + " not found: " + value);
				out.addProperty("error_message", Store.str(out.getAsJsonObject("error"), "message"));
				return out;
			}
			JsonArray attributes = new JsonArray();
			for (Map.Entry<String, JsonElement> e : pass.entrySet()) {
				if (e.getKey().equals("kind") || e.getKey().equals("code") || e.getKey().equals("vehicle"))
					continue;
				JsonObject at = new JsonObject();
				at.addProperty("FieldName", e.getKey());
				at.add("FieldValue", e.getValue());
				attributes.add(at);
			}
			JsonObject detail = new JsonObject();
			detail.add("attribute", attributes);
			JsonObject out = Api.ok();
			out.add(dc ? "DcPassDetail" : "RoyaltypassDetail", detail);
			return out;
		}
		}
		return null;
	}

	/** Form names of createCheckPostReport that InnerCheckPost spells otherwise. */
	static final Map<String, String> CHECKPOST_NAMES = new java.util.HashMap<String, String>();
	static {
		String[] pairs = { "dc_stockiest", "dc_stockist", "dc_stockiest_reg_no", "dc_stockist_reg_no", "dc_village_pincode",
				"dc_villege_pincode", "dc_block_code", "dc_blockcode", "dc_license_number", "dc_licence_number", "dc_vehicle_type",
				"dc_vehical_type", "dc_journey_start_date", "dc_journy_start_date", "dc_journey_end_date", "dc_journy_end_date",
				"dc_vehicle_number", "dc_vehical_no", "dc_lat_lng", "dc_lat_long", "dc_stockiest_code", "dc_stockist_code",
				"block_code", "blockcode", "transport_duration", "transport_Duration", "license_number", "licence_number",
				"vehicle_type", "vehical_type", "print_occurances", "print_occurance", "weigh_bridge_name", "weighbridge_name",
				"weigh_bridge_district", "weighbridge_district", "weigh_bridge_block", "weighbridge_block",
				"journey_start_date", "journy_start_date", "journey_end_date", "journy_end_date", "vehicle_no", "vehical_no",
				"driver_mobile", "driver_mob", "lat_lng", "lat_long", "rp_verification_failed_reason", "rp_veri_failed_reason",
				"dc_verification_failed_reason", "dc_veri_failed_reason" };
		for (int i = 0; i < pairs.length; i += 2)
			CHECKPOST_NAMES.put(pairs[i], pairs[i + 1]);
	}

	/**
	 * A JSON param with the uploaded files put in place: a file part named "data.a.b[2].c" holds
	 * the file that was at that path of the param "data".
	 */
	static JsonElement json(Api a, Req r, String name) {
		String text = r.s(name);
		JsonElement root = text == null ? null : Api.parsed(text);
		if (root == null || root.isJsonPrimitive() || root.isJsonNull())
			root = name.equals("data") ? new JsonObject() : new JsonArray();
		for (Map.Entry<String, List<String>> f : r.files.entrySet()) {
			String field = f.getKey();
			if (!field.startsWith(name + ".") && !field.startsWith(name + "["))
				continue;
			List<Object> path = new ArrayList<Object>();
			java.util.regex.Matcher mm = java.util.regex.Pattern.compile("\\.([^.\\[]+)|\\[(\\d+)\\]").matcher(field.substring(name.length()));
			while (mm.find())
				path.add(mm.group(1) != null ? (Object) mm.group(1) : (Object) Integer.valueOf(mm.group(2)));
			setAt(a, root, path, f.getValue().get(0));
		}
		return root;
	}

	private static void setAt(Api a, JsonElement root, List<Object> path, String url) {
		JsonElement cur = root, parent = null;
		for (int i = 0; i < path.size() - 1; i++) {
			parent = cur;
			Object k = path.get(i);
			cur = k instanceof Integer ? (cur.isJsonArray() && cur.getAsJsonArray().size() > (Integer) k ? cur.getAsJsonArray().get((Integer) k) : null)
					: (cur.isJsonObject() ? cur.getAsJsonObject().get((String) k) : null);
			if (cur == null)
				return;
		}
		Object last = path.get(path.size() - 1);
		if (last instanceof Integer) {
			if (cur.isJsonArray() && cur.getAsJsonArray().size() > (Integer) last)
				cur.getAsJsonArray().set((Integer) last, new JsonPrimitive(url));
			return;
		}
		if (!cur.isJsonObject())
			return;
		JsonObject o = cur.getAsJsonObject();
		o.addProperty((String) last, url);
		if (o.has("original") && url.equals(Store.str(o, "original"))) {
			o.addProperty("thumb", url);
			o.addProperty("medium", url);
			if (!o.has("_id") || Store.str(o, "_id") == null)
				o.addProperty("_id", a.st.newId());
		}
	}

	static boolean removeById(Store st, JsonObject row, String listKey, String id) {
		if (id == null || !row.has(listKey))
			return false;
		synchronized (st) {
			JsonArray list = row.getAsJsonArray(listKey);
			for (int i = 0; i < list.size(); i++)
				if (id.equals(Store.str(list.get(i).getAsJsonObject(), "_id"))) {
					list.remove(i);
					return true;
				}
		}
		return false;
	}

	static boolean intersects(JsonElement values, List<String> wanted) {
		List<String> have = new ArrayList<String>();
		if (values.isJsonArray())
			for (JsonElement e : values.getAsJsonArray())
				have.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
		else
			Req.splitInto(values.getAsString(), have);
		for (String h : have)
			for (String w : wanted)
				if (h.trim().equalsIgnoreCase(w.trim()))
					return true;
		return false;
	}

	/** Keeps the rows whose yes/no key matches a yes/no filter ("", "all" or null keep all). */
	static List<JsonObject> flag(List<JsonObject> rows, String filter, String key) {
		if (Api.empty(filter) || filter.equalsIgnoreCase("all"))
			return rows;
		boolean want = yes(filter);
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : rows)
			if (yes(Store.str(o, key)) == want)
				out.add(o);
		return out;
	}

	static boolean yes(String v) {
		if (v == null)
			return false;
		v = v.trim().toLowerCase(Locale.ENGLISH);
		return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("y") || v.equals("verified") || v.equals("overloaded");
	}

	/** The filters every report list shares: type, dates, zones, zone, user, designation, text, sort. */
	static List<JsonObject> filter(Api a, List<JsonObject> rows, Req r, JsonObject me) {
		String myId = Store.str(me, "_id");
		String type = r.s("type");
		if (!Api.empty(type)) {
			List<String> types = new ArrayList<String>();
			Req.splitInto(type.toLowerCase(Locale.ENGLISH), types);
			List<JsonObject> keep = new ArrayList<JsonObject>();
			for (JsonObject o : rows)
				for (String t : types)
					if (Issues.hasType(a, o, t, myId)) {
						keep.add(o);
						break;
					}
			rows = keep;
		}
		rows = Api.whereIn(rows, "zone_id", r.list("zones"));
		rows = Api.where(rows, "zone_id", r.s("zone_id"));
		rows = Api.where(rows, "user_id", r.s("user_id"));
		rows = Api.where(rows, "user.designation", r.s("designation"));
		rows = Api.between(rows, r.s("start_date"), r.s("end_date"));
		rows = Api.withText(rows, r.any("search_term", "option_search", "keyword"));
		return Api.sorted(rows, r.s("sort"));
	}

	static JsonObject detail(Api a, Req r, JsonObject me, String table, String key) {
		String id = r.any("report_id", "order_id", "spot_report_id", "id");
		JsonObject o = a.st.find(table, id, "report_number", "order_number");
		if (o == null)
			return Api.notFound("Report");
		Issues.markRead(a.st, r, me);
		JsonObject out = Api.ok();
		out.add(key, a.view(o, me));
		return out;
	}

	static JsonObject delete(Api a, JsonObject me, String table, String id) {
		JsonObject o = a.st.find(table, id);
		if (o == null)
			return Api.notFound("Report");
		if (!Store.str(me, "_id").equals(Api.uid(o)) && Store.num(me, "user_role") < 7)
			return Api.error(403, "Only the author can delete this.");
		a.st.remove(table, o);
		return Api.ok("Deleted.");
	}

	/** Stores the posted "data" object as a new row of table, in the shape of its result class. */
	static JsonObject create(Api a, Req r, JsonObject me, String table, String prefix, String m) {
		Store st = a.st;
		JsonObject d = json(a, r, "data").getAsJsonObject();
		d.remove("_id");
		d.remove("id");
		String offline = r.any("offline_date", "date");
		Shapes.shape(a, table, d, me);
		a.stamp(d, me, prefix);
		long when = Api.date(offline, false);
		if (when > 0 && when < Store.now())
			d.addProperty("created_at", (int) when);
		if (table.equals("fsorders")) {
			if (Api.empty(Store.str(d, "order_number")))
				d.addProperty("order_number", Store.str(d, "report_number"));
			d.remove("report_number");
			// The picked date comes as orderdate in Gson's form ("Mar 14, 2016, 10:00:00 AM"); the order screens read order_date.
			String picked = Store.str(d, "orderdate");
			java.util.Date day = picked == null ? null
					: new java.text.SimpleDateFormat("MMM d, yyyy", Locale.US).parse(picked, new java.text.ParsePosition(0));
			if (day != null)
				d.addProperty("order_date", new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day));
		}
		if (table.equals("spotreports") || table.equals("leasetechnicalreports"))
			d.addProperty("created_at", String.valueOf((long) Store.num(d, "created_at")));
		String err = Shapes.check(a, table, d);
		if (err != null)
			return Api.error(422, err);
		st.insert(table, d);
		for (String uid : ids(d.get("userIds")))
			if (!uid.equals(Store.str(me, "_id")))
				Issues.notify(a, withAuthorAndFollower(d, uid, table), me, "assign", Api.fullName(me) + " added you to "
						+ Store.str(d, d.has("order_number") ? "order_number" : "report_number"));
		JsonObject out = Api.ok("Saved.");
		out.addProperty("_id", Store.str(d, "_id"));
		return out;
	}

	/** A stand-in parent for a notification to one officer named on a new report. */
	static JsonObject withAuthorAndFollower(JsonObject d, String uid, String table) {
		JsonObject o = new JsonObject();
		o.add("_id", d.get("_id"));
		o.add("report_number", d.has("order_number") ? d.get("order_number") : d.get("report_number"));
		o.addProperty("__table", table);
		JsonArray f = new JsonArray();
		f.add(uid);
		o.add("__followers", f);
		return o;
	}

	static List<String> ids(JsonElement e) {
		List<String> out = new ArrayList<String>();
		if (e != null && e.isJsonArray())
			for (JsonElement x : e.getAsJsonArray())
				if (x.isJsonPrimitive())
					out.add(x.getAsString());
		return out;
	}
}
