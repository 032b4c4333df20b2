/*
 * Binds chat messages into RecyclerView rows. Each row shows sender-prefixed text with styled
 * mentions, colons and links, an optional avatar, an image or an audio player, a translation
 * toggle, and expand or collapse on tap. One ExoPlayer belongs to the whole adapter and is lent to
 * the row at currentlyPlayingPosition. isLoadingAudio makes every row ignore play taps while that
 * player prepares. The holders' shared static handler drives the progress and time loops, and
 * stopping playback clears it. Link and image taps also go through the static AdMob counters and
 * interstitial before content opens.
 */
package com.dorvenor.chatvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.activity.PerfilActivity;
import com.dorvenor.chatvideo.model.Message;
import com.dorvenor.chatvideo.utils.AdMob;
import com.dorvenor.chatvideo.utils.Preferences;
import com.dorvenor.chatvideo.utils.TranslateAPI;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.hendraanggrian.appcompat.socialview.widget.SocialTextView;
import com.hendraanggrian.appcompat.socialview.widget.SocialView;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.stfalcon.imageviewer.listeners.OnDismissListener;
import com.stfalcon.imageviewer.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class MessagesAdapter  extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder> {
    /**
     * The list is kept by reference, not copied, and it is read on every bind. The translate menu
     * mutates Message objects in place and then asks for a rebind, so those changes show through
     * this list.
     */
    private List<Message> messagesList;
    /**
     * There is at most one player for the whole adapter. It is null whenever no row owns it. The
     * first play tap builds it, and stopAndResetCurrentPlayer, stopAudio and the error path
     * release it and set it back to null.
     */
    private ExoPlayer exoPlayer;
    /**
     * Caches one row's views. It also carries the playback helpers that the adapter's play, pause
     * and seek listeners call on whichever holder owns the player.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {


        // Shared by all rows: only one row plays at a time, so removing its callbacks from any row
        // stops the playing row's loops.
        static Handler handler = new Handler(Looper.getMainLooper());
        SocialTextView messageContentTextView;
        ImageView playPauseButton , translate_icon , msg_image , expand_icon , user_pic;
        SeekBar audioProgressBar;
        TextView elapsedTimeTextView;
        TextView durationTextView;
        ProgressBar loadingAudio;
        LinearLayout layoutAudio;
        /**
         * Per-holder toggle state. onBindViewHolder resets it to false on every bind, so it only
         * lasts while the holder shows the same message.
         */
        boolean isExpanded = false;
        private androidx.cardview.widget.CardView cvMessage;
        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            messageContentTextView = itemView.findViewById(R.id.messageContentTextView);
            playPauseButton = itemView.findViewById(R.id.playPauseButton);
            translate_icon = itemView.findViewById(R.id.translate_icon);
            msg_image = itemView.findViewById(R.id.image_msg);
            expand_icon = itemView.findViewById(R.id.expand_icon);
            user_pic = itemView.findViewById(R.id.user_pic);
            audioProgressBar = itemView.findViewById(R.id.audioProgressBar);
            loadingAudio = itemView.findViewById(R.id.loadingAudio);
            layoutAudio = itemView.findViewById(R.id.layoutAudio);
            elapsedTimeTextView = itemView.findViewById(R.id.elapsedTimeTextView);
            durationTextView = itemView.findViewById(R.id.durationTextView);
            cvMessage = itemView.findViewById(R.id.cvMessage);
        }
        /**
         * Truncates to whole seconds and formats them as minutes:seconds, with minutes not capped
         * at 59. For example, 125000 ms gives 125 s, which is 2 min 5 s, or "02:05". 3725000 ms
         * gives "62:05".
         */
        private String millisToTime(long millis) {
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
            long minutes = seconds / 60;
            seconds = seconds % 60;
            return String.format("%02d:%02d", minutes, seconds);
        }
        /**
         * Bind calls this for audio rows that do not own the player, so a recycled holder does not
         * keep another message's position or duration.
         */
        public void resetSeekBarAndTime() {
            audioProgressBar.setProgress(0);
            elapsedTimeTextView.setText("00:00");
            durationTextView.setText("00:00");
        }

        /**
         * The play button and the spinner swap places, so exactly one of them is visible after
         * each call.
         */
        public void setLoading(boolean isLoading) {
            playPauseButton.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            loadingAudio.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        /**
         * This reschedules itself every 500 ms while the player reference is non-null, even when
         * paused. It stops only when the rows' shared handler callbacks are removed. Progress is in
         * whole seconds, to match the max set on STATE_READY.
         */
        public void updateProgressBarRunnable(ExoPlayer player) {
            if (player != null) {
                // The seek bar works in whole seconds, so 65400 ms becomes progress 65.
                long progress = TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition());
                audioProgressBar.setProgress((int) progress);
                handler.postDelayed(() -> updateProgressBarRunnable(player), 500);
            }
        }

        /**
         * Unlike the progress loop, this one stops by itself as soon as the player is not playing.
         * After a pause or the end of playback, the resume, seek-release and STATE_READY paths
         * must call it again to restart the elapsed and duration labels.
         */
        public void updateTimeRunnable(ExoPlayer player) {
            if (player != null && player.isPlaying()) {
                long currentPosition = player.getCurrentPosition();
                long duration = player.getDuration();

                elapsedTimeTextView.setText(millisToTime(currentPosition));
                durationTextView.setText(millisToTime(duration));

                handler.postDelayed(() -> updateTimeRunnable(player), 500);
            }
        }
    }

    /**
     * Receives the mention taps and reply choices that this adapter does not handle itself.
     */
    OnMessageListener onMessageListener;
    Pattern mentionPattern = Pattern.compile("(?:^|\\s)@([^:\\s]+)");
    /**
     * Every single colon matches, and the pattern is given to the text view as its hashtag
     * pattern. This includes the colon that the bind step puts after each sender's name.
     */
    Pattern hashtagPattern = Pattern.compile(":");
    /**
     * The adapter position of the row that owns the player, or -1 when none does. It is set right
     * after play() on the first tap, before the player is ready.
     */
    private int currentlyPlayingPosition = -1;


    /**
     * True from building a player until STATE_READY, a playback error or stopAudio. While it is
     * true, every row's play button returns at once, so no second player can be created during
     * preparation.
     */
    private boolean isLoadingAudio = false;
    public interface OnMessageListener {
        void onClickMention( String nickname);
        void onResponder( String sender);
    }
    /**
     * Binding needs a listener, because mention taps and the Reply option call it without a null
     * check.
     */
    public MessagesAdapter(List<Message> messagesList, OnMessageListener onMessageListener) {
        this.messagesList = messagesList;
        this.onMessageListener = onMessageListener;
    }
    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the layout params from the row XML apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_item, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(@NonNull MessageViewHolder holder) {
        super.onViewRecycled(holder);
        // If the recycled holder belongs to the row that owns the player, playback stops so the
        // player and handler loops do not keep writing into a view that is about to show another
        // message. When the holder has no position, the result is -1. If nothing is playing, this
        // still matches, but stopAudio then finds nothing to release.
        if (holder.getBindingAdapterPosition() == currentlyPlayingPosition) {
            stopAudio();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        Message message = messagesList.get(position);
        // The text is always "sender: body". The body is the stored translation when the message's
        // translate flag is set, otherwise the original content.
        holder.messageContentTextView.setText( message.getSender() + ": " + (message.isTranslate() ? message.getContentTranslate() : message.getContent()));
        holder.messageContentTextView.setTextColor(Color.parseColor(message.getColorMessage()));
        holder.messageContentTextView.setMentionColor(Color.parseColor("#1B8EDA"));
        holder.messageContentTextView.setHashtagColor(Color.parseColor("#1B8EDA"));

        holder.messageContentTextView.setHyperlinkColor(Color.parseColor("#005FEE"));
        holder.messageContentTextView.setLongClickable(true);
        holder.messageContentTextView.setHyperlinkEnabled(true);

        holder.messageContentTextView.setOnHyperlinkClickListener(new SocialView.OnClickListener() {
            @Override
            public void onClick(@NonNull SocialView view, @NonNull CharSequence text) {
               String link = text.toString();
                // The test is a case-insensitive substring match on the whole link, not a host
                // comparison, so a short entry matches any link that contains those letters
                // anywhere.
                if (containsWordFromArray(link,wordArray)){
                    if ( isValidURL (link) ) {
                    // Validar el enlace antes de intentar abrirlo
                    try {
                        Uri uri = Uri.parse(text.toString());
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                                .build();
                        customTabsIntent.launchUrl(holder.cvMessage.getContext(), uri);
                    } catch (Error e) {
                    }
                    }
                }
                if (!isValidURL(link)){
                    if( AdMob.adMobInterstitial != null) {
                        Activity activity = (Activity) holder.itemView.getContext();
                        AdMob.adMobInterstitial.show(activity);
                    }
                }
                if ( AdMob.adMobInterstitial == null) {
                    AdMob.loadAdMobInterstitial(holder.itemView.getContext());
                }
            }
        });

        // The listener runs once after the next layout and then removes itself. It compares the
        // text view's height with three rounded-up line spacings. For example, a spacing of 20.3
        // px rounds to 21, giving 63 px, and a taller view shows the expand icon. A new listener
        // is added on every bind.
        holder.messageContentTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remover el listener para evitar que se ejecute repetidas veces
                holder.messageContentTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Calcular la altura máxima de tres líneas
                int maxLines = (int) Math.ceil(holder.messageContentTextView.getPaint().getFontSpacing()) * 3;

                // Verificar si el texto es más largo que el número máximo de líneas
                if (holder.messageContentTextView.getHeight() > maxLines) {
                    // Si es más largo, mostrar el botón de expandir
                    holder.expand_icon.setVisibility(View.VISIBLE);
                } else {
                    // Si no es más largo, ocultar el botón de expandir
                    holder.expand_icon.setVisibility(View.GONE);
                }
            }
        });


        holder.messageContentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first layout getLayout() is null, so the text counts as short and the
                // tap only requests a layout.
                Layout layout = holder.messageContentTextView.getLayout();
                // Verificar si el texto es largo
                boolean isTextLong = layout != null && layout.getLineCount() > 3;

                // Lógica para expandir o colapsar el mensaje al hacer clic
                if (holder.isExpanded & isTextLong) {
                    // The card goes back to wrap-content height, so it grows or shrinks with the
                    // new line limit.
                    holder.cvMessage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.messageContentTextView.setMaxLines(3); // Limitar a 3 líneas
                    holder.expand_icon.setImageResource(R.drawable.expand); // Cambiar a icono de expandir
                    holder.isExpanded = false;
                } else  if (isTextLong & !holder.isExpanded){
                    holder.cvMessage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.messageContentTextView.setMaxLines(Integer.MAX_VALUE); // Mostrar todas las líneas
                    holder.expand_icon.setImageResource(R.drawable.collapse); // Cambiar a icono de contraer
                    holder.isExpanded = true;
                }
                // The card is laid out again on every tap, including taps that change nothing.
                holder.cvMessage.requestLayout(); // Forzar el redibujado del layout
            }
        });
        // These patterns are set again on every bind, so the spans follow the same rules on every
        // holder.
        holder.messageContentTextView.setHashtagEnabled(true);
        holder.messageContentTextView.setHashtagPattern(hashtagPattern);
        holder.messageContentTextView.setMentionPattern(mentionPattern);
        // Holders are reused, so every optional part starts hidden here. Each content type below
        // then shows only what it needs.
        holder.layoutAudio.setVisibility(View.GONE);
        holder.msg_image.setVisibility(View.GONE);
        holder.expand_icon.setVisibility(View.GONE);
        holder.translate_icon.setVisibility(View.GONE);
        // Every row starts collapsed, also when its holder was expanded for another message.
        holder.isExpanded = false;
        holder.messageContentTextView.setMaxLines(3);
        holder.expand_icon.setImageResource(R.drawable.expand);
        // The avatar is hidden when the sender photo is the fixed guest image URL, when the
        // SENDER_PIC_ENABLED preference is off, or when SAFE_CONTENT is on. Otherwise it is shown,
        // loaded and made clickable.
        if (
            message.getSenderPhoto().equals("https://media.example/profiles/guest.png")||
            !Preferences.getPreferenceBoolean(holder.itemView.getContext(),"SENDER_PIC_ENABLED")  ||
            Preferences.getPreferenceBoolean(holder.itemView.getContext(),"SAFE_CONTENT")
        )
        {
            holder.user_pic.setVisibility(View.GONE);
        } else {
            holder.user_pic.setVisibility(View.VISIBLE);
            holder.user_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter is static in AdMob and shared with message-image taps, and
                    // nothing here resets it. Once it reaches the maximum, an interstitial is
                    // requested if none is held, and shown instead of the viewer if one is.
                    AdMob.imageViewClicks +=1;
                    if( AdMob.imageViewClicks  >= AdMob.maxImageViewClicks && AdMob.adMobInterstitial == null) {
                        AdMob.loadAdMobInterstitial(holder.itemView.getContext());
                    }
                    if (AdMob.adMobInterstitial != null &&  AdMob.imageViewClicks  >= AdMob.maxImageViewClicks ) {
                        Activity activity = (Activity) holder.itemView.getContext();
                        AdMob.adMobInterstitial.show(activity);
                    } else {
                        // The item view's context is cast to Activity, so rows must be inflated
                        // from an Activity context. FLAG_SECURE blocks screenshots and screen
                        // recording of the window while the full-screen viewer is open. The
                        // dismiss listener clears it again.
                        final Activity MainActivity = (Activity) holder.itemView.getContext();
                        MainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                        ArrayList<String> urls = new ArrayList<>();
                        urls.add(message.getSenderPhoto());
                        new StfalconImageViewer.Builder<>(holder.itemView.getContext(), urls, new ImageLoader<String>() {
                            @Override
                            public void loadImage(ImageView imageView, String image) {
                                Glide.with(holder.itemView.getContext())
                                        .load(image)
                                        .error(R.drawable.not_found)
                                        .into(imageView);
                            }
                        }).withDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                MainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                            }
                        }).show();
                    }
                }
            });
            //Cargar pequeña imagen del usuario:
            {
                // The avatar is cropped to a circle, and the not_found drawable replaces it if
                // loading fails.
                Glide.with(holder.itemView.getContext())
                        .load(message.getSenderPhoto())
                        .circleCrop()
                        .error(R.drawable.not_found)
                        .into(holder.user_pic);
            }
        }
        // The icon shows whether the row is currently displaying the translated body.
        if (message.isTranslate()) {
            holder.translate_icon.setVisibility(View.VISIBLE);
        } else {
            holder.translate_icon.setVisibility(View.GONE);
        }

        holder.messageContentTextView.setOnMentionClickListener(new SocialView.OnClickListener() {
            @Override
            public void onClick(@NonNull SocialView view, @NonNull CharSequence text) {
                // The check compares the message's sender with the logged-in user's nickname.
                // Mentions inside the user's own messages therefore do nothing, whoever they name.
                if (! message.getSender().equals(ChatApplication.getInstance().getUsuario().getValue().getNickname())){
                    onMessageListener.onClickMention(text + "");
                }
            }
        });
        holder.messageContentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the tap listener does not also toggle
                // expansion. Item 0 is always Reply. Item 1 is labeled Original or Translate
                // depending on the message's current flag.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                CharSequence[] options = {
                        v.getContext().getString(R.string.reply_txt),
                        message.isTranslate() ? v.getContext().getString(R.string.original_txt) : v.getContext().getString(R.string.translate_txt)
                };

                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: // Reply
                                   onMessageListener.onResponder(  message.getSender());
                                break;
                            case 1: // Translate
                                // Turning the translation off only clears the flag. The notify
                                // below rebinds the row with the original text.
                                if( message.isTranslate()){
                                    message.setTranslate(false);
                                    holder.translate_icon.setVisibility(View.GONE);
                                } else {
                                    // An empty or blank stored translation triggers a request from
                                    // automatic source detection to the device's language. A
                                    // cached translation is reused without a request.
                                    if( message.getContentTranslate() == null || message.getContentTranslate().trim().isEmpty()){
                                        TranslateAPI translate = new TranslateAPI(
                                                "auto",
                                                Locale.getDefault().getLanguage()
                                                , message.getContent()
                                        );
                                        translate.setTranslateListener(new TranslateAPI.TranslateListener() {
                                            @Override
                                            public void onSuccess(String translatedText) {
                                                // The result is posted to the main looper because it
                                                // changes views and calls notifyItemChanged. The
                                                // position is read when the result arrives, so it
                                                // refreshes whatever the holder is bound to then.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        message.setContentTranslate(translatedText.trim());
                                                        message.setTranslate(true);
                                                        holder.translate_icon.setVisibility(View.VISIBLE);
                                                        notifyItemChanged(holder.getBindingAdapterPosition());
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(String message) {

                                            }
                                        });
                                        // This break skips the immediate notify below, because the
                                        // row is refreshed only once the translation arrives. On
                                        // failure nothing changes and the row keeps its original
                                        // text.
                                        break;

                                    } else {
                                        message.setTranslate(true);
                                    }
                                }
                                // Reached for the turn-off case and the cached-translation case.
                                // It rebinds the row so the text and icon follow the new flag.
                                notifyItemChanged(holder.getBindingAdapterPosition());
                                break;
                        }
                    }
                });
                builder.show();
                return true;
            }
        });
        // Image messages show a circle-cropped thumbnail. With SAFE_CONTENT on, a filtered
        // placeholder appears instead, and tapping it opens PerfilActivity rather than the image.
        if (message.getContentType().equals( com.dorvenor.chatvideo.model.Message.ContentType.IMAGE)){
            holder.msg_image.setVisibility(View.VISIBLE);
            if (! Preferences.getPreferenceBoolean(holder.itemView.getContext(),"SAFE_CONTENT") ) {
                Glide.with(holder.itemView.getContext())
                        .load(message.getImageUrl())
                        .circleCrop()
                        .error(R.drawable.not_found)
                        .into(holder.msg_image);

                holder.msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // This is the same static counter and interstitial logic as the avatar
                        // tap, so taps on avatars and on images add up together.
                        AdMob.imageViewClicks +=1;
                        if( AdMob.imageViewClicks  >= AdMob.maxImageViewClicks && AdMob.adMobInterstitial == null) {
                            AdMob.loadAdMobInterstitial(holder.itemView.getContext());
                        }
                        if (AdMob.adMobInterstitial != null &&  AdMob.imageViewClicks  >= AdMob.maxImageViewClicks ) {
                            Activity activity = (Activity) holder.itemView.getContext();
                            AdMob.adMobInterstitial.show(activity);
                        }else {
                            final Activity  MainActivity  =  (Activity) holder.itemView.getContext();
                            MainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,  WindowManager.LayoutParams.FLAG_SECURE);
                            ArrayList<String> urls = new ArrayList<>();
                            urls.add( message.getImageUrl());
                            new StfalconImageViewer.Builder<>(holder.itemView.getContext(), urls, new ImageLoader<String>() {
                                @Override
                                public void loadImage(ImageView imageView, String image) {
                                    Glide.with(holder.itemView.getContext())
                                            .load(image)
                                            .error(R.drawable.not_found)
                                            .into(imageView);
                                }
                            }).withDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    MainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                }
                            }).show();
                        }
                        }
                    });

            } else {
                Glide.with(holder.itemView.getContext())
                        .load(R.drawable.filtered)
                        .circleCrop()
                        .into(holder.msg_image);
                holder.msg_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context ctx = holder.itemView.getContext();
                        // A view without a context cannot start an activity, so the tap is then
                        // ignored.
                        if( ctx != null) {
                            Intent Intento= new Intent(ctx, PerfilActivity.class);
                            ctx.startActivity(Intento);
                        }
                    }
                });
            }
        }

        if (message.getContentType().equals( com.dorvenor.chatvideo.model.Message.ContentType.AUDIO)) {
            holder.layoutAudio.setVisibility(View.VISIBLE);
            // Rows other than the owner are reset. The owning row keeps its progress when it is
            // rebound, for example after a notifyItemChanged.
            if (currentlyPlayingPosition != holder.getBindingAdapterPosition()) {
                holder.resetSeekBarAndTime();
            }

            holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While any row's player is preparing, taps on every play button are dropped.
                    if (isLoadingAudio){
                        return;
                    }
                    // A tap on another row first releases the current player.
                    // stopAndResetCurrentPlayer also rebinds the old row so its UI resets, and it
                    // sets the owner to -1 so the branch below builds a fresh player for this row.
                    if (currentlyPlayingPosition != holder.getBindingAdapterPosition()) {
                        stopAndResetCurrentPlayer(holder);
                    }

                    // Inicia la reproducción si no está ya reproduciéndose
                    if (currentlyPlayingPosition == -1) {
                        // The loading flag and spinner go on before the player exists. STATE_READY
                        // or onPlayerError turns them off.
                        isLoadingAudio = true;
                        holder.setLoading(true);
                        exoPlayer = new ExoPlayer.Builder(view.getContext()).build();
                        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(message.getAudioUrl()));
                        exoPlayer.setMediaItem(mediaItem);
                        exoPlayer.prepare();
                        // Right after this, play() sets playWhenReady back to true, so playback
                        // starts by itself once preparation reaches STATE_READY.
                        exoPlayer.setPlayWhenReady(false);

                        exoPlayer.addListener(new Player.Listener() {
                            @Override
                            public void onPlaybackStateChanged(int playbackState) {
                                // On ready, the spinner is hidden, the seek bar max is set in
                                // whole seconds and both update loops start. READY can arrive
                                // again after each buffering pause, and the same steps then
                                // repeat.
                                if (playbackState == Player.STATE_READY) {
                                    holder.setLoading(false);
                                    holder.playPauseButton.setImageResource(exoPlayer.isPlaying() ? R.drawable.pause_mini : R.drawable.play_mini);
                                    // For example, a 95400 ms clip gives a seek bar max of 95.
                                    holder.audioProgressBar.setMax((int) TimeUnit.MILLISECONDS.toSeconds(exoPlayer.getDuration()));
                                    holder.updateTimeRunnable(exoPlayer);
                                    holder.updateProgressBarRunnable(exoPlayer);
                                    isLoadingAudio = false;
                                }
                                if (playbackState == Player.STATE_BUFFERING) {
                                    holder.setLoading(true);
                                }
                                // At the end, the player is paused and rewound but kept.
                                // currentlyPlayingPosition stays set, so the next tap takes the
                                // resume branch and plays from the start.
                                if (playbackState == Player.STATE_ENDED) {
                                    holder.playPauseButton.setImageResource(R.drawable.play_mini);
                                    exoPlayer.pause();
                                    exoPlayer.seekTo(0);
                                    holder.handler.removeCallbacksAndMessages(null);
                                }
                            }

                            // A failed player is released and the owner is reset to -1. The
                            // loading flag is cleared here, because STATE_READY will never arrive
                            // to do it.
                            @Override
                            public void onPlayerError(@NonNull PlaybackException error) {
                                // The row lets go of the failed player, so the next tap builds a
                                // new one.
                                stopAndResetCurrentPlayer(holder);
                                holder.setLoading(false);
                                isLoadingAudio = false;
                            }
                        });

                        exoPlayer.play();
                        // Ownership is recorded only after the listener is attached and play() is
                        // called. Any other row tapped later will therefore stop this player
                        // first.
                        currentlyPlayingPosition = holder.getBindingAdapterPosition();
                    } else if (exoPlayer.isPlaying()) {
                        // Pausa el audio si ya está reproduciéndose
                        exoPlayer.pause();
                        holder.playPauseButton.setImageResource(R.drawable.play_mini);
                        // Pausing clears the shared handler. Otherwise the progress loop would
                        // keep rescheduling itself forever.
                        holder.handler.removeCallbacksAndMessages(null);
                    } else {
                        // Reanuda el audio si está pausado
                        exoPlayer.play();
                        holder.playPauseButton.setImageResource(R.drawable.pause_mini);
                        holder.updateTimeRunnable(exoPlayer);
                        holder.updateProgressBarRunnable(exoPlayer);
                    }
                }
            });

            // Configura el ícono de reproducción según el estado actual
            holder.playPauseButton.setImageResource(currentlyPlayingPosition == position ? (exoPlayer.isPlaying() ? R.drawable.pause_mini : R.drawable.play_mini) : R.drawable.play_mini);

            // The audio block is given 42% of the display width. For example, a 1080 px screen
            // gives (int) 453.6, which is 453 px.
            int screenWidth = getScreenWidthInPixels(holder.layoutAudio.getContext());
            // Calculate 42% of the screen width
            int targetWidth = (int) (screenWidth * 0.42);

            // Set the width for the LinearLayout
            ViewGroup.LayoutParams params = holder.layoutAudio.getLayoutParams();
            params.width = targetWidth;
            holder.layoutAudio.setLayoutParams(params);

            holder.audioProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only the owning row's drags move the player. Progress is in seconds, so 30
                    // becomes 30000 ms.
                    if (exoPlayer != null && fromUser && currentlyPlayingPosition == holder.getBindingAdapterPosition()) {
                        long seekToMillis = TimeUnit.SECONDS.toMillis(progress);
                        exoPlayer.seekTo(seekToMillis);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Playback pauses and the loops stop during a drag, so the timed updates do
                    // not fight the user's thumb.
                    if (exoPlayer != null && currentlyPlayingPosition == holder.getBindingAdapterPosition()) {
                        exoPlayer.pause();
                        holder.handler.removeCallbacksAndMessages(null);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release, playback resumes and both loops restart, whatever the player's
                    // state was before the drag.
                    if (exoPlayer != null && currentlyPlayingPosition == holder.getBindingAdapterPosition()) {
                        exoPlayer.play();
                        holder.updateTimeRunnable(exoPlayer);
                        holder.updateProgressBarRunnable(exoPlayer);
                    }
                }
            });
        }


        // Private messages get italic text and a pale tinted card. Public messages go back to
        // normal text and their own tint, because the holder may have shown a private message
        // before.
        if (message.isPrivate()) {
            holder.messageContentTextView.setTypeface(null, Typeface.ITALIC);
            ViewCompat.setBackgroundTintList(holder.cvMessage, ColorStateList.valueOf(Color.parseColor("#FFFCD8")));
        } else {
            holder.messageContentTextView.setTypeface(null, Typeface.NORMAL);
            ViewCompat.setBackgroundTintList(holder.cvMessage, ColorStateList.valueOf(Color.parseColor("#FFFFFC")));
        }



    }
    /**
     * Link filter for the hyperlink tap. Each entry is matched as a case-insensitive substring of
     * the tapped text, not as a domain.
     */
    String[] wordArray = {
            "facebook.com",
            "tiktok.com",
            "youtu",
            "whatsapp",
            "fb",
            "instagram.com",
            "twitter.com",
            "wa.me",
            "examplechat",
            "spotify",
            "giphy",
            "t.me",
            "play.google.com",
            "apple.com",
            "snapchat.com",
            "x.com",
            "glopp.co",
            "tenor.com"
    };

    public static boolean containsWordFromArray(String inputString, String[] array      ) {
        // Iterate through each word in the array
        for (String word : array) {
            // Check if the input string (case-insensitive) contains the current word
            if (inputString.toLowerCase().contains(word.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Reads the default display's full width in pixels from WindowManager's metrics.
     */
    private int getScreenWidthInPixels(Context applicationContext) {
        WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    public static boolean isValidURL(String cTexto) {
        return  cTexto.startsWith("https://");
    }


    /**
     * Does nothing when no row owns the player. Otherwise it rebinds the old owner's row, releases
     * and nulls the player, sets the owner to -1 and stops the loops. The holder is used only to
     * reach the shared static handler. isLoadingAudio is left alone.
     */
    private void stopAndResetCurrentPlayer(MessageViewHolder holder) {
        if (currentlyPlayingPosition != -1) {
            // notifyItemChanged runs before the owner is set to -1. The rebind happens on a later
            // layout pass, after the owner is already -1, so it takes the reset path.
            notifyItemChanged(currentlyPlayingPosition);
            if (exoPlayer != null) {
                exoPlayer.stop();
                exoPlayer.release();
                exoPlayer = null;
            }
            currentlyPlayingPosition = -1;
            // Elimina los callbacks de actualización
            holder.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so callers must notify the adapter after changing the list.
        return messagesList.size();
    }

    /**
     * The shared player is released and no row owns it any more. A second call finds it null and
     * does nothing. The loading flag is cleared too: a player released while still preparing
     * never reaches STATE_READY to clear it.
     */
    public void stopAudio() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        // These are reset even when no player exists, so stopAudio also returns the adapter to its
        // idle state after a row's player has been cleared.
        currentlyPlayingPosition = -1;
        isLoadingAudio = false;
        // The handler is static, so this cancels every row's pending progress and time updates at
        // once.
        MessageViewHolder.handler.removeCallbacksAndMessages(null);
    }
}
