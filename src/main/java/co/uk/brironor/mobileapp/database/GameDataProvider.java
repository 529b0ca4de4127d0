/*
 * Stores and retrieves the app's trade-in items, theatre assets, local and push notifications and
 * popup statuses in five SQLite tables, through one SQLiteDatabase handle that open() obtains from
 * a GameSQLiteHelper and that every data method then shares. Each record type follows the same
 * pattern: a save method looks the row up by its natural key (asset id, SKU, identifier or CMS
 * id); if a row exists, it copies that row's id onto the object and updates it, and otherwise it
 * inserts the object and stores the new row id. Reads run a query with the matching column array
 * and map each cursor row back to a model object by column position. open() must be called before
 * any other data method, and close() releases the helper.
 */
package co.uk.brironor.mobileapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import co.uk.brironor.mobileapp.model.TradeInItem;
import co.uk.brironor.mobileapp.model.notification.LocalNotification;
import co.uk.brironor.mobileapp.model.notification.PopupStatus;
import co.uk.brironor.mobileapp.model.notification.PushNotification;
import co.uk.brironor.mobileapp.theatre.TheatreAsset;
import co.uk.brironor.mobileapp.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static java.lang.String.format;

public class GameDataProvider {
    private final static String LOG_TAG = GameDataProvider.class.getName();

	/**
	 * Column order here fixes the cursor indexes used by cursorToTradeInItem, e.g. index 3 is sku
	 * and index 10 is selected; inserting or reordering a name shifts every later index.
	 */
	public static final String[] TRADE_IN_COLUMS = new String[]{
			"_id",
			"title",
			"barcode",
			"sku",
			"platform",
			"packshot",
			"trade_in",
			"cash",
			"expire",
			"reward_points",
			"selected"
	};

	/**
	 * cursorToTheatreAsset relies on this order: 0 is the row id, 1 the asset id used as the
	 * lookup key and 7 the user-deleted flag.
	 */
	public static final String[] THEATRE_COLUMNS = new String[]{
			"_id",
			"asset_id",
			"name",
			"description",
			"file",
			"issued",
			"size",
			"user_deleted"
	};

	/**
	 * cursorToLocalNotification reads these by position; fire_date and end_date at 6 and 7 hold
	 * milliseconds, or -1 when no date was set.
	 */
	public static final String[] LOCAL_NOTIFICATION_COLUMNS = new String[]{
			"_id",
			"identifier",
			"content_id",
			"type",
			"title",
			"message",
			"fire_date",
			"end_date",
			"read",
			"user_deleted"
	};

	/**
	 * Matches the indexes in cursorToPushNotification, where button is last at 13, after the
	 * dates, read flag and deleted flag at 9 to 12.
	 */
	public static final String[] PUSH_NOTIFICATION_COLUMNS = new String[]{
			"_id",
			"identifier",
			"title",
			"message",
			"content_id",
			"screen",
			"url",
			"chart",
			"platform",
			"fire_date",
			"end_date",
			"read",
			"user_deleted",
			"button"
	};

	/**
	 * cursorToPopupStatus reads cms_id as an int from index 1, and read and user_deleted as 0/1
	 * flags from 2 and 3.
	 */
	public static final String[] POPUP_STATUS_COLUMNS = new String[]{
			"_id",
			"cms_id",
			"read",
			"user_deleted"
	};

	private GameSQLiteHelper helper;
	/**
	 * Null until open() runs; every query, insert, update and delete below goes through this
	 * handle, so calling any of them first throws a NullPointerException.
	 */
	private SQLiteDatabase database;
	
	/**
	 * Only creates the helper; no database is opened until open() is called.
	 */
	public GameDataProvider(Context context) {
		helper = new GameSQLiteHelper(context);
	}

