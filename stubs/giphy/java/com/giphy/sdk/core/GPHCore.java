// Stand-in for the Giphy SDK's GPHCore (com.giphy.sdk, not served here), with the member ChatFragment
// calls. There is no Giphy service here: the items are a small fixed set (catalog), whose files are
// paths on the app's backend, and gifById answers from it, on the main thread as the SDK does.
package com.giphy.sdk.core;

import android.os.Handler;
import android.os.Looper;

import com.dorvenor.chatvideo.BuildConfig;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Images;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.network.response.MediaResponse;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class GPHCore {
    public static final GPHCore INSTANCE = new GPHCore();

    private static final String[] KINDS = {"gif", "sticker", "emoji"};
    private static final int PER_KIND = 4;

    private GPHCore() {
    }

    /** The items of one kind ("gif", "sticker" or "emoji"). */
    public static List<Media> catalog(String kind) {
        List<Media> items = new ArrayList<>();
        for (int i = 1; i <= PER_KIND; i++) {
            String id = kind + "-" + i;
            // Served by the backend stand-in (stubs/backend/chat.js), so nothing outside is ever asked.
            items.add(new Media(id, new Images(new Image(BuildConfig.BACKEND_URL + "giphy/" + id + ".gif"))));
        }
        return items;
    }

    /**
     * Returns nothing, while the SDK's gifById returns a Future that can cancel its request to the
     * Giphy API.
     */
    public void gifById(String id, Function2<? super MediaResponse, ? super Throwable, Unit> completionHandler) {
        Media found = null;
        for (String kind : KINDS) {
            for (Media media : catalog(kind)) {
                if (media.getId().equals(id)) found = media;
            }
        }
        Media media = found;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (media != null) completionHandler.invoke(new MediaResponse(media), null);
            else completionHandler.invoke(null, new IllegalArgumentException("No media with id " + id));
        });
    }
}
