package com.fendevel.smartcity311.network;

import android.location.Location;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.AttendancePurpose;
import com.fendevel.smartcity311.model.FSOrder;
import com.fendevel.smartcity311.model.FSReport;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.LeaseInspection;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.model.QuarryPermit;
import com.fendevel.smartcity311.model.RoadCheckingForm;
import com.fendevel.smartcity311.model.RoadInspection;
import com.fendevel.smartcity311.model.Stokiest;
import com.fendevel.smartcity311.network.result.*;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's client of its server. Each method calls <server_url>api/<its own name> through
 * Transport, with the session_id and app_id of Prefs added to its params, and parses the JSON
 * answer with Gson into the result class it returns. A failed connection throws NetworkException;
 * an answer the server refuses comes back with success false and its error (302: the session has
 * expired).
 *
 * How params go out (the comment above each method names them):
 * - plain values as form fields; a list as the repeated field "name[]"; a LatLng as
 *   latitude/longitude; null values are left out.
 * - "data" (or the name given) is an object of the app sent as JSON. Each string inside it that is
 *   the path of a local file goes up as a multipart file part named by its JSON path, e.g.
 *   "data.order_photo.original" or "data.pillars[2].image.original"; the server stores the file
 *   and puts its URL in that place.
 * - a call with a file (photo, video, avatar) goes as multipart, the file under the field named.
 * - name/value lists (projects, documents, feedback search) are sent as given; a value of a field
 *   whose name holds "[photo", "photos[", "[image" or "[selfie_photo]" is uploaded as a file.
 * Report pages (the PDF views) are HTML pages at <server_url>pages/<kind>/<id>.
 */
public class WebService {

	public static String FAQ_URL = getPageUrl("faq");
	public static String DISCLAIMER_URL = getPageUrl("disclaimer");
	public static String POLICY_URL = getPageUrl("policy");
	public static String ABOUT_URL = getPageUrl("about");
	public static String WHAT_IS_311_URL = getPageUrl("what_is_311");

	private static final String DATA = "data";

