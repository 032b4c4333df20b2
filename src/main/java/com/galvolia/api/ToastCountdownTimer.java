/*
 * Keeps the toast from FileUtils.showToast on screen. Each tick posts a ToastTickRunnable to the
 * handler, which replaces the toast, and onFinish does nothing.
 */
package com.galvolia.api;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Toast;

final class ToastCountdownTimer extends CountDownTimer {
    final Handler handler;
    /**
     * Not final because ToastTickRunnable swaps in each new toast.
     */
    Toast toast;
    final Context context;
    final String text;

    public ToastCountdownTimer(long millisInFuture, long countDownInterval, Handler handler, Toast toast,
                               Context context, String text) {
        super(millisInFuture, countDownInterval);
        this.handler = handler;
        this.toast = toast;
        this.context = context;
        this.text = text;
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        handler.post(new ToastTickRunnable(this));
    }
}
