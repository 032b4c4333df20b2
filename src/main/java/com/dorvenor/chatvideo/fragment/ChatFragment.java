/*
 * Runs a room chat screen. It loads a room's history over HTTP, appends live messages from
 * ChatViewModel, and sends text, GIF or sticker, photo and voice messages through enviarMensaje.
 * That method treats a leading "@name" as a private send and appends the message to the list at
 * once. Socket calls follow the lifecycle: initOnRoomLivesSocket in onCreateView pairs with
 * closeOnSocketLives in onDestroyView, or in onResume when the lives preference is off.
 * initSocketChat in onResume pairs with closeSocketChat in onPause. Users whose nickname starts
 * with "guest" get the rename dialog instead of a text, photo or voice send. AdMob counters decide
 * when an interstitial interrupts GIF, photo and profile actions.
 */
package com.dorvenor.chatvideo.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.belvatix.audiorecorder.uikit.VoiceSenderDialog;
import com.belvatix.audiorecorder.worker.AudioRecordListener;
import com.dorvenor.chatvideo.BuildConfig;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.activity.MainActivity;
import com.dorvenor.chatvideo.adapter.ChatLiveAdapter;
import com.dorvenor.chatvideo.adapter.MessagesAdapter;
import com.dorvenor.chatvideo.api.ChatService;
import com.dorvenor.chatvideo.api.RetrofitClient;
import com.dorvenor.chatvideo.dialog.UserDialog;
import com.dorvenor.chatvideo.model.AudioUploadResponse;
import com.dorvenor.chatvideo.model.Message;
import com.dorvenor.chatvideo.model.Room;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.utils.AdMob;
import com.dorvenor.chatvideo.utils.Preferences;
import com.dorvenor.chatvideo.utils.wordFilter;
import com.dorvenor.chatvideo.viewmodel.ChatViewModel;
import com.dorvenor.chatvideo.viewmodel.PerfilViewModel;
import com.giphy.sdk.core.GPHCore;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.RenditionType;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import com.giphy.sdk.ui.drawables.ImageFormat;
import com.giphy.sdk.ui.themes.GPHTheme;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hendraanggrian.appcompat.socialview.widget.SocialEditText;
import com.melvora.data.media.MiMedia;
import com.melvora.domain.media.LassiOption;
import com.melvora.domain.media.MediaType;
import com.melvora.presentation.builder.Lassi;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the AudioRecordListener handed to VoiceSenderDialog, and only onAudioReady does
 * work. GIF picks are handled by the separate listener built in launchGiphy, so the
 * GifSelectionListener methods implemented here stay empty.
 */
public class ChatFragment extends Fragment implements  GiphyDialogFragment.GifSelectionListener, AudioRecordListener {

    // Declaración de vistas y variables miembro

    ChatViewModel chatViewModel;
    /**
     * Horizontal strip of users who are live. onResume shows or hides it according to the lives
     * preference.
     */
    private RecyclerView rvLives;
    private ChatLiveAdapter chatLiveAdapter;
    /**
     * Last room emitted by getCurrentRoom, and null until the first emission. That null is what
     * makes only the first emission fetch history in onCreateView. onResume refetches history for
     * whatever room this holds.
     */
    private Room roomLocal;
    private TextView unread_messages_badge;
    /**
     * Jump-to-latest button. It is visible only while the unread badge shows a positive count.
     */
    private ImageView scroll_to_bottom;

    private int unreadMessagesCount = 0; // Contador para mensajes no leídos
    /**
     * Keeps showChangeUsernameDialog from stacking a second rename dialog. It is set after show
     * and cleared on cancel, on success, or on an error that closes the dialog.
     */
    private boolean setUserNameDialogOpen = false;
    private LinearLayout layoutError;
    private TextView silencedTextView;
    private LinearLayout layoutMessage;
    private ImageView btnActualizarme;
    private static final int NUM_DIF_MENSAJES = 3; // Número total de mensajes anteriores a comparar
    /**
     * Recent filtered texts used for the duplicate check in sendMSG. An entry is added after each
     * send, and the oldest is dropped once the size reaches NUM_DIF_MENSAJES. That leaves at most
     * two between sends: after "a", "b", "c" the list is ["b", "c"].
     */
    private List<String> mensajesSpam;
    /**
     * Minimum gap in milliseconds between two text sends, measured from lastMensajeDate.
     */
    private static final int NUM_DIF_MILISECOND_SPAM = 1500;
    /**
     * Time of the last text actually sent. It is null until the first send, which lets the first
     * message through without a wait.
     */
    private Long lastMensajeDate;

    /**
     * Package-level so RoomMessagesCallback and MergeMessagesRunnable can replace its contents.
     * The adapter was given this same list object, so every change here must be followed by a
     * matching notify call.
     */
    List<Message> messagesList;
    MessagesAdapter messagesAdapter;
    private SocialEditText messageInputEditText;
    private ImageView sendMessageButton, recordButton, btnAddPic,btnAddGif;
    /**
     * Package-level so MergeMessagesRunnable can scroll it after loading history.
     */
    RecyclerView messagesRecyclerView;
    /**
     * Passed to the multiple-permissions launcher by the record button. processPermissionsResult
     * reads only the RECORD_AUDIO entry of the result.
     */
    private final String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Registered in onCreateView with ForwardingCallback, which reaches processPermissionsResult
     * through handlePermissionsResult.
     */
    private ActivityResultLauncher<String[]> requestPermissionsLauncher;
    /**
     * gifTimerDone true means the next GIF pick may be sent. isGifTimerRunning stops a second 6000
     * ms reset from being scheduled while one is pending.
     */
    private boolean gifTimerDone = true;
    private boolean isGifTimerRunning = false;
    /**
     * Upload animation for photos. It is started in onGalleryResult and hidden in each OkHttp
     * callback of the upload.
     */
    private LottieAnimationView upload_progress;
    /**
     * Registered at the end of onCreateView. Its result reaches onGalleryResult through
     * CallbackForwarder and handleGalleryResult.
     */
    private ActivityResultLauncher<Intent> galleryLauncher;
    // Agrega una bandera para controlar el estado del diálogo
    private boolean dialogUserOpen = false;
    private static final long GIF_DELAY = 4000; // Retraso de 4000ms (4 segundos)
    Pattern pattern = Pattern.compile("(?:^|\\s)@([^:\\s]+)");

