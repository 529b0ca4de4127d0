/*
 * Builds a cancelable dialog from optional parts stacked in a fixed order: image, title, custom
 * view, message, label buttons, then a share button. Callers set content and spacing through the
 * constructors and setters, then call show(). show() inflates the layout, has configureUI add each
 * present part with its top margin, and wraps the result in a Dialog. ButtonHandler and
 * CancelHandler share the notifyCancelled flag when turning taps and cancels into
 * GameAlertListener calls. With it, a label button reports buttonClicked without a following
 * cancelled().
 */
package co.uk.brironor.mobileapp.ui.custom.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.List;

public class GameAlert {

        //core
        private Dialog dialog;
        private ButtonHandler buttonHandler;
        private CancelHandler cancelHandler;
        private GameAlertListener listener;

        //controls
        private LinearLayout mainContainer;

        private ImageButton btnClose;
        private ImageButton btnShare;

        //inputs
        private int[] customSpacing;
        /**
         * Gaps in dp used only when customSpacing is null: top margin of the first part, bottom
         * padding of the container, and the gap before each later part.
         */
        private int spacingTop = 40;
        private int spacingBottom = 40;
        private int itemSpacing = 20;
        /**
         * Image size in dp; -1 in either field means wrap content.
         */
        private int imageWidth = 100;
        private int imageHeight = 100;

        //controls
        private int imageResource = -1;
        private View customView;
        /**
         * Custom view size in dp; -1 in either field means wrap content.
         */
        private int customViewHeight = -1;
        private int customViewWidth = -1;
        private String title;
        private String message;
        private String[] buttonLabels;

        private Typeface titleFont;
        private Typeface messageFont;
        private int textColor = 1;

        private boolean showShare;

        /**
         * Cleared by a label button or by cancel(), so that cancelling the dialog does not also
         * report cancelled(). Set again by show().
         */
        private boolean notifyCancelled = true;

        public GameAlert() {
        }

        public GameAlert(String title, String message, String... buttonLabels) {
            this(-1, title, message, false, buttonLabels);
        }

        public GameAlert(int imageResource, String title, String message, boolean showShare, String... buttonLabels) {
            this.imageResource = imageResource;
            this.title = title;
            this.message = message;
            this.buttonLabels = buttonLabels;
            this.showShare = showShare;
        }

        /**
         * Fonts and handlers are set before configureUI because the labels and buttons built there
         * read them.
         */
        public void show(Context context) {

            this.textColor = Util.getColor(context, R.color.colorPrimary);
            // A label button of an earlier show() may have cleared it.
            this.notifyCancelled = true;

            this.titleFont = ResourcesCompat.getFont(context, R.font.montserratblack);
            this.messageFont = ResourcesCompat.getFont(context, R.font.montserratregular);

            this.buttonHandler = new ButtonHandler();
            this.cancelHandler = new CancelHandler();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.game_alert, null);

            //get controls
            this.btnClose = layout.findViewById(R.id.btnAlertClose);
            this.btnClose.setOnClickListener(this.buttonHandler);

            this.mainContainer = layout.findViewById(R.id.mainContainer);

            //configure UI
            this.configureUI(context);

            this.dialog = new Dialog(context);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.setCancelable(true);
            this.dialog.setOnCancelListener(this.cancelHandler);

            this.dialog.setCanceledOnTouchOutside(true);

