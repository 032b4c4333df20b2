/*
 * Shows live entries in a ViewPager2, feeding a LiveAdapter from the lives LiveData of the
 * activity-scoped LiveViewModel each time it emits, for as long as this view lives.
 */
package com.dorvenor.chatvideo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.adapter.LiveAdapter;
import com.dorvenor.chatvideo.model.Live;
import com.dorvenor.chatvideo.viewmodel.LiveViewModel;

import java.util.List;

public class LiveFragment extends Fragment {
    private ViewPager2 viewPager2;
    private LiveAdapter adapter;
    private LiveViewModel liveViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);

        // Using the activity as owner keeps one LiveViewModel across recreations of this
        // fragment's view.
        liveViewModel = new ViewModelProvider(requireActivity()).get(LiveViewModel.class);

        // Inicializar el ViewPager2
        viewPager2 = view.findViewById(R.id.vp2Videos);
        adapter = new LiveAdapter();
        viewPager2.setAdapter(adapter);

        for (int i = 0; i < 10; i++) {
        }

        // Observar los cambios en el LiveData
        liveViewModel.getLives().observe(getViewLifecycleOwner(), new Observer<List<Live>>() {
            @Override
            public void onChanged(List<Live> lives) {
                // Null emissions are skipped; otherwise each Live is handed to the adapter's add
                // in list order, and nothing here clears what earlier emissions added.
                if (lives != null) {
                    for (Live live : lives) {
                        adapter.add(live); // Añadir el objeto al adaptador
                    }
                }
            }
        });

        return view;
    }
}
