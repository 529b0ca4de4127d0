/*
 * Declares callbacks reporting an asset download's progress, its local file path on completion,
 * failure, an unavailable asset name and listener registration.
 */
package co.uk.brironor.mobileapp.theatre;

/**
 * Asset download listener
 */
public interface TheatreAssetListener {

    void assetDownloadProgress(TheatreAsset asset, double progress);
    void assetDownloadComplete(TheatreAsset asset, String localFilePath);
    void assetDownloadFailed(TheatreAsset asset);
    void assetUnavailable(String assetName);
    void listenerRegisteredForAsset(TheatreAsset asset);

}
