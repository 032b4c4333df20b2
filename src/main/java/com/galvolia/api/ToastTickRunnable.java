package com.galvolia.api;

import android.widget.Toast;

final class ToastTickRunnable implements Runnable {
    final ToastCountdownTimer timer;

    public ToastTickRunnable(ToastCountdownTimer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        // Cancels the toast the timer was built with, then shows a fresh one with the same text.
        timer.toast.cancel();
        Toast.makeText(timer.context, timer.text, Toast.LENGTH_LONG).show();
    }
}
