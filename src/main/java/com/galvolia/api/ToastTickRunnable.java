package com.galvolia.api;

import android.widget.Toast;

final class ToastTickRunnable implements Runnable {
    final ToastCountdownTimer timer;

    public ToastTickRunnable(ToastCountdownTimer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        // Cancels the toast shown last, then shows a fresh one with the same text, which the next
        // tick cancels in turn.
        timer.toast.cancel();
        timer.toast = Toast.makeText(timer.context, timer.text, Toast.LENGTH_LONG);
        timer.toast.show();
    }
}
