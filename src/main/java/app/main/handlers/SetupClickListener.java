/*
 * Used as the OK listener of the setup confirmation in ActivityMain. The token read from the
 * "login" preferences at onCreate serves as the device password for the whole setup chain.
 */
package app.main.handlers;

import android.content.DialogInterface;

import com.teltatro.klocknowface.ActivityMain;

/**
 * Starts the device setup: any button posts the kiosk clock with the activity's apiToken.
 */
public class SetupClickListener implements DialogInterface.OnClickListener {

    public final ActivityMain mainActivity;

    public SetupClickListener(ActivityMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityMain.postKioskClock(mainActivity, mainActivity.apiToken);
    }
}
