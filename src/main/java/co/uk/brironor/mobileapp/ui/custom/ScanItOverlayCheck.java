/*
 * A checkbox overlay that keeps a background theatre-asset download preference and its alarm in
 * step with the box. Building it in code turns both on at once, and each later change of the box
 * writes its new state to both.
 */
package co.uk.brironor.mobileapp.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;

public class ScanItOverlayCheck extends LinearLayout {

    private View rootView;
    private CheckBox chkDownload;

    /**
     * Only this constructor inflates the layout and wires the checkbox; the constructors it chains
     * to just call the LinearLayout super constructor.
     */
    public ScanItOverlayCheck(Context context) {
        this(context, null);

        this.rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.scan_it_overlay_check, this, true);

        //check box
        chkDownload = rootView.findViewById(R.id.chkDownload);

        //ensure alarm
        GameCacheStore.setDownloadThreatreAssetsBackground(this.getContext(), true);
        Util.setTheatreDownloadAlarm(this.getContext(), true);

        //set handler
        chkDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // ensure prefs
                GameCacheStore.setDownloadThreatreAssetsBackground(getContext(), isChecked);
                // The preference and the alarm take the same flag, so unticking the box turns both
                // off together.
                Util.setTheatreDownloadAlarm(getContext(), isChecked);
            }
        });
    }

    public ScanItOverlayCheck(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanItOverlayCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }
}
