package stubserver;

/*
 * Part of the stand-in for the app's server: turns an object of the app as it posts it (the
 * model classes FSReport, RoadInspection, LeaseInspection, QuarryPermit, Stokiest, ...) into the
 * shape the app reads back (InnerFSReport, SpotReport, InnerLeaseReport, Quarrypermits,
 * Stockiestreport, ...), linking the lease, order, application and officers it names.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Shapes {

	static void shape(Api a, String table, JsonObject d, JsonObject me) {
		Store st = a.st;
		latLng(d, "location_latitude", "location_longitude");
		latLng(d, "latitude", "longitude");
		officers(st, d);
		if (table.equals("fsreports")) {
			move(d, "survery", "survey_number");
			move(d, "fsorder_id", "flyingsquadorder_id");
			JsonObject order = st.find("fsorders", Store.str(d, "flyingsquadorder_id"), "order_number");
			if (order == null)
				order = st.find("fsorders", Store.str(d, "fsorde_number"), "order_number");
			if (order != null) {
				d.addProperty("flyingsquadorder_id", Store.str(order, "_id"));
				d.add("fsorder", Api.clean(order));
				d.add("flyingsquadorder", Api.clean(order));
			}
		} else if (table.equals("spotreports")) {
			move(d, "location_latitude", "latitude");
			move(d, "location_longitude", "longitude");
			move(d, "deliveryChalancode", "delivery_challan_code");
			move(d, "RoyalPassCode", "royalty_pass_code");
			bool(d, "isVerified", "is_verify_delivery_challan");
			bool(d, "isRoyalVerified", "is_verify_royaltypass");
			bool(d, "isOverloaded", "overloaded");
			d.add("delivery_challan_reason", d.get("reasonForVarificationFailed"));
			d.add("royalty_pass_reason", d.get("reasonForVarificationFailed"));
			image(st, d, "photopath_front_inspection", "photo_front_side_vehicle_url");
			image(st, d, "photopath_front_inspection2", "front2_url");
			image(st, d, "photopath_front_inspection3", "front3_url");
			image(st, d, "photopath_front_inspection4", "front4_url");
			image(st, d, "photopath_challan_inspection", "photo_delivery_challan_pass_url");
			image(st, d, "photopath_bridge_inspection", "photo_weigh_bridge_copy_url");
			image(st, d, "photopath_royaltypass_inspection", "photo_royalty_pass_url");
			JsonArray photos = new JsonArray();
			for (int i = 1; i <= 5; i++) {
				String url = Store.str(d, "photopath_otherimage" + i + "_inspection");
				if (url != null && url.startsWith("http")) {
					JsonObject p = new JsonObject();
					p.add("image_url", st.image(url));
					photos.add(p);
				}
			}
			d.add("photolist", photos);
			d.add("teammemberlist", d.has("officerslist") ? d.get("officerslist") : new JsonArray());
			if (!d.has("address") && d.has("place"))
				d.add("address", d.get("place"));
			d.add("remarks", d.get("remarks"));
		} else if (table.equals("leasereports")) {
			String[][] yesNo = { { "boundarypillarsmaintained", "is_boundary_pillars_maintained" },
					{ "accountsofProduction", "is_accounts_production_maintained" }, { "Royaltyotherdues", "is_royalty_dues_paid" },
					{ "partyworkingsystematically", "is_party_working_systematically" },
					{ "entiredispatches", "is_dispatches_by_truck_rails_both" }, { "modeoftransport", "is_transport_satisfactory" },
					{ "maintainingmaching", "is_exempted_maintaining_machine" }, { "leaseworkedcontinuously", "is_lease_worked_continuosly" },
					{ "is_lessee_returns_submitted", "is_lessee_returns_submitted" }, { "triplicatepass", "is_triplicate_pass_system" },
					{ "laidDownExemption", "is_laiddown_exemption_fulfilled" } };
			for (String[] p : yesNo)
				d.addProperty(p[1], Reports.yes(Store.str(d, p[0])));
			String[][] texts = { { "lastreturnsubmitted", "last_return_date" }, { "Royaltyotherrent", "arrear_rent" },
					{ "LastRoyaltyrentpaid", "last_royalty_rent_period_amount" },
					{ "leaseworkedcontinuouslyidleperidod", "idle_lease_period" },
					{ "workedcontinuouslyidleperidodreason", "idle_lease_reasons" }, { "valueofmineral", "pits_mouth_sale_value_mineral" },
					{ "fetalaccidentreported", "accident_reports" }, { "breachesnoticed", "breaches" },
					{ "Compliancereportlastinspection", "compliance_report" }, { "Actiontaken", "actions_taken" },
					{ "Instructionpresent", "instructions_by_present" }, { "GeneralRemarks", "remarks" },
					{ "Recommendationsoffice", "recommendations" }, { "village", "address" } };
			for (String[] p : texts)
				if (d.has(p[0]))
					d.add(p[1], d.get(p[0]));
			image(st, d, "boardImagePath", "photo_board_image_url");
			JsonArray list = new JsonArray();
			String[] layers = { "pitInformation", "stockInformation", "wasteInformation", "plantationInformation", "otherInformation" };
			for (int i = 0; i < layers.length; i++)
				if (d.has(layers[i]) && d.get(layers[i]).isJsonArray() && d.getAsJsonArray(layers[i]).size() > 0)
					list.add(geofence(1000 + i, d.getAsJsonArray(layers[i])));
			if (d.has("officeInformation") && d.get("officeInformation").isJsonObject())
				list.add(geofence(1005, single(d.getAsJsonObject("officeInformation"))));
			if (d.has("weighInformation") && d.get("weighInformation").isJsonObject())
				list.add(geofence(1006, single(d.getAsJsonObject("weighInformation"))));
			if (d.has("minningPhotos") && d.get("minningPhotos").isJsonArray())
				for (JsonElement p : d.getAsJsonArray("minningPhotos"))
					list.add(p);
			d.add("photolist", list);
			JsonObject lease = st.find("leases", Store.str(d, "lease_id"), "number");
			if (lease == null)
				lease = st.find("leases", Store.str(d, "leaseNo"), "number");
			if (lease != null) {
				d.addProperty("lease_id", Store.str(lease, "_id"));
				d.add("lease", Api.clean(lease));
				if (!d.has("zone_id"))
					d.add("zone_id", lease.get("zone_id"));
				if (!d.has("ward_id"))
					d.add("ward_id", lease.get("ward_id"));
			}
		} else if (table.equals("quarrypermits")) {
			list(d, "minerals");
			image(st, d, "sitePhoto", "photo_quarrypermitsite_url");
			JsonArray geo = new JsonArray();
			String[] layers = { "permitInformation", "pitInformation", "minningstock" };
			for (int i = 0; i < layers.length; i++)
				if (d.has(layers[i]) && d.get(layers[i]).isJsonArray() && d.getAsJsonArray(layers[i]).size() > 0)
					geo.add(geofence(1007 + i, d.getAsJsonArray(layers[i])).getAsJsonObject());
			d.add("geofencing", geo);
			d.addProperty("__notice", d.has("forNoticeForm") && d.get("forNoticeForm").getAsBoolean());
			noticePhotos(st, d);
		} else if (table.equals("stockiestreports")) {
			image(st, d, "imagePath", "photo_site_image_url");
			move(d, "pitInformation", "pitsInformation");
			move(d, "minningstock", "mineralstock");
			d.add("mineral_stock", groups(d.get("mineralstock")));
			d.add("pits", groups(d.get("pitsInformation")));
			d.addProperty("__notice", d.has("forNoticeForm") && d.get("forNoticeForm").getAsBoolean());
			noticePhotos(st, d);
			JsonObject lease = st.find("leases", Store.str(d, "lease_id"), "number");
			if (lease == null)
				lease = st.find("leases", Store.str(d, "leaseNo"), "number");
			// A notice is on an inspection report: the stockiest is that report's.
			JsonObject inspected = st.find("stockiestreports", Store.str(d, "noticestockiestreport_id"));
			if (lease == null && inspected != null)
				lease = st.find("leases", Store.str(inspected, "lease_id"));
			if (lease != null) {
				d.addProperty("lease_id", Store.str(lease, "_id"));
				d.add("lease", Api.clean(lease));
				if (!d.has("zone_id"))
					d.add("zone_id", lease.get("zone_id"));
				if (!d.has("ward_id"))
					d.add("ward_id", lease.get("ward_id"));
			}
		} else if (table.equals("spotapplications")) {
			list(d, "applied_minerals");
		} else if (table.equals("leasetechnicalreports")) {
			JsonObject app = st.find("spotapplications", Store.str(d, "application_id"));
			if (app != null)
				d.add("leaseapplication", Api.clean(app));
			image(st, d, "draft_photo_area_url", "photo_area_url");
			image(st, d, "draft_photo_solvency_certificate_url", "photo_solvency_certificate_url");
		}
		// The report lists read each report's photo object: it is there, empty, when no photo was sent.
		String[][] photos = { { "leasereports", "photo_board_image_url" }, { "quarrypermits", "photo_quarrypermitsite_url" },
				{ "stockiestreports", "photo_site_image_url" }, { "leasetechnicalreports", "photo_area_url" } };
		for (String[] p : photos)
			if (table.equals(p[0]) && !(d.has(p[1]) && d.get(p[1]).isJsonObject()))
				d.add(p[1], new JsonObject());
	}

	/** The errors the server refuses a report for. */
	static String check(Api a, String table, JsonObject d) {
		if (table.equals("fsreports") && !d.has("fsorder"))
			return "Unknown flying squad order.";
		if ((table.equals("leasereports") || table.equals("stockiestreports")) && !d.has("lease"))
			return "Unknown lease.";
		return null;
	}

	static void latLng(JsonObject d, String lat, String lng) {
		for (String k : new String[] { lat, lng })
			if (d.has(k) && d.get(k).isJsonPrimitive()) {
				String v = d.get(k).getAsString().trim();
				if (v.matches("-?\\d+(\\.\\d+)?"))
					d.addProperty(k, Double.parseDouble(v));
				else
					d.remove(k);
			}
	}

	static void move(JsonObject d, String from, String to) {
		if (d.has(from))
			d.add(to, d.remove(from));
	}

	static void bool(JsonObject d, String from, String to) {
		if (d.has(from))
			d.addProperty(to, Reports.yes(Store.str(d, from)));
	}

	/** A posted file URL (or a kept image) under key "to" as an image object. */
	static void image(Store st, JsonObject d, String from, String to) {
		JsonElement e = d.get(from);
		if (e == null || e.isJsonNull())
			return;
		if (e.isJsonObject() && e.getAsJsonObject().has("original"))
			d.add(to, e);
		else if (e.isJsonPrimitive() && e.getAsString().startsWith("http"))
			d.add(to, st.image(e.getAsString()));
		if (!from.equals(to) && e.isJsonObject())
			d.remove(from);
	}

	static void list(JsonObject d, String key) {
		if (d.has(key) && d.get(key).isJsonPrimitive()) {
			List<String> parts = new ArrayList<String>();
			StubServer.Req.splitInto(d.get(key).getAsString(), parts);
			d.add(key, Store.strings(parts));
		}
	}

	/** Fills officerslist from the userIds the report names. */
	static void officers(Store st, JsonObject d) {
		if (!d.has("userIds") || !d.get("userIds").isJsonArray())
			return;
		JsonArray list = new JsonArray();
		for (String id : Reports.ids(d.get("userIds"))) {
			JsonObject u = st.find("users", id);
			if (u != null)
				list.add(Api.author(u));
		}
		d.add("officerslist", list);
	}

	static void noticePhotos(Store st, JsonObject d) {
		if (!d.has("noticeImagesList") || !d.get("noticeImagesList").isJsonArray())
			return;
		JsonArray photos = new JsonArray();
		for (JsonElement e : d.getAsJsonArray("noticeImagesList"))
			if (e.isJsonPrimitive() && e.getAsString().startsWith("http"))
				photos.add(st.image(e.getAsString()));
		d.add("notice_photos", photos);
	}

	static JsonArray single(JsonObject pillar) {
		JsonObject info = new JsonObject();
		JsonArray pins = new JsonArray();
		pins.add(pillar);
		info.add("pins", pins);
		JsonArray a = new JsonArray();
		a.add(info);
		return a;
	}

	/** PinInformation list as the pages read it: {object_type, object_data: {"0": {"0": pin, ..., feature}}}. */
	static JsonObject geofence(int type, JsonArray infos) {
		JsonObject g = new JsonObject();
		g.addProperty("object_type", type);
		g.add("object_data", groups(infos));
		return g;
	}

	/** PinInformation list as {"0": {"0": pin, "1": pin, "feature": ...}, "1": ...}. */
	static JsonObject groups(JsonElement infos) {
		JsonObject data = new JsonObject();
		if (infos == null || !infos.isJsonArray())
			return data;
		int i = 0;
		for (JsonElement ie : infos.getAsJsonArray()) {
			if (!ie.isJsonObject())
				continue;
			JsonObject info = ie.getAsJsonObject();
			JsonObject group = new JsonObject();
			int j = 0;
			if (info.has("pins") && info.get("pins").isJsonArray())
				for (JsonElement p : info.getAsJsonArray("pins"))
					group.add(String.valueOf(j++), p);
			if (info.has("feature"))
				group.add("feature", info.get("feature"));
			data.add(String.valueOf(i++), group);
		}
		return data;
	}
}
