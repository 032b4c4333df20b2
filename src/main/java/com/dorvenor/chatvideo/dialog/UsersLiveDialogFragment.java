/*
 * Inflates a bottom sheet with a vertical RecyclerView and attaches a UsersLiveViewAdapter. It
 * then feeds the adapter each list from a repository query keyed on the signed-in user's id, which
 * must hold a value when the view is created.
 */
package com.dorvenor.chatvideo.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.adapter.UsersLiveViewAdapter;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.repository.UsuarioRepository;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

/**
 * Bottom sheet listing the users that findUsersLiveWithUsers returns for the signed-in user's id.
 */
public class UsersLiveDialogFragment extends BottomSheetDialogFragment {
    private RecyclerView rvUsers;
    private UsersLiveViewAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        View v = inflater.inflate(R.layout.users_live_bottom_sheet, container, false);
        rvUsers = v.findViewById(R.id.rvUsers);
        // LinearLayoutManager lays the rows out as one vertical column.
        rvUsers.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new UsersLiveViewAdapter();
        rvUsers.setAdapter(adapter);
        // Observed for the sheet's view only, so the answer no longer reaches it once dismissed.
        new UsuarioRepository().findUsersLiveWithUsers(ChatApplication.getInstance().getUsuario().getValue().getId()).observe(getViewLifecycleOwner(), new Observer<List<Usuario>>() {
            @Override
            public void onChanged(List<Usuario> usuarios) {
                // Each emission hands the whole list to the adapter, which exists before the
                // observer is registered, so the first answer always has somewhere to go.
                adapter.setList(usuarios);
            }
        });
        return v;
    }
}
