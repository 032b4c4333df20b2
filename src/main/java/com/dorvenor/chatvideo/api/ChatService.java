/*
 * Declares the backend's HTTP calls as a Retrofit interface; Retrofit builds the implementation,
 * and each method returns a Call that the caller runs or enqueues. @Path values fill the URL
 * segments, @Query values go in the query string, and @FormUrlEncoded methods send their @Field
 * values as a form body. Calls that change a user mostly answer with a Result wrapper that carries
 * the data or an error code, while plain reads return the bare model or list.
 */
package com.dorvenor.chatvideo.api;

import com.dorvenor.chatvideo.model.AudioUploadResponse;
import com.dorvenor.chatvideo.model.Live;
import com.dorvenor.chatvideo.model.Message;
import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Room;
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
import retrofit2.http.Query;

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

    // Rooms, the users of a room, user search and moderation (rooms.js, usuarios.js)

    @GET("api/rooms")
    Call<List<Room>> getRooms();

    /**
     * Refused (Result error "min_likes_create") below Config.likes_create_Sala likes.
     */
    @FormUrlEncoded
    @POST("api/rooms")
    Call<Result<Room>> createRoom(@Field("owner") String ownerUserId, @Field("name") String name);

    /**
     * One page (from 1) of the online users of a room.
     */
    @GET("api/rooms/{id}/usuarios")
    Call<List<Usuario>> getUsers(@Path("id") String roomId, @Query("page") int page, @Query("perPage") int perPage);

    /**
     * Users matched by the nickname given as a query parameter.
     */
    @GET("api/usuarios/buscar")
    Call<List<Usuario>> buscarUsuario(@Query("nickname") String nickname);

    /**
     * One user by id.
     */
    @GET("api/usuarios/{id}")
    Call<Usuario> findById(@Path("id") String id);

    /**
     * Sets the user's role to the string given.
     */
    @FormUrlEncoded
    @POST("api/usuarios/{id}/rol")
    Call<Result<Usuario>> setRol(@Path("id") String id, @Field("rol") String rol);

    /**
     * The flag is sent as form text, "true" or "false".
     */
    @FormUrlEncoded
    @POST("api/usuarios/{id}/verificado")
    Call<Result<Usuario>> setVerificado(@Path("id") String id, @Field("verificado") boolean verificado);

    /**
     * The end of the silence is sent as the string given.
     */
    @FormUrlEncoded
    @POST("api/usuarios/{id}/silenciar")
    Call<Result<Usuario>> silenciar(@Path("id") String id, @Field("until") String until);

    /**
     * No body; the id in the path is enough.
     */
    @POST("api/usuarios/{id}/quitarSilenciar")
    Call<Result<Usuario>> quitarSilenciar(@Path("id") String id);

    /**
     * Sends the id of the user who reports along with the reported user's id in the path.
     */
    @FormUrlEncoded
    @POST("api/usuarios/{id}/reportar")
    Call<Result<Usuario>> reportar(@Path("id") String id, @Field("reporterId") String reporterId);

    /**
     * No body; clears the report on the user in the path.
     */
    @POST("api/usuarios/{id}/quitarReporte")
    Call<Result<Usuario>> quitarReporte(@Path("id") String id);

    // Chat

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

    // Lives (lives.js)

    /**
     * The lives now, with their owner, likes and viewers.
     */
    @GET("api/streams")
    Call<List<Live>> getStreams();

    /**
     * The users watching this user's live.
     */
    @GET("api/lives/{id}/viewers")
    Call<List<Usuario>> getLiveViewers(@Path("id") String id);

    // Profile: each change answers the updated user.

    // The new profile photo, a JPEG in Base64.
    @FormUrlEncoded
    @POST("api/usuarios/{id}/foto")
    Call<Result<Usuario>> updatePhoto(@Path("id") String id, @Field("image") String image);

    // "#RRGGBB"
    @FormUrlEncoded
    @POST("api/usuarios/{id}/color")
    Call<Result<Usuario>> updateColorMessage(@Path("id") String id, @Field("colorMessage") String colorMessage);

    /**
     * Shares its path with setAllowPM; the field name tells the server which setting changes, so
     * each call sends only one of the two.
     */
    @FormUrlEncoded
    @POST("api/usuarios/{id}/ajustes")
    Call<Result<Usuario>> setAllowCalls(@Path("id") String id, @Field("allowCalls") boolean allowCalls);

    /**
     * Same path as setAllowCalls, with only the allowPM field.
     */
    @FormUrlEncoded
    @POST("api/usuarios/{id}/ajustes")
    Call<Result<Usuario>> setAllowPM(@Path("id") String id, @Field("allowPM") boolean allowPM);

    // The support form.
    @FormUrlEncoded
    @POST("api/soporte")
    Call<Result<Void>> enviarSoporte(@Field("userId") String userId, @Field("email") String email, @Field("message") String message);
}
