/*
 * Builds Retrofit instances that turn JSON bodies into Gson objects. A new instance is built on
 * every call, so each request in ActivityMain gets a fresh client. The two factories differ only
 * in which string resource gives the base URL.
 */
package app.network.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.teltatro.klocknowface.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients for the back end (api_url) and the face device on the local network
 * (device_url). Callbacks run on the main thread, where the handlers touch the screens.
 */
public class ApiClient {

    public static Retrofit createLoginRetrofit(Context context) {
        return create(context.getString(R.string.api_url));
    }

    public static Retrofit createLocalRetrofit(Context context) {
        return create(context.getString(R.string.device_url));
    }

    /**
     * Retrofit rejects a base URL that does not end in "/", and the relative paths in ApiService,
     * such as "login", are appended to it.
     */
    private static Retrofit create(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
