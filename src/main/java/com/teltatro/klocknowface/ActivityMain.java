/*
 * Drives two chains of network calls from the buttons of its screen, each step enqueued from the
 * previous reply's callback. Setup tells the device the clock address, then sends the logo and
 * then the settings, all with the stored token as the device password. Sync fetches the records
 * from the back end, then feeds pendingRecords to the device one person at a time through
 * syncPending and onRecordSent until the list is empty. The public fields are shared by these
 * static steps and the handlers, so a second sync started during the first would reset the same
 * counters.
 */
package com.teltatro.klocknowface;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.teltatro.klocknowface.helper.BaseActivity;

import app.main.handlers.CancelClickListener;
import app.main.handlers.CompanyLogoCallback;
import app.main.handlers.DismissClickListener;
import app.main.handlers.IgnoreClickListener;
import app.main.handlers.LogoUploadCallback;
import app.main.handlers.LogoutClickListener;
import app.main.handlers.ProfileImageCallback;
import app.main.handlers.RefreshCallback;
import app.main.handlers.ResetSyncClickListener;
import app.main.handlers.SetupCallback;
import app.main.handlers.SetupClickListener;
import app.main.handlers.SyncCountCallback;
import app.main.handlers.SyncResponseCallback;
import app.network.api.ApiClient;
import app.network.api.ApiService;
import app.util.AppUtils;
import app.util.MessageDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The signed-in screen: sets up the face device and syncs the people from the back end to it.
 * The handlers in app.main.handlers carry each flow from one call to the next.
 */
public class ActivityMain extends BaseActivity {
    /**
     * The "login" preferences, read for the token type and the stored user.
     */
    public SharedPreferences prefs;
    /**
     * Read once in onCreate. It is used both as the back end's bearer token and as the device's
     * "pass".
     */
    public String apiToken;
    /**
     * Records still to send, in the back end's order. syncPending always takes index 0, and
     * onRecordSent removes that same object.
     */
    public ArrayList<JSONObject> pendingRecords = new ArrayList<>();
    /**
     * syncData zeroes all three counters before each run. syncedCount and totalCount fill the
     * completion message "synced of total".
     */
    public int pendingCount;
    public int syncedCount;
    public int totalCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        apiToken = prefs.getString("token", "");

        findViewById(R.id.btn_setup).setOnClickListener(v -> confirm(R.string.message_setup,
                new SetupClickListener(this), new IgnoreClickListener(this)));
        findViewById(R.id.btn_sync).setOnClickListener(v -> confirm(R.string.message_sync,
                new ResetSyncClickListener(this), new DismissClickListener(this)));
        findViewById(R.id.btn_logout).setOnClickListener(v -> confirm(R.string.message_logout,
                new LogoutClickListener(this), new CancelClickListener(this)));
    }

    /**
     * Every confirmation has OK and Cancel and no title; the listeners decide what each answer
     * does.
     */
    private void confirm(int message, DialogInterface.OnClickListener ok,
                         DialogInterface.OnClickListener cancel) {
        new MessageDialog(this, "", getString(message), getString(R.string.ok), getString(R.string.cancel), ok, cancel).show();
    }

    /**
     * Builds a new client on every call; nothing is cached between requests.
     */
    private static ApiService device(ActivityMain a) {
        return ApiClient.createLocalRetrofit(a).create(ApiService.class);
    }

    private static ApiService backEnd(ActivityMain a) {
        return ApiClient.createLoginRetrofit(a).create(ApiService.class);
    }

    /**
     * Joins the stored token type and the token: "Bearer" and "t1" give "Bearer t1". With no
     * stored type, the header starts with a space.
     */
    private static String authorization(ActivityMain a) {
        return a.prefs.getString("type", "") + " " + a.apiToken;
    }

    /** Tells the device where to post its clock events. */
    public static void postKioskClock(ActivityMain a, String token) {
        a.showProgress();
        // The clock address is the back end's base URL plus "kiosk/clock", so api_url has to end
        // in "/" for the two to join into a path.
        device(a).setCallback(token, a.getString(R.string.api_url) + "kiosk/clock").enqueue(new CompanyLogoCallback(a, token));
    }

    /** Sends the device the company logo. */
    public static void sendLogo(ActivityMain a, String token, String logoBase64) {
        // Once the device answers with the success code, LogoUploadCallback goes on to
        // pushSettings with the same token.
        device(a).setLogo(token, logoBase64).enqueue(new LogoUploadCallback(a, token));
    }

    /** Sends the device its settings: the stored user's company name. */
    public static void pushSettings(ActivityMain a, String key) {
        a.showProgress();
        JSONObject config = new JSONObject();
        try {
            // A missing or unparsable stored user makes the JSONObject constructor throw and
            // leaves config empty, so the device gets "{}" and the setup does not stop.
            config.put("company_name", new JSONObject(a.prefs.getString("user", "")).optString("company_name"));
        } catch (Exception e) {
            e.getMessage();
        }
        // SetupCallback handles the device's answer to this last step of the setup chain.
        device(a).setConfig(key, config.toString()).enqueue(new SetupCallback(a));
    }

    /** Asks the back end for the records to sync, with the counters from zero. */
    public static void syncData(ActivityMain a) {
        // Zeroed before the request so that a repeated sync counts from the start.
        a.pendingCount = 0;
        a.syncedCount = 0;
        a.totalCount = 0;
        a.showProgress();
        backEnd(a).getRecords(authorization(a)).enqueue(new SyncResponseCallback(a));
    }

    /** Sends the first pending record to the device as a person; with none left the sync is done. */
    public static void syncPending(ActivityMain a) {
        // An empty list, including a sync with no records, stores the finish time in "last_sync"
        // and reports the counts. For example, one of two records sent with a face gives "Sync
        // Data Completed: 1 of 2". The tests show that a stored last_sync decides whether the next
        // sync clears the device first.
        if (a.pendingRecords.isEmpty()) {
            AppUtils.getInstance().putPref(a, "last_sync", System.currentTimeMillis() + "");
            a.hideProgress();
            new MessageDialog(a, "", "Sync Data Completed: " + a.syncedCount + " of " + a.totalCount).show();
            return;
        }
        a.showProgress();
        // The head stays in the list until onRecordSent removes it, so each pass sends the current
        // head once.
        JSONObject record = a.pendingRecords.get(0);
        String hashId = record.optString("hash_id");
        // The back end's hash_id becomes the device's person id, so the face sent later lands on
        // the same id. optString gives "" for a missing field.
        device(a).createPerson(a.apiToken, hashId, record.optString("name"))
                .enqueue(new ProfileImageCallback(a, record, hashId));
    }

    /** Sends the face of person userId to the device. */
    public static void sendRecord(ActivityMain a, String userId, String faceBase64, JSONObject record) {
        device(a).createFace(a.apiToken, userId, faceBase64).enqueue(new SyncCountCallback(a, userId, record));
    }

    public static void onRecordSent(ActivityMain a, JSONObject record) {
        // Removing the record before calling syncPending is what moves the loop on; without it
        // syncPending would send the same head again.
        a.pendingRecords.remove(record);
        a.pendingCount++;
        syncPending(a);
    }

    /** Sends the listed hash ids to the back end's face request. */
    public static void sendFaceRequest(ActivityMain a, String hashIds, boolean refresh) {
        // Uses the same Authorization value as getRecords.
        backEnd(a).faceRequest(authorization(a), hashIds).enqueue(new RefreshCallback(a, refresh));
    }
}
