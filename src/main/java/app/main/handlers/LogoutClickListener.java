/*
 * Dialog click listener that logs the user out through AppUtils, using the activity stored at
 * construction, whichever button was pressed.
 */
package app.main.handlers;

import android.content.DialogInterface;

import com.teltatro.klocknowface.ActivityMain;

import app.util.AppUtils;

public class LogoutClickListener implements DialogInterface.OnClickListener {

    public final ActivityMain mainActivity;

    public LogoutClickListener(ActivityMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.getInstance().logout(mainActivity);
    }
}
