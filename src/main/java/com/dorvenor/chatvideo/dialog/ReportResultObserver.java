package com.dorvenor.chatvideo.dialog;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Usuario;

/**
 * Completion of a report sent by ReportClickListener. Any emitted result shows the success toast
 * and closes the owning UserDialog; the result itself is not read.
 */
class ReportResultObserver implements Observer<Result<Usuario>> {
    final ReportClickListener listener;
    final Usuario usuario;
    final View view;

    public ReportResultObserver(ReportClickListener listener, Usuario usuario, View view) {
        this.listener = listener;
        this.usuario = usuario;
        this.view = view;
    }

    @Override
    public void onChanged(Result<Usuario> result) {
        Toast.makeText(this.listener.userDialog.getContext(), this.usuario.getNickname() + " " + this.view.getContext().getString(R.string.reported_success_txt), 0).show();
        this.listener.userDialog.dismiss();
    }
}
