/*
 * Ignores the reply's content: any HTTP response, even an error code, triggers syncPending when
 * refresh is true, while a network failure does nothing further.
 */
package app.main.handlers;

import com.teltatro.klocknowface.ActivityMain;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefreshCallback implements Callback<com.google.gson.JsonObject> {
    public final ActivityMain mainActivity;
    public final boolean refresh;

    public RefreshCallback(ActivityMain mainActivity, boolean refresh) {
        this.mainActivity = mainActivity;
        this.refresh = refresh;
    }

    @Override
    public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
        if (refresh) {
            ActivityMain.syncPending(mainActivity);
        }
    }

    @Override
    public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
        t.getMessage();
    }
}
