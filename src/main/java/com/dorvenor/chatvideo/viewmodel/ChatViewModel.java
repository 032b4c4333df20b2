/*
 * Registers socket listeners for public messages, private messages and live status. Each payload
 * is parsed from a JSON string with Gson, messages from blocked senders are dropped, and the rest
 * reach LiveData on the main thread. Private messages, sent and received, also go into a list
 * guarded by its own lock, which getMessagesPrivates copies. initSocketChat with closeSocketChat,
 * and initOnRoomLivesSocket with closeOnSocketLives, work as pairs, since SocketManager keeps
 * listeners across new sockets until they are removed. allLives is a one-shot REST fetch, apart
 * from the socket.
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
import com.dorvenor.chatvideo.model.Message;
import com.dorvenor.chatvideo.model.UserUpdateEvent;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.repository.UsuarioBloqueadoRepository;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import io.socket.emitter.Emitter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The chat of the current room over the socket: public messages ("sendMessage" / "message"), private
 * ones ("sendMessagePrivate" / "messagePrivate", kept for this session so history can merge them),
 * and the lives bar ("userLive" on/off events, and the list of users live now).
 */
public class ChatViewModel extends ViewModel {

    private static final String EVENT_SEND = "sendMessage";
    private static final String EVENT_SEND_PRIVATE = "sendMessagePrivate";
    private static final String EVENT_MESSAGE = "message";
    private static final String EVENT_MESSAGE_PRIVATE = "messagePrivate";
    private static final String EVENT_USER_LIVE = "userLive";

    private final Gson gson = new Gson();
    // Socket listeners run on the socket's thread; each value is set on the main thread in turn, so
    // no message is lost as postValue would lose all but the last of a burst.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the latest message. Observers see each one as it is set, and clearMessage sets
     * null, which observers also receive.
     */
    private final MutableLiveData<Message> incomingMessage = new MutableLiveData<>();
    private final MutableLiveData<UserUpdateEvent> eventUserUpdate = new MutableLiveData<>();
    private final List<Message> messagesPrivates = new ArrayList<>();
    private final UsuarioBloqueadoRepository usuarioBloqueadoRepository = new UsuarioBloqueadoRepository();

    /**
     * args[0] is cast to String, so the server must send the message as a JSON string, not as an
     * object.
     */
    private final Emitter.Listener onMessage = args -> receive(gson.fromJson((String) args[0], Message.class));

    private final Emitter.Listener onMessagePrivate = args -> {
        // The payload is parsed before the check because the block test needs the sender's id.
        Message message = gson.fromJson((String) args[0], Message.class);
        // receive repeats the same check, so a blocked sender's message is both left out of the
        // list and not shown.
        if (!isBlocked(message)) {
            synchronized (messagesPrivates) {
                messagesPrivates.add(message);
            }
        }
        receive(message);
    };

    private final Emitter.Listener onUserLive = args -> {
        UserUpdateEvent event = gson.fromJson((String) args[0], UserUpdateEvent.class);
        mainHandler.post(() -> eventUserUpdate.setValue(event));
    };

    // Messages of users I blocked are dropped, as in the history.
    private void receive(Message message) {
        if (!isBlocked(message)) {
            mainHandler.post(() -> incomingMessage.setValue(message));
        }
    }

    private boolean isBlocked(Message message) {
        // A sender counts as blocked when the repository returns an entry for that sender's id;
        // null means not blocked.
        return usuarioBloqueadoRepository.getUsuarioBloqueadoById(message.getSenderId()) != null;
    }

    public void initSocketChat() {
        // Calling this twice without closeSocketChat in between puts each listener in
        // SocketManager's registry twice.
        ChatApplication.getInstance().getSocketManager().on(EVENT_MESSAGE, onMessage);
        ChatApplication.getInstance().getSocketManager().on(EVENT_MESSAGE_PRIVATE, onMessagePrivate);
    }

    public void closeSocketChat() {
        ChatApplication.getInstance().getSocketManager().off(EVENT_MESSAGE, onMessage);
        ChatApplication.getInstance().getSocketManager().off(EVENT_MESSAGE_PRIVATE, onMessagePrivate);
    }

    public void sendMessage(Message message) {
        ChatApplication.getInstance().getSocketManager().emit(EVENT_SEND, gson.toJson(message));
    }

    public void sendMessagePrivate(Message message) {
        synchronized (messagesPrivates) {
            // The sent message is stored before emit, so it is in the list even when no socket
            // exists yet and the emit does nothing.
            messagesPrivates.add(message);
        }
        ChatApplication.getInstance().getSocketManager().emit(EVENT_SEND_PRIVATE, gson.toJson(message));
    }

    public LiveData<Message> getIncomingMessage() {
        return incomingMessage;
    }

    public void clearMessage() {
        // setValue must run on the main thread, and observers are handed null, which they have to
        // read as no new message.
        incomingMessage.setValue(null);
    }

    /**
     * The private messages sent and received so far; a copy, safe to read on any thread.
     */
    public List<Message> getMessagesPrivates() {
        synchronized (messagesPrivates) {
            // The copy is taken under the same lock the socket thread uses to add, so the caller
            // never sees the list mid-change.
            return new ArrayList<>(messagesPrivates);
        }
    }

    public void initOnRoomLivesSocket() {
        ChatApplication.getInstance().getSocketManager().on(EVENT_USER_LIVE, onUserLive);
    }

    public void closeOnSocketLives() {
        ChatApplication.getInstance().getSocketManager().off(EVENT_USER_LIVE, onUserLive);
    }

    public LiveData<UserUpdateEvent> getEventUserUpdate() {
        return eventUserUpdate;
    }

    public void setEventUserUpdateForced(UserUpdateEvent event) {
        // Feeds the same LiveData as the userLive listener, but at once through setValue, so it
        // must run on the main thread. It arrives ahead of socket events still waiting in
        // mainHandler.
        eventUserUpdate.setValue(event);
    }

    /**
     * The users live now; null when the backend can't be reached.
     */
    public LiveData<List<Usuario>> allLives() {
        MutableLiveData<List<Usuario>> lives = new MutableLiveData<>();
        // Each call makes a new LiveData that Retrofit's callback fills once; a non-2xx reply also
        // gives null.
        RetrofitClient.getRetrofitInstance().create(ChatService.class).getLives().enqueue(new Callback<List<Usuario>>() {
            @Override
            public void onResponse(Call<List<Usuario>> call, Response<List<Usuario>> response) {
                lives.postValue(response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<List<Usuario>> call, Throwable t) {
                lives.postValue(null);
            }
        });
        return lives;
    }
}
