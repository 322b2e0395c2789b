package app.main.handlers;

import com.teltatro.klocknowface.ActivityMain;
import com.teltatro.klocknowface.helper.Constant;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.MessageDialog;

public class SetupCallback implements Callback<com.google.gson.JsonObject> {
    public final ActivityMain mainActivity;

    public SetupCallback(ActivityMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
        mainActivity.hideProgress();
        // Handles the reply to a setup request. Progress is hidden first, whatever the outcome. A
        // success code with "success" true shows a confirmation dialog, and an error code or a
        // network failure shows that message.
        if (response.code() == Constant.ApiCode.SUCCESS.codeNumber) {
            try {
                JSONObject obj = new JSONObject("" + String.valueOf(response.body()));
                boolean status = obj.optBoolean("success", false);
                // A false "success" flag ends silently, with no dialog.
                if (status) {
                    new MessageDialog(mainActivity, "", "Setup configuration successfully!").show();
                }
            } catch (Exception ex) {
                // A reply that cannot be read as JSON is dropped without any message.
                ex.getMessage();
            }
        } else {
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
