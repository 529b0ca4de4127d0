/*
 * Defines push_notification, holding push messages with required identifier, title and message,
 * optional text for content id, screen, url, chart and platform, dates, read and user-deleted
 * flags, and a button text. onCreate builds the current schema, including the button column.
 * onUpgrade adds that column to tables created under version 7. GameSQLiteHelper creates the table
 * on a fresh database or when upgrading from below 7, and calls onUpgrade only when upgrading from
 * exactly 7.
 */
package co.uk.brironor.mobileapp.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import co.uk.brironor.mobileapp.util.Logger;

public class PushNotificationTable {

    public static final String LOG_TAG = PushNotificationTable.class.getName();
    public static final String TABLE_NAME = "push_notification";

    // push notification column
    public static final String COL_ID = "_id";
    public static final String COL_IDENTIFIER= "identifier";
    public static final String COL_CONTENT_ID= "content_id";
    public static final String COL_TITLE = "title";
    public static final String COL_MESSAGE = "message";
    public static final String COL_FIRE_DATE = "fire_date";
    public static final String COL_END_DATE = "end_date";
    public static final String COL_READ = "read";
    public static final String COL_USER_DELETED = "user_deleted";

    public static final String COL_SCREEN = "screen";
    public static final String COL_URL = "url";
    public static final String COL_CHART = "chart";
    public static final String COL_PLATFORM = "platform";

    /**
     * Part of the schema at version 8; tables from version 7 receive it through onUpgrade.
     */
    public static final String COL_BUTTON = "button";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " + TABLE_NAME + " ("
                + COL_ID + " integer primary key autoincrement, "
                + COL_IDENTIFIER + " text not null, "
                + COL_TITLE + " text not null, "
                + COL_MESSAGE + " text not null, "
                + COL_CONTENT_ID + " text, "
                + COL_SCREEN + " text, "
                + COL_URL + " text, "
                + COL_CHART + " text, "
                + COL_PLATFORM + " text, "
                + COL_FIRE_DATE + " integer, "
                + COL_END_DATE + " integer, "
                + COL_READ + " integer, "
                + COL_USER_DELETED + " integer, "
                + COL_BUTTON + " text"
                + ");");
        Logger.d(LOG_TAG, "created table " + TABLE_NAME);
    }

    /**
     * The log line runs on every call, before the version check.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.d(LOG_TAG, "no upgrade required for table " + TABLE_NAME);
        // Only version 7 tables get the column here, because a table created while upgrading from
        // below 7 already has it. If the ALTER fails, for example because the column exists, the
        // SQLException is logged and swallowed so the upgrade goes on.
        if (oldVersion == 7) {
            try {
                database.execSQL("ALTER TABLE " + PushNotificationTable.TABLE_NAME + " ADD COLUMN " + PushNotificationTable.COL_BUTTON + " TEXT");
            } catch (SQLException e) {
                Logger.d(LOG_TAG, "Column " + PushNotificationTable.COL_BUTTON + " Already exists in push notification table");
            }
        }
    }

    /**
     * Uses "if exists", so a missing table raises no error.
     */
    public static void onDelete(SQLiteDatabase database) {
        database.execSQL("drop table if exists " + TABLE_NAME);
        Logger.d(LOG_TAG, "table dropped " + TABLE_NAME);
    }
}
