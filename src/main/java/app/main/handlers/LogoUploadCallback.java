/*
 * Handles the face device's answer to the logo upload and moves the setup on to its settings step.
 * onResponse hides the progress first in every case. When the status is the success code and the
 * body parses as JSON, it hands the same device password to ActivityMain.pushSettings. Any other
 * outcome ends the setup with a long toast.
 */
package app.main.handlers;

import android.widget.Toast;

import com.teltatro.klocknowface.ActivityMain;
import com.teltatro.klocknowface.helper.Constant;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Calls pushSettings with key once a success-code reply parses as JSON. The "success" field is
 * never checked.
 */
public class LogoUploadCallback implements Callback<com.google.gson.JsonObject> {
    /**
     * The screen whose progress and toasts this callback drives.
     */
    public final ActivityMain mainActivity;
    /**
     * The device password sent with the upload, passed unchanged to pushSettings.
     */
    public final String key;

    public LogoUploadCallback(ActivityMain mainActivity, String key) {
        this.mainActivity = mainActivity;
        this.key = key;
    }

    @Override
    public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
        mainActivity.hideProgress();
        if (response.code() == Constant.ApiCode.SUCCESS.codeNumber) {
            try {
                // String.valueOf turns a null body into the text "null", which JSONObject does not
                // accept as an object, so an empty body lands in the catch and toasts instead of
                // going on.
                JSONObject obj = new JSONObject("" + String.valueOf(response.body()));
                ActivityMain.pushSettings(mainActivity, key);
            } catch (Exception e) {
                Toast.makeText(mainActivity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            // A non-success status shows the HTTP reason phrase, and the setup stops here without
            // the settings step.
            Toast.makeText(mainActivity, "" + response.message(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
        mainActivity.hideProgress();
        t.getMessage();
        Toast.makeText(mainActivity, "" + t.getMessage(), Toast.LENGTH_LONG).show();
    }
}
