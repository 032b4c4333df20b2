/*
 * Searches users by typed text after a half-second pause and opens GestionarUsuarioActivity for a
 * tapped result. Each keystroke cancels the pending Timer and schedules a fresh task. When that
 * task fires on the timer's thread, it posts to a main-looper Handler, which runs searchUsers.
 * searchUsers observes the activity-scoped view model's result and fills the adapter.
 * onDestroyView cancels the timer and anything already posted, so no search runs after the view is
 * gone.
 */
package com.dorvenor.chatvideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.activity.GestionarUsuarioActivity;
import com.dorvenor.chatvideo.adapter.AdministrarAdapter;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.viewmodel.AdministrarViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdministrarFragment extends Fragment {

    private EditText searchEditText;
    private RecyclerView userRecyclerView;
    private AdministrarAdapter administrarAdapter;
    private AdministrarViewModel administrarViewModel;
    /**
     * Replaced on every keystroke because a cancelled java.util.Timer cannot schedule again, so at
     * most one search is waiting at any time.
     */
    private Timer timer;
    /**
     * Main-thread handler, needed because the TimerTask runs on the Timer's own thread, where
     * observing LiveData and touching the adapter is not allowed.
     */
    private Handler handler;


    /**
     * Text shorter than three characters after trimming clears the list instead of querying: " ab
     * " trims to "ab" (length 2) and empties the results, while "abc" searches. Longer text
     * observes a new LiveData on each call, tied to the view's lifecycle so it stops with the
     * view.
     */
    private void searchUsers(String searchText) {
        if (searchText.trim().length() < 3) {
            administrarAdapter.setUsuarios(new ArrayList<>());
            return;
        }

        administrarViewModel.buscarUsuario(searchText).observe(getViewLifecycleOwner(), new Observer<List<Usuario>>() {
            @Override
            public void onChanged(List<Usuario> usuarios) {
                // A null result leaves the previous list on screen.
                if (usuarios != null) {
                    administrarAdapter.setUsuarios(usuarios);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_administrar, container, false);

        // Scoped to the activity, so the same instance outlives this view and is handed to any
        // fragment of that activity that asks for it.
        administrarViewModel = new ViewModelProvider(requireActivity()).get(AdministrarViewModel.class);

        //Obteniendo las referencias
        searchEditText = rootView.findViewById(R.id.searchEditText);
        userRecyclerView = rootView.findViewById(R.id.userRecyclerView);

        //Configurando EL Adaptador
        userRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        administrarAdapter = new AdministrarAdapter(new AdministrarAdapter.OnUserClickListener() {
            @Override
            public void onUserRoomClick(Usuario user) {
                Intent intent = new Intent(getContext(), GestionarUsuarioActivity.class);
                Bundle bundle = new Bundle();
                // The target activity receives the tapped user's id under the "user_id" extra key.
                bundle.putString("user_id", user.getId());
                intent.putExtras(bundle);
                 getContext().startActivity(intent);
            }
        });
        userRecyclerView.setAdapter(administrarAdapter);

        handler = new Handler(Looper.getMainLooper());
        timer = new Timer();

        //Listener para el texto de busqueda.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Dropping the previous timer discards its unfired search, so typing "abcd"
                // quickly yields one search for "abcd" 500 ms after the last key rather than four.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                searchUsers(editable.toString());
                            }
                        });
                    }
                }, 500); // 500 milliseconds delay
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still waiting for its delay, or already posted, belongs to the view that is gone.
        timer.cancel();
        // A null token removes every pending callback and message queued on this handler.
        handler.removeCallbacksAndMessages(null);
    }
}
