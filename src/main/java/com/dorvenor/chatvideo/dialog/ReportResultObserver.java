package com.dorvenor.chatvideo.dialog;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Usuario;

/**
 * Completion of a report sent by ReportClickListener: the success toast, or the error when the
 * report failed, then the owning UserDialog closes.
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
        // A report that the server or the network failed shows the error instead.
        String text = result.isSuccess()
                ? this.usuario.getNickname() + " " + this.view.getContext().getString(R.string.reported_success_txt)
                : this.view.getContext().getString(R.string.error_task_cancelled);
        Toast.makeText(this.listener.userDialog.getContext(), text, Toast.LENGTH_SHORT).show();
        this.listener.userDialog.dismiss();
    }
}
