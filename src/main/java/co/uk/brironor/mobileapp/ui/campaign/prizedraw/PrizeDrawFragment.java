/*
 * Shows one prize draw and lets the user enter it, set or clear a reminder, expand the terms, and
 * check the result once the draw has closed. The draw comes from the fragment arguments in
 * onCreate or from refresh. Entry and result checks are sent through ServiceProvider with this
 * fragment as the listener, and the replies come back through serviceResponseSuccess and
 * serviceResponseError, which dispatch on the request method. The flags entered and alarmSet are
 * shared state: each action updates them and then calls setStatus, which works out the button
 * text, the alarm icon and the date line from the draw status and those flags.
 */
package co.uk.brironor.mobileapp.ui.campaign.prizedraw;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.model.campaign.game.GameInfoContentItem;
import co.uk.brironor.mobileapp.model.campaign.prizedraw.PrizeDraw;
import co.uk.brironor.mobileapp.model.campaign.prizedraw.PrizeDrawResultStatus;
import co.uk.brironor.mobileapp.model.campaign.prizedraw.PrizeDrawStatus;
import co.uk.brironor.mobileapp.model.notification.LocalNotification;
import co.uk.brironor.mobileapp.notification.NotificationManager;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.ui.campaign.CampaignContentFragment;
import co.uk.brironor.mobileapp.ui.custom.ReadMoreView;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlert;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlertListener;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.newrelic.agent.android.NewRelic;

import java.util.Calendar;
import java.util.Date;

public class PrizeDrawFragment extends CampaignContentFragment implements ServiceListener {

    /**
     * Bundle key that onCreate reads the draw from, so whoever builds the arguments must store the
     * parcelable draw under this same key.
     */
    public static String ARG_KEY_PRIZE_DRAW;

    /**
     * Set in onCreate or replaced by refresh; most methods read it without a null check, so it
     * must be present before the views are set up.
     */
    private PrizeDraw prizeDraw;

    private LinearLayout layMainContent;
    private Button btnCTA;
    private RelativeLayout layAlarm;
    private ImageButton btnAlarm;
    private TextView lblComingSoon;
    private ReadMoreView lblDescription;
    private TextView lblTermsTitle;
    private TextView lblTermsText;
    private Button btnTerms;

    /**
     * Whether the user has entered this draw; loaded from GameCacheStore in setComponentValues and
     * set to true after a successful entry, it chooses both the CTA label and the handleCTA
     * branch.
     */
    private boolean entered;
    /**
     * Whether a local notification is scheduled for this draw's content id; read once in
     * initComponents and then toggled only by setReminder.
     */
    private boolean alarmSet;

    /**
     * Y position in pixels of the last ACTION_DOWN on the terms text, kept so the click listener
     * can tell where the tap landed.
     */
    private float termsTouchY = 0;

    public PrizeDrawFragment() {
        super(null, "CAMPAIGN_PRIZE_DRAW", "CAMPAIGN");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            this.prizeDraw = getArguments().getParcelable(ARG_KEY_PRIZE_DRAW);
        }

        // Labels the New Relic interaction with this screen's full page tag.
        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; rootView must be assigned before configureUI because the
        // view lookups in initComponents read it.
        rootView = inflater.inflate(R.layout.fragment_prize_draw, container, false);

