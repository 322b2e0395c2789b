/*
 * Robolectric tests of the launcher splash screen and of the recurring password prompt in
 * ActivityMain. The splash tests check the timed hand-off to ActivityLogin, and the dialog that
 * closes the app when no network is active. The password tests seed the "login" shared preferences
 * with an alert_password timestamp before starting ActivityMain. One of them answers the app's
 * login call from a Servers instance on the api_url port.
 */
package com.teltatro.klocknowface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.teltatro.klocknowface.login.ActivityLogin;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashAndPasswordTest {

    @Test
    public void launcherShowsLogoThenOpensLogin() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertFalse(splash.isFinishing());
        // Idling two seconds of main-looper time runs the splash's delayed hand-off; this proves
        // it happens within that span, not its exact delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheDialogsOkClosesTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the splash show the no-connection dialog instead of moving
        // on to the login screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertEquals(app.getString(R.string.message_no_connection), Servers.dialogText());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // No started activity means OK only finishes the app and does not open the next screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void passwordIsAskedAgainAfterFiveMinutesAndOnlyAnAdminClosesIt() throws Exception {
        // Binds the mock server to the port in R.string.api_url so the app's own calls reach it;
        // it is shut down in finally so the port is free for other tests.
        Servers backEnd = new Servers(R.string.api_url);
        try {
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
            // 300001 ms is one millisecond past five minutes (300000 ms), so the stamp counts as
            // stale. The stamp is stored as a decimal string, as the parse below expects.
            long stale = System.currentTimeMillis() - 300001L;
            // The stored user JSON supplies the username that is sent with the typed password.
            prefs.edit().putString("user", "{\"username\":\"jane\"}").putString("alert_password", stale + "").commit();
            ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
            assertTrue(main.passwordDialog.isShowing());

            EditText password = main.passwordDialog.findViewById(R.id.edt_device_password);
            password.setText("secret");
            backEnd.answers.put("/login", new MockResponse().setBody("{\"success\":true,\"data\":{\"role_type\":\"staff\"}}"));
            main.passwordDialog.findViewById(R.id.btn_ok).performClick();
            // A successful reply whose data has role_type staff and no is_admin must be refused
            // with a toast, and the dialog must stay open.
            Servers.await(() -> main.getString(R.string.message_invalid_role).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(main.passwordDialog.isShowing());

            // is_admin 1 closes the dialog. The second login body is at index 1 because the
            // refused attempt was recorded first.
            backEnd.answers.put("/login", new MockResponse().setBody("{\"success\":true,\"data\":{\"is_admin\":1}}"));
            main.passwordDialog.findViewById(R.id.btn_ok).performClick();
            Servers.await(() -> !main.passwordDialog.isShowing());
            assertEquals("username=jane&password=secret", backEnd.bodies("/login").get(1));
            // After the admin check the stored stamp is newer than the stale one.
            assertTrue(Long.parseLong(prefs.getString("alert_password", "")) > stale);
        } finally {
            backEnd.server.shutdown();
        }
    }

    @Test
    public void insideFiveMinutesNothingShowsAndTheStampMoves() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
        // 299000 ms is one second inside the five minutes, so no dialog is built and
        // passwordDialog stays null, yet the stamp is still rewritten with a newer time.
        long recent = System.currentTimeMillis() - 299000L;
        prefs.edit().putString("alert_password", recent + "").commit();
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        assertNull(main.passwordDialog);
        assertTrue(Long.parseLong(prefs.getString("alert_password", "")) > recent);
    }
}
