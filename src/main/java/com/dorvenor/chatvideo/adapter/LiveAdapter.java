/*
 * Shows live streams as pages, each with the owner's nickname, like and viewer counts and a video
 * surface. Binding only stores the Live and fills the text; playback starts when a page is
 * attached to the window and stops when it is detached, so only attached pages hold an ExoPlayer.
 * add appends one Live and notifies its insertion at the last position.
 */
package com.dorvenor.chatvideo.adapter;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Live;
import com.dorvenor.chatvideo.viewmodel.LiveViewModel;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import java.util.ArrayList;
import java.util.List;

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

    public void add(Live live) {
        lives.add(live);
        notifyItemInserted(lives.size() - 1);
    }

    @Override
    public int getItemCount() {
        return lives.size();
    }

    // A page plays its live while it is on screen.
    @Override
    public void onViewAttachedToWindow(@NonNull LiveViewHolder holder) {
        holder.play();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull LiveViewHolder holder) {
        holder.release();
    }

    public class LiveViewHolder extends RecyclerView.ViewHolder {

        // NAME
        private TextView tvName;

        // LIKES
        private TextView tvLikes;

        // VIEWERS
        private TextView tvViewers;

        // VIDEO
        private SurfaceView liveVideoView;
        private Live live;
        /**
         * Null while the page is detached; set by play and cleared by release.
         */
        private ExoPlayer player;

        public LiveViewHolder(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvLikes = itemView.findViewById(R.id.tvLikes);
            tvViewers = itemView.findViewById(R.id.tvViewers);
            liveVideoView = itemView.findViewById(R.id.live_video_view);
        }

        public void init(Live live) {
            tvName.setText(live.getOwner().getNickname());
            // Concatenating with "" turns the counts into text before they reach setText.
            tvLikes.setText("" + live.getLikes());
            tvViewers.setText("" + live.getViewers());
            this.live = live;
        }

        void play() {
            // Releasing first means a second attach without a detach does not leave an earlier
            // player running; play relies on init having set live, which binding does before the
            // view is attached.
            release();
            player = new ExoPlayer.Builder(itemView.getContext()).build();
            player.setVideoSurfaceView(liveVideoView);
            // The stream address is built by LiveViewModel.playUrl from the owner's id.
            player.setMediaItem(MediaItem.fromUri(LiveViewModel.playUrl(live.getOwner().getId())));
            player.prepare();
            player.setPlayWhenReady(true);
        }

        void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
