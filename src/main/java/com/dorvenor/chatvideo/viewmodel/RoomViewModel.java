/*
 * Holds a Retrofit service and the shared SocketManager for the view model's life. Between
 * initOnRoomUsersSocket and closeOnSocket, each "roomsList" payload is parsed into a
 * RoomUpdateEvent and set on the main thread. getRooms and createRoom each return a new LiveData
 * that Retrofit fills once. changeRoom only emits, and the reply is handled elsewhere.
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
import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Room;
import com.dorvenor.chatvideo.model.RoomUpdateEvent;
import com.dorvenor.chatvideo.utils.SocketManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import io.socket.emitter.Emitter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The room list (REST), rooms created and deleted while it shows (socket "roomsList"), creating a
 * room and changing to one (socket "changeRoom"; the server answers "joinedRoom", which
 * ChatApplication handles).
 */
public class RoomViewModel extends ViewModel {

    /**
     * Created once when the view model is built, so every call from this view model goes through
     * the same service.
     */
    private final ChatService chatService = RetrofitClient.getRetrofitInstance().create(ChatService.class);
    private final SocketManager socketManager = ChatApplication.getInstance().getSocketManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<RoomUpdateEvent> eventRoomUpdate = new MutableLiveData<>();

    // Each event is set on the main thread in turn, so two quick events are both delivered.
    private final Emitter.Listener onRoomsList = args -> {
        RoomUpdateEvent event = new Gson().fromJson((String) args[0], RoomUpdateEvent.class);
        mainHandler.post(() -> eventRoomUpdate.setValue(event));
    };

    public void initOnRoomUsersSocket() {
        socketManager.on("roomsList", onRoomsList);
    }

    public void closeOnSocket() {
        socketManager.off("roomsList", onRoomsList);
    }

    public LiveData<RoomUpdateEvent> getEventRoomUpdate() {
        return eventRoomUpdate;
    }

    /**
     * The rooms as a list RoomsAdapter may change in place; null when the server can't be reached.
     */
    public LiveData<List<Room>> getRooms() {
        MutableLiveData<List<Room>> rooms = new MutableLiveData<>();
        chatService.getRooms().enqueue(new Callback<List<Room>>() {
            @Override
            public void onResponse(Call<List<Room>> call, Response<List<Room>> response) {
                // The body is copied into an ArrayList so the adapter can add and remove items
                // whatever list Retrofit returned. A non-2xx reply has no body and so also gives
                // null.
                rooms.postValue(response.body() != null ? new ArrayList<>(response.body()) : null);
            }

            @Override
            public void onFailure(Call<List<Room>> call, Throwable t) {
                rooms.postValue(null);
            }
        });
        return rooms;
    }

    public LiveData<Result<Room>> createRoom(String ownerUserId, String name) {
        MutableLiveData<Result<Room>> result = new MutableLiveData<>();
        chatService.createRoom(ownerUserId, name).enqueue(new Callback<Result<Room>>() {
            @Override
            public void onResponse(Call<Result<Room>> call, Response<Result<Room>> response) {
                // A reply without a body becomes the error "http_" plus the status, for example
                // "http_500", in lower case, unlike PerfilViewModel's "HTTP 500".
                result.postValue(response.body() != null ? response.body() : Result.error("http_" + response.code()));
            }

            @Override
            public void onFailure(Call<Result<Room>> call, Throwable t) {
                result.postValue(Result.error(t.getMessage()));
            }
        });
        return result;
    }

    public void changeRoom(String roomId) {
        // Only the room id is sent. No local state changes here, so the screen learns of the
        // switch only through the server's answer.
        socketManager.emit("changeRoom", roomId);
    }
}