        configureUI();
        return rootView;
    }

    @Override
    public String getCustomTagValues() {
        // Yields null when no draw was passed in the arguments.
        return this.prizeDraw != null ? this.prizeDraw.getTagName() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public CampaignContentItemBase getContentItem() {
        return this.prizeDraw;
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        // Read only when the views are set up, so a reminder scheduled or cleared elsewhere while
        // this view exists is not reflected here.
        alarmSet = NotificationManager.sharedInstance(getContext()).isNotificationScheduledForContent(getContext(), prizeDraw.getContentId());

        layMainContent = rootView.findViewById(R.id.layMainContent);

        btnCTA = rootView.findViewById(R.id.btnCTA);
        btnCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCTA();
            }
        });

        layAlarm = rootView.findViewById(R.id.layAlarm);
        lblComingSoon = rootView.findViewById(R.id.lblComingSoon);
        btnAlarm = rootView.findViewById(R.id.btnAlarm);
        btnAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReminder();
            }
        });

        lblDescription = rootView.findViewById(R.id.lblDescription);
        lblTermsTitle = rootView.findViewById(R.id.lblTermsTitle);
        lblTermsText = rootView.findViewById(R.id.lblTermsText);
        lblTermsText.setClickable(true);

        btnTerms = rootView.findViewById(R.id.btnTerms);
        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTerms();
            }
        });

        // Records only the touch-down position and returns false, so the event still reaches the
        // click listener below.
        lblTermsText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    termsTouchY = event.getY();
                }
                return false;
            }
        });

        lblTermsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the view height and the touch position are converted to dp. A tap counts as
                // a link tap only within the bottom 100 dp, where the appended terms button text
                // sits; with a 400 dp tall view, a tap at 350 dp opens the link and a tap at 250
                // dp does nothing.
                int height = Util.pxToDp(getContext(), lblTermsText.getHeight());
                if (Util.pxToDp(getContext(), (int)termsTouchY) > (height - 100)) {
                    // Nothing opens without network or when the draw has no terms link.
                    if (Util.isNetworkAvailable(getContext(), true) && !Util.isNullOrEmpty(prizeDraw.getTermsLink())) {
                        Util.browseUrl(getContext(), prizeDraw.getTermsLink());
                    }
                }
            }
        });
    }

    @Override
    protected void setComponentValues() {
        super.setComponentValues();

        // Re-read each time values are set, including after refresh, so the label follows what the
        // cache says.
        entered = GameCacheStore.isEnteredForPrizeDraw(getContext(), prizeDraw.getContentId());

        lblDescription.setText(prizeDraw.getDescription());
        lblTermsTitle.setText(prizeDraw.getTermsTitle());
        // Appends the terms button text as a final line after the terms body.
        String text = prizeDraw.getTermsText() + "\n" + prizeDraw.getTermsButtonText();
        Spannable spannableText = new SpannableString(text);
        // Colours only that trailing button text, starting at the total length minus the button
        // text length; for terms "Rules" and button "Read", the text has length 10 and the span
        // covers 6 to 10.
        spannableText.setSpan(new ForegroundColorSpan(Util.getColor(getContext(), R.color.lblLinkColor)), text.length() - prizeDraw.getTermsButtonText().length(), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // SPANNABLE keeps the colour span on the stored text.
        lblTermsText.setText(spannableText, TextView.BufferType.SPANNABLE);

        setStatus();
    }

    private void toggleTerms() {
        Logger.d(logTag, "Selected = " + btnTerms.isSelected());
        // The selection flips first, so the check below reads the new state: selected means
        // expanding.
        btnTerms.setSelected(!btnTerms.isSelected());

        int leftRightMargin = (int)Util.dpToPx(getContext(), 20);
        int expandToHeight = 0;
        if (btnTerms.isSelected()) { // expanded
            // When expanding, the target is the measured height of the full text at size 13 with
            // 20 dp side margins; when collapsing, the target stays 0.
            expandToHeight = Util.getTextHeight(getContext(), lblTermsText.getText(), 13, lblTermsText.getWidth(), lblTermsText.getTypeface(), 0, 0, 0, leftRightMargin);
        }

        // Animates from the current height to the target, writing the height into the layout
        // params on every frame.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(lblTermsText.getHeight(), expandToHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = lblTermsText.getLayoutParams();
                layoutParams.height = value;
                lblTermsText.setLayoutParams(layoutParams);
            }
        });

        final int height = expandToHeight;
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After an expansion, the fixed pixel height is replaced by WRAP_CONTENT so the
                // text can size itself later; after a collapse the height stays 0 and the terms
                // stay hidden.
                if (height != 0) {
                    ViewGroup.LayoutParams layoutParams = lblTermsText.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lblTermsText.setLayoutParams(layoutParams);
                    lblTermsText.requestLayout();
                }
            }
        });

        valueAnimator.setDuration(250);
        valueAnimator.start();
    }

    private void handleCTA() {
        // Not entered and available sends an entry; entered-and-available or coming soon toggles
        // the reminder; closed checks results only for entrants and otherwise does nothing.
        switch (prizeDraw.getStatus()) {
            case AVAILABLE:
                if (!entered) { // get ticket
                    enterPrizeDraw();
                }
                else {
                    setReminder();
                }

                break;
            case COMING_SOON:
                setReminder();
                break;
            case CLOSED:
                if (entered) {
                    checkResults();
                }
                break;
        }
    }

    private void setStatus() {

        // Chooses the CTA text, its visibility and enabled state, the alarm icon and the date line
        // from the status, entered, alarmSet and whether reminders are disabled.
        switch (prizeDraw.getStatus()) {
            case AVAILABLE:
                if (entered) {
                    if (prizeDraw.isRemindersDisabled()) {
                        btnCTA.setText(getString(R.string.lbl_prize_entered_reminders_disabled));
                        btnCTA.setVisibility(View.VISIBLE);
                        btnCTA.setEnabled(false);

                        hideAlarm();
                    }
                    else {
                        // The label says whether a reminder is already set.
                        btnCTA.setText(alarmSet ? getString(R.string.lbl_prize_entered_reminder_set) : getString(R.string.lbl_prize_entered));
                        btnCTA.setVisibility(View.VISIBLE);

                        showAlarm();
                    }
                }
                else {
                    btnCTA.setText(getString(R.string.lbl_prize_enter_draw));
                    btnCTA.setVisibility(View.VISIBLE);
                    hideAlarm();
                }

                // Shows the closing date as dd/MM/yyyy after the closes label.
                lblComingSoon.setText(getString(R.string.lbl_prize_draw_closes) + " " + Util.dateToString(prizeDraw.getEndDate(), "dd/MM/yyyy"));
                break;
            case COMING_SOON:
                btnCTA.setText(alarmSet ? getString(R.string.lbl_coming_soon_clear_reminder) : getString(R.string.lbl_coming_soon_set_reminder));
                btnCTA.setVisibility(View.VISIBLE);
                // Coming soon shows the start date rather than the end date.
                lblComingSoon.setText(getString(R.string.lbl_prize_coming_soon) + " " + Util.dateToString(prizeDraw.getStartDate(), "dd/MM/yyyy"));

                showAlarm();
                break;
            case CLOSED:
                if (entered) {
                    btnCTA.setText(getString(R.string.lbl_prize_check_winner));
                    btnCTA.setVisibility(View.VISIBLE);
                }
                else {
                    btnCTA.setVisibility(View.GONE);
                }

                // Closed draws also get a banner, and the alarm is hidden because there is nothing
                // left to remind about.
                showBanner(getString(R.string.lbl_closed));
                lblComingSoon.setText(getString(R.string.lbl_prize_now_closed));
                hideAlarm();
                break;
        }

    }

    private void hideAlarm() {
        // INVISIBLE keeps the button's layout space, so the surrounding views do not shift when it
        // hides.
        btnAlarm.setVisibility(View.INVISIBLE);

    }

    private void showAlarm() {
        btnAlarm.setVisibility(View.VISIBLE);
        // The icon's selected state mirrors alarmSet, so showing it always shows the current
        // reminder state.
        refreshAlarmIconStatus();
    }

    private void refreshAlarmIconStatus() {
        btnAlarm.setSelected(alarmSet);
    }

    private void setReminder() {
        // Acts as a toggle: an existing reminder for this content id is cancelled rather than
        // rescheduled.
        if (alarmSet) { // already set so remove it
            NotificationManager.sharedInstance(getContext()).clearLocalNotificationForContent(getContext(), this.prizeDraw.getContentId());
            alarmSet = false;
        }
        else {
            // Only coming-soon and available draws schedule anything; a closed draw with no
            // reminder falls through to the UI refresh.
            if (prizeDraw.getStatus() == PrizeDrawStatus.COMING_SOON || prizeDraw.getStatus() == PrizeDrawStatus.AVAILABLE) {
                boolean comingSoon = prizeDraw.getStatus() == PrizeDrawStatus.COMING_SOON;
                // A coming-soon draw reminds at its start date, an available one at its end date.
                Date date = comingSoon ? prizeDraw.getStartDate() : prizeDraw.getEndDate();
                if (!comingSoon) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // For the end date, a draw ending at 10:00 or later moves the reminder to the
                    // next day; an end of 14:30 on the 5th gives 14:30 on the 6th, while 08:00 on
                    // the 5th stays on the 5th.
                    if (calendar.get(Calendar.HOUR_OF_DAY) >= 10) {
                        calendar.add(Calendar.DATE, 1);
                        date = calendar.getTime();
                    }
                }
                // With no date, nothing is scheduled and alarmSet stays false.
                if (date != null) {
                    // The date is then passed to dateToSociableHours, with the flag true for
                    // available draws and false for coming-soon ones.
                    date = Util.dateToSociableHours(date, !comingSoon);
                    String title = getString(R.string.lbl_prize_reminder_title);
                    // The body is the draw title followed by either the enter text or the drawn
                    // text.
                    String content = prizeDraw.getMainTitle() + " " + (comingSoon ? getString(R.string.lbl_prize_reminder_enter) : getString(R.string.lbl_prize_reminer_drawn));

                    // Keyed by content id, the same key used to clear it and to check whether it
                    // is scheduled.
                    NotificationManager.sharedInstance(getContext()).createLocalNotification(getContext(), this.prizeDraw.getContentId(), LocalNotification.CONTENT_TYPE_PRIZE, date, title, content);
                    alarmSet = true;
                }

            }
        }

        // The UI is refreshed on every path, including when nothing was scheduled.
        setStatus();
        refreshAlarmIconStatus();
    }

    @Override
    public void share() {
        // Without the write permission it only requests it, so the user must tap share again after
        // granting.
        if (isPermissionGranted(Constants.PERMISSION_WRITE_EXTERNAL)) {
            String url = GameCacheStore.getSharePageUrl(getContext());
            // Without a share page URL, nothing is shared.
            if (!Util.isNullOrEmpty(url)) {
                // hand off the screenshot to the share intent
                Intent shareIntent = Util.getScreenshotShareIntent(getActivity(), prizeDraw.getMainTitle(), prizeDraw.getShareText(), url);
                startActivity(Intent.createChooser(shareIntent,"Share " + prizeDraw.getMainTitle()));
            }
        }
        else {
            requestPermission(Constants.PERMISSION_WRITE_EXTERNAL);
        }
    }

    @Override
    public void refresh(CampaignContentItemBase item) {
        // Items that are not prize draws are ignored; a new draw redraws the values, but alarmSet
        // is not re-read.
        if (item instanceof PrizeDraw) {
            this.prizeDraw = (PrizeDraw)item;
            setComponentValues();
        }
    }

    private void enterPrizeDraw() {
        // Anonymous users get a sign-up prompt and no request is sent.
        if (GameCacheStore.isUserAnon(getContext())) {
            fragmentListener.showSignUpAlert(getString(R.string.lbl_prize_anon_sign_in_title), getString(R.string.lbl_prize_anon_sign_in_msg));
        }
        else {
            if (Util.isNetworkAvailable(getContext(), true)) {
                // The progress HUD shown here is hidden in both service callbacks.
                Util.showProgressHUD(getContext());
                ServiceProvider.enterPrizeDraw(getContext(), prizeDraw.getContentId(), this);
            }
        }
    }

    private void enterPrizeDrawSuccess(ServiceResponse response) {
        // Stored by content id so setComponentValues finds the entry again after the view is
        // rebuilt.
        entered = true;
        GameCacheStore.enteredForPrizeDraw(getContext(), prizeDraw.getContentId());
        setStatus();
        refreshAlarmIconStatus();

        String message = getString(R.string.lbl_prize_entered_msg) + " " + Util.dateToString(prizeDraw.getEndDate(), "dd/MM/yyyy");
        // Has a single button: OK when reminders are disabled, otherwise remind me. Because
        // setReminder toggles, pressing remind me while a reminder is already set clears it.
        GameAlert alert = new GameAlert(R.drawable.prize_draw_confirmed, getString(R.string.lbl_prize_entered_title), message, false,
                                            new String[]{getString(prizeDraw.isRemindersDisabled() ? R.string.ok : R.string.lbl_prize_entered_reminder_me)});
        // Fixes the confirmation image at 95 by 114.
        alert.setImageWidth(95);
        alert.setImageHeight(114);
        alert.setGameAlertListener(new GameAlertListener() {
            @Override
            public void cancelled() {

            }

            @Override
            public void buttonClicked(int buttonNumber, String title) {
                // The tap does nothing when reminders are disabled, matching the OK-only button.
                if (!prizeDraw.isRemindersDisabled()) {
                    setReminder();
                    setStatus();
                    refreshAlarmIconStatus();
                }
            }

            @Override
            public void shareClicked() {

            }
        });

        alert.show(getContext());

    }

    private void enterPrizeDrawFailed(ServiceResponse response) {
        // Network errors are shown by displayIfNetworkError; any other error is logged with the
        // content id and shown as the entry-failed error.
        if (!ErrorManager.displayIfNetworkError(getContext(), response.getError())) {
            ErrorManager.logError(response.getError(), "Failed to enter prize draw " + prizeDraw.getContentId(), null);
            ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_ENTER_PRIZE_DRAW_FAILED);
        }
    }

    private void checkResults() {
        if (Util.isNetworkAvailable(getContext(), true)) {
            Util.showProgressHUD(getContext());
            ServiceProvider.checkPrizeDrawResults(getContext(), prizeDraw.getContentId(), this);
        }
    }

    private void checkPrizeDrawSuccess(ServiceResponse response) {
        // The result is cast to PrizeDrawResultStatus, and the check count goes up on every
        // successful check whatever the outcome.
        PrizeDrawResultStatus status = (PrizeDrawResultStatus)response.getResult();
        GameCacheStore.incrementPrizeCheckCount(getContext());
        displayResult(status);
    }

    private void checkPrizeDrawFailed(ServiceResponse response) {
        if (!ErrorManager.displayIfNetworkError(getContext(), response.getError())) {
            ErrorManager.logError(response.getError(), "Failed to check prize draw result " + prizeDraw.getContentId(), null);
            ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_CHECK_PRIZE_DRAW_RESULT_FAILED);
        }

    }

    private void displayResult(PrizeDrawResultStatus status) {
        // NOT_ENTERED shares the losing alert, and only WINNER adds to the win count; any other
        // status shows nothing.
        switch (status) {
            case LOSER:
            case NOT_ENTERED:
                displayResultLooser();
                break;
            case WINNER:
                GameCacheStore.incrementPrizeWinCount(getContext());
                displayResultWinner();
                break;
            case RUNNER_UP:
                displayResultRunnerUp();
                break;
        }

    }

    private void displayResultLooser() {
        // Has no title, no buttons and no share handler, only the losing image and text.
        GameAlert alert = new GameAlert(R.drawable.prize_draw_looser, null, prizeDraw.getLosingDisplayText(), false, new String[] {});
        alert.show(getContext());
    }

    private void displayResultRunnerUp() {
        // Passes true for the flag and adds a share handler, which the losing alert does not;
        // sharing uses the runner-up share text.
        GameAlert alert = new GameAlert(R.drawable.prize_draw_runner_up, getString(R.string.lbl_prize_runner_up_title), prizeDraw.getRunnerUpDisplayText(), true, new String[] {});
        alert.setGameAlertListener(new GameAlertListener() {
            @Override
            public void cancelled() {

            }

            @Override
            public void buttonClicked(int buttonNumber, String title) {

            }

            @Override
            public void shareClicked() {
                // Unlike share, a missing permission here does nothing instead of requesting it.
                if (isPermissionGranted(Constants.PERMISSION_WRITE_EXTERNAL)) {
                    String url = GameCacheStore.getSharePageUrl(getContext());
                    if (!Util.isNullOrEmpty(url)) {
                        // hand off the screenshot to the share intent
                        Intent shareIntent = Util.getScreenshotShareIntent(getActivity(), prizeDraw.getMainTitle(), prizeDraw.getRunnerUpShareText(), url);
                        startActivity(Intent.createChooser(shareIntent,"Share " + prizeDraw.getMainTitle()));
                    }
                }
            }
        });

        alert.show(getContext());
    }

    private void displayResultWinner() {
        // Same as the runner-up alert, but with the winning title, text and share text.
        GameAlert alert = new GameAlert(R.drawable.prize_draw_winner, getString(R.string.lbl_prize_winning_title), prizeDraw.getWinningDisplayText(), true, new String[] {});
        alert.setGameAlertListener(new GameAlertListener() {
            @Override
            public void cancelled() {

            }

            @Override
            public void buttonClicked(int buttonNumber, String title) {

            }

            @Override
            public void shareClicked() {
                if (isPermissionGranted(Constants.PERMISSION_WRITE_EXTERNAL)) {
                    String url = GameCacheStore.getSharePageUrl(getContext());
                    if (!Util.isNullOrEmpty(url)) {
                        // hand off the screenshot to the share intent
                        Intent shareIntent = Util.getScreenshotShareIntent(getActivity(), prizeDraw.getMainTitle(), prizeDraw.getWinningShareText(), url);
                        startActivity(Intent.createChooser(shareIntent,"Share " + prizeDraw.getMainTitle()));
                    }
                }
            }
        });

        alert.show(getContext());
    }

    @Override
    public void serviceResponseSuccess(ServiceResponse response) {
        // The HUD is hidden before the context check so it is dismissed even if the fragment has
        // been detached; the early return follows because the handlers need a context for strings
        // and storage.
        Util.hideProgressHUD();
        if (getContext() == null) return;
        // Only the two prize draw methods are handled; replies for any other method are ignored.
        switch (response.getRequest().getMethod()) {
            case ENTER_PRIZE_DRAW:
                enterPrizeDrawSuccess(response);
                break;
            case CHECK_PRIZE_DRAW_RESULT:
                checkPrizeDrawSuccess(response);
                break;
        }
    }

    @Override
    public void serviceResponseError(ServiceResponse response) {
        // Mirrors the success path: hide the HUD, stop if detached, then send the reply to the
        // failure handler for the matching request method.
        Util.hideProgressHUD();
        if (getContext() == null) return;
        switch (response.getRequest().getMethod()) {
            case ENTER_PRIZE_DRAW:
                enterPrizeDrawFailed(response);
                break;
            case CHECK_PRIZE_DRAW_RESULT:
                checkPrizeDrawFailed(response);
                break;
        }
    }

}
