/*
 * Holds the app's process-wide state: the signed-in user, the current room and a stream of room
 * updates as LiveData, plus the socket manager, database and connection-status repository built in
 * onCreate. Socket events reach listeners that initSocket registers; each one parses the JSON
 * payload with Gson and posts the result into the LiveData, so observers receive it on the main
 * thread. onCreate must run before getInstance or the getters return non-null objects, and
 * initSocket needs the socketManager it creates. A lifecycle callback reconnects the socket
 * whenever an activity starts while it is disconnected.
 */
package com.dorvenor.chatvideo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.model.Config;
import com.dorvenor.chatvideo.model.Room;
import com.dorvenor.chatvideo.model.UserUpdateEvent;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.repository.ConnectionStatusRepository;
import com.dorvenor.chatvideo.repository.UsuarioRepository;
import com.dorvenor.chatvideo.utils.SocketManager;
import com.google.gson.Gson;

import io.socket.emitter.Emitter;

public class ChatApplication extends Application {

    private MutableLiveData<Usuario> usuario = new MutableLiveData<>();
    private Config config;
    private MutableLiveData<Room> currentRoom = new MutableLiveData<>();
    /**
     * Plain copy of the current room, kept because postValue is asynchronous:
     * currentRoom.getValue() may still hold the previous room just after a post, so onRoomUpdated
     * compares ids against this field.
     */
    private Room currentRoomLocal;
    private SocketManager socketManager;
    private static ChatApplication instance;
    private AppDatabase appDatabase;
    private Handler handler;
    private Runnable disconnectRunnable;
    private ConnectionStatusRepository connectionStatusRepository;
    private MutableLiveData<Room> updateRoom = new MutableLiveData<>();

    private Emitter.Listener onJoinedRoom = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            // The first event argument must be a JSON string; any other type makes the cast throw.
            Room mRoom = new Gson().fromJson((String) objects[0], Room.class);
            setCurrentRoom(mRoom);
        }
    };

    private Emitter.Listener onRoomUpdated = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            Room mRoom = new Gson().fromJson((String) objects[0], Room.class);
            // The current room is replaced only when the update has the same id, so an update to
            // room "B" while in room "A" leaves currentRoom alone. Every update, matching or not,
            // still goes to updateRoom.
            if(currentRoomLocal != null) {
                if(currentRoomLocal.getId().equals(mRoom.getId())) {
                    setCurrentRoom(mRoom);
                }
            }
            updateRoom.postValue(mRoom);
        }
    };

    private Emitter.Listener onUserMeUpdated = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            // The payload wraps the user in an update event; only its user is kept and posted.
            Usuario mUsuario = new Gson().fromJson((String) objects[0], UserUpdateEvent.class).getUser();
            setUsuario(mUsuario);
        }
    };

    public static ChatApplication getInstance() {
        return instance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }

    public ConnectionStatusRepository getConnectionStatusRepository() {
        return connectionStatusRepository;
    }

    public SocketManager getSocketManager() {
        return socketManager;
    }

    public void desconectarSocket() {
        socketManager.disconnect();
    }

    /**
     * user must be non-null with an id, because that id becomes the name of the event carrying
     * this user's own updates.
     */
    public void initSocket(Usuario user) {

        socketManager.initSocket(user);
        socketManager.on("joinedRoom", onJoinedRoom);
        socketManager.on("roomUpdated", onRoomUpdated);
        socketManager.on(user.getId(), onUserMeUpdated);
    }

    public MutableLiveData<Usuario> getUsuario() {
        return usuario;
    }

    public Config getConfig() {
        return config;
    }

    public LiveData<Room> getCurrentRoom() {
        return currentRoom;
    }

    public MutableLiveData<Room> getUpdateRoom() {
        return updateRoom;
    }

    public void setUsuario(Usuario u) {
        // Because postValue delivers later on the main thread, getUsuario().getValue() right after
        // this call can still return the old user.
        usuario.postValue(u);
    }

    public void setConfig(Config c) {
        config = c;
    }

    /**
     * The local field is set first and synchronously, so a room update arriving before the post is
     * delivered already compares against the new room.
     */
    public void setCurrentRoom(Room r) {
        currentRoomLocal = r;
        currentRoom.postValue(currentRoomLocal);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the other fields, so getInstance returns this object from here on; before
        // onCreate it returns null.
        instance = this;

        socketManager = new SocketManager();
        connectionStatusRepository = new ConnectionStatusRepository(socketManager);
        appDatabase = AppDatabase.getDatabase(this);
        handler = new Handler(Looper.getMainLooper());
        // Posted for 60 s after an activity stops; currently does nothing.
        disconnectRunnable = () -> {
        };
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Cancels every pending copy of the runnable posted by stopped activities, so
                // stopping one activity and starting another within 60 s leaves nothing scheduled.
                handler.removeCallbacks(disconnectRunnable);
                // Connects only when the socket is not already connected, so starting several
                // activities does not reconnect each time.
                if(socketManager != null && !socketManager.isConnected()) {
                    socketManager.connect();
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Each stopped activity posts another copy; the next activity start removes them
                // all.
                handler.postDelayed(disconnectRunnable, 60000);
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

    /**
     * Requires usuario to already hold a user, since its value is read directly and a null value
     * throws. Each call builds a new repository and observer, which stays active only while lf's
     * lifecycle allows; null results are ignored, so the current user is never cleared here.
     */
    public void actualizarme(LifecycleOwner lf) {
        UsuarioRepository repository = new UsuarioRepository();
        repository.findOrCreateByAAID(usuario.getValue().getAAID()).observe(lf, new Observer<Usuario>() {
            @Override
            public void onChanged(Usuario usuario) {
                if(usuario != null) {
                    setUsuario(usuario);
                }
            }
        });
    }
}
