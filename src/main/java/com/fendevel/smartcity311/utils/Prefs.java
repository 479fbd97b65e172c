/*
 * Keeps the app's settings and cached session data in one SharedPreferences store, with one
 * accessor pair per key. Each setter writes its key and calls commit() straight away. Each getter
 * reads that key with a fixed default: false, "", 0 or null in most cases, but true for first
 * launch and app-rated, and 1 for the last queried page. The menu list, user info, module actions
 * and vacation date are stored as Gson JSON strings and rebuilt on read. The app id read depends
 * on the stored user role, and setAppId also copies the value into the static UMApp.APP_ID.
 */
package com.fendevel.smartcity311.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.ModuleAction;
import com.fendevel.smartcity311.model.VacationDate;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.network.result.InnerUser;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Prefs {
    /**
     * Each string value in this block is the key saved on disk. Renaming the Java field does no
     * harm. Changing the quoted text cuts off data saved by earlier runs, because the getter then
     * finds nothing and returns its default.
     */
    private String FIRST_LAUNCH_KEY = "first_launch";
    private String IS_LOGGED = "is_logged";
    private String IS_SOCIAL_LOGGED = "is_social_logged";
    private String SESSION_ID = "session_id";
    private String APP_ID = "app_id";
    private String APP_NAME = "app_name";
    private String USER_FIRSTNAME = "user_firstname";
    private String USER_LASTNAME = "user_lastname";
    private String USER_DESIGNATION = "user_designation";
    private String USER_AVATAR = "user_avatar";
    private String USER_ZONE = "user_zone";
    private String USER_WARD = "user_ward";
    private String USER_MOBILE_NUMBER = "user_mobile_number";
    private String USER_NEW_MOBILE_NUMBER = "user_new_mobile_number";
    private String USER_MOBILE_NUMBER_VERIFIED = "user_mobile_number_verified";
    private String USER_MOBILE_NUMBER_EDITED_VERIFIED = "user_mobile_number_edited_verified";
    private String USER_EMAIL = "user_email";
    private String LAST_EMAIL = "last_email";
    private String USER_ALTERNATE_EMAIL = "user_alternate_email";
    private String USER_ID = "user_id";
    private String USER_ROLE = "user_role";
    /**
     * These three paging values work together. Before anything is stored, the last queried page
     * reads as 1 while the last received page and page count read as 0.
     */
    private String LAST_QUERIED_PAGE = "last_queried_page";
    private String LAST_RECEIVED_PAGE = "last_received_page";
    private String PAGES_COUNT = "pages_count";
    private String LAST_UPDATED = "last_updated";
    private String SAVED_TITLE = "saved_title";
    private String SAVED_DESCRIPTION = "saved_description";
    private String NO_ISSUES_DISPLAY = "no_issues_display";
    private String TUTORIAL_SHOWN = "tutorial_shown";
    private String GCM_REG_ID = "gcm_reg_id";
    private String PROPERTY_APP_VERSION = "app_version";
    private String LAST_UPGRADE_CALL = "last_upgrade_call";
    private String LAST_RATING_CALL = "last_rating_call";
    private String IS_APPLICATION_RATED = "is_application_rated";
    private String IS_LOOKUP_SYNCED = "is_lookup_synced";
    private String IS_GPS_ATTENDANCE_ENABLE = "is_gps_attendance_enable";
    private String IS_ROAD_CHECKING_ENABLE = "is_road_checking_enable";
    private String IS_PROJECT_MONITORING_ENABLE = "is_project_monitoring_enable";
    private String IS_SHOW_DEPARTMENT_WHOISIN = "is_show_department_who_is_in";
    private String IS_VACATION_MODE_ENABLE = "is_vacation_mode_enable";
    private String VIDEO_FOR_CITIZEN_ISSUE = "video_for_citizen_issue";
    private String VIDEO_FOR_FIELD_REPORT = "video_for_field_report";
    private String VIDEO_FOR_RCF = "video_for_rcf";
    private String CATEGORY_UPGRADE_COUNT = "category_upgrade_count";
    private String ZONE_UPGRADE_COUNT = "zone_upgrade_count";
    private String OFFICE_UPGRADE_COUNT = "office_upgrade_count";
    private String DEPT_UPGRADE_COUNT = "department_upgrade_count";
    private String MINERAL_UPGRADE_COUNT = "mineral_upgrade_count";
    private String DESIGNATION_UPGRADE_COUNT = "designation_upgrade_count";
    private String MODULE_ACTION_UPGRADE_COUNT = "module_action_upgrade_count";
    /**
     * The saved key text here and on the next line is not the same as the field name. Existing
     * data lives under the quoted text, so look it up by that text and not by the field name.
     */
    private String VENDER_SPACE_UPGRADE_COUNT = "vendor_status_upgrade";
    private String VENDER_RELATION_UPGRADE_COUNT = "vendor_relation_upgrade";
    private String ATTENDANCE_PURPOSE_UPGRADE = "attendance_purpose_upgrade";
    private String CHANNEL_UPGRADE_COUNT = "channel_upgrade_count";
    private String ISSUE_PRIORITY_UPGRADE_COUNT = "issuepriority_upgrade_count";
    private String ISSUE_STATUS_UPGRADE_COUNT = "issuestatus_upgrade_count";
    private String ISSUE_TAG_UPGRADE_COUNT = "issuetag_upgrade_count";
    private String LEAVE_TYPE_UPGRADE_COUNT = "leave_type_upgrade_count";
    private String USER_ROLE_UPGRADE_COUNT = "user_role_upgrade_count";
    private String TASK_CATEGORY_UPGRADE_COUNT = "task_category_upgrade";
    private String TASK_STATUS_UPGRADE_COUNT = "task_status_upgrade";
    private String TUTORIAL_POINT2_SHOWN = "tutorial_point2_shown";
    private String ASK_FOR_CATEGORY = "ask_for_category";
    private String USERNAME_CATEGORY_PREFERENCE = "username_category_preference";
    private String USERNAME_LEASE_PREFERENCE = "username_lease_preference";
    private String USERNAME_HAWKER_PREFERENCE = "username_hawker_preference";
    private String IS_OFFLINE_MODE = "is_offline_mode";
    private String IS_FIELD_REPORT_OFFLINE_MODE = "is_field_report_offline_mode";
    private String IS_SPOT_REPORT_OFFLINE_MODE = "is_spot_report_offline_mode";
    /**
     * The stored key text is spelled differently from the field name. Flags already saved by
     * installed copies sit under this exact text, so keep it unchanged.
     */
    private String IS_STOCKIEST_REPORT_OFFLINE_MODE = "is_stokiest_report_offline_mode";
    private String IS_ROAD_REPORT_OFFLINE_MODE = "is_road_report_offline_mode";
    private String IS_QUARRYPERMIT_OFFLINE_MODE = "is_quarrypermit_report_offline_mode";
    private String IS_LEASE_REPORT_OFFLINE_MODE = "is_lease_report_offline_mode";
    private String IS_FS_REPORT_OFFLINE_MODE = "is_fs_report_offline_mode";
    private String MENU_LIST = "menu_list";
    private String USER_INFO = "user_info";
    private String CITY_APP_ID = "city_app_id";
    /**
     * The dot in these keys is just a character in the key. SharedPreferences treats the whole
     * string as one flat key, with no grouping.
     */
    private String CHALLANSTAUS="mineguard.challanstatus";
    private String ROYALPASSSTAUS="mineguard.royalpassstatus";
    private String OVERLOADEDSTAUS="mineguard.overloadedstatus";
    private String LEASETYPE="spotleasetype";
    private String STOCKIESTTYPE="spotstockiesttype";
    private String QUARRYPERMITTYPE="quarrypermittype";
    private String QUARRYPERMITDEVIATIONTYPE="permitdeviation";
    private String PERMITEXCAVATIONTYPE="permitexcavation";
    private String PERMITEXCAVATIONAFTERPERMITTYPE="permitexcavationafterpermit";
    private String PERMITMINERALUSEDTYPE="permitmineralused";
    private String STOCKIESTDEVIATIONTYPE="stockiestdeviation";
    private String STOCKIESTDELIVARYCHALLANTYPE="stockiestdelivarychallan";
    private String SEARCHHISTORY="spotsearchhistory";
    private String CHALLANFILTERAPPLIED="mineguard.challanFilterApplied";
    /**
     * Both keys hold Gson JSON text, not plain values. They are written and read only through the
     * serialising accessors further down.
     */
    private String MODULE_WISE_ACTION = "module_wise_action";
    private String VACATION_DATES = "vacation_date";

    /**
     * Keeps the given SharedPreferences as the single backing store; it is not copied. Every
     * accessor goes through this reference, so passing null makes the first accessor call throw a
     * NullPointerException.
     */
    public Prefs(SharedPreferences prefs){
        setPrefs(prefs);
    }

    /**
     * Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false) has
     * been committed.
     */
    public boolean isFirstLaunch() {
        return getPrefs().getBoolean(FIRST_LAUNCH_KEY, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        // commit() writes to disk synchronously and blocks the calling thread until the write
        // finishes. Its boolean success result is not checked here or in any other setter, so
        // callers get no signal if a write fails.
        getPrefs().edit().putBoolean(FIRST_LAUNCH_KEY, firstLaunch).commit();
    }

    /**
     * This feature switch and the others down to the GPS attendance flag all default to false. A
     * feature therefore stays off until its setter has stored true.
     */
    public boolean isRoadCheckingEnable() {
        return getPrefs().getBoolean(IS_ROAD_CHECKING_ENABLE, false);
    }

    public void setRoadCheckingEnable(boolean rcfEnable) {
        getPrefs().edit().putBoolean(IS_ROAD_CHECKING_ENABLE, rcfEnable).commit();
    }

    public boolean isProjectMontitoringEnable() {
        return getPrefs().getBoolean(IS_PROJECT_MONITORING_ENABLE, false);
    }

    public void setProjectMontitoringEnable(boolean projectMonitoring) {
        getPrefs().edit().putBoolean(IS_PROJECT_MONITORING_ENABLE, projectMonitoring).commit();
    }

    public boolean isShowDepartmentWhoIsIn() {
        return getPrefs().getBoolean(IS_SHOW_DEPARTMENT_WHOISIN, false);
    }

    public void setIsShowDepartmentWhoIsIn(boolean sysConfig) {
        getPrefs().edit().putBoolean(IS_SHOW_DEPARTMENT_WHOISIN, sysConfig).commit();
    }

    public boolean isVideo_for_rcf() {
        return getPrefs().getBoolean(VIDEO_FOR_RCF, false);
    }

    public void setVideo_for_rcf(boolean video_for_rcf) {
        getPrefs().edit().putBoolean(VIDEO_FOR_RCF, video_for_rcf).commit();
    }

    public boolean isVideo_for_field_report() {
        return getPrefs().getBoolean(VIDEO_FOR_FIELD_REPORT, false);
    }

    public void setVideo_for_field_report(boolean video_for_field_report) {
        getPrefs().edit().putBoolean(VIDEO_FOR_FIELD_REPORT, video_for_field_report).commit();
    }

    public boolean isVideo_for_citizen_issue() {
        return getPrefs().getBoolean(VIDEO_FOR_CITIZEN_ISSUE, false);
    }

    public void setVideo_for_citizen_issue(boolean video_for_citizen_issue) {
        getPrefs().edit().putBoolean(VIDEO_FOR_CITIZEN_ISSUE, video_for_citizen_issue).commit();
    }

    public boolean isGpsAttendanceEnable() {
        return getPrefs().getBoolean(IS_GPS_ATTENDANCE_ENABLE, false);
    }

    public void setGpsAttendanceEnable(boolean gpsAttendanceEnable) {
        getPrefs().edit().putBoolean(IS_GPS_ATTENDANCE_ENABLE, gpsAttendanceEnable).commit();
    }

    /**
     * Reads false until setLookupSynced(true) has been stored, so a fresh install counts as not
     * yet synced.
     */
    public boolean isLookupSynced() {
        return getPrefs().getBoolean(IS_LOOKUP_SYNCED, false);
    }

    public void setLookupSynced(boolean lookupSynced) {
        getPrefs().edit().putBoolean(IS_LOOKUP_SYNCED, lookupSynced).commit();
    }

    /**
     * Unlike most flags here, this one defaults to true. If nothing has been stored, the app
     * already counts as rated, and only an explicit setApplicationRated(false) makes this return
     * false.
     */
    public boolean isApplicationRated() {
        return getPrefs().getBoolean(IS_APPLICATION_RATED, true);
    }

    public void setApplicationRated(boolean isApplicationRated) {
        getPrefs().edit().putBoolean(IS_APPLICATION_RATED, isApplicationRated).commit();
    }

    /**
     * Returns false when nothing has been stored. A fresh install or a cleared store therefore
     * reads as logged out.
     */
    public boolean isLogged() {
        return getPrefs().getBoolean(IS_LOGGED, false);
    }

    public void setLogged(boolean logged) {
        getPrefs().edit().putBoolean(IS_LOGGED, logged).commit();
    }

    public boolean isSocialLogged() {
        return getPrefs().getBoolean(IS_SOCIAL_LOGGED, false);
    }

    public void setSocialLogged(boolean socialLogged) {
        getPrefs().edit().putBoolean(IS_SOCIAL_LOGGED, socialLogged).commit();
    }

    /**
     * Returns "" when no session has been saved, so an empty stored id and a missing id look the
     * same to callers.
     */
    public String getSessionId() {
        return getPrefs().getString(SESSION_ID, "");
    }

    public void setSessionId(String sessionId) {
        getPrefs().edit().putString(SESSION_ID, sessionId).commit();
    }

    /**
     * Picks which stored id to return based on the user role. For role 1 it reads CITY_APP_ID; for
     * any other role, including the default 0, it reads APP_ID. For example, with role 1 and city
     * id "X" saved, this returns "X" whatever setAppId stored.
     */
    public String getAppId() {
        // The role is read through the Prefs object that UMApp.getApp() returns, not through this
        // instance's own store.
        if(UMApp.getApp().getPrefs().getUserRole() == 1)
            return getPrefs().getString(CITY_APP_ID, "");
        else
            return getPrefs().getString(APP_ID, "");
    }

    /**
     * Writes only the APP_ID key and never touches CITY_APP_ID. A user with role 1 therefore does
     * not get this value back from getAppId; getCityAppId's key is the one read for them.
     */
    public void setAppId(String appId) {
        getPrefs().edit().putString(APP_ID, appId).commit();
        // Copies the id into the static UMApp.APP_ID, so code that reads that field sees the new
        // value without going through preferences.
        UMApp.APP_ID = appId;
    }

    public String getAppName() {
        return getPrefs().getString(APP_NAME, "");
    }

    public void setAppName(String appName) {
        getPrefs().edit().putString(APP_NAME, appName).commit();
    }

    /**
     * The profile strings from here to the user id all default to "". A blank name or zone can
     * mean either nothing stored or an empty string stored.
     */
    public void setUserFirstname(String userFirstname) {
        getPrefs().edit().putString(USER_FIRSTNAME, userFirstname).commit();
    }

    public String getUserFirstname() {
        return getPrefs().getString(USER_FIRSTNAME, "");
    }

    public void setUserLastname(String userLastname) {
        getPrefs().edit().putString(USER_LASTNAME, userLastname).commit();
    }

    public String getUserLastname() {
        return getPrefs().getString(USER_LASTNAME, "");
    }

    public void setUserDesignation(String designation) {
        getPrefs().edit().putString(USER_DESIGNATION, designation).commit();
    }

    public String getUserDesignation() {
        return getPrefs().getString(USER_DESIGNATION, "");
    }

    public void setUserAvatar(String avatar) {
        getPrefs().edit().putString(USER_AVATAR, avatar).commit();
    }

    public String getUserAvatar() {
        return getPrefs().getString(USER_AVATAR, "");
    }

    public void setUserZone(String userZone) {
        getPrefs().edit().putString(USER_ZONE, userZone).commit();
    }

    public String getUserZone() {
        return getPrefs().getString(USER_ZONE, "");
    }

    public void setUserWard(String userWard) {
        getPrefs().edit().putString(USER_WARD, userWard).commit();
    }

    public String getUserWard() {
        return getPrefs().getString(USER_WARD, "");
    }

    public void setUserMobileNumber(String mobileNumber) {
        getPrefs().edit().putString(USER_MOBILE_NUMBER, mobileNumber).commit();
    }

    public String getUserMobileNumber() {
        return getPrefs().getString(USER_MOBILE_NUMBER, "");
    }

    public void setUserNewMobileNumber(String newMobileNumber) {
        // Reads and writes the prefs field directly instead of calling getPrefs(). Both point to
        // the same store set in the constructor.
        prefs.edit().putString(USER_NEW_MOBILE_NUMBER, newMobileNumber).commit();
    }

    public String getUserNewMobileNumber() {
        return prefs.getString(USER_NEW_MOBILE_NUMBER, "");
    }

    /**
     * The flag for an edited number and the flag for the original number are stored under separate
     * keys, and both default to false. Setting one does not change the other.
     */
    public void setUserMobileNumberEditedVerified(boolean isUserCallVerify){
        getPrefs().edit().putBoolean(USER_MOBILE_NUMBER_EDITED_VERIFIED, isUserCallVerify).commit();
    }

    public boolean isUserMobileNumberEditedVerified(){
        return getPrefs().getBoolean(USER_MOBILE_NUMBER_EDITED_VERIFIED, false);
    }

    public void setUserMobileNumberVerified(boolean isUserCallVerify){
        getPrefs().edit().putBoolean(USER_MOBILE_NUMBER_VERIFIED, isUserCallVerify).commit();
    }

    public boolean isUserMobileNumberVerified(){
        return getPrefs().getBoolean(USER_MOBILE_NUMBER_VERIFIED, false);
    }

    public void setUserEmail(String userEmail) {
        getPrefs().edit().putString(USER_EMAIL, userEmail).commit();
    }

    public String getUserEmail() {
        return getPrefs().getString(USER_EMAIL, "");
    }

    /**
     * The last email is kept under its own key, apart from USER_EMAIL. Changing one leaves the
     * other as it was.
     */
    public void setLastEmail(String lastUserEmail) {
        getPrefs().edit().putString(LAST_EMAIL, lastUserEmail).commit();
    }

    public String getLastEmail() {
        return getPrefs().getString(LAST_EMAIL, "");
    }

    public void setUserAlternateEmail(String alternateEmail) {
        getPrefs().edit().putString(USER_ALTERNATE_EMAIL, alternateEmail).commit();
    }

    public String getUserAlternateEmail() {
        return getPrefs().getString(USER_ALTERNATE_EMAIL, "");
    }

    public void setUserID(String userID) {
        getPrefs().edit().putString(USER_ID, userID).commit();
    }

    public String getUserID() {
        return getPrefs().getString(USER_ID, "");
    }

    /**
     * Every upgrade counter in this run returns 0 until a value has been stored, so a fresh
     * install starts each counter at zero.
     */
    public void setCategoryUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(CATEGORY_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getCategoryUpgradeCount() {
        return getPrefs().getInt(CATEGORY_UPGRADE_COUNT, 0);
    }

    public void setZoneUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(ZONE_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getZoneUpgradeCount() {
        return getPrefs().getInt(ZONE_UPGRADE_COUNT, 0);
    }

    public void setOfficeUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(OFFICE_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getOfficeUpgradeCount() {
        return getPrefs().getInt(OFFICE_UPGRADE_COUNT, 0);
    }

    public void setDepartmentUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(DEPT_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getDepartmentUpgradeCount() {
        return getPrefs().getInt(DEPT_UPGRADE_COUNT, 0);
    }

    public void setMineralUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(MINERAL_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getMineralUpgradeCount() {
        return getPrefs().getInt(MINERAL_UPGRADE_COUNT, 0);
    }

    public void setDesignationUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(DESIGNATION_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getDesignationUpgradeCount() {
        return getPrefs().getInt(DESIGNATION_UPGRADE_COUNT, 0);
    }

    public void setModuleActionUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(MODULE_ACTION_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getModuleActionUpgradeCount() {
        return getPrefs().getInt(MODULE_ACTION_UPGRADE_COUNT, 0);
    }

    public void setLeaveTypeUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(LEAVE_TYPE_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getLeaveTypeUpgradeCount() {
        return getPrefs().getInt(LEAVE_TYPE_UPGRADE_COUNT, 0);
    }

    public void setUserRoleUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(USER_ROLE_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getUserRoleUpgradeCount() {
        return getPrefs().getInt(USER_ROLE_UPGRADE_COUNT, 0);
    }

    public void setTaskCategoryUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(TASK_CATEGORY_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getTaskCategoryUpgradeCount() {
        return getPrefs().getInt(TASK_CATEGORY_UPGRADE_COUNT, 0);
    }

    public void setTaskStatusUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(TASK_STATUS_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getTaskStatusUpgradeCount() {
        return getPrefs().getInt(TASK_STATUS_UPGRADE_COUNT, 0);
    }

    public void setChannelUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(CHANNEL_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getChannelUpgradeCount() {
        return getPrefs().getInt(CHANNEL_UPGRADE_COUNT, 0);
    }

    public void setIssueStatusUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(ISSUE_STATUS_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getIssueStatusUpgradeCount() {
        return getPrefs().getInt(ISSUE_STATUS_UPGRADE_COUNT, 0);
    }

    public void setIssuePriorityUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(ISSUE_PRIORITY_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getIssuePriorityUpgradeCount() {
        return getPrefs().getInt(ISSUE_PRIORITY_UPGRADE_COUNT, 0);
    }

    public void setIssueTagUpgradeCount(int upgradeCount) {
        getPrefs().edit().putInt(ISSUE_TAG_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getIssueTagUpgradeCount() {
        return getPrefs().getInt(ISSUE_TAG_UPGRADE_COUNT, 0);
    }

    /**
     * The role is stored as an int and defaults to 0. getAppId checks it against 1 to choose
     * between the city id and the app id.
     */
    public void setUserRole(int userRole) {
        getPrefs().edit().putInt(USER_ROLE, userRole).commit();
    }

    public int getUserRole() {
        return getPrefs().getInt(USER_ROLE, 0);
    }

    public void setLastQueriedPage(int lastQueriedPage) {
        getPrefs().edit().putInt(LAST_QUERIED_PAGE, lastQueriedPage).commit();
    }

    /**
     * Defaults to 1, while getLastReceivedPage defaults to 0. In a fresh state the queried page is
     * therefore one ahead of the received page.
     */
    public int getLastQueriedPage() {
        return getPrefs().getInt(LAST_QUERIED_PAGE, 1);
    }

    public void setLastReceivedPage(int lastReceivedPage) {
        getPrefs().edit().putInt(LAST_RECEIVED_PAGE, lastReceivedPage).commit();
    }

    public int getLastReceivedPage() {
        return getPrefs().getInt(LAST_RECEIVED_PAGE, 0);
    }

    public void setPagesCount(int pagesCount) {
        getPrefs().edit().putInt(PAGES_COUNT, pagesCount).commit();
    }

    public int getPagesCount() {
        return getPrefs().getInt(PAGES_COUNT, 0);
    }

    /**
     * The last-updated value is stored as an int and reads as 0 when it has never been set.
     */
    public void setLastUpdated(int lastUpdate) {
        getPrefs().edit().putInt(LAST_UPDATED, lastUpdate).commit();
    }

    public int getLastUpdated() {
        return getPrefs().getInt(LAST_UPDATED, 0);
    }

    public void setSavedTitle(String title) {
        getPrefs().edit().putString(SAVED_TITLE, title).commit();
    }

    public String getSavedTitle() {
        return getPrefs().getString(SAVED_TITLE, "");
    }

    /**
     * The stored app version reads as 0 until setAppVersion has run. Any real version number above
     * 0 therefore differs from the fresh-install value.
     */
    public int getAppVersion() {
        return getPrefs().getInt(PROPERTY_APP_VERSION, 0);
    }

    public void setAppVersion(int version) {
        getPrefs().edit().putInt(PROPERTY_APP_VERSION, version).commit();
    }

    /**
     * Both call times are kept as longs and default to 0 when unset.
     */
    public long getLastUpgradeCall() {
        return getPrefs().getLong(LAST_UPGRADE_CALL, 0);
    }

    public void setLastUpgradeCall(long time) {
        getPrefs().edit().putLong(LAST_UPGRADE_CALL, time).commit();
    }

    public long getLastRatingCall() {
        return getPrefs().getLong(LAST_RATING_CALL, 0);
    }

    public void setLastRatingCall(long time) {
        getPrefs().edit().putLong(LAST_RATING_CALL, time).commit();
    }

    /**
     * Returns "" when no registration id has been saved yet.
     */
    public String getGCMRegistrationID() {
        return getPrefs().getString(GCM_REG_ID, "");
    }

    public void setGCMRegistrationID(String id) {
        getPrefs().edit().putString(GCM_REG_ID, id).commit();
    }

    public void setSavedDescription(String description) {
        getPrefs().edit().putString(SAVED_DESCRIPTION, description).commit();
    }

    public String getSavedDescription() {
        return getPrefs().getString(SAVED_DESCRIPTION, "");
    }

    /**
     * Returns false until setNoIssuesDisplay has stored true.
     */
    public boolean isNoIssuesDisplay() {
        return getPrefs().getBoolean(NO_ISSUES_DISPLAY, false);
    }

    public void setNoIssuesDisplay(boolean noIssues) {
        getPrefs().edit().putBoolean(NO_ISSUES_DISPLAY, noIssues).commit();
    }

    public boolean isTutorialShown() {
        return getPrefs().getBoolean(TUTORIAL_SHOWN, false);
    }

    public void setTutorialShown(boolean tutorial) {
        getPrefs().edit().putBoolean(TUTORIAL_SHOWN, tutorial).commit();
    }

    public boolean isTutorialPoint2Shown() {
        // Reads the stored long and returns true when it is divisible by 4. When nothing is
        // stored, the default 0 gives true. For example, a stored 5 gives 5 % 4 = 1, which is
        // false; a stored 8 gives true. Because Java's % keeps the sign, a stored -3 gives -3,
        // which is false.
        return getPrefs().getLong(TUTORIAL_POINT2_SHOWN, 0) % 4 == 0;
    }

    public void setTutorialPoint2Shown(long time) {
        // Stores the raw long with no conversion. isTutorialPoint2Shown applies the modulo test
        // when reading, and getTutorialPoint2Shown returns the value unchanged.
        getPrefs().edit().putLong(TUTORIAL_POINT2_SHOWN, time).commit();
    }

    public long getTutorialPoint2Shown() {
        return getPrefs().getLong(TUTORIAL_POINT2_SHOWN, 0);
    }

    /**
     * Returns the same instance the constructor received, not a copy, so edits made through it go
     * to the same file.
     */
    public SharedPreferences getPrefs() {
        return prefs;
    }

    public void setPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Has no initialiser, so it stays null until the constructor runs setPrefs.
     */
    private SharedPreferences prefs;


    /**
     * Static final key shared by every Prefs instance. Its text works the same way as the instance
     * key strings above.
     */
    private static final String IS_USER_SELECTED_CATEGORY = "is_user_selected_category";

    public boolean isUserSelectedCategorySort() {
        // Defaults to false until a category-based sort has been chosen and stored.
        return prefs.getBoolean(IS_USER_SELECTED_CATEGORY, false);
    }

    public void setUserSelectedCategorySort(boolean isUserSelectedCat) {
        prefs.edit().putBoolean(IS_USER_SELECTED_CATEGORY, isUserSelectedCat).commit();
    }

    /**
     * This sort key, the report sort key and the who's-in sort key each store an int that reads as
     * 0 when unset.
     */
    private static final String ISSUE_SORT_TYPE = "issue_sort_type";

    public void setIssueSortType(int sortType) {
        prefs.edit().putInt(ISSUE_SORT_TYPE, sortType).commit();
    }

    public int getIssueSortType() {
        return prefs.getInt(ISSUE_SORT_TYPE, 0);
    }

    private static final String REPORT_SORT_TYPE = "report_sort_type";

    public void setReportSortType(int sortType){
        prefs.edit().putInt(REPORT_SORT_TYPE, sortType).commit();
    }

    private static final String WHOS_IN_SORT_TYPE = "whos_in_sort_type";

    public void setWhosInSortType(int sortType){
        prefs.edit().putInt(WHOS_IN_SORT_TYPE, sortType).commit();
    }

    public int getWhoIsInSortType() {
        return prefs.getInt(WHOS_IN_SORT_TYPE, 0);
    }

    public int getReportSortType() {
        return prefs.getInt(REPORT_SORT_TYPE, 0);
    }

    /**
     * The category prompt flag and the three username preferences below all default to false.
     */
    public boolean isAskForCategory() {
        return prefs.getBoolean(ASK_FOR_CATEGORY, false);
    }

    public void setAskForCategory(boolean askForCategory) {
        prefs.edit().putBoolean(ASK_FOR_CATEGORY, askForCategory).commit();
    }

    public void setUsernameCategoryPreference(boolean categoryPreference) {
        prefs.edit().putBoolean(USERNAME_CATEGORY_PREFERENCE, categoryPreference).commit();
    }

    public boolean getUsernameCategoryPreference() {
        return prefs.getBoolean(USERNAME_CATEGORY_PREFERENCE, false);
    }

    public void setUsernameLeasePreference(boolean leasePreference) {
        prefs.edit().putBoolean(USERNAME_LEASE_PREFERENCE, leasePreference).commit();
    }

    public boolean getUsernameLeasePreference() {
        return prefs.getBoolean(USERNAME_LEASE_PREFERENCE, false);
    }

    public void setUsernameHawkerPreference(boolean hawkerPreference) {
        prefs.edit().putBoolean(USERNAME_HAWKER_PREFERENCE, hawkerPreference).commit();
    }

    public boolean getUsernameHawkerPreference() {
        return prefs.getBoolean(USERNAME_HAWKER_PREFERENCE, false);
    }

    /**
     * This general offline mode is stored as a String and defaults to "". It is kept apart from
     * the per-report boolean offline flags further down; setting one does not affect the others.
     */
    public String getOfflineMode() {
        return prefs.getString(IS_OFFLINE_MODE, "");
    }

    public void setOfflineMode(String offlineMode) {
        prefs.edit().putString(IS_OFFLINE_MODE, offlineMode).commit();
    }

    /**
     * Returns null when nothing has been saved, or after setMenuList(null). Otherwise it rebuilds
     * the list from the stored JSON.
     */
    public List<InnerMenu> getMenuList() {
        Gson gson = new Gson();
        // The default is null rather than "", so an absent key can be told apart from stored JSON
        // and returned as null.
        String json = prefs.getString(MENU_LIST, null);
        if(json == null) return null;
        // The anonymous TypeToken subclass keeps the element type at runtime. Without it Gson
        // would only see a raw List and would not build InnerMenu objects.
        Type type = new TypeToken<List<InnerMenu>>() {
        }.getType();
        // If the stored text is not valid JSON for this type, Gson throws a JsonSyntaxException
        // and this method does not catch it.
        return gson.fromJson(json, type);
    }

    public void setMenuList(List<InnerMenu> menuList){
        // Putting a null string makes SharedPreferences remove the key. getMenuList then sees its
        // null default and returns null.
        if(menuList == null)
            prefs.edit().putString(MENU_LIST, null).commit();
        else {
            Gson gson = new Gson();
            // The whole list is written as one JSON string, so each call replaces the stored list
            // completely.
            String json = gson.toJson(menuList);
            prefs.edit().putString(MENU_LIST, json).commit();
        }
    }

    /**
     * Works like getMenuList but for a single InnerUser. It returns null if nothing has been
     * saved.
     */
    public InnerUser getUserInfo() {
        Gson gson = new Gson();
        String json = prefs.getString(USER_INFO, null);
        if(json == null) return null;
        Type type = new TypeToken<InnerUser>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * A null argument removes the saved user. Any other value is written as JSON and replaces the
     * stored object.
     */
    public void setUserInfo(InnerUser userInfo){
        if(userInfo == null)
            prefs.edit().putString(USER_INFO, null).commit();
        else {
            Gson gson = new Gson();
            String json = gson.toJson(userInfo);
            prefs.edit().putString(USER_INFO, json).commit();
        }
    }

    /**
     * Saves the whole list as one JSON string, and null removes the key. It is read back by
     * getModuleWiseAction.
     */
    public void setModuleWiseAction(List<ModuleAction> moduleAction){
        if(moduleAction == null)
            prefs.edit().putString(MODULE_WISE_ACTION, null).commit();
        else {
            Gson gson = new Gson();
            String json = gson.toJson(moduleAction);
            prefs.edit().putString(MODULE_WISE_ACTION, json).commit();
        }
    }

    /**
     * Returns null if nothing is stored. Otherwise it decodes the list, using a TypeToken so each
     * element becomes a ModuleAction.
     */
    public List<ModuleAction> getModuleWiseAction() {
        Gson gson = new Gson();
        String json = prefs.getString(MODULE_WISE_ACTION, null);
        if(json == null) return null;
        Type type = new TypeToken<List<ModuleAction>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Stores one VacationDate as JSON, and null removes the key. This is kept apart from the
     * vacation-mode boolean below, which has its own key.
     */
    public void setVacationDate(VacationDate vacationDate){
        if(vacationDate == null)
            prefs.edit().putString(VACATION_DATES, null).commit();
        else {
            Gson gson = new Gson();
            String json = gson.toJson(vacationDate);
            prefs.edit().putString(VACATION_DATES, json).commit();
        }
    }

    /**
     * Returns null when no vacation date has been saved. Otherwise it decodes the stored JSON into
     * a new object on each call.
     */
    public VacationDate getVacationDate() {
        Gson gson = new Gson();
        String json = prefs.getString(VACATION_DATES, null);
        if(json == null) return null;
        Type type = new TypeToken<VacationDate>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Each report type has its own offline flag, defaulting to false. Turning one on leaves the
     * others as they were.
     */
    public boolean isFieldReportOfflineMode() {
        return prefs.getBoolean(IS_FIELD_REPORT_OFFLINE_MODE, false);
    }

    public void setFieldReportOfflineMode(boolean offlineMode) {
        prefs.edit().putBoolean(IS_FIELD_REPORT_OFFLINE_MODE, offlineMode).commit();
    }

    public boolean isRoadInspectionReportOfflineMode() {
        return prefs.getBoolean(IS_ROAD_REPORT_OFFLINE_MODE, false);
    }

    /**
     * The setter's name differs from its getter's, but both use the IS_ROAD_REPORT_OFFLINE_MODE
     * key.
     */
    public void setRoadInspectionOfflineMode(boolean offlineMode) {
        prefs.edit().putBoolean(IS_ROAD_REPORT_OFFLINE_MODE, offlineMode).commit();
    }

    public boolean isQuarryPermitReportOfflineMode() {
        return prefs.getBoolean(IS_QUARRYPERMIT_OFFLINE_MODE, false);
    }

    public void setQuarryPermitOfflineMode(boolean offlineMode) {
        prefs.edit().putBoolean(IS_QUARRYPERMIT_OFFLINE_MODE, offlineMode).commit();
    }

    public boolean isStockiestReportOfflineMode() {
        return prefs.getBoolean(IS_STOCKIEST_REPORT_OFFLINE_MODE, false);
    }

    public void setStockiestReportOfflineMode(boolean offlineMode) {
        prefs.edit().putBoolean(IS_STOCKIEST_REPORT_OFFLINE_MODE, offlineMode).commit();
    }

    public boolean isSpotInspectionReportOfflineMode() {
        return prefs.getBoolean(IS_SPOT_REPORT_OFFLINE_MODE, false);
    }

    public void setSpotInspectionOfflineMode(boolean offlineMode) {
        prefs.edit().putBoolean(IS_SPOT_REPORT_OFFLINE_MODE, offlineMode).commit();
    }

    public boolean isLeaseReportOfflineMode() {
        return prefs.getBoolean(IS_LEASE_REPORT_OFFLINE_MODE, false);
    }

    public void setLeaseReportOfflineMode(boolean offlineMode) {
        prefs.edit().putBoolean(IS_LEASE_REPORT_OFFLINE_MODE, offlineMode).commit();
    }

    public boolean isFSReportOfflineMode() {
        return prefs.getBoolean(IS_FS_REPORT_OFFLINE_MODE, false);
    }

    public void setFSReportOfflineMode(boolean offlineMode) {
        prefs.edit().putBoolean(IS_FS_REPORT_OFFLINE_MODE, offlineMode).commit();
    }

    /**
     * Defaults to false. The stored vacation date is separate from this flag, so either one can be
     * set without the other.
     */
    public boolean isVacationModeEnable() {
        return prefs.getBoolean(IS_VACATION_MODE_ENABLE, false);
    }

    public void setVacationModeEnable(boolean vacationModeEnable) {
        prefs.edit().putBoolean(IS_VACATION_MODE_ENABLE, vacationModeEnable).commit();
    }

    /**
     * This is the id getAppId returns when the stored user role is 1. It defaults to "".
     */
    public String getCityAppId() {
        return prefs.getString(CITY_APP_ID, "");
    }

    public void setCityAppId(String cityAppId) {
        prefs.edit().putString(CITY_APP_ID, cityAppId).commit();
    }

    /**
     * Defaults to false until a challan filter has been stored as applied.
     */
    public void setChallanFilterApplied(boolean challanFilterApplied) {
        prefs.edit().putBoolean(CHALLANFILTERAPPLIED, challanFilterApplied).commit();
    }

    public boolean getChallanFilterApplied() {
        return prefs.getBoolean(CHALLANFILTERAPPLIED, false);
    }

    /**
     * The status and type strings from here on each default to "" when unset. Setter and getter
     * names do not always match in case, but each pair shares one key constant.
     */
    public void setCHALLANSTAUS(String type) {
        prefs.edit().putString(CHALLANSTAUS, type).commit();
    }

    public String getChallanStatus() {
        return prefs.getString(CHALLANSTAUS, "");
    }

    public void setROYALPASSSTAUS(String type) {
        prefs.edit().putString(ROYALPASSSTAUS, type).commit();
    }

    public String getROYALPASSSTAUS() {
        return prefs.getString(ROYALPASSSTAUS, "");
    }

    /**
     * The vendor counters use the key texts noted at their fields, and they default to 0 like the
     * other upgrade counts.
     */
    public void setVENDER_SPACE_UPGRADE_COUNT(int upgradeCount) {
        prefs.edit().putInt(VENDER_SPACE_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getVENDER_SPACE_UPGRADE_COUNT() {
        return prefs.getInt(VENDER_SPACE_UPGRADE_COUNT, 0);
    }

    public void setVENDER_RELATION_UPGRADE_COUNT(int upgradeCount) {
        prefs.edit().putInt(VENDER_RELATION_UPGRADE_COUNT, upgradeCount).commit();
    }

    public int getVENDER_RELATION_UPGRADE_COUNT() {
        return prefs.getInt(VENDER_RELATION_UPGRADE_COUNT, 0);
    }

    public void setAttendancePurposeUpgradeCount(int upgradeCount) {
        prefs.edit().putInt(ATTENDANCE_PURPOSE_UPGRADE, upgradeCount).commit();
    }

    public int getAttendancePurposeUpgradeCount() {
        return prefs.getInt(ATTENDANCE_PURPOSE_UPGRADE, 0);
    }

    public void setOVERLOADEDSTAUS(String type) {
        prefs.edit().putString(OVERLOADEDSTAUS, type).commit();
    }

    public String getOVERLOADEDSTAUS() {
        return prefs.getString(OVERLOADEDSTAUS, "");
    }

    public void setLeaseType(String lease) {
        prefs.edit().putString(LEASETYPE, lease).commit();
    }

    public String getLeaseType() {
        return prefs.getString(LEASETYPE, "");
    }

    public void setSTOCKIESTTYPE(String type) {
        prefs.edit().putString(STOCKIESTTYPE, type).commit();
    }

    public String getSTOCKIESTTYPE() {
        return prefs.getString(STOCKIESTTYPE, "");
    }

    public void setQUARRYPERMITTYPE(String type) {
        prefs.edit().putString(QUARRYPERMITTYPE, type).commit();
    }

    public String getQUARRYPERMITTYPE() {
        return prefs.getString(QUARRYPERMITTYPE, "");
    }

    public void setQUARRYPERMITDEVIATIONTYPE(String type) {
        prefs.edit().putString(QUARRYPERMITDEVIATIONTYPE, type).commit();
    }

    public String getQUARRYPERMITDEVIATIONTYPE() {
        return prefs.getString(QUARRYPERMITDEVIATIONTYPE, "");
    }

    public void setPERMITEXCAVATIONTYPE(String type) {
        prefs.edit().putString(PERMITEXCAVATIONTYPE, type).commit();
    }

    public String getPERMITEXCAVATIONTYPE() {
        return prefs.getString(PERMITEXCAVATIONTYPE, "");
    }

    public void setPERMITEXCAVATIONAFTERPERMITTYPE(String type) {
        prefs.edit().putString(PERMITEXCAVATIONAFTERPERMITTYPE, type).commit();
    }

    public String getPERMITEXCAVATIONAFTERPERMITTYPE() {
        return prefs.getString(PERMITEXCAVATIONAFTERPERMITTYPE, "");
    }

    public void setPERMITMINERALUSEDTYPE(String type) {
        prefs.edit().putString(PERMITMINERALUSEDTYPE, type).commit();
    }

    public String getPERMITMINERALUSEDTYPE() {
        return prefs.getString(PERMITMINERALUSEDTYPE, "");
    }

    public void setSTOCKIESTDEVIATIONTYPE(String type) {
        prefs.edit().putString(STOCKIESTDEVIATIONTYPE, type).commit();
    }

    public String getSTOCKIESTDEVIATIONTYPE() {
        return prefs.getString(STOCKIESTDEVIATIONTYPE, "");
    }

    public void setSTOCKIESTDELIVARYCHALLANTYPE(String type) {
        prefs.edit().putString(STOCKIESTDELIVARYCHALLANTYPE, type).commit();
    }

    public String getSTOCKIESTDELIVARYCHALLANTYPE() {
        return prefs.getString(STOCKIESTDELIVARYCHALLANTYPE, "");
    }

    /**
     * Adds one term to the saved history set. For example, a history {"a"} becomes {"a","b"} after
     * adding "b", and stays {"a","b"} if "a" is added again. The history has no size limit, and
     * order is not kept.
     */
    public void setSearchHistory(String searchTerm) {
        Set<String> strings = getSearchHistory();
        // the set returned by SharedPreferences must not be modified in place
        if(strings == null)
            strings = new HashSet<>();
        else
            strings = new HashSet<>(strings);
        // Adding a term that is already in the set changes nothing, because HashSet ignores
        // duplicates.
        strings.add(searchTerm);
        // The whole set is written back in one put, replacing the one stored before.
        prefs.edit().putStringSet(SEARCHHISTORY, strings).commit();
    }

    /**
     * Returns null, not an empty set, if no term has ever been saved. setSearchHistory handles
     * that case by starting a new set.
     */
    public Set<String> getSearchHistory() {
        return prefs.getStringSet(SEARCHHISTORY, null);
    }

}
