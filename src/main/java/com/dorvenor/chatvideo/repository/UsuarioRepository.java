package com.dorvenor.chatvideo.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorvenor.chatvideo.api.ChatService;
import com.dorvenor.chatvideo.api.RetrofitClient;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.model.UsuarioConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Users on the backend (REST). Each call answers through a LiveData that gets null on failure.
 */
public class UsuarioRepository {

    private final ChatService chatService = RetrofitClient.getRetrofitInstance().create(ChatService.class);

    /**
     * The user and the app config for this Android id; a new id makes a guest with this country.
     */
    public LiveData<UsuarioConfig> findOrCreateByAAIDCountry(String aaid, String country) {
        MutableLiveData<UsuarioConfig> result = new MutableLiveData<>();
        chatService.findOrCreateByAAID(aaid, country).enqueue(new Callback<UsuarioConfig>() {
            @Override
            public void onResponse(Call<UsuarioConfig> call, Response<UsuarioConfig> response) {
                result.postValue(response.body());
            }

            @Override
            public void onFailure(Call<UsuarioConfig> call, Throwable t) {
                result.postValue(null);
            }
        });
        return result;
    }

    /**
     * The fresh record of the user with this Android id.
     */
    public LiveData<Usuario> findOrCreateByAAID(String aaid) {
        MutableLiveData<Usuario> result = new MutableLiveData<>();
        chatService.findOrCreateByAAID(aaid, null).enqueue(new Callback<UsuarioConfig>() {
            @Override
            public void onResponse(Call<UsuarioConfig> call, Response<UsuarioConfig> response) {
                result.postValue(response.body() != null ? response.body().getUser() : null);
            }

            @Override
            public void onFailure(Call<UsuarioConfig> call, Throwable t) {
                result.postValue(null);
            }
        });
        return result;
    }
}
