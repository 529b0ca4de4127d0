/*
 * Defines the local_notification table: its name, column names, and the create, upgrade and drop
 * statements. GameSQLiteHelper creates it on a fresh database and when upgrading from a version
 * below 7. Identifier, title and message are required text, content id is optional text, and type,
 * fire date, end date, read and user-deleted are nullable integers.
 */
package co.uk.brironor.mobileapp.database;

import android.database.sqlite.SQLiteDatabase;

import co.uk.brironor.mobileapp.util.Logger;

public class LocalNotificationTable {

    public static final String LOG_TAG = LocalNotificationTable.class.getName();
    public static final String TABLE_NAME = "local_notification";

    // local notification column
    public static final String COL_ID = "_id";
    public static final String COL_IDENTIFIER= "identifier";
    public static final String COL_CONTENT_ID= "content_id";
    public static final String COL_TYPE = "type";
    public static final String COL_TITLE = "title";
    public static final String COL_MESSAGE = "message";
    public static final String COL_FIRE_DATE = "fire_date";
    public static final String COL_END_DATE = "end_date";
    public static final String COL_READ = "read";
    public static final String COL_USER_DELETED = "user_deleted";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " + TABLE_NAME + " ("
                + COL_ID + " integer primary key autoincrement, "
                + COL_IDENTIFIER + " text not null, "
                + COL_CONTENT_ID + " text, "
                + COL_TYPE + " integer, "
                + COL_TITLE + " text not null, "
                + COL_MESSAGE + " text not null, "
                + COL_FIRE_DATE + " integer, "
                + COL_END_DATE + " integer, "
                + COL_READ + " integer, "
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

    /**
     * Uses "if exists", so a missing table raises no error; any rows in the table are lost.
     */
    public static void onDelete(SQLiteDatabase database) {
        database.execSQL("drop table if exists " + TABLE_NAME);
        Logger.d(LOG_TAG, "table dropped " + TABLE_NAME);
    }
}
