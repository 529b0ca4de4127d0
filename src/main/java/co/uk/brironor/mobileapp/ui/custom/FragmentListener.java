/*
 * Callback contract a hosting activity must implement for CustomFragment screens. It covers
 * notifications and alerts to display, back-stack and navigation requests, the title and profile
 * state of the current screen, wallet balance updates, permission checks and requests, and sign-up
 * or sign-in prompts. CustomFragment casts its context to this type in onAttach. On each resume it
 * calls displayTitle, showProfile, setCurrentFragment and displayRateThisApp.
 */
package co.uk.brironor.mobileapp.ui.custom;

import android.content.Intent;

import co.uk.brironor.mobileapp.model.NavigationItem;
import co.uk.brironor.mobileapp.model.Screen;
import co.uk.brironor.mobileapp.model.WalletBalance;
import co.uk.brironor.mobileapp.model.notification.LocalNotification;
import co.uk.brironor.mobileapp.model.notification.PopupModel;
import co.uk.brironor.mobileapp.model.notification.PushNotification;

import java.util.List;

public interface FragmentListener {

    //allows a fragment to display notifications
    void showContent(String content);
    boolean showPopup(PopupModel popupModel);
    void showPushNotification(PushNotification pushNotification);
    void showLocalNotification(LocalNotification localNotification);
    void showTradeInLimitAlert(int totalTradeInsToday);
    void showScanItLimitReached(String voucherCode);
    void displayRateThisApp();

    //called when back is pressed
    void popBackStack(CustomFragment fragment);

    //displays the title at the top fragment
    void displayTitle(String title);
    void showProfile(boolean show);
    void setCurrentFragment(CustomFragment fragment);

    void navigateToNextFragment(CustomFragment currentFragment, CustomFragment nextFragment, String tag);
    void navigateTo(NavigationItem item);
    void navigateTo(String contentId, String url, Screen screen, String chart, String platform);
    void navigateTo(Intent intent);

    void balanceUpdated(WalletBalance walletBalance);

    boolean isPermissionGranted(int permissionCode);
    void requestPermission(int permissionCode);
    /**
     * The PermissionListener passed in lets the caller be told through permissionRequestComplete.
     */
    void requestPermissions(List<Integer> permissionCodes, PermissionListener permissionListener);

    void showSignUpAlert();
    void showSignUpAlert(String title, String message);
    void startSignInProcess();
}
