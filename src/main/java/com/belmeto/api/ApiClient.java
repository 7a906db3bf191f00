/*
 * Builds one Retrofit client per school server and shares it through getInstance. Both API
 * interfaces are created from that same client, so they share its base URL, Gson conversion and
 * main-thread callbacks. The stored base URL is read again on every getInstance call, and a
 * changed URL replaces the shared client.
 */
package com.belmeto.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belmeto.utils.PrefUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** One Retrofit client for the signed-in user's school server, made again when its URL changes. */
public class ApiClient {

    /**
     * Shared by all callers and replaced only inside getInstance, which is synchronized.
     */
    private static ApiClient instance;

    private final String baseUrl;
    private final ApiService service;
    private final FileApi fileApi;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit requires the base URL to end with "/" and throws IllegalArgumentException
        // otherwise. The relative "api/..." paths are added after it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Responses are handled on the main thread, where the screens touch their views.
                .callbackExecutor(mainHandler::post)
                .build();
        service = retrofit.create(ApiService.class);
        fileApi = retrofit.create(FileApi.class);
    }

    /**
     * Same URL returns the cached client, and a different one builds a new client. A caller that
     * keeps an old ApiService or FileApi keeps posting to the old server, so callers should come
     * back here for each request. The method is synchronized so two threads never build two
     * clients for one change.
     */
    public static synchronized ApiClient getInstance(Context context) {
        String url = PrefUtils.getBaseUrl(context);
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new ApiClient(url);
        }
        return instance;
    }

    public ApiService getService() {
        return service;
    }

    public FileApi getFileApi() {
        return fileApi;
    }
}