            this.dialog.setContentView(layout);
            this.dialog.show();
        }

        public void setGameAlertListener(GameAlertListener listener){
            this.listener = listener;
        }

        /**
         * Each present part takes the current gap as its top margin and moves the index on. E.g.
         * title, message and two buttons with customSpacing {30, 10, 25, 10, 40}: title 30,
         * message 10, first button 25, second button 10, bottom padding 40. Without customSpacing
         * the first part gets spacingTop (40), the rest itemSpacing (20), and the bottom
         * spacingBottom (40).
         */
        private void configureUI(Context context) {

            //build out inputs. If not custom, then default
            int topSpacing = (customSpacing == null ? spacingTop : getNextSpacing(0));

            int index = 0;
            //create views
            if(imageResource != -1) {
                ImageView imageView = createImageView(context, topSpacing);
                mainContainer.addView(imageView);

                index++;
                topSpacing = getNextSpacing(index);
            }
            if(!Util.isNullOrEmpty(title)) {
                // The dimension is read in pixels and turned back into a dp number before it is
                // passed to setTextSize.
                TextView titleLabel = createLabel(context, title.toUpperCase(), topSpacing, titleFont, Util.pxToDp(context, (int) context.getResources().getDimension(R.dimen.textSize17)));
                mainContainer.addView(titleLabel);

                index++;
                topSpacing = getNextSpacing(index);
            }
            if(customView != null) {
                layoutCustomView(context, topSpacing);
                mainContainer.addView(customView);

                index++;
                topSpacing = getNextSpacing(index);
            }
            if(!Util.isNullOrEmpty(message)){
                TextView messageLabel = createLabel(context, message, topSpacing, messageFont, Util.pxToDp(context, (int) context.getResources().getDimension(R.dimen.textSize12)));    //apply then add
                mainContainer.addView(messageLabel);

                index++;
                topSpacing = getNextSpacing(index);
            }

            //buttons
            List<View> buttonViews = createButtons(context);
            // The buttons already carry LinearLayout params, so the margin is written into those
            // params in place.
            for(View button : buttonViews) {
                ((LinearLayout.LayoutParams) button.getLayoutParams()).setMargins(0, (int) Util.dpToPx(context, topSpacing), 0, 0);
                mainContainer.addView(button);

                index++;
                topSpacing = getNextSpacing(index);
            }

            //apply bottom spacing as padding of the container
            topSpacing = (customSpacing == null ? this.spacingBottom : getNextSpacing(index));
            this.mainContainer.setPadding(mainContainer.getPaddingLeft(), mainContainer.getPaddingTop(), mainContainer.getPaddingRight(), (int)Util.dpToPx(context, topSpacing));
        }

        /**
         * customSpacing must hold an entry for every index reached, or this throws
         * ArrayIndexOutOfBoundsException.
         */
        private int getNextSpacing(int index){
            return (customSpacing != null ? customSpacing[index] : itemSpacing);
        }

        private ImageView createImageView(Context context, int topSpacing){

            int margin = (int) Util.dpToPx(context, topSpacing);

            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(Util.getDrawable(context, imageResource));
            int width = (imageWidth == -1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) Util.dpToPx(context, imageWidth));
            int height = (imageHeight == -1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) Util.dpToPx(context, imageHeight));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.setMargins(0, margin, 0, 0);
            imageView.setLayoutParams(params);

            return imageView;
        }

        private TextView createLabel(Context context, String text, int topSpacing, Typeface font, int fontSize) {

            int margin = (int) Util.dpToPx(context, topSpacing);
            int horizontalPadding = (int) Util.dpToPx(context, 16);

            TextView label = new TextView(context);
            label.setTypeface(font);
            label.setText(text);
            label.setTextSize(fontSize);
            label.setTextColor(textColor);
            label.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.setMargins(horizontalPadding, margin, horizontalPadding, 0);

            label.setLayoutParams(params);

            return label;
        }

        private void layoutCustomView(Context context, int topSpacing){
            int margin = (int) Util.dpToPx(context, topSpacing);

            int width = (customViewWidth == -1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) Util.dpToPx(context, customViewWidth));
            int height = (customViewHeight == -1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) Util.dpToPx(context, customViewHeight));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.setMargins(0, margin, 0, 0);
            customView.setLayoutParams(params);
        }

        /**
         * Null and empty labels get no button but keep their position in buttonLabels, which
         * ButtonHandler reports as the index; the share button goes last.
         */
        private List<View> createButtons(Context context) {
            List<View> buttons = new ArrayList<>();

            if (this.buttonLabels != null) {
                for (String label : this.buttonLabels) {
                    if (!Util.isNullOrEmpty(label)) {
                        buttons.add(createButton(context, label.toUpperCase()));
                    }
                }
            }

        if (this.showShare) {
            this.btnShare = createShareButton(context);
            buttons.add(this.btnShare);
        }

        return buttons;
    }

    private Button createButton(Context context, String text) {

        Button button = new Button(context);
        button.setText(text);
        button.setBackground(Util.getDrawable(context, R.drawable.btn_white_bg));

        // ColorStateList takes the first state set that matches, so the empty set must come last
        // as the fallback.
        int[][] states = new int[][] {
            new int[] { android.R.attr.state_pressed}, // pressed
            new int[0]                      // otherwise
        };

        int[] colours = new int[] {
            Color.WHITE,       // text colour when pressed
            context.getResources().getColor(R.color.colorPrimary)       // text colour otherwise
        };

        ColorStateList list = new ColorStateList(
            states,
            colours
        );

        button.setTypeface(titleFont);
        button.setTextColor(list);
        button.setTextSize(Util.pxToDp(context, (int) context.getResources().getDimension(R.dimen.textSize13)));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Util.dpToPx(context, 170), (int) Util.dpToPx(context, 40));
        params.gravity = Gravity.CENTER_HORIZONTAL;

        button.setLayoutParams(params);
        button.setOnClickListener(buttonHandler);

        return button;

    }

    private ImageButton createShareButton(Context context) {

        ImageButton button = new ImageButton(context);
        button.setImageDrawable(Util.getDrawable(context, R.drawable.btn_share_selector));
        // With no background only the selector drawable shows.
        button.setBackground(null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Util.dpToPx(context, 39), (int) Util.dpToPx(context, 39));
        params.gravity = Gravity.CENTER_HORIZONTAL;

        button.setLayoutParams(params);
        button.setOnClickListener(buttonHandler);

        return button;
    }

    /**
     * dismiss() does not run CancelHandler, so closing through here reports nothing; it needs
     * show() to have run.
     */
    public void cancel() {
        this.notifyCancelled = false;

        this.dialog.dismiss();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String[] getButtonLabels() {
        return buttonLabels;
    }

    public void setButtonLabels(String[] buttonLabels) {
        this.buttonLabels = buttonLabels;
    }

    public int[] getCustomSpacing() {
        return customSpacing;
    }

    /**
     * Entry k is the top margin of the k-th part shown and the entry after the last part is the
     * bottom padding, so the array needs one more entry than there are parts.
     */
    public void setCustomSpacing(int[] customSpacing) {
        this.customSpacing = customSpacing;
    }

    public int getSpacingTop() {
        return spacingTop;
    }

    public void setSpacingTop(int spacingTop) {
        this.spacingTop = spacingTop;
    }

    public int getSpacingBottom() {
        return spacingBottom;
    }

    public void setSpacingBottom(int spacingBottom) {
        this.spacingBottom = spacingBottom;
    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public View getCustomView() {
        return customView;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public int getCustomViewHeight() {
        return customViewHeight;
    }

    public void setCustomViewHeight(int customViewHeight) {
        this.customViewHeight = customViewHeight;
    }

    public int getCustomViewWidth() {
        return customViewWidth;
    }

    public void setCustomViewWidth(int customViewWidth) {
        this.customViewWidth = customViewWidth;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setShowShare(boolean showShare){
        this.showShare = showShare;
    }

    public boolean isShowShare(){
        return this.showShare;
    }

        /**
         * Close cancels with notifyCancelled still set, so CancelHandler reports cancelled();
         * share reports shareClicked() and leaves the dialog open.
         */
        private class ButtonHandler implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                if (v == btnClose) {

                    dialog.cancel();
                } else if(v == btnShare) {
                    if(listener != null) {
                        listener.shareClicked();
                    }
                } else {
                    // Cleared before cancel() so CancelHandler stays silent for a label button.
                    notifyCancelled = false;
                    dialog.cancel();

                    if(listener != null) {

                        // Buttons show labels in upper case, so matching ignores case and reports
                        // the shown text with the label's position in buttonLabels. E.g. labels
                        // {"", "Ok"} give one button "OK", reported as (1, "OK"). Labels equal
                        // ignoring case each report, so duplicates fire buttonClicked more than
                        // once.
                        String text = ((Button) v).getText().toString();

                        for(int i = 0; i < buttonLabels.length; i++) {
                            if(text.equalsIgnoreCase(buttonLabels[i])) {
                                listener.buttonClicked(i, text);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Runs on back press, outside touch, or dialog.cancel() from either path in ButtonHandler.
         */
        private class CancelHandler implements DialogInterface.OnCancelListener {

            @Override
            public void onCancel(DialogInterface dialog) {
                if(!notifyCancelled) {
                    return;
                }

                if(listener != null) {
                    listener.cancelled();
                }
            }


        }
    }
