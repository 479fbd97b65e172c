/*
 * Manages the app's local SQLite database through ORMLite. It creates every entity table on a
 * fresh install, migrates older schemas step by step on upgrade, and gives generic create, read
 * and delete helpers that pick the DAO from the entity class. The constructor opens the writable
 * database at once, so onCreate or onUpgrade runs during construction. On a fresh install onCreate
 * also seeds one SearchFilter row and one SettingsFilter row with id 1. ExportDB copies the
 * database file to external storage, and clearData empties a chosen subset of tables while their
 * schema stays in place.
 */
package com.fendevel.smartcity311.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.AttendancePurpose;
import com.fendevel.smartcity311.model.Comment;
import com.fendevel.smartcity311.model.DcChallan;
import com.fendevel.smartcity311.model.Department;
import com.fendevel.smartcity311.model.Designation;
import com.fendevel.smartcity311.model.FSReport;
import com.fendevel.smartcity311.model.FailedReports;
import com.fendevel.smartcity311.model.Image;
import com.fendevel.smartcity311.model.InspectionReports;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.IssueChannel;
import com.fendevel.smartcity311.model.IssuePriority;
import com.fendevel.smartcity311.model.IssueStatus;
import com.fendevel.smartcity311.model.IssueTag;
import com.fendevel.smartcity311.model.LeaseInspection;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.model.LeaveType;
import com.fendevel.smartcity311.model.Lookup;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.model.Office;
import com.fendevel.smartcity311.model.Overview;
import com.fendevel.smartcity311.model.PhaseDetail;
import com.fendevel.smartcity311.model.QuarryPermit;
import com.fendevel.smartcity311.model.RecentProject;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.RoadCheckingForm;
import com.fendevel.smartcity311.model.RoadInspection;
import com.fendevel.smartcity311.model.RoyaltyPass;
import com.fendevel.smartcity311.model.SearchFilter;
import com.fendevel.smartcity311.model.SettingsFilter;
import com.fendevel.smartcity311.model.Stokiest;
import com.fendevel.smartcity311.model.SubDepartment;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.model.UserRole;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Yojana;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.utils.LogTag;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DBHelper";
    /**
     * ExportDB builds its source path and export file name from the same literal text rather than
     * from this constant, so a rename has to be made in both places.
     */
    public static final String DB_NAME = "smartcity311_v5.db";
    /**
     * Raising this value makes onUpgrade run with the installed version as oldVersion. A schema
     * change needs a new oldVersion block there and a matching createTable call in onCreate.
     */
    private static final int DB_VERSION = 7;

    /**
     * Held for ExportDB, which needs the package name for the source path and a context for its
     * Toast.
     */
    private Context mContext;

    //region Public Methods
    public DBHelper(Context context) {
        // Passing null as the cursor factory selects SQLite's default cursors.
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
        // Opening the database here makes create or upgrade run now rather than on the first DAO
        // call.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A fresh install gets the full current schema here and never runs onUpgrade, so every
        // table listed here must also be created by some onUpgrade step for existing installs.
        try {
            TableUtils.createTable(connectionSource, RequestType.class);
            TableUtils.createTable(connectionSource, SubRequestType.class);
            TableUtils.createTable(connectionSource, SearchFilter.class);
            TableUtils.createTable(connectionSource, Issue.class);
            TableUtils.createTable(connectionSource, Image.class);
            TableUtils.createTable(connectionSource, Comment.class);
            TableUtils.createTable(connectionSource, SettingsFilter.class);
            TableUtils.createTable(connectionSource, RoadCheckingForm.class);
            TableUtils.createTable(connectionSource, Lookup.class);
            TableUtils.createTable(connectionSource, Zone.class);
            TableUtils.createTable(connectionSource, Ward.class);
            TableUtils.createTable(connectionSource, Office.class);
            TableUtils.createTable(connectionSource, PhaseDetail.class);
            TableUtils.createTable(connectionSource, Yojana.class);
            TableUtils.createTable(connectionSource, Overview.class);
            TableUtils.createTable(connectionSource, InspectionReports.class);
            TableUtils.createTable(connectionSource, Department.class);
            TableUtils.createTable(connectionSource, SubDepartment.class);
            TableUtils.createTable(connectionSource, RoadInspection.class);
            TableUtils.createTable(connectionSource, Leasetechnicalreports.class);
            TableUtils.createTable(connectionSource, LeaseInspection.class);
            TableUtils.createTable(connectionSource, InnerImage.class);
            TableUtils.createTable(connectionSource, DcChallan.class);
            TableUtils.createTable(connectionSource, RoyaltyPass.class);
            TableUtils.createTable(connectionSource, Stokiest.class);
            TableUtils.createTable(connectionSource, InnerUser.class);
            TableUtils.createTable(connectionSource, FSReport.class);
            TableUtils.createTable(connectionSource, QuarryPermit.class);
            TableUtils.createTable(connectionSource, Designation.class);
            TableUtils.createTable(connectionSource, Mineral.class);
            TableUtils.createTable(connectionSource, IssueStatus.class);
            TableUtils.createTable(connectionSource, IssueTag.class);
            TableUtils.createTable(connectionSource, IssuePriority.class);
            TableUtils.createTable(connectionSource, IssueChannel.class);
            TableUtils.createTable(connectionSource, LeaveType.class);
            TableUtils.createTable(connectionSource, FailedReports.class);
            TableUtils.createTable(connectionSource,UserRole.class);
            TableUtils.createTable(connectionSource,AttendancePurpose.class);
            TableUtils.createTable(connectionSource, RecentProject.class);

            // Seeding has to come after the tables exist, because it writes rows into SearchFilter
            // and SettingsFilter.
            fillData();
            UMApp.resetvalues();

        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            // onCreate cannot throw a checked SQLException, so the error is wrapped, and opening
            // the database then fails instead of going on with a partial schema.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The blocks add up in order. For example, oldVersion 3 skips this block and then runs
            // the <4, <5, <6 and <7 blocks. Only this first block also checks newVersion.
            if(oldVersion < 2 && newVersion >= 2) {
                String sq = "ALTER TABLE `RoadInspection`" +
                        " ADD COLUMN reasonForVarificationFailed TEXT;";
                database.execSQL(sq);
                sq = "ALTER TABLE `DcChallan`" +
                        " ADD COLUMN challanCode TEXT;";
                database.execSQL(sq);
                sq = "ALTER TABLE `RoyaltyPass`" +
                        " ADD COLUMN passCode TEXT;";
                database.execSQL(sq);
                // The two listed columns are removed by rebuilding Leasetechnicalreports from its
                // entity class, and the remaining columns' data is kept.
                dropColumn(database, "Leasetechnicalreports", Leasetechnicalreports.class, new String[]{"applicant_holding_parwanas", "reason_for_reserving"});


            }
            // createTableIfNotExists lets this step run even where a table already exists. The
            // plain ALTER TABLE for user_role has no such guard.
            if (oldVersion < 4){
                TableUtils.createTableIfNotExists(connectionSource,IssueStatus.class);
                TableUtils.createTableIfNotExists(connectionSource,IssueTag.class);
                TableUtils.createTableIfNotExists(connectionSource,IssuePriority.class);
                TableUtils.createTableIfNotExists(connectionSource,IssueChannel.class);
                TableUtils.createTableIfNotExists(connectionSource,LeaveType.class);
                TableUtils.createTableIfNotExists(connectionSource,FailedReports.class);
                TableUtils.createTableIfNotExists(connectionSource,UserRole.class);
                String sq = "ALTER TABLE InnerUser ADD COLUMN user_role INTEGER";
                database.execSQL(sq);
            }
            if (oldVersion < 5){
                TableUtils.createTableIfNotExists(connectionSource,AttendancePurpose.class);

                String sq = "ALTER TABLE `RoadInspection` ADD COLUMN photopath_front_inspection2 TEXT;";
                database.execSQL(sq);
                sq = "ALTER TABLE `RoadInspection` ADD COLUMN photopath_front_inspection3 TEXT;";
                database.execSQL(sq);
                sq = "ALTER TABLE `RoadInspection` ADD COLUMN photopath_front_inspection4 TEXT;";
                database.execSQL(sq);

                sq = "ALTER TABLE `InspectionReports` ADD COLUMN workOrderPath TEXT;";
                database.execSQL(sq);
            }

            // DcChallan and RoyaltyPass are dropped together with their rows and recreated from
            // the current entity classes, so their columns match the classes again, including
            // challanCode and passCode from the first step.
            if (oldVersion < 6){
                String sq = "DROP TABLE IF EXISTS `DcChallan`;";
                database.execSQL(sq);
                sq = "DROP TABLE IF EXISTS `RoyaltyPass`;";
                database.execSQL(sq);
                TableUtils.createTableIfNotExists(connectionSource,DcChallan.class);
                TableUtils.createTableIfNotExists(connectionSource,RoyaltyPass.class);

            }
            if (oldVersion < 7){
                TableUtils.createTableIfNotExists(connectionSource, RecentProject.class);
            }

        } catch (Exception e) {
            // Catches any Exception, including unchecked SQLite errors from execSQL. It logs the
            // message and rethrows, so a failed migration stops the database from opening.
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    // SQLite cannot drop columns directly, so the table is rebuilt from its entity class without them
    private void dropColumn(SQLiteDatabase db, String table, Class<?> clazz, String[] enabledColumns) throws SQLException {
        // The parameter first holds the columns to remove and is then reassigned to the columns to
        // keep. For example, live columns [id, note, reason_for_reserving] with
        // {"reason_for_reserving"} removed give the list "id,note".
        List<String> updatedTableColumns = getTableColumns(db, table);
        updatedTableColumns.removeAll(Arrays.asList(enabledColumns));
        enabledColumns = updatedTableColumns.toArray(new String[updatedTableColumns.size()]);
        String columnsSeperated = TextUtils.join(",", enabledColumns);

        // endTransaction in the finally block commits only if setTransactionSuccessful was
        // reached, and otherwise rolls back.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TEMPORARY TABLE " + table + "_backup(" + columnsSeperated + ");");
            db.execSQL("INSERT INTO " + table + "_backup SELECT " + columnsSeperated + " FROM " + table + ";");
            db.execSQL("DROP TABLE " + table + ";");
            // The table is recreated from the class's current field definitions. Only the kept
            // column names are copied back, so each of them must also exist as a column of the
            // class.
            TableUtils.createTable(getConnectionSource(), clazz);
            db.execSQL("INSERT INTO " + table + "(" + columnsSeperated + ") SELECT " + columnsSeperated + " FROM " + table + "_backup;");
            // The temporary backup table is dropped once its rows have been copied back into the
            // rebuilt table.
            db.execSQL("DROP TABLE " + table + "_backup;");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    public List<String> getTableColumns(SQLiteDatabase db, String tableName) {
        ArrayList<String> columnNames = new ArrayList<String>();
        String query = "pragma table_info(" + tableName + ");";
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            columnNames.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return columnNames;
    }
    public <T> List<T> getAll(Class<T> clazz) throws SQLException {
        Dao<T, ?> dao = getDao(clazz);
        return dao.queryForAll();
    }

    public <T> List<T> getAllOrdered(Class<T> clazz, String columnName, boolean ascending) throws SQLException {
        Dao<T, ?> dao = getDao(clazz);
        // columnName is the database column name. The query has no filter, so the result holds
        // every row in the requested order.
        return dao.queryBuilder().orderBy(columnName, ascending).query();
    }

    public <T> void fillObject(Class<T> clazz, T data) throws SQLException {
        Dao<T, ?> dao = getDao(clazz);
        // ORMLite's createOrUpdate inserts the object when its id is absent from the table and
        // updates the existing row otherwise, so the entity needs an id field.
        dao.createOrUpdate(data);
    }

    public <T> void fillObjects(Class<T> clazz, Collection<T> models) throws SQLException {
        Dao<T, ?> dao = getDao(clazz);
        // Each model is written with its own statement and no surrounding transaction, so an
        // exception partway through leaves the earlier models already stored.
        for (T model : models) {
            dao.createOrUpdate(model);
        }
    }

    public <T> T getById(Class<T> clazz, Object id) throws
            SQLException {
        Dao<T, Object> dao = getDao(clazz);
        // Returns null when no row has the given id.
        return dao.queryForId(id);
    }
    public <T> List<T> query(Class<T> clazz, Map<String, Object> fields) throws
            SQLException {
        Dao<T, ?> dao = getDao(clazz);
        // Each map entry is a column-to-value equality, and all entries must match at once. The
        // where helper below builds a one-entry map for this.
        return dao.queryForFieldValues(fields);
    }
    public <T> List<T> queryNot(Class<T> clazz, String field, int value) throws
            SQLException {
        Dao<T, ?> dao = getDao(clazz);
        // Under SQL comparison rules, rows whose field is NULL fail the inequality and are left
        // out as well.
        return dao.queryBuilder().where().ne(field, value).query();
    }

    public <T> T queryFirst(Class<T> clazz, Map<String, Object> fields) throws
            SQLException {
        Dao<T, ?> dao = getDao(clazz);
        List<T> temps = dao.queryForFieldValues(fields);
        // Runs the full query and returns its first row, or null when nothing matches. Without an
        // ORDER BY, which row comes first is not fixed.
        return temps.size() > 0 ? temps.get(0) : null;
    }

    public <T> Dao.CreateOrUpdateStatus createOrUpdate(T object) throws SQLException {
        // Looks up the DAO by the object's runtime class, so a subclass instance uses the
        // subclass's DAO. The cast is unchecked, and a null object throws before any query runs.
        Dao<T, ?> Dao = (Dao<T, ?>) getDao(object.getClass());
        return Dao.createOrUpdate(object);
    }

    public <T> int deleteById(Class<T> clazz, Object id) throws SQLException {
        Dao<T, Object> Dao = getDao(clazz);
        // Returns the number of rows deleted, which is 0 when the id is not present.
        return Dao.deleteById(id);
    }

    public <T> int deleteObjects(Class<T> clazz, Collection<T> items) throws SQLException {
        Dao<T, ?> dao = getDao(clazz);
        return dao.delete(items);
    }

    public <T> void deleteAll(Class<T> clazz) throws SQLException {
        Dao<T, ?> dao = getDao(clazz);
        // A delete builder with no where clause removes every row of the table, while the table
        // itself remains.
        dao.deleteBuilder().delete();
    }

    /**
     * Builds a single-entry filter for query or queryFirst, for example where("id", 5) to match
     * rows whose id column equals 5.
     */
    public static HashMap<String, Object> where(String key, Object value) {
        HashMap<String, Object> fields = new HashMap<>();
        fields.put(key, value);
        return fields;
    }

    //endregion

    //region Private Methods
    private void fillData() throws SQLException {
        // Seeds a row with id 1 in each filter table so that such a row exists from the first
        // launch.
        SearchFilter searchFilter = new SearchFilter();
        searchFilter.setId(1);
        fillObject(SearchFilter.class, searchFilter);

        SettingsFilter settingsFilter = new SettingsFilter();
        settingsFilter.setId(1);
        fillObject(SettingsFilter.class, settingsFilter);



    }
    //endregion
    public void ExportDB() {
        // Builds the source path from the app's fixed data directory and the literal database file
        // name rather than from DB_NAME.
        String inFileName = "/data/data/" + mContext.getPackageName() +
                "/databases/smartcity311_v5.db";
        File folderFile = new File(Environment.getExternalStorageDirectory() + "/Smartcity 311");
        if (!folderFile.exists()) {
            // The result of mkdir is not checked. If the folder still does not exist, the
            // FileOutputStream below throws and the IOException handler catches it.
            folderFile.mkdir();
        }
        File dbFile = new File(inFileName);
        File exportFile = new File(folderFile, "smartcity311_v5.db");
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(dbFile).getChannel();
            outChannel = new FileOutputStream(exportFile).getChannel();
            // Copies the whole file, from byte 0 to the input channel's current size, into the
            // export file.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            inChannel.close();
            outChannel.close();
            // The toast is reached only when the copy and both closes succeed. Errors are just
            // printed, and the user sees nothing.
            Toast.makeText(mContext, "DB Exported!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both channels are closed again here so they are released on the error path too.
            // Closing a channel that is already closed has no effect.
            closeQuietly(inChannel);
            closeQuietly(outChannel);
        }
    }

    /**
     * Closes the resource while swallowing any IOException, so cleanup in a finally block cannot
     * replace an earlier exception. A null argument is ignored.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties 22 tables, and their schema stays in place. SearchFilter, SettingsFilter,
     * Department, DcChallan, RoyaltyPass, IssueStatus, UserRole and RecentProject, among others,
     * keep their rows.
     */
    public void clearData() {
        try {
            TableUtils.clearTable(getConnectionSource(), RequestType.class);
            TableUtils.clearTable(getConnectionSource(), SubRequestType.class);
            TableUtils.clearTable(getConnectionSource(), Issue.class);
            TableUtils.clearTable(getConnectionSource(), Image.class);
            TableUtils.clearTable(getConnectionSource(), Comment.class);
            TableUtils.clearTable(getConnectionSource(), RoadCheckingForm.class);
            TableUtils.clearTable(getConnectionSource(), Lookup.class);
            TableUtils.clearTable(getConnectionSource(), Zone.class);
            TableUtils.clearTable(getConnectionSource(), Ward.class);
            TableUtils.clearTable(getConnectionSource(), Office.class);
            TableUtils.clearTable(getConnectionSource(), PhaseDetail.class);
            TableUtils.clearTable(getConnectionSource(), Yojana.class);
            TableUtils.clearTable(getConnectionSource(), Overview.class);
            TableUtils.clearTable(getConnectionSource(), InspectionReports.class);
            TableUtils.clearTable(getConnectionSource(), RoadInspection.class);
            TableUtils.clearTable(getConnectionSource(), Leasetechnicalreports.class);
            TableUtils.clearTable(getConnectionSource(), LeaseInspection.class);
            TableUtils.clearTable(getConnectionSource(), InnerImage.class);
            TableUtils.clearTable(getConnectionSource(), Stokiest.class);
            TableUtils.clearTable(getConnectionSource(), InnerUser.class);
            TableUtils.clearTable(getConnectionSource(), FSReport.class);
            TableUtils.clearTable(getConnectionSource(), QuarryPermit.class);

        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            // Wrapped as unchecked so callers need no throws clause. A failure partway through
            // leaves the earlier tables already emptied.
            throw new RuntimeException(e);
        }
    }
}
