/*
 * Handles the reply that comes before a face record is sent. When the code is a success and
 * "success" is true, it loads the "profile" URL from profileJson as a bitmap through Glide, with
 * memory and disk caching off. It then PNG-encodes the bitmap, Base64-encodes it and passes it to
 * sendRecord with userId and profileJson. A non-success code, a network failure or an unreadable
 * reply calls onRecordSent with profileJson instead. A failed image load also calls
 * sendFaceRequest with userId and false.
 */
package app.main.handlers;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.teltatro.klocknowface.ActivityMain;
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

public class ProfileImageCallback implements Callback<com.google.gson.JsonObject> {
    public final ActivityMain mainActivity;
    /**
     * Record that goes on to sendRecord or onRecordSent; its "profile" field also supplies the
     * image URL.
     */
    public final JSONObject profileJson;
    /**
     * Passed unchanged to sendRecord on a loaded image, or to sendFaceRequest when the load fails.
     */
    public final String userId;

    public ProfileImageCallback(ActivityMain mainActivity, JSONObject profileJson, String userId) {
        this.mainActivity = mainActivity;
        this.profileJson = profileJson;
        this.userId = userId;
    }

    @Override
    public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
        if (response.code() == Constant.ApiCode.SUCCESS.codeNumber) {
            try {
                // A null body becomes the text "null", which JSONObject rejects; that case goes to
                // the catch block below.
                JSONObject obj = new JSONObject("" + String.valueOf(response.body()));
                boolean status = obj.optBoolean("success", false);
                if (status) {
                    // optString returns "" when the key is missing, so the load below is always
                    // given a non-null string.
                    String image = profileJson.optString("profile");
                    Preconditions.checkNotNull(mainActivity,
                            "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                    // Load the profile image as a bitmap and send it encoded
                    RequestBuilder<Bitmap> requestBuilder = Glide.get(mainActivity).getRequestManagerRetriever().get(mainActivity).asBitmap();
                    requestBuilder.load(image);
                    // Both caches are skipped, so each reply fetches the image again rather than
                    // reusing a stored bitmap.
                    requestBuilder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // PNG is lossless, so Android ignores the quality value of 100 here.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] compressData = stream.toByteArray();
                            String faceBase64 = AppUtils.getInstance().encodeBase64(compressData);
                            ActivityMain.sendRecord(mainActivity, userId, faceBase64, profileJson);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // The record is still reported through onRecordSent, and
                            // sendFaceRequest is called with false for this user.
                            ActivityMain.onRecordSent(mainActivity, profileJson);
                            ActivityMain.sendFaceRequest(mainActivity, userId, false);
                        }
                    });
                }
            } catch (Exception ex) {
                // Unreadable JSON also hides the progress indicator, which the failed-load path
                // above leaves alone.
                ActivityMain.onRecordSent(mainActivity, profileJson);
                mainActivity.hideProgress();
                ex.getMessage();
            }
        } else {
            // A non-success HTTP code reports the record without hiding progress or showing any
            // message.
            ActivityMain.onRecordSent(mainActivity, profileJson);
        }
    }

    @Override
    public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
        ActivityMain.onRecordSent(mainActivity, profileJson);
        mainActivity.hideProgress();
        t.getMessage();
    }
}
