package com.dorvenor.chatvideo.dialog;

import android.widget.Button;

import com.dorvenor.chatvideo.model.Usuario;

/**
 * One Runnable for several tasks. kind picks the branch and fixes the types expected in target,
 * first and second; a mismatch fails with ClassCastException.
 */
public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int kind, Object target, Object first, Object second) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // toggleTopicSubscription reads the database, so this kind must run off the main
            // thread.
            case 0:
                ((UserDialog) this.target).toggleTopicSubscription((Usuario) this.first, (Button) this.second);
                return;
        }
    }
}
