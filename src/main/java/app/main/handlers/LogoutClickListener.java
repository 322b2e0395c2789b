package app.main.handlers;

import android.content.DialogInterface;

import com.teltatro.klocknowface.ActivityMain;

/**
 * Any button posts the kiosk clock with the activity's apiToken. No logout happens here.
 */
public class LogoutClickListener implements DialogInterface.OnClickListener {

    public final ActivityMain mainActivity;

    public LogoutClickListener(ActivityMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityMain.postKioskClock(mainActivity, mainActivity.apiToken);
    }
}
