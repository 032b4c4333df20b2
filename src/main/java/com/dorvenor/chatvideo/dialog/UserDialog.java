/*
 * Profile popup for one chat user, built either from a ready Usuario or from a nickname that
 * onCreate resolves through the repository before filling the views. initUsuario wires every
 * button after setContentView. Block and follow state are read on the database read executor and
 * their labels posted back through the main looper, while follow toggles, blocks and unblocks
 * write on the write executor. The usuarioBloqueado field is the state shared between the
 * background read and showDialogBloqueo. Reporting, calling, the full-size image and the admin
 * management screen all start from the same view.
 */
package com.dorvenor.chatvideo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.activity.GestionarUsuarioActivity;
import com.dorvenor.chatvideo.activity.MainActivity;
import com.dorvenor.chatvideo.activity.PerfilActivity;
import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.model.UsuarioBloqueado;
import com.dorvenor.chatvideo.repository.UsuarioBloqueadoRepository;
import com.dorvenor.chatvideo.repository.UsuarioRepository;
import com.dorvenor.chatvideo.repository.UsuarioSuscritoRepository;
import com.dorvenor.chatvideo.utils.AdMob;
import com.dorvenor.chatvideo.utils.Preferences;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.stfalcon.imageviewer.loader.ImageLoader;

import callbacks.EventDispatchRunnable;

import java.util.ArrayList;
import java.util.List;

public class UserDialog extends Dialog {
    /**
     * The preference key is BLOCK_TIME_KEY plus the user id, so a user with id abc is stored under
     * report_timeabc.
     */
    private static final String SHARED_PREFS_NAME = "report_time_prefs";
    private static final String BLOCK_TIME_KEY = "report_time";
    /**
     * 10 * 1000 ms: the shortest gap, ten seconds, allowed between two reports of the same user.
     */
    private static final long REPORT_BLOCK_DELAY = 10 * 1000;

    /**
     * Null when built from a nickname, until the lookup in onCreate succeeds and initUsuario sets
     * it.
     */
    private Usuario usuario;
    private String nickName;
    /**
     * Written by showBlockState on the read executor and read by showDialogBloqueo on click;
     * non-null means this user is already blocked in the local database.
     */
    private UsuarioBloqueado usuarioBloqueado;
    private UsuarioBloqueadoRepository usuarioBloqueadoRepository;
    private UsuarioSuscritoRepository usuarioSuscritoRepository;
    /**
     * Package-private because ReportClickListener sends reports through it.
     */
    UsuarioRepository usuarioRepository;
    // The read executor's label changes go through the main looper: a View.post made off the main
    // thread while the new dialog's window is being attached can be lost.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * For callers that already hold the user; onCreate fills the views straight away.
     */
    public UserDialog(Context context, Usuario usuario) {
        super(context);
        this.usuario = usuario;
        this.usuarioBloqueadoRepository = new UsuarioBloqueadoRepository();
        this.usuarioSuscritoRepository = new UsuarioSuscritoRepository();
        this.usuarioRepository = new UsuarioRepository();

    }
    
    /**
     * For callers that know only a nickname; usuario stays null and onCreate looks the user up.
     */
    public UserDialog(Context context, String nickName) {
        super(context);
        this.nickName = nickName;
        this.usuarioBloqueadoRepository = new UsuarioBloqueadoRepository();
        this.usuarioSuscritoRepository = new UsuarioSuscritoRepository();
        this.usuarioRepository = new UsuarioRepository();
        
    }

