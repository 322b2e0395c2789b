/*
 * Robolectric tests of ActivityMain's setup, sync and logout against two mock servers, one for the
 * back end and one for the face device. Each test seeds the "login" preferences with a token and
 * type, stores a user through press, taps a button and then OK on its confirmation. It then waits
 * for the final dialog or for a request count. The bodies each server recorded show the order and
 * content of every call in the chains, with the stored token appearing as the device's "pass".
 */
package com.teltatro.klocknowface;

import static com.teltatro.klocknowface.Servers.await;
import static com.teltatro.klocknowface.Servers.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.teltatro.klocknowface.login.ActivityLogin;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import okio.Okio;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Servers backEnd;
    private Servers device;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        backEnd = new Servers(R.string.api_url);
        device = new Servers(R.string.device_url);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
        // Every test starts with token t1 of type Bearer, so requests carry "pass=t1" or "Bearer
        // t1".
        prefs.edit().putString("token", "t1").putString("type", "Bearer").commit();
    }

    @After
    public void tearDown() throws Exception {
        backEnd.server.shutdown();
        device.server.shutdown();
    }

    /**
     * Streams the app's bundled logo image as a PNG reply, so an upload of it can be recognised by
     * the fixed prefix the asserts check.
     */
    private MockResponse png() throws Exception {
        Buffer bytes = new Buffer();
        bytes.writeAll(Okio.source(RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_logo_256)));
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(bytes);
    }

    /** Signs in a user with the given logo address, or no user data for null, and presses a button of the main screen, then OK. */
    private ActivityMain press(String logo, int button) {
        // null stores an empty user, which the settings step cannot parse. The string "null"
        // instead stores a user whose company_logo is the text null.
        prefs.edit().putString("user", logo == null ? "" : "{\"username\":\"jane\",\"company_name\":\"Acme\",\"company_logo\":\"" + logo + "\"}").commit();
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        main.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the posted work, so the first request goes out before the test waits on the
        // servers.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Wraps the given record objects in the back end's records reply: two records give
     * {"success":true,"data":[r1,r2]}.
     */
    private String records(String... people) {
        return "{\"success\":true,\"data\":[" + String.join(",", people) + "]}";
    }

    @Test
    public void setupSendsClockAddressLogoAndSettings() throws Exception {
        backEnd.answers.put("/logo.png", png());
        // The logo address points at the back end mock, so the download shows up there and the
        // upload shows up at the device.
        ActivityMain main = press(backEnd.url("/logo.png"), R.id.btn_setup);
        awaitDialog("Setup configuration successfully!");

        // Three device calls in order: the callback address, the logo, then the config holding the
        // company name.
        assertEquals("pass=t1&url=" + main.getString(R.string.api_url) + "kiosk/clock", device.bodies("/device/callback").get(0));
        assertTrue(device.bodies("/device/logo").get(0).startsWith("pass=t1&imgBase64=iVBORw0KGgo"));
        assertEquals("pass=t1&config={\"company_name\":\"Acme\"}", device.bodies("/device/config").get(0));
        assertFalse(main.progressHud.dialog.isShowing());
    }

    @Test
    public void setupWithoutLogoSendsBundledOneAndFailedLoadGoesOnToSettings() throws Exception {
        // The literal text "null" as company_logo makes setup send the bundled logo. Further down,
        // a 404 for the logo skips the upload but still reaches the config step.
        press("null", R.id.btn_setup);
        awaitDialog("Setup configuration successfully!");
        assertTrue(device.bodies("/device/logo").get(0).startsWith("pass=t1&imgBase64=iVBORw0KGgo"));

        backEnd.answers.put("/missing.png", new MockResponse().setResponseCode(404));
        press(backEnd.url("/missing.png"), R.id.btn_setup);
        // Waits for the second config body, then checks that no second logo was uploaded.
        await(() -> device.bodies("/device/config").size() == 2);
        assertEquals(1, device.bodies("/device/logo").size());
    }

    @Test
    public void setupWithoutUserDataGoesOnToSettings() throws Exception {
        // With no stored user the config is an empty object, and the setup still completes.
        press(null, R.id.btn_setup);
        awaitDialog("Setup configuration successfully!");
        assertEquals("pass=t1&config={}", device.bodies("/device/config").get(0));
    }

    @Test
    public void firstSyncClearsDeviceAndSendsPeopleWithProfile() throws Exception {
        backEnd.answers.put("/ann.png", png());
        backEnd.answers.put("/records", new MockResponse().setBody(records(
                "{\"hash_id\":\"a\",\"name\":\"Ann Lee\",\"profile\":\"" + backEnd.url("/ann.png") + "\",\"status\":1}",
                "{\"hash_id\":\"b\",\"name\":\"Bob\",\"profile\":\"\",\"status\":1}")));
        // No last_sync is stored here, so this counts as a first sync.
        ActivityMain main = press("", R.id.btn_sync);
        // Only the record with a loadable profile counts as synced; the second record's empty
        // profile gives 1 of 2.
        awaitDialog("Sync Data Completed: 1 of 2");

        // A first sync clears the device with id -1 before creating people, and the record without
        // a profile gets no person.
        assertEquals(List.of("pass=t1&id=-1"), device.bodies("/person/delete"));
        assertEquals(List.of("pass=t1&id=a&name=Ann Lee"), device.bodies("/person/create"));
        assertTrue(device.bodies("/face/create").get(0).startsWith("pass=t1&personId=a&imgBase64=iVBORw0KGgo"));
        assertEquals("Bearer t1", backEnd.requests.stream().filter(r -> r.getPath().equals("/records"))
                .findFirst().get().getHeader("Authorization"));
        // last_sync is set once the pending list runs empty.
        assertFalse(prefs.getString("last_sync", "").isEmpty());
        assertFalse(main.progressHud.dialog.isShowing());
    }

    @Test
    public void laterSyncRequestsFacesAndSendsOnlyPending() throws Exception {
        // A stored last_sync makes this a later sync: the device is not cleared, and all hash ids
        // go to the face request first.
        prefs.edit().putString("last_sync", "1").commit();
        backEnd.answers.put("/ann.png", png());
        String profile = backEnd.url("/ann.png");
        backEnd.answers.put("/records", new MockResponse().setBody(records(
                "{\"hash_id\":\"a\",\"name\":\"Ann\",\"profile\":\"" + profile + "\",\"status\":1}",
                "{\"hash_id\":\"b\",\"name\":\"Bob\",\"profile\":\"" + profile + "\",\"status\":0}")));
        press("", R.id.btn_sync);
        // Both records count here, although only the one with status 1 is created on the device.
        awaitDialog("Sync Data Completed: 2 of 2");

        // The ids are joined with a trailing comma, giving "a,b,".
        assertEquals(List.of("hash_ids=a,b,"), backEnd.bodies("/face/request"));
        assertEquals(List.of("pass=t1&id=a&name=Ann"), device.bodies("/person/create"));
        assertTrue(device.bodies("/person/delete").isEmpty());
    }

    @Test
    public void faceTheDeviceRefusesGoesToFaceRequest() throws Exception {
        backEnd.answers.put("/ann.png", png());
        backEnd.answers.put("/records", new MockResponse().setBody(records(
                "{\"hash_id\":\"a\",\"name\":\"Ann\",\"profile\":\"" + backEnd.url("/ann.png") + "\"}")));
        // The device answers success false for the face, so the record counts as not synced,
        // giving 0 of 1, and its id goes to the face request.
        device.answers.put("/face/create", new MockResponse().setBody("{\"success\":false}"));
        press("", R.id.btn_sync);
        awaitDialog("Sync Data Completed: 0 of 1");
        // The face request may arrive after the completion dialog, so the test waits for it
        // separately.
        await(() -> backEnd.bodies("/face/request").size() == 1);
        assertEquals("hash_ids=a", backEnd.bodies("/face/request").get(0));
    }

    @Test
    public void expiredTokenDuringSyncLogsOut() throws Exception {
        prefs.edit().putString("last_sync", "1").commit();
        // A 401 on records during a later sync shows the invalid-token message, and its OK logs
        // out.
        backEnd.answers.put("/records", new MockResponse().setResponseCode(401));
        ActivityMain main = press("", R.id.btn_sync);
        AlertDialog dialog = awaitDialog(main.getString(R.string.message_invalid_token));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Logging out clears every preference, the token included, and opens the login screen.
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsPreferencesAndOpensLogin() {
        // These extra keys are seeded to show that logout clears the whole file, not just the
        // sign-in values.
        prefs.edit().putString("last_sync", "1").putString("alert_password", "1").commit();
        ActivityMain main = press("", R.id.btn_logout);

        assertTrue(prefs.getAll().isEmpty());
        assertTrue(main.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
