package com.dorvenor.chatvideo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.dorvenor.chatvideo.BuildConfig;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.databinding.ActivityMainBinding;
import com.dorvenor.chatvideo.databinding.DialogCamWarningBinding;
import com.dorvenor.chatvideo.databinding.DialogTosBinding;
import com.dorvenor.chatvideo.databinding.DialogUpdateBinding;
import com.dorvenor.chatvideo.fragment.AdministrarFragment;
import com.dorvenor.chatvideo.fragment.ChatFragment;
import com.dorvenor.chatvideo.fragment.RoomsFragment;
import com.dorvenor.chatvideo.fragment.UsersRoomFragment;
import com.dorvenor.chatvideo.model.Config;
import com.dorvenor.chatvideo.model.Room;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.repository.UsuarioBloqueadoRepository;
import com.dorvenor.chatvideo.repository.UsuarioRepository;
import com.dorvenor.chatvideo.repository.UsuarioSuscritoRepository;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import es.dmoral.toasty.Toasty;

/**
 * The main screen: the bottom navigation with its fragments, the own avatar, the room name, the
 * first-run terms dialog, the forced update, the camera warning before going live, and the views of
 * the live player and of the own broadcast.
 */
public class MainActivity extends AppCompatActivity {

    private static final String PREFS = "main";
    private static final String PREF_TOS_ACCEPTED = "TOS_ACCEPTED";
    private static final String PREF_DOB = "DOB";

    private ActivityMainBinding binding;

    // Read and written by MainActivity$20, $20$1 and $20$2 (the follow bell), so package-visible.
    boolean api33_granted;
    ActivityResultLauncher<String[]> requestPermissionsLauncher;
    String[] permissions;
    boolean isSubscribed;
    ImageView subscribeButton;
    UsuarioSuscritoRepository usuarioSuscritoRepository;

    private ActivityResultLauncher<String[]> camPermissionsLauncher;
    private AlertDialog tosDialog;
    private AlertDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        subscribeButton = binding.subscribeButton;
        usuarioSuscritoRepository = new UsuarioSuscritoRepository();

