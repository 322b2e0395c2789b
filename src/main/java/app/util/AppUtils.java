/*
 * Holds one lazily created instance whose methods the screens call for navigation, the "login"
 * preferences and small text helpers. ActivityMain and the tests read the same preferences file,
 * so putPref, getPref and logout all act on the token, user and last_sync values stored there.
 * logout builds on startActivityNewTask, so leaving the signed-in screens wipes the back stack as
 * well as the stored data.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.teltatro.klocknowface.login.ActivityLogin;

/**
 * App-wide helpers: screen navigation, the "login" preferences and small text conversions.
 */
public class AppUtils {
    private static AppUtils instance;

    /**
     * synchronized keeps two threads from each building an instance on first use.
     */
    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    public void finishActivity(Activity activity) {
        activity.finish();
    }

    public void startActivity(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }

    /**
     * Opens target as the only screen of a new task; with finish the calling screen closes too.
     */
    public void startActivityNewTask(Activity activity, Class<?> target, Bundle extras, boolean finish) {
        Intent intent = new Intent(activity, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        if (finish) {
            finishActivity(activity);
        }
    }

    /** Returns "" when the key is unset. */
    public String getPref(Context context, String key) {
        return context.getSharedPreferences("login", Context.MODE_PRIVATE).getString(key, "");
    }

    public void putPref(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure in the lookup gives an empty version instead of throwing.
            return "";
        }
    }

    /** Drops a domain typed before a backslash: "CORP\jane" gives "jane". */
    public String stripAccountPrefix(Context context, String username) {
        // With no backslash, indexOf gives -1, so the whole name comes back. With several
        // backslashes only the text up to the first one is dropped: "a\b\c" gives "b\c".
        return username.substring(username.indexOf('\\') + 1);
    }

    public String encodeBase64(byte[] data) {
        // NO_WRAP leaves out line breaks, so the text goes into a form field as one line.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Clears the "login" preferences, the stored user and stamps included, and opens the login screen. */
    public void logout(Activity activity) {
        // The preferences are cleared before the new screen opens, so the login screen finds no
        // stored user and does not jump straight back to the main screen.
        activity.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().apply();
        startActivityNewTask(activity, ActivityLogin.class, null, true);
    }
}
