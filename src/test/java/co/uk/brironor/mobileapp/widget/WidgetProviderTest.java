package co.uk.brironor.mobileapp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.Map;

import co.uk.brironor.mobileapp.AppTestSupport;
import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.ui.Home;
import co.uk.brironor.mobileapp.util.Constants;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetProviderTest {

    /**
     * JobIntentService keeps its job scheduler per service in a static map; a new process starts
     * without it, but the tests share one JVM, so a previous test's scheduler would take the job.
     */
    @Before
    public void freshProcess() throws Exception {
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Test
    public void widgetShowsTheCachedBalanceAndTheWalletRefreshesIt() throws Exception {
        Home home = AppTestSupport.launchSignedIn().get();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(home));
        JobScheduler jobs = home.getApplicationContext().getSystemService(JobScheduler.class);

        // Placing the widget asks for its update job; the job scheduler then runs it
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        runUpdateJob(jobs);
        assertEquals("Balance £19.75", ((TextView) widgets.getViewFor(widgetId)).getText().toString());

        // Opening the wallet asks for the update again
        assertNull(jobs.getPendingJob(Constants.WIDGET_JOB_ID));
        RecyclerView rows = home.findViewById(R.id.rowRecycler);
        AppTestSupport.waitFor("the member banner", () -> AppTestSupport.visibleTexts(rows).contains("Tap to show your Elite Card"));
        rows.getChildAt(0).performClick();
        AppTestSupport.waitFor("the widget update", () -> jobs.getPendingJob(Constants.WIDGET_JOB_ID) != null);
        assertEquals(WidgetProvider.UpdateService.class.getName(), jobs.getPendingJob(Constants.WIDGET_JOB_ID).getService().getClassName());
    }

    /** Plays the job scheduler: runs the pending widget job's work in its service, then drops the job. */
    private static void runUpdateJob(JobScheduler jobs) {
        assertEquals(WidgetProvider.UpdateService.class.getName(), jobs.getPendingJob(Constants.WIDGET_JOB_ID).getService().getClassName());
        WidgetProvider.UpdateService service = Robolectric.setupService(WidgetProvider.UpdateService.class);
        service.onHandleWork(new Intent());
        jobs.cancel(Constants.WIDGET_JOB_ID);
    }
}
