package app.main.handlers;

import com.teltatro.klocknowface.ActivityMain;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Calls syncPending only when refresh is true and a response of any status code arrives. A network
 * failure triggers nothing.
 */
public class RefreshCallback implements Callback<e.d.b.p> {
    public final ActivityMain mainActivity;
    public final boolean refresh;

    public RefreshCallback(ActivityMain mainActivity, boolean refresh) {
        this.mainActivity = mainActivity;
        this.refresh = refresh;
    }

    @Override
    public void onResponse(Call<e.d.b.p> call, Response<e.d.b.p> response) {
        StringBuilder sb = new StringBuilder();
        sb.append(response);
        sb.append(" - ");
        sb.append(response.body());
        if (refresh) {
            ActivityMain.syncPending(mainActivity);
        }
    }

    @Override
    public void onFailure(Call<e.d.b.p> call, Throwable t) {
        t.getMessage();
    }
}
