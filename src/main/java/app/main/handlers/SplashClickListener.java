/*
 * Dialog click listener that finishes the splash activity through AppUtils, whatever button was
 * pressed.
 */
package app.main.handlers;

import android.content.DialogInterface;

import com.teltatro.klocknowface.SplashScreenActivity;

import app.util.AppUtils;

public class SplashClickListener implements DialogInterface.OnClickListener {

    public final SplashScreenActivity activity;

    public SplashClickListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.getInstance().finishActivity(activity);
    }
}
