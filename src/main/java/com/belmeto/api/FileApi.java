/*
 * Shares the school server's Retrofit client from ApiClient, so the request posts under its base
 * URL without an Authorization header.
 */
package com.belmeto.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The file service: turns a stored audio file's name into a playable URL, given in "Message". */
public interface FileApi {

    @POST("api/getAudioUrl")
    Call<JsonObject> getAudioUrl(@Body JsonObject body);
}
