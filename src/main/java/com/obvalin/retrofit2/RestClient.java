/*
 * Builds the Retrofit client for ApiInterface.
 */
package com.obvalin.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvalin.appdata.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    /** The server's calls on the current server (Config), answered on the main thread. */
    public static ApiInterface getApiInterface(Context context) {
        // Callbacks are posted to the main looper, so success and failure in ResponseResolver can
        // update views directly.
        Handler main = new Handler(Looper.getMainLooper());
        // A new client is built on every call. The server URL is read from Config each time, so a
        // change of server applies to the next call.
        return new Retrofit.Builder()
                .baseUrl(Config.getServerUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build()
                .create(ApiInterface.class);
    }
}
