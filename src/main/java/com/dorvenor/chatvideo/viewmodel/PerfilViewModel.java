/*
 * Sends each profile change as a ChatService call and turns the outcome into a Result in a new
 * LiveData. A 2xx reply with a body gives the server's own Result; any other reply gives "HTTP
 * <code>"; a call that fails outright gives the failure's message. updateNickname writes this out
 * in full, and the other methods share it through the generic enviar, which takes a Call already
 * built. Each LiveData gets one value, posted from Retrofit's callback.
 */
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
                            // A 2xx reply with an empty body also lands here, so a 204 gives "HTTP
                            // 204".
                            result.postValue(Result.error("HTTP " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<Usuario>> call, Throwable t) {
                        // String.valueOf turns a failure with no message into the text "null"
                        // rather than a null error.
                        result.postValue(Result.error(String.valueOf(t.getMessage())));
                    }
                });
        return result;
    }

    // Profile (PerfilActivity): photo, message colour, the two settings kept on the user, the support
    // form. Errors as for updateNickname.

    // imageBase64: a JPEG in Base64.
    public LiveData<Result<Usuario>> updatePhoto(String userId, String imageBase64) {
        return enviar(RetrofitClient.getRetrofitInstance().create(ChatService.class).updatePhoto(userId, imageBase64));
    }

    // colorMessage: "#RRGGBB".
    public LiveData<Result<Usuario>> updateColorMessage(String userId, String colorMessage) {
        return enviar(RetrofitClient.getRetrofitInstance().create(ChatService.class).updateColorMessage(userId, colorMessage));
    }

    public LiveData<Result<Usuario>> setAllowCalls(String userId, boolean allowCalls) {
        return enviar(RetrofitClient.getRetrofitInstance().create(ChatService.class).setAllowCalls(userId, allowCalls));
    }

    public LiveData<Result<Usuario>> setAllowPM(String userId, boolean allowPM) {
        return enviar(RetrofitClient.getRetrofitInstance().create(ChatService.class).setAllowPM(userId, allowPM));
    }

    /**
     * Result<Void>: a success carries no value, so the caller only looks at whether there is an
     * error.
     */
    public LiveData<Result<Void>> enviarSoporte(String userId, String email, String message) {
        return enviar(RetrofitClient.getRetrofitInstance().create(ChatService.class).enviarSoporte(userId, email, message));
    }

    /**
     * Generic over the payload so that Usuario and Void results share one path. The Call must not
     * have been run before, since Retrofit runs a Call only once.
     */
    private static <T> LiveData<Result<T>> enviar(Call<Result<T>> call) {
        MutableLiveData<Result<T>> result = new MutableLiveData<>();
        call.enqueue(new Callback<Result<T>>() {
            @Override
            public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    result.postValue(response.body());
                } else {
                    result.postValue(Result.error("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<Result<T>> call, Throwable t) {
                result.postValue(Result.error(String.valueOf(t.getMessage())));
            }
        });
        return result;
    }
}
