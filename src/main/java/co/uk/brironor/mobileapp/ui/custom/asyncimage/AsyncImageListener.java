/*
 * Callback fired once when the latest requested AsyncImage picture is displayed.
 */
package co.uk.brironor.mobileapp.ui.custom.asyncimage;

public interface AsyncImageListener {
    void imageLoaded();
}
