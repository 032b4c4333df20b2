package com.dorvenor.chatvideo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.UsuarioConfig;
import com.dorvenor.chatvideo.utils.AndroidIdHelper;
import com.dorvenor.chatvideo.viewmodel.SplashViewModel;

import es.dmoral.toasty.Toasty;

/**
 * The main splash screen activity that handles initial app setup, connectivity checks,
 * and user lookup before launching the main application interface.
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {

    // ViewModel for splash screen data operations
    private SplashViewModel viewModel;

    // UI Components
    private Button reconnect_button;
    private LottieAnimationView splash_progress;

    /**
     * Forwards the received Android ID to the given activity.
     */
    public static void handleAndroidId(SplashActivity activity, String androidId) {
        // Called from CallbackAdapter to deliver the id.
        activity.onAndroidIdReady(androidId);
    }

    /**
     * Initializes the splash activity with keep-screen-on flag and sets up UI components.
     * Hides the navigation bar.
     *
     * @param savedInstanceState Bundle containing the activity's previously saved state
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep screen on during splash screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        hideSystemUI();

        setContentView(R.layout.activity_splash);

        // Initialize UI components
        reconnect_button = findViewById(R.id.reconnect_button);
        reconnect_button.setVisibility(View.GONE); // Hide reconnect button initially

        splash_progress = findViewById(R.id.splash_progress);
        splash_progress.resumeAnimation();

        reconnect_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInternet();
            }
        });

        checkInternet();
    }

    /**
     * Cleans up resources when the activity is destroyed.
     * Currently a placeholder for any necessary cleanup operations.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Checks the device's internet connectivity and proceeds accordingly.
     * Shows appropriate UI feedback based on connection status.
     * Proceeds with connection on any connected network (Wi-Fi, Cellular, VPN or another).
     */
    private void checkInternet() {
        // Show loading state and hide reconnect button
        reconnect_button.setVisibility(View.GONE);
        splash_progress.setVisibility(View.VISIBLE);
        splash_progress.resumeAnimation();

        // Check for available network connection
        int conn = getConnectionType(getApplicationContext());
        // Values follow getConnectionType.
        switch (conn) {
            case 0: // No connection
                Toasty.error(getApplicationContext(), getString(R.string.no_internet_airplane), Toast.LENGTH_SHORT, false).show();
                reconnect_button.setVisibility(View.VISIBLE);
                splash_progress.setVisibility(View.GONE);
                splash_progress.pauseAnimation();
                break;
            // Cellular, Wi-Fi, VPN and other transports are handled the same way.
            case 1: // Cellular
            case 2: // Wi-Fi
            case 3: // VPN or another transport
                startConnection();
                break;
        }
    }

    /**
     * Initializes the connection process by fetching the Android ID
     * and setting up the ViewModel.
     */
    private void startConnection() {
        // Initialize ViewModel
        viewModel = new ViewModelProvider(this).get(SplashViewModel.class);

        // Get Android ID asynchronously and proceed with user verification
        AndroidIdHelper.getAndroidId(this, androidId -> onAndroidIdReady(androidId));
    }

    /**
     * Handles the result of the Android ID fetch operation.
     * Proceeds with user verification if ID was successfully obtained.
     *
     * @param androidId The obtained Android ID, or null if retrieval failed
     */
    private void onAndroidIdReady(String androidId) {
        // On null, the reconnect option is shown as when the user lookup fails.
        if (androidId != null) {
            observeUsuario(androidId);
        }else{
            System.out.println("Error al obtener el AAID");
            reconnect_button.setVisibility(View.VISIBLE);
            splash_progress.setVisibility(View.GONE);
            splash_progress.pauseAnimation();
            Toasty.error(getApplicationContext(), getString(R.string.conn_failed), Toast.LENGTH_LONG, false).show();
        }
    }

    /**
     * Observes and processes the user data from the ViewModel.
     * Handles both successful user retrieval and error cases.
     *
     * @param androidId The Android ID to use for user identification
     */
    private void observeUsuario(String androidId) {
        // Each retry calls this again and adds another observer.
        viewModel.findOrCreateByAAIDCountry(androidId).observe(SplashActivity.this, new Observer<UsuarioConfig>() {
            @Override
            public void onChanged(UsuarioConfig usuario) {
                if (usuario != null) {
                    // Successfully found or created user, proceed to main activity
                    ChatApplication.getInstance().setUsuario(usuario.getUser());
                    ChatApplication.getInstance().initSocket(usuario.getUser());
                    ChatApplication.getInstance().setConfig(usuario.getConfig());

                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    // finishAffinity also closes activities below this one in the task, so back
                    // does not return to the splash screen.
                    finishAffinity(); // Close all activities in the stack
                } else {
                    System.out.println("Error al encontrar o crear el usuario");
                    // Reset UI to initial state with reconnect option
                    reconnect_button.setVisibility(View.VISIBLE);
                    splash_progress.setVisibility(View.GONE);
                    splash_progress.pauseAnimation();
                    Toasty.error(getApplicationContext(), getString(R.string.conn_failed), Toast.LENGTH_LONG, false).show();
                }
            }
        });
    }

    /**
     * Determines the current network connection type.
     * 0: No connection
     * 1: Cellular network
     * 2: Wi-Fi network
     * 3: VPN or another transport (Ethernet, ...)
     *
     * @param context The application context
     * @return An integer representing the connection type (0-3)
     */
    @IntRange(from = 0, to = 3)
    public static int getConnectionType(Context context) {
        int result = 0; // Returns connection type. 0: none; 1: mobile data; 2: wifi; 3: vpn or other
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // With no active network, getActiveNetwork returns null and the capabilities are null,
            // which leaves the result at 0.
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities != null) {
                // A network with several transports gets the first match in this order: Wi-Fi,
                // cellular, VPN, then any other.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    result = 2; // Wi-Fi
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    result = 1; // At least one mobile connection
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    result = 3; // VPN
                } else {
                    result = 3; // Ethernet or another transport
                }
            }
        }
        return result;
    }

    /**
     * Hides the navigation bar (sticky immersive mode)
     * during splash screen.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

}
