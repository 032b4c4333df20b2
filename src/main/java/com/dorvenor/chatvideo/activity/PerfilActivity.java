/*
 * Shows and edits the signed-in user held in ChatApplication's LiveData. Every server change goes
 * through PerfilViewModel, and a successful answer is stored back with setUsuario, which reaches
 * showUsuario through the observer registered in onCreate. Device-only switches read and write
 * Preferences. The blocked and followed lists are read from the local repositories on a database
 * executor and handed to the adapters on the UI thread. A photo goes from selectPhoto through the
 * registered launcher to handleActivityResult, encodeImage and the upload, and ends in
 * hideUploadAnim; dialogs cover nickname, message colour and support, and logout restarts at the
 * splash screen.
 */
package com.dorvenor.chatvideo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvenor.chatvideo.BuildConfig;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.adapter.UsersBlockAdapter;
import com.dorvenor.chatvideo.adapter.UsersSuscritoAdapter;
import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.databinding.ActivityPerfilBinding;
import com.dorvenor.chatvideo.databinding.ContactFormBinding;
import com.dorvenor.chatvideo.databinding.DialogChangeUsernameBinding;
import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.model.UsuarioBloqueado;
import com.dorvenor.chatvideo.model.UsuarioSuscrito;
import com.dorvenor.chatvideo.repository.UsuarioBloqueadoRepository;
import com.dorvenor.chatvideo.repository.UsuarioSuscritoRepository;
import com.dorvenor.chatvideo.utils.Preferences;
import com.dorvenor.chatvideo.utils.wordFilter;
import com.dorvenor.chatvideo.viewmodel.PerfilViewModel;
import com.melvora.presentation.builder.Lassi;
import com.melvora.data.media.MiMedia;
import com.melvora.domain.media.LassiOption;
import com.melvora.domain.media.MediaType;
import com.zalmelia.shareitlib.Share;
import com.zalmelia.shareitlib.SharableItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.runnable.TaskRunnable;
import es.dmoral.toasty.Toasty;
import kotlin.Unit;

/**
 * The signed-in user's own profile and settings. Opened with no extras (MainActivity's avatar,
 * UserDialog, MessagesAdapter's blurred image).
 */
public class PerfilActivity extends AppCompatActivity {

    // Colours offered for the user's chat messages (Usuario.colorMessage, "#RRGGBB").
    private static final String[] COLORES = {"#212121", "#C62828", "#AD1457", "#6A1B9A", "#283593",
            "#1565C0", "#00838F", "#2E7D32", "#EF6C00", "#4E342E"};
    // The upload animation stays this long over the new photo before hideUploadAnim hides it.
    private static final long UPLOAD_ANIM_MS = 1000;

