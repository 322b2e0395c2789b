package app.main.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.teltatro.klocknowface.ActivityMain;
import com.teltatro.klocknowface.R;
import com.teltatro.klocknowface.helper.Constant;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Preconditions;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the reply before sendLogo. On success, the company logo is sent Base64 encoded, or the
 * bundled logo when none is set. A false "success", a non-success code or a failed load goes to
 * pushSettings with key instead, as does a reply or stored user data that cannot be read.
 */
public class CompanyLogoCallback implements Callback<com.google.gson.JsonObject> {

    public final ActivityMain mainActivity;
    public final String key;

    public CompanyLogoCallback(ActivityMain mainActivity, String key) {
        this.mainActivity = mainActivity;
        this.key = key;
    }

    @Override
    public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
        final String body = String.valueOf(response.body()) + " - " + response.code();
        if (response.code() == Constant.ApiCode.SUCCESS.codeNumber) {
            try {
                JSONObject obj = new JSONObject("" + String.valueOf(response.body()));
                boolean status = obj.optBoolean("success", false);
                if (status) {
                    final String logoUrl;
                    // The stored "user" defaults to "", which JSONObject rejects. That case, or
                    // any non-JSON value, ends in the catch block, which goes on to pushSettings
                    // like a failed load.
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
                        String logoBase64 = AppUtils.getInstance().encodeBase64(compressData);
                        ActivityMain.sendLogo(mainActivity, mainActivity.apiToken, logoBase64);
                        // Returning here skips the network load, since sendLogo has already been
                        // called with the bundled image.
                        return;
                    }
                    Preconditions.checkNotNull(mainActivity,
                            "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                    // Load the company logo as a bitmap and send it encoded
                    RequestBuilder<Bitmap> requestBuilder = Glide.get(mainActivity).getRequestManagerRetriever().get(mainActivity).asBitmap();
                    // logoUrl is never empty or "null" here, because the check above returned in
                    // both cases.
                    requestBuilder.load(logoUrl);
                    requestBuilder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] compressData = stream.toByteArray();
                            String logoBase64 = AppUtils.getInstance().encodeBase64(compressData);
                            ActivityMain.sendLogo(mainActivity, mainActivity.apiToken, logoBase64);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            mainActivity.hideProgress();
                            ActivityMain.pushSettings(mainActivity, key);
                        }
                    });
                } else {
                    ActivityMain.pushSettings(mainActivity, key);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mainActivity.hideProgress();
                ActivityMain.pushSettings(mainActivity, key);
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
    public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
        mainActivity.hideProgress();
        t.getMessage();
        Toast.makeText(mainActivity, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
