// Stand-in for Oracle Responsys PushIO's PushIOActivityLauncher (com.pushio.manager), which no
// public Maven registry serves: the target of a tapped push notification. It opens the app's
// launcher activity with the action <package>.NOTIFICATIONPRESSED and the push's extras, then
// finishes.
package com.pushio.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PushIOActivityLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent launcher = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launcher != null) {
            Intent intent = new Intent(getPackageName() + ".NOTIFICATIONPRESSED");
            intent.setComponent(launcher.getComponent());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }
        finish();
    }
}