    private ActivityPerfilBinding binding;
    private PerfilViewModel perfilViewModel;
    private UsuarioBloqueadoRepository usuarioBloqueadoRepository;
    private UsuarioSuscritoRepository usuarioSuscritoRepository;
    /**
     * Created with the activity so the cards observer can be registered on them in onCreate,
     * before cargarListas fills them.
     */
    private final UsersBlockAdapter usersBlockAdapter = new UsersBlockAdapter();
    private final UsersSuscritoAdapter usersSuscritoAdapter = new UsersSuscritoAdapter();
    private ActivityResultLauncher<Intent> pickImageLauncher;
    /**
     * True from dialog.show() until a path that dismisses the nickname dialog clears it; a path
     * that returns early leaves it true.
     */
    private boolean setUserNameDialogOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPerfilBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // ViewModelProvider returns the same PerfilViewModel for this activity across
        // configuration changes.
        perfilViewModel = new ViewModelProvider(this).get(PerfilViewModel.class);
        usuarioBloqueadoRepository = new UsuarioBloqueadoRepository();
        usuarioSuscritoRepository = new UsuarioSuscritoRepository();
        // The picked photo comes back to handleActivityResult.
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                (ActivityResultCallback) new ActivityResultListener(0, this));

        // LiveData gives the observer the current user as soon as the activity starts, then every
        // later setUsuario while it is started, so the screen always mirrors the stored user.
        ChatApplication.getInstance().getUsuario().observe(this, this::showUsuario);

        binding.picButton.setOnClickListener(v -> selectPhoto());
        binding.editusername.setOnClickListener(v -> showChangeUsernameDialog());
        binding.colorPicker.setOnClickListener(v -> showColorDialog());

        // Calls and private messages are settings of the user, kept by the server. A change that
        // only mirrors the user shown (showUsuario) is not sent.
        binding.callSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            Usuario user = ChatApplication.getInstance().getUsuario().getValue();
            // An error answer makes updateUsuario call showUsuario with the stored user, which
            // sets the switch back to the stored value; that value then matches, so no second
            // request is sent.
            if (user != null && user.isAllowCalls() != isChecked) {
                updateUsuario(perfilViewModel.setAllowCalls(user.getId(), isChecked));
            }
        });
        binding.dmSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            Usuario user = ChatApplication.getInstance().getUsuario().getValue();
            if (user != null && user.isAllowPM() != isChecked) {
                updateUsuario(perfilViewModel.setAllowPM(user.getId(), isChecked));
            }
        });
        // The other three are preferences of this device.
        binding.livesSwitch.setChecked(Preferences.getPrefLives(this));
        binding.livesSwitch.setOnCheckedChangeListener((button, isChecked) -> Preferences.setPrefLives(this, isChecked));
        binding.picSwitch.setChecked(Preferences.getPreferenceBoolean(this, "SENDER_PIC_ENABLED"));
        binding.picSwitch.setOnCheckedChangeListener((button, isChecked) -> Preferences.setPreferenceBoolean(this, "SENDER_PIC_ENABLED", isChecked));
        binding.safeSwitch.setChecked(Preferences.getPreferenceBoolean(this, "SAFE_CONTENT"));
        binding.safeSwitch.setOnCheckedChangeListener((button, isChecked) -> Preferences.setPreferenceBoolean(this, "SAFE_CONTENT", isChecked));

        binding.rvUsuariosBloqueados.setLayoutManager(new LinearLayoutManager(this));
        binding.rvUsuariosBloqueados.setAdapter(usersBlockAdapter);
        binding.rvUsuariosSuscritos.setLayoutManager(new LinearLayoutManager(this));
        binding.rvUsuariosSuscritos.setAdapter(usersSuscritoAdapter);
        // The adapters remove an unblocked or unfollowed row themselves; a card with no rows left
        // is hidden.
        RecyclerView.AdapterDataObserver cardsObserver = new RecyclerView.AdapterDataObserver() {
            // Whole-list notifications land here; single-row removals come through
            // onItemRangeRemoved. Insert or move notifications do not update the cards.
            @Override
            public void onChanged() {
                showCards();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                showCards();
            }
        };
        usersBlockAdapter.registerAdapterDataObserver(cardsObserver);
        usersSuscritoAdapter.registerAdapterDataObserver(cardsObserver);
        // Sets the cards from the adapters' counts before the lists arrive; cargarListas and the
        // observer update them afterwards.
        showCards();
        cargarListas();

        binding.shareButtonPerfil.setOnClickListener(v -> shareApp());
        binding.shareButtonPerfilBottom.setOnClickListener(v -> shareApp());
        binding.supportButton.setOnClickListener(v -> showContactForm());
        // The path is appended with no separator, so BACKEND_URL must end with "/".
        binding.tosLink2.setOnClickListener(v -> abrirEnlace(BuildConfig.BACKEND_URL + "terminos"));
        binding.tosLink3.setOnClickListener(v -> abrirEnlace(BuildConfig.BACKEND_URL + "privacidad"));
        // Asks before logging out; "no" only closes the dialog.
        binding.logOutButton.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.log_out_warn)
                .setPositiveButton(R.string.yes_txt, (dialog, which) -> logOut())
                .setNegativeButton(R.string.no_txt, null)
                .show());
        binding.appVer.setText(BuildConfig.VERSION_NAME);
        // The native-ad slot: no ad service answers here, so no ad fills it and it stays hidden.
        binding.nativeAdContainer.setVisibility(View.GONE);
    }

    private void showUsuario(Usuario usuario) {
        if (usuario == null) {
            return;
        }
        // The default user drawable shows while loading and when the URL is null or fails to load.
        Glide.with(this).load(usuario.getPicURL()).circleCrop().placeholder(R.drawable.user).error(R.drawable.user).into(binding.profileImage);
        binding.username.setText(usuario.getNickname());
        binding.tvLikes.setText(getString(R.string.likes_earned) + ": " + usuario.getLikes());
        // Total time live, from seconds: "1:05:09".
        long segundos = usuario.getLiveTime();
        // The hours are not wrapped: 3909 s gives 3909/3600 = 1, 3909/60 % 60 = 5 and 3909 % 60 =
        // 9, so "1:05:09". 90000 s gives "25:00:00".
        binding.liveTime.setText(String.format("%d:%02d:%02d", segundos / 3600, segundos / 60 % 60, segundos % 60));
        // Without a colour the picker keeps its current tint; Color.parseColor throws on a string
        // that is not a colour.
        if (usuario.getColorMessage() != null) {
            binding.colorPicker.setColorFilter(Color.parseColor(usuario.getColorMessage()));
        }
        // These setChecked calls fire the switch listeners, but the values equal the user's, so no
        // request follows.
        binding.callSwitch.setChecked(usuario.isAllowCalls());
        binding.dmSwitch.setChecked(usuario.isAllowPM());
    }

    /**
     * Keeps the user the server answers with; on an error, shows it and puts the switches back.
     */
    private void updateUsuario(LiveData<Result<Usuario>> llamada) {
        // Each call returns its own LiveData, observed for the activity's lifetime. Storing a
        // success updates the screen through the observer set in onCreate.
        llamada.observe(this, result -> {
            if (result.isSuccess()) {
                ChatApplication.getInstance().setUsuario(result.getData());
            } else {
                Toasty.error(this, result.getError(), Toast.LENGTH_SHORT, false).show();
                showUsuario(ChatApplication.getInstance().getUsuario().getValue());
            }
        });
    }

    private void showCards() {
        // A card is hidden only while its adapter has no rows.
        binding.blockedCardView.setVisibility(usersBlockAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        binding.suscritosCardView.setVisibility(usersSuscritoAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    // The blocked and followed users kept on this device. The adapters remove rows from these
    // lists, so they are mutable copies.
    private void cargarListas() {
        // The repositories are read off the main thread; the adapters are then set through
        // runOnUiThread because views may only be touched on the UI thread.
        AppDatabase.databaseReadExecutor.execute(() -> {
            List<UsuarioBloqueado> bloqueados = new ArrayList<>(usuarioBloqueadoRepository.getUsuariosBloqueados());
            List<UsuarioSuscrito> suscritos = new ArrayList<>(usuarioSuscritoRepository.getUsuariosSuscritos());
            runOnUiThread(() -> {
                usersBlockAdapter.setUsuarios(bloqueados);
                usersSuscritoAdapter.setUsuarios(suscritos);
            });
        });
    }

    // One image from the camera or the gallery (media picker); the result arrives in
    // handleActivityResult.
    private void selectPhoto() {
        // One image at most, from either the camera or the gallery.
        Intent intent = new Lassi(this)
                .with(LassiOption.CAMERA_AND_GALLERY)
                .setMaxCount(1)
                .setMediaType(MediaType.IMAGE)
                .build();
        pickImageLauncher.launch(intent);
    }

    /**
     * Result of the photo picker: the first picked image is uploaded as the new profile photo.
     */
    static void handleActivityResult(PerfilActivity activity, ActivityResult result) {
        Intent data = result.getData();
        // The picker returns its choice as a serializable "selected_media" list; a null Intent
        // counts as no selection.
        Serializable selectedMedia = data == null ? null : data.getSerializableExtra("selected_media");
        // Cancelling, a missing extra, an empty list or a first item that is not a MiMedia all get
        // the same "please upload a picture" hint.
        if (result.getResultCode() != RESULT_OK || !(selectedMedia instanceof ArrayList<?>)
                || ((ArrayList<?>) selectedMedia).isEmpty() || !(((ArrayList<?>) selectedMedia).get(0) instanceof MiMedia)) {
            Toasty.info(activity, R.string.please_upload_pic, Toast.LENGTH_SHORT, true).show();
            return;
        }
        Bitmap bitmap = null;
        // The try-with-resources closes the stream. decodeStream returns null for data it cannot
        // decode, which is handled below like a read error.
        try (InputStream in = activity.getContentResolver().openInputStream(
                Uri.fromFile(new File(((MiMedia) ((ArrayList<?>) selectedMedia).get(0)).getPath())))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // Unreadable: reported below as a failed upload.
        }
        Usuario user = ChatApplication.getInstance().getUsuario().getValue();
        // A missing stored user also ends here, because the upload needs the user's id.
        if (bitmap == null || user == null) {
            Toasty.error(activity, R.string.upload_failed, Toast.LENGTH_SHORT, true).show();
            return;
        }
        String imagen = encodeImage(bitmap);
        // The animation starts before the request and stays until the answer.
        activity.binding.uploadAnim.setVisibility(View.VISIBLE);
        activity.binding.uploadAnim.playAnimation();
        activity.perfilViewModel.updatePhoto(user.getId(), imagen).observe(activity, r -> {
            if (r.isSuccess()) {
                ChatApplication.getInstance().setUsuario(r.getData());
                Toasty.success(activity, R.string.pic_updated, Toast.LENGTH_SHORT, true).show();
                // On success the animation stays over the new photo for UPLOAD_ANIM_MS before it
                // ends.
                activity.binding.uploadAnim.postDelayed(new TaskRunnable(3, activity), UPLOAD_ANIM_MS);
            } else {
                // On failure the animation is hidden at once, with no delay.
                hideUploadAnim(activity);
                // A file the server does not take as a picture asks for another one.
                Toasty.error(activity, "invalid_pic".equals(r.getError()) ? R.string.please_upload_pic : R.string.upload_failed,
                        Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    /**
     * Posted after an upload: the upload animation ends.
     */
    public static void hideUploadAnim(PerfilActivity activity) {
        // Paused first so a hidden animation does not keep running.
        activity.binding.uploadAnim.pauseAnimation();
        activity.binding.uploadAnim.setVisibility(View.GONE);
    }

    // JPEG in Base64, at most 800 px a side.
    private static String encodeImage(Bitmap bitmap) {
        // Both sides shrink by the same ratio so the aspect is kept: 1600x1200 gives min(0.5,
        // 0.667) = 0.5, so 800x600. An image of 800 px or less a side is sent as it is.
        int maxSize = 800;
        if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
            float scaleRatio = Math.min(maxSize / (float) bitmap.getWidth(), maxSize / (float) bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaleRatio), (int) (bitmap.getHeight() * scaleRatio), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 90 of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // Base64.DEFAULT breaks the output into lines of 76 characters.
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    private void showChangeUsernameDialog() {
        // The flag stops a second dialog from stacking.
        if (setUserNameDialogOpen) {
            return;
        }
        DialogChangeUsernameBinding dialogBinding = DialogChangeUsernameBinding.inflate(getLayoutInflater());
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogBinding.getRoot()).setCancelable(false).create();
        // Stays disabled until the text watcher accepts a name.
        dialogBinding.buttonAccept.setEnabled(false);
        // Same rule as the chat's dialog: letters, digits 1-9 and the listed symbols, 6 or more.
        dialogBinding.editTextUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Digit 0, spaces and dots are not in the set: "jon_99" passes (6 characters),
                // "jon_90" does not.
                boolean valido = s.toString().matches("^[a-zA-Z1-9~!$#_)(}+={\\]\\[]+");
                // Shows the name as it will look, "@" plus the text, or nothing when the field is
                // empty.
                dialogBinding.genUname.setText(s.length() > 0 ? "@" + s : "");
                dialogBinding.buttonAccept.setEnabled(valido && s.length() >= 6);
            }
        });
        dialogBinding.buttonAccept.setOnClickListener(v -> {
            // Filtra si encuentra un nombre raro o palabrotas
            String username = wordFilter.filterText(dialogBinding.editTextUsername.getText().toString());
            // Nothing is sent when the filter leaves an empty name.
            if (username.isEmpty()) {
                Toasty.error(this, R.string.invalid_mail, Toast.LENGTH_SHORT, false).show();
                return;
            }
            // Disabled while the request runs so a second tap cannot send it again.
            dialogBinding.buttonAccept.setEnabled(false);
            Usuario user = ChatApplication.getInstance().getUsuario().getValue();
            perfilViewModel.updateNickname(user.getId(), username).observe(this, result -> {
                if (result.isSuccess()) {
                    ChatApplication.getInstance().setUsuario(result.getData());
                    Toasty.success(this, R.string.name_success, Toast.LENGTH_LONG, true).show();
                } else if ("un_length".equals(result.getError()) || "un_exists".equals(result.getError())) {
                    // Too short or taken: the dialog stays open for another try.
                    Toasty.error(this, "un_length".equals(result.getError()) ? R.string.username_min4char : R.string.user_taken,
                            Toast.LENGTH_SHORT, false).show();
                    dialogBinding.buttonAccept.setEnabled(true);
                    return;
                } else {
                    Toasty.error(this, result.getError(), Toast.LENGTH_SHORT, false).show();
                }
                // Reached on success and on any other error, so both close the dialog and clear
                // the flag; the two retry errors have already returned.
                dialog.dismiss();
                setUserNameDialogOpen = false;
            });
        });
        dialogBinding.buttonCancel.setOnClickListener(v -> {
            dialog.dismiss();
            setUserNameDialogOpen = false;
        });
        dialog.show();
        // Set only once the dialog is shown; every path that dismisses it clears the flag again.
        setUserNameDialogOpen = true;
    }

    private void showColorDialog() {
        Usuario user = ChatApplication.getInstance().getUsuario().getValue();
        if (user == null) {
            return;
        }
        // Each entry reads "●  #RRGGBB", tinted with its own colour.
        CharSequence[] muestras = new CharSequence[COLORES.length];
        for (int i = 0; i < COLORES.length; i++) {
            SpannableString muestra = new SpannableString("\u25CF  " + COLORES[i]);
            muestra.setSpan(new ForegroundColorSpan(Color.parseColor(COLORES[i])), 0, muestra.length(), 0);
            muestras[i] = muestra;
        }
        // The picked index matches COLORES because the labels were built in the same order.
        new AlertDialog.Builder(this)
                .setTitle(R.string.fontcolor_txt)
                .setItems(muestras, (dialog, which) -> updateUsuario(perfilViewModel.updateColorMessage(user.getId(), COLORES[which])))
                .show();
    }

    private void shareApp() {
        SharableItem item = new SharableItem("", getString(R.string.whatsapp_share), true, getString(R.string.download_here));
        // Kotlin lambdas called from Java must return Unit, so both callbacks return
        // Unit.INSTANCE. A toast appears only when sharing fails.
        Share.Companion.with(this).item(item, () -> Unit.INSTANCE, (ok, error) -> {
            if (!ok) {
                Toasty.error(this, error, Toast.LENGTH_SHORT, false).show();
            }
            return Unit.INSTANCE;
        });
    }

    // The support form: a valid e-mail and a message, sent to the server.
    private void showContactForm() {
        ContactFormBinding form = ContactFormBinding.inflate(getLayoutInflater());
        AlertDialog dialog = new AlertDialog.Builder(this).setView(form.getRoot()).create();
        form.btnCancel.setOnClickListener(v -> dialog.dismiss());
        form.btnSend.setOnClickListener(v -> {
            String email = form.emailText.getText().toString().trim();
            String mensaje = form.messageText.getText().toString().trim();
            // Checked first; the message length is checked only once the e-mail matches.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                form.emailText.setError(getString(R.string.email_again));
                return;
            }
            // At least 10 characters after trimming: "hola" is refused.
            if (mensaje.length() < 10) {
                form.messageText.setError(getString(R.string.too_short_msg));
                return;
            }
            // Disabled while sending; a failure enables it again for a retry, and a success closes
            // the form.
            form.btnSend.setEnabled(false);
            Usuario user = ChatApplication.getInstance().getUsuario().getValue();
            perfilViewModel.enviarSoporte(user.getId(), email, mensaje).observe(this, result -> {
                if (result.isSuccess()) {
                    Toasty.success(this, R.string.msg_sent, Toast.LENGTH_SHORT, true).show();
                    dialog.dismiss();
                } else {
                    form.btnSend.setEnabled(true);
                    Toasty.error(this, result.getError(), Toast.LENGTH_SHORT, false).show();
                }
            });
        });
        dialog.show();
    }

    private void abrirEnlace(String url) {
        // Opens the page in a Custom Tab.
        new CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(url));
    }

    // Drops the connection and starts again from the splash screen.
    private void logOut() {
        // The socket is closed before the restart.
        ChatApplication.getInstance().desconectarSocket();
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this profile
        // after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
