/*
 * Robolectric tests of the login screen against a mock back end that Servers starts for the
 * api_url address. Each test builds a fresh ActivityLogin, types into its fields, presses login
 * and waits on the main looper for the reply. It then checks what lands in the "login"
 * preferences, which dialog or toast appears and which screen starts next. Servers.answers maps a
 * path to a canned MockResponse, and bodies returns the form bodies the server received, so the
 * asserts can compare the exact request text.
 */
package com.teltatro.klocknowface;

import static com.teltatro.klocknowface.Servers.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;

import com.teltatro.klocknowface.login.ActivityLogin;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.util.HomeKeyReceiverManager;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Servers backEnd;
    private ActivityLogin activity;

    @Before
    public void setUp() throws Exception {
        backEnd = new Servers(R.string.api_url);
        activity = Robolectric.setupActivity(ActivityLogin.class);
    }

    @After
    public void tearDown() throws Exception {
        // Shutting the server down after each test frees its port for the next one.
        backEnd.server.shutdown();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    private void submit(String username, String password) {
        activity.usernameField.setText(username);
        activity.passwordField.setText(password);
        activity.loginButton.performClick();
    }

    @Test
    public void formShowsVersionTogglesPasswordAndNeedsBothFields() {
        assertEquals("Version: 1.0", activity.versionText.getText().toString());
        // Creating the screen also registers a HomeKeyReceiver, which the test finds among the
        // application's receivers.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof HomeKeyReceiverManager.HomeKeyReceiver));

        activity.passwordField.setText("secret");
        activity.hidePasswordIcon.performClick();
        // A null transformation method shows the password as plain text. The cursor must stay at
        // the end, which is 6 for "secret".
        assertNull(activity.passwordField.getTransformationMethod());
        assertEquals(R.drawable.visible_eye, shadowOf(activity.hidePasswordIcon.getDrawable()).getCreatedFromResId());
        assertEquals(6, activity.passwordField.getSelectionStart());
        activity.hidePasswordIcon.performClick();
        assertTrue(activity.passwordField.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.invisible, shadowOf(activity.hidePasswordIcon.getDrawable()).getCreatedFromResId());

        // An empty password is refused on the device itself: a toast appears and no request
        // reaches the server.
        submit("jane", "");
        assertEquals("Please input all requirements.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backEnd.server.getRequestCount());
    }

    @Test
    public void adminSignsInWithoutDomainAndOpensMain() throws Exception {
        // The 300 ms header delay keeps the reply pending, so the progress dialog can be seen at
        // 200 ms. A role_type of "Admin" is enough to get in here, even with is_admin 0.
        backEnd.answers.put("/login", new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS)
                .setBody("{\"success\":true,\"data\":{\"username\":\"jane\",\"role_type\":\"Admin\",\"is_admin\":0,"
                        + "\"auth\":{\"token\":\"t1\",\"expires\":\"e1\",\"type\":\"Bearer\"}}}"));
        // The domain before the backslash is dropped, so the body carries the bare name.
        submit("CORP\\jane", "secret");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.progressHud.dialog.isShowing());

        // Servers.await polls until the screen starts finishing, which happens after the reply is
        // handled.
        Servers.await(activity::isFinishing);
        assertEquals("username=jane&password=secret", backEnd.bodies("/login").get(0));
        // The auth object's token, expires and type are each stored under their own key, and the
        // whole data object is stored under "user".
        assertEquals("t1", prefs().getString("token", ""));
        assertEquals("e1", prefs().getString("expires", ""));
        assertEquals("Bearer", prefs().getString("type", ""));
        assertTrue(prefs().getString("user", "").contains("\"username\":\"jane\""));
        assertEquals(ActivityMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.progressHud.dialog.isShowing());
    }

    @Test
    public void refusedLoginsSayWhyAndStoreNothing() throws Exception {
        // Four refusals in a row on one screen: a non-admin role, a 401, a server error shown by
        // its reason phrase, and a dropped connection shown by OkHttp's message.
        backEnd.answers.put("/login", new MockResponse().setBody(
                "{\"success\":true,\"data\":{\"username\":\"sam\",\"role_type\":\"staff\",\"is_admin\":0,\"auth\":{\"token\":\"t2\"}}}"));
        submit("sam", "secret");
        awaitDialog(activity.getString(R.string.message_invalid_role));

        backEnd.answers.put("/login", new MockResponse().setResponseCode(401));
        submit("sam", "wrong");
        awaitDialog(activity.getString(R.string.message_invalid_username_password));

        backEnd.answers.put("/login", new MockResponse().setStatus("HTTP/1.1 503 Service Unavailable"));
        submit("sam", "secret");
        // A 503 shows the reason phrase from the status line, not a fixed string.
        awaitDialog("Service Unavailable");

        backEnd.answers.put("/login", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        submit("sam", "secret");
        // The message includes the mock server's port, so the expected text is built from getPort.
        awaitDialog("unexpected end of stream on http://127.0.0.1:" + backEnd.server.getPort() + "/...");

        // None of the failures stores anything, and the screen stays open for another try.
        assertTrue(prefs().getAll().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedUserOpensMainAtOnce() {
        // commit writes at once, so the new screen sees the stored user during onCreate.
        prefs().edit().putString("user", "{\"username\":\"jane\"}").commit();
        // A stored user skips the form: the screen starts ActivityMain and finishes during setup.
        ActivityLogin again = Robolectric.setupActivity(ActivityLogin.class);
        assertTrue(again.isFinishing());
        assertEquals(ActivityMain.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyAndUpCloseTheScreen() {
        // Both back and the home/up menu item close the screen. A second instance is needed
        // because the first one is already finishing.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        ActivityLogin other = Robolectric.setupActivity(ActivityLogin.class);
        assertTrue(other.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(other.isFinishing());
    }
}
