package stubserver;

/*
 * Part of the stand-in for the app's server: answers the Google geocode and directions calls
 * (maps/api/geocode/json, maps/api/directions/json) from the small gazetteer in seed.json.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer.Req;

class Maps {

	/** Great-circle distance in metres. */
	static double meters(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(h));
	}

	/** latlng=lat,lng answers the places nearest first; address=text the places whose address holds it. */
	static JsonObject geocode(Store st, Req r) {
		List<JsonObject> places = st.rows("gazetteer");
		final double[] at = latLng(r.s("latlng"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		// Unlike Google's geocoding, which resolves a point or text against its own map data, this
		// answers only with gazetteer places: a latlng gets all of them nearest first, or none
		// when the nearest lies beyond 50 km.
		if (at != null) {
			found.addAll(places);
			Collections.sort(found, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Double.compare(meters(at[0], at[1], Store.num(a, "lat"), Store.num(a, "lng")),
							meters(at[0], at[1], Store.num(b, "lat"), Store.num(b, "lng")));
				}
			});
			if (!found.isEmpty() && meters(at[0], at[1], Store.num(found.get(0), "lat"), Store.num(found.get(0), "lng")) > 50000)
				found.clear();
		} else if (r.s("address") != null) {
			String q = r.s("address").trim().toLowerCase(Locale.ENGLISH);
			for (JsonObject p : places)
				if (!q.isEmpty() && (Store.str(p, "formatted_address").toLowerCase(Locale.ENGLISH).contains(q)
						|| q.contains(Store.str(p, "sublocality").toLowerCase(Locale.ENGLISH))))
					found.add(p);
		}
		JsonArray results = new JsonArray();
		for (JsonObject p : found) {
			JsonObject res = new JsonObject();
			res.add("formatted_address", p.get("formatted_address"));
			JsonArray comps = new JsonArray();
			comps.add(component(Store.str(p, "sublocality"), "sublocality", "political"));
			comps.add(component(Store.str(p, "locality"), "locality", "political"));
			comps.add(component(Store.str(p, "postal_code"), "postal_code", null));
			res.add("address_components", comps);
			JsonObject loc = new JsonObject();
			loc.add("lat", p.get("lat"));
			loc.add("lng", p.get("lng"));
			JsonObject geometry = new JsonObject();
			geometry.add("location", loc);
			res.add("geometry", geometry);
			results.add(res);
		}
		JsonObject out = new JsonObject();
		out.add("results", results);
		out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
		return out;
	}

	private static JsonObject component(String name, String type1, String type2) {
		JsonObject c = new JsonObject();
		c.addProperty("long_name", name);
		c.addProperty("short_name", name);
		JsonArray types = new JsonArray();
		types.add(type1);
		if (type2 != null)
			types.add(type2);
		c.add("types", types);
		return c;
	}

	static double[] latLng(String s) {
		if (s == null || !s.contains(","))
			return null;
		try {
			String[] p = s.split(",");
			return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A straight driving route from origin to destination: one leg, one step per tenth of the way. */
	static JsonObject directions(Store st, Req r) {
		// Unlike Google's directions, which geocode place names and follow roads, this reads only
		// "lat,lng" pairs, answers NOT_FOUND for anything else, and draws a straight line cut into
		// ten equal steps.
		double[] from = latLng(r.s("origin")), to = latLng(r.s("destination"));
		JsonObject out = new JsonObject();
		JsonArray routes = new JsonArray();
		if (from != null && to != null) {
			JsonArray steps = new JsonArray();
			int n = 10;
			for (int i = 0; i < n; i++) {
				double lat1 = from[0] + (to[0] - from[0]) * i / n, lng1 = from[1] + (to[1] - from[1]) * i / n;
				double lat2 = from[0] + (to[0] - from[0]) * (i + 1) / n, lng2 = from[1] + (to[1] - from[1]) * (i + 1) / n;
				JsonObject step = new JsonObject();
				JsonObject poly = new JsonObject();
				poly.addProperty("points", encode(new double[][] { { lat1, lng1 }, { lat2, lng2 } }));
				step.add("polyline", poly);
				step.add("distance", distance(meters(lat1, lng1, lat2, lng2)));
				steps.add(step);
			}
			JsonObject leg = new JsonObject();
			leg.add("distance", distance(meters(from[0], from[1], to[0], to[1])));
			leg.add("steps", steps);
			JsonArray legs = new JsonArray();
			legs.add(leg);
			JsonObject route = new JsonObject();
			route.add("legs", legs);
			JsonObject overview = new JsonObject();
			overview.addProperty("points", encode(new double[][] { from, to }));
			route.add("overview_polyline", overview);
			routes.add(route);
		}
		out.add("routes", routes);
		out.addProperty("status", routes.size() > 0 ? "OK" : "NOT_FOUND");
		return out;
	}

	private static JsonObject distance(double m) {
		JsonObject d = new JsonObject();
		d.addProperty("value", Math.round(m));
		d.addProperty("text", String.format(Locale.ENGLISH, "%.1f km", m / 1000));
		return d;
	}

	/** Google's encoded polyline format. */
	static String encode(double[][] points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			encode(lat - lastLat, sb);
			encode(lng - lastLng, sb);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	private static void encode(long v, StringBuilder sb) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}
}
