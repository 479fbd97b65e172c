package com.fendevel.smartcity311;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.SettingsFilter;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import roboguice.RoboGuice;

/**
 * The application: owns the preferences, the database and the two filter rows the screens share,
 * and holds the formatting rules the screens use for dates, names and coordinates.
 */
public class UMApp extends Application {

    private static final String PREFS_NAME = "smartcity311_prefs";

    /**
     * Mirrors the stored app id; Prefs.setAppId keeps it in step.
     */
    public static String APP_ID = "";

    /**
     * Shows the demo login and marks the home screen; off in the shipped app.
     */
    public static boolean isDebug = false;

    private static UMApp instance;

    private Prefs prefs;
    private DBHelper dbHelper;
    private SearchFilter searchFilter;
    private SettingsFilter settingsFilter;

    public static UMApp getApp() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Without an annotation database RoboGuice must scan by reflection; this has to be set
        // before the first injection.
        RoboGuice.setUseAnnotationDatabases(false);
        // Prefs first: a fresh database calls resetvalues, which writes to them.
        prefs = new Prefs(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
        dbHelper = new DBHelper(this);
    }

    public Prefs getPrefs() {
        return prefs;
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Loaded from its row on first use.
     */
    public SearchFilter getSearchFilter() {
        if (searchFilter == null) {
            setSearchFilter();
        }
        return searchFilter;
    }

    public void setSearchFilter(SearchFilter searchFilter) {
        this.searchFilter = searchFilter;
    }

    /**
     * Reads the shared filter again from its row (id 1) and loads its selection lists from the
     * lookup tables. Officers (roles 1 to 5) see the categories of their role, everyone else the
     * citizen ones.
     */
    public void setSearchFilter() {
        try {
            SearchFilter filter = dbHelper.getById(SearchFilter.class, 1);
            if (filter == null) {
                filter = new SearchFilter();
                filter.setId(1);
                dbHelper.createOrUpdate(filter);
            }
            if (filter.getDateStart() == null || filter.getDateEnd() == null) {
                filter.resetDates();
            }
            searchFilter = filter;
            int role = prefs.getUserRole();
            boolean isAdmin = role > 0 && role < 6;
            filter.loadRequests(this, isAdmin);
            filter.loadSubRequests(this, isAdmin);
            filter.loadZones();
            filter.loadWards();
            filter.loadOffices();
            filter.loadDepartment();
            filter.loadSubDepartment();
            filter.loadMinerals();
            filter.loadIssueChannel();
            filter.loadPriority();
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public SettingsFilter getSettingsFilter() {
        if (settingsFilter == null) {
            try {
                settingsFilter = dbHelper.getById(SettingsFilter.class, 1);
            } catch (SQLException e) {
                LogTag.e(e.getMessage());
            }
            if (settingsFilter == null) {
                settingsFilter = new SettingsFilter();
                settingsFilter.setId(1);
            }
        }
        return settingsFilter;
    }

    /**
     * Forgets every lookup upgrade counter, so the next login or upgrade check downloads the
     * categories, zones, departments and other lookup lists again. Runs when the database is
     * created and on logout.
     */
    public static void resetvalues() {
        if (instance == null || instance.prefs == null) {
            return;
        }
        Prefs p = instance.prefs;
        p.setCategoryUpgradeCount(0);
        p.setZoneUpgradeCount(0);
        p.setOfficeUpgradeCount(0);
        p.setDepartmentUpgradeCount(0);
        p.setMineralUpgradeCount(0);
        p.setDesignationUpgradeCount(0);
        p.setModuleActionUpgradeCount(0);
        p.setLeaveTypeUpgradeCount(0);
        p.setUserRoleUpgradeCount(0);
        p.setTaskCategoryUpgradeCount(0);
        p.setTaskStatusUpgradeCount(0);
        p.setChannelUpgradeCount(0);
        p.setIssueStatusUpgradeCount(0);
        p.setIssuePriorityUpgradeCount(0);
        p.setIssueTagUpgradeCount(0);
        p.setVENDER_SPACE_UPGRADE_COUNT(0);
        p.setVENDER_RELATION_UPGRADE_COUNT(0);
        p.setAttendancePurposeUpgradeCount(0);
        p.setLastUpgradeCall(0);
        instance.searchFilter = null;
    }

    /**
     * The versionCode of the installed app; 0 when it cannot be read.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogTag.e(e.getMessage());
            return 0;
        }
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-G930F"; the model alone when it already starts
     * with the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        if (manufacturer == null || model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Upper-cases the first letter; null and empty texts come back as they are.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }
        return Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * The value, or the fallback when the value is null, empty or the text "null".
     */
    public String getDefualtValue(String value, String defaultValue) {
        if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
            return defaultValue;
        }
        return value;
    }

    /**
     * With relative false: "dd-MMM-yyyy hh:mm a" (e.g. "05-Mar-2016 04:30 PM"), the form the draft
     * screens store and parse back. With relative true: the time from now, e.g. "5 minutes ago".
     */
    public String getStandardDate(Date date, boolean relative) {
        if (date == null) {
            return "";
        }
        if (relative) {
            return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return new SimpleDateFormat("dd-MMM-yyyy hh:mm a").format(date);
    }

    /**
     * The date as the report lists show it, e.g. "05 Mar 2016 04:30 PM".
     */
    public String getYojanaDate(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("dd MMM yyyy hh:mm a").format(date);
    }

    /**
     * Placeholder of user avatars and list pictures.
     */
    public int getThumbnail() {
        return R.drawable.img_place_holder;
    }

    /**
     * Shown while a remote picture loads, and when it cannot.
     */
    public int getPlaceHolder() {
        return R.drawable.img_place_holder;
    }

    /**
     * True when the shared filter's dates are not the default window (the last seven days, today
     * included), compared by calendar day.
     */
    public boolean isDateFiltered() {
        SearchFilter filter = getSearchFilter();
        if (filter.getDateStart() == null || filter.getDateEnd() == null) {
            return false;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String end = day.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        String start = day.format(calendar.getTime());
        return !(start.equals(day.format(filter.getDateStart())) && end.equals(day.format(filter.getDateEnd())));
    }

    /**
     * True for the smart city build of the app (this package), whose menus use the smart city
     * names.
     */
    public boolean isSmartcity() {
        return getPackageName().contains("smartcity");
    }

    /**
     * Degrees, minutes and seconds with the hemisphere letter, e.g. 23°1'30.25"N for 23.025069
     * as "lat" and 72°34'12.00"W for -72.57 as "lng". getDecimalLatLng is the reverse.
     */
    public String getDMSLatLng(double value, String type) {
        String pole;
        if ("lat".equalsIgnoreCase(type)) {
            pole = value < 0 ? "S" : "N";
        } else {
            pole = value < 0 ? "W" : "E";
        }
        double abs = Math.abs(value);
        int degrees = (int) abs;
        double minutesFull = (abs - degrees) * 60;
        int minutes = (int) minutesFull;
        double seconds = (minutesFull - minutes) * 60;
        // Rounding the seconds to two places may give 60.00; carry it over.
        if (Math.round(seconds * 100) >= 6000) {
            seconds = 0;
            minutes++;
            if (minutes == 60) {
                minutes = 0;
                degrees++;
            }
        }
        return String.format(Locale.US, "%d°%d'%.2f\"%s", degrees, minutes, seconds, pole);
    }

    /**
     * Decimal degrees from degrees, minutes and seconds; negative for the south ("S") and west
     * ("W") poles.
     */
    public double getDecimalLatLng(double degrees, double minutes, double seconds, String pole) {
        double value = Math.abs(degrees) + minutes / 60d + seconds / 3600d;
        if (pole != null) {
            String p = pole.trim().toUpperCase(Locale.US);
            if (p.startsWith("S") || p.startsWith("W")) {
                value = -value;
            }
        }
        return value;
    }

    /**
     * The row view at the list position: the shown child when it is on screen, else a view the
     * adapter builds for it.
     */
    public static View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Makes a list inside a scroll view tall enough for all of its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * The theme's action bar height in pixels.
     */
    public static int getToolbarHeight(Context context) {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return toolbarHeight;
    }
}