	/**
	 * Parents of ORMLite rows: a child's foreign field back to them is left out of the JSON, so a
	 * row and its children do not refer to each other without end. Lazy foreign collections are
	 * left out too.
	 */
	private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			if (ForeignCollection.class.isAssignableFrom(f.getDeclaredClass()))
				return true;
			DatabaseField field = f.getAnnotation(DatabaseField.class);
			return field != null && field.foreign()
					&& (f.getDeclaredClass() == LeaseInspection.class || f.getDeclaredClass() == RoadInspection.class
					|| f.getDeclaredClass() == Issue.class);
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}
	}).create();

	public WebService() {
	}

	private static String getBaseUrl() {
		return UMApp.getApp().getString(R.string.server_url);
	}

	private static String getPageUrl(String kind) {
		return getBaseUrl() + "pages/" + kind;
	}

	private static String getPageUrl(String kind, String id) {
		return getBaseUrl() + "pages/" + kind + "/" + id;
	}

	private String getApiUrl(String method) {
		return getBaseUrl() + "api/" + method;
	}

	// ---------------------------------------------------------------- request helpers

	/**
	 * Turns name, value, name, value... into form pairs, after session_id and app_id. A List
	 * value becomes "name[]" once per item, a LatLng latitude and longitude, null is left out.
	 */
	private List<BasicNameValuePair> params(Object... nameValues) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		Prefs prefs = UMApp.getApp().getPrefs();
		pairs.add(new BasicNameValuePair("session_id", prefs.getSessionId()));
		pairs.add(new BasicNameValuePair("app_id", prefs.getAppId()));
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			String name = (String) nameValues[i];
			Object value = nameValues[i + 1];
			if (value == null)
				continue;
			if (value instanceof List) {
				for (Object item : (List<?>) value) {
					if (item != null)
						pairs.add(new BasicNameValuePair(name + "[]", String.valueOf(item)));
				}
			} else if (value instanceof LatLng) {
				pairs.add(new BasicNameValuePair("latitude", String.valueOf(((LatLng) value).latitude)));
				pairs.add(new BasicNameValuePair("longitude", String.valueOf(((LatLng) value).longitude)));
			} else if (value instanceof Location) {
				pairs.add(new BasicNameValuePair("latitude", String.valueOf(((Location) value).getLatitude())));
				pairs.add(new BasicNameValuePair("longitude", String.valueOf(((Location) value).getLongitude())));
			} else {
				pairs.add(new BasicNameValuePair(name, String.valueOf(value)));
			}
		}
		return pairs;
	}

	private static BasicNameValuePair[] toArray(List<BasicNameValuePair> pairs) {
		return pairs.toArray(new BasicNameValuePair[pairs.size()]);
	}

	private <T> T parse(NetworkResult result, Class<T> type) {
		return parse(result.readStream(), type);
	}

	private <T> T parse(String json, Class<T> type) {
		if (json == null)
			return null;
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			LogTag.e("Unreadable answer: " + json, e);
			return null;
		}
	}

	/** A plain call: the params form-encoded in a POST. */
	private <T> T post(String method, Class<T> type, Object... nameValues) throws NetworkException {
		NetworkResult result = new Transport(false).post(getApiUrl(method), toArray(params(nameValues)));
		return parse(result, type);
	}

	/** A plain call whose raw answer the caller keeps as well. */
	private String postForText(String method, Object... nameValues) throws NetworkException {
		return new Transport(false).post(getApiUrl(method), toArray(params(nameValues))).readStream();
	}

	/**
	 * A call with files: multipart when at least one of them exists, else a plain POST. A file that
	 * does not exist (no photo picked) is left out.
	 */
	private <T> T upload(String method, Class<T> type, List<File> files, List<String> fileFields, boolean isVideo,
						 Object... nameValues) throws NetworkException {
		boolean hasFile = false;
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i) != null && files.get(i).isFile())
				hasFile = true;
			else
				files.set(i, null);
		}
		if (!hasFile)
			return post(method, type, nameValues);
		NetworkResult result = new Transport(false).httpMimeUpload(getApiUrl(method), files, fileFields, isVideo,
				toArray(params(nameValues)));
		return parse(result, type);
	}

	/** A call with one object of the app, sent as JSON with its local files. */
	private <T> T postObject(String method, Class<T> type, String objectName, Object object, Object... nameValues)
			throws NetworkException {
		List<File> files = new ArrayList<File>();
		List<String> fields = new ArrayList<String>();
		JsonElement tree = gson.toJsonTree(object);
		collectFiles(tree, objectName, files, fields);
		Object[] all = new Object[nameValues.length + 2];
		all[0] = objectName;
		all[1] = tree.toString();
		System.arraycopy(nameValues, 0, all, 2, nameValues.length);
		return upload(method, type, files, fields, false, all);
	}

	/** Finds the strings in a JSON tree that are paths of local files. */
	private void collectFiles(JsonElement element, String path, List<File> files, List<String> fields) {
		if (element == null || element.isJsonNull())
			return;
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet())
				collectFiles(entry.getValue(), path + "." + entry.getKey(), files, fields);
		} else if (element.isJsonArray()) {
			JsonArray array = (JsonArray) element;
			for (int i = 0; i < array.size(); i++)
				collectFiles(array.get(i), path + "[" + i + "]", files, fields);
		} else if (element.getAsJsonPrimitive().isString()) {
			String value = element.getAsString();
			if (value.startsWith("/") && new File(value).isFile()) {
				files.add(new File(value));
				fields.add(path);
			}
		}
	}

	/** A call with name/value lists; photo fields among them go up as files. */
	private <T> T postNameValues(String method, Class<T> type, List<String> names, List<String> values,
								 Object... nameValues) throws NetworkException {
		List<BasicNameValuePair> pairs = params(nameValues);
		if (names != null && values != null) {
			for (int i = 0; i < names.size() && i < values.size(); i++)
				pairs.add(new BasicNameValuePair(names.get(i), values.get(i)));
		}
		NetworkResult result = new Transport(false).httpMimeUpload(getApiUrl(method), toArray(pairs));
		return parse(result, type);
	}

	private static List<File> fileList(File... files) {
		List<File> list = new ArrayList<File>();
		for (File f : files)
			list.add(f);
		return list;
	}

	private static List<String> fieldList(String... fields) {
		List<String> list = new ArrayList<String>();
		for (String f : fields)
			list.add(f);
		return list;
	}

	private static File localFile(String path) {
		if (path == null || path.length() == 0 || path.startsWith("http"))
			return null;
		File file = new File(path);
		return file.isFile() ? file : null;
	}

	// ---------------------------------------------------------------- report pages

	public String getFSReportPDF(String id) {
		return getPageUrl("fsreport", id);
	}

	public String getRoadCheckingFormPDFURL(String id) {
		return getPageUrl("roadcheckingform", id);
	}

	public String getReportPDFURL(String id) {
		return getPageUrl("report", id);
	}

	public String getDocumentReportPDFURL(String transactionNumber, String documentTypeId) {
		return getPageUrl("document", transactionNumber) + "?document_type_id=" + documentTypeId;
	}

	public String getConsolidatedReportPDFURL(String documentTypeId) {
		return getPageUrl("consolidated", documentTypeId);
	}

	public String getProjectReportPDFURL(String projectId, String projectTrackingId) {
		return getPageUrl("projecttracking", projectTrackingId) + "?project_id=" + projectId;
	}

	public String getProjectSportReportPDFURL(String id) {
		return getPageUrl("project", id);
	}

	public String getFSOrderPDFURL(String id) {
		return getPageUrl("fsorder", id);
	}

	public String getLeasePDFURL(String id) {
		return getPageUrl("lease", id);
	}

	public String getLeaseReportPDF(String id) {
		return getPageUrl("leasereport", id);
	}

	public String getIssuePDFURL(String id) {
		return getPageUrl("issue", id);
	}

	public String getTechnicalLeaseReportPDF(String id) {
		return getPageUrl("leasetechnical", id);
	}

	public String getQuarryPermitReportPDF(String id) {
		return getPageUrl("quarrypermit", id);
	}

	public String getStokiestReportPDF(String id) {
		return getPageUrl("stockiest", id);
	}

	public String getCheckPostPdfUrl(String id) {
		return getPageUrl("checkpost", id);
	}

	public String getCheckPostImageUrl(String id) {
		return getPageUrl("checkpostimage", id);
	}

	// ---------------------------------------------------------------- users and sessions

	// email, password, gcm_id, app_version, api_version, os_version, device_model, category_upgrade,
	// zone_upgrade, department_upgrade, mineral_upgrade, designation_upgrade, attendance_purpose_upgrade
	public LoginResult login(String email, String password, String gcmId, String appVersion, String apiVersion,
							 String osVersion, String deviceModel, String categoryUpgrade, String zoneUpgrade,
							 String departmentUpgrade, String mineralUpgrade, String designationUpgrade,
							 String attendancePurposeUpgrade) throws NetworkException {
		return post("login", LoginResult.class, "email", email, "password", password, "gcm_id", gcmId,
				"app_version", appVersion, "api_version", apiVersion, "os_version", osVersion,
				"device_model", deviceModel, "category_upgrade", categoryUpgrade, "zone_upgrade", zoneUpgrade,
				"department_upgrade", departmentUpgrade, "mineral_upgrade", mineralUpgrade,
				"designation_upgrade", designationUpgrade, "attendance_purpose_upgrade", attendancePurposeUpgrade);
	}

	// (session only)
	public SimpleResult logout() throws NetworkException {
		return post("logout", SimpleResult.class);
	}

	// email
	public SimpleResult remind(String email) throws NetworkException {
		return post("remind", SimpleResult.class, "email", email);
	}

	// first_name, last_name, email, password, avatar (file), mobile, social_type, fb_id, google_id,
	// twitter_name, token, os_version, app_version, app_name, device_info, latitude, longitude,
	// device_token, address, birthdate, gender, user_type_id, departments[]
	public LoginResult register(String firstName, String lastName, String email, String password, File avatar,
								String mobile, String socialType, String fbId, String googleId, String twitterName,
								String token, String osVersion, String appVersion, String appName, String deviceInfo,
								LatLng location, String deviceToken, String address, String birthdate, String gender,
								String userTypeId, List<String> departments) throws NetworkException {
		return upload("register", LoginResult.class, fileList(avatar), fieldList("avatar"), false,
				"first_name", firstName, "last_name", lastName, "email", email, "password", password,
				"mobile", mobile, "social_type", socialType, "fb_id", fbId, "google_id", googleId,
				"twitter_name", twitterName, "token", token, "os_version", osVersion, "app_version", appVersion,
				"app_name", appName, "device_info", deviceInfo, "location", location, "device_token", deviceToken,
				"address", address, "birthdate", birthdate, "gender", gender, "user_type_id", userTypeId,
				"departments", departments);
	}

	// code
	public LoginResult verifyCode(String code) throws NetworkException {
		return post("verifyCode", LoginResult.class, "code", code);
	}

	// first_name, last_name, avatar (file), password, mobile, alternate_email, designation, zone_id,
	// zone_name, ward_id, ward_name, departments[]
	public LoginResult editProfile(String firstName, String lastName, File avatar, String password, String mobile,
								   String alternateEmail, String designation, String zoneId, String zoneName,
								   String wardId, String wardName, List<String> departments) throws NetworkException {
		return upload("editProfile", LoginResult.class, fileList(avatar), fieldList("avatar"), false,
				"first_name", firstName, "last_name", lastName, "password", password, "mobile", mobile,
				"alternate_email", alternateEmail, "designation", designation, "zone_id", zoneId,
				"zone_name", zoneName, "ward_id", wardId, "ward_name", wardName, "departments", departments);
	}

	// user_id
	public OfficerProfileResult getOfficerProfile(String userId) throws NetworkException {
		return post("getOfficerProfile", OfficerProfileResult.class, "user_id", userId);
	}

	// (none)
	public CityResult getApps() throws NetworkException {
		return post("getApps", CityResult.class);
	}

	// enable (true/false), start_date, end_date, leave_type, remarks
	public LeaveResult leaveRequest(boolean enable, String startDate, String endDate, String leaveType, String remarks)
			throws NetworkException {
		return post("leaveRequest", LeaveResult.class, "enable", enable, "start_date", startDate,
				"end_date", endDate, "leave_type", leaveType, "remarks", remarks);
	}

	// comment, email, phone
	public SimpleResult feedback(String comment, String email, String phone) throws NetworkException {
		return post("feedback", SimpleResult.class, "comment", comment, "email", email, "phone", phone);
	}

	// the name/value lists (search, user_id, ...), page
	public FeedbackListResult searchFeedback(List<String> names, List<String> values, int page)
			throws NetworkException {
		return postNameValues("searchFeedback", FeedbackListResult.class, names, values, "page", page);
	}

	// ---------------------------------------------------------------- lookups and upgrades

	// latitude, longitude (when known), app_version
	public CheckUpgradeResult checkUpgrade(LatLng location, String appVersion) throws NetworkException {
		return post("checkUpgrade", CheckUpgradeResult.class, "location", location, "app_version", appVersion);
	}

	// is_first (true/false)
	public MaintenanceResult checkMaintainaceMode(boolean isFirst) throws NetworkException {
		return post("checkMaintainaceMode", MaintenanceResult.class, "is_first", isFirst);
	}

	// (none)
	public CategoryResult categoryUpdate() throws NetworkException {
		return post("categoryUpdate", CategoryResult.class);
	}

	// city_app_id
	public ZoneResult zoneUpdate(String cityAppId) throws NetworkException {
		return post("zoneUpdate", ZoneResult.class, "city_app_id", cityAppId);
	}

	// (none)
	public OfficeResult officeUpdate() throws NetworkException {
		return post("officeUpdate", OfficeResult.class);
	}

	// city_app_id, category, department, zone, office (true/false: send that list), requests[] (the
	// names of the other lists to send: designation, minerals, issuestatus, issuetag, issuepriority,
	// leave_type_upgrade, channels, user_role_upgrade, attendance_purpose_upgrade)
	public LocalResult localUpdate(String cityAppId, boolean category, boolean department, boolean zone,
								   boolean office, List<String> requests) throws NetworkException {
		return post("localUpdate", LocalResult.class, "city_app_id", cityAppId, "category", category,
				"department", department, "zone", zone, "office", office, "requests", requests);
	}

	// (none)
	public LookupDetailResult lookupSync() throws NetworkException {
		return post("lookupSync", LookupDetailResult.class);
	}

	// description, address, query, lookup_type
	public LookupResult createLookup(String description, String address, String query, int lookupType)
			throws NetworkException {
		return post("createLookup", LookupResult.class, "description", description, "address", address,
				"query", query, "lookup_type", lookupType);
	}

	// lookup_code, value1, value2, lookup_id
	public LookupResult updateLookup(String lookupCode, String value1, String value2, String lookupId)
			throws NetworkException {
		return post("updateLookup", LookupResult.class, "lookup_code", lookupCode, "value1", value1,
				"value2", value2, "lookup_id", lookupId);
	}

	// lookup_id
	public LookupResult deleteLookup(String lookupId) throws NetworkException {
		return post("deleteLookup", LookupResult.class, "lookup_id", lookupId);
	}

	// ---------------------------------------------------------------- issues and field reports

	// file (photo or video), title, description, category_id, sub_category_id, latitude, longitude,
	// geo_address (first geocoder answer), address, is_video, app_version, os_version, device_model
	public SimpleResult createIssue(File attachment, String title, String description, int category, int subCategory,
									LatLng location, Geocoder.GeocoderResults geoResults, String address,
									boolean isVideo, String appVersion, String osVersion, String deviceModel)
			throws NetworkException {
		return upload("createIssue", SimpleResult.class, fileList(attachment), fieldList("file"), isVideo,
				"title", title, "description", description, "category_id", category, "sub_category_id", subCategory,
				"location", location, "geo_address", geoAddress(geoResults), "address", address, "is_video", isVideo,
				"app_version", appVersion, "os_version", osVersion, "device_model", deviceModel);
	}

	// file (photo or video), video_duration, description, category_id, sub_category_id, latitude,
	// longitude, geo_address, address, road_form (JSON, with its local files), is_video, app_version,
	// os_version, device_model, date, video_path, work_order (file)
	public SimpleResult createReport(File attachment, String videoDuration, String description, int category,
									 int subCategory, LatLng location, Geocoder.GeocoderResults geoResults,
									 String address, RoadCheckingForm roadCheckingForm, boolean isVideo,
									 String appVersion, String osVersion, String deviceModel, String date,
									 String videoPath, String workOrderPath) throws NetworkException {
		return upload("createReport", SimpleResult.class, fileList(attachment, localFile(workOrderPath)),
				fieldList("file", "work_order"), isVideo, "video_duration", videoDuration, "description", description,
				"category_id", category, "sub_category_id", subCategory, "location", location,
				"geo_address", geoAddress(geoResults), "address", address,
				"road_form", roadCheckingForm == null ? null : gson.toJson(roadCheckingForm), "is_video", isVideo,
				"app_version", appVersion, "os_version", osVersion, "device_model", deviceModel, "date", date,
				"video_path", videoPath);
	}

	private static String geoAddress(Geocoder.GeocoderResults geoResults) {
		if (geoResults == null || geoResults.getResults() == null || geoResults.getResults().isEmpty())
			return null;
		return geoResults.getResults().get(0).getFormatted_address();
	}

	// type (search kind: mine, following, rated, commented, (mine)roadcheckingforms, ...), sort, status
	// (open/closed), latitude, longitude, radius, ne_lat, ne_lng, sw_lat, sw_lng, start_date, end_date,
	// categories[], sub_categories[], page, zones[], show_map, is_report, keyword, show_citizen_issue,
	// assigned_to_me, channels[], priority_code, user_id, designation, zone_id, status_code
	public IssuesResult searchIssues(String type, String sort, String status, Location location, int radius,
									 LatLngBounds bound, String startDate, String endDate, List<Integer> categories,
									 List<Integer> subCategories, int page, List<String> zones, boolean showMap,
									 boolean isReport, String keyword, String showCitizenIssue, boolean assignedToMe,
									 List<String> channels, String priorityCode, String userId, String designation,
									 String zoneId, String statusCode) throws NetworkException {
		return post("searchIssues", IssuesResult.class, "type", type, "sort", sort, "status", status,
				"location", location, "radius", radius,
				"ne_lat", bound == null ? null : bound.northeast.latitude,
				"ne_lng", bound == null ? null : bound.northeast.longitude,
				"sw_lat", bound == null ? null : bound.southwest.latitude,
				"sw_lng", bound == null ? null : bound.southwest.longitude,
				"start_date", startDate, "end_date", endDate, "categories", categories,
				"sub_categories", subCategories, "page", page, "zones", zones, "show_map", showMap,
				"is_report", isReport, "keyword", keyword, "show_citizen_issue", showCitizenIssue,
				"assigned_to_me", assignedToMe, "channels", channels, "priority_code", priorityCode,
				"user_id", userId, "designation", designation, "zone_id", zoneId, "status_code", statusCode);
	}

	// the filters of searchIssues, without status and bounds, plus tag_code (a status filter goes
	// to status_code, a tag filter to tag_code); the answer carries the summary per status or tag
	public IssuesResult searchReports(String type, String sort, Location location, int radius, String startDate,
									  String endDate, List<Integer> categories, List<Integer> subCategories, int page,
									  List<String> zones, boolean showMap, boolean isReport, String keyword,
									  String showCitizenIssue, boolean assignedToMe, List<String> channels,
									  String priorityCode, String userId, String designation, String zoneId,
									  String statusCode, String tagCode) throws NetworkException {
		return post("searchReports", IssuesResult.class, "type", type, "sort", sort, "location", location,
				"radius", radius, "start_date", startDate, "end_date", endDate, "categories", categories,
				"sub_categories", subCategories, "page", page, "zones", zones, "show_map", showMap,
				"is_report", isReport, "keyword", keyword, "show_citizen_issue", showCitizenIssue,
				"assigned_to_me", assignedToMe, "channels", channels, "priority_code", priorityCode,
				"user_id", userId, "designation", designation, "zone_id", zoneId, "status_code", statusCode,
				"tag_code", tagCode);
	}

	// complainant_name, complainant_mobile, category_id, sub_category_id, description, address,
	// latitude, longitude, and the attached files as attachments[0], attachments[1], ...
	public SimpleResult createComplaint(String complainantName, String complainantMobile, int category,
										int subCategory, String description, String address, LatLng location,
										List<String> attachments) throws NetworkException {
		List<File> files = new ArrayList<File>();
		List<String> fields = new ArrayList<String>();
		if (attachments != null) {
			for (int i = 0; i < attachments.size(); i++) {
				files.add(localFile(attachments.get(i)));
				fields.add("attachments[" + i + "]");
			}
		}
		return upload("createComplaint", SimpleResult.class, files, fields, false,
				"complainant_name", complainantName, "complainant_mobile", complainantMobile,
				"category_id", category, "sub_category_id", subCategory, "description", description,
				"address", address, "location", location);
	}

	// issue_id, notification_id
	public IssueDetailsResult getIssueDetails(String issueId, String notificationId) throws NetworkException {
		return post("getIssueDetails", IssueDetailsResult.class, "issue_id", issueId, "notification_id", notificationId);
	}

	// type, id
	public IssueDetailsResult getReportDetails(String type, String id) throws NetworkException {
		return post("getReportDetails", IssueDetailsResult.class, "type", type, "id", id);
	}

	// issue_id (follows, or unfollows when already following)
	public SimpleResult followIssue(String issueId) throws NetworkException {
		return post("followIssue", SimpleResult.class, "issue_id", issueId);
	}

	// issue_id, rating
	public RateResult rateIssue(String issueId, Float rating) throws NetworkException {
		return post("rateIssue", RateResult.class, "issue_id", issueId, "rating", rating);
	}

	// issue_id, comment
	public SimpleResult reportAbuse(String issueId, String comment) throws NetworkException {
		return post("reportAbuse", SimpleResult.class, "issue_id", issueId, "comment", comment);
	}

	// issue_id
	public IssueDetailsResult deleteissue(String issueId) throws NetworkException {
		return post("deleteissue", IssueDetailsResult.class, "issue_id", issueId);
	}

	// issue_id
	public IssueDetailsResult deleteReport(String issueId) throws NetworkException {
		return post("deleteReport", IssueDetailsResult.class, "issue_id", issueId);
	}

	// issue_id
	public IssueDetailsResult deleteRoadCheckingForm(String issueId) throws NetworkException {
		return post("deleteRoadCheckingForm", IssueDetailsResult.class, "issue_id", issueId);
	}

	// id, is_citizen_issue
	public IssueDetailsResult bookmarkIssue(String id, boolean isCitizenIssue) throws NetworkException {
		return post("bookmarkIssue", IssueDetailsResult.class, "id", id, "is_citizen_issue", isCitizenIssue);
	}

	// id, is_citizen_issue
	public IssueDetailsResult deleteBookmarkedIssue(String id, boolean isCitizenIssue) throws NetworkException {
		return post("deleteBookmarkedIssue", IssueDetailsResult.class, "id", id, "is_citizen_issue", isCitizenIssue);
	}

	// id, type (lease, leasetechnical, roadinspection, fs order/report, stockiest, quarry permit, ...),
	// for_create (true adds the bookmark, false removes it)
	public IssueDetailsResult bookmarkReport(String id, String type, boolean forCreate) throws NetworkException {
		return post("bookmarkReport", IssueDetailsResult.class, "id", id, "type", type, "for_create", forCreate);
	}

	// id, type (roadinspection, lease, leasetechnical, fs order, fs report, stockiest, quarry permit)
	public SimpleResult deleteTypedReport(String id, String type) throws NetworkException {
		return post("deleteTypedReport", SimpleResult.class, "id", id, "type", type);
	}

	// (none)
	public MyStuffsResult getMyStuffs() throws NetworkException {
		return post("getMyStuffs", MyStuffsResult.class);
	}

	// issue_id, page, is_note
	public CommentsListResult getIssueComments(String issueId, int page, boolean isNote) throws NetworkException {
		return post("getIssueComments", CommentsListResult.class, "issue_id", issueId, "page", page, "is_note", isNote);
	}

	// id, comment, type, object_type, is_report, status_code, status_name, tag_code, tag_name,
	// priority_code, user_id, category_id, sub_category_id, zone_id, zone_name, ward_id, ward_name,
	// remark, and the photos: each file under its name from photoNames
	public CommentResult createComment(String id, String comment, String type, String objectType, boolean isReport,
									   String statusCode, String statusName, String tagCode, String tagName,
									   Integer priorityCode, String userId, Integer categoryId, Integer subCategoryId,
									   String zoneId, String zoneName, String wardId, String wardName, String remark,
									   List<String> photoNames, List<String> photoPaths) throws NetworkException {
		List<File> files = new ArrayList<File>();
		List<String> fields = new ArrayList<String>();
		if (photoNames != null && photoPaths != null) {
			for (int i = 0; i < photoNames.size() && i < photoPaths.size(); i++) {
				files.add(localFile(photoPaths.get(i)));
				fields.add(photoNames.get(i));
			}
		}
		return upload("createComment", CommentResult.class, files, fields, false, "id", id, "comment", comment,
				"type", type, "object_type", objectType, "is_report", isReport, "status_code", statusCode,
				"status_name", statusName, "tag_code", tagCode, "tag_name", tagName, "priority_code", priorityCode,
				"user_id", userId, "category_id", categoryId, "sub_category_id", subCategoryId, "zone_id", zoneId,
				"zone_name", zoneName, "ward_id", wardId, "ward_name", wardName, "remark", remark);
	}

	// report_id, comment_id, type
	public CommentResult deleteComment(String reportId, String commentId, String type) throws NetworkException {
		return post("deleteComment", CommentResult.class, "report_id", reportId, "comment_id", commentId, "type", type);
	}

	// issue_id, type, page
	public StatusHistoryResult getStatusHistory(String issueId, String type, int page) throws NetworkException {
		return post("getStatusHistory", StatusHistoryResult.class, "issue_id", issueId, "type", type, "page", page);
	}

	// issue_id, email
	public SimpleResult sendMailIssue(String issueId, String email) throws NetworkException {
		return post("sendMailIssue", SimpleResult.class, "issue_id", issueId, "email", email);
	}

	// id, email, type
	public SimpleResult sendMailReport(String id, String email, String type) throws NetworkException {
		return post("sendMailReport", SimpleResult.class, "id", id, "email", email, "type", type);
	}

	// id, email, type (lease, leasetechnical, stockiest, quarry permit report)
	public SimpleResult sendGeoMineMail(String id, String email, String type) throws NetworkException {
		return post("sendGeoMineMail", SimpleResult.class, "id", id, "email", email, "type", type);
	}

	// transaction_number, document_type_id, email, type
	public SimpleResult sendMailDocumentReport(String transactionNumber, String documentTypeId, String email,
											   String type) throws NetworkException {
		return post("sendMailDocumentReport", SimpleResult.class, "transaction_number", transactionNumber,
				"document_type_id", documentTypeId, "email", email, "type", type);
	}

	// email, project_id
	public SimpleResult sendMailProjectReport(String email, String projectId) throws NetworkException {
		return post("sendMailProjectReport", SimpleResult.class, "email", email, "project_id", projectId);
	}

	// email, project_id, project_tracking_id
	public SimpleResult sendMailProjectReportPDF(String email, String projectId, String projectTrackingId)
			throws NetworkException {
		return post("sendMailProjectReportPDF", SimpleResult.class, "email", email, "project_id", projectId,
				"project_tracking_id", projectTrackingId);
	}

	// ---------------------------------------------------------------- notifications and statistics

	// type ("count" for the unread count), object_type, page
	public NewsFeedResult getNewsFeed(String type, String objectType, int page) throws NetworkException {
		return post("getNewsFeed", NewsFeedResult.class, "type", type, "object_type", objectType, "page", page);
	}

	// feed_id (marks it read)
	public SimpleResult getNewsFeedDetails(String feedId) throws NetworkException {
		return post("getNewsFeedDetails", SimpleResult.class, "feed_id", feedId);
	}

	// notification_id
	public SimpleResult deleteNotification(String notificationId) throws NetworkException {
		return post("deleteNotification", SimpleResult.class, "notification_id", notificationId);
	}

	// (none): the counts of citizen issues per status
	public ComplaintStaticsResult getComplaintStatistics() throws NetworkException {
		return post("getComplaintStatistics", ComplaintStaticsResult.class);
	}

	// type (report kind), start_date, end_date, date_range
	public StaticsDataResult getStatisticsData(String type, String startDate, String endDate, String dateRange)
			throws NetworkException {
		return post("getStatisticsData", StaticsDataResult.class, "type", type, "start_date", startDate,
				"end_date", endDate, "date_range", dateRange);
	}

	// type, start_date, end_date, zone_id, status_code
	public StatisticsDesignationResult getStatisticsDesignation(String type, String startDate, String endDate,
																String zoneId, String statusCode) throws NetworkException {
		return post("getStatisticsDesignation", StatisticsDesignationResult.class, "type", type,
				"start_date", startDate, "end_date", endDate, "zone_id", zoneId, "status_code", statusCode);
	}

	// is_my_overview, is_unique_user
	public OverviewResult getOverview(boolean isMyOverview, boolean isUniqueUser) throws NetworkException {
		return post("getOverview", OverviewResult.class, "is_my_overview", isMyOverview, "is_unique_user", isUniqueUser);
	}

	// is_my_overview, is_unique_user, detail_type, start_date, is_gps_attendance, zones[], designations[],
	// require_designations, departments[]
	public OverviewDetailResult getOverviewDetail(boolean isMyOverview, boolean isUniqueUser, String detailType,
												  String startDate, boolean isGPSAttendance, List<String> zones,
												  List<String> designations, boolean requireDesignations,
												  List<String> departments) throws NetworkException {
		return post("getOverviewDetail", OverviewDetailResult.class, "is_my_overview", isMyOverview,
				"is_unique_user", isUniqueUser, "detail_type", detailType, "start_date", startDate,
				"is_gps_attendance", isGPSAttendance, "zones", zones, "designations", designations,
				"require_designations", requireDesignations, "departments", departments);
	}

	// (none)
	public TotalOfficerResult getTotalOfficer() throws NetworkException {
		return post("getTotalOfficer", TotalOfficerResult.class);
	}

	// no_days, report_type
	public TotalOfficerResult getTotalInActiveOfficer(String noDays, String reportType) throws NetworkException {
		return post("getTotalInActiveOfficer", TotalOfficerResult.class, "no_days", noDays, "report_type", reportType);
	}

	// zone_id, ward_id, designation, role, type, no_days, report_type
	public FetchUserResult getOfficerByDesignation(String zoneId, String wardId, String designation, String role,
												   String type, String noDays, String reportType)
			throws NetworkException {
		return post("getOfficerByDesignation", FetchUserResult.class, "zone_id", zoneId, "ward_id", wardId,
				"designation", designation, "role", role, "type", type, "no_days", noDays, "report_type", reportType);
	}

	// zone_name, ward_name, departments[], user_codes[], filter_type
	public FetchUserResult getUsersByRole(String zoneName, String wardName, ArrayList<String> departmentIds,
										  ArrayList<String> userCodes, String filterType) throws NetworkException {
		return post("getUsersByRole", FetchUserResult.class, "zone_name", zoneName, "ward_name", wardName,
				"departments", departmentIds, "user_codes", userCodes, "filter_type", filterType);
	}

	// start_date, end_date, aggregate_by
	public ConsolidatedReportResult getConsolidatedReport(String startDate, String endDate, String aggregateBy)
			throws NetworkException {
		return post("getConsolidatedReport", ConsolidatedReportResult.class, "start_date", startDate,
				"end_date", endDate, "aggregate_by", aggregateBy);
	}

	// ---------------------------------------------------------------- attendance

	// latitude, longitude, address, notes, type, selfie (file), purpose (JSON)
	public SimpleResult markAttendance(LatLng location, String address, String notes, String type, String selfiePath,
									   AttendancePurpose purpose) throws NetworkException {
		return upload("markAttendance", SimpleResult.class, fileList(localFile(selfiePath)), fieldList("selfie"), false,
				"location", location, "address", address, "notes", notes, "type", type,
				"purpose", purpose == null ? null : gson.toJson(purpose));
	}

	// latitude, longitude
	public IsOfficeLocationResult checkOficeLocation(LatLng location) throws NetworkException {
		return post("checkOficeLocation", IsOfficeLocationResult.class, "location", location);
	}

	// start_date, end_date, type
	public AttendanceListResult getAttendanceLog(String startDate, String endDate, String type) throws NetworkException {
		return post("getAttendanceLog", AttendanceListResult.class, "start_date", startDate, "end_date", endDate,
				"type", type);
	}

	// attendance_id
	public SimpleResult deleteAttendance(String attendanceId) throws NetworkException {
		return post("deleteAttendance", SimpleResult.class, "attendance_id", attendanceId);
	}

	// (none)
	public AttendanceTimeResult getAttendanceTimings() throws NetworkException {
		return post("getAttendanceTimings", AttendanceTimeResult.class);
	}

	// offices[], date, zones[], type
	public WhosInResult whosin(List<String> offices, String date, List<String> zones, String type)
			throws NetworkException {
		return post("whosin", WhosInResult.class, "offices", offices, "date", date, "zones", zones, "type", type);
	}

	// ---------------------------------------------------------------- projects and documents

	// the project's name/value lists, mode (0 create, 1 edit, 2 delete), project_id
	public SimpleResult createProject(List<String> names, List<String> values, int mode, String projectId)
			throws NetworkException {
		return postNameValues("createProject", SimpleResult.class, names, values, "mode", mode, "project_id", projectId);
	}

	// the search name/value lists, page
	public ProjectListResult searchProject(List<String> names, List<String> values, int page) throws NetworkException {
		return postNameValues("searchProject", ProjectListResult.class, names, values, "page", page);
	}

	// (none)
	public ProjectStatisticsResult fetchProjectStatistics() throws NetworkException {
		return post("fetchProjectStatistics", ProjectStatisticsResult.class);
	}

	// project_id
	public ProjectStatusResult checkProjectStatus(String projectId) throws NetworkException {
		return post("checkProjectStatus", ProjectStatusResult.class, "project_id", projectId);
	}

	// the report's name/value lists (photos among them; the fix is in them as projecttracking[latitude/longitude])
	public SimpleResult createProgressTracking(List<String> names, List<String> values, Location location)
			throws NetworkException {
		return postNameValues("createProgressTracking", SimpleResult.class, names, values);
	}

	// the name/value lists (project_tracking_id, financial progress)
	public SimpleResult addFinancialProgress(List<String> names, List<String> values) throws NetworkException {
		return postNameValues("addFinancialProgress", SimpleResult.class, names, values);
	}

	// type, id (project tracking id, or notification id)
	public ProjectTrackingDetailResult getProjectTrackignDetail(String type, String id) throws NetworkException {
		return post("getProjectTrackignDetail", ProjectTrackingDetailResult.class, "type", type, "id", id);
	}

	// project_tracking_id
	public SimpleResult deleteProjectTracking(String projectTrackingId) throws NetworkException {
		return post("deleteProjectTracking", SimpleResult.class, "project_tracking_id", projectTrackingId);
	}

	// start_date, end_date, page, zones[], projects[], type, user_id, sort
	public ProjectTrackingReportListResult searchProjectTracking(String startDate, String endDate, int page,
																 List<String> zones, List<String> projects, String type,
																 String userId, String sort) throws NetworkException {
		return post("searchProjectTracking", ProjectTrackingReportListResult.class, "start_date", startDate,
				"end_date", endDate, "page", page, "zones", zones, "projects", projects, "type", type,
				"user_id", userId, "sort", sort);
	}

	// page
	public DocumentListResult getDocuments(int page) throws NetworkException {
		return post("getDocuments", DocumentListResult.class, "page", page);
	}

	// the document's name/value lists (photos among them), latitude, longitude
	public SimpleResult createDocument(List<String> names, List<String> values, Location location)
			throws NetworkException {
		return postNameValues("createDocument", SimpleResult.class, names, values, "location", location);
	}

	// start_date, end_date, page, document_type_id
	public YojanaReportsResult searchDocuments(String startDate, String endDate, int page, String documentTypeId)
			throws NetworkException {
		return post("searchDocuments", YojanaReportsResult.class, "start_date", startDate, "end_date", endDate,
				"page", page, "document_type_id", documentTypeId);
	}

	// ---------------------------------------------------------------- check posts and passes

	// the 70 fields of the check-post form, by these names in this order (dc_ = delivery challan):
	// dc_stockiest, dc_passcode, dc_delivery_challan_no, dc_stockiest_reg_no, dc_village_survey_no,
	// dc_tin_no, dc_village_pincode, dc_purchaser, dc_mineral_grade, dc_district, dc_block_code,
	// dc_initial_qty, dc_duration, dc_driver_name, dc_license_number, dc_vehicle_type, dc_mineral_name,
	// dc_destination_address, dc_grade, dc_journey_start_date, dc_journey_end_date, dc_vehicle_number,
	// dc_issue_date_time, dc_print_date_time, dc_print_occurance, dc_status, dc_lat_lng,
	// dc_stockiest_code, lease_holder, lease_holder_name, royalty_passcode, lease_type,
	// lease_holder_balance, village_survey_no, district, block_code, initial_qty, deducted_amount,
	// distance, transport_duration, driver_name, license_number, vehicle_type, mineral_name,
	// purchaser_name, purchaser_district, purchaser_block, print_occurances, weigh_bridge_name,
	// weigh_bridge_district, weigh_bridge_block, grade, journey_start_date, journey_end_date,
	// vehicle_no, driver_mobile, issue_date_time, lease_expiry_date, print_date_time, status,
	// destination_address, transporter_name, lat_lng, rp_verified, dc_verified, remark,
	// rp_verification_failed_reason, dc_verification_failed_reason, latitude, longitude.
	// A failed connection gives null (its caller catches nothing).
	public SimpleResult createCheckPostReport(String dcStockiest, String dcPasscode, String dcDeliveryChallanNo,
			String dcStockeistRegNo, String cVillageSurveyNo, String dcTinNo, String dcVillagePincode,
			String dcPurchaser, String dcMineralGrade, String dcDistrict, String dcBlockCode, String dcInitialalQty,
			String dcDuration, String dcDriverNAme, String dcLicenseNumber, String dcVehicleType, String dcMineralName,
			String dcDestinationAddress, String dcGrade, String dcJourneyStartDate, String dcJourneyEndDate,
			String dcVehiclNumber, String dcIssuedateTime, String dcPrintDateTime, String dcPrintOccurance,
			String dcStatus, String dcLatLng, String dcStockiestCode, String leaseHolder, String leaseHolderName,
			String royaltyPasscode, String leaseType, String leaseHolderBalance, String villageSurveyNo,
			String district, String blockCode, String initialQty, String desuctedAmount, String distance,
			String transportDuration, String driverName, String licenseNumber, String vehicleType, String mineralName,
			String purchaserName, String purchaserDistrict, String purchaserBlock, String printOccurances,
			String weighBridgeName, String weighBridgeDistrict, String weighBridgeBlock, String grade,
			String journeyStartDate, String journeyEndDate, String vehicleNo, String driverMob, String issueDateTime,
			String leaseExpiryDate, String printDateTime, String status, String destinationAddress,
			String transporterName, String latLng, String rpVerified, String dcVerified, String remark,
			String rpVeriFailedReason, String dcVeriFailedReason, String latitude, String longitude) {
		try {
			return post("createCheckPostReport", SimpleResult.class, "dc_stockiest", dcStockiest,
					"dc_passcode", dcPasscode, "dc_delivery_challan_no", dcDeliveryChallanNo,
					"dc_stockiest_reg_no", dcStockeistRegNo, "dc_village_survey_no", cVillageSurveyNo,
					"dc_tin_no", dcTinNo, "dc_village_pincode", dcVillagePincode, "dc_purchaser", dcPurchaser,
					"dc_mineral_grade", dcMineralGrade, "dc_district", dcDistrict, "dc_block_code", dcBlockCode,
					"dc_initial_qty", dcInitialalQty, "dc_duration", dcDuration, "dc_driver_name", dcDriverNAme,
					"dc_license_number", dcLicenseNumber, "dc_vehicle_type", dcVehicleType,
					"dc_mineral_name", dcMineralName, "dc_destination_address", dcDestinationAddress,
					"dc_grade", dcGrade, "dc_journey_start_date", dcJourneyStartDate,
					"dc_journey_end_date", dcJourneyEndDate, "dc_vehicle_number", dcVehiclNumber,
					"dc_issue_date_time", dcIssuedateTime, "dc_print_date_time", dcPrintDateTime,
					"dc_print_occurance", dcPrintOccurance, "dc_status", dcStatus, "dc_lat_lng", dcLatLng,
					"dc_stockiest_code", dcStockiestCode, "lease_holder", leaseHolder,
					"lease_holder_name", leaseHolderName, "royalty_passcode", royaltyPasscode, "lease_type", leaseType,
					"lease_holder_balance", leaseHolderBalance, "village_survey_no", villageSurveyNo,
					"district", district, "block_code", blockCode, "initial_qty", initialQty,
					"deducted_amount", desuctedAmount, "distance", distance, "transport_duration", transportDuration,
					"driver_name", driverName, "license_number", licenseNumber, "vehicle_type", vehicleType,
					"mineral_name", mineralName, "purchaser_name", purchaserName,
					"purchaser_district", purchaserDistrict, "purchaser_block", purchaserBlock,
					"print_occurances", printOccurances, "weigh_bridge_name", weighBridgeName,
					"weigh_bridge_district", weighBridgeDistrict, "weigh_bridge_block", weighBridgeBlock,
					"grade", grade, "journey_start_date", journeyStartDate, "journey_end_date", journeyEndDate,
					"vehicle_no", vehicleNo, "driver_mobile", driverMob, "issue_date_time", issueDateTime,
					"lease_expiry_date", leaseExpiryDate, "print_date_time", printDateTime, "status", status,
					"destination_address", destinationAddress, "transporter_name", transporterName,
					"lat_lng", latLng, "rp_verified", rpVerified, "dc_verified", dcVerified, "remark", remark,
					"rp_verification_failed_reason", rpVeriFailedReason,
					"dc_verification_failed_reason", dcVeriFailedReason, "latitude", latitude,
					"longitude", longitude);
		} catch (NetworkException e) {
			LogTag.e("createCheckPostReport failed", e);
			return null;
		}
	}

	// type (mine/staff), start_date, end_date, page
	public CheckPostListResult getCheckPostReports(String type, String startDate, String endDate, int page)
			throws NetworkException {
		return post("getCheckPostReports", CheckPostListResult.class, "type", type, "start_date", startDate,
				"end_date", endDate, "page", page);
	}

	// code, challan_check (true: a delivery challan code, false: a royalty pass code)
	public SimpleResult roadCheckingChallanExistsOrNot(String code, boolean challanCheck) throws NetworkException {
		return post("roadCheckingChallanExistsOrNot", SimpleResult.class, "code", code, "challan_check", challanCheck);
	}

	// code, machine_id
	public VerifyDCPassCodeResult verifyDCPassCode(String code, String machineId) throws NetworkException {
		return post("verifyDCPassCode", VerifyDCPassCodeResult.class, "code", code, "machine_id", machineId);
	}

	// vehicle_number, machine_id
	public VerifyDCPassCodeResult verifyDCPassVehicleEntry(String vehicleNumber, String machineId)
			throws NetworkException {
		return post("verifyDCPassVehicleEntry", VerifyDCPassCodeResult.class, "vehicle_number", vehicleNumber,
				"machine_id", machineId);
	}

	// code, machine_id
	public VerifyRoyalPassCodeResult verifyRoyalPassCode(String code, String machineId) throws NetworkException {
		return post("verifyRoyalPassCode", VerifyRoyalPassCodeResult.class, "code", code, "machine_id", machineId);
	}

	// vehicle_number, machine_id
	public VerifyRoyalPassCodeResult verifyRoyalPassVehicleEntry(String vehicleNumber, String machineId)
			throws NetworkException {
		return post("verifyRoyalPassVehicleEntry", VerifyRoyalPassCodeResult.class, "vehicle_number", vehicleNumber,
				"machine_id", machineId);
	}

	// ---------------------------------------------------------------- road check-in

	// data (the RoadInspection as JSON, with its challan, royalty pass and local photos), date (UTC)
	public RoadCheckinEntryResult roadCheckinEntry(RoadInspection roadInspection, String date) throws NetworkException {
		return postObject("roadCheckinEntry", RoadCheckinEntryResult.class, DATA, roadInspection, "date", date);
	}

	// start_date, end_date, page, zones[], type, sort, user_id, zone_id, designation, challan_type,
	// royalty_pass_status, overload_status, search_term
	public RoadCheckinListResult searchRoadCheckin(String startDate, String endDate, int page, List<String> zones,
												   String type, String sort, String userId, String zoneId,
												   String designation, String challanType, String royaltyPassStatus,
												   String overloadStatus, String searchTerm) throws NetworkException {
		return post("searchRoadCheckin", RoadCheckinListResult.class, "start_date", startDate, "end_date", endDate,
				"page", page, "zones", zones, "type", type, "sort", sort, "user_id", userId, "zone_id", zoneId,
				"designation", designation, "challan_type", challanType, "royalty_pass_status", royaltyPassStatus,
				"overload_status", overloadStatus, "search_term", searchTerm);
	}

	// spot_report_id, notification_id
	public RoadCheckinDetailResult roadCheckinDetail(String spotReportId, String notificationId)
			throws NetworkException {
		return post("roadCheckinDetail", RoadCheckinDetailResult.class, "spot_report_id", spotReportId,
				"notification_id", notificationId);
	}

	// ---------------------------------------------------------------- flying squad

	// data (the FSOrder as JSON, with its local order and complaint photos)
	public SimpleResult createFSOrder(FSOrder fsOrder) throws NetworkException {
		return postObject("createFSOrder", SimpleResult.class, DATA, fsOrder);
	}

	// order_id
	public SimpleResult deleteFSOrder(String orderId) throws NetworkException {
		return post("deleteFSOrder", SimpleResult.class, "order_id", orderId);
	}

	// start_date, end_date, page, option_search, type, assign_to_me
	public FSOrderResult searchFSOrder(String startDate, String endDate, int page, String optionSearch, String type,
									   boolean assignToMe) throws NetworkException {
		return post("searchFSOrder", FSOrderResult.class, "start_date", startDate, "end_date", endDate, "page", page,
				"option_search", optionSearch, "type", type, "assign_to_me", assignToMe);
	}

	// order_id, notification_id
	public FSOrderDetailResult getFSOrderDetail(String orderId, String notificationId) throws NetworkException {
		return post("getFSOrderDetail", FSOrderDetailResult.class, "order_id", orderId,
				"notification_id", notificationId);
	}

	// data (the FSReport as JSON, with its local photos), offline_date
	public SimpleResult createFSReport(FSReport fsReport, String offlineDate) throws NetworkException {
		return postObject("createFSReport", SimpleResult.class, DATA, fsReport, "offline_date", offlineDate);
	}

	// start_date, end_date, page, zones[], option_search, type, user_id, order_id, show_map,
	// designation, zone_id
	public FSReportResult searchFSReport(String startDate, String endDate, int page, List<String> zones,
										 String optionSearch, String type, String userId, String orderId,
										 boolean showMap, String designation, String zoneId) throws NetworkException {
		return post("searchFSReport", FSReportResult.class, "start_date", startDate, "end_date", endDate,
				"page", page, "zones", zones, "option_search", optionSearch, "type", type, "user_id", userId,
				"order_id", orderId, "show_map", showMap, "designation", designation, "zone_id", zoneId);
	}

	// report_id, notification_id
	public FSReportDetailResult getFSReportDetail(String reportId, String notificationId) throws NetworkException {
		return post("getFSReportDetail", FSReportDetailResult.class, "report_id", reportId,
				"notification_id", notificationId);
	}

	// ---------------------------------------------------------------- leases

	// data (the InnerLease as JSON, with its local photos), other_photos (JSON list, with their local
	// files under "other_photos[i]..."), type ("" create/edit, "update_lease_photo", ...)
	public SimpleResult createLease(InnerLease lease, List<InnerOtherImage> otherPhotos, String type)
			throws NetworkException {
		List<File> files = new ArrayList<File>();
		List<String> fields = new ArrayList<String>();
		JsonElement photos = gson.toJsonTree(otherPhotos == null ? new ArrayList<InnerOtherImage>() : otherPhotos);
		collectFiles(photos, "other_photos", files, fields);
		JsonElement tree = gson.toJsonTree(lease);
		collectFiles(tree, DATA, files, fields);
		return upload("createLease", SimpleResult.class, files, fields, false, DATA, tree.toString(),
				"other_photos", photos.toString(), "type", type);
	}

	// pillars (JSON list, with their local photos), lease_id, area
	public SimpleResult addEditPillar(List<Pillar> pillars, String leaseId, double area) throws NetworkException {
		return postObject("addEditPillar", SimpleResult.class, "pillars", pillars, "lease_id", leaseId, "area", area);
	}

	// lease_id, photo_id (no photo_id: the whole lease)
	public SimpleResult deleteLease(String leaseId, String photoId) throws NetworkException {
		return post("deleteLease", SimpleResult.class, "lease_id", leaseId, "photo_id", photoId);
	}

	// lease_id, pillar_id
	public SimpleResult deletePillar(String leaseId, String pillarId) throws NetworkException {
		return post("deletePillar", SimpleResult.class, "lease_id", leaseId, "pillar_id", pillarId);
	}

	// type, option_search, search_type (Lease/Stockiest), start_date, end_date, page, zones[], minerals[]
	public LeaseListResult searchLease(String type, String optionSearch, String searchType, String startDate,
									   String endDate, int page, List<String> zones, List<String> minerals)
			throws NetworkException {
		return post("searchLease", LeaseListResult.class, "type", type, "option_search", optionSearch,
				"search_type", searchType, "start_date", startDate, "end_date", endDate, "page", page,
				"zones", zones, "minerals", minerals);
	}

	// lease_id, notification_id
	public LeaseDetailResult getLeaseDetail(String leaseId, String notificationId) throws NetworkException {
		return post("getLeaseDetail", LeaseDetailResult.class, "lease_id", leaseId, "notification_id", notificationId);
	}

	// data (the LeaseInspection as JSON, with its local photos), offline_date
	public SimpleResult addLeaseInspection(LeaseInspection leaseInspection, String offlineDate)
			throws NetworkException {
		return postObject("addLeaseInspection", SimpleResult.class, DATA, leaseInspection, "offline_date", offlineDate);
	}

	// type, start_date, end_date, sort, user_id, designation, zone_id, lease_id, zones[], page, show_map
	public LeaseReportListResult searchLeaseReport(String type, String startDate, String endDate, String sort,
												   String userId, String designation, String zoneId, String leaseId,
												   List<String> zones, int page, boolean showMap)
			throws NetworkException {
		return post("searchLeaseReport", LeaseReportListResult.class, "type", type, "start_date", startDate,
				"end_date", endDate, "sort", sort, "user_id", userId, "designation", designation, "zone_id", zoneId,
				"lease_id", leaseId, "zones", zones, "page", page, "show_map", showMap);
	}

	// report_id, notification_id
	public LeaseReportDetailResult getLeaseReportDetail(String reportId, String notificationId)
			throws NetworkException {
		String json = postForText("getLeaseReportDetail", "report_id", reportId, "notification_id", notificationId);
		LeaseReportDetailResult result = parse(json, LeaseReportDetailResult.class);
		if (result != null)
			result.setReponseString(json);
		return result;
	}

	// ---------------------------------------------------------------- spot applications and technical reports

	// data (the Spotapplication as JSON, with its local photos)
	public SpotApplicationResult createSpotInspection(Spotapplication spotApplication) throws NetworkException {
		return postObject("createSpotInspection", SpotApplicationResult.class, DATA, spotApplication);
	}

	// type, sort, start_date, end_date, page, minerals[] (names), zones[]
	public SpotApplicationListResult searchSpotApplication(String type, String sort, String startDate, String endDate,
														   int page, List<String> minerals, List<String> zones)
			throws NetworkException {
		return post("searchSpotApplication", SpotApplicationListResult.class, "type", type, "sort", sort,
				"start_date", startDate, "end_date", endDate, "page", page, "minerals", minerals, "zones", zones);
	}

	// spot_application_id
	public SimpleResult deleteSpotApplication(String spotApplicationId) throws NetworkException {
		return post("deleteSpotApplication", SimpleResult.class, "spot_application_id", spotApplicationId);
	}

	// data (the Leasetechnicalreports as JSON, with its local photos), date (UTC)
	public LeasetechnicalreportsResult createLeaseTechnicalReport(Leasetechnicalreports report, String date)
			throws NetworkException {
		return postObject("createLeaseTechnicalReport", LeasetechnicalreportsResult.class, DATA, report, "date", date);
	}

	// report_id, notification_id
	public LeasetechnicalreportsResult getLeaseTechnicalReportDetail(String reportId, String notificationId)
			throws NetworkException {
		return post("getLeaseTechnicalReportDetail", LeasetechnicalreportsResult.class, "report_id", reportId,
				"notification_id", notificationId);
	}

	// type, lease_type, search_term, zones[], application_ids[]
	public leaseTeachnicleSearchResult searchLeaseTechnicalReport(String type, String leaseType, String searchTerm,
																  List<String> zones, List<String> applicationIds)
			throws NetworkException {
		return post("searchLeaseTechnicalReport", leaseTeachnicleSearchResult.class, "type", type,
				"lease_type", leaseType, "search_term", searchTerm, "zones", zones, "application_ids", applicationIds);
	}

	// ---------------------------------------------------------------- quarry permits and stockiests

	// data (the QuarryPermit as JSON, with its local photos), offline_date
	public SimpleResult addPermitInspection(QuarryPermit permit, String offlineDate) throws NetworkException {
		return postObject("addPermitInspection", SimpleResult.class, DATA, permit, "offline_date", offlineDate);
	}

	// type, zones[], start_date, end_date, page, search_term, sort, notice_report, excavation_type,
	// minerals_used, excavation_after_permit, deviation_type, user_id, designation, zone_id
	public PermitInspectionListResult searchQuarryPermitReport(String type, List<String> zones, String startDate,
			String endDate, int page, String searchTerm, String sort, String noticeReport, String excavationType,
			String mineralsUsed, String excavationAfterPermit, String deviationType, String userId,
			String designation, String zoneId) throws NetworkException {
		return post("searchQuarryPermitReport", PermitInspectionListResult.class, "type", type, "zones", zones,
				"start_date", startDate, "end_date", endDate, "page", page, "search_term", searchTerm, "sort", sort,
				"notice_report", noticeReport, "excavation_type", excavationType, "minerals_used", mineralsUsed,
				"excavation_after_permit", excavationAfterPermit, "deviation_type", deviationType, "user_id", userId,
				"designation", designation, "zone_id", zoneId);
	}

	// report_id, notification_id
	public QuarryPermitDetailResult QuarryPermitReportDetail(String reportId, String notificationId)
			throws NetworkException {
		String json = postForText("QuarryPermitReportDetail", "report_id", reportId, "notification_id", notificationId);
		QuarryPermitDetailResult result = parse(json, QuarryPermitDetailResult.class);
		if (result != null)
			result.setResponseString(json);
		return result;
	}

	// data (the Stokiest as JSON, with its local photos), offline_date
	public SimpleResult addStockiestInspection(Stokiest stokiest, String offlineDate) throws NetworkException {
		return postObject("addStockiestInspection", SimpleResult.class, DATA, stokiest, "offline_date", offlineDate);
	}

	// type, zones[], start_date, end_date, page, search_term, sort, notice_report,
	// delivery_challan_type, deviation_type, user_id, designation, zone_id
	public StockiestListResult searchStockiestReport(String type, List<String> zones, String startDate, String endDate,
			int page, String searchTerm, String sort, String noticeReport, String deliveryChallanType,
			String deviationType, String userId, String designation, String zoneId) throws NetworkException {
		return post("searchStockiestReport", StockiestListResult.class, "type", type, "zones", zones,
				"start_date", startDate, "end_date", endDate, "page", page, "search_term", searchTerm, "sort", sort,
				"notice_report", noticeReport, "delivery_challan_type", deliveryChallanType,
				"deviation_type", deviationType, "user_id", userId, "designation", designation, "zone_id", zoneId);
	}

	// report_id, notification_id
	public StockiestDetailResult StokiestReportDetail(String reportId, String notificationId)
			throws NetworkException {
		String json = postForText("StokiestReportDetail", "report_id", reportId, "notification_id", notificationId);
		StockiestDetailResult result = parse(json, StockiestDetailResult.class);
		if (result != null)
			result.setResponseString(json);
		return result;
	}
}
