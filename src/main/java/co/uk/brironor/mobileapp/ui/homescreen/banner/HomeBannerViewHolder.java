/*
 * Binds the home-screen banner, picking one of three presentations from cached user state:
 * anonymous, subscriber or reward member. The item view is a CornerRoundedLayout that holds a
 * single banner child. The anonymous and logged-in banners are created lazily, and when one is
 * swapped in, the other is removed and its reference cleared. Subscriber and reward presentations
 * share the logged-in banner and differ only in which banner fields they read, falling back to
 * fixed strings when the banner is null. The balance line is a spannable text with the amount and
 * points figures set in bold at 14dp, and a tap anywhere on the item goes to the BannerListener.
 */
package co.uk.brironor.mobileapp.ui.homescreen.banner;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.HomeScreenBanner;
import co.uk.brironor.mobileapp.model.WalletBalance;
import co.uk.brironor.mobileapp.ui.custom.radius.CornerRoundedLayout;
import co.uk.brironor.mobileapp.util.CustomTypefaceSpan;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;

import java.text.NumberFormat;
import java.util.Locale;

public class HomeBannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private BannerListener bannerListener;
    private LoggedInBanner loggedInBanner;
    private AnonBanner anonBanner;

    public HomeBannerViewHolder(@NonNull View itemView, Context context, BannerListener bannerListener) {
        super(itemView);
        // The whole item view is the tap target, so taps on any child banner that does not consume
        // its own clicks reach onClick.
        itemView.setOnClickListener(this);
        this.bannerListener = bannerListener;
    }

    public void refresh(HomeScreenBanner banner) {

        // Order matters here. The anonymous check runs first, so an anonymous user gets the
        // anonymous banner even if a subscription flag is cached.
        if (GameCacheStore.isUserAnon(itemView.getContext())) {
            refreshAnon(banner);
        } else if (GameCacheStore.hasSubscription(itemView.getContext())) {
            refreshSubscription(banner);
        } else {
            refreshReward(banner);
        }

    }

    private void refreshAnon(HomeScreenBanner banner) {

        // The banner is built only when it is absent, so binding again in the same mode reuses the
        // existing view and just updates its content.
        if (anonBanner == null) {
            anonBanner = new AnonBanner(itemView.getContext());
            anonBanner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ((CornerRoundedLayout) itemView).removeAllViews();
            // Clearing the other reference makes a later switch back rebuild the logged-in banner
            // and re-add it. Without this, showLoggedInBanner would skip its setup for a banner
            // that is no longer attached.
            loggedInBanner = null;
            ((CornerRoundedLayout) itemView).addView(anonBanner);
        }


        // With a null banner, the previous image and texts are left in place.
        if (banner != null) {
            anonBanner.imgTopImage.loadImage(banner.getAnonTopImagePath());
            anonBanner.lblTitle.setText(banner.getAnonTitle());
            anonBanner.lblSubTitle.setText(banner.getAnonSubTitle());
            anonBanner.lblButtonText.setText(banner.getAnonButtonLabel());
        }

    }

    private void refreshReward(HomeScreenBanner banner) {
        showLoggedInBanner();

        // The image is loaded only from real banner data. Without it, whatever image was shown
        // before stays.
        if (banner != null) {
            loggedInBanner.imgTopImage.loadImage(banner.getRewardTopImagePath());
        }

        // Button Text
        String buttonText = banner != null ? banner.getRewardCardButtonLabel() : "Tap to show your Reward Card";
        loggedInBanner.lblRewardCardText.setText(buttonText);

        // Welcome Text
        String welcomeText = getWelcomeText(banner != null ? banner.getRewardWelcomeLabel() : "Welcome");
        // The welcome label falls back to "Welcome" and has the cached first name appended.
        loggedInBanner.lblTitle.setText(welcomeText);

        // Balance Text
        setBalanceText(loggedInBanner.lblBalance,
                banner != null ? banner.getRewardBalanceLabel() : "Your Balance",
                banner != null ? banner.getRewardPointsPreceedingLabel() : "Including",
                banner != null ? banner.getRewardPointsTrailingLabel() : "Points");
    }

    private void refreshSubscription(HomeScreenBanner banner) {
        // Same flow as refreshReward, but it reads the subscriber fields of the banner.
        showLoggedInBanner();

        if (banner != null) {
            loggedInBanner.imgTopImage.loadImage(banner.getSubscriberTopImagePath());
        }

        // Button Text
        String buttonText = banner != null ? banner.getSubscriberCardButtonLabel() : "Tap to show your Reward Card";
        loggedInBanner.lblRewardCardText.setText(buttonText);

        // Welcome Text
        String welcomeText = getWelcomeText(banner != null ? banner.getSubscriberWelcomeLabel() : "Welcome");
        loggedInBanner.lblTitle.setText(welcomeText);

        // Balance Text
        setBalanceText(loggedInBanner.lblBalance,
                banner != null ? banner.getSubscriberBalanceLabel() : "Your Balance",
                banner != null ? banner.getSubscriberPointsPreceedingLabel() : "Including",
                banner != null ? banner.getSubscriberPointsTrailingLabel() : "Points");
    }

    /**
     * Appends a space and the first name only when a name is cached. With the label "Welcome" and
     * no name, the result is just "Welcome", with no trailing space.
     */
    private String getWelcomeText(String label) {
        StringBuilder welcomeText = new StringBuilder(label);
        String firstName = GameCacheStore.getFirstName(itemView.getContext());

        if (!Util.isNullOrEmpty(firstName)) {
            welcomeText.append(" ");
            welcomeText.append(firstName);
        }

        return welcomeText.toString();
    }

    private void setBalanceText(TextView textView, String amountLabel, String pointsPreceedingLabel, String pointsTrailingLabel) {

        // With no cached wallet balance, the method returns before touching the text view, so the
        // previous text stays.
        WalletBalance walletBalance = GameCacheStore.getCachedWalletBalance(itemView.getContext());

        if (walletBalance == null)
            return;

        String amount = Util.formatCurrency(walletBalance.getTotalBalance());
        // Groups digits with UK separators, so 12500 reward points display as "12,500".
        String points = NumberFormat.getNumberInstance(Locale.UK).format(walletBalance.getRewardPoints());

        String amountText = amountLabel + " " + amount;
        String pointsText = pointsPreceedingLabel + " " + points + " " + pointsTrailingLabel;
        // Adds one tab, or two when the formatted amount is 5 characters or fewer, to visually
        // separate the amount from the points text on the line.
        String tabs = amount.length() <= 5 ? "\t\t" : "\t"; // two tabs for a short balance

        Spannable text = new SpannableString(amountText + tabs + pointsText);

        Typeface font = ResourcesCompat.getFont(itemView.getContext(), R.font.montserratbold);

        // bold the space and amount after the balance label
        int startIndex = amountLabel.length();
        // The span starts at the space after the label and covers that space plus the amount. For
        // the label "Your Balance" (12 characters) and a 6-character amount, it covers indexes 12
        // to 19.
        text.setSpan( new CustomTypefaceSpan("", font), startIndex, startIndex + amount.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The second argument true makes 14 a dip size, so the text scales with screen density.
        text.setSpan( new AbsoluteSizeSpan(14, true), startIndex, startIndex + amount.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // bold the points number only
        startIndex = amountText.length() + tabs.length() + pointsPreceedingLabel.length() + 1;
        // The start index skips the amount text, the tabs, the preceding label and one space. With
        // an amount text of 19 characters, one tab and "Including", that is 19+1+9+1, so the span
        // starts at index 30 and covers only the points digits.
        text.setSpan( new CustomTypefaceSpan("", font), startIndex, startIndex + points.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan( new AbsoluteSizeSpan(14, true), startIndex, startIndex + points.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // SPANNABLE keeps the text as a Spannable inside the view.
        textView.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * Mirrors refreshAnon. The logged-in banner is built and attached only when it is missing, and
     * the anonymous reference is cleared so a later anonymous refresh rebuilds its own view.
     */
    private void showLoggedInBanner() {
        if (loggedInBanner == null) {
            loggedInBanner = new LoggedInBanner(itemView.getContext());
            loggedInBanner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ((CornerRoundedLayout)itemView).removeAllViews();
            anonBanner = null;
            ((CornerRoundedLayout)itemView).addView(loggedInBanner);
        }
    }

    @Override
    public void onClick(View v) {
        // Forwards every tap to the listener supplied at construction, with no state passed along.
        bannerListener.bannerTapped();
    }
}
