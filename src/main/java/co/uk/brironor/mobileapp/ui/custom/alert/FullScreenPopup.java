/*
 * Shows a cancelable full-screen dialog with an image loaded from a path and sized to the screen
 * width, plus either a labelled main button or, with no label, a tappable image. show() builds the
 * dialog and attaches one ButtonHandler and one CancelHandler. These forward taps and cancels to
 * the listener given through setGameAlertListener. They read that field only when they fire, so it
 * can be set before or after show().
 */
package co.uk.brironor.mobileapp.ui.custom.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.util.Util;

public class FullScreenPopup {

    private Dialog dialog;
    private GameAlertListener listener;

    private ImageButton btnClose;
    private Button btnMain;
    private AsyncImage imgFullScreenImage;

    private String imagePath;
    private String buttonLabel;

    private ButtonHandler buttonHandler;
    private CancelHandler cancelHandler;

    public FullScreenPopup() {
    }

    public FullScreenPopup(String imagePath, String buttonLabel) {
        this.imagePath = imagePath;
        this.buttonLabel = buttonLabel;
    }

    /**
     * cancel() needs the dialog created here, so this must run first; each call builds a fresh
     * layout and dialog.
     */
    public void show(Context context) {

        this.buttonHandler = new ButtonHandler();
        this.cancelHandler = new CancelHandler();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.full_screen_popup, null);

        //get controls
        this.btnClose = layout.findViewById(R.id.btnAlertClose);
        this.btnClose.setOnClickListener(this.buttonHandler);

        this.imgFullScreenImage = layout.findViewById(R.id.imgFullScreenImage);

        this.btnMain = layout.findViewById(R.id.btnMain);

        if (!Util.isNullOrEmpty(buttonLabel)) {
            this.btnMain.setText(this.buttonLabel.toUpperCase());
            this.btnMain.setOnClickListener(this.buttonHandler);
        } else {        //no button label, so hide button & make image clickable instead
            this.btnMain.setVisibility(View.GONE);
            this.imgFullScreenImage.setOnClickListener(this.buttonHandler);
        }

        //configure UI
        this.configureUI(context);

        this.dialog = new Dialog(context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(true);
        // With these settings a back press and a touch outside both cancel the dialog, which runs
        // CancelHandler.
        this.dialog.setOnCancelListener(this.cancelHandler);

        this.dialog.setCanceledOnTouchOutside(true);

        this.dialog.setContentView(layout);
        this.dialog.show();
    }

    public void setGameAlertListener(GameAlertListener listener) {
        this.listener = listener;
    }

    private void configureUI(Context context) {

        this.imgFullScreenImage.loadImage(this.imagePath);

        //ensure desired aspect ratio of 335:546
        float width = Util.getScreenWidthDp(context);
        Util.getScreenHeightDp(context);

        // On a 375dp-wide screen this gives a width of 335dp and a height of (335 / 335) * 546 =
        // 546dp, each truncated to whole dp before the pixel conversion.
        width = width - 40f;

        //resize image
        this.imgFullScreenImage.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        (int) Util.dpToPx(context, (int) width),
                        (int) Util.dpToPx(context, ((int) ((width / 335f) * 546f)))
                )
        );
    }

    /**
     * dismiss() does not run the cancel listener, so closing through here reports nothing to the
     * listener.
     */
    public void cancel() {
        this.dialog.dismiss();
    }

    private class ButtonHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The close button only cancels; any other view here is the main button or the image,
            // which reports index 0 with the label, or an empty string when there is none.
            if (v == btnClose) {

                dialog.cancel();
            } else {
                dialog.cancel();

                if (listener != null) {
                    listener.buttonClicked(0, (Util.isNullOrEmpty(buttonLabel) ? "" : buttonLabel));
                }
            }
        }
    }

    /**
     * Runs whenever the dialog is cancelled: back press, outside touch, or dialog.cancel() from
     * ButtonHandler.
     */
    private class CancelHandler implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (listener != null) {
                listener.cancelled();
            }
        }
    }
}
