/*
 * Dialog click listener that ignores the activity passed in and takes no action when a button is
 * pressed.
 */
package app.main.handlers;

import android.content.DialogInterface;

import com.teltatro.klocknowface.ActivityMain;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(ActivityMain mainActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