        // POST_NOTIFICATIONS exists from API 33; below it notifications need no permission.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
            api33_granted = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        } else {
            permissions = new String[0];
            api33_granted = true;
        }
        requestPermissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                (ActivityResultCallback) new MultiEventListener(0, this));
        camPermissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new CallbackAdapter(this));

        binding.bottomNavigation.setOnItemSelectedListener(item -> {
            showFragment(item.getItemId());
            return true;
        });
        // Admin stays hidden until the user is known to be an admin.
        binding.bottomNavigation.getMenu().findItem(R.id.nav_admin).setVisible(false);
        if (savedInstanceState == null) {
            binding.bottomNavigation.setSelectedItemId(R.id.nav_chat);
        }

        // The own avatar opens the profile (PerfilActivity joins the build with its issue).
        ChatApplication.getInstance().getUsuario().observe(this, this::showUsuario);
        ChatApplication.getInstance().getCurrentRoom().observe(this, this::showRoom);

        binding.camButton.setOnClickListener(v -> camPermissionsLauncher.launch(
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}));

        if (!getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(PREF_TOS_ACCEPTED, false)) {
            showTosDialog();
        }
        checkUpdate(ChatApplication.getInstance().getConfig());
        if (!api33_granted) {
            requestPermissionsLauncher.launch(permissions);
        }
    }

    /**
     * Shows the signed-in user: own avatar, and the Admin tab only for admins.
     */
    private void showUsuario(Usuario usuario) {
        if (usuario == null) {
            return;
        }
        Glide.with(this).load(usuario.getPicURL()).placeholder(R.drawable.user).error(R.drawable.user).into(binding.configPerfil);
        binding.bottomNavigation.getMenu().findItem(R.id.nav_admin).setVisible(usuario.isAdmin());
        // A user who loses the role while on the Admin tab goes back to the chat.
        if (!usuario.isAdmin() && binding.bottomNavigation.getSelectedItemId() == R.id.nav_admin) {
            binding.bottomNavigation.setSelectedItemId(R.id.nav_chat);
        }
    }

    private void showRoom(Room room) {
        if (room != null) {
            binding.infoSala.setText(room.getName());
        }
    }

    /**
     * Puts the fragment of a bottom-navigation tab into fragment_container.
     */
    private void showFragment(int itemId) {
        Fragment fragment = fragmentFor(itemId);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            transaction.replace(R.id.fragment_container, fragment);
        } else if (current != null) {
            transaction.remove(current);
        }
        transaction.commit();
    }

    private Fragment fragmentFor(int itemId) {
        // Each tab's fragment: nav_chat ChatFragment, nav_rooms RoomsFragment, nav_users_room
        // UsersRoomFragment, nav_admin AdministrarFragment.
        if (itemId == R.id.nav_chat) {
            return new ChatFragment();
        } else if (itemId == R.id.nav_rooms) {
            return new RoomsFragment();
        } else if (itemId == R.id.nav_users_room) {
            return new UsersRoomFragment();
        } else if (itemId == R.id.nav_admin) {
            return new AdministrarFragment();
        }
        return null;
    }

    /**
     * Opens the viewer overlay for a user who is live (the player itself comes with the lives
     * issue).
     */
    public void initPlayer(Usuario liveUser) {
        binding.nombreUsuario.setText(liveUser.getNickname());
        binding.playerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the viewer overlay, as before an interstitial.
     */
    public void closePlayer() {
        binding.playerContainer.setVisibility(View.GONE);
    }

    /**
     * Video call to the user with this nickname (UserDialog's call button). Refused below the
     * config's likesVideoCall likes, for a user who is not found, whom this device has blocked, who
     * does not take calls, or who is busy live; otherwise the call is placed.
     */
    public static void callUser(Context ctx, String nickname) {
        ChatApplication app = ChatApplication.getInstance();
        int likesVideoCall = app.getConfig().getLikesVideoCall();
        if (app.getUsuario().getValue().getLikes() < likesVideoCall) {
            Toasty.info(ctx, likesVideoCall + " " + ctx.getString(R.string.likesToCall), Toast.LENGTH_SHORT, true).show();
            return;
        }
        LiveData<List<Usuario>> found = new UsuarioRepository().buscarUsuario(nickname);
        found.observeForever(new Observer<List<Usuario>>() {
            @Override
            public void onChanged(List<Usuario> usuarios) {
                found.removeObserver(this);
                Usuario callee = null;
                if (usuarios != null) {
                    for (Usuario u : usuarios) {
                        if (u.getNickname().equalsIgnoreCase(nickname)) {
                            callee = u;
                        }
                    }
                }
                if (callee == null) {
                    Toasty.error(ctx, nickname + " " + ctx.getString(R.string.user_notavail), Toast.LENGTH_SHORT, true).show();
                    return;
                }
                Usuario user = callee;
                // The block list is a local database: read off the main thread, answer on it.
                AppDatabase.databaseReadExecutor.execute(() -> {
                    boolean blocked = new UsuarioBloqueadoRepository().getUsuarioBloqueadoById(user.getId()) != null;
                    new Handler(Looper.getMainLooper()).post(() -> placeCall(ctx, user, blocked));
                });
            }
        });
    }

    private static void placeCall(Context ctx, Usuario callee, boolean blocked) {
        if (blocked) {
            Toasty.error(ctx, R.string.call_blocked_txt, Toast.LENGTH_SHORT, true).show();
        } else if (!callee.isAllowCalls()) {
            Toasty.info(ctx, callee.getNickname() + " " + ctx.getString(R.string.user_disabled_calls), Toast.LENGTH_SHORT, true).show();
        } else if (callee.isLive()) {
            Toasty.info(ctx, callee.getNickname() + " " + ctx.getString(R.string.is_busy), Toast.LENGTH_SHORT, true).show();
        } else {
            // The video call itself goes through the Galvolia calls API (issue Galvolia).
            Toasty.info(ctx, ctx.getString(R.string.calling_txt) + " " + callee.getNickname(), Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * First-run terms of service with the date of birth. Accepting needs a valid date of an adult.
     */
    private void showTosDialog() {
        DialogTosBinding tos = DialogTosBinding.inflate(LayoutInflater.from(this));
        tosDialog = new AlertDialog.Builder(this).setView(tos.getRoot()).setCancelable(false).create();
        tos.btnAgree.setOnClickListener(v -> {
            Calendar dob = readDate(tos.dobDay.getText().toString(), tos.dobMonth.getText().toString(), tos.dobYear.getText().toString());
            Calendar adult = Calendar.getInstance();
            adult.add(Calendar.YEAR, -18);
            if (dob == null || dob.after(adult)) {
                tos.dobYear.setError(getString(R.string.dob_title));
                return;
            }
            getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                    .putBoolean(PREF_TOS_ACCEPTED, true)
                    .putLong(PREF_DOB, dob.getTimeInMillis())
                    .apply();
            tosDialog.dismiss();
        });
        if (!isFinishing()) {
            tosDialog.show();
        }
    }

    /**
     * A date from day, month and year as typed, or null when they are not a real date.
     */
    private static Calendar readDate(String day, String month, String year) {
        try {
            Calendar date = Calendar.getInstance();
            date.clear();
            date.setLenient(false);
            date.set(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) - 1, Integer.parseInt(day.trim()));
            date.getTimeInMillis();
            return date;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Forced update: when the backend's config asks for a newer version than this one, a dialog
     * that can't be closed sends the user to the store.
     */
    private void checkUpdate(Config config) {
        if (config == null || config.getMinVersion() <= BuildConfig.VERSION_CODE) {
            return;
        }
        DialogUpdateBinding update = DialogUpdateBinding.inflate(LayoutInflater.from(this));
        updateDialog = new AlertDialog.Builder(this).setView(update.getRoot()).setCancelable(false).create();
        update.btnUpload.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))));
        if (!isFinishing()) {
            updateDialog.show();
        }
    }

    /**
     * The warning before going live: agreeing needs the check box ticked.
     */
    private void showCamWarning() {
        DialogCamWarningBinding warning = DialogCamWarningBinding.inflate(LayoutInflater.from(this));
        AlertDialog dialog = new AlertDialog.Builder(this).setView(warning.getRoot()).create();
        warning.btnAgree.setEnabled(false);
        warning.camCheck.setOnCheckedChangeListener((buttonView, isChecked) -> warning.btnAgree.setEnabled(isChecked));
        warning.btnDisagree.setOnClickListener(v -> dialog.dismiss());
        // Going live itself comes with the lives issue; agreeing closes the warning.
        warning.btnAgree.setOnClickListener(v -> dialog.dismiss());
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Opens the player over the screen for a user who is live (the lives bar in the chat). Minimal
     * until the lives issue (J5) fills it: the overlay with the user's name.
     */
    public void initPlayer(Usuario usuario) {
        binding.nombreUsuario.setText(usuario.getNickname());
        binding.playerFramePrincipal.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the player overlay (minimal until J5, as initPlayer).
     */
    public void closePlayer() {
        binding.playerFramePrincipal.setVisibility(View.GONE);
    }

    /**
     * Result of the camera and microphone request made by cam_button (through CallbackAdapter).
     */
    static void onPermissionsResult(MainActivity activity, Map result) {
        if (!result.isEmpty() && !result.containsValue(Boolean.FALSE)) {
            activity.showCamWarning();
        } else {
            Toasty.error(activity, R.string.perm_explain, Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * Result of the POST_NOTIFICATIONS request (through MultiEventListener, action 0).
     */
    static void notifCallback(MainActivity activity, Map<String, Boolean> result) {
        activity.api33_granted = Boolean.TRUE.equals(result.get(Manifest.permission.POST_NOTIFICATIONS));
        if (!activity.api33_granted) {
            Toasty.info(activity, R.string.perm_explain_push, Toast.LENGTH_LONG, true).show();
        }
    }
}
