package com.dorvenor.chatvideo.api;

import com.dorvenor.chatvideo.model.UsuarioConfig;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The backend's REST calls (paths relative to BuildConfig.BACKEND_URL).
 */
public interface ChatService {

    /**
     * Finds the user created with this Android id, or creates a guest. The country is kept only when
     * the user is created; a null country is left out of the request.
     */
    @FormUrlEncoded
    @POST("api/usuarios/aaid")
    Call<UsuarioConfig> findOrCreateByAAID(@Field("aaid") String aaid, @Field("country") String country);
}
