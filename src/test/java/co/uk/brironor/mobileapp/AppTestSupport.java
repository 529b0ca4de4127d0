package co.uk.brironor.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import co.uk.brironor.mobileapp.ui.Home;
import co.uk.brironor.mobileapp.util.BuildSettings;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import stubserver.StubServer;

/**
 * What the tests share: the stand-in backend, the app's launch as the launcher starts it, and a bounded
 * wait on the main looper while the app's requests run on their background threads.
 */
public class AppTestSupport {

    /** Starts the stand-in backend and the launcher activity named in the manifest. */
    public static ActivityController<? extends Activity> launchApp() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Each test is a fresh install, but the settings singleton and the in-memory balance outlive it in this JVM
        BuildSettings.initBuildSettings(context, "Live");
        GameCacheStore.clearCachedWalletBalance();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /** Launches the app and signs the stand-in's test member in, as a user does from the anonymous banner. */
    public static ActivityController<Home> launchSignedIn() throws Exception {
        @SuppressWarnings("unchecked")
        ActivityController<Home> controller = (ActivityController<Home>) launchApp();
        Home home = controller.get();
        waitFor("the device registration", () -> home.initialised);
        home.startSignInProcess();
        Intent browser = waitForBrowser(home);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browse(browser))));
        waitFor("the sign-in", () -> !GameCacheStore.isUserAnon(home) && GameCacheStore.getCachedWalletBalance(home) != null
                && GameCacheStore.getMobileNumber(home) != null);
        return controller;
    }

    /** The next URL the activity opened in the browser. */
    public static Intent waitForBrowser(Activity activity) throws InterruptedException {
        Intent[] opened = new Intent[1];
        waitFor("the browser", () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    /** Plays the browser: opens the intent's URL on the stand-in and returns where it redirects to. */
    public static String browse(Intent view) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(view.getData().toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.getResponseCode();
        return connection.getHeaderField("Location");
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /** The first visible TextView under the view that shows the text, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
