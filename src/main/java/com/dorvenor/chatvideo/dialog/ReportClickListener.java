/*
 * Shows the report-reason picker for one user and, on confirm, sends a report through the owning
 * UserDialog's repository. Sends are limited per user id to one every ten seconds by a
 * shared-preferences timestamp. ReportResultObserver finishes a sent report, and cancel goes
 * through DismissClickListener.
 */
package com.dorvenor.chatvideo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;


import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Usuario;

class ReportClickListener implements View.OnClickListener {
    final UserDialog userDialog;
    final Usuario usuario;

    public ReportClickListener(UserDialog userDialog, Usuario usuario) {
        this.userDialog = userDialog;
        this.usuario = usuario;
    }

    @Override
    public void onClick(final View view) {
        // A one-element array lets the lambda below overwrite the choice; index 0, the first
        // reason, starts selected.
        final int[] selectedItem = {0};

        final String[] reportTypes = {
                view.getContext().getString(R.string.nudity_txt),
                view.getContext().getString(R.string.harass_txt),
                view.getContext().getString(R.string.harmful_txt),
                view.getContext().getString(R.string.violent_txt),
                view.getContext().getString(R.string.minor_txt),
                view.getContext().getString(R.string.spam_txt)
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setIcon(R.drawable.danger);
        builder.setTitle(view.getContext().getString(R.string.report_content));

        builder.setSingleChoiceItems(reportTypes, selectedItem[0], (dialog, which) -> selectedItem[0] = which);

        builder.setPositiveButton(view.getContext().getString(R.string.report_user), (dialog, which) -> {
            if (!usuario.isVerificado()) {
                // The file and key must match UserDialog's constants so both flows share one
                // timestamp per user.
                SharedPreferences sharedPreferences = this.userDialog.getContext().getSharedPreferences("report_time_prefs", Context.MODE_PRIVATE);
                // A user never reported reads the default 0, so the gap below is the whole clock
                // value and the report is sent.
                long lastReportTime = sharedPreferences.getLong("report_time" + usuario.getId(), 0);
                long currentTime = System.currentTimeMillis();

                // Example: last send at 1000 ms and now 8000 ms gives 7000, under 10000, so the
                // else branch shows the success toast and sends nothing.
                if (currentTime - lastReportTime >= 10000) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The timestamp is stored before the request, so the wait starts even if the
                    // report then fails.
                    editor.putLong("report_time" + usuario.getId(), currentTime);
                    editor.apply();

                    this.userDialog.usuarioRepository.reportar(usuario.getId(), ChatApplication.getInstance().getUsuario().getValue().getId()).observeForever(new ReportResultObserver(this, usuario, view));
                } else {
                    Toast.makeText(this.userDialog.getContext(), usuario.getNickname() + " " + view.getContext().getString(R.string.reported_success_txt), Toast.LENGTH_SHORT).show();
                    this.userDialog.dismiss();
                }
            }
            // This closes only the picker; the UserDialog is closed by the observer or the else
            // branch, and stays open for verified users.
            dialog.dismiss();
        });

        builder.setNegativeButton(view.getContext().getString(R.string.cancel), new DismissClickListener());

        builder.create().show();
    }

    public static void dismissDialog(
            DialogInterface dialog,
            int which
    ) {
        dialog.dismiss();
    }
}
