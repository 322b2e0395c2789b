/*
 * Dialog click listener that discards the activity argument and does nothing when a button is
 * pressed.
 */
package app.main.handlers;

import android.content.DialogInterface;

import com.teltatro.klocknowface.ActivityMain;

public class IgnoreClickListener implements DialogInterface.OnClickListener {
    public IgnoreClickListener(ActivityMain mainActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