	/**
	 * Returns this so construction and opening can be chained; getWritableDatabase can fail with
	 * an SQL exception if the database cannot be opened.
	 */
	public GameDataProvider open() throws SQLException {
		database = helper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes through the helper; the database field still holds its old reference, so open() is
	 * needed again before further use.
	 */
	public void close() {
		helper.close();
	}

	/**
	 * Deletes every row from all five tables with a null where clause, leaving the tables
	 * themselves in place.
	 */
	public void clearAllData() {
		SQLiteDatabase db = database;
		db.delete("trade_in_item", null, null);
		db.delete("theatre_asset_table", null, null);
		db.delete("local_notification", null, null);
		db.delete("push_notification", null, null);
		db.delete("popup_status", null, null);
	}

	/**
	 * Theatre asset
	 */

	public boolean saveTheatreAsset(TheatreAsset asset) {
		// Lookup is by asset id, not row id, so an object without a row id still reaches the
		// existing row; the result is false for an update and true for an insert.
		TheatreAsset dbAsset = getTheatreAssetFromAssetId(asset.getAssetId());
		if (dbAsset != null) {
			// Copies the stored row id onto the caller's object so it matches the row; the update
			// itself matches on asset id.
			asset.setId(dbAsset.getId());
			updateTheatreAsset(asset);
			return false;
		} else {
			insertTheatreAsset(asset);
			return true;
		}
	}

	public TheatreAsset getTheatreAssetFromAssetId(String assetId) {
		SQLiteDatabase db = database;
		// String.valueOf turns a null asset id into the text "null", so the bind array never holds
		// a null element.
		Cursor cursor = db.query("theatre_asset_table", THEATRE_COLUMNS, "asset_id = ?", new String[]{String.valueOf(assetId)}, null, null, null);
		TheatreAsset theatreAsset = null;
        // Only the first matching row is read, and any others with the same asset id are ignored;
        // no match returns null.
        if (cursor.moveToFirst()) {
		    theatreAsset = cursorToTheatreAsset(cursor);
        }
		cursor.close();
		return theatreAsset;
	}

	public void updateTheatreAsset(TheatreAsset asset) {
		Logger.d(LOG_TAG, "updating theatre asset " + asset.getAssetId());
		ContentValues cv = new ContentValues();
		cv.put("asset_id", asset.getAssetId());
		cv.put("name", asset.getName());
		cv.put("description", asset.getDescription());
		cv.put("file", asset.getFile());
		cv.put("issued", asset.getIssued());
		cv.put("size", asset.getSize());
		// Booleans are stored as 1 or 0, and cursorToTheatreAsset treats only 1 as true.
		cv.put("user_deleted", asset.isUserDeleted() ? 1 : 0);

		SQLiteDatabase db = database;
		// Matches on asset id, so every row with that asset id is rewritten and the object's row
		// id plays no part.
		db.update("theatre_asset_table", cv, "asset_id = ?", new String[]{String.valueOf(asset.getAssetId())});
	}

	public void insertTheatreAsset(TheatreAsset asset) {
		Logger.d(LOG_TAG, "inserting theatre asset " + asset.getAssetId());
		ContentValues cv = new ContentValues();
		cv.put("asset_id", asset.getAssetId());
		cv.put("name", asset.getName());
		cv.put("description", asset.getDescription());
		cv.put("file", asset.getFile());
		cv.put("issued", asset.getIssued());
		cv.put("size", asset.getSize());
		cv.put("user_deleted", asset.isUserDeleted() ? 1 : 0);

		SQLiteDatabase db = database;
		db.update("theatre_asset_table", cv, "asset_id = ?", new String[]{String.valueOf(asset.getAssetId())});
		// insert returns the new row id, or -1 when the insert fails, and that value is stored on
		// the asset as it is.
		long id = db.insert("theatre_asset_table", null, cv);
		asset.setId(id);
	}

    public void wipeTheatreAsset(TheatreAsset asset) {
        Logger.d(LOG_TAG, "wiping theatre asset " + asset.getAssetId());
		SQLiteDatabase db = database;
        // Removes the row outright by row id, unlike deleteTheatreAsset, which only flags it; the
        // asset must carry the id set by an insert, save or read.
        db.delete("theatre_asset_table", "_id = " + asset.getId(), null);
    }

	public void wipeAllTheatreAssets() {
		Logger.d(LOG_TAG, "wiping all theatre assets");
		SQLiteDatabase db = database;
		db.delete("theatre_asset_table", null, null);
	}

	/**
	 * Soft delete: sets the user-deleted flag and saves, so the row stays in the table and later
	 * saves by asset id still find it.
	 */
	public void deleteTheatreAsset(TheatreAsset asset) {
		asset.setUserDeleted(true);
        saveTheatreAsset(asset);
	}

	/**
	 * Flags every stored asset as user-deleted through updateTheatreAsset, each update matching on
	 * that asset's own id; an empty table changes nothing.
	 */
	public void deleteAllTheatreAssets() {
		List<TheatreAsset> assets = getAllTheatreAssets();
		for (TheatreAsset asset : assets) {
            asset.setUserDeleted(true);
			updateTheatreAsset(asset);
        }
	}

	public List<TheatreAsset> getAllTheatreAssets() {
		List<TheatreAsset> assets = new ArrayList<>();
		SQLiteDatabase db = database;
		Cursor cursor = db.query("theatre_asset_table",
				THEATRE_COLUMNS, null, null, null, null, null);

		// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TheatreAsset asset = cursorToTheatreAsset(cursor);
			assets.add(asset);
			cursor.moveToNext();
		}
		cursor.close();
		return assets;
	}

