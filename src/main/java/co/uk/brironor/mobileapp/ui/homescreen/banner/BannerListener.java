/*
 * Callback that fires when the user taps anywhere on the home-screen banner.
 */
package co.uk.brironor.mobileapp.ui.homescreen.banner;

public interface BannerListener {
    void bannerTapped();
}
