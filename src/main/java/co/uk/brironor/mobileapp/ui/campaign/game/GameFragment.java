/*
 * Shows one game's campaign page: price and reward-point ranges, a list of platforms, release or
 * pre-order dates, and a call-to-action button whose label and action depend on the game's status.
 * The game item is read from the fragment arguments in onCreate and kept in gameInfo, which every
 * later method dereferences. initComponents binds the views and listeners and must run before
 * setComponentValues, which fills those views; refresh swaps in a new item and fills them again.
 * The alarmSet flag mirrors whether a reminder notification is scheduled for the game and drives
 * both the button label and the alarm icon.
 */
package co.uk.brironor.mobileapp.ui.campaign.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.model.campaign.game.GameInfoContentItem;
import co.uk.brironor.mobileapp.model.campaign.game.GameInfoStatus;
import co.uk.brironor.mobileapp.model.campaign.game.PlatformUrl;
import co.uk.brironor.mobileapp.model.notification.LocalNotification;
import co.uk.brironor.mobileapp.notification.NotificationManager;
import co.uk.brironor.mobileapp.ui.campaign.CampaignContentFragment;
import co.uk.brironor.mobileapp.ui.custom.ReadMoreView;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlert;
import co.uk.brironor.mobileapp.ui.custom.platform.PlatformListing;
import co.uk.brironor.mobileapp.ui.custom.platform.PlatformListingCell;
import co.uk.brironor.mobileapp.ui.custom.platform.PlatformOptions;
import co.uk.brironor.mobileapp.ui.custom.platform.PlatformSelectionListener;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;

import com.newrelic.agent.android.NewRelic;

import java.util.Date;

public class GameFragment extends CampaignContentFragment implements PlatformSelectionListener {

    /**
     * Bundle key under which onCreate reads the game item parcelable.
     */
    public static String ARG_KEY_GAME_INFO;

    //Components
    private TextView lblPriceRange;
    private TextView lblRewardPointsRange;
    private TextView lblRewardPoints;
    private ImageButton btnAlarm;
    private TextView lblComingSoon;
    private RelativeLayout layAlarm;
    private ReadMoreView lblDescription;
    private Button btnCTA;
    /**
     * Kept so onPause can cancel it; it is only created when the game has more than one platform.
     */
    private GameAlert platformAlert;
    private PlatformListing layPlatforms;

    //Alarms
    private boolean alarmSet;

    //Data
    private GameInfoContentItem gameInfo;

    public GameFragment() {
        super(null, "CAMPAIGN_GAME", "CAMPAIGN");
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Without this argument gameInfo stays null, and initComponents and the other render
        // methods dereference it unchecked; only getCustomTagValues tolerates null.
        if (getArguments() != null) {
            gameInfo = getArguments().getParcelable(GameFragment.ARG_KEY_GAME_INFO);
        }
        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before configureUI because every view lookup in initComponents goes
        // through this field.
        rootView = inflater.inflate(R.layout.fragment_game, container, false);
        configureUI();
        return rootView;
    }

    @Override
    public String getCustomTagValues() {
        return gameInfo != null ? gameInfo.getTagName() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hide the platform alert if required
        if (platformAlert != null) {
            // Closes a platform chooser still on screen so it doesn't outlive the paused page.
            platformAlert.cancel();
        }
    }