	private TheatreAsset cursorToTheatreAsset(Cursor cursor) {
		TheatreAsset asset = new TheatreAsset();
		asset.setId(cursor.getLong(0));
		asset.setAssetId(cursor.getString(1));
		asset.setName(cursor.getString(2));
		asset.setDescription(cursor.getString(3));
		asset.setFile(cursor.getString(4));
		asset.setIssued(cursor.getInt(5));
        asset.setSize(cursor.getInt(6));
        // Any stored value other than 1 becomes false.
        asset.setUserDeleted(cursor.getInt(7) == 1);
		return asset;
	}

	/**
	 * Trade-ins
	 */

	public boolean saveTradeIn(TradeInItem item) {
		// SKU is the natural key for trade-ins; the result is true only when a new row was
		// inserted.
		TradeInItem dbItem = getTradeIn(item.getSku());
		if (dbItem != null) {
			item.setId(dbItem.getId());
			updateTradeIn(item);
			return false;
		} else {
			insertTradeIn(item);
			return true;
		}
	}

	/**
	 * Writes every field except barcode, so the barcode stored at insert time is kept.
	 */
	public void updateTradeIn(TradeInItem item) {
		Logger.d(LOG_TAG, "updating trade_in_item " + item.getTitle());
		ContentValues cv = new ContentValues();
		cv.put("title", item.getTitle());
		cv.put("sku", item.getSku());
		cv.put("platform", item.getPlatform());
		cv.put("packshot", item.getPackshotUrl());
		cv.put("trade_in", item.getTradeIn());
		cv.put("reward_points", item.getEstimatedRewardPoints());
		cv.put("cash", item.getCash());
		cv.put("expire", item.getExpireTime());
		cv.put("selected", item.isSelected() ? 1 : 0);

		SQLiteDatabase db = database;
		// The update matches on SKU, as saveTradeIn and syncTradeIns found the row.
		db.update("trade_in_item", cv, "sku = ?", new String[]{String.valueOf(item.getSku())});
	}

