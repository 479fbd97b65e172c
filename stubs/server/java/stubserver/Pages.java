package stubserver;

/*
 * Part of the stand-in for the app's server: the report pages the app opens as PDF views
 * (pages/<kind>/<id>), rendered as HTML from the stored row, and the static info pages.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import stubserver.StubServer.Req;

class Pages {

	/** Page kind -> table. */
	static final String[][] KINDS = { { "issue", "issues" }, { "report", "issues" }, { "roadcheckingform", "issues" },
			{ "fsreport", "fsreports" }, { "fsorder", "fsorders" }, { "lease", "leases" }, { "leasereport", "leasereports" },
			{ "leasetechnical", "leasetechnicalreports" }, { "quarrypermit", "quarrypermits" }, { "stockiest", "stockiestreports" },
			{ "spotreport", "spotreports" }, { "spotapplication", "spotapplications" }, { "checkpost", "checkposts" },
			{ "project", "projects" }, { "projecttracking", "projecttrackings" },
			{ "document", "documents" } };

	/** The page kind of a share link's keyword (the links the app shares: share/<keyword>/<id>). */
	static String shared(String keyword) {
		String[][] map = { { "truckchecking", "spotreport" }, { "stockiestinspection", "stockiest" },
				{ "spotinspection", "leasetechnical" }, { "quarrypermitinspection", "quarrypermit" },
				{ "leaseinspection", "leasereport" }, { "approvedlease", "lease" }, { "fsreport", "fsreport" } };
		for (String[] m : map)
			if (m[0].equals(keyword))
				return m[1];
		return keyword;
	}

	static String kindOfTable(String table, JsonObject row) {
		if (table.equals("issues") && row != null)
			return "rcf".equals(Store.str(row, "__kind")) ? "roadcheckingform" : "report".equals(Store.str(row, "__kind")) ? "report" : "issue";
		for (String[] k : KINDS)
			if (k[1].equals(table))
				return k[0];
		return table;
	}

	static String render(Store st, String kind, String id, Req r) {
		if (kind.equals("projecttracking") && id.isEmpty()) // a project's own report: no tracking id, its project_id
			return render(st, "project", String.valueOf(r.s("project_id")), r);
		JsonObject texts = st.seed.has("pages") ? st.seed.getAsJsonObject("pages") : new JsonObject();
		if (id.isEmpty() && texts.has(kind))
			return page(kind.replace('_', ' '), "<p>" + esc(texts.get(kind).getAsString()) + "</p>");
		if (kind.equals("consolidated")) {
			StringBuilder sb = new StringBuilder("<table border=1><tr><th>Number</th><th>Date</th><th>Phase</th><th>By</th></tr>");
			for (JsonObject d : Api.where(st.rows("documents"), "documenttype_id", id))
				sb.append("<tr><td>").append(esc(Store.str(d, "transaction_number"))).append("</td><td>")
						.append(esc(date(Store.num(d, "created_at")))).append("</td><td>").append(esc(Store.str(d, "yojana_phase_name")))
						.append("</td><td>").append(esc(Api.fullName(d.getAsJsonObject("user")))).append("</td></tr>");
			JsonObject y = st.find("yojanas", id);
			return page("Consolidated report " + (y == null ? id : Store.str(y, "name")), sb.append("</table>").toString());
		}
		String table = null;
		for (String[] k : KINDS)
			if (k[0].equals(kind))
				table = k[1];
		if (table == null)
			return null;
		JsonObject row = st.find(table, id, "transaction_number", "report_number", "issue_number", "order_number");
		if (row == null)
			return null;
		String title = Store.str(row, row.has("report_number") ? "report_number" : row.has("issue_number") ? "issue_number"
				: row.has("order_number") ? "order_number" : row.has("number") ? "number" : "name");
		if (kind.equals("roadcheckingform") && row.has("roadcheckingform")) {
			// The form keeps the ids of its lookups; the page shows their names, as the forms list does.
			row = row.deepCopy();
			JsonObject form = row.getAsJsonObject("roadcheckingform");
			for (String k : new String[] { "projectcode", "officer2", "contractor_name", "plant_location", "checking_location",
					"zone_road_name" }) {
				JsonObject lookup = st.find("lookups", Store.str(form, k));
				if (lookup != null)
					form.add(k, lookup.getAsJsonObject("lookup_value").get("value1"));
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<table border=1>");
		fields(sb, Api.clean(row), "");
		sb.append("</table>");
		List<JsonObject> comments = new Api(st).commentsOf(Store.str(row, "_id"), "comment");
		if (!comments.isEmpty()) {
			sb.append("<h2>Comments</h2><ul>");
			for (JsonObject c : comments)
				sb.append("<li>").append(esc(Api.fullName(c.getAsJsonObject("user")))).append(": ").append(esc(Store.str(c, "content")))
						.append("</li>");
			sb.append("</ul>");
		}
		return page(kind + " " + (title == null ? id : title), sb.toString());
	}

	/** The check post report as a picture (pages/checkpostimage/<id>): its title and its lines drawn into a PNG. */
	static byte[] checkPostImage(Store st, String id) throws java.io.IOException {
		JsonObject row = st.find("checkposts", id, "report_number");
		if (row == null)
			return null;
		List<String> lines = new java.util.ArrayList<String>();
		lines.add("Check post report " + Store.str(row, "report_number"));
		for (Map.Entry<String, JsonElement> e : Api.clean(row).entrySet())
			if (e.getValue().isJsonPrimitive())
				lines.add(e.getKey() + ": " + e.getValue().getAsString());
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 20 * lines.size() + 20,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(java.awt.Color.BLACK);
		for (int i = 0; i < lines.size(); i++)
			g.drawString(lines.get(i), 10, 25 + 20 * i);
		g.dispose();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void fields(StringBuilder sb, JsonObject o, String prefix) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			String k = prefix + e.getKey();
			if (v.isJsonNull())
				continue;
			if (v.isJsonObject() && v.getAsJsonObject().has("original")) {
				sb.append("<tr><th>").append(esc(k)).append("</th><td><img width=240 src=\"")
						.append(esc(Store.str(v.getAsJsonObject(), "original"))).append("\"></td></tr>");
			} else if (v.isJsonObject()) {
				if (k.equals("user") || k.endsWith("user_info"))
					sb.append("<tr><th>").append(esc(k)).append("</th><td>").append(esc(Api.fullName(v.getAsJsonObject()))).append("</td></tr>");
				else if (prefix.isEmpty())
					fields(sb, v.getAsJsonObject(), k + ".");
			} else if (v.isJsonArray()) {
				JsonArray a = v.getAsJsonArray();
				StringBuilder items = new StringBuilder();
				for (JsonElement x : a)
					if (x.isJsonPrimitive())
						items.append(items.length() > 0 ? ", " : "").append(x.getAsString());
					else if (x.isJsonObject() && x.getAsJsonObject().has("original"))
						items.append("<img width=120 src=\"").append(esc(Store.str(x.getAsJsonObject(), "original"))).append("\"> ");
					else if (x.isJsonObject() && x.getAsJsonObject().has("caption")) // a document's fields: a row each
						sb.append("<tr><th>").append(esc(Store.str(x.getAsJsonObject(), "caption"))).append("</th><td>")
								.append(esc(Store.str(x.getAsJsonObject(), "value"))).append("</td></tr>");
				if (items.length() > 0)
					sb.append("<tr><th>").append(esc(k)).append("</th><td>").append(items).append("</td></tr>");
			} else {
				String s = v.getAsString();
				if (k.endsWith("created_at") && s.matches("\\d{9,10}"))
					s = date(Double.parseDouble(s));
				sb.append("<tr><th>").append(esc(k)).append("</th><td>").append(esc(s)).append("</td></tr>");
			}
		}
	}

	static String date(double seconds) {
		return new java.text.SimpleDateFormat("dd-MMM-yyyy hh:mm a", java.util.Locale.ENGLISH).format(new java.util.Date((long) seconds * 1000));
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1>" + body + "</body></html>";
	}

	static String index(Store st) {
		StringBuilder sb = new StringBuilder("<ul>");
		synchronized (st) {
			for (Map.Entry<String, List<JsonObject>> t : st.tables.entrySet())
				sb.append("<li>").append(esc(t.getKey())).append(": ").append(t.getValue().size()).append("</li>");
		}
		return page("Stub server", sb.append("</ul><p>Outbox: ").append(st.outbox.size()).append(" mails</p>").toString());
	}

	static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
