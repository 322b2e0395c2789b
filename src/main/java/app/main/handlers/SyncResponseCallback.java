/*
 * Reads the "data" array of a sync reply and fills the activity's counters and queue. With no
 * "last_sync" preference, each item adds to totalCount, and items with a usable "profile" join
 * pendingRecords before syncPending runs. On later syncs, usable items also add their "hash_id" to
 * a comma-joined list and are queued or counted as synced by "status". The list then goes to
 * sendFaceRequest with true. An invalid-token code offers logout from the dialog's OK button.
 */
package app.main.handlers;

import com.teltatro.klocknowface.ActivityMain;
import com.teltatro.klocknowface.R;
import com.teltatro.klocknowface.helper.Constant;

import app.util.AppUtils;
import app.util.MessageDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncResponseCallback implements Callback<com.google.gson.JsonObject> {

    public final ActivityMain mainActivity;

    public SyncResponseCallback(ActivityMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
        // Progress is hidden up front, so none of the branches below needs to do it first.
        mainActivity.hideProgress();
        if (response.code() == Constant.ApiCode.SUCCESS.codeNumber) {
            try {
                JSONObject obj = new JSONObject("" + String.valueOf(response.body()));
                JSONArray list = obj.getJSONArray("data");
                // An empty "data" array means there is nothing to sync. A missing "data" key
                // throws, and the catch block shows its message.
                if (list.length() <= 0) {
                    new MessageDialog(mainActivity, "", "Sync Data Completed").show();
                } else if (AppUtils.getInstance().getPref(mainActivity, "last_sync").isEmpty()) {
                    // First sync: queue every record that has a profile image
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        // totalCount counts every item, including those skipped for having no
                        // profile.
                        mainActivity.totalCount++;
                        String profile = item.optString("profile");
                        // A JSON null gives the text "null" from optString, so that value is
                        // excluded along with "".
                        if (profile != null && !profile.isEmpty() && !profile.equalsIgnoreCase("null")) {
                            mainActivity.pendingRecords.add(item);
                        }
                    }
                    mainActivity.hideProgress();
                    ActivityMain.syncPending(mainActivity);
                } else {
                    String hashIds = "";
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        mainActivity.totalCount++;
                        String profile = item.optString("profile");
                        if (profile != null && !profile.isEmpty() && !profile.equalsIgnoreCase("null")) {
                            // Each id keeps its trailing comma: ids "a" and "b" give "a,b,".
                            hashIds += item.optString("hash_id") + ",";
                            // A missing "status" defaults to 1, so that item is queued as pending
                            // rather than counted as synced.
                            int status = item.optInt("status", 1);
                            if (status == 1) {
                                mainActivity.pendingRecords.add(item);
                            } else {
                                mainActivity.syncedCount++;
                            }
                        }
                    }
                    ActivityMain.sendFaceRequest(mainActivity, hashIds, true);
                }
            } catch (Exception ex) {
                // Also covers a reply without a "data" array, and shows the JSON exception's
                // message.
                new MessageDialog(mainActivity, "", "" + ex.getMessage()).show();
            }
        } else {
            mainActivity.hideProgress();
            if (response.code() == Constant.ApiCode.INVALID_TOKEN.codeNumber) {
                // Only this dialog has a button action: pressing OK logs the user out.
                new MessageDialog(mainActivity, "", mainActivity.getString(R.string.message_invalid_token),
                        mainActivity.getString(R.string.ok), null, (dialog, which) ->
                        AppUtils.getInstance().logout(mainActivity), null).show();
            } else {
                new MessageDialog(mainActivity, "", "" + response.message()).show();
            }
        }
    }

    @Override
    public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
        mainActivity.hideProgress();
        t.getMessage();
        new MessageDialog(mainActivity, "", "" + t.getMessage()).show();
    }
}