	public void insertTradeIn(TradeInItem item) {
        Logger.d(LOG_TAG, "inserting trade_in_item " + item.getTitle());
		ContentValues cv = new ContentValues();
		cv.put("title", item.getTitle());
		cv.put("sku", item.getSku());
		cv.put("barcode", item.getBarcode());
		cv.put("platform", item.getPlatform());
		cv.put("packshot", item.getPackshotUrl());
		cv.put("trade_in", item.getTradeIn());
		cv.put("cash", item.getCash());
		cv.put("expire", item.getExpireTime());
		cv.put("reward_points", item.getEstimatedRewardPoints());
		cv.put("selected", item.isSelected() ? 1 : 0);

		SQLiteDatabase db = database;
		long id = db.insert("trade_in_item", null, cv);
		item.setId(id);
	}
	
	public void deleteTradeIn(TradeInItem item) {
		Logger.d(LOG_TAG, "deleting trade_in_item " + item.getTitle());
		SQLiteDatabase db = database;
		// Deletes by row id, so the item must carry the id assigned by an insert or read from the
		// table.
		db.delete("trade_in_item", "_id = " + item.getId(), null);
	}

	public void deleteAllTradeIns() {
		Logger.d(LOG_TAG, "deleting all trade in items");
		SQLiteDatabase db = database;
		db.delete("trade_in_item", null, null);
	}

	public TradeInItem getTradeIn(String sku) {
		SQLiteDatabase db = database;
		Cursor cursor = db.query("trade_in_item", TRADE_IN_COLUMS, "sku = ?", new String[]{String.valueOf(sku)}, null, null, null);
		TradeInItem tradeIn = null;
        if (cursor.moveToFirst()) {
            tradeIn = cursorToTradeInItem(cursor);
        }
		cursor.close();
		return tradeIn;
	}
	
