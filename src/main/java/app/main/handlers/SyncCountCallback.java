/*
 * Handles the reply for one sent record. A success code with "success" true adds one to
 * syncedCount. A false flag calls sendFaceRequest with hashIds and false. An error code hides
 * progress and shows a toast. Whatever the response, onRecordSent runs once with profileJson, and
 * onFailure calls it as well.
 */
package app.main.handlers;

import android.widget.Toast;

import com.teltatro.klocknowface.ActivityMain;
import com.teltatro.klocknowface.helper.Constant;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncCountCallback implements Callback<com.google.gson.JsonObject> {
    public final ActivityMain mainActivity;
    public final String hashIds;
    public final JSONObject profileJson;

    public SyncCountCallback(ActivityMain mainActivity, String hashIds, JSONObject profileJson) {
        this.mainActivity = mainActivity;
        this.hashIds = hashIds;
        this.profileJson = profileJson;
    }

    @Override
    public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
        if (response.code() == Constant.ApiCode.SUCCESS.codeNumber) {
            try {
                JSONObject obj = new JSONObject("" + String.valueOf(response.body()));
                boolean status = obj.optBoolean("success", false);
                if (status) {
                    mainActivity.syncedCount++;
                } else {
                    ActivityMain.sendFaceRequest(mainActivity, hashIds, false);
                }
            } catch (Exception e) {
                mainActivity.hideProgress();
                e.getMessage();
            }
        } else {
            mainActivity.hideProgress();
            response.message();
            Toast.makeText(mainActivity, "" + response.message(), Toast.LENGTH_SHORT).show();
        }
        // Placed after the whole if/else, so it runs on every path, including after the catch
        // block.
        ActivityMain.onRecordSent(mainActivity, profileJson);
    }

    @Override
    public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
        ActivityMain.onRecordSent(mainActivity, profileJson);
        t.getMessage();
    }
}