    @Override
    public void onReadyForRecord() {


    }

    /**
     * VoiceSenderDialog calls this with the recorded file's path. A missing or empty file is
     * ignored. Recordings under 3000 ms only get a toast. Longer ones are uploaded as multipart
     * field "file", and the path in the response becomes an audio message.
     */
    @Override
    public void onAudioReady(@androidx.annotation.Nullable String path) {
        File recordedFile = new File(path);

        if (recordedFile.exists() && recordedFile.length() > 0) {
            // The player is created only to read the duration and is released right after.
            MediaPlayer player = MediaPlayer.create(requireContext(), Uri.fromFile(recordedFile));
            long fileDuration = player.getDuration();
            player.release();

            if (fileDuration < 3000) {
                Toast.makeText(requireContext(), getString(R.string.audio_too_short), Toast.LENGTH_SHORT).show();
            } else {
                RequestBody requestFile = RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), recordedFile);
                // The file keeps its own name in the multipart part.
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", recordedFile.getName(), requestFile);

                // A ChatService proxy is created for each upload from RetrofitClient's Retrofit
                // instance.
                ChatService chatService = RetrofitClient.getRetrofitInstance().create(ChatService.class);
                retrofit2.Call<AudioUploadResponse> call = chatService.uploadAudio(body);
                call.enqueue(new retrofit2.Callback<AudioUploadResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<AudioUploadResponse> call, retrofit2.Response<AudioUploadResponse> response) {
                        if (response.isSuccessful()) {
                            Usuario user=ChatApplication.getInstance().getUsuario().getValue();

                            // Enviar mensaje de audio
                            Message msg = new Message(user.getNickname(), user.getId(), user.getPicURL(), "", Message.MessageType.OUTGOING, user.getColorMessage());
                            // The content stays empty, so enviarMensaje's leading-@ check never
                            // makes an audio message private. The path returned by the upload is
                            // stored as the audio URL.
                            msg.setAudioUrl(response.body().getPath());
                            msg.setContentType(Message.ContentType.AUDIO);
                            msg.setPais(user.getCountry());
                            enviarMensaje(msg);
                        } else if (getContext() != null) {
                            Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<AudioUploadResponse> call, Throwable t) {
                        // Mostrar un Toast con el mensaje de error en caso de fallo de red
                        if (getContext() != null) {
                            Toast.makeText(getContext(), getString(R.string.network_error) + ": " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRecordFailed(@androidx.annotation.Nullable String message) {

    }

    /**
     * Reached only after RECORD_AUDIO is granted. Guests get the rename dialog. Everyone else gets
     * a VoiceSenderDialog whose listener is this fragment, so the finished recording arrives in
     * onAudioReady.
     */
    private void openRecordDialog(){
        Usuario user = ChatApplication.getInstance().getUsuario().getValue();
        assert user != null;
        if(user.getNickname().startsWith("guest")){
            showChangeUsernameDialog();
        } else {
            VoiceSenderDialog exampleDialog = new VoiceSenderDialog(ChatFragment.this);
            exampleDialog.setBeepEnabled(true);
            exampleDialog.show(getChildFragmentManager(), "VOICE");
        }
    }

    // Método para obtener imágenes locales con LASSI
    private void selectPhoto() {
        // Guests are sent to the rename dialog. Everyone else gets a camera-or-gallery picker
        // limited to one image, wrapped in a chooser and launched through galleryLauncher.
        Usuario user = ChatApplication.getInstance().getUsuario().getValue();
        assert user != null;
        if(user.getNickname().startsWith("guest")){
            showChangeUsernameDialog();
        }else {


            Intent intent = new Lassi(requireContext())
                    .with(LassiOption.CAMERA_AND_GALLERY) // Change Type
                    .setMaxCount(1)
                    .setGridSize(2)
                    .setMediaType(MediaType.IMAGE) // Change MediaType
                    .setGalleryBackgroundColor(R.color.white)
                    .setStatusBarColor(R.color.secondary_color)
                    .setToolbarColor(R.color.secondary_color)
                    .setToolbarResourceColor(R.color.white)
                    .setProgressBarColor(R.color.primary_color)
                    .setPlaceHolder(R.color.primary_color)
                    .setErrorDrawable(R.color.white)
                    .enableFlip()
                    .enableRotate()
                    .setSelectionDrawable(R.color.primary_color)
                    .build();
            galleryLauncher.launch(Intent.createChooser(intent, ""));
        }
    }



    // Método para enviar mensajes
    private void sendMSG() {
        // Called by the send button and by the keyboard action. For a guest it opens the rename
        // dialog and sends nothing.
        Usuario user = ChatApplication.getInstance().getUsuario().getValue();
        assert user != null;
        if(user.getNickname().startsWith("guest")){
            showChangeUsernameDialog();
        }else {
            // Rate limit example: after a send at t=10,000 ms, a try at t=11,000 fails the test
            // 10,000 <= 9,500, so the input is cleared and nothing is sent. At t=11,500 the test
            // passes. Only real sends move lastMensajeDate, so dropped tries don't extend the
            // wait.
            if (lastMensajeDate == null || lastMensajeDate <= (System.currentTimeMillis() - NUM_DIF_MILISECOND_SPAM)) {
                // The trimmed text is word-filtered once (the filter keeps its length, so empty
                // input stays empty) and compared case-insensitively against recent sends, kept
                // filtered. On a match the input is cleared and nothing is sent.
                String mensaje = wordFilter.filterTextChat(messageInputEditText.getText().toString().trim());
                for (String msg : mensajesSpam) {
                    if (msg.equalsIgnoreCase(mensaje)) {
                        messageInputEditText.setText("");
                        return;
                    }
                }

                // Whitespace-only input becomes an empty string, so nothing is sent and the field
                // is left as it is.
                if (!mensaje.isEmpty()) {

                    Usuario usuario= ChatApplication.getInstance().getUsuario().getValue();
                    assert usuario != null;
                    Message message = new Message(usuario.getNickname(), usuario.getId(), usuario.getPicURL(),   mensaje,
                            Message.MessageType.OUTGOING, usuario.getColorMessage());
                    message.setPais(usuario.getCountry());
                    enviarMensaje(message);
                    mensajesSpam.add(mensaje);
                    if (mensajesSpam.size() >= NUM_DIF_MENSAJES) {
                        mensajesSpam.remove(0);
                    }
                    messageInputEditText.setText("");
                    // Taken after the send, so the 1500 ms window starts from this moment.
                    lastMensajeDate=System.currentTimeMillis();
                }
            } else messageInputEditText.setText("");
        }
    }

    /**
     * When a room is already known, its history is fetched again, so messages that arrived while
     * paused appear after resuming. getLives attaches the lives observer again. When the lives
     * preference is off, the strip is hidden and the lives socket is closed.
     */
    @Override
    public void onResume(){
        super.onResume();
        Usuario usuario = ChatApplication.getInstance().getUsuario().getValue();
        // Color.parseColor throws IllegalArgumentException on strings it cannot parse, so the
        // user's message color must use a form it accepts, such as "#RRGGBB".
        messageInputEditText.setTextColor(Color.parseColor(usuario.getColorMessage()));
        if(roomLocal!=null){
            getMessagesRoom(roomLocal);
        }
        chatViewModel.initSocketChat();
        getLives();
        if( Preferences.getPrefLives(requireContext())){
            rvLives.setVisibility(View.VISIBLE);
        }else{
            rvLives.setVisibility(View.GONE);
            chatViewModel.closeOnSocketLives();

        }

    }

    // Redimensiona si hace falta, comprime en JPEG y codifica la imagen en Base64
    private String encodeImage(Bitmap bitmap) {
        // Only the width triggers resizing. The scale keeps the aspect ratio and fits both sides
        // within 800 px. 1600x1200 gives min(0.5, 0.667) = 0.5, so 800x600. 1000x2000 gives
        // min(0.8, 0.4) = 0.4, so 400x800. A 600x2000 image keeps its size.
        int maxSize = 800;

        // Comprueba si el ancho de la imagen es mayor que el tamaño máximo
        if (bitmap.getWidth() > maxSize) {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            float scaleRatio = Math.min(maxSize / (float) originalWidth, maxSize / (float) originalHeight);

            int scaledWidth = (int) (originalWidth * scaleRatio);
            int scaledHeight = (int) (originalHeight * scaleRatio);

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            scaledBitmap.recycle(); // Recicla el mapa de bits escalado
            bitmap.recycle(); // Recicla el mapa de bits original
            // Base64.DEFAULT inserts line breaks in the output; JSONObject escapes them when the
            // body is serialized.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } else {
            // No es necesario redimensionar; simplemente comprime y codifica la imagen
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, byteArrayOutputStream);
            bitmap.recycle(); // Recicla el mapa de bits original
            byte[] bytes = byteArrayOutputStream.toByteArray();
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        }
    }

    private void enviarMensaje(Message msg){
        Pattern pattern = Pattern.compile("^@[^\\s]+");
        Matcher matcher = pattern.matcher(msg.getContent());
        if (matcher.find()) {
            msg.setReceptorPrivate(matcher.group(0));
            msg.setPrivate(true);

            //CHEQUEO DE LIKES MINIMOS PARA ENVIAR PM
            Usuario user = ChatApplication.getInstance().getUsuario().getValue();
            assert user != null;
            // With a threshold of 10, a user with 9 likes is refused and one with 10 passes.
            if (user.getLikes() < ChatApplication.getInstance().getConfig().getLikes_sendPM()) {
                Toasty.info(requireContext(), ChatApplication.getInstance().getConfig().getLikes_sendPM() + " " + getString(R.string.likes_sendPM), Toast.LENGTH_SHORT, true).show();
                return;
            }else {
                //ENVIO PM 
                chatViewModel.sendMessagePrivate(msg);
            }
        } else {
            // Mensaje no privado
            chatViewModel.sendMessage(msg);

        }
        // The message is shown at once, before any reply from the server. Unlike
        // onIncomingMessage, this path doesn't trim the list to 200.
        messagesList.add(msg);
        messagesAdapter.notifyItemInserted(messagesList.size() - 1);
        messagesRecyclerView.scrollToPosition(messagesList.size() - 1);

    }
    // Método para obtener mensajes de la sala
    private void getMessagesRoom(Room room) {
        // The history request runs asynchronously. RoomMessagesCallback filters it, merges in the
        // private messages, sorts the result and replaces the list.
        ChatService chatService = RetrofitClient.getRetrofitInstance().create(ChatService.class);
        retrofit2.Call<List<Message>> call = chatService.getMessagesRoom(room.getId());
        call.enqueue(new RoomMessagesCallback(this));
    }

    private void processPermissionsResult(Map<String, Boolean> result) {
        // A missing entry counts as denied, because Boolean.TRUE.equals(null) is false.
        Boolean audioPermission = result.get(Manifest.permission.RECORD_AUDIO);

        if (Boolean.TRUE.equals(audioPermission)) {
            openRecordDialog();
        } else {
            Toasty.error(requireContext(), R.string.perm_explain_audio, Toast.LENGTH_SHORT, false).show();
        }
    }

    // Método para desplazarse hasta el final de la lista de mensajes
    private void scrollToBottom(View v) {
        // Jumps without animation. The scroll listener clears the unread count once the last item
        // is fully visible.
        int lastItemPosition = messagesList.size() - 1;
        messagesRecyclerView.scrollToPosition(lastItemPosition);
    }

    // Este método se invocará cuando se reciba un nuevo mensaje
    private void onIncomingMessage(Message message) {

        // Null values from the incoming-message LiveData are ignored.
        if (message == null) {
            return;
        }
        // Verifica si el RecyclerView está en la parte inferior antes de agregar el mensaje
        boolean isAtBottom = ((LinearLayoutManager) messagesRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == messagesList.size() - 1;



        // Si se alcanzó el límite de mensajes, elimina el mensaje más antiguo
        if (messagesList.size() >= 200) {
            // At most 200 messages are kept. At 200 the oldest is removed before the new one is
            // added, so the size stays 200. The bottom check above ran before this change, against
            // the old last index.
            messagesList.remove(0);
            messagesAdapter.notifyItemRemoved(0);
        }
        // Agrega el nuevo mensaje a la lista original
        messagesList.add(message);


        // Notifica al adaptador sobre el cambio en la lista original
        messagesAdapter.notifyItemInserted(messagesList.size() - 1);

        // Si estamos al final, desplaza el RecyclerView hacia arriba para mostrar el nuevo mensaje
        if (isAtBottom) {
            messagesRecyclerView.scrollToPosition(messagesList.size() - 1);
        } else {
            // Actualiza el contador de mensajes no leídos
            unreadMessagesCount++;
            // Counts only messages that arrive while the user is scrolled up. The counter keeps
            // growing past 99, even though the badge shows at most 99.
            updateUnreadMessagesBadge(unreadMessagesCount);
        }
    }

    /**
     * Reads the first MiMedia from the picker's "selected_media" extra and decodes it to a bitmap.
     * encodeImage re-encodes it, and the result is posted as JSON {"name", "image"} to BACKEND_URL
     * + "api/mod_photo". The numeric "code" in the reply decides the outcome. Code 1 with a "url"
     * field sends an image message. Codes 0, 2, 3, 4 and 5 show the matching moderation text.
     */
    private void onGalleryResult(@NonNull ActivityResult result) {

        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            upload_progress.setVisibility(View.VISIBLE);
            upload_progress.setProgress(0);
            upload_progress.playAnimation();
            Intent data = result.getData();
            if (data != null) {
                Serializable selectedMedia = data.getSerializableExtra("selected_media");
                // getSerializableExtra returns an untyped Serializable. Only a non-empty list
                // whose first item is a MiMedia is accepted, and its items are then cast one by
                // one.
                if (selectedMedia instanceof ArrayList<?>) {
                    ArrayList<?> mediaList = (ArrayList<?>) selectedMedia;
                    if (!mediaList.isEmpty() && mediaList.get(0) instanceof MiMedia) {
                        ArrayList<MiMedia> selectedMediaList = new ArrayList<>();
                        for (Object item : mediaList) {
                            selectedMediaList.add((MiMedia) item);
                        }
                        // Obtén la ruta de la imagen seleccionada
                        String imagePath = selectedMediaList.get(0).getPath();
                        // Crea un objeto File desde la ruta proporcionada
                        File file = new File(imagePath);

                        // The path is wrapped as a file Uri so the content resolver can open it.
                        Uri imageUri = Uri.fromFile(file);
                        try {
                            InputStream imageStream = getContext().getContentResolver().openInputStream(imageUri);
                            final Bitmap imgStore = BitmapFactory.decodeStream(imageStream);
                            imageStream.close();
                            String imgForSend = encodeImage(imgStore);
                            imgStore.recycle(); // Libera memoria después de codificar

                            try {
                                // Construye el objeto de solicitud con base64 de la imagen
                                JSONObject objPhoto = new JSONObject();
                                // The name is the current time in milliseconds, written as a
                                // decimal string.
                                objPhoto.put("name", String.valueOf(Calendar.getInstance().getTimeInMillis()));
                                objPhoto.put("image", imgForSend);

                                // Realiza la solicitud HTTP usando OkHttp
                                OkHttpClient okHttpClient = new OkHttpClient();

                                RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), objPhoto.toString());

                                Request request = new Request.Builder()
                                        .url(BuildConfig.BACKEND_URL + "api/mod_photo")
                                        .post(requestBody)
                                        .build();

                                // OkHttp callbacks run off the main thread. Every view and toast
                                // update below is posted through runOnUiThread. The answer may come
                                // after the user has left the chat, so the callbacks use the activity
                                // and not this fragment's context.
                                Activity activity = requireActivity();
                                // FirebasePerfOkHttpClient.enqueue adds Firebase Performance
                                // network tracing around the call and otherwise queues it like
                                // Call.enqueue.
                                FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new Callback() {
                                    @Override
                                    public void onFailure(@NonNull Call call, @NonNull IOException e) {

                                        // Manejar el error de la solicitud
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toasty.error(activity, "Error: " + e.getMessage(), Toast.LENGTH_SHORT, false).show();
                                                upload_progress.pauseAnimation();
                                                upload_progress.setVisibility(View.GONE);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                        Gson gson = new Gson();
                                        JsonObject jsonObject;
                                        int code;
                                        try {
                                            jsonObject = gson.fromJson(response.body().string(), JsonObject.class);
                                            code = jsonObject.get("code").getAsInt();
                                        } catch (RuntimeException e) {
                                            // An error status's page, or a reply without a numeric
                                            // "code", fails the upload as a network error does.
                                            onFailure(call, new IOException("HTTP " + response.code()));
                                            return;
                                        }

                                        Log.d("ChatDebug", "Response Code: " + code + " Message: " + jsonObject.get("message"));

                                        String mensaje = "";
                                        // Success needs both code 1 and a "url" field. Anything
                                        // else takes the error branch below.
                                        if (code == 1 && jsonObject.has("url")) {
                                            String image_url =  jsonObject.get("url").getAsString();
                                            // The message is built on the UI thread because
                                            // enviarMensaje updates the adapter and the
                                            // RecyclerView.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    upload_progress.pauseAnimation();
                                                    upload_progress.setVisibility(View.GONE);

                                                    Usuario user=ChatApplication.getInstance().getUsuario().getValue();
                                                    assert user != null;
                                                    Message msg = new Message(user.getNickname(), user.getId(), user.getPicURL(), "", Message.MessageType.OUTGOING, user.getColorMessage());
                                                    msg.setImageUrl(image_url);
                                                    msg.setContentType(Message.ContentType.IMAGE);
                                                    msg.setPais(user.getCountry());
                                                    enviarMensaje(msg);

                                                }
                                            });
                                        } else {
                                            // Maps the server's moderation codes to localized
                                            // reasons.
                                            switch (code) {
                                                case 0:
                                                    mensaje = activity.getString(R.string.invalid_pic);
                                                    break;
                                                case 2:
                                                    mensaje = activity.getString(R.string.face_not_det);
                                                    break;
                                                case 3:
                                                    mensaje = activity.getString(R.string.nat_text_found);
                                                    break;
                                                case 4:
                                                    mensaje = activity.getString(R.string.art_text_found);
                                                    break;
                                                case 5:
                                                    mensaje = activity.getString(R.string.nsfw_found);
                                                    break;
                                            }
                                            String finalMensaje = mensaje;
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    upload_progress.pauseAnimation();
                                                    upload_progress.setVisibility(View.GONE);
                                                    Toasty.error(activity, finalMensaje, Toast.LENGTH_SHORT, false).show();

                                                }
                                            });
                                        }

                                    }
                                });
                            } catch (JSONException e) {
                                Toasty.error(requireContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT, false).show();

                            }
                        } catch (IOException e) {
                            // A file that cannot be opened or read is rethrown unchecked, so the app
                            // crashes instead of showing an error.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }

    }

