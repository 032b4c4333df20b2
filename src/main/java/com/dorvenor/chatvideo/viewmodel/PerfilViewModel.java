package com.dorvenor.chatvideo.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dorvenor.chatvideo.api.ChatService;
import com.dorvenor.chatvideo.api.RetrofitClient;
import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Usuario;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The own profile's changes on the backend.
 */
public class PerfilViewModel extends ViewModel {

    /**
     * Sets the user's nickname. The error is the server's code ("un_length", "un_exists") or, when
     * the backend can't be reached, the failure's message.
     */
    public LiveData<Result<Usuario>> updateNickname(String userId, String nickname) {
        MutableLiveData<Result<Usuario>> result = new MutableLiveData<>();
        RetrofitClient.getRetrofitInstance().create(ChatService.class).updateNickname(userId, nickname)
                .enqueue(new Callback<Result<Usuario>>() {
                    @Override
                    public void onResponse(Call<Result<Usuario>> call, Response<Result<Usuario>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            result.postValue(response.body());
                        } else {
                            result.postValue(Result.error("HTTP " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<Usuario>> call, Throwable t) {
                        result.postValue(Result.error(String.valueOf(t.getMessage())));
                    }
                });
        return result;
    }
}