    /**
     * findViewById here needs setContentView from onCreate to have run first. The user is also
     * stored in the field because showDialogBloqueo reads it from there, while the listeners below
     * capture the parameter.
     */
    private void initUsuario(Usuario usuario){
        this.usuario = usuario;
        ImageView profile_image = findViewById(R.id.profile_image);
        ImageView hiddenEye = findViewById(R.id.hiddenEyeDialog);
        TextView user_name = findViewById(R.id.user_name);
        TextView safe_title = findViewById(R.id.safe_title);
        Button block_button = findViewById(R.id.block_button);
        Button call_button = findViewById(R.id.call_button);
        Button gestionar_button = findViewById(R.id.gestionar_button);
        Button report_button = findViewById(R.id.report_button);
        Button subscribe_button = findViewById(R.id.subscribe_button);
        // Both safe-content markers start hidden and are shown only in the safe branch below.
        safe_title.setVisibility(View.GONE);
        hiddenEye.setVisibility(View.GONE);



        // The subscription lookup reads the local database, so it runs on the read executor.
        // initFollowButton posts the label to the main thread.
        AppDatabase.databaseReadExecutor.execute(() -> {
            // Prepara el botón de seguir según la suscripción guardada
            initFollowButton(usuario, subscribe_button);
        });


        // Verifica si el contenido seguro está activado
        boolean isContentSafe = Preferences.getPreferenceBoolean(getContext(), "SAFE_CONTENT");

        // With safe content on, the real picture is never loaded; tapping the blurred placeholder
        // opens PerfilActivity and closes this dialog instead of opening the full-size viewer.
        if (isContentSafe) {
            // Si el contenido seguro está activado, oculta la imagen y muestra el mensaje
            Glide.with(getContext()).load(R.drawable.fuzzy).into(profile_image);
            safe_title.setVisibility(View.VISIBLE);
            hiddenEye.setVisibility(View.VISIBLE);

            profile_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext(); // Obtiene el contexto asociado al diálogo
                    if (context != null) {
                        // Inicia la nueva actividad
                        Intent intent = new Intent(context, PerfilActivity.class);
                        context.startActivity(intent);
                        // Cierra el diálogo actual
                        dismiss();
                    }
                }
            });
        } else {
            // Si el contenido seguro no está activado, muestra la imagen
            // Falls back to not_found when the URL fails to load.
            Glide.with(getContext()).load(usuario.getPicURL()).error(R.drawable.not_found).into(profile_image);
            safe_title.setVisibility(View.GONE);
            hiddenEye.setVisibility(View.GONE);

            profile_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFullImage(usuario.getPicURL());
                }
            });


        }

        // A missing or non-two-letter country gives an empty flag, leaving only a trailing space
        // after the nickname.
        String userFlag = countryCodeToEmoji(usuario.getCountry());
        user_name.setText(usuario.getNickname() + " " + userFlag);

        AppDatabase.databaseReadExecutor.execute(() -> {
            // Consulta a la base de datos para obtener el estado de bloqueo
            showBlockState(usuario, block_button);
        });

        block_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogBloqueo(); // Muestra el diálogo en el hilo principal
            }
        });

        call_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AdMob.calledTimes is a static count of call taps shared by every dialog. Once it
                // reaches maxCalledTimes, a missing interstitial is requested, and a loaded one is
                // shown in place of starting the call; with no ad ready the call goes ahead.
                AdMob.calledTimes++;
                if( AdMob.calledTimes >= AdMob.maxCalledTimes && AdMob.adMobInterstitial==null  ){
                    AdMob.loadAdMobInterstitial(getContext());
                }
                if ( AdMob.adMobInterstitial != null && AdMob.calledTimes >= AdMob.maxCalledTimes ) {
                    AdMob.adMobInterstitial.show(getOwnerActivity());
                } else {
                    MainActivity.callUser(getContext(), usuario.getNickname());
                }
                // The dialog closes whichever branch ran.
                dismiss();
            }
        });

        // Needs the signed-in user's LiveData to hold a value; only admins see the management
        // button.
        if( ChatApplication.getInstance().getUsuario().getValue().isAdmin() ) {
            gestionar_button.setVisibility(View.VISIBLE);
        }else{
            gestionar_button.setVisibility(View.GONE);
        }

        gestionar_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), GestionarUsuarioActivity.class);
                Bundle bundle = new Bundle();
                // GestionarUsuarioActivity receives the target's id under the user_id extra.
                bundle.putString("user_id", usuario.getId());
                intent.putExtras(bundle);
                getContext().startActivity(intent);

            }
        });

        // Verified users and moderators cannot be reported from this dialog.
        if(usuario.isVerificado() || usuario.isMod()){
            report_button.setVisibility(View.GONE);
        }else{
            report_button.setVisibility(View.VISIBLE);
        }

        // The call button shows only for nicknames starting with @, so @ana gets it and ana does
        // not.
        if(!usuario.getNickname().startsWith("@")){
            call_button.setVisibility(View.GONE);
        }else{
            call_button.setVisibility(View.VISIBLE);
        }

        // Same flow as ReportClickListener: pick a reason, then send at most once per
        // REPORT_BLOCK_DELAY for this user.
        report_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The array lets the lambda update the choice from inside; the first reason starts
                // selected.
                int[] selectedItem = {0}; // Declara una variable para almacenar el elemento seleccionado

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setIcon(R.drawable.danger);
                builder.setTitle(view.getContext().getString(R.string.report_content));

                String[] reportTypes = {
                        view.getContext().getString(R.string.nudity_txt),
                        view.getContext().getString(R.string.harass_txt),
                        view.getContext().getString(R.string.harmful_txt),
                        view.getContext().getString(R.string.violent_txt),
                        view.getContext().getString(R.string.minor_txt),
                        view.getContext().getString(R.string.spam_txt)
                };

                // Muestra los motivos y guarda el elemento seleccionado
                builder.setSingleChoiceItems(reportTypes, selectedItem[0], (dialog, item) -> {
                    selectedItem[0] = item; // Actualiza el elemento seleccionado
                });

                builder.setPositiveButton(view.getContext().getString(R.string.report_user), (dialog, which) -> {
                    // Verificar si el usuario está verificado
                    if (!usuario.isVerificado()) {
                        // Obtener el timestamp del último reporte
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
                        // A first report reads the default 0, so the gap is the whole clock value
                        // and the check passes.
                        long lastReportTime = sharedPreferences.getLong(BLOCK_TIME_KEY + usuario.getId(), 0);
                        long currentTime = System.currentTimeMillis();

                        // Verificar si han pasado al menos 10 segundos desde el último reporte
                        if (currentTime - lastReportTime >= REPORT_BLOCK_DELAY) {
                            // Guardar el timestamp actual
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Stored before sending, so a failed request still starts the
                            // ten-second wait.
                            editor.putLong(BLOCK_TIME_KEY + usuario.getId(), currentTime);
                            editor.apply();

                            // Enviar el reporte
                            usuarioRepository.reportar(usuario.getId(), ChatApplication.getInstance().getUsuario().getValue().getId()).observeForever(new Observer<Result<Usuario>>() {
                                @Override
                                public void onChanged(Result<Usuario> reportResult) {
                                    // Success, or the error when the server or the network failed
                                    // the report; either way the dialog closes.
                                    String text = reportResult.isSuccess()
                                            ? usuario.getNickname()+" "+view.getContext().getString(R.string.reported_success_txt)
                                            : view.getContext().getString(R.string.error_task_cancelled);
                                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                                    UserDialog.this.dismiss();
                                }
                            });
                        } else {
                            // Mostrar un mensaje indicando que ya reportó recientemente
                            Toast.makeText(getContext(), usuario.getNickname()+" "+view.getContext().getString(R.string.reported_success_txt), Toast.LENGTH_SHORT).show();
                            // Inside the wait, for example last at 5000 ms and now 12000 ms, a gap
                            // of 7000, the success message still shows but nothing is sent.
                            UserDialog.this.dismiss();
                        }
                    }
                    // Closes the reason picker only; for a verified user nothing else happens and
                    // the profile stays open.
                    dialog.dismiss();
                });

                // Configurar el botón "Cancelar"
                builder.setNegativeButton(view.getContext().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

                builder.create().show();
            }
        });


    }

    /**
     * Chooses unfollow when subscribed and follow otherwise; it touches the view, so callers post
     * it to the main thread.
     */
    private void updateFollowLabel(Button subscribeButton, boolean isSubscribed) {
        subscribeButton.setText(
                isSubscribed
                        ? getContext().getString(R.string.unfollow_txt)
                        : getContext().getString(R.string.follow_txt)
        );
    }

    /**
     * Resets the label to follow whatever the stored subscription is.
     */
    public void showFollowLabel(Button subscribe_button) {
        subscribe_button.setText(getContext().getString(R.string.follow_txt));
    }

    /**
     * Runs on the read executor. It sets usuarioBloqueado, which decides whether showDialogBloqueo
     * blocks or unblocks. The label change is posted to the main thread.
     */
    private void showBlockState(Usuario user, Button block_button){
        // A non-null row means the user is blocked; when it is null the button keeps its layout
        // text.
        usuarioBloqueado = usuarioBloqueadoRepository.getUsuarioBloqueadoById(user.getId());
        if(usuarioBloqueado!=null){
            mainHandler.post(() -> block_button.setText(getContext().getString(R.string.unblock_txt)));
        }
    }

    /**
     * Runs on the write executor after the topic unsubscribe completes. It drops the local
     * subscription row, then posts an EventDispatchRunnable of kind 4 for this dialog and button
     * to the button's queue.
     */
    private void unfollowUser(Usuario user, Button subscribe_button) {
        usuarioSuscritoRepository.removeSuscription(user.getId());
        subscribe_button.post(new EventDispatchRunnable(4, this, subscribe_button));
    }

    /**
     * The completion listener runs on failure too, and task is not read, so the local row is
     * removed whatever the topic call returned.
     */
    private void onUnsubscribeComplete(Usuario user, Button subscribe_button, Task<Void> task) {
        AppDatabase.databaseWriteExecutor.execute(() -> unfollowUser(user, subscribe_button));
    }

    private void showUnfollowLabel(Button subscribe_button) {
        subscribe_button.setText(getContext().getString(R.string.unfollow_txt));
    }

    /**
     * Runs on the write executor; saves id, nickname and picture as the local subscription, then
     * posts the unfollow label.
     */
    private void followUser(Usuario user, Button subscribe_button) {
        usuarioSuscritoRepository.addSuscription(user.getId(), user.getNickname(), user.getPicURL());
        subscribe_button.post(() -> showUnfollowLabel(subscribe_button));
    }

    /**
     * As with unsubscribe, the local row is written whatever the topic call returned.
     */
    private void onSubscribeComplete(Usuario user, Button subscribe_button, Task<Void> task) {
        AppDatabase.databaseWriteExecutor.execute(() -> followUser(user, subscribe_button));
    }

    /**
     * Reached on the read executor through DispatchRunnable kind 0. The stored subscription picks
     * the direction: a subscribed user's topic is left, otherwise joined, and id abc uses topic
     * abc_notificacion. The local database changes only in the completion callback, after the
     * messaging call returns.
     */
    void toggleTopicSubscription(Usuario user, Button subscribe_button) {
        boolean isSubscribed = usuarioSuscritoRepository.isSuscribed(user.getId());

        Task<Void> task = isSubscribed
                ? FirebaseMessaging.getInstance().unsubscribeFromTopic(user.getId() + "_notificacion")
                : FirebaseMessaging.getInstance().subscribeToTopic(user.getId() + "_notificacion");

        task.addOnCompleteListener(isSubscribed
                ? completedTask -> onUnsubscribeComplete(user, subscribe_button, completedTask)
                : completedTask -> onSubscribeComplete(user, subscribe_button, completedTask));
    }

    private void onSubscribeClick(Usuario user, Button subscribe_button, View view) {
        // isSuscribed reads the database, so the toggle runs on the read executor;
        // DispatchRunnable kind 0 calls toggleTopicSubscription with the user and button.
        AppDatabase.databaseReadExecutor.execute(new DispatchRunnable(0, this, user, subscribe_button));
    }

    /**
     * Runs on the read executor. The label is posted to the main thread, but the click listener
     * is set directly.
     */
    private void initFollowButton(Usuario user, Button subscribe_button) {
        // Consulta a la base de datos si ya está suscrito
        boolean isSubscribed = usuarioSuscritoRepository.isSuscribed(user.getId());

        // Actualiza la interfaz de usuario en el hilo principal
        mainHandler.post(() -> updateFollowLabel(subscribe_button, isSubscribed));

        // Each tap reads the subscription again instead of reusing isSubscribed from above, so the
        // direction follows the latest stored state.
        subscribe_button.setOnClickListener(view -> onSubscribeClick(user, subscribe_button, view));
    }


    /**
     * The viewer takes a list of images, so the single URL is wrapped in one, and each entry loads
     * through Glide.
     */
    private void showFullImage(String imageUrl) {
        // Usamos la librería StfalconImageViewer para mostrar la imagen completa
        List<String> ls = new ArrayList<>();
        ls.add(imageUrl);
        new StfalconImageViewer.Builder<>(getContext(), ls, new ImageLoader<String>() {
            @Override
            public void loadImage(ImageView view, String url) {
                Glide.with(getContext())
                        .load(url)
                        .into(view);
            }
        }).show();
    }

    /**
     * Maps each letter A to Z onto the Unicode regional indicator letters that start at U+1F1E6,
     * and two of them form a flag. Example: us becomes US; U is 0x55, 0x55 - 0x41 = 20, so 0x1F1E6
     * + 20 = 0x1F1FA, and S gives 0x1F1F8. Null or any other length returns an empty string; only
     * the length is checked.
     */
    public String countryCodeToEmoji(String countryCode) {
        if (countryCode == null || countryCode.length() != 2) {
            return "";
        }

        // Verifica si es "uk" y convierte a mayúsculas
        if (countryCode.equalsIgnoreCase("uk")) {
            countryCode = "gb"; // Reemplaza el código no válido con el código ISO correcto.
        }
        // Uppercasing first makes the offset from 0x41 work for lowercase input, so a becomes A at
        // offset 0.
        countryCode = countryCode.toUpperCase();

        int firstLetter = countryCode.charAt(0) - 0x41 + 0x1F1E6;
        int secondLetter = countryCode.charAt(1) - 0x41 + 0x1F1E6;

        return new StringBuilder()
                .appendCodePoint(firstLetter)
                .appendCodePoint(secondLetter)
                .toString();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUsuario looks up its views.
        setContentView(R.layout.dialog_user);

        if( this.usuario != null ) {
           initUsuario(this.usuario);
        }else{
            // With only a nickname, the views stay unfilled until the search emits a result.
            usuarioRepository.buscarUsuario(this.nickName).observeForever(new Observer<List<Usuario>>() {
                @Override
                public void onChanged(List<Usuario> usuarios) {
                    if (usuarios != null) {
                        for (Usuario user : usuarios) {
                            // The match ignores case and any @ on either side, so @Ana matches a
                            // stored ana; the first match wins.
                            if (user.getNickname().toLowerCase().replace("@", "").equals(UserDialog.this.nickName.replace("@", "").toLowerCase())) {
                                initUsuario(user);
                                return;
                            }
                        }
                    }
                    // A null list or no match ends with the not-available toast and closes the
                    // dialog.
                    Toast.makeText(getContext(), "@" + UserDialog.this.nickName+" "+getContext().getString(R.string.user_notavail), Toast.LENGTH_SHORT).show();
                    UserDialog.this.dismiss();
                }
            });
        }

    }

    /**
     * Block or unblock is chosen from usuarioBloqueado as showBlockState left it; until that read
     * finishes the field is still null and block is offered.
     */
    public void showDialogBloqueo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String positiveButtonText;
        DialogInterface.OnClickListener positiveButtonClickListener;

        if (usuarioBloqueado != null) {
            builder.setMessage(getContext().getString(R.string.unblock_txt)+" " + usuario.getNickname() + " ?");
            positiveButtonText = getContext().getString(R.string.unblock_txt);
            positiveButtonClickListener = new DialogInterface.OnClickListener() {
                private void performUnblock(UsuarioBloqueado usuarioBloqueado) {
                    usuarioBloqueadoRepository.desbloquearUsuario(usuarioBloqueado);
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unblocking builds a row holding only the id.
                    UsuarioBloqueado usuarioBloqueado = new UsuarioBloqueado();
                    usuarioBloqueado.setId(usuario.getId());

                    AppDatabase.databaseWriteExecutor.execute(() -> performUnblock(usuarioBloqueado));
                    UserDialog.this.dismiss();
                }
            };
        } else {
            builder.setMessage(getContext().getString(R.string.block_txt)+" " + usuario.getNickname() + " ?");
            positiveButtonText = getContext().getString(R.string.block_txt);
            positiveButtonClickListener = new DialogInterface.OnClickListener() {
                private void performBlock(UsuarioBloqueado usuarioBloqueado) {
                    usuarioBloqueadoRepository.bloquearUsuario(usuarioBloqueado);
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UsuarioBloqueado usuarioBloqueado = new UsuarioBloqueado();
                    usuarioBloqueado.setId(usuario.getId());
                    // Blocking stores the nickname and picture alongside the id.
                    usuarioBloqueado.setNickname(usuario.getNickname());
                    usuarioBloqueado.setPicURL(usuario.getPicURL());
                    // The write runs off the main thread and the dialog closes at once without
                    // waiting for it.
                    AppDatabase.databaseWriteExecutor.execute(() -> performBlock(usuarioBloqueado));
                    UserDialog.this.dismiss();
                }
            };
        }

        builder.setPositiveButton(positiveButtonText, positiveButtonClickListener);

        // A null listener still closes the confirmation, because AlertDialog buttons dismiss it by
        // default.
        builder.setNegativeButton(getContext().getString(R.string.cancel), null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
