/*
 * Holds the name, column names and schema for the accolade table, which records rule-based
 * achievements with their progress and target counts, points and the date achieved. onCreate
 * issues the create statement on the given database and logs it, while onUpgrade changes nothing
 * and only logs.
 */
package co.uk.brironor.mobileapp.database;

import android.database.sqlite.SQLiteDatabase;

import co.uk.brironor.mobileapp.util.Logger;

public class AccoladeTable {

	public static final String LOG_TAG = AccoladeTable.class.getName();
    public static final String TABLE_NAME = "accolade";
    public static final String COL_ID = "_id";

    // table column
    public static final String COL_RULE_ID = "rule_id";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_ACHIEVEMENT_STATE = "achievement_state";
    public static final String COL_POINTS = "points";
    public static final String COL_PROGESS_COUNT = "progress_count";
    public static final String COL_TARGET_COUNT = "target_count";
    public static final String COL_DATE_ACHIEVED = "date_achieved";

    /**
     * The statement has no "if not exists" clause, so it throws if the table already exists. Rule
     * id, description and achievement state are required text, and the numeric columns may be
     * null.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " + TABLE_NAME + " ("
                + COL_ID + " integer primary key autoincrement, "
                + COL_RULE_ID + " text not null, "
                + COL_DESCRIPTION + " text not null, "
                + COL_ACHIEVEMENT_STATE + " text not null, "
                + COL_POINTS + " integer, "
                + COL_PROGESS_COUNT + " integer, "
                + COL_TARGET_COUNT +" integer, "
                + COL_DATE_ACHIEVED + " integer"
                + ");");
        Logger.d(LOG_TAG, "created table " + TABLE_NAME);
    }

    /**
     * Makes no schema change whatever the versions.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.d(LOG_TAG, "no upgrade required for table " + TABLE_NAME);
    }
}
