/*
 * Receives a broadcast and only writes a debug log line about starting the service; it starts
 * nothing itself.
 */
package co.uk.brironor.mobileapp.theatre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TheatreServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TheatreServiceReceiver", "Starting Theatre Service");
    }
}
