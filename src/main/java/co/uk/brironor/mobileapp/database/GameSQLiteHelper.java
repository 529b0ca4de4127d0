/*
 * Opens game.db at schema version 8 and builds or migrates it through the static table classes.
 * SQLiteOpenHelper calls onCreate when no database exists and onUpgrade when the stored version is
 * lower than 8, passing the open database to both. onCreate builds the five current tables
 * directly. onUpgrade applies steps chosen from the old version, and each step catches its own
 * failure so it is logged and the next step still runs.
 */
package co.uk.brironor.mobileapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.uk.brironor.mobileapp.util.Logger;

public class GameSQLiteHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 8;

    public static final String DATABASE_NAME = "game.db";

    private String logTag = this.getClass().getSimpleName();

    public GameSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Logger.d(logTag, "Creating database version " + DATABASE_VERSION + " ...");
        TradeInItemTable.onCreate(database);
        TheatreAssetTable.onCreate(database);
        LocalNotificationTable.onCreate(database);
        PushNotificationTable.onCreate(database);
        PopupStatusTable.onCreate(database);
    }

    /**
     * The steps run in this order: trade-in columns, the theatre table below 5, the pending-table
     * drop from 6, the notification tables below 7, and the button column at exactly 7. Upgrading
     * from 4 runs everything up to the notification tables, and the push table is then created
     * with its button column already present. Upgrading from 7 only adds that column.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.d(logTag, "Upgrading database from version " + oldVersion + " to " + newVersion + " ...");
        TradeInItemTable.onUpgrade(database, oldVersion, newVersion);
        if (oldVersion < 5) {
            try {
                TheatreAssetTable.onCreate(database);
            } catch (Throwable t) {
                Logger.e(logTag, String.format("Error creating TheatreAssetTable on Upgrade from %d to %d", oldVersion, newVersion), t);
            }
        }
        if (oldVersion == 6) {
            try {
                PendingNotificationTable.onDelete(database);
            } catch (Throwable t) {
                Logger.e(logTag, "Error dropping table PendingNotificationTable", t);
            }
        }
        if (oldVersion < 7) {
            try {
                Logger.d(logTag, "Upgrading DB, Creating table for local, push and cms notifications");
                LocalNotificationTable.onCreate(database);
                PushNotificationTable.onCreate(database);
                PopupStatusTable.onCreate(database);
            } catch(Throwable t) {
                Logger.e(logTag, "Error creating table", t);
            }
        }
        if (oldVersion == 7) {
            try {
                Logger.d(logTag, "Upgrading DB, Adding column button on Push Notification Table");
                PushNotificationTable.onUpgrade(database, oldVersion, newVersion);
            } catch(Throwable t) {
                Logger.e(logTag, "Error updating push notification table", t);
            }
        }
        // Called on every upgrade, but it only logs.
        TheatreAssetTable.onUpgrade(database, oldVersion, newVersion);
    }
}
