/*
 * Defines popup_status, which keeps read and user-deleted flags keyed by an integer cms id.
 * GameSQLiteHelper creates it on a fresh database and when upgrading from below 7, and its upgrade
 * method only logs.
 */
package co.uk.brironor.mobileapp.database;

import android.database.sqlite.SQLiteDatabase;

import co.uk.brironor.mobileapp.util.Logger;

public class PopupStatusTable {

    public static final String LOG_TAG = PopupStatusTable.class.getName();
    public static final String TABLE_NAME = "popup_status";

    // cms status column
    public static final String COL_ID = "_id";
    public static final String COL_CMS_ID = "cms_id";
    public static final String COL_READ = "read";
    public static final String COL_USER_DELETED = "user_deleted";

    public static void onCreate(SQLiteDatabase database) {
        // All three data columns are nullable integers, and nothing in the schema stops two rows
        // from sharing a cms id.
        database.execSQL("create table " + TABLE_NAME + " ("
                + COL_ID + " integer primary key autoincrement, "
                + COL_CMS_ID + " integer, "
                + COL_READ + " integer, "
                + COL_USER_DELETED + " integer"
                + ");");
        Logger.d(LOG_TAG, "created table " + TABLE_NAME);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.d(LOG_TAG, "no upgrade required for table " + TABLE_NAME);
    }

    /**
     * Uses "if exists", so no error is raised if the table is absent.
     */
    public static void onDelete(SQLiteDatabase database) {
        database.execSQL("drop table if exists " + TABLE_NAME);
        Logger.d(LOG_TAG, "table dropped " + TABLE_NAME);
    }
}
