/*
 * Shows text clamped to four lines with a tappable label that animates the text view's height
 * between the clamped size and the full size. setText raises a flag, and the next onMeasure counts
 * how many lines fit the measured width. It then either hides the label or clamps the text and
 * shows the label. Taps on the label or on its frame both run toggleHeight, which shares the
 * expanded, animating and collapsedHeight fields with the animation's end callback.
 */
package co.uk.brironor.mobileapp.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.util.Util;

public class ReadMoreView extends LinearLayout {

    private View rootView;
    private TextView lblText;
    private TextView lblReadMore;
    private FrameLayout layReadMore;

    /**
     * Height of the clamped text, captured on the first toggle while still collapsed; -1 means not
     * captured yet, and later collapses animate back to it.
     */
    private int collapsedHeight = -1;
    private boolean expanded = false;
    /**
     * Set by setText and cleared by onMeasure after the line check, so the check runs once per new
     * text rather than on every measure pass.
     */
    private boolean textSet = false;
    private boolean animating = false;

    public ReadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        configureUI(context);
    }

    private void configureUI(Context context) {

        rootView = LayoutInflater.from(context).inflate(R.layout.read_more_view, this, true);
        lblText = this.findViewById(R.id.lblText);
        lblReadMore = rootView.findViewById(R.id.lblReadMore);
        layReadMore = rootView.findViewById(R.id.layReadMore);

        layReadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHeight();
            }
        });

        lblReadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHeight();
            }
        });
    }

    private void toggleHeight() {
        // A tap while the height animates is ignored, so the state flips once per toggle.
        if (this.animating) {
            return;
        }
        this.animating = true;

        if (this.collapsedHeight == -1) {
            this.collapsedHeight = lblText.getMeasuredHeight();
        }

        // Expanding targets the full text height at the current width; collapsing targets the
        // cached clamped height.
        int newHeight = this.collapsedHeight;
        if (!this.expanded) {
            newHeight = Util.getTextHeight(this.getContext(), lblText.getText(), 13, lblText.getWidth(), lblText.getTypeface(), 0, 0, 0, 0);
        }

        // Runs from the current laid-out height to the target, writing each value into the text
        // view's layout height.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(lblText.getHeight(), newHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = lblText.getLayoutParams();
                layoutParams.height = val;
                lblText.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

                // expanded still holds the pre-toggle value here, so this runs after an expand and
                // swaps the fixed final height for WRAP_CONTENT.
                if (!expanded) {
                    ViewGroup.LayoutParams layoutParams = lblText.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lblText.setLayoutParams(layoutParams);
                    lblText.requestLayout();
                }

                // The state flips only when the animation ends; taps during the 150 ms run are
                // ignored.
                expanded = !expanded;
                animating = false;
            }
        });
        valueAnimator.setDuration(150);

        // Lifts the four-line clamp first, so the growing height reveals lines; after a collapse
        // it stays lifted and the fixed height hides the rest.
        lblText.setMaxLines(Integer.MAX_VALUE);
        valueAnimator.start();

        // expanded has not flipped yet, so a collapsed view gets the read-less string and an
        // expanded one the read-more string.
        lblReadMore.setText(!expanded ? this.getContext().getString(R.string.lbl_read_less) : this.getContext().getString(R.string.lbl_read_more));
    }

    public void setText(String text) {
        lblText.setText(text);

        this.textSet = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(this.textSet) {
            Paint paint = new Paint();
            paint.setTextSize(lblText.getTextSize());
            paint.setTypeface(lblText.getTypeface());
            // Needs the width set by super.onMeasure above; the Paint copies the label's size and
            // typeface so the split matches what is drawn.
            List<String> lines = Util.splitWordsIntoStringsThatFit(lblText.getText().toString(), lblText.getMeasuredWidth(), paint);

            // E.g. text that splits into 6 lines shows the label and is clamped to 4; 4 lines or
            // fewer hide it.
            if(lines.size() <= 4) {
                lblReadMore.setVisibility(View.GONE);
            } else {
                lblReadMore.setVisibility(View.VISIBLE);
                lblText.setMaxLines(4);
            }

            this.textSet = false;
        }
    }
}
