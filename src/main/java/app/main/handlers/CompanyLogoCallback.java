package app.main.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.teltatro.klocknowface.ActivityMain;
import com.teltatro.klocknowface.R;
import com.teltatro.klocknowface.helper.Constant;

import app.util.AppUtils;

import e.c.a.b;
import e.c.a.f_2;
import e.c.a.p.g.g_2;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the reply before checkUser. On success, the company logo is sent Base64 encoded, or the
 * bundled logo when none is set. A false "success", a non-success code or a failed load goes to
 * pushSettings with key instead.
 */
public class CompanyLogoCallback implements Callback<e.d.b.p> {

    public final ActivityMain mainActivity;
    public final String key;

    public CompanyLogoCallback(ActivityMain mainActivity, String key) {
        this.mainActivity = mainActivity;
        this.key = key;
    }

    @Override
    public void onResponse(Call<e.d.b.p> call, Response<e.d.b.p> response) {
        final String body = String.valueOf(response.body()) + " - " + response.code();
        if (response.code() == Constant.ApiCode.SUCCESS.codeNumber) {
            try {
                JSONObject obj = new JSONObject("" + String.valueOf(response.body()));
                boolean status = obj.optBoolean("success", false);
                if (status) {
                    final String logoUrl;
                    // The stored "user" defaults to "", which JSONObject rejects. That case, or
                    // any non-JSON value, ends in the catch block, which only prints the trace
                    // without hiding progress or calling pushSettings.
                    String user = mainActivity.prefs.getString("user", "");
                    JSONObject userData = new JSONObject(user);
                    logoUrl = userData.optString("company_logo");
                    // optString yields "" for a missing key and the text "null" for a JSON null,
                    // so both count as no logo.
                    if (logoUrl.isEmpty() || logoUrl.equalsIgnoreCase("null")) {
                        // No company logo: fall back to the bundled app logo
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Bitmap bitmap = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ic_logo_256);
                        // Quality has no effect on PNG, so the 70 here and the 100 below make no
                        // difference.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
                        byte[] compressData = stream.toByteArray();
                        String facePath = AppUtils.getInstance().encodeBase64(compressData);
                        ActivityMain.checkUser(mainActivity, mainActivity.apiToken, facePath);
                        // Returning here skips the network load, since checkUser has already been
                        // called with the bundled image.
                        return;
                    }
                    c.a.a.a.g.i_2.j(mainActivity,
                            "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                    // Load the company logo as a bitmap and send it encoded
                    f_2 requestBuilder = b.b(mainActivity).g.c(mainActivity).l();
                    // logoUrl is never empty or "null" here, because the check above returned in
                    // both cases.
                    requestBuilder.G = logoUrl;
                    requestBuilder.J = true;
                    ((f_2) ((f_2) requestBuilder.n(true)).d(e.c.a.l.p.i_2.b)).u(new g_2() {
                        @Override
                        public void d(Object obj, e.c.a.p.h.b transition) {
                            Bitmap bitmap = (Bitmap) obj;
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] compressData = stream.toByteArray();
                            String facePath = AppUtils.getInstance().encodeBase64(compressData);
                            ActivityMain.checkUser(mainActivity, mainActivity.apiToken, facePath);
                        }

                        @Override
                        public void e(Drawable errorDrawable) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("");
                            sb.append(errorDrawable);
                            mainActivity.hideProgress();
                            ActivityMain.pushSettings(mainActivity, key);
                        }
                    });
                } else {
                    ActivityMain.pushSettings(mainActivity, key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainActivity.hideProgress();
            Toast.makeText(mainActivity, "" + response.message(), Toast.LENGTH_SHORT).show();
            ActivityMain.pushSettings(mainActivity, key);
        }
    }

    /**
     * A network failure only shows a toast. Unlike a non-success code, it does not call
     * pushSettings.
     */
    @Override
    public void onFailure(Call<e.d.b.p> call, Throwable t) {
        mainActivity.hideProgress();
        t.getMessage();
        Toast.makeText(mainActivity, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
