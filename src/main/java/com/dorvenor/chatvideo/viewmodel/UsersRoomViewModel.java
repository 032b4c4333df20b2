/*
 * Listens for "roomUsers" between initOnRoomUsersSocket and closeOnSocket and sets each parsed
 * UserUpdateEvent on the main thread. setEventUserUpdateForced feeds the same LiveData from the
 * screen, so observers get server events and local events in one stream. getUsers fetches one page
 * per call into a new LiveData that Retrofit fills once.
 */
package com.dorvenor.chatvideo.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.api.ChatService;
import com.dorvenor.chatvideo.api.RetrofitClient;
import com.dorvenor.chatvideo.model.UserUpdateEvent;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.utils.SocketManager;
import com.google.gson.Gson;

import java.util.List;

import io.socket.emitter.Emitter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The users of the current room: pages from the server (REST) and who joins, leaves or changes
 * while the list shows (socket "roomUsers", sent to the room's clients only).
 */
public class UsersRoomViewModel extends ViewModel {

    private final ChatService chatService = RetrofitClient.getRetrofitInstance().create(ChatService.class);
    private final SocketManager socketManager = ChatApplication.getInstance().getSocketManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<UserUpdateEvent> eventUserUpdate = new MutableLiveData<>();

    // Each event is set on the main thread in turn, so a join followed at once by a leave both
    // reach the list.
    private final Emitter.Listener onRoomUsers = args -> {
        UserUpdateEvent event = new Gson().fromJson((String) args[0], UserUpdateEvent.class);
        mainHandler.post(() -> eventUserUpdate.setValue(event));
    };

    public void setEventUserUpdateForced(UserUpdateEvent event) {
        // setValue, so only on the main thread. The value is set at once, ahead of socket events
        // still waiting in mainHandler.
        eventUserUpdate.setValue(event);
    }

    public void initOnRoomUsersSocket() {
        // A second call without closeOnSocket in between puts the listener in SocketManager's
        // registry twice.
        socketManager.on("roomUsers", onRoomUsers);
    }

    public void closeOnSocket() {
        socketManager.off("roomUsers", onRoomUsers);
    }

    public LiveData<UserUpdateEvent> getEventUserUpdate() {
        return eventUserUpdate;
    }

    /**
     * One page (from 1) of the room's users; null when the server can't be reached.
     */
    public LiveData<List<Usuario>> getUsers(String roomId, int page, int perPage) {
        MutableLiveData<List<Usuario>> users = new MutableLiveData<>();
        chatService.getUsers(roomId, page, perPage).enqueue(new Callback<List<Usuario>>() {
            @Override
            public void onResponse(Call<List<Usuario>> call, Response<List<Usuario>> response) {
                // A non-2xx reply has no body, so it posts null just like a failure, while an
                // empty page arrives as an empty list.
                users.postValue(response.body());
            }

            @Override
            public void onFailure(Call<List<Usuario>> call, Throwable t) {
                users.postValue(null);
            }
        });
        return users;
    }
}