    /**
     * Modal rename dialog for guests, guarded by setUserNameDialogOpen. Accept stays disabled
     * until the typed name uses only allowed characters and has at least 6 of them. Pressing
     * Accept runs the word filter on the name and asks PerfilViewModel to update the nickname. On
     * success the returned user is stored in ChatApplication.
     */
    private void showChangeUsernameDialog() {
        if (!setUserNameDialogOpen) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_change_username, null);
            builder.setView(dialogView);

            EditText editTextUsername = dialogView.findViewById(R.id.edit_text_username);
            TextView gen_uname = dialogView.findViewById(R.id.gen_uname);
            Button buttonAccept = dialogView.findViewById(R.id.button_accept);
            Button buttonCancel = dialogView.findViewById(R.id.button_cancel);

            // Inicialmente, el botón Aceptar está desactivado y gris.
            buttonAccept.setEnabled(false);
            buttonAccept.setBackgroundColor(getResources().getColor(R.color.accept_button_bg_gray));

            // Crea el AlertDialog
            AlertDialog dialog = builder.create();
            // The dialog cannot be cancelled, so it closes only through its buttons or a finished
            // update.
            dialog.setCancelable(false);

            // Evitar el autocopiado
            editTextUsername.setLongClickable(false);
            editTextUsername.setTextIsSelectable(false);
            editTextUsername.setRawInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            // Verificar el username mientras se escribe
            editTextUsername.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    String username = editTextUsername.getText().toString();
                    // Allowed characters are ASCII letters, the digits 1 to 9, and ~ ! $ # _ ) ( }
                    // + = { ] [. "ana_22" matches, while "ana 22" fails on the space.
                    if (username.matches("^[a-zA-Z1-9~!$#_)(}+={\\]\\[]+")) {
                        // El nombre de usuario es válido
                        System.out.println("====> VALID USERNAME! " + username);
                        gen_uname.setTextColor(getResources().getColor(R.color.green_text));
                        if (editTextUsername.length() >= 6) {
                            // Habilita el botón Aceptar y cambia su color.
                            buttonAccept.setEnabled(true);
                            buttonAccept.setBackgroundColor(getResources().getColor(R.color.accept_button_bg));
                        }
                    } else {
                        // El nombre de usuario no es válido (contiene caracteres no permitidos, como un espacio)
                        System.out.println("====> ~~~~~ USERNAME IS INVALID! " + username);
                        gen_uname.setTextColor(getResources().getColor(R.color.red_text));
                        buttonAccept.setEnabled(false);
                        buttonAccept.setBackgroundColor(getResources().getColor(R.color.accept_button_bg_gray));
                    }
                    if (editTextUsername.length() == 0) {
                        gen_uname.setText("");
                    }
                    if (editTextUsername.length() > 0) {
                        // The preview shows the typed name with "@" in front, for example
                        // "@ana_22".
                        gen_uname.setText("@" + s);
                    }
                    // This runs after the validity branch and overrides it. "abc" is valid and
                    // turns the preview green but stays disabled here, while "abcdef" stays
                    // enabled.
                    if (editTextUsername.length() < 6) {
                            // Deshabilita el botón Aceptar y cambia su color a gris.
                            buttonAccept.setEnabled(false);
                            buttonAccept.setBackgroundColor(getResources().getColor(R.color.accept_button_bg_gray));
                    }
                }
            });




            // Configura el botón Aceptar dentro del diálogo
            buttonAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Filtra si encuentra un nombre raro o palabrotas
                    String username = wordFilter.filterText(editTextUsername.getText().toString());
                    // Writing the filtered name back fires the text watcher, which may enable
                    // Accept again. The next two lines disable it, so a second tap can't start
                    // another update while this one is pending.
                    editTextUsername.setText(username);

                    buttonAccept.setEnabled(false);
                    buttonAccept.setBackgroundColor(getResources().getColor(R.color.accept_button_bg_gray));
                    PerfilViewModel perfilViewModel = new ViewModelProvider(requireActivity()).get(PerfilViewModel.class);

                    // An empty name after filtering gets an error toast and no request.
                    if(username.isEmpty()){
                        Toasty.error(requireContext(), R.string.invalid_mail, Toast.LENGTH_SHORT,false).show();
                    }


                    if (!username.isEmpty()) {
                        // The errors "un_length" and "un_exists" keep the dialog open and enable
                        // Accept again for a retry. Success, or any other error, shows a toast,
                        // dismisses the dialog and clears the guard.
                        perfilViewModel.updateNickname(Objects.requireNonNull(ChatApplication.getInstance().getUsuario().getValue()).getId(), username)
                                .observe(requireActivity(), result -> {
                                    Toast toastInfo;
                                    if (result.isSuccess()) {
                                        Usuario updatedUser = result.getData();
                                        ChatApplication.getInstance().setUsuario(updatedUser);
                                        toastInfo = Toasty.success(requireContext(), R.string.name_success, Toast.LENGTH_LONG, true);
                                    } else {
                                        String error = result.getError();
                                        if (error.equals("un_length")) {
                                            Toasty.error(requireContext(), R.string.username_min4char, Toast.LENGTH_SHORT,false).show();
                                            buttonAccept.setEnabled(true);
                                            buttonAccept.setBackgroundColor(getResources().getColor(R.color.accept_button_bg));
                                            return;
                                        } else if (error.equals("un_exists")) {
                                            Toasty.error(requireContext(), R.string.user_taken, Toast.LENGTH_SHORT,false).show();
                                            buttonAccept.setEnabled(true);
                                            buttonAccept.setBackgroundColor(getResources().getColor(R.color.accept_button_bg));
                                            return;
                                        }
                                        toastInfo = Toasty.error(requireContext(), error, Toast.LENGTH_SHORT,false);
                                    }
                                    toastInfo.show();
                                    dialog.dismiss();
                                    setUserNameDialogOpen = false;
                                });
                    }
                }
            });


            // Configura el botón Cerrar dentro del diálogo
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    setUserNameDialogOpen = false;
                }
            });

            dialog.show();
            setUserNameDialogOpen = true;
        }
    }

    // Método para actualizar el contador de mensajes no leídos
    private void updateUnreadMessagesBadge(int count) {
        // This caps only the display: a count of 150 shows "99", and the caller's counter is
        // unchanged. A count of zero or less hides both the badge and the jump button.
        if (count > 99) {
            count = 99;
        }
        if (count > 0) {
            scroll_to_bottom.setVisibility(View.VISIBLE);
            unread_messages_badge.setText(String.valueOf(count));
            unread_messages_badge.setVisibility(View.VISIBLE);
        } else {
            scroll_to_bottom.setVisibility(View.GONE);
            unread_messages_badge.setVisibility(View.GONE);
        }
    }

    @Override
    public void didSearchTerm(@NonNull String term) {

    }

    /**
     * Feeds the lives adapter from the ViewModel's list, skipping null lists. The observer is tied
     * to the view's lifecycle.
     */
    public void getLives(){
        chatViewModel.allLives().observe(getViewLifecycleOwner(), new Observer<List<Usuario>>() {
            @Override
            public void onChanged(List<Usuario> listUsuarios) {
                if(listUsuarios!=null){
                    chatLiveAdapter.setList(listUsuarios);
                }

            }
        });
    }

    /**
     * Opens the sticker and GIF picker with its own listener. A pick is resolved by id to its
     * fixed-width GIF URL and sent as an image message, at most once per 6000 ms window. Example:
     * picks at 0 s and 2 s send only the first. At 6 s the timer resets, so a pick at 7 s sends
     * again and starts a new window.
     */
    public void launchGiphy() {
        show(false, new GiphyDialogFragment.GifSelectionListener() {
            @Override
            public void didSearchTerm(@NotNull String s) {

            }

            @Override
            public void onGifSelected(@NotNull Media media, @Nullable String s, @NotNull GPHContentType gphContentType) {
                // gifById answers asynchronously. The lambda returns null because the Kotlin
                // callback returns Unit.
                GPHCore.INSTANCE.gifById(media.getId(), (r, e) -> {
                    String url = r.getData().getImages().getFixedWidth().getGifUrl();

                    Log.i("ChatDebug","gifTimerDone: "+gifTimerDone);
                    if (!isGifTimerRunning) {
                        new Handler().postDelayed(() -> {
                            resetGifTimer();
                        }, 6000);
                        Log.i("ChatDebug","RUN TIMER...");
                        isGifTimerRunning = true;
                    }

                    if (gifTimerDone) {
                        // Logica ADMOB init get interstitial
                        AdMob.numGifTimes++;
                        if (AdMob.numGifTimes >= AdMob.maxSelectedGifTimes) {
                            if (AdMob.adMobInterstitial == null) {
                                AdMob.loadAdMobInterstitial(requireContext());
                            }
                        }

                        //Logica ADMOB Mostrar intersticial
                        if (AdMob.adMobInterstitial != null) {
                            if (AdMob.numGifTimes >= AdMob.maxSelectedGifTimes) {
                                AdMob.adMobInterstitial.show(requireActivity());
                            }
                        }

                        //CHEQUEO DE NICK
                        Usuario user = ChatApplication.getInstance().getUsuario().getValue();
                        assert user != null;
                        // A guest gets a warning and returns before gifTimerDone is cleared, so
                        // the window isn't used up. The reset timer above was already scheduled.
                        if(user.getNickname().startsWith("guest")){
                            Toasty.warning(requireContext(),R.string.set_username, Toast.LENGTH_LONG,false).show();
                            return null;
                        }else {

                            Usuario usuario= ChatApplication.getInstance().getUsuario().getValue();
                            assert usuario != null;
                            Message message = new Message(usuario.getNickname(), usuario.getId(), usuario.getPicURL(),   "",
                                    Message.MessageType.OUTGOING, usuario.getColorMessage());
                            message.setImageUrl(url);
                            message.setContentType(Message.ContentType.IMAGE);
                            message.setPais(usuario.getCountry());
                            enviarMensaje(message);
                        }

                        gifTimerDone = false;
                    }

                    return null;
                });
            }

            private void resetGifTimer() {
                Log.i("ChatDebug", "timer done, reset value");
                isGifTimerRunning = false;
                gifTimerDone = true;
            }

            @Override
            public void onDismissed(@NotNull GPHContentType gphContentType) {

            }
        });
    }

    /**
     * Builds the picker settings: light or dark theme, WEBP previews, fixed-width renditions, and
     * tabs for recents, stickers, emoji and GIFs. Stickers are preselected in 4 columns. The
     * dialog is shown on the activity's fragment manager under the tag "giphy_dialog" and
     * returned.
     */
    @NonNull
    public GiphyDialogFragment show(boolean darkTheme, @NonNull GiphyDialogFragment.GifSelectionListener listener) {
        GPHTheme theme = (darkTheme) ? GPHTheme.Dark : GPHTheme.Light;
        GPHSettings settings = new GPHSettings();
        settings.setTheme(theme);
        settings.setImageFormat(ImageFormat.WEBP);
        settings.setRenditionType(RenditionType.fixedWidth);
        settings.setShowCheckeredBackground(false);


        settings.setMediaTypeConfig(new GPHContentType[]{
                GPHContentType.recents, GPHContentType.sticker, GPHContentType.emoji, GPHContentType.gif
        });
        settings.setSelectedContentType(GPHContentType.sticker);
        settings.setStickerColumnCount(4);

        GiphyDialogFragment dialog = GiphyDialogFragment.Companion.newInstance(settings);
        dialog.setGifSelectionListener(listener);
        dialog.show(getActivity().getSupportFragmentManager(),
                "giphy_dialog");
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ViewModel is scoped to the activity, so its state and sockets outlive this view, and
        // other fragments of the same activity get the same instance.
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        chatViewModel = new ViewModelProvider(requireActivity()).get(ChatViewModel.class);
        // This runs before the user-update observer below is attached, and that observer ignores
        // null.
        chatViewModel.setEventUserUpdateForced(null);
        chatViewModel.initOnRoomLivesSocket();
        // The duplicate history starts empty for each new view.
        mensajesSpam = new ArrayList<>();

        // Registered before the fragment reaches STARTED, as ActivityResultLauncher registration
        // requires.
        requestPermissionsLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        new ForwardingCallback(this)
                );

        ChatApplication.getInstance().getCurrentRoom().observe(getViewLifecycleOwner(), new Observer<Room>() {
            @Override
            public void onChanged(Room room) {
                // Only the first room fetches history here. Later emissions just update roomLocal,
                // and their history is fetched on the next onResume. Example: if room A and then
                // room B arrive while resumed, A loads now and B after the next pause and resume.
                if (roomLocal == null) {
                    getMessagesRoom(room);
                }
                roomLocal = room;

            }
        });


        chatViewModel.getEventUserUpdate().observe(getViewLifecycleOwner(), (EventUserUpdate)->{
            if(EventUserUpdate!=null){
                chatLiveAdapter.updateUserList(EventUserUpdate);
            }
        });
        // Inicializa las vistas y encuentra las vistas por sus ID's en el diseño XML
        messagesRecyclerView = view.findViewById(R.id.messagesRecyclerView);
        messageInputEditText = view.findViewById(R.id.messageInputEditText);
        sendMessageButton = view.findViewById(R.id.sendMessageButton);
        recordButton = view.findViewById(R.id.recordButton);
        layoutError = view.findViewById(R.id.layoutError);
        silencedTextView = view.findViewById(R.id.silencedTextView);
        layoutMessage = view.findViewById(R.id.layoutMessage);
        btnActualizarme=view.findViewById(R.id.btnActualizarme);
        btnAddPic=view.findViewById(R.id.add_pic);
        btnAddGif=view.findViewById(R.id.add_gif);
        // The photo button starts hidden. It is shown at the end of this method only for users
        // above the video-call likes threshold.
        btnAddPic.setVisibility(View.GONE);
        upload_progress=view.findViewById(R.id.upload_progress);
        upload_progress.setVisibility(View.GONE);

        // Inicializa la lista de mensajes y crea un MessagesAdapter para el RecyclerView.
        messagesList = new ArrayList<>();
        messagesAdapter = new MessagesAdapter(messagesList, new MessagesAdapter.OnMessageListener() {
            @Override
            public void onClickMention(String username) {
                    // Verifica si el diálogo ya está abierto y no hagas nada si lo está
                if (dialogUserOpen) {
                    return;
                }
                    // Abre un nuevo diálogo
                    Dialog dialogUser = new UserDialog(getContext(), username);

                    // Muestra el diálogo
                    dialogUser.show();
                    // Evitar capturas de pantalla
                    requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);


                    // FLAG_SECURE set above stays on the activity window until this dialog is
                    // dismissed.
                    dialogUserOpen = true;

                    // Agrega un listener para detectar cuándo se ha cerrado el diálogo
                    dialogUser.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        // El diálogo se ha cerrado, actualiza la bandera
                            dialogUserOpen = false;
                            // Limpia la bandera FLAG_SECURE para permitir capturas de pantalla
                            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

                            // ADMOB LOGICA INTERSTICIAL
                            AdMob.userListClicks++;
                            // Each closed profile dialog counts toward AdMob.maxListClicks. At the
                            // threshold an interstitial is requested if none is held. A held one
                            // is shown after MainActivity.closePlayer. The cast requires the host
                            // activity to be MainActivity.
                            if (AdMob.userListClicks >= AdMob.maxListClicks) {
                                if (AdMob.adMobInterstitial == null) {
                                    AdMob.loadAdMobInterstitial(requireContext());
                                }
                            }

                            if (AdMob.adMobInterstitial != null) {
                                if (AdMob.userListClicks >= AdMob.maxListClicks) {
                                    ((MainActivity) getActivity()).closePlayer();
                                    AdMob.adMobInterstitial.show(requireActivity());
                                }
                            }


                        }
                    });
            }

            @Override
            public void onResponder(String name) {
                // Replaces any draft with the name plus a space and moves the cursor after it, so
                // typing continues after the name.
                messageInputEditText.setText(name + " ");
                messageInputEditText.setSelection(Objects.requireNonNull(messageInputEditText.getText()).length());
            }
        });
        // Configura el Layout Manager y el adaptador para el RecyclerView.
        messagesRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        messagesRecyclerView.setAdapter(messagesAdapter);

        // Inicializa las vistas para mostrar el contador de mensajes no leídos y el botón para desplazarse hacia abajo.
        unread_messages_badge = view.findViewById(R.id.unread_messages_badge);
        scroll_to_bottom = view.findViewById(R.id.scroll_to_bottom);
        // The click is forwarded to scrollToBottom through handleScrollToBottomClick.
        scroll_to_bottom.setOnClickListener(new ClickForwarder(0, this));


        messageInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly one of the record and send buttons is visible: record while the field is
                // empty, send otherwise.
                if (messageInputEditText.length() == 0) {
                    // El texto está vacío
                    recordButton.setVisibility(View.VISIBLE);
                    sendMessageButton.setVisibility(View.GONE);
                }

                if (messageInputEditText.length() > 0) {
                    recordButton.setVisibility(View.GONE);
                    sendMessageButton.setVisibility(View.VISIBLE);
                }
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap requests the permission again. The recorder opens only when the result
                // grants it.
                requestPermissionsLauncher.launch(permissions);
            }
        });


        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMSG();

            }
        });

        // Configura el EditText para el SocialEditText
        messageInputEditText.setLongClickable(false);
        messageInputEditText.setTextIsSelectable(false);
        messageInputEditText.setHashtagEnabled(false);
        messageInputEditText.setHyperlinkEnabled(false);
        messageInputEditText.setMentionColor(Color.parseColor("#2979CF"));
        // Uses the field pattern, so mentions after any whitespace are coloured, not only the
        // leading one that makes a message private.
        messageInputEditText.setMentionPattern(pattern);
        messageInputEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Configura el EditorActionListener para escuchar acciones de teclado (ENTER).
        messageInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Con Shift pulsado no se envía el mensaje
                if (event != null && event.isShiftPressed()) {
                    // With Shift held the action is left unhandled. An action with no KeyEvent, as
                    // from the soft keyboard's action button, always sends.
                    return false;
                } else {
                    sendMSG();
                    return true;
                }
            }
        });

        btnAddGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchGiphy();
            }
        });

        btnAddPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    //admob incremento
                    AdMob.numUploads++;
                    // Each tap counts toward AdMob.maxUploads. When an interstitial is held and
                    // the threshold is reached, the ad is shown instead of the picker, so that tap
                    // does not open selectPhoto.
                    if (AdMob.numUploads >= AdMob.maxUploads) {

                        if (AdMob.adMobInterstitial == null) {

                            AdMob.loadAdMobInterstitial(requireContext());
                        }
                    }

                    if (AdMob.adMobInterstitial != null && AdMob.numUploads >= AdMob.maxUploads) {
                        AdMob.adMobInterstitial.show(requireActivity());
                    } else {

                        selectPhoto();
                    }
            }
        });



        // Configura el ViewModel para recibir mensajes entrantes
        chatViewModel.clearMessage();
        // Incoming messages go to onIncomingMessage, which trims the list to 200 and updates the
        // unread badge.
        chatViewModel.getIncomingMessage().observe(getViewLifecycleOwner(), this::onIncomingMessage);

        messagesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull  RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Este método se llama cuando el RecyclerView se desplaza
                // Puedes detectar si el RecyclerView está en la parte inferior aquí
                boolean isAtBottom = ((LinearLayoutManager) messagesRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == messagesList.size() - 1;
                // Once the last item is fully visible, the unread count is cleared and the badge
                // and jump button are hidden.
                if (isAtBottom) {
                    // El usuario está viendo el final de la lista, restablece el contador
                    unreadMessagesCount = 0;
                    updateUnreadMessagesBadge(unreadMessagesCount);
                }
            }
        });

        // Observa cambios en los datos del usuario.
        ChatApplication.getInstance().getUsuario().observe(getViewLifecycleOwner(), new Observer<Usuario>() {
            @Override
            public void onChanged(Usuario usuario) {
                // For a silenced user, the input area is replaced by an error panel showing the
                // silence end time as yyyy-MM-dd HH:mm:ss. btnActualizarme asks ChatApplication to
                // refresh the user. A later update with the flag off restores the input area.
                if(usuario.isSilenciado()){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String formattedDate = sdf.format(usuario.getSilencedUntil());
                    silencedTextView.setText(getString(R.string.silenced_until)+": "+formattedDate);
                    layoutMessage.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                    btnActualizarme.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ChatApplication.getInstance().actualizarme(getViewLifecycleOwner());
                        }
                    });
                }else {
                    layoutMessage.setVisibility(View.VISIBLE);
                    layoutError.setVisibility(View.GONE);

                }
            }
        });

        rvLives = view.findViewById(R.id.rvLives);
            // Establecer el tipo de LayoutManager
        rvLives.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        chatLiveAdapter=new ChatLiveAdapter(getContext(), new ChatLiveAdapter.OnClickUsuarioLive() {
            @Override
            public void clickUsuario(Usuario usuario) {
                // Obtener el usuario actual del inicio de sesión
                Usuario usuarioActual = ChatApplication.getInstance().getUsuario().getValue();

                assert usuarioActual != null;
                // Verificar si el usuario actual y el usuario hacia el que se quiere emitir son el mismo
                if (usuario.getId().equals(usuarioActual.getId())) {
                    return; // Salir del método sin hacer nada más
                }
                ((MainActivity)getActivity()).initPlayer(usuario);
            }
        });
        rvLives.setAdapter(chatLiveAdapter);
        Usuario user = ChatApplication.getInstance().getUsuario().getValue();
        assert user != null;
        // The comparison is strictly greater: with a threshold of 50, a user with exactly 50 likes
        // gets no photo button.
        if (user.getLikes() > ChatApplication.getInstance().getConfig().getLikesVideoCall()) {
            btnAddPic.setVisibility(View.VISIBLE);
        }
        // Registered last. CallbackForwarder passes the result to handleGalleryResult and from
        // there to onGalleryResult.
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResultCallback) new CallbackForwarder(0, this));
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Counterpart of initOnRoomLivesSocket in onCreateView. It also stops any audio the
        // adapter is playing.
        chatViewModel.closeOnSocketLives();
        if (messagesAdapter != null) {
            messagesAdapter.stopAudio();
        }
    }

    @Override
    public void onGifSelected(@NonNull Media media, @androidx.annotation.Nullable String s, @NonNull GPHContentType gphContentType) {

    }

    @Override
    public void onDismissed(@NonNull GPHContentType gphContentType) {

    }

    @Override
    public void onPause(){
        super.onPause();
        // Closes the chat socket that onResume opens, so no live messages arrive while paused.
        // onResume reloads history to fill the gap.
        chatViewModel.closeSocketChat();
    }

    // Entry points of the forwarders (CallbackForwarder, ClickForwarder, ForwardingCallback) and of
    // MessageComparator, joined to the methods above.
    static void handleGalleryResult(ChatFragment fragment, ActivityResult result) {
        fragment.onGalleryResult(result);
    }

    static void handleScrollToBottomClick(ChatFragment fragment, View v) {
        fragment.scrollToBottom(v);
    }

    static void handlePermissionsResult(ChatFragment fragment, Map<String, Boolean> result) {
        fragment.processPermissionsResult(result);
    }

    /**
     * Delegates to RoomMessagesCallback, so both orderings use the same createdAt comparison.
     */
    static final class MessageSorter {
        static int compareByCreatedAt(Message obj1, Message obj2) {
            return RoomMessagesCallback.compareMessagesByCreatedAt(obj1, obj2);
        }
    }
}
