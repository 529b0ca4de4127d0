/*
 * Keeps the scrolling content at a vertical offset of zero instead of moving it below its app bar
 * dependency. Each time the dependency changes, the offset is reset, and the CoordinatorLayout is
 * always told that the child's position did not change.
 */
package co.uk.brironor.mobileapp.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarTransparentScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public AppBarTransparentScrollingViewBehavior() {
        super();
    }

    public AppBarTransparentScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        updateOffset(parent, child, dependency);
        return false;
    }

    private boolean updateOffset(CoordinatorLayout parent, View child,
                                 View dependency) {

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) dependency.getLayoutParams();
        // The instanceof check is false when the dependency has no behaviour set, and then the
        // offset is left alone.
        if (lp.getBehavior() instanceof CoordinatorLayout.Behavior) {
            setTopAndBottomOffset(0);
            return true;
        }
        return false;
    }
}
