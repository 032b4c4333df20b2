/*
 * Shows one user's moderation status and lets the viewer change it: silence or unsilence, report
 * or withdraw a report, and, for an admin viewer, toggle verification and the mod role. onCreate
 * binds the views, reads the target id from the intent and calls initUsuario, which observes the
 * ViewModel's lookup and hands each non-null user to initControles. initControles fills in the
 * text and rebinds every button around that user snapshot. Each action returns a LiveData whose
 * successful Result carries the updated user, which goes back into initControles so labels and
 * listeners follow the new state.
 */
package com.dorvenor.chatvideo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.dialog.DateTimePickerFragment;
import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.viewmodel.GestionarUsuarioViewModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GestionarUsuarioActivity extends AppCompatActivity {

    /**
     * Obtained in onCreate from ViewModelProvider, so it survives configuration changes; every
     * lookup and moderation call goes through it.
     */
    private GestionarUsuarioViewModel gestionarUsuarioViewModel;

    /**
     * Id from the "user_id" intent extra, used only for the first lookup; the actions use the id
     * of the rendered user instead.
     */
    private String userId;

    private ImageButton backButton;
    private ImageView profileImage;
    private TextView usernameText;
    private Button silenceUserButton;
    private Button protectCamButton;
    private Button makeModButton;
    private Button reportar_user_button;
    
    /**
     * Multi-line summary of counters and flags, rebuilt on every render.
     */
    private TextView tvCountReportado;

    /**
     * Renders one user snapshot and rebinds every button around it. It runs again after each
     * successful action, and setOnClickListener replaces the previous listener, so a click acts on
     * the latest snapshot rendered.
     */
    private void initControles(Usuario usuario) {
        // Booleans print as "SI"/"NO". For example, a user with 2 reports and 5 likes who is
        // reported and verified but neither silenced nor banned, with role "user", shows counts 2
        // and 5, then NO, NO, SI, SI and "Rol: user".
        tvCountReportado.setText("Reported Times: " + usuario.getReportCount() + "\nLikes: " + usuario.getLikes() + "\nEsta silenciado: " + (usuario.isSilenciado() ? "SI" : "NO") + "\nEsta baneado: " + (usuario.isBaneado() ? "SI" : "NO") + "\nEsta reportado: " + (usuario.isReportado() ? "SI" : "NO") + "\nEsta verificado: " + (usuario.isVerificado() ? "SI" : "NO")+"\nRol: "+usuario.getRol());
        usernameText.setText(usuario.getNickname());

        // Load profile image
        Glide.with(this)
                .load(usuario.getPicURL())
                .circleCrop()
                .error(R.drawable.not_found)
                .into(profileImage);

        makeModButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between two roles only: "user" becomes "mod", and any other role string,
                // "mod" included, becomes "user". Only a successful Result re-renders; a failed
                // one leaves the screen as it was.
                gestionarUsuarioViewModel.setRol(usuario.getId(), (usuario.getRol().equals("user") ? "mod" : "user")).observe(GestionarUsuarioActivity.this, new Observer<Result<Usuario>>() {
                    @Override
                    public void onChanged(Result<Usuario> usuarioResult) {
                        if (usuarioResult.isSuccess()) {
                            initControles(usuarioResult.getData());
                        }
                    }
                });
            }
        });

        // The label follows isMod(), while the listener above picks the new role from getRol().
        makeModButton.setText(usuario.isMod() ? "degradar a user" : "promover a mod");

        // cambiar Verificacion de usuario
        protectCamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the opposite of the rendered snapshot's flag; until a successful reply
                // re-renders, further clicks send the same value again.
                gestionarUsuarioViewModel.setVerificado(usuario.getId(), !usuario.isVerificado()).observe(GestionarUsuarioActivity.this, new Observer<Result<Usuario>>() {
                    @Override
                    public void onChanged(Result<Usuario> usuarioResult) {
                        if (usuarioResult.isSuccess()) {
                            initControles(usuarioResult.getData());
                        }
                    }
                });
            }
        });
        protectCamButton.setText(usuario.isVerificado() ? "Cambiar a no verificado" : "Cambiar a verificado");


        // A silenced user gets a confirm-only dialog to lift the silence; any other user goes
        // through the date/time picker, whose choice is sent with the silence request.
        if (usuario.isSilenciado()) {
            silenceUserButton.setText(getString(R.string.remove_silence));
            silenceUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitarSilenciarDialog(usuario);
                }
            });

        } else {
            silenceUserButton.setText(getString(R.string.silence_user));
            silenceUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    silenciarDialog(usuario);
                }
            });
        }

        // Role and verification controls are shown only when the signed-in user held by
        // ChatApplication is an admin; that LiveData must already hold a value here, since
        // getValue() is dereferenced directly.
        int visibility = ChatApplication.getInstance().getUsuario().getValue().isAdmin() ? View.VISIBLE : View.GONE;
        makeModButton.setVisibility(visibility);
        protectCamButton.setVisibility(visibility);

        // Report and un-report share one button; both its label and the action chosen in the
        // listener below follow isReportado() of this snapshot.
        if (usuario.isReportado()) {
            reportar_user_button.setText(getString(R.string.remove_report));
        } else {
            reportar_user_button.setText(getString(R.string.report_user));
        }
        reportar_user_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveData<Result<Usuario>> _data;
                if (usuario.isReportado()) {
                    _data = gestionarUsuarioViewModel.quitarReporte(usuario.getId());
                } else {
                    // A new report records the signed-in user's id as the reporter.
                    _data = gestionarUsuarioViewModel.reportar(usuario.getId(), ChatApplication.getInstance().getUsuario().getValue().getId());
                }
                // Each click adds a fresh observer tied to this activity's lifecycle, so it is
                // dropped when the activity is destroyed.
                _data.observe(GestionarUsuarioActivity.this, new Observer<Result<Usuario>>() {
                    @Override
                    public void onChanged(Result<Usuario> usuarioResult) {
                        if (usuarioResult.isSuccess()) {
                            initControles(usuarioResult.getData());
                        }
                    }
                });
            }
        });

    }

    /**
     * Called once from onCreate; every non-null emission of the lookup re-renders, while null is
     * ignored and the views keep their layout defaults.
     */
    private void initUsuario() {
        gestionarUsuarioViewModel.findById(userId).observe(GestionarUsuarioActivity.this, new Observer<Usuario>() {
            @Override
            public void onChanged(Usuario usuario) {
                if (usuario != null) {
                    initControles(usuario);
                }
            }
        });
    }

    /**
     * Asks for confirmation before lifting the silence; only "yes" calls the ViewModel, and "no"
     * just closes the dialog.
     */
    private void quitarSilenciarDialog(Usuario usuario) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.remove_silence)).setPositiveButton(getString(R.string.yes_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                gestionarUsuarioViewModel.quitarSilenciar(usuario.getId()).observe(GestionarUsuarioActivity.this, new Observer<Result<Usuario>>() {
                    @Override
                    public void onChanged(Result<Usuario> usuarioResult) {
                        if (usuarioResult.isSuccess()) {
                            initControles(usuarioResult.getData());
                        }
                    }
                });
            }
        }).setNegativeButton(getString(R.string.no_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog.
            }
        });
        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Runs in two steps: the picker returns a Calendar, then a confirmation dialog shows the
     * choice in local time before the UTC form is sent.
     */
    private void silenciarDialog(Usuario usuario) {
        // Create the date and time picker dialog fragment
        DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
        dateTimePickerFragment.setDateTimePickerListener(new DateTimePickerFragment.DateTimePickerListener() {
            @Override
            public void onDateTimeSelected(Calendar calendar) {
                // Uses the device's default time zone and locale, so the confirmation shows local
                // wall-clock time; 15:30 picked locally reads "… 15:30:00" even though the request
                // carries the UTC form.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date selectedDateTime = calendar.getTime();
                // Sent in UTC with a literal 'Z' and ASCII digits whatever the device's locale. For
                // example, 15:30 picked on a UTC+2 device is sent as "…T13:30:00Z".
                SimpleDateFormat sdfSend = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                sdfSend.setTimeZone(TimeZone.getTimeZone("UTC"));
                String shownDate = sdf.format(selectedDateTime);

                AlertDialog.Builder builder = new AlertDialog.Builder(GestionarUsuarioActivity.this);
                // Set the action buttons
                builder.setMessage(getString(R.string.silence_user) + " --> " + shownDate + "?").setPositiveButton(getString(R.string.yes_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The shown and the sent strings come from the same Date captured when the
                        // picker returned, so they name the same moment even though their text
                        // differs.
                        gestionarUsuarioViewModel.silenciar(usuario.getId(), sdfSend.format(selectedDateTime)).observe(GestionarUsuarioActivity.this, new Observer<Result<Usuario>>() {
                            @Override
                            public void onChanged(Result<Usuario> usuarioResult) {
                                if (usuarioResult.isSuccess()) {
                                    initControles(usuarioResult.getData());
                                }
                            }
                        });
                    }
                }).setNegativeButton(getString(R.string.no_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog.
                    }
                });
                // Create the AlertDialog object and show it
                builder.create().show();

            }
        });
        // Show the date and time picker dialog fragment
        dateTimePickerFragment.show(getSupportFragmentManager(), "dateTimePicker");
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_gestionar_usuario);
        // The launching intent must carry a "user_id" string extra; with no extras at all,
        // getExtras() returns null and onCreate throws here.
        userId = getIntent().getExtras().getString("user_id");

        // Scoped to this activity, so the same ViewModel instance comes back after a rotation.
        gestionarUsuarioViewModel = new ViewModelProvider(this).get(GestionarUsuarioViewModel.class);
        backButton = findViewById(R.id.back_button);
        profileImage = findViewById(R.id.profile_image);
        usernameText = findViewById(R.id.username_text);
        silenceUserButton = findViewById(R.id.silence_user_button);
        protectCamButton = findViewById(R.id.shield_cam_button);
        makeModButton = findViewById(R.id.make_mod_button);
        reportar_user_button = findViewById(R.id.reportar_user_button);
        
        tvCountReportado = findViewById(R.id.tvCountReportado);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs after every view field is assigned, because the lookup's observer writes to those
        // views through initControles.
        initUsuario();
    }

}
