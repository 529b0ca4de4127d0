/*
 * Base fragment that links each screen to its hosting activity through FragmentListener and fires
 * analytics page tags whenever the screen is resumed. onAttach requires the context to implement
 * FragmentListener, and onDetach drops it. onResume fires the tags and pushes the title, profile
 * visibility and current fragment to the host. Hiding and showing are relayed as pause and resume
 * unless the popping flag is set. The popping flag also swaps the transition for an instant,
 * invisible one. Subclasses customise tags, back handling and sharing through overridable hooks.
 */
package co.uk.brironor.mobileapp.ui.custom;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.fragment.app.Fragment;

import co.uk.brironor.mobileapp.GameApplication;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.TagHelper;

import com.freshchat.consumer.sdk.Freshchat;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

public abstract class CustomFragment extends Fragment implements TraceFieldInterface {

    public Trace _nr_trace;

    /**
     * While true, hide and show changes no longer drive onResume or onPause, and transitions
     * become a zero-length animation.
     */
    private boolean popping;
    private boolean showProfile = true;

    protected FragmentListener fragmentListener;

    protected View rootView;

    /**
     * Set from the runtime class, so log lines name the concrete subclass.
     */
    protected String logTag = getClass().getSimpleName();
    protected String title;
    protected String pageTag;
    protected String pageCategory;

    public CustomFragment(String title, String pageTag, String pageCategory) {
        this.title = title;
        this.pageTag = pageTag;
        this.pageCategory = pageCategory;
    }

    public CustomFragment(String title, String pageTag, String pageCategory, boolean showProfile) {
        this(title, pageTag, pageCategory);

        this.showProfile = showProfile;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Fragments that are only hidden or shown get no resume or pause of their own, so those
        // changes are relayed here.
        if (!popping) {
            if (!hidden) {
                onResume();
            } else {
                onPause();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        fragmentListener = null;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (popping) {
            AnimationSet set = new AnimationSet(true);
            // Alpha running from 0 to 0 with zero duration keeps the fragment invisible and ends
            // at once.
            Animation animation = new AlphaAnimation(0.0f, 0.0f);
            set.addAnimation(animation);
            set.setDuration(0);
            return set;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public void setPopping(boolean popping) {
        this.popping = popping;
    }

    public boolean getPopping() {
        return popping;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof FragmentListener)) {
            // Fails at attach time, so the listener is non-null from attach until onDetach clears
            // it.
            throw new RuntimeException(context.toString() + " must implement FragmentListener");
        } else {
            fragmentListener = (FragmentListener) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        firePageTag();

        // The listener is null after detach, so host updates are skipped then.
        if (fragmentListener != null) {
            fragmentListener.displayTitle(title);
            fragmentListener.showProfile(showProfile);
            fragmentListener.setCurrentFragment(this);
            fragmentListener.displayRateThisApp();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void firePageTag() {
        // All analytics calls share one catch, so a failure in any of them is logged and never
        // interrupts onResume.
        try {
            TagHelper.firePageTag(getFullPageTag(), pageCategory);

            GameApplication.analytics.setCurrentScreen(getActivity(), getFullPageTag(), getClass().getSimpleName());

            String fullPageTag = getFullPageTag();
            NewRelic.startInteraction(fullPageTag);
            Freshchat.trackEvent(getContext(), fullPageTag, null);
        } catch (Throwable t) {
            Logger.e(logTag, "Failed to fire page tag", t);
        }
    }

    public String getFullPageTag() {
        // For example, pageTag "Home" with custom values "/42" gives "Home/42", with no custom
        // values it gives "Home", and with no pageTag it gives "Unknown".
        if (pageTag != null) {
            String tagValues = getCustomTagValues();
            if (tagValues != null) {
                return pageTag + tagValues;
            } else {
                return pageTag;
            }
        } else {
            return "Unknown";
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public FragmentListener getFragmentListener() {
        return fragmentListener;
    }

    public boolean isPermissionGranted(int permissionCode) {
        // Returns false when no listener is attached.
        return (fragmentListener != null && fragmentListener.isPermissionGranted(permissionCode));
    }

    public void requestPermission(int permissionCode) {
        if (fragmentListener != null) {
            fragmentListener.requestPermission(permissionCode);
        }
    }

    public void backButtonPressed() {
    }

    /**
     * Hook for a suffix added to pageTag. Null adds nothing.
     */
    public String getCustomTagValues() {
        return null;
    }

    public boolean allowBackNavigation() {
        return true;
    }

    public void share() {
    }

    public boolean shouldShare() {
        return false;
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            _nr_trace = trace;
        } catch (Exception e) {
            // Failed to set the trace
        }
    }

    public void onResumedFromBack() {}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
