/*
 * Registers one "liveUpdated" listener on the shared SocketManager from the constructor to
 * onCleared, and turns each payload into the live LiveData on the main thread. The live actions
 * send only the owner's id and emit, and any answer comes back as "liveUpdated". getLives instead
 * fetches over REST into a new LiveData on each call. publishUrl and playUrl build the stream
 * addresses from the backend URL.
 */
package com.dorvenor.chatvideo.viewmodel;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dorvenor.chatvideo.BuildConfig;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.api.ChatService;
import com.dorvenor.chatvideo.api.RetrofitClient;
import com.dorvenor.chatvideo.model.Live;
import com.dorvenor.chatvideo.utils.SocketManager;
import com.google.gson.Gson;

import java.util.List;

import io.socket.emitter.Emitter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The lives: the list of lives now (REST), and over the socket going live ("startLive" / "stopLive"),
 * watching ("joinLive" / "leaveLive"), likes ("likeLive") and reports ("reportLive"). The server
 * sends "liveUpdated" (a Live) to the owner and the viewers of a live when its likes or viewers change.
 * A live is published to, and played from, addresses on the backend's host (BuildConfig.BACKEND_URL).
 */
public class LiveViewModel extends ViewModel {

    private static final String EVENT_LIVE_UPDATED = "liveUpdated";

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<Live> live = new MutableLiveData<>();
    private final Emitter.Listener onLiveUpdated = args -> {
        Live updated = gson.fromJson((String) args[0], Live.class);
        // Each update is set in turn on the main thread, so a quick second update does not replace
        // the first before observers see it.
        mainHandler.post(() -> live.setValue(updated));
    };

    public LiveViewModel() {
        socket().on(EVENT_LIVE_UPDATED, onLiveUpdated);
    }

    private static SocketManager socket() {
        return ChatApplication.getInstance().getSocketManager();
    }

    /**
     * Where the live of this user is published (RTMP).
     */
    public static String publishUrl(String userId) {
        return "rtmp://" + Uri.parse(BuildConfig.BACKEND_URL).getHost() + "/live/" + userId;
    }

    /**
     * Where the live of this user is played (HTTP-FLV, as a media server relays an RTMP stream).
     */
    public static String playUrl(String userId) {
        // Appends straight to BACKEND_URL, so that URL must end in "/". Id "42" gives BACKEND_URL
        // + "live/42.flv".
        return BuildConfig.BACKEND_URL + "live/" + userId + ".flv";
    }

    /**
     * The lives now, fetched at each call; null on failure.
     */
    public LiveData<List<Live>> getLives() {
        MutableLiveData<List<Live>> lives = new MutableLiveData<>();
        RetrofitClient.getRetrofitInstance().create(ChatService.class).getStreams().enqueue(new Callback<List<Live>>() {
            @Override
            public void onResponse(Call<List<Live>> call, Response<List<Live>> response) {
                // A non-2xx reply posts null, the same as a network failure, so observers cannot
                // tell the two apart.
                lives.postValue(response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<List<Live>> call, Throwable t) {
                lives.postValue(null);
            }
        });
        return lives;
    }

    /**
     * The live I watch or broadcast, each time its likes or viewers change.
     */
    public LiveData<Live> getLive() {
        return live;
    }

    public void startLive() {
        socket().emit("startLive");
    }

    public void stopLive() {
        socket().emit("stopLive");
    }

    public void joinLive(String ownerId) {
        socket().emit("joinLive", ownerId);
    }

    public void leaveLive(String ownerId) {
        socket().emit("leaveLive", ownerId);
    }

    public void likeLive(String ownerId) {
        socket().emit("likeLive", ownerId);
    }

    /**
     * Reports the live of this user; reason is the index of the reason picked.
     */
    public void reportLive(String ownerId, int reason) {
        // The JSON is built by hand. gson.toJson quotes and escapes the id, and reason is an int,
        // so owner "42" with reason 2 gives {"id":"42","reason":2}.
        socket().emit("reportLive", "{\"id\":" + gson.toJson(ownerId) + ",\"reason\":" + reason + "}");
    }

    @Override
    protected void onCleared() {
        // Without this off, SocketManager would keep the listener, and with it this view model,
        // after the screen is gone, and would attach it to every new socket.
        socket().off(EVENT_LIVE_UPDATED, onLiveUpdated);
    }
}
