package co.uk.brironor.mobileapp.theatre;

import android.content.Context;

import co.uk.brironor.mobileapp.database.GameDataProvider;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the downloaded theatre assets stored in the theatre asset table.
 */
public class TheatreAssetManager {
    private static final String logTag = TheatreAssetManager.class.getSimpleName();

    private static TheatreAssetManager instance;

    private TheatreAssetManager() {
    }

    public static synchronized TheatreAssetManager getInstance() {
        if (instance == null) {
            instance = new TheatreAssetManager();
        }
        return instance;
    }

    /**
     * Every stored asset the user has not deleted, in table order. A database failure gives an
     * empty list.
     */
    public List<TheatreAsset> getAllDownloadedTheatreAssets(Context context) {
        List<TheatreAsset> downloaded = new ArrayList<>();
        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            for (TheatreAsset asset : provider.getAllTheatreAssets()) {
                if (!asset.isUserDeleted()) {
                    downloaded.add(asset);
                }
            }
        } catch (Exception e) {
            Logger.e(logTag, "Error reading theatre assets", e);
        } finally {
            provider.close();
        }
        return downloaded;
    }

    /**
     * Removes the asset's local file and marks its row as user-deleted. An unknown asset id does
     * nothing.
     */
    public void deleteTheatreAsset(Context context, String assetId) {
        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            TheatreAsset asset = provider.getTheatreAssetFromAssetId(assetId);
            if (asset != null) {
                if (!Util.isNullOrEmpty(asset.getFile())) {
                    File file = new File(asset.getFile());
                    if (file.exists() && !file.delete()) {
                        Logger.w(logTag, "Could not delete theatre asset file " + asset.getFile());
                    }
                }
                provider.deleteTheatreAsset(asset);
            }
        } catch (Exception e) {
            Logger.e(logTag, "Error deleting theatre asset " + assetId, e);
        } finally {
            provider.close();
        }
    }
}
