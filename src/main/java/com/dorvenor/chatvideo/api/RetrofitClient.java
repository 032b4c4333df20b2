/*
 * Builds the app's single Retrofit the first time it is asked for and returns that same instance
 * afterwards. Repositories create their service interfaces from it, so every REST call shares the
 * base URL, the Gson converter and main-thread callbacks.
 */
package com.dorvenor.chatvideo.api;

import android.os.Handler;
import android.os.Looper;

import com.dorvenor.chatvideo.BuildConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the whole app, pointed at the backend (BuildConfig.BACKEND_URL), JSON through Gson.
 */
public class RetrofitClient {

    /**
     * Null until the first getRetrofitInstance call. The synchronized getter keeps two threads
     * from building it twice.
     */
    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.BACKEND_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks on the main thread, as Retrofit gives them on a device (its platform
                    // check doesn't know Robolectric's JVM); the chat's callbacks touch views.
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }
}