    @Override
    public CampaignContentItemBase getContentItem() {
        return gameInfo;
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        // Init alarm status
        alarmSet = NotificationManager.sharedInstance(getContext()).isNotificationScheduledForContent(getContext(), gameInfo.getContentId());

        // Price range
        lblPriceRange = rootView.findViewById(R.id.lblPriceRange);
        lblRewardPointsRange = rootView.findViewById(R.id.lblRewardPointsRange);
        lblRewardPoints = rootView.findViewById(R.id.lblRewardPoints);

        // Button
        btnCTA = rootView.findViewById(R.id.btnCTA);
        // Status is read at click time, so after refresh the button follows the new item:
        // COMING_SOON toggles the reminder, any other status opens the platform URL or chooser.
        btnCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(gameInfo.getStatus() == GameInfoStatus.COMING_SOON) {
                    setReminder();
                } else {
                    showPlatformOptions();
                }
            }
        });

        // Alarm and description
        layAlarm = rootView.findViewById(R.id.layAlarm);
        lblComingSoon = rootView.findViewById(R.id.lblComingSoon);
        btnAlarm = rootView.findViewById(R.id.btnAlarm);
        // Same toggle as the CTA for coming-soon games; this icon is only visible when reminders
        // are allowed and the date row is shown.
        btnAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setReminder();
            }
        });
        lblDescription = rootView.findViewById(R.id.lblDescription);

        // Platforms
        layPlatforms = rootView.findViewById(R.id.layPlatforms);
    }

    @Override
    protected void setComponentValues() {
        super.setComponentValues();

        // Set values on components
        lblPriceRange.setText(gameInfo.getPriceRange());

        // Reward points and price
        if(gameInfo.getRewardPointRange().length() > 0) {
            lblRewardPointsRange.setText(gameInfo.getRewardPointRange());
            lblPriceRange.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            lblRewardPointsRange.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            lblRewardPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        } else {
            lblRewardPointsRange.setVisibility(View.GONE);
            lblRewardPoints.setVisibility(View.GONE);
        }

        // Platforms
        setupPlatformsList();
        setStatus();

        // Description
        lblDescription.setText(gameInfo.getDescription());
    }

    private void setupPlatformsList() {
        // Clearing first keeps refresh from appending a second set of cells.
        layPlatforms.removeAllViews();
        for(int i = 0; i < gameInfo.getPlatformUrls().size(); i++) {
            PlatformUrl platformUrl = gameInfo.getPlatformUrls().get(i);
            PlatformListingCell cell = new PlatformListingCell(getContext());
            cell.setLayoutParams(new PlatformListing.LayoutParams(PlatformListing.LayoutParams.WRAP_CONTENT, PlatformListing.LayoutParams.WRAP_CONTENT));
            cell.setLabel(platformUrl.getPlatform().toReadableString());
            // Only the last cell drops its separator, so three platforms give separators after the
            // first two.
            if(i == gameInfo.getPlatformUrls().size() - 1) {
                cell.hideSeperator();
            }
            layPlatforms.addView(cell);
        }
    }

    private void setStatus() {
        // Re-enabled first because the COMING_SOON branches disable it, and a disable left by an
        // earlier item would otherwise persist after refresh. Statuses not listed leave the text
        // and date row unchanged.
        btnCTA.setEnabled(true);
        switch(gameInfo.getStatus()) {
            case AVAILABLE:
                btnCTA.setText(gameInfo.getBuyButtonText());
                hideDate();
                break;
            case PREORDER:
                btnCTA.setText(gameInfo.getPreOrderButtonText());

                // Show the date while the buy date is still in the future
                if(gameInfo.getBuyDate() != null && gameInfo.getBuyDate().after(new Date())) {
                    showDate();
                } else {
                    hideDate();
                }
                break;
            case COMING_SOON:

                // With no dates the button is disabled and dates hidden; with reminders disabled
                // it is disabled but dates shown; otherwise the label gains a set or clear
                // reminder suffix chosen from alarmSet.
                if(gameInfo.getPreOrderDate() == null && gameInfo.getBuyDate() == null) {
                    // No dates
                    // Disable button and no alarm
                    btnCTA.setText(gameInfo.getComingSoonButtonText());
                    btnCTA.setEnabled(false);
                    hideDate();
                } else if(gameInfo.isRemindersDisabled()) {
                    // Remiders disabled
                    btnCTA.setText(gameInfo.getComingSoonButtonText());
                    btnCTA.setEnabled(false);
                    showDate();
                } else {
                    // Can set alarm
                    btnCTA.setText(gameInfo.getComingSoonButtonText() + " " + (alarmSet ? getString(R.string.lbl_clear_reminder) : getString(R.string.lbl_set_reminder)));
                    showDate();
                }
                break;
        }
    }

    private void hideDate() {
        // Don't show Coming Soon or Pre-order text
        layAlarm.setVisibility(View.GONE);
        // The 4dp top padding is applied whenever the date row is hidden.
        lblDescription.setPadding(0, (int) Util.dpToPx(getContext(), 4), 0, 0);
    }

    private void showDate() {
        // Show coming soon and pre-order text
        layAlarm.setVisibility(View.VISIBLE);
        // A pre-order date wins only while it is still in the future. For example, pre-order
        // yesterday and buy date next month shows the coming-soon text with the buy date; with
        // neither date usable the label keeps its previous text.
        if(gameInfo.getPreOrderDate() != null && gameInfo.getPreOrderDate().after(new Date())) {
            lblComingSoon.setText(getString(R.string.lbl_pre_order_from_date) + " " + Util.dateToString(gameInfo.getPreOrderDate(), "dd/MM/yyyy"));
        } else if(gameInfo.getBuyDate() != null) {
            lblComingSoon.setText(getString(R.string.lbl_coming_soon_date) + " " + Util.dateToString(gameInfo.getBuyDate(), "dd/MM/yyyy"));
        }

        refreshAlarmIconStatus();
    }

    private void refreshAlarmIconStatus() {
        // Alarm button status
        // Show alarm if required
        if(gameInfo.isRemindersDisabled()) {
            btnAlarm.setVisibility(View.GONE);
        } else {
            btnAlarm.setVisibility(View.VISIBLE);
            // Selected state shows the icon as active when a reminder is scheduled.
            btnAlarm.setSelected(alarmSet);
        }
    }

    private void setReminder() {

        // Acts as a toggle: a scheduled reminder is cleared; otherwise one is created only for
        // COMING_SOON or PREORDER games.
        if(alarmSet) {
            // Turn off stored Alarm
            // Delete alarm
            NotificationManager.sharedInstance(getContext()).clearLocalNotificationForContent(getContext(), this.gameInfo.getContentId());
            alarmSet = false;
        } else if(gameInfo.getStatus() == GameInfoStatus.COMING_SOON || gameInfo.getStatus() == GameInfoStatus.PREORDER) {

            boolean preOrder;
            Date date;

            // If no dates set dont set notification
            if(gameInfo.getPreOrderDate() == null && gameInfo.getBuyDate() == null) {
                return;
            }

            // Set alarm date to pre-order if active otherwise the buy date
            if(gameInfo.getPreOrderDate() != null && gameInfo.getPreOrderDate().after(new Date())) {
               preOrder = true;
               date = gameInfo.getPreOrderDate();
            } else {
                preOrder = false;
                date = gameInfo.getBuyDate();
            }

            // Normalize date to sociable hours
            if(date != null) {
                Date dateAtHours = Util.dateToSociableHours(date, false);
                // If normalising lands earlier than the real date, a day is added so the reminder
                // never fires before it; for example a 09:00 result for a 15:00 date moves to
                // 09:00 the next day.
                if(dateAtHours.before(date)) {
                    // Add one extra day if the normalized date is before the original date
                    dateAtHours.setTime(dateAtHours.getTime() + DateUtils.DAY_IN_MILLIS);
                }

                // Create messages
                String title = gameInfo.getMainTitle();
                String message = gameInfo.getMainTitle() + " is available to Pre-Order";
                // The pre-order wording is replaced when the reminder targets the buy date.
                if(!preOrder) {
                    message = gameInfo.getMainTitle() + " has been released";
                }

                // The content id keys the notification, matching the lookup in initComponents and
                // the clear call above.
                NotificationManager.sharedInstance(getContext()).createLocalNotification(getContext(), gameInfo.getContentId(), LocalNotification.CONTENT_TYPE_REMINDER, dateAtHours, title, message);
                alarmSet = true;
            }
        }

        // Re-renders the label and icon so they reflect the new alarmSet; the early return for
        // games without dates skips this.
        setStatus();
        refreshAlarmIconStatus();
    }

    private void showPlatformOptions() {

        // One platform opens its URL directly, more than one shows a chooser, and an empty list
        // does nothing.
        if(gameInfo.getPlatformUrls().size() == 1) {

            // Only one platform open url
            platformOptionSelected(gameInfo.getPlatformUrls().get(0));

        } else if(gameInfo.getPlatformUrls().size() > 1) {

            // Show alert
            PlatformOptions platformOptions = new PlatformOptions(getContext(), gameInfo.getPlatformUrlsForStatus(), this);

            // Stored so onPause can cancel it; a pick in the chooser comes back through
            // platformSelected.
            platformAlert = new GameAlert(-1, getString(R.string.lbl_choose_your_platform), null, false);
            platformAlert.setCustomView(platformOptions);
            platformAlert.setCustomViewHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            platformAlert.setCustomViewWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            platformAlert.setCustomSpacing(new int[]{30, 20, 20});
            platformAlert.show(getContext());
        }
    }

    private void platformOptionSelected(PlatformUrl platformUrl) {
        // Open the url for the platform

        String urlString;
        // PREORDER games use the pre-order URL and every other status uses the buy URL.
        if(gameInfo.getStatus() == GameInfoStatus.PREORDER) {
            urlString = platformUrl.getPreOrderUrl();
        } else {
            urlString = platformUrl.getBuyUrl();
        }

        // The buy count is incremented only when a URL is actually opened: the network must be
        // available and the URL non-null.
        if (Util.isNetworkAvailable(getContext(), true) && urlString != null) {
            GameCacheStore.incrementBuyCount(getContext());
            Util.browseUrl(getContext(), urlString);
        }
    }

    @Override
    public void share() {
        // Without write permission nothing is shared here; the permission is only requested.
        if(isPermissionGranted(Constants.PERMISSION_WRITE_EXTERNAL)) {

            String screenshotUrl = GameCacheStore.getSharePageUrl(getContext());
            // An empty or missing share URL means nothing is shared.
            if (!Util.isNullOrEmpty(screenshotUrl)) {
                //Share the screenshot
                startActivity(Intent.createChooser(Util.getScreenshotShareIntent(getActivity(), gameInfo.getMainTitle(),
                        gameInfo.getShareText(), screenshotUrl),
                        "Share " + gameInfo.getMainTitle()));
            }
        } else {
            requestPermission(Constants.PERMISSION_WRITE_EXTERNAL);
        }
    }

    @Override
    public void platformSelected(PlatformUrl platformUrl) {
        platformOptionSelected(platformUrl);
    }

    @Override
    public void refresh(CampaignContentItemBase contentItem) {
        // Items of any other type are ignored. alarmSet is not re-read, so it keeps the value from
        // initComponents or the last toggle.
        if(contentItem instanceof GameInfoContentItem) {
            gameInfo = (GameInfoContentItem) contentItem;
            setComponentValues();
        }
    }
}
