package com.dorvenor.chatvideo.api;

import com.dorvenor.chatvideo.model.AudioUploadResponse;
import com.dorvenor.chatvideo.model.Message;
import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.model.UsuarioConfig;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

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

    // Chat (issue 5)

    /**
     * The room's history, newest first.
     */
    @GET("api/rooms/{roomId}/messages")
    Call<List<Message>> getMessagesRoom(@Path("roomId") String roomId);

    /**
     * Stores a voice message (multipart part "file"); the answer's path is the URL it is served at.
     */
    @Multipart
    @POST("api/audio")
    Call<AudioUploadResponse> uploadAudio(@Part MultipartBody.Part file);

    /**
     * The users who are live now.
     */
    @GET("api/lives")
    Call<List<Usuario>> getLives();

    /**
     * Sets the user's nickname (the server adds the "@"); errors "un_length" and "un_exists".
     */
    @FormUrlEncoded
    @PUT("api/usuarios/{id}/nickname")
    Call<Result<Usuario>> updateNickname(@Path("id") String id, @Field("nickname") String nickname);

    // Profile (issue 7): each change answers the updated user.

    // The new profile photo, a JPEG in Base64.
    @FormUrlEncoded
    @POST("api/usuarios/{id}/foto")
    Call<Result<Usuario>> updatePhoto(@Path("id") String id, @Field("image") String image);

    // "#RRGGBB"
    @FormUrlEncoded
    @POST("api/usuarios/{id}/color")
    Call<Result<Usuario>> updateColorMessage(@Path("id") String id, @Field("colorMessage") String colorMessage);

    @FormUrlEncoded
    @POST("api/usuarios/{id}/ajustes")
    Call<Result<Usuario>> setAllowCalls(@Path("id") String id, @Field("allowCalls") boolean allowCalls);

    @FormUrlEncoded
    @POST("api/usuarios/{id}/ajustes")
    Call<Result<Usuario>> setAllowPM(@Path("id") String id, @Field("allowPM") boolean allowPM);

    // The support form.
    @FormUrlEncoded
    @POST("api/soporte")
    Call<Result<Void>> enviarSoporte(@Field("userId") String userId, @Field("email") String email, @Field("message") String message);
}
