/*
 * Wraps each ChatService REST call in a fresh LiveData that the Retrofit callback fills later, so
 * callers observe the answer instead of blocking. Plain lookups go through body and give null on
 * any failure. User changes go through updated and always give a Result, with HTTP and network
 * failures turned into error strings.
 */
package com.dorvenor.chatvideo.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorvenor.chatvideo.api.ChatService;
import com.dorvenor.chatvideo.api.RetrofitClient;
import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.model.UsuarioConfig;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Users on the backend (REST). Each call answers through a LiveData that gets null on failure.
 */
public class UsuarioRepository {

    /**
     * Created once per repository from the shared Retrofit; its callbacks run on the main thread
     * through that client's executor.
     */
    private final ChatService chatService = RetrofitClient.getRetrofitInstance().create(ChatService.class);

    /**
     * The user and the app config for this Android id; a new id makes a guest with this country.
     */
    public LiveData<UsuarioConfig> findOrCreateByAAIDCountry(String aaid, String country) {
        // Yields the whole UsuarioConfig, both user and config, or null.
        return body(chatService.findOrCreateByAAID(aaid, country));
    }

    /**
     * The fresh record of the user with this Android id.
     */
    public LiveData<Usuario> findOrCreateByAAID(String aaid) {
        MutableLiveData<Usuario> result = new MutableLiveData<>();
        // The same endpoint with no country; only the user is kept and the config is dropped.
        chatService.findOrCreateByAAID(aaid, null).enqueue(new Callback<UsuarioConfig>() {
            @Override
            public void onResponse(Call<UsuarioConfig> call, Response<UsuarioConfig> response) {
                // A non-2xx answer has no body, so it posts null just like a network failure.
                result.postValue(response.body() != null ? response.body().getUser() : null);
            }

            @Override
            public void onFailure(Call<UsuarioConfig> call, Throwable t) {
                result.postValue(null);
            }
        });
        return result;
    }

    /**
     * Users whose nickname holds the text (ignoring case and "@"); null on failure.
     */
    public LiveData<List<Usuario>> buscarUsuario(String nickname) {
        return body(chatService.buscarUsuario(nickname));
    }

    /**
     * The user with this id; null when there is none or on failure.
     */
    public LiveData<Usuario> findById(String id) {
        return body(chatService.findById(id));
    }

    /**
     * The users watching the live of the user with this id; null on failure.
     */
    public LiveData<List<Usuario>> findUsersLiveWithUsers(String myUserId) {
        return body(chatService.getLiveViewers(myUserId));
    }

    public LiveData<Result<Usuario>> reportar(String reportedId, String reporterId) {
        return updated(chatService.reportar(reportedId, reporterId));
    }

    public LiveData<Result<Usuario>> quitarReporte(String id) {
        return updated(chatService.quitarReporte(id));
    }

    public LiveData<Result<Usuario>> setRol(String id, String rol) {
        return updated(chatService.setRol(id, rol));
    }

    public LiveData<Result<Usuario>> setVerificado(String id, boolean verificado) {
        return updated(chatService.setVerificado(id, verificado));
    }

    /**
     * untilUtc goes to the server exactly as the caller formatted it.
     */
    public LiveData<Result<Usuario>> silenciar(String id, String untilUtc) {
        return updated(chatService.silenciar(id, untilUtc));
    }

    public LiveData<Result<Usuario>> quitarSilenciar(String id) {
        return updated(chatService.quitarSilenciar(id));
    }

    // A change of a user answers the updated user, or the server's error (an HTTP or network
    // failure as its message).
    private LiveData<Result<Usuario>> updated(Call<Result<Usuario>> request) {
        // A new LiveData per call, so each observer sees only the answer to its own request.
        MutableLiveData<Result<Usuario>> result = new MutableLiveData<>();
        request.enqueue(new Callback<Result<Usuario>>() {
            @Override
            public void onResponse(Call<Result<Usuario>> call, Response<Result<Usuario>> response) {
                // A 2xx answer with a body passes through as the server's own Result, whether or
                // not it reports success. Otherwise, for example a 403, it becomes the error
                // http_403.
                result.postValue(response.body() != null ? response.body() : Result.error("http_" + response.code()));
            }

            @Override
            public void onFailure(Call<Result<Usuario>> call, Throwable t) {
                // Throwable.getMessage may be null, so the error string can be null here.
                result.postValue(Result.error(t.getMessage()));
            }
        });
        return result;
    }

    // The answer's body, or null when there is none or the call fails.
    private static <T> LiveData<T> body(Call<T> request) {
        // The method returns before the answer arrives; the value lands later through postValue.
        MutableLiveData<T> result = new MutableLiveData<>();
        request.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Retrofit gives a null body for a non-2xx status, so a 404 posts null just like a
                // failure.
                result.postValue(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                result.postValue(null);
            }
        });
        return result;
    }
}
