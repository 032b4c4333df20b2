package com.dorvenor.chatvideo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Live;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are only ever appended. No method removes or replaces a live.
 */
public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.LiveViewHolder> {

    private List<Live> lives = new ArrayList<>();

    @NonNull
    @Override
    public LiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new LiveViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LiveViewHolder holder, int position) {
        holder.init(lives.get(position));
    }

    /**
     * Notifies only the new last position, so existing rows are not rebound.
     */
    public void add(Live live) {
        lives.add(live);
        notifyItemInserted(lives.size() - 1);
    }

    @Override
    public int getItemCount() {
        return lives.size();
    }

    public class LiveViewHolder extends RecyclerView.ViewHolder {

        // NAME
        private TextView tvName;

        // LIKES
        private TextView tvLikes;

        // VIEWERS
        private TextView tvViewers;

        public LiveViewHolder(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvLikes = itemView.findViewById(R.id.tvLikes);
            tvViewers = itemView.findViewById(R.id.tvViewers);
        }

        public void init(Live live) {
            tvName.setText(live.getOwner().getNickname());
            // Concatenating with "" passes a String. A bare int would make setText treat the
            // number as a string resource id.
            tvLikes.setText("" + live.getLikes());
            tvViewers.setText("" + live.getViewers());
        }
    }
}
