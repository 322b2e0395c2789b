/*
 * Handles the reply to a reset-style request, such as the deletePerson call made by
 * ResetSyncClickListener. A success code with "success" true starts syncData. A false flag hides
 * progress and shows the reply's "msg" in a MessageDialog. An error code or a network failure
 * shows the HTTP or failure message instead.
 */
package app.main.handlers;

import com.teltatro.klocknowface.ActivityMain;
import com.teltatro.klocknowface.helper.Constant;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.MessageDialog;

public class ProfileSyncCallback implements Callback<com.google.gson.JsonObject> {

    public final ActivityMain mainActivity;

    public ProfileSyncCallback(ActivityMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
        if (response.code() == Constant.ApiCode.SUCCESS.codeNumber) {
            try {
                JSONObject obj = new JSONObject("" + String.valueOf(response.body()));
                String message = obj.optString("msg");
                boolean status = obj.optBoolean("success", false);
                if (status) {
                    // Progress is left as it is here, unlike on every other path in this class.
                    ActivityMain.syncData(mainActivity);
                } else {
                    mainActivity.hideProgress();
                    // When "msg" is missing, optString yields "", so the dialog opens with an
                    // empty message.
                    new MessageDialog(mainActivity, "", message).show();
                }
            } catch (Exception ex) {
                ex.getMessage();
                // An unreadable reply only hides progress; no dialog is shown.
                mainActivity.hideProgress();
            }
        } else {
            mainActivity.hideProgress();
            new MessageDialog(mainActivity, "", "" + response.message()).show();
        }
    }

    @Override
    public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
        mainActivity.hideProgress();
        t.getMessage();
        new MessageDialog(mainActivity, "", "" + t.getMessage()).show();
    }
}
