// Stand-in for the Giphy SDK's GiphyDialogFragment (com.giphy.sdk, not served here), with the members
// ChatFragment calls: a dialog with a tab per content type of the settings and a grid of the items of
// GPHCore's catalog (recents: the items picked before in this run). A tap hands the item to the
// GifSelectionListener and closes the dialog; closing it without a pick calls onDismissed.
package com.giphy.sdk.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.giphy.sdk.core.GPHCore;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import com.giphy.sdk.ui.themes.GPHTheme;

import java.util.ArrayList;
import java.util.List;

public class GiphyDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion();
    private static final String SETTINGS = "gph_settings";
    private static final List<Media> recents = new ArrayList<>();

    private GifSelectionListener gifSelectionListener;
    private GPHContentType contentType;
    private boolean picked;
    private RecyclerView grid;

    public interface GifSelectionListener {
        /**
         * searchTerm is always null in this stub, which has no search field, while the SDK passes
         * the search text.
         */
        void onGifSelected(@NonNull Media media, String searchTerm, @NonNull GPHContentType selectedContentType);

        void onDismissed(@NonNull GPHContentType selectedContentType);

        /**
         * This stub never calls didSearchTerm because it has no search, while the SDK calls it
         * when the user searches.
         */
        default void didSearchTerm(@NonNull String term) {
        }
    }

    public static final class Companion {
        public GiphyDialogFragment newInstance(GPHSettings settings) {
            GiphyDialogFragment dialog = new GiphyDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable(SETTINGS, settings);
            dialog.setArguments(args);
            return dialog;
        }
    }

    public void setGifSelectionListener(GifSelectionListener gifSelectionListener) {
        this.gifSelectionListener = gifSelectionListener;
    }

    private GPHSettings settings() {
        Bundle args = getArguments();
        GPHSettings settings = args == null ? null : (GPHSettings) args.getSerializable(SETTINGS);
        return settings != null ? settings : new GPHSettings();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        GPHSettings settings = settings();
        boolean dark = settings.getTheme() == GPHTheme.Dark;
        contentType = settings.getSelectedContentType();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The theme sets only this background colour here, while the SDK themes the whole picker.
        root.setBackgroundColor(dark ? Color.rgb(0x21, 0x21, 0x21) : Color.WHITE);
        LinearLayout tabs = new LinearLayout(context);
        for (GPHContentType type : settings.getMediaTypeConfig()) {
            Button tab = new Button(context);
            tab.setText(label(type));
            tab.setOnClickListener(v -> showType(type, settings));
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        grid = new RecyclerView(context);
        root.addView(tabs);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        showType(contentType, settings);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6)));
        return dialog;
    }

    private void showType(GPHContentType type, GPHSettings settings) {
        contentType = type;
        List<Media> items;
        switch (type) {
            case recents: items = new ArrayList<>(recents); break;
            case sticker: items = GPHCore.catalog("sticker"); break;
            case emoji: items = GPHCore.catalog("emoji"); break;
            default: items = GPHCore.catalog("gif"); break;
        }
        int columns = type == GPHContentType.gif ? 2 : Math.max(1, settings.getStickerColumnCount());
        grid.setLayoutManager(new GridLayoutManager(grid.getContext(), columns));
        grid.setAdapter(new ItemAdapter(items));
    }

    private static String label(GPHContentType type) {
        switch (type) {
            case recents: return "Recientes";
            case sticker: return "Stickers";
            case emoji: return "Emoji";
            default: return "GIFs";
        }
    }

    private void pick(Media media) {
        picked = true;
        recents.removeIf(m -> m.getId().equals(media.getId()));
        recents.add(0, media);
        if (gifSelectionListener != null) gifSelectionListener.onGifSelected(media, null, contentType);
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!picked && gifSelectionListener != null) gifSelectionListener.onDismissed(contentType);
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Media> items;

        ItemAdapter(List<Media> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int side = (int) (96 * context.getResources().getDisplayMetrics().density);
            FrameLayout cell = new FrameLayout(context);
            cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
            ImageView image = new ImageView(context);
            image.setBackgroundColor(Color.rgb(0x9C, 0x27, 0xB0));
            TextView caption = new TextView(context);
            caption.setTextColor(Color.WHITE);
            caption.setGravity(Gravity.CENTER);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            cell.addView(caption, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Media media = items.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            ((TextView) cell.getChildAt(1)).setText(media.getId());
            image.setContentDescription(media.getId());
            Glide.with(image).load(media.getImages().getFixedWidth().getGifUrl()).into(image);
            cell.setOnClickListener(v -> pick(media));
        }
    }
}
