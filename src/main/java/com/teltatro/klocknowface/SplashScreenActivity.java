/*
 * Checks for an active, connected network once, at creation. When there is one, a main-looper task
 * two seconds later opens the login screen through AppUtils and then finishes the splash, so back
 * does not return to it. Without a network, a dialog with only an OK button waits for
 * SplashClickListener.
 */
package com.teltatro.klocknowface;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.teltatro.klocknowface.login.ActivityLogin;

import app.main.handlers.SplashClickListener;
import app.util.AppUtils;
import app.util.MessageDialog;

/**
 * The launcher: shows the logo, then opens the login screen. With no network it says so, and its
 * OK closes the app.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network, which counts as offline
        // here.
        if (network != null && network.isConnected()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                AppUtils.getInstance().startActivity(this, ActivityLogin.class);
                AppUtils.getInstance().finishActivity(this);
            }, 2000);
        } else {
            new MessageDialog(this, "", getString(R.string.message_no_connection),
                    getString(R.string.ok), null, new SplashClickListener(this), null).show();
        }
    }
}
