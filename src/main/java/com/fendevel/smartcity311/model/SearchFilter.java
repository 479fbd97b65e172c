/*
 * Keeps the issue-list search filter in two places. The sort type, status and narrow flags and the
 * date window are stored as one ORMLite row keyed by id. Category, sub-category, zone, ward,
 * office, department, sub-department, channel, priority and mineral choices are instead a flag on
 * each row of their own tables. The load methods query those tables for flagged rows and cache
 * them in list fields that are not stored and stay null until loaded. reset and the resetSelected
 * methods first write the flag to every row that lacks it and only then reload, so each cache
 * matches the database after the writes.
 */
package com.fendevel.smartcity311.model;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.utils.LogTag;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class SearchFilter {
    private static final String TAG = "SearchFilter";
    /**
     * Allowed values for sortType; reset and the field default both use SORT_RECENT, and isDefault
     * treats any other value as a changed filter.
     */
    public static final int SORT_RECENT = 0;
    public static final int SORT_POPULAR = 1;
    public static final int SORT_NEARBY = 2;
    /**
     * Milliseconds in 24 hours, the tolerance isDefault allows between the stored dates and a
     * freshly computed window.
     */
    private static final long ONE_DAY = 86400000;
    @DatabaseField
    private int sortType = SORT_RECENT;
    @DatabaseField
    private boolean statusOpen = true;
    @DatabaseField
    private boolean statusClose = true;
    @DatabaseField
    private boolean narrowNearby = true;
    @DatabaseField
    private boolean narrowMine = false;
    @DatabaseField
    private boolean narrowFollowing = false;
    @DatabaseField
    private boolean narrowCommented = false;
    /**
     * reset and resetDates set dateEnd to the current moment and dateStart to six days earlier at
     * the same time of day, a window that touches seven calendar days.
     */
    @DatabaseField(dataType = DataType.DATE)
    private Date dateStart;
    @DatabaseField(dataType = DataType.DATE)
    private Date dateEnd;
    @DatabaseField
    private boolean changed;

    private List<RequestType> requests;
    private List<SubRequestType> subRequests;
    private List<Zone> zones;
    private List<Ward> wards;
    private List<Office> offices;
    private List<Department> departments;
    private List<Mineral> minerals;
    private List<SubDepartment> subDepartments;
    private List<IssueChannel> issueChannels;
    private List<IssuePriority> priorityList;

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public List<RequestType> getRequests() {
        return requests;
    }

    public void setRequests(List<RequestType> requests) {
        this.requests = requests;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    /**
     * Caches the request types that are flagged as selected, visible to this app version and
     * allowed for the role. A row passes only when min_version_300 <= version <= max_version_300,
     * its user_role_str contains the role, and filtered is true.
     */
    public void loadRequests(Context baseContext, boolean isAdmin) {
        try {
            int version = UMApp.getAppVersion(baseContext);
            if (isAdmin) {
                // The pattern "%,R,%" needs the role enclosed by commas, so for role 3 a stored
                // ",1,3," matches and ",13," does not; a role at the start or end of the stored
                // string only matches if the string itself begins and ends with a comma.
                requests = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder().where()
                        .le("min_version_300", version).and()
                        .ge("max_version_300", version).and()
                        .like("user_role_str", "%," + UMApp.getApp().getPrefs().getUserRole() + ",%")
                        .and().eq("filtered", true)
                        .query();
            } else {
                // Non-admin callers match the fixed role value 6 with the same comma-enclosed
                // pattern instead of the stored user role.
                requests = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder().where()
                        .le("min_version_300", version).and()
                        .ge("max_version_300", version).and()
                        .like("user_role_str", "%,6,%")
                        .and().eq("filtered", true)
                        .query();
            }
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            // The SQLException is logged and then rethrown unchecked, so a caller such as reset
            // receives a RuntimeException rather than the checked exception it declares.
            throw new RuntimeException(e);
        }
    }


    public boolean isStatusOpen() {
        return statusOpen;
    }

    public void setStatusOpen(boolean statusOpen) {
        this.statusOpen = statusOpen;
    }

    public boolean isStatusClose() {
        return statusClose;
    }

    public void setStatusClose(boolean statusClose) {
        this.statusClose = statusClose;
    }

    public boolean isNarrowNearby() {
        return narrowNearby;
    }

    public void setNarrowNearby(boolean narrowNearby) {
        this.narrowNearby = narrowNearby;
    }

    public boolean isNarrowMine() {
        return narrowMine;
    }

    public void setNarrowMine(boolean narrowMine) {
        this.narrowMine = narrowMine;
    }

    public boolean isNarrowFollowing() {
        return narrowFollowing;
    }

    public void setNarrowFollowing(boolean narrowFollowing) {
        this.narrowFollowing = narrowFollowing;
    }

    public boolean isNarrowCommented() {
        return narrowCommented;
    }

    public void setNarrowCommented(boolean narrowCommented) {
        this.narrowCommented = narrowCommented;
    }

    @DatabaseField(id = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Restores every stored flag and the date window to their starting values. It then marks every
     * category, sub-category, zone, ward, department, sub-department, channel and office row as
     * selected and reloads every cache but minerals. The flag writes run before the load calls
     * because each load returns only flagged rows; reloading first would cache the old selection.
     */
    public void reset(Context context, boolean isAdmin) throws SQLException {
        Calendar calendar = Calendar.getInstance();
        dateEnd = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        dateStart = calendar.getTime();
        sortType = SORT_RECENT;
        statusOpen = true;
        statusClose = true;
        narrowNearby = true;
        narrowCommented = false;
        narrowFollowing = false;
        narrowMine = false;
        // The citizen-issue flag is declared further down but is part of what isDefault checks, so
        // it must be cleared here as well.
        show_citizen_issue = false;

        DBHelper dbHelper = UMApp.getApp().getDbHelper();

        // Each of these marks its own tables and reloads its own caches; the load calls after the
        // office loop reload them again.
        resetSelectedIssueCategory(context, isAdmin);
        resetSelectedZoneWards();
        resetSelectedDepartmentsSubDepartment();
        resetSelectedIssueChannels();


        // Offices are marked inline rather than through a resetSelected method; rows already
        // flagged are skipped, so only rows that change are written back.
        List<Office> all = UMApp.getApp().getDbHelper().getAll(Office.class);

        for (Office office : all) {
            if (office.isFiltered()) {
                continue;
            }
            office.setFiltered(true);
            dbHelper.createOrUpdate(office);
        }
        loadRequests(context, isAdmin);
        loadSubRequests(context, isAdmin);
        loadZones();
        loadWards();
        loadOffices();
        loadDepartment();
        loadSubDepartment();

        loadIssueChannel();
        loadPriority();
    }

    /**
     * Only the date window is reset; flags and table selections stay as they are.
     */
    public void resetDates() {
        Calendar calendar = Calendar.getInstance();
        dateEnd = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        dateStart = calendar.getTime();
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * True when the sort type, citizen-issue, status, nearby, following and mine flags hold their
     * reset values and both stored dates lie no more than one day behind a window computed now.
     */
    public boolean isDefault() {
        boolean result = !(show_citizen_issue ||
                sortType != SORT_RECENT ||
                !statusOpen ||
                !statusClose ||
                !narrowNearby ||
                narrowFollowing ||
                narrowMine);

        // A missing date is filled with a fresh window before the comparison, so calling this
        // mutates the filter and a null date always passes the date test.
        if (dateStart == null || dateEnd == null) {
            resetDates();
        }

        // These locals shadow the fields; the fields are reached through "this." in the return
        // below.
        Calendar calendar = Calendar.getInstance();
        Date dateEnd = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        Date dateStart = calendar.getTime();

        // Each difference is only checked from above. A filter reset three days ago has a stored
        // dateEnd 259,200,000 ms older than now, more than ONE_DAY, so the result is false. A
        // stored date later than the fresh one gives a negative difference and passes.
        return (dateStart.getTime() - this.dateStart.getTime()) <= ONE_DAY &&
                (dateEnd.getTime() - this.dateEnd.getTime()) <= ONE_DAY &&
                result;
    }

    public List<SubRequestType> getSubRequests() {
        return subRequests;
    }

    public void setSubRequests(List<SubRequestType> subRequests) {
        this.subRequests = subRequests;
    }

    /**
     * Collects every flagged sub-request whose parent category is visible for this version and
     * role. The parent categories are read without the filtered condition, so a flagged
     * sub-request is kept even when its parent category is not selected.
     */
    public void loadSubRequests(Context context, boolean isAdmin) {
        try {
            // The existing list is cleared rather than replaced, so a list obtained earlier
            // through getSubRequests sees the new contents.
            if (subRequests == null) {
                subRequests = new ArrayList<>();
            } else {
                subRequests.clear();
            }
            int version = UMApp.getAppVersion(context);
            List<RequestType> list;

            if (isAdmin) {
                list = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder().where()
                        .le("min_version_300", version).and()
                        .ge("max_version_300", version).and()
                        .like("user_role_str", "%," + UMApp.getApp().getPrefs().getUserRole() + ",%")
                        .query();
            } else {
                list = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder().where()
                        .le("min_version_300", version).and()
                        .ge("max_version_300", version).and()
                        .like("user_role_str", "%,6,%")
                        .query();
            }
            {

                // One query runs per visible category, so ten categories cost ten database round
                // trips, and results are appended in category order.
                for (int i = 0; i < list.size(); i++) {
                    List<SubRequestType> subRequestsOfCategory = UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder().where()
                            .le("min_version_300", version).and()
                            .ge("max_version_300", version).and()
                            .eq("parent_cat_id", list.get(i).getCategoryId()).and()
                            .eq("filtered", true)
                            .query();
                    subRequests.addAll(subRequestsOfCategory);
                }
            }
        } catch (Exception e) {
            LogTag.e(e.getMessage());
            // Any exception, not only SQLException, is logged and rethrown unchecked, which stops
            // reset partway through its loads.
            throw new RuntimeException(e);
        }
    }

    /**
     * Persisted with the filter row; setting it true makes isDefault return false.
     */
    @DatabaseField
    private boolean show_citizen_issue = false;

    public boolean isShowCitizenIssue() {
        return show_citizen_issue;
    }

    public void setShowCitizenIssue(boolean show_citizen_issue) {
        this.show_citizen_issue = show_citizen_issue;
    }

    /**
     * On SQLException the stack trace is printed and zones keeps its previous value, null if never
     * loaded; the load methods that follow behave the same way for their own fields.
     */
    public void loadZones() {
        try {
            zones = UMApp.getApp().getDbHelper().getDao(Zone.class).queryBuilder().where()
                    .eq("filtered", true)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void loadWards() {
        try {
            wards = UMApp.getApp().getDbHelper().getDao(Ward.class).queryBuilder().where()
                    .eq("filtered", true)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void loadDepartment() {
        try {
            departments = UMApp.getApp().getDbHelper().getDao(Department.class).queryBuilder().where()
                    .eq("filtered", true)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void loadSubDepartment() {
        try {
            subDepartments = UMApp.getApp().getDbHelper().getDao(SubDepartment.class).queryBuilder().where()
                    .eq("filtered", true)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void loadOffices() {
        try {
            offices = UMApp.getApp().getDbHelper().getDao(Office.class).queryBuilder().where()
                    .eq("filtered", true)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void loadMinerals() {
        try {
            minerals = UMApp.getApp().getDbHelper().getDao(Mineral.class).queryBuilder().where()
                    .eq("filtered", true)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void loadIssueChannel() {
        try {
            issueChannels = UMApp.getApp().getDbHelper().getDao(IssueChannel.class).queryBuilder().where()
                    .eq("filtered", true)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void loadPriority() {
        try {
            // Priorities are matched on the isFiltered column of IssuePriority.
            priorityList = UMApp.getApp().getDbHelper().getDao(IssuePriority.class).queryBuilder().where()
                    .eq("isFiltered", true).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the database on every call and never touches the zones cache; on failure the result
     * is an empty list, never null.
     */
    public List<Zone> getSelectedZone() {

        List<Zone> selectedList = new ArrayList<>();
        try {
            selectedList.addAll(UMApp.getApp().getDbHelper().getDao(Zone.class).queryBuilder().where()
                    .eq("filtered", true)
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return selectedList;
    }

    /**
     * Same as getSelectedZone for wards: a fresh query on each call, an empty list on failure, and
     * the wards cache left as it is.
     */
    public List<Ward> getSelectedWard() {

        List<Ward> selectedList = new ArrayList<>();
        try {
            selectedList.addAll(UMApp.getApp().getDbHelper().getDao(Ward.class).queryBuilder().where()
                    .eq("filtered", true)
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return selectedList;
    }

    public List<Ward> getWards() {
        return wards;
    }

    public void setWards(List<Ward> wards) {
        this.wards = wards;
    }

    public List<Zone> getZones() {
        return zones;
    }

    public void setZones(List<Zone> zones) {
        this.zones = zones;
    }

    public List<Office> getOffices() {
        return offices;
    }

    public void setOffices(List<Office> offices) {
        this.offices = offices;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public List<Mineral> getMinerals() {
        return minerals;
    }

    public void setMinerals(List<Mineral> minerals) {
        this.minerals = minerals;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }

    public List<SubDepartment> getSubDepartments() {
        return subDepartments;
    }

    public void setSubDepartments(List<SubDepartment> subDepartments) {
        this.subDepartments = subDepartments;
    }

    public List<IssueChannel> getIssueChannels() {
        return issueChannels;
    }

    /**
     * Marks every request type and sub-request type as selected, writing only rows not already
     * flagged, then reloads both caches so they include the newly flagged rows.
     */
    public void resetSelectedIssueCategory(Context context, boolean isAdmin) throws SQLException {
        DBHelper dbHelper = UMApp.getApp().getDbHelper();
        List<RequestType> allRequestTypes = UMApp.getApp().getDbHelper().getAll(RequestType.class);

        for (RequestType type : allRequestTypes) {
            if (type.isFiltered()) {
                continue;
            }
            type.setFiltered(true);
            dbHelper.createOrUpdate(type);
        }
        List<SubRequestType> allSubRequestTypes = UMApp.getApp().getDbHelper().getAll(SubRequestType.class);
        for (SubRequestType subReqType : allSubRequestTypes) {
            if (subReqType.isFiltered()) {
                continue;
            }
            subReqType.setFiltered(true);
            dbHelper.createOrUpdate(subReqType);
        }

        loadRequests(context, isAdmin);
        loadSubRequests(context, isAdmin);
    }

    /**
     * Zones are marked before wards, and both caches are reloaded only after all writes finish.
     */
    public void resetSelectedZoneWards() throws SQLException {

        DBHelper dbHelper = UMApp.getApp().getDbHelper();
        List<Zone> allZones = dbHelper.getAll(Zone.class);
        for (Zone zone : allZones) {
            if (zone.isFiltered()) {
                continue;
            }
            zone.setFiltered(true);
            dbHelper.createOrUpdate(zone);
        }

        List<Ward> allWards = UMApp.getApp().getDbHelper().getAll(Ward.class);
        for (Ward ward : allWards) {
            if (ward.isFiltered()) {
                continue;
            }
            ward.setFiltered(true);
            dbHelper.createOrUpdate(ward);
        }

        loadZones();
        loadWards();
    }

    /**
     * reset does not call this method, so mineral selections keep their flags through a full
     * reset.
     */
    public void resetSelectedMinerals() throws SQLException {
        DBHelper dbHelper = UMApp.getApp().getDbHelper();
        List<Mineral> allMinerals = dbHelper.getAll(Mineral.class);
        for (Mineral mineral : allMinerals) {
            if (mineral.isFiltered()) {
                continue;
            }
            mineral.setFiltered(true);
            dbHelper.createOrUpdate(mineral);
        }
        loadMinerals();
    }


    public void resetSelectedDepartmentsSubDepartment() throws SQLException {

        DBHelper dbHelper = UMApp.getApp().getDbHelper();
        List<Department> allDepartments = dbHelper.getAll(Department.class);
        List<SubDepartment> allSubDepartments = UMApp.getApp().getDbHelper().getAll(SubDepartment.class);

        // Both lists are checked for null before iterating, so a null result from getAll skips
        // that table instead of failing.
        if (allDepartments != null) {
            for (Department department : allDepartments) {
                if (department.isFiltered()) {
                    continue;
                }
                department.setFiltered(true);
                dbHelper.createOrUpdate(department);
            }
        }
        if (allSubDepartments != null) {
            for (SubDepartment subDepartment : allSubDepartments) {
                if (subDepartment.isFiltered()) {
                    continue;
                }
                subDepartment.setFiltered(true);
                dbHelper.createOrUpdate(subDepartment);
            }
        }

        // Both reloads run after all writes, so their order does not change what is cached.
        loadSubDepartment();
        loadDepartment();
    }

    /**
     * Marks every issue channel as selected, skipping rows already flagged, then refreshes the
     * channel cache.
     */
    public void resetSelectedIssueChannels() throws SQLException {

        DBHelper dbHelper = UMApp.getApp().getDbHelper();
        List<IssueChannel> allChannels = dbHelper.getAll(IssueChannel.class);
        for (IssueChannel channel : allChannels) {
            if (channel.isFiltered()) {
                continue;
            }
            channel.setFiltered(true);
            dbHelper.createOrUpdate(channel);
        }
        loadIssueChannel();
    }
}
