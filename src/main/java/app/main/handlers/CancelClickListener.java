/*
 * Dialog click listener that ignores the activity it is given and does nothing when any button is
 * pressed.
 */
package app.main.handlers;

import android.content.DialogInterface;

import com.teltatro.klocknowface.ActivityMain;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener(ActivityMain mainActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
