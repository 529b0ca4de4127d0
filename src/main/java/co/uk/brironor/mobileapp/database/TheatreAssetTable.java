package co.uk.brironor.mobileapp.database;

import android.database.sqlite.SQLiteDatabase;

import co.uk.brironor.mobileapp.util.Logger;

/**
 * Defines theatre_asset_table, listing assets with a required asset id, name, description and
 * file, plus issued time, size and a user-deleted flag. GameSQLiteHelper creates it on a fresh
 * database and when upgrading from below version 5, and calls onUpgrade on every upgrade.
 */
public class TheatreAssetTable {

    public static final String LOG_TAG = TheatreAssetTable.class.getName();
    public static final String TABLE_NAME = "theatre_asset_table";

    // theatre asset column
    public static final String COL_ID = "_id";
    public static final String COL_ASSET_ID = "asset_id";
    public static final String COL_NAME = "name";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_FILE = "file";
    public static final String COL_ISSUED = "issued";
    public static final String COL_SIZE = "size";
    public static final String COL_USER_DELETED = "user_deleted";


    /**
     * With no "if not exists" clause, a second call on the same database throws; the helper's
     * upgrade-path call catches and logs such failures.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " + TABLE_NAME + " ("
                + COL_ID + " integer primary key autoincrement, "
                + COL_ASSET_ID + " text not null, "
                + COL_NAME + " text not null, "
                + COL_DESCRIPTION + " text not null, "
                + COL_FILE + " text not null, "
                + COL_ISSUED + " integer, "
                + COL_SIZE + " integer, "
                + COL_USER_DELETED + " integer"
                + ");");
        Logger.d(LOG_TAG, "created table " + TABLE_NAME);
    }

    /**
     * Makes no schema change and only logs.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.d(LOG_TAG, "no upgrade required for table " + TABLE_NAME);
    }
}
