/*
 * Builds the main screen: bottom-navigation tabs in fragment_container, the signed-in user's
 * avatar and room name from ChatApplication's LiveData, and two overlays, an ExoPlayer for
 * watching someone's live and an RtmpCamera1 preview for broadcasting one's own. Going live runs
 * from cam_button through the permission launcher, onPermissionsResult, showCamWarning and
 * startLive, and only StreamChecker's success callback tells LiveViewModel the live has started.
 * initPlayer and closePlayer pair joinLive with leaveLive, and LiveViewModel's live LiveData feeds
 * both overlays through showLive. The static helpers are the bodies of listener classes and take
 * the activity as a parameter, reading its package-private fields. The follow bell's three
 * listener classes share isSubscribed and api33_granted on the activity.
 */
package com.dorvenor.chatvideo.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.dorvenor.chatvideo.BuildConfig;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.databinding.ActivityMainBinding;
import com.dorvenor.chatvideo.databinding.CustomSnackbarBinding;
import com.dorvenor.chatvideo.databinding.DialogCamWarningBinding;
import com.dorvenor.chatvideo.databinding.DialogTosBinding;
import com.dorvenor.chatvideo.databinding.DialogUpdateBinding;
import com.dorvenor.chatvideo.fragment.AdministrarFragment;
import com.dorvenor.chatvideo.dialog.UsersLiveDialogFragment;
import com.dorvenor.chatvideo.fragment.ChatFragment;
import com.dorvenor.chatvideo.fragment.LiveFragment;
import com.dorvenor.chatvideo.fragment.RoomsFragment;
import com.dorvenor.chatvideo.fragment.UsersRoomFragment;
import com.dorvenor.chatvideo.model.Config;
import com.dorvenor.chatvideo.model.Live;
import com.dorvenor.chatvideo.model.Room;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.repository.UsuarioBloqueadoRepository;
import com.dorvenor.chatvideo.repository.UsuarioRepository;
import com.dorvenor.chatvideo.repository.UsuarioSuscritoRepository;
import com.dorvenor.chatvideo.viewmodel.LiveViewModel;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pedro.library.rtmp.RtmpCamera1;
import com.pedro.rtmp.utils.ConnectCheckerRtmp;
import com.galvolia.api.Galvolia;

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

    /**
     * The preferences file holds the terms flag and the date of birth; only the terms dialog's
     * accept button writes them, and it writes both in one edit.
     */
    private static final String PREFS = "main";
    private static final String PREF_TOS_ACCEPTED = "TOS_ACCEPTED";
    /**
     * Stored as epoch milliseconds of local midnight on the typed day, because readDate clears the
     * time fields before setting the date.
     */
    private static final String PREF_DOB = "DOB";

    /**
     * Set first in onCreate; the static helpers below reach views through activity.binding, so
     * they rely on onCreate having run.
     */
    private ActivityMainBinding binding;

    // Read and written by the follow bell (FollowBellClickListener, FollowChoiceListener and
    // FollowAcceptListener below).
    boolean api33_granted;
    /**
     * Both launchers are registered in onCreate because registerForActivityResult has to be called
     * before the activity is started, not from a click.
     */
    ActivityResultLauncher<String[]> requestPermissionsLauncher;
    /**
     * Empty below API 33, where it is never launched because api33_granted is true there.
     */
    String[] permissions;
    /**
     * Written only by FollowChoiceListener and read by FollowAcceptListener; it lives on the
     * activity, so it holds the last choice made in any bell dialog rather than one value per
     * user.
     */
    boolean isSubscribed;
    /**
     * Alias of binding.subscribeButton so the bell listeners and refreshSubscribeButton can change
     * the icon.
     */
    ImageView subscribeButton;
    /**
     * Every call on this repository in this class runs on a database executor, never on the main
     * thread.
     */
    UsuarioSuscritoRepository usuarioSuscritoRepository;

    /**
     * Asks for camera and microphone together; the camera warning opens only when every requested
     * entry is granted.
     */
    private ActivityResultLauncher<String[]> camPermissionsLauncher;
    /**
     * Kept in a field so the accept lambda can dismiss the dialog it was built into.
     */
    private AlertDialog tosDialog;
    /**
     * Built not cancelable and its only button opens the store, so once shown it stays over the
     * screen.
     */
    private AlertDialog updateDialog;

    // Watching a live: the player, whose live it is, and the lives (socket and list).
    private ExoPlayer player;
    /**
     * Non-null exactly while initPlayer's player is open; closePlayer uses it to leave the live,
     * and showLive, like, share and report read it.
     */
    private Usuario liveUser;
    /**
     * closePlayer flips this back off so the system bars come back whenever the player closes.
     */
    private boolean fullScreen;
    private LiveViewModel liveViewModel;
    private GestureDetector swipeDetector;
    // Going live: camera and stream, and the sheet of who is watching.
    private RtmpCamera1 rtmpCamera;
    /**
     * Kept so a second tap on eyeIcon closes the sheet that is showing instead of stacking a
     * second one.
     */
    private UsersLiveDialogFragment usersLiveDialog;
    // A push that arrives while the app is in front (CustomFirebaseMessagingService) shows a banner.
    private final BroadcastReceiver messageReceiver = new MessageReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        // binding has to be set before any line below touches a view.
        setContentView(binding.getRoot());

        subscribeButton = binding.subscribeButton;
        usuarioSuscritoRepository = new UsuarioSuscritoRepository();

        // POST_NOTIFICATIONS exists from API 33; below it notifications need no permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
            // Checked once here; after this, only notifCallback changes the flag.
            api33_granted = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        } else {
            permissions = new String[0];
            // True below API 33 so the bell skips the permission step and onCreate never launches
            // a request with the empty array.
            api33_granted = true;
        }
        // Its result ends in notifCallback, which records whether POST_NOTIFICATIONS was granted.
        requestPermissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                (ActivityResultCallback) new MultiEventListener(0, this));
        camPermissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new CallbackAdapter(this));

        // Returning true marks the tapped item as selected; this listener also runs for
        // setSelectedItemId, which is how the chat tab gets its fragment on first creation.
        binding.bottomNavigation.setOnItemSelectedListener(item -> {
            showFragment(item.getItemId());
            return true;
        });
        // Admin stays hidden until the user is known to be an admin.
        binding.bottomNavigation.getMenu().findItem(R.id.nav_admin).setVisible(false);
        // On a recreate the FragmentManager restores the previous fragment itself, so selecting
        // again would only replace it with a fresh one.
        if (savedInstanceState == null) {
            binding.bottomNavigation.setSelectedItemId(R.id.nav_chat);
        }

        // The own avatar opens the profile.
        binding.configPerfil.setOnClickListener(v -> startActivity(new Intent(this, PerfilActivity.class)));
        // Lifecycle-bound observers get the current value when the activity starts and every
        // change after, so showUsuario reruns whenever admin status changes.
        ChatApplication.getInstance().getUsuario().observe(this, this::showUsuario);
        ChatApplication.getInstance().getCurrentRoom().observe(this, this::showRoom);

        // Going live starts with this permission request; the warning and startLive follow only
        // from its result.
        binding.camButton.setOnClickListener(v -> camPermissionsLauncher.launch(
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}));

        // The player over the screen (initPlayer) and its buttons.
        liveViewModel = new ViewModelProvider(this).get(LiveViewModel.class);
        liveViewModel.getLive().observe(this, this::showLive);
        binding.btnMute.setOnClickListener(new ActionClickListener(0, this));
        binding.btnClose.setOnClickListener(v -> closePlayer());
        binding.fullVid.setOnClickListener(v -> toggleFullScreen());
        binding.likeButton.setOnClickListener(v -> like());
        binding.reportButton.setOnClickListener(new PreviewClickListener(0, this));
        binding.shareButton.setOnClickListener(new MediaTypeClickListener(this, 0));
        // A swipe up on the player opens the pager of all lives.
        swipeDetector = new GestureDetector(this, new SwipeUpListener());
        // The detector's answer is returned; SwipeUpListener.onDown returning true is what keeps
        // the rest of the gesture, and so the fling, coming here.
        binding.playerFramePrincipal.setOnTouchListener((v, event) -> swipeDetector.onTouchEvent(event));

        // The own live (after the camera warning) and its buttons.
        rtmpCamera = new RtmpCamera1(binding.surfaceView, new StreamChecker());
        binding.switchCam.setOnClickListener(v -> rtmpCamera.switchCamera());
        binding.toggleMic.setOnClickListener(v -> toggleMic());
        binding.closeLive.setOnClickListener(v -> stopLive());
        binding.eyeIcon.setOnClickListener(new GiphyClickListener(0, this));

        // The action string must match what the push service sends; showBanner reads the "name"
        // and "photo" extras of that intent.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("MESSAGE_RECEIVED"));

        // Shown on every launch until the date of birth is accepted, since the flag is written
        // only by the accept button.
        if (!getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(PREF_TOS_ACCEPTED, false)) {
            showTosDialog();
        }
        // Uses the config as it is at this moment; a null config shows no update dialog.
        checkUpdate(ChatApplication.getInstance().getConfig());
        if (!api33_granted) {
            requestPermissionsLauncher.launch(permissions);
        }
    }

    /**
     * Shows the signed-in user: own avatar, and the Admin tab only for admins.
     */
    private void showUsuario(Usuario usuario) {
        // Null before the user is loaded; nothing is drawn and the call engine is not started
        // then.
        if (usuario == null) {
            return;
        }
        // Calls to and from this user go through the Galvolia engine, started once the user is known.
        startGalvolia(this);
        // The default avatar shows while the picture loads and also when loading fails.
        Glide.with(this).load(usuario.getPicURL()).placeholder(R.drawable.user).error(R.drawable.user).into(binding.configPerfil);
        binding.bottomNavigation.getMenu().findItem(R.id.nav_admin).setVisible(usuario.isAdmin());
        // A user who loses the role while on the Admin tab goes back to the chat.
        if (!usuario.isAdmin() && binding.bottomNavigation.getSelectedItemId() == R.id.nav_admin) {
            binding.bottomNavigation.setSelectedItemId(R.id.nav_chat);
        }
    }

    private void showRoom(Room room) {
        // A null room leaves the previous name on screen.
        if (room != null) {
            binding.infoSala.setText(room.getName());
        }
    }

    /**
     * Puts the fragment of a bottom-navigation tab into fragment_container.
     */
    private void showFragment(int itemId) {
        // fragmentFor builds a new fragment on every call, so the one shown is always replaced by
        // a fresh instance and its state is not kept.
        Fragment fragment = fragmentFor(itemId);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            transaction.replace(R.id.fragment_container, fragment);
        } else if (current != null) {
            transaction.remove(current);
        }
        // commit is asynchronous, so the swap happens on a later pass of the main loop.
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
        // Any other id gets null, and showFragment then clears the container.
        return null;
    }

    /**
     * Video call to the user with this nickname (UserDialog's call button). Refused below the
     * config's likesVideoCall likes, for a user who is not found, whom this device has blocked, who
     * does not take calls, or who is busy live; otherwise the call is placed.
     */
    public static void callUser(Context ctx, String nickname) {
        // Static and fed only by app-wide state, so it can be called from a dialog with whatever
        // Context it has.
        ChatApplication app = ChatApplication.getInstance();
        int likesVideoCall = app.getConfig().getLikesVideoCall();
        // The caller's own likes are compared: with likesVideoCall 10, a user with 9 likes is
        // refused and one with 10 goes on.
        if (app.getUsuario().getValue().getLikes() < likesVideoCall) {
            Toasty.info(ctx, likesVideoCall + " " + ctx.getString(R.string.likesToCall), Toast.LENGTH_SHORT, true).show();
            return;
        }
        // observeForever because a static method has no lifecycle owner; the observer removes
        // itself so the lookup is handled once.
        LiveData<List<Usuario>> found = new UsuarioRepository().buscarUsuario(nickname);
        found.observeForever(new Observer<List<Usuario>>() {
            @Override
            public void onChanged(List<Usuario> usuarios) {
                // Removed before anything else so later emissions of the same LiveData cannot
                // repeat the lookup or the toasts.
                found.removeObserver(this);
                Usuario callee = null;
                if (usuarios != null) {
                    // The search can return several users; only an exact nickname match ignoring
                    // case counts, so "ana" picks "Ana" and not "Anabel", and with several matches
                    // the last one wins.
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
                    // The answer is posted to the main looper because toasts and the call are
                    // started from the UI thread.
                    new Handler(Looper.getMainLooper()).post(() -> placeCall(ctx, user, blocked));
                });
            }
        });
    }

    /**
     * The first test that matches decides the outcome: my block list, the callee's allowCalls, the
     * callee being live, a call already going on, and then the engine's own answer.
     */
    private static void placeCall(Context ctx, Usuario callee, boolean blocked) {
        if (blocked) {
            Toasty.error(ctx, R.string.call_blocked_txt, Toast.LENGTH_SHORT, true).show();
        } else if (!callee.isAllowCalls()) {
            Toasty.info(ctx, callee.getNickname() + " " + ctx.getString(R.string.user_disabled_calls), Toast.LENGTH_SHORT, true).show();
        } else if (callee.isLive()) {
            Toasty.info(ctx, callee.getNickname() + " " + ctx.getString(R.string.is_busy), Toast.LENGTH_SHORT, true).show();
        } else if (startGalvolia(ctx) && Galvolia.getActiveCall() != null) {
            // One call at a time: the one going on has to end first.
            Toasty.info(ctx, R.string.wait_call, Toast.LENGTH_SHORT, true).show();
        } else if (!Galvolia.isReady() || Galvolia.call(callee.getId(), true) < 0) {
            Toasty.error(ctx, R.string.try_again, Toast.LENGTH_SHORT, true).show();
        } else {
            Toasty.info(ctx, ctx.getString(R.string.calling_txt) + " " + callee.getNickname(), Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * The Galvolia calls engine, set up the first time for the signed-in user, whose id is their
     * address there (so callees are called by id); it goes online in the background. Answers
     * whether it is set up.
     */
    private static boolean startGalvolia(Context ctx) {
        // While isReady stays false, every call repeats init, token and start.
        if (!Galvolia.isReady()) {
            Galvolia.getInstance().init(ctx.getApplicationContext());
            // Precondition: the signed-in user's LiveData holds a value, which is true after
            // showUsuario saw a user or callUser read its likes.
            Galvolia.setAccessToken(ChatApplication.getInstance().getUsuario().getValue().getId());
            Galvolia.start();
        }
        return Galvolia.isReady();
    }

    /**
     * First-run terms of service with the date of birth. Accepting needs a valid date of an adult.
     */
    private void showTosDialog() {
        DialogTosBinding tos = DialogTosBinding.inflate(LayoutInflater.from(this));
        // Not cancelable, so back and outside taps do nothing; only btnAgree with a valid adult
        // date closes it.
        tosDialog = new AlertDialog.Builder(this).setView(tos.getRoot()).setCancelable(false).create();
        tos.btnAgree.setOnClickListener(v -> {
            Calendar dob = readDate(tos.dobDay.getText().toString(), tos.dobMonth.getText().toString(), tos.dobYear.getText().toString());
            Calendar adult = Calendar.getInstance();
            // adult is now minus 18 years. Someone born exactly 18 years ago today has a dob at
            // that day's local midnight, earlier than adult, so is accepted; born one day later is
            // rejected.
            adult.add(Calendar.YEAR, -18);
            if (dob == null || dob.after(adult)) {
                // The error shows on the year field whichever part of the date is wrong or too
                // recent.
                tos.dobYear.setError(getString(R.string.dob_title));
                return;
            }
            // The flag and the date go in one edit; apply writes to disk in the background.
            getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                    .putBoolean(PREF_TOS_ACCEPTED, true)
                    .putLong(PREF_DOB, dob.getTimeInMillis())
                    .apply();
            tosDialog.dismiss();
        });
        // A dialog can't attach to the window of a finishing activity, so it is only shown while
        // this one is not finishing.
        if (!isFinishing()) {
            tosDialog.show();
        }
    }

    /**
     * A date from day, month and year as typed, or null when they are not a real date.
     */
    private static Calendar readDate(String day, String month, String year) {
        // NumberFormatException from empty or non-numeric text is a subclass of
        // IllegalArgumentException, so the one catch covers both bad text and impossible dates.
        try {
            Calendar date = Calendar.getInstance();
            // clear zeroes every field, including the time, so the result is local midnight of the
            // date.
            date.clear();
            // Non-lenient, so day 31 of month 2 throws instead of rolling into March.
            date.setLenient(false);
            // Calendar months are zero-based: typed "3" becomes 2, which is MARCH.
            date.set(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) - 1, Integer.parseInt(day.trim()));
            // Non-lenient checking only happens when the fields are computed, so this call makes
            // an impossible date throw inside the try.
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
        // With minVersion 12 and versionCode 12 nothing happens; minVersion 13 shows the dialog.
        if (config == null || config.getMinVersion() <= BuildConfig.VERSION_CODE) {
            return;
        }
        DialogUpdateBinding update = DialogUpdateBinding.inflate(LayoutInflater.from(this));
        updateDialog = new AlertDialog.Builder(this).setView(update.getRoot()).setCancelable(false).create();
        // Opens this package's store page; the dialog stays, so coming back still shows it.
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
        // Cancelable by default, unlike the terms and update dialogs; closing it just skips the
        // live.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(warning.getRoot()).create();
        // Agree starts disabled and follows the check box, so unticking disables it again.
        warning.btnAgree.setEnabled(false);
        warning.camCheck.setOnCheckedChangeListener((buttonView, isChecked) -> warning.btnAgree.setEnabled(isChecked));
        warning.btnDisagree.setOnClickListener(v -> dialog.dismiss());
        warning.btnAgree.setOnClickListener(v -> {
            // Dismissed first so the dialog is gone before the live layout appears.
            dialog.dismiss();
            startLive();
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        // Leaving the watched live and ending my own broadcast here keeps the server from counting
        // me after the screen is gone.
        closePlayer();
        stopLive();
        super.onDestroy();
    }

    /**
     * Opens the player over the screen on the live of this user (the lives bar in the chat, a live
     * user in the room): the stream, name, verified badge, viewers and likes (kept current by
     * showLive), and the bell with its state.
     */
    public void initPlayer(Usuario liveUser) {
        // Releases any previous player and leaves its live first, so only one live is watched at a
        // time.
        closePlayer();
        this.liveUser = liveUser;
        binding.nombreUsuario.setText(liveUser.getNickname());
        binding.verifiedMain.setVisibility(liveUser.isVerificado() ? View.VISIBLE : View.GONE);
        // Stays blank until the first showLive for this owner.
        binding.totalViewers.setText("");
        binding.btnMute.setImageResource(R.drawable.sound_on);
        binding.playerBuffer.setVisibility(View.VISIBLE);
        player = new ExoPlayer.Builder(this).build();
        player.addListener(new PlayerStateListener());
        binding.fullPlayer.setPlayer(player);
        // The stream address is built from the owner's id by LiveViewModel.playUrl.
        player.setMediaItem(MediaItem.fromUri(LiveViewModel.playUrl(liveUser.getId())));
        player.prepare();
        player.setPlayWhenReady(true);
        subscribeButton.setOnClickListener(new FollowBellClickListener(this, liveUser));
        // The bell's state is read off the main thread; refreshSubscribeButton posts the icon back
        // to the UI thread.
        AppDatabase.databaseReadExecutor.execute(new UserActionRunnable(this, liveUser, 1));
        binding.playerFramePrincipal.setVisibility(View.VISIBLE);
        // From here on, showLive receives this live's viewer and like updates.
        liveViewModel.joinLive(liveUser.getId());
    }

    /**
     * Stops and releases the player, leaves the live and hides the overlay (also before an
     * interstitial).
     */
    public void closePlayer() {
        if (player != null) {
            // The view is detached before the player is released so it never holds a released
            // player.
            binding.fullPlayer.setPlayer(null);
            player.release();
            // Nulled so a second closePlayer, such as in onDestroy, skips the release.
            player = null;
        }
        if (liveUser != null) {
            liveViewModel.leaveLive(liveUser.getId());
            liveUser = null;
        }
        // Turns fullscreen off through the same toggle, bringing back the system bars and FIT
        // mode.
        if (fullScreen) {
            toggleFullScreen();
        }
        binding.playerFramePrincipal.setVisibility(View.GONE);
    }

    /**
     * A live's likes or viewers changed: the one I watch shows them over the player, my own in my
     * live's bar (my likes are my user's; a new like plays the hearts).
     */
    private void showLive(Live live) {
        // Updates with no owner cannot be matched to either overlay and are ignored.
        if (live == null || live.getOwner() == null) {
            return;
        }
        String ownerId = live.getOwner().getId();
        if (liveUser != null && ownerId.equals(liveUser.getId())) {
            // For example, 5 viewers and 12 likes show as "5  ♥ 12".
            binding.totalViewers.setText(live.getViewers() + "  \u2665 " + live.getLikes());
        }
        Usuario me = ChatApplication.getInstance().getUsuario().getValue();
        // My own live's bar is updated only while my broadcast is running.
        if (rtmpCamera.isStreaming() && me != null && ownerId.equals(me.getId())) {
            String likes = String.valueOf(live.getOwner().getLikes());
            // Hearts play only when the shown count changes, for example 41 to 42; an update with
            // the same count is silent.
            if (!likes.contentEquals(binding.myLikes.getText())) {
                binding.heartsAnim.playAnimation();
            }
            binding.myLikes.setText(likes);
            binding.lViewers.setText(String.valueOf(live.getViewers()));
        }
    }

    private void like() {
        // Relies on liveUser being set, which holds while the player overlay, and so likeButton,
        // is showing.
        liveViewModel.likeLive(liveUser.getId());
        binding.heartsAnimPlayer.playAnimation();
    }

    private void toggleFullScreen() {
        fullScreen = !fullScreen;
        // The insets controller hides or shows the status and navigation bars together.
        WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (fullScreen) {
            bars.hide(WindowInsetsCompat.Type.systemBars());
            // ZOOM fills the screen and crops the edges; FIT letterboxes the whole frame.
            binding.fullPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            binding.fullVid.setImageResource(R.drawable.exit_full);
        } else {
            bars.show(WindowInsetsCompat.Type.systemBars());
            binding.fullPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            binding.fullVid.setImageResource(R.drawable.fullscreen);
        }
    }

    /**
     * The pager of all lives (LiveFragment) in place of the tab's fragment.
     */
    private void showLives() {
        // The player closes first so the pager does not open beneath a live that is still playing.
        closePlayer();
        // Not added to the back stack, and the bottom navigation's selected item does not change.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new LiveFragment()).commit();
    }

    /**
     * Goes live: camera preview and stream to the backend's host; the server is told once the stream
     * is up (StreamChecker).
     */
    private void startLive() {
        // Watching stops before broadcasting so the camera and the player never run at once.
        closePlayer();
        Usuario me = ChatApplication.getInstance().getUsuario().getValue();
        binding.myName.setText(me.getNickname());
        binding.myLikes.setText(String.valueOf(me.getLikes()));
        // Viewers start at zero until the first showLive for my own live.
        binding.lViewers.setText("0");
        binding.toggleMic.setImageResource(R.drawable.mic);
        binding.layoutLive.setVisibility(View.VISIBLE);
        binding.myCamProgress.setVisibility(View.VISIBLE);
        // && stops at the first failure, so video is not prepared when audio fails.
        if (rtmpCamera.prepareAudio() && rtmpCamera.prepareVideo()) {
            rtmpCamera.startPreview();
            // Only the connection attempt starts here; StreamChecker reports whether it succeeded.
            rtmpCamera.startStream(LiveViewModel.publishUrl(me.getId()));
        } else {
            // Hides the live layout shown above and releases the preview.
            stopLive();
            Toasty.error(this, R.string.device_not_supported, Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * Ends my live (close_live): the stream stops, the server is told, the camera closes.
     */
    private void stopLive() {
        // The server is told only when a stream was running, so a stop after a failed start or in
        // onDestroy with no live sends no stopLive.
        if (rtmpCamera.isStreaming()) {
            rtmpCamera.stopStream();
            liveViewModel.stopLive();
        }
        rtmpCamera.stopPreview();
        // Audio is turned back on so the next live starts unmuted, matching the mic icon startLive
        // sets.
        if (rtmpCamera.isAudioMuted()) {
            rtmpCamera.enableAudio();
        }
        binding.liveAnim.pauseAnimation();
        binding.myCamProgress.setVisibility(View.GONE);
        binding.layoutLive.setVisibility(View.GONE);
    }

    private void toggleMic() {
        if (rtmpCamera.isAudioMuted()) {
            rtmpCamera.enableAudio();
            binding.toggleMic.setImageResource(R.drawable.mic);
        } else {
            rtmpCamera.disableAudio();
            binding.toggleMic.setImageResource(R.drawable.mic_off);
        }
    }

    /**
     * The in-app banner (custom_snackbar) for a push that arrives while the app is in front: the
     * user's photo and "<name> is live".
     */
    private void showBanner(Intent intent) {
        CustomSnackbarBinding banner = CustomSnackbarBinding.inflate(getLayoutInflater());
        banner.tvSnackbarMessage.setText(intent.getStringExtra("name") + " " + getString(R.string.is_live));
        Glide.with(this).load(intent.getStringExtra("photo")).placeholder(R.drawable.user).error(R.drawable.user).into(banner.ivRoundedImage);
        Snackbar snackbar = Snackbar.make(binding.rootLay, "", Snackbar.LENGTH_LONG);
        ViewGroup layout = (ViewGroup) snackbar.getView();
        // The snackbar's default text and action view are removed so only the custom banner shows.
        layout.removeAllViews();
        layout.addView(banner.getRoot());
        // Shown on rootLay for LENGTH_LONG; a second push shows its own snackbar.
        snackbar.show();
    }

    /**
     * btnMute (ActionClickListener, action 0): the player's sound off or on.
     */
    static void toggleMute(MainActivity activity, View view) {
        // Relies on player being non-null, which holds while btnMute is visible in the overlay;
        // any volume above zero counts as sound on.
        if (activity.player.getVolume() > 0f) {
            activity.player.setVolume(0f);
            activity.binding.btnMute.setImageResource(R.drawable.silent);
        } else {
            activity.player.setVolume(1f);
            activity.binding.btnMute.setImageResource(R.drawable.sound_on);
        }
    }

    /**
     * eyeIcon (GiphyClickListener, action 0): opens or closes the sheet of who is watching my live.
     */
    static void toggleViewersSheet(MainActivity activity, View view) {
        // A sheet closed by a swipe or by back is no longer added, so the next tap makes a new
        // one.
        if (activity.usersLiveDialog != null && activity.usersLiveDialog.isAdded()) {
            activity.usersLiveDialog.dismiss();
        } else {
            activity.usersLiveDialog = new UsersLiveDialogFragment();
            activity.usersLiveDialog.show(activity.getSupportFragmentManager(), "usersLive");
        }
    }

    /**
     * share_button (MediaTypeClickListener, action 0): shares the live as text through the chooser.
     */
    static void shareLive(MainActivity activity, View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The shared text is the live's nickname, the is_live text and this package's store page.
        share.putExtra(Intent.EXTRA_TEXT, activity.liveUser.getNickname() + " " + activity.getString(R.string.is_live)
                + ": https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_title)));
    }

    /**
     * reportButton (PreviewClickListener, action 0): the reasons to report the live I watch.
     */
    static void showReportReasons(MainActivity activity, View view) {
        // Captured when the dialog opens so the report still names this user if the player closes
        // meanwhile.
        Usuario reported = activity.liveUser;
        // One-element array so the reasons' listener can update it. It starts on the first reason.
        int[] selected = {0};
        // The index picked is what reportLive receives, so this order decides the reason sent: 0
        // is nudity through 5 spam.
        String[] reasons = {
                activity.getString(R.string.nudity_txt),
                activity.getString(R.string.harass_txt),
                activity.getString(R.string.harmful_txt),
                activity.getString(R.string.violent_txt),
                activity.getString(R.string.minor_txt),
                activity.getString(R.string.spam_txt)
        };
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.danger)
                .setTitle(R.string.report_content)
                .setSingleChoiceItems(reasons, selected[0], new DialogClickListener(0, selected))
                .setPositiveButton(R.string.report_user, (dialog, which) -> {
                    // With no tap on a reason, index 0, the first reason, is sent.
                    activity.liveViewModel.reportLive(reported.getId(), selected[0]);
                    Toasty.success(activity, reported.getNickname() + " " + activity.getString(R.string.reported_success_txt), Toast.LENGTH_SHORT, true).show();
                })
                .setNegativeButton(R.string.cancel, new DialogClickDelegate())
                .show();
    }

    /**
     * The reasons' listener (DialogClickListener, action 0): keeps the reason picked.
     */
    static void selectReportReason(int[] selected, DialogInterface dialog, int which) {
        selected[0] = which;
    }

    /**
     * A cancel button (DialogClickDelegate).
     */
    static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Run on the database read executor (UserActionRunnable): the bell shows whether I follow this
     * user.
     */
    static void refreshSubscribeButton(MainActivity activity, Usuario user) {
        // Called on the database read executor; only the icon change goes back to the UI thread.
        boolean suscrito = activity.usuarioSuscritoRepository.isSuscribed(user.getId());
        activity.runOnUiThread(() -> activity.subscribeButton.setImageResource(suscrito ? R.drawable.bell : R.drawable.bell_no));
    }

    /**
     * Result of the camera and microphone request made by cam_button (through CallbackAdapter).
     */
    static void onPermissionsResult(MainActivity activity, Map result) {
        // A cancelled request gives an empty map, treated here as a denial.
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
        // A missing key counts as not granted.
        activity.api33_granted = Boolean.TRUE.equals(result.get(Manifest.permission.POST_NOTIFICATIONS));
        if (!activity.api33_granted) {
            Toasty.info(activity, R.string.perm_explain_push, Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * The player's state: buffering shows the animation; a stream that can't play says so.
     */
    private class PlayerStateListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Every state other than buffering, such as ready, ended or idle, hides the buffering
            // animation.
            binding.playerBuffer.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            binding.playerBuffer.setVisibility(View.GONE);
            // The buffer animation is hidden so an error does not leave it spinning.
            Toasty.error(MainActivity.this, R.string.live_notfound, Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * What the stream of my live reports: once it is up the server is told I am live.
     */
    private class StreamChecker implements ConnectCheckerRtmp {
        @Override
        public void onConnectionStartedRtmp(String rtmpUrl) {
        }

        @Override
        public void onConnectionSuccessRtmp() {
            // Wrapped in runOnUiThread so views and the ViewModel are touched on the main thread
            // whichever thread calls back.
            runOnUiThread(() -> {
                binding.myCamProgress.setVisibility(View.GONE);
                binding.liveAnim.playAnimation();
                liveViewModel.startLive();
            });
        }

        @Override
        public void onConnectionFailedRtmp(String reason) {
            runOnUiThread(() -> {
                // stopLive's isStreaming check decides whether the server is told the live ended.
                stopLive();
                Toasty.error(MainActivity.this, R.string.conn_failed, Toast.LENGTH_LONG, true).show();
            });
        }

        @Override
        public void onDisconnectRtmp() {
        }
    }

    private class SwipeUpListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is what lets the detector see the rest of the gesture and
            // report the fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Screen y grows downward, so a negative velocityY is upward; with velocityY -1500 and
            // velocityX 300 the lives open, with velocityX -2000 the mostly horizontal swipe is
            // ignored.
            if (velocityY < 0 && Math.abs(velocityY) > Math.abs(velocityX)) {
                showLives();
                return true;
            }
            return false;
        }
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBanner(intent);
        }
    }

    /**
     * Bell click handler for one user. It opens the notification-choice dialog.
     */
    static class FollowBellClickListener implements View.OnClickListener {
        /**
         * The activity gives access to the shared flags, launcher and repository; the user is
         * whose live the bell belongs to.
         */
        final MainActivity activity;
        final Usuario user;

        public FollowBellClickListener(MainActivity activity, Usuario user) {
            this.activity = activity;
            this.user = user;
        }

        @Override
        public void onClick(View view) {
            // On API 33 and above without the permission, this only launches the request and stops.
            // The dialog opens on a later click.
            if (!this.activity.api33_granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The answer arrives in notifCallback, which updates api33_granted before the next
                // click.
                this.activity.requestPermissionsLauncher.launch(this.activity.permissions);
                return;
            }

            View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_push, null);
            Button acceptButton = dialogView.findViewById(R.id.btnAgreePush);
            RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
            RadioButton subscribeRadio = dialogView.findViewById(R.id.subscribe_radio);
            RadioButton unsubscribeRadio = dialogView.findViewById(R.id.unsubscribe_radio);
            LottieAnimationView bellAnim = dialogView.findViewById(R.id.bell_anim);
            bellAnim.setVisibility(View.VISIBLE);
            acceptButton.setBackgroundColor(this.activity.getColor(R.color.primary_color));
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            // Not cancelable, so the dialog closes only through the accept button.
            builder.setCancelable(false);
            builder.setView(dialogView);
            // Accept stays disabled and gray until a radio option is picked.
            acceptButton.setEnabled(false);
            acceptButton.setBackgroundColor(this.activity.getColor(R.color.accept_button_bg_gray));
            subscribeRadio.setText(this.activity.getString(R.string.receive_notif_when_live) + " " + this.user.getNickname() + " " + this.activity.getString(R.string.is_live));
            unsubscribeRadio.setText(this.activity.getString(R.string.turn_off_notif_for) + " " + this.user.getNickname());
            // The choice listener gets this bell listener so it can reach the activity's
            // isSubscribed.
            radioGroup.setOnCheckedChangeListener(new FollowChoiceListener(this, acceptButton));
            AlertDialog dialog = builder.create();
            // The accept listener gets the bell listener, the animation and the dialog it must
            // close.
            acceptButton.setOnClickListener(new FollowAcceptListener(this, bellAnim, dialog));
            // Skips showing when the activity is finishing, because a dialog cannot attach to a window
            // that is going away.
            if (!this.activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Records the chosen option on MainActivity.isSubscribed and enables the accept button once either
     * option is picked.
     */
    static class FollowChoiceListener implements RadioGroup.OnCheckedChangeListener {
        final FollowBellClickListener bellListener;
        final Button acceptButton;

        public FollowChoiceListener(FollowBellClickListener listener, Button acceptButton) {
            this.bellListener = listener;
            this.acceptButton = acceptButton;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.subscribe_radio) {
                // Written on the activity, where FollowAcceptListener reads it when accept is
                // tapped.
                this.bellListener.activity.isSubscribed = true;
            } else if (checkedId == R.id.unsubscribe_radio) {
                this.bellListener.activity.isSubscribed = false;
            } else {
                // Any other id leaves the flag unchanged and the button disabled and gray.
                return;
            }

            // Accept becomes usable only after one of the two options is picked, so isSubscribed
            // holds a choice made in this dialog.
            this.acceptButton.setEnabled(true);
            this.acceptButton.setBackgroundColor(this.bellListener.activity.getColor(R.color.primary_color));
        }
    }

    /**
     * Accept-button handler that applies the chosen option to the per-user push topic, then updates
     * the local subscription record.
     */
    static class FollowAcceptListener implements View.OnClickListener {
        final FollowBellClickListener bellListener;
        final LottieAnimationView bellAnim;
        final AlertDialog alert;

        /**
         * Static entry point that runs removeSubscription on the given listener.
         */
        public static void runRemoveSubscription(FollowAcceptListener listener, Usuario usuario) {
            listener.removeSubscription(usuario);
        }

        public FollowAcceptListener(FollowBellClickListener listener, LottieAnimationView bellAnim, AlertDialog alert) {
            this.bellListener = listener;
            this.bellAnim = bellAnim;
            this.alert = alert;
        }

        private void removeSubscription(Usuario usuario) {
            // Called from the database write executor, never on the main thread.
            this.bellListener.activity.usuarioSuscritoRepository.removeSuscription(usuario.getId());
        }

        /**
         * Runs on completion whether or not the topic call succeeded. The task result is not read, so
         * the local row is removed either way.
         */
        private void onUnsubscribeComplete(Usuario usuario, Task task) {
            // The database write runs on the shared write executor, off the main thread.
            AppDatabase.databaseWriteExecutor.execute(() -> removeSubscription(usuario));
        }

        private void addSubscription(Usuario usuario) {
            // Stores the followed user's id, nickname and picture locally.
            this.bellListener.activity.usuarioSuscritoRepository.addSuscription(usuario.getId(), usuario.getNickname(),
                    usuario.getPicURL());
        }

        private void onSubscribeComplete(Usuario usuario, Task task) {
            AppDatabase.databaseWriteExecutor.execute(() -> addSubscription(usuario));
        }

        @Override
        public void onClick(View view) {
            Task<Void> task;
            OnCompleteListener<Void> listener;
            // isSubscribed holds the option picked in this dialog, since accept stays disabled
            // until one is chosen.
            if (!this.bellListener.activity.isSubscribed) {
                // The bell icon changes at once, before the topic request completes.
                this.bellListener.activity.subscribeButton.setImageResource(R.drawable.bell_no);
                // The topic is the followed user's id plus "_notificacion"; for example, id "42" gives
                // "42_notificacion".
                task = FirebaseMessaging.getInstance().unsubscribeFromTopic(this.bellListener.user.getId() + "_notificacion");
                Usuario usuario = this.bellListener.user;
                listener = completedTask -> onUnsubscribeComplete(usuario, completedTask);
            } else {
                this.bellListener.activity.subscribeButton.setImageResource(R.drawable.bell);
                task = FirebaseMessaging.getInstance().subscribeToTopic(this.bellListener.user.getId() + "_notificacion");
                Usuario usuario = this.bellListener.user;
                listener = completedTask -> onSubscribeComplete(usuario, completedTask);
            }
            // The listener runs once the topic task finishes and moves the local write onto the
            // write executor.
            task.addOnCompleteListener(listener);

            // The bell animation stops and hides before the dialog closes.
            this.bellAnim.pauseAnimation();
            this.bellAnim.setVisibility(View.GONE);
            // The dialog closes without waiting for the topic task.
            this.alert.dismiss();
        }
    }
}
