/*
 * On click, this clears pendingRecords and checks the "last_sync" preference. When it is empty,
 * progress is shown and deletePerson is sent with id "-1" to the local server, and
 * ProfileSyncCallback runs syncData if that succeeds. Otherwise syncData starts directly.
 */
package app.main.handlers;

import android.content.DialogInterface;

import com.teltatro.klocknowface.ActivityMain;

import app.util.AppUtils;

import app.network.api.ApiClient;
import app.network.api.ApiService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ResetSyncClickListener implements DialogInterface.OnClickListener {

    public final ActivityMain mainActivity;

    public ResetSyncClickListener(ActivityMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new list is assigned, so records queued by an earlier run are not carried into this
        // sync.
        mainActivity.pendingRecords = new ArrayList<>();
        String lastSync = AppUtils.getInstance().getPref(mainActivity, "last_sync");
        if (lastSync.isEmpty()) {
            mainActivity.showProgress();
            Retrofit retrofit = ApiClient.createLocalRetrofit(mainActivity);
            ApiService service = retrofit.create(ApiService.class);
            Call<com.google.gson.JsonObject> call = service.deletePerson(mainActivity.apiToken, "-1");
            call.enqueue(new ProfileSyncCallback(mainActivity));
        } else {
            ActivityMain.syncData(mainActivity);
        }
    }
}
