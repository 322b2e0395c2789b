/*
 * Holds the listener that an inner BroadcastReceiver calls. Building a HomeKeyReceiver registers
 * it with the manager's context at once, so the receiver is live as soon as it exists. The
 * listener can be set or swapped later, and any reason that arrives before then is ignored.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells homeKeyListener about the home key ("homekey") and the recent apps key ("recentapps"),
 * which the system reports in its close-system-dialogs broadcast.
 */
public class HomeKeyReceiverManager {
    private final Context context;
    public HomeKeyListener homeKeyListener;

    public HomeKeyReceiverManager(Context context) {
        this.context = context;
    }

    public class HomeKeyReceiver extends BroadcastReceiver {
        public HomeKeyReceiver() {
            // Because registration happens in the constructor, each new receiver adds one more
            // registration on the same context.
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (homeKeyListener == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                homeKeyListener.onHomeKeyPressed();
            } else if (reason.equals("recentapps")) {
                homeKeyListener.onHomeKeyLongPressed();
            }
        }
    }
}