	public List<TradeInItem> getAllTradeInItems() {
		List<TradeInItem> tradeIns = new ArrayList<TradeInItem>();

		SQLiteDatabase db = database;
		Cursor cursor = db.query("trade_in_item", 
				TRADE_IN_COLUMS, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TradeInItem item = cursorToTradeInItem(cursor);
			tradeIns.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return tradeIns;
	}

	/**
	 * Makes the table mirror items, the fresh list, matching by SKU: it updates known items,
	 * inserts unknown ones and deletes stored ones absent from items, then returns the reconciled
	 * list. A given existingItems list is changed in place, and a null one is loaded from the
	 * table. Example: stored A and B with incoming B and C leaves B updated, C inserted and A
	 * deleted, and returns a list of B and C.
	 */
	public List<TradeInItem> syncTradeIns(List<TradeInItem> items, List<TradeInItem> existingItems) {
		// Passing a list the caller already holds saves a full-table query.
		if (existingItems == null) {
			existingItems = getAllTradeInItems();
		}

		// check whether the item has been added or updated
		for (TradeInItem item : items) {
			// Checks the in-memory list first and only then falls back to a SKU query, so an item
			// that is stored but missing from the list is not inserted a second time.
			TradeInItem dbItem = getTradeInItem(existingItems, item.getSku());
			if (dbItem == null) {
				dbItem = getTradeIn(item.getSku());
                if (dbItem == null) {
					// item was added
                    insertTradeIn(item);
                }
                // Added to the list in both cases so that the removal pass below finds it in items
                // and keeps it.
                existingItems.add(item);
			} else {
				// item has been updated
				dbItem.setCash(item.getCash());
				dbItem.setTradeIn(item.getTradeIn());
				dbItem.setEstimatedRewardPoints(item.getEstimatedRewardPoints());
				dbItem.setExpireTime(item.getExpireTime());
				// Writes the stored object, which now holds the incoming cash, trade-in value,
				// reward points and expiry; its title, platform, packshot and selected flag keep
				// their stored values.
				updateTradeIn(dbItem);
			}
		}

		// check whether an existing item has been removed
		TradeInItem item;
		// Uses an index loop rather than for-each because entries are removed while iterating:
		// after remove(i) the next entry shifts into i, and i-- makes the loop check it. For list
		// A, B, C with A and B gone, i=0 removes A, i returns to 0 and removes B, then C at 0 is
		// checked.
		for (int i = 0; i < existingItems.size(); i++) {
			item = existingItems.get(i);
			// Linear search for each entry, so this pass makes up to existing size times incoming
			// size comparisons.
			if (getTradeInItem(items, item.getSku()) == null) {
				// item has been deleted
				deleteTradeIn(item);
				existingItems.remove(i);
				i--;
			}
		}
		return existingItems;
	}

	/**
	 * Returns the first entry whose SKU equals sku ignoring case, or null; each entry's SKU must
	 * be non-null because it is dereferenced.
	 */
	private TradeInItem getTradeInItem(List<TradeInItem> items, String sku) {
		for (TradeInItem item : items) {
			if (item.getSku().equalsIgnoreCase(sku)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Reads by position in TRADE_IN_COLUMS order; the prices come back as floats and expire as a
	 * long.
	 */
	private TradeInItem cursorToTradeInItem(Cursor cursor) {
		TradeInItem item = new TradeInItem();
		item.setId(cursor.getLong(0));
		item.setTitle(cursor.getString(1));
		item.setBarcode(cursor.getString(2));
		item.setSku(cursor.getString(3));
		item.setPlatform(cursor.getString(4));
		item.setPackshotUrl(cursor.getString(5));
		item.setTradeIn(cursor.getFloat(6));
		item.setCash(cursor.getFloat(7));
		item.setExpireTime(cursor.getLong(8));
		item.setEstimatedRewardPoints(cursor.getInt(9));
		item.setSelected(cursor.getInt(10) == 1);
		return item;
	}

	/**
	 * Local notifications
	 */

	public boolean saveLocalNotification(LocalNotification notification) {
		// Keyed on identifier; the row id copied below is what updateLocalNotification matches on,
		// so the copy must happen before the update.
		LocalNotification dbObject = getLocalNotification(notification.getIdentifier());
		if (dbObject != null) {
			notification.setId(dbObject.getId());
			updateLocalNotification(notification);
			return false;
		} else {
			insertLocalNotification(notification);
			return true;
		}
	}

	public void updateLocalNotification(LocalNotification notification) {
		Logger.d(LOG_TAG, "updating local notification " + notification.getIdentifier());
		ContentValues cv = new ContentValues();
		cv.put("identifier", notification.getIdentifier());
		cv.put("content_id", notification.getContentId());
		cv.put("type", notification.getType());
		cv.put("title", notification.getTitle());
		cv.put("message", notification.getMessage());
		// A missing date is stored as -1 and read back as an unset date; e.g. a null end date
		// writes -1, and cursorToLocalNotification then skips setEndDate.
		cv.put("fire_date", notification.getFireDate() != null ? notification.getFireDate().getTime() : -1);
		cv.put("end_date", notification.getEndDate() != null ? notification.getEndDate().getTime() : -1);
		cv.put("read", notification.isRead() ? 1 : 0);
		cv.put("user_deleted", notification.isUserDeleted() ? 1 : 0);

		SQLiteDatabase db = database;
		// Matches on the row id quoted as text, so the notification must already carry its row id,
		// which saveLocalNotification ensures.
		db.update("local_notification", cv, format("%s = '%s'", "_id", notification.getId()), null);
	}

	public void insertLocalNotification(LocalNotification notification) {
		Logger.d(LOG_TAG, "inserting local notification " + notification.getIdentifier());
		ContentValues cv = new ContentValues();
		cv.put("identifier", notification.getIdentifier());
		cv.put("content_id", notification.getContentId());
		cv.put("type", notification.getType());
		cv.put("title", notification.getTitle());
		cv.put("message", notification.getMessage());
		cv.put("fire_date", notification.getFireDate() != null ? notification.getFireDate().getTime() : -1);
		cv.put("end_date", notification.getEndDate() != null ? notification.getEndDate().getTime() : -1);
		cv.put("read", notification.isRead() ? 1 : 0);
		cv.put("user_deleted", notification.isUserDeleted() ? 1 : 0);

		SQLiteDatabase db = database;
		long id = db.insert("local_notification", null, cv);
		notification.setId(id);
	}

	/**
	 * Returns only the first notification for the content id, or null when there is none.
	 */
	public LocalNotification getLocalNotificationForContent(String contentId) {
		SQLiteDatabase db = database;
		Cursor cursor = db.query("local_notification", LOCAL_NOTIFICATION_COLUMNS, "content_id = ?", new String[]{String.valueOf(contentId)}, null, null, null);
		LocalNotification n = null;
        if (cursor.moveToFirst()) {
		    n = cursorToLocalNotification(cursor);
		}
		cursor.close();
		return n;
	}

	public LocalNotification getLocalNotificationById(long id) {
		SQLiteDatabase db = database;
		// The long row id is formatted straight into the selection with %d, so no bind arguments
		// are needed.
		Cursor cursor = db.query("local_notification", LOCAL_NOTIFICATION_COLUMNS, format("%s = %d", "_id", id), null, null, null, null);
		LocalNotification n = null;
        if (cursor.moveToFirst()) {
		    n = cursorToLocalNotification(cursor);
		}
		cursor.close();
		return n;
	}

	public LocalNotification getLocalNotification(String identifier) {
		SQLiteDatabase db = database;
		Cursor cursor = db.query("local_notification", LOCAL_NOTIFICATION_COLUMNS, "identifier = ?", new String[]{String.valueOf(identifier)}, null, null, null);
		LocalNotification n = null;
        if (cursor.moveToFirst()) {
		    n = cursorToLocalNotification(cursor);
		}
		cursor.close();
		return n;
	}

	public List<LocalNotification> getLocalNotifications() {
		List<LocalNotification> notifications = new ArrayList<>();

		SQLiteDatabase db = database;
		Cursor cursor = db.query("local_notification",
				LOCAL_NOTIFICATION_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			LocalNotification n = cursorToLocalNotification(cursor);
			notifications.add(n);
			cursor.moveToNext();
		}
		cursor.close();
		return notifications;
	}

	private LocalNotification cursorToLocalNotification(Cursor cursor) {
		LocalNotification n = new LocalNotification();
		n.setId(cursor.getLong(0));
		n.setIdentifier(cursor.getString(1));
		n.setContentId(cursor.getString(2));
		n.setType(cursor.getInt(3));
		n.setTitle(cursor.getString(4));
		n.setMessage(cursor.getString(5));
		long fireDate = cursor.getLong(6);
		long endDate = cursor.getLong(7);
		int read = cursor.getInt(8);
		int userDeleted = cursor.getInt(9);
		// A date stays unset on the object when the stored value is the -1 marker; any other value
		// is taken as milliseconds since the epoch.
		if (fireDate != -1) {
			n.setFireDate(new Date(fireDate));
		}
		if (endDate != -1) {
			n.setEndDate(new Date(endDate));
		}
		n.setUserDeleted(userDeleted == 1);
		n.setRead(read == 1);
		return n;
	}

	public void removeLocalNotification(LocalNotification notification) {
		Logger.d(LOG_TAG, "deleting local notification " + notification.getTitle());
		SQLiteDatabase db = database;
		// Hard delete by row id; removePushNotification and removePopupStatus do the same for
		// their own tables.
		db.delete("local_notification", "_id = " + notification.getId(), null);
	}

	/**
	 * Push notifications
	 */

	public boolean savePushNotification(PushNotification notification) {
		// Same upsert as saveLocalNotification, keyed on identifier but against the push table.
		PushNotification dbObject = getPushNotification(notification.getIdentifier());
		if (dbObject != null) {
			notification.setId(dbObject.getId());
			updatePushNotification(notification);
			return false;
		} else {
			insertPushNotification(notification);
			return true;
		}
	}

	public void updatePushNotification(PushNotification notification) {
		Logger.d(LOG_TAG, "updating push notification " + notification.getIdentifier());
		ContentValues cv = new ContentValues();
		cv.put("identifier", notification.getIdentifier());
		cv.put("title", notification.getTitle());
		cv.put("message", notification.getMessage());
		cv.put("content_id", notification.getContentId());
		cv.put("screen", notification.getScreen());
		cv.put("url", notification.getUrl());
		cv.put("chart", notification.getChart());
		cv.put("platform", notification.getPlatform());
		cv.put("fire_date", notification.getFireDate() != null ? notification.getFireDate().getTime() : -1);
		cv.put("end_date", notification.getEndDate() != null ? notification.getEndDate().getTime() : -1);
		cv.put("read", notification.isRead() ? 1 : 0);
		cv.put("user_deleted", notification.isUserDeleted() ? 1 : 0);
		// button is written last here and read back from the final column index 13.
		cv.put("button", notification.getButton());

		SQLiteDatabase db = database;
		db.update("push_notification", cv, format("%s = '%s'", "_id", notification.getId()), null);
	}

	public void insertPushNotification(PushNotification notification) {
		Logger.d(LOG_TAG, "inserting push notification " + notification.getIdentifier());
		ContentValues cv = new ContentValues();
		cv.put("identifier", notification.getIdentifier());
		cv.put("title", notification.getTitle());
		cv.put("message", notification.getMessage());
		cv.put("content_id", notification.getContentId());
		cv.put("screen", notification.getScreen());
		cv.put("url", notification.getUrl());
		cv.put("chart", notification.getChart());
		cv.put("platform", notification.getPlatform());
		cv.put("fire_date", notification.getFireDate() != null ? notification.getFireDate().getTime() : -1);
		cv.put("end_date", notification.getEndDate() != null ? notification.getEndDate().getTime() : -1);
		cv.put("read", notification.isRead() ? 1 : 0);
		cv.put("user_deleted", notification.isUserDeleted() ? 1 : 0);
		cv.put("button", notification.getButton());

		SQLiteDatabase db = database;
		long id = db.insert("push_notification", null, cv);
		notification.setId(id);
	}

	public PushNotification getPushNotification(String identifier) {
		SQLiteDatabase db = database;
		Cursor cursor = db.query("push_notification", PUSH_NOTIFICATION_COLUMNS, "identifier = ?", new String[]{String.valueOf(identifier)}, null, null, null);
		PushNotification n = null;
		if (cursor.moveToFirst()) {
			n = cursorToPushNotification(cursor);
		}
		cursor.close();
		return n;
	}

	public List<PushNotification> getPushNotifications() {
		List<PushNotification> notifications = new ArrayList<>();

		SQLiteDatabase db = database;
		Cursor cursor = db.query("push_notification",
				PUSH_NOTIFICATION_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PushNotification n = cursorToPushNotification(cursor);
			notifications.add(n);
			cursor.moveToNext();
		}
		cursor.close();
		return notifications;
	}

	private PushNotification cursorToPushNotification(Cursor cursor) {
		PushNotification n = new PushNotification();
		n.setId(cursor.getLong(0));
		n.setIdentifier(cursor.getString(1));
		n.setTitle(cursor.getString(2));
		n.setMessage(cursor.getString(3));
		n.setContentId(cursor.getString(4));
		n.setScreen(cursor.getString(5));
		n.setUrl(cursor.getString(6));
		n.setChart(cursor.getString(7));
		n.setPlatform(cursor.getString(8));
		// The dates and the read and deleted flags come from indexes 9 to 12, before the button at
		// 13, matching PUSH_NOTIFICATION_COLUMNS.
		long fireDate = cursor.getLong(9);
		long endDate = cursor.getLong(10);
		int read = cursor.getInt(11);
		int userDeleted = cursor.getInt(12);
		n.setButton(cursor.getString(13));
		if (fireDate != -1) {
			n.setFireDate(new Date(fireDate));
		}
		if (endDate != -1) {
			n.setEndDate(new Date(endDate));
		}
		n.setUserDeleted(userDeleted == 1);
		n.setRead(read == 1);
		return n;
	}

	public void removePushNotification(PushNotification notification) {
		Logger.d(LOG_TAG, "deleting push notification " + notification.getTitle());
		SQLiteDatabase db = database;
		db.delete("push_notification", "_id = " + notification.getId(), null);
	}

	/**
	 * Popup status
	 */

	public boolean savePopupStatus(PopupStatus status) {
		// Keyed on the integer CMS id; a new status row is inserted the first time a given id is
		// saved.
		PopupStatus dbObject = getPopupStatus(status.getCmsId());
		if (dbObject != null) {
			status.setId(dbObject.getId());
			updatePopupStatus(status);
			return false;
		} else {
			insertPopupStatus(status);
			return true;
		}
	}

	public void updatePopupStatus(PopupStatus status) {
		Logger.d(LOG_TAG, "updating popup status " + status.getCmsId());
		ContentValues cv = new ContentValues();
		cv.put("cms_id", status.getCmsId());
		cv.put("read", status.isRead() ? 1 : 0);
		cv.put("user_deleted", status.isUserDeleted() ? 1 : 0);

		SQLiteDatabase db = database;
		// Matches on row id, which savePopupStatus copies from the stored row before calling here.
		db.update("popup_status", cv, format("%s = '%s'", "_id", status.getId()), null);
	}

	public void insertPopupStatus(PopupStatus status) {
		Logger.d(LOG_TAG, "inserting popup status " + status.getCmsId());
		ContentValues cv = new ContentValues();
		cv.put("cms_id", status.getCmsId());
		cv.put("read", status.isRead() ? 1 : 0);
		cv.put("user_deleted", status.isUserDeleted() ? 1 : 0);

		SQLiteDatabase db = database;
		long id = db.insert("popup_status", null, cv);
		status.setId(id);
	}

	public PopupStatus getPopupStatus(int cmsId) {
		SQLiteDatabase db = database;
		// cms_id is compared as a number, formatted into the selection with %d.
		Cursor cursor = db.query("popup_status", POPUP_STATUS_COLUMNS, format("%s = %d", "cms_id", cmsId), null, null, null, null);
		PopupStatus status = null;
		if (cursor.moveToFirst()) {
			status = cursorToPopupStatus(cursor);
		}
		cursor.close();
		return status;
	}

	public List<PopupStatus> getPopupStatuses() {
		List<PopupStatus> statuses = new ArrayList<>();

		SQLiteDatabase db = database;
		Cursor cursor = db.query("popup_status",
				POPUP_STATUS_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PopupStatus s = cursorToPopupStatus(cursor);
			statuses.add(s);
			cursor.moveToNext();
		}
		cursor.close();
		return statuses;
	}

	private PopupStatus cursorToPopupStatus(Cursor cursor) {
		PopupStatus s = new PopupStatus();
		s.setId(cursor.getLong(0));
		// The CMS id is read as an int, matching the int key that getPopupStatus queries by.
		s.setCmsId(cursor.getInt(1));
		int read = cursor.getInt(2);
		int userDeleted = cursor.getInt(3);
		s.setUserDeleted(userDeleted == 1);
		s.setRead(read == 1);
		return s;
	}

	public void removePopupStatus(PopupStatus status) {
		Logger.d(LOG_TAG, "deleting push notification " + status.getCmsId());
		SQLiteDatabase db = database;
		// Removes the row by row id, so the status must have been saved or read first.
		db.delete("popup_status", "_id = " + status.getId(), null);
	}

}
