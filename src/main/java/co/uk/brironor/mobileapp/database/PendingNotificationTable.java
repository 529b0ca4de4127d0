/*
 * Defines the pending_notification table, whose rows hold a content id, type, time, title, message
 * and a binary data blob. Of its methods, GameSQLiteHelper calls only onDelete, and only when
 * upgrading from version 6.
 */
package co.uk.brironor.mobileapp.database;

import android.database.sqlite.SQLiteDatabase;

import co.uk.brironor.mobileapp.util.Logger;

public class PendingNotificationTable {

    public static final String LOG_TAG = PendingNotificationTable.class.getName();
    public static final String TABLE_NAME = "pending_notification";

    // pending notification column
    public static final String COL_ID = "_id";
    public static final String COL_CONTENT_ID= "content_id";
    public static final String COL_TYPE = "type";
    public static final String COL_TIME = "time";
    public static final String COL_TITLE = "title";
    public static final String COL_MESSAGE = "message";
    public static final String COL_DATA = "data";

    public static void onCreate(SQLiteDatabase database) {
        // Content id, title and message must be non-null, type and time are nullable integers, and
        // data is stored as a blob.
        database.execSQL("create table " + TABLE_NAME + " ("
                + COL_ID + " integer primary key autoincrement, "
                + COL_CONTENT_ID + " text not null,"
                + COL_TYPE + " integer, "
                + COL_TIME + " integer, "
                + COL_TITLE + " text not null, "
                + COL_MESSAGE + " text not null, "
                + COL_DATA + " blob"
                + ");");
        Logger.d(LOG_TAG, "created table " + TABLE_NAME);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.d(LOG_TAG, "no upgrade required for table " + TABLE_NAME);
    }

    /**
     * Uses "if exists", so calling it when the table was never created only logs.
     */
    public static void onDelete(SQLiteDatabase database) {
        database.execSQL("drop table if exists " + TABLE_NAME);
        Logger.d(LOG_TAG, "table dropped " + TABLE_NAME);
    }
}
