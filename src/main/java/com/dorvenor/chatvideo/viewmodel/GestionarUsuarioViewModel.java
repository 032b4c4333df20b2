/*
 * Forwards each admin action on one user to UsuarioRepository, keyed by that user's id, and
 * returns the repository's LiveData unchanged. findById yields the bare user, while the changes
 * yield a Result wrapping it.
 */
package com.dorvenor.chatvideo.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.repository.UsuarioRepository;

/**
 * Managing one user: each change answers with the updated user.
 */
public class GestionarUsuarioViewModel extends ViewModel {

    private final UsuarioRepository usuarioRepository = new UsuarioRepository();

    public LiveData<Usuario> findById(String id) {
        return usuarioRepository.findById(id);
    }

    public LiveData<Result<Usuario>> setRol(String id, String rol) {
        return usuarioRepository.setRol(id, rol);
    }

    public LiveData<Result<Usuario>> setVerificado(String id, boolean verificado) {
        return usuarioRepository.setVerificado(id, verificado);
    }

    /**
     * until: the end of the silence in UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'".
     */
    public LiveData<Result<Usuario>> silenciar(String id, String until) {
        // until is passed on as given; nothing here parses or checks its format.
        return usuarioRepository.silenciar(id, until);
    }

    public LiveData<Result<Usuario>> quitarSilenciar(String id) {
        return usuarioRepository.quitarSilenciar(id);
    }

    /**
     * reporterId is the user filing the report, separate from id, the user reported.
     */
    public LiveData<Result<Usuario>> reportar(String id, String reporterId) {
        return usuarioRepository.reportar(id, reporterId);
    }

    public LiveData<Result<Usuario>> quitarReporte(String id) {
        return usuarioRepository.quitarReporte(id);
    }
}
