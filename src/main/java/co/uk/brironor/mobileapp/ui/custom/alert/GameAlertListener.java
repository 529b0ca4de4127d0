/*
 * Callbacks through which GameAlert and FullScreenPopup report taps and cancellation.
 */
package co.uk.brironor.mobileapp.ui.custom.alert;

public interface GameAlertListener {

    void buttonClicked(int i, String buttonLabel);

    void shareClicked();

    void cancelled();
}
