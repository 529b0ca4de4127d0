/*
 * Defines trade_in_item, holding items offered for trade. Title, SKU, barcode, platform and
 * packshot URL are required, and the table also holds real-valued trade-in and cash amounts,
 * expiry, reward points and a selected flag. onCreate builds the full schema, and onUpgrade adds
 * the selected and reward_points columns to databases from before version 5. GameSQLiteHelper
 * creates the table on a fresh database and calls onUpgrade first on every upgrade.
 */
package co.uk.brironor.mobileapp.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import co.uk.brironor.mobileapp.util.Logger;

public class TradeInItemTable {

    public static final String LOG_TAG = TradeInItemTable.class.getName();
    public static final String TABLE_NAME = "trade_in_item";


    // trade in item column ids
    public static final String COL_ID = "_id";
    public static final String COL_TITLE = "title";
    public static final String COL_PACKSHOT_URL = "packshot";
    public static final String COL_BARCODE = "barcode";
    public static final String COL_SKU = "sku";
    public static final String COL_TRADE_IN = "trade_in";
    public static final String COL_CASH = "cash";
    public static final String COL_EXPIRE = "expire";
    public static final String COL_PLATFORM = "platform";
    public static final String COL_SELECTED = "selected";
    public static final String COL_REWARD_POINTS = "reward_points";

    public static void onCreate(SQLiteDatabase database) {
        // trade_in and cash are declared REAL, so amounts are stored as floating-point values.
        database.execSQL("create table " + TABLE_NAME + " ("
                + COL_ID + " integer primary key autoincrement, "
                + COL_TITLE + " text not null, "
                + COL_SKU + " text not null, "
                + COL_BARCODE + " text not null, "
                + COL_PLATFORM + " text not null, "
                + COL_PACKSHOT_URL + " text not null, "
                + COL_TRADE_IN + " real, "
                + COL_CASH + " real, "
                + COL_EXPIRE + " integer, "
                + COL_REWARD_POINTS + " integer, "
                + COL_SELECTED + " integer"
                + ");");
        Logger.d(LOG_TAG, "created table " + TABLE_NAME);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Each ALTER sits in its own try block, so an existing column does not skip the other.
        // Existing rows get the defaults, with selected set to 1 and reward_points to 0. Rows in a
        // freshly created table have no default and stay null unless set.
        if (oldVersion < 5) {
            try {
                database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_SELECTED + " INTEGER DEFAULT 1");
            } catch (SQLException e) {
                Logger.d(LOG_TAG, "Column " + COL_SELECTED + " Already exists in trade in table");
            }

            try {
                database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_REWARD_POINTS + " INTEGER DEFAULT 0");
            } catch (SQLException e) {
                Logger.d(LOG_TAG, "Column " + COL_REWARD_POINTS + " Already exists in trade in table");
            }

        }
        else {
            // Versions 5 and above already have both columns, so nothing is altered.
            Logger.d(LOG_TAG, "no upgrade required for table " + TABLE_NAME);
        }
    }
}
