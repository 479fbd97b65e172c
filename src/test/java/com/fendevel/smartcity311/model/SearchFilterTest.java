/*
 * Checks SearchFilter against lookup rows stored through DBHelper, using the shared app and its
 * database helper fetched before each test. One test stores one row of each lookup type
 * unfiltered, moves the filter off its defaults, resets it and checks which rows became filtered
 * and what the filter's own lists hold. The other stores request categories that differ in role
 * list, version range and filtered flag, and checks which of them loadRequests keeps for role 1.
 */
package com.fendevel.smartcity311.model;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.db.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {

    private UMApp app;
    private DBHelper db;

    @Before
    public void setUp() {
        app = UMApp.getApp();
        db = app.getDbHelper();
    }

    @Test
    public void resetSelectsEveryLookupRowButMineralsAndRestoresTheDefaults() throws Exception {
        // Every lookup row starts unfiltered so that the effect of reset is visible; Mineral is
        // stored the same way but is expected to stay unfiltered.
        Zone zone = new Zone();
        zone.setZoneId("z1");
        zone.setName("Zone 1");
        zone.setFiltered(false);
        db.createOrUpdate(zone);
        Ward ward = new Ward();
        ward.setId("w1");
        ward.setZoneId("z1");
        ward.setFiltered(false);
        db.createOrUpdate(ward);
        Department department = new Department();
        department.setId("d1");
        department.setFiltered(false);
        db.createOrUpdate(department);
        SubDepartment subDepartment = new SubDepartment();
        subDepartment.setFiltered(false);
        db.createOrUpdate(subDepartment);
        IssueChannel channel = new IssueChannel();
        channel.setFiltered(false);
        db.createOrUpdate(channel);
        Office office = new Office();
        office.setFiltered(false);
        db.createOrUpdate(office);
        Mineral mineral = new Mineral();
        mineral.setName("Sand");
        mineral.setFiltered(false);
        db.createOrUpdate(mineral);

        SearchFilter filter = app.getSearchFilter();
        // Sort type, the narrow-to-mine flag and a start date 40 days back each move the filter
        // off its defaults, so isDefault is false before reset.
        filter.setSortType(SearchFilter.SORT_POPULAR);
        filter.setNarrowMine(true);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -40);
        filter.setDateStart(calendar.getTime());
        assertFalse(filter.isDefault());

        filter.reset(app, false);

        assertTrue(filter.isDefault());
        assertTrue(db.getAll(Zone.class).get(0).isFiltered());
        assertTrue(db.getAll(Ward.class).get(0).isFiltered());
        assertTrue(db.getAll(Department.class).get(0).isFiltered());
        assertTrue(db.getAll(SubDepartment.class).get(0).isFiltered());
        assertTrue(db.getAll(IssueChannel.class).get(0).isFiltered());
        assertTrue(db.getAll(Office.class).get(0).isFiltered());
        assertFalse(db.getAll(Mineral.class).get(0).isFiltered());
        // The filter's own lists are expected to be reloaded from the database and hold the single
        // stored row of each type.
        assertEquals(1, filter.getZones().size());
        assertEquals(1, filter.getSubDepartments().size());
        assertEquals(1, filter.getOffices().size());
    }

    @Test
    public void loadRequestsKeepsSelectedCategoriesOfTheRoleAndAppVersion() throws Exception {
        // Traced for role 1 with the flag true: category 1 lists role 1 and is kept; category 2
        // lists only 16, so 1 must not match inside 16; category 3 is kept; category 4 differs
        // from 3 only by minimum version 2 and is dropped; category 5 differs from 3 only by being
        // unfiltered and is dropped.
        addCategory(1, ",1,2,", "0", "9", true);
        addCategory(2, ",16,", "0", "9", true);
        addCategory(3, ",1,6,", "0", "9", true);
        addCategory(4, ",1,6,", "2", "9", true);
        addCategory(5, ",1,6,", "0", "9", false);
        app.getPrefs().setUserRole(1);
        SearchFilter filter = app.getSearchFilter();

        filter.loadRequests(app, true);
        // With the flag true the result is categories 1 and 3; with it false only 3 remains, so
        // the flag decides whether category 1 is included.
        assertEquals("[1, 3]", ids(filter.getRequests()).toString());

        filter.loadRequests(app, false);
        assertEquals("[3]", ids(filter.getRequests()).toString());
    }

    /**
     * Stores one RequestType; the role list is passed as a comma-wrapped string exactly as the
     * tests write it.
     */
    private void addCategory(int catId, String roles, String minVersion, String maxVersion, boolean filtered)
            throws Exception {
        RequestType type = new RequestType();
        type.setCategoryId(catId);
        type.setName("Category " + catId);
        type.setUserRoleStr(roles);
        type.setMinVersion(minVersion);
        type.setMaxVersion(maxVersion);
        type.setFiltered(filtered);
        db.createOrUpdate(type);
    }

    /**
     * Reduces the types to their category ids so a whole result can be compared through the list's
     * toString, in the order loadRequests returned them.
     */
    private List<Integer> ids(List<RequestType> types) {
        List<Integer> ids = new ArrayList<>();
        for (RequestType type : types) {
            ids.add(type.getCategoryId());
        }
        return ids;
    }
}
