/*
 * Passes the admin's search text straight to UsuarioRepository.buscarUsuario and returns whatever
 * LiveData the repository gives for that text; nothing is cached here.
 */
package com.dorvenor.chatvideo.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.repository.UsuarioRepository;

import java.util.List;

/**
 * The admin tab's search of users by nickname.
 */
public class AdministrarViewModel extends ViewModel {

    private final UsuarioRepository usuarioRepository = new UsuarioRepository();

    public LiveData<List<Usuario>> buscarUsuario(String text) {
        return usuarioRepository.buscarUsuario(text);
    }
}
