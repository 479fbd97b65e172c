/*
 * Robolectric tests exercise DBHelper, the app's ORMLite database helper, on a fresh database: all
 * entity tables, the seeded filter rows, schema upgrades and a few round trips. The upgrade tests
 * first alter the schema by dropping or rebuilding tables, then call onUpgrade with an old version
 * number. They check that rows written earlier survive and that new rows can still be added. Rows
 * are saved with createOrUpdate or fillObject and read back through getById, queryFirst with
 * DBHelper.where, or a DAO query builder.
 */
package com.fendevel.smartcity311.db;

import android.database.sqlite.SQLiteDatabase;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.*;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.table.TableUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * Every entity the app reads or writes through DBHelper.
     */
    private static final List<Class<?>> ENTITIES = Arrays.<Class<?>>asList(
            RequestType.class, SubRequestType.class, SearchFilter.class, Issue.class, Image.class,
            Comment.class, SettingsFilter.class, RoadCheckingForm.class, Lookup.class, Zone.class,
            Ward.class, Office.class, PhaseDetail.class, Yojana.class, Overview.class,
            InspectionReports.class, Department.class, SubDepartment.class, RoadInspection.class,
            Leasetechnicalreports.class, LeaseInspection.class, InnerImage.class, DcChallan.class,
            RoyaltyPass.class, Stokiest.class, InnerUser.class, FSReport.class, QuarryPermit.class,
            Designation.class, Mineral.class, IssueStatus.class, IssueTag.class, IssuePriority.class,
            IssueChannel.class, LeaveType.class, FailedReports.class, UserRole.class,
            AttendancePurpose.class, RecentProject.class);

    private DBHelper db;

    @Before
    public void setUp() {
        db = UMApp.getApp().getDbHelper();
    }

    @Test
    public void freshDatabaseHasEveryTableAndTheFilterRows() throws Exception {
        // The entity's simple name is the assertion message, so a failure names the table that is
        // missing.
        for (Class<?> entity : ENTITIES) {
            assertTrue(entity.getSimpleName(), db.getDao(entity).isTableExists());
        }
        // Row 1 of both filter tables exists on a fresh database without any test writing it.
        assertNotNull(db.getById(SearchFilter.class, 1));
        assertNotNull(db.getById(SettingsFilter.class, 1));
    }

    @Test
    public void upgradeFromVersion6AddsTheRecentProjectTable() throws Exception {
        // Dropping the table removes what the version 6 to 7 upgrade must add; false means a drop
        // error throws instead of being ignored.
        TableUtils.dropTable(db.getConnectionSource(), RecentProject.class, false);
        assertFalse(db.getDao(RecentProject.class).isTableExists());

        // The 6-to-7 upgrade must recreate the table, which the insert and query below prove.
        db.onUpgrade(db.getWritableDatabase(), db.getConnectionSource(), 6, 7);

        RecentProject project = new RecentProject();
        project.setCode("P-17");
        project.setName("Ring road");
        db.fillObject(RecentProject.class, project);
        RecentProject found = db.queryFirst(RecentProject.class, DBHelper.where("code", "P-17"));
        assertEquals("Ring road", found.getName());
    }

    @Test
    public void storedIssueListsItsCommentsInOrder() throws Exception {
        Issue issue = new Issue();
        issue.setIssueId("5a1");
        issue.setDate(new Date());
        db.createOrUpdate(issue);
        // Two comments are linked to the same issue; the stored issue's collection must yield them
        // in insertion order and nothing more.
        for (String text : new String[]{"first", "second"}) {
            Comment comment = new Comment();
            comment.setIssue(issue);
            comment.setComment(text);
            comment.setAuthor("Ann Lee");
            db.fillObject(Comment.class, comment);
        }

        Issue stored = db.queryFirst(Issue.class, DBHelper.where("issue_id", "5a1"));
        // The foreign collection is read through a closeable iterator, closed in finally so its
        // cursor is released even when an assertion fails.
        CloseableIterator<Comment> iterator = stored.getComments().closeableIterator();
        try {
            assertEquals("first", iterator.next().getComment());
            assertEquals("second", iterator.next().getComment());
            assertFalse(iterator.hasNext());
        } finally {
            iterator.close();
        }
    }

    @Test
    public void cachedOverviewReadsBackByType() throws Exception {
        Overview overview = new Overview();
        overview.setType("my_overview");
        // The response is stored as UTF-8 bytes and compared byte for byte after being read back
        // by type.
        overview.setResponseBytes("{\"success\":true}".getBytes("UTF-8"));
        db.createOrUpdate(overview);

        Overview cached = db.getDao(Overview.class).queryBuilder().where().eq("type", "my_overview").queryForFirst();
        assertArrayEquals("{\"success\":true}".getBytes("UTF-8"), cached.getResponseBytes());
    }

    @Test
    public void upgradeFromVersion1KeepsLeaseReportsAndTheirGeneratedIds() throws Exception {
        SQLiteDatabase sql = db.getWritableDatabase();
        // The schema is altered before upgrading from 1: five tables are rebuilt with only an id
        // column, and Leasetechnicalreports gets two extra text columns.
        for (String table : new String[]{"RoadInspection", "DcChallan", "RoyaltyPass", "InnerUser", "InspectionReports"}) {
            sql.execSQL("DROP TABLE " + table);
            sql.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY)");
        }
        sql.execSQL("ALTER TABLE Leasetechnicalreports ADD COLUMN applicant_holding_parwanas TEXT");
        sql.execSQL("ALTER TABLE Leasetechnicalreports ADD COLUMN reason_for_reserving TEXT");
        Leasetechnicalreports old = new Leasetechnicalreports();
        old.setApplication_name("Sand quarry");
        // A lease report saved before the upgrade; the insert sets its id, which is used to read
        // it back afterwards.
        db.fillObject(Leasetechnicalreports.class, old);

        db.onUpgrade(sql, db.getConnectionSource(), 1, 7);

        Leasetechnicalreports added = new Leasetechnicalreports();
        db.fillObject(Leasetechnicalreports.class, added);
        // The old row keeps its name through the upgrade, and a row added afterwards still gets an
        // id that finds it.
        assertEquals("Sand quarry", db.getById(Leasetechnicalreports.class, old.getId()).getApplication_name());
        assertNotNull(db.getById(Leasetechnicalreports.class, added.getId()));
    }
}
