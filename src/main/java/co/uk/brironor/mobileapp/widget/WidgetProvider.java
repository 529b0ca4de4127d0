package co.uk.brironor.mobileapp.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.WalletBalance;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;

/**
 * Home-screen widget showing the cached wallet balance. The drawing is done by UpdateService,
 * which the app enqueues whenever the balance or the tokens change.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        UpdateService.enqueueWork(context, UpdateService.class, Constants.WIDGET_JOB_ID, new Intent(context, UpdateService.class));
    }

    /**
     * Puts the balance text into every placed widget. Without a cached balance, or for an
     * anonymous user, the widget shows the app name.
     */
    public static class UpdateService extends JobIntentService {

        @Override
        protected void onHandleWork(@NonNull Intent intent) {
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);

            WalletBalance balance = GameCacheStore.getCachedWalletBalance(this);
            if (balance != null && !GameCacheStore.isUserAnon(this)) {
                views.setTextViewText(R.id.widgetBalance, getString(R.string.lbl_balance) + " " + Util.formatCurrency(balance.getTotalBalance()));
            } else {
                views.setTextViewText(R.id.widgetBalance, getString(R.string.app_name));
            }

            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(this, WidgetProvider.class)), views);
        }
    }
}
