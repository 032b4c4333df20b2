package com.dorvenor.chatvideo.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.model.Usuario;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Accept-button handler that applies the chosen option to the per-user push topic, then updates
 * the local subscription record.
 */
class MainActivity$20$2 implements View.OnClickListener {
    final MainActivity$20 this$1;
    final LottieAnimationView val$bellAnim;
    final AlertDialog val$alert;

    /**
     * Static entry point that runs removeSubscription on the given listener.
     */
    public static void runRemoveSubscription(MainActivity$20$2 listener, Usuario usuario) {
        listener.removeSubscription(usuario);
    }

    public MainActivity$20$2(MainActivity$20 listener, LottieAnimationView bellAnim, AlertDialog alert) {
        this.this$1 = listener;
        this.val$bellAnim = bellAnim;
        this.val$alert = alert;
    }

    private void removeSubscription(Usuario usuario) {
        this.this$1.this$0.usuarioSuscritoRepository.removeSuscription(usuario.getId());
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
        this.this$1.this$0.usuarioSuscritoRepository.addSuscription(usuario.getId(), usuario.getNickname(),
                usuario.getPicURL());
    }

    private void onSubscribeComplete(Usuario usuario, Task task) {
        AppDatabase.databaseWriteExecutor.execute(() -> addSubscription(usuario));
    }

    @Override
    public void onClick(View view) {
        Task<Void> task;
        OnCompleteListener<Void> listener;
        if (!this.this$1.this$0.isSubscribed) {
            // The bell icon changes at once, before the topic request completes.
            this.this$1.this$0.subscribeButton.setImageResource(R.drawable.bell_no);
            // The topic is the followed user's id plus "_notificacion"; for example, id "42" gives
            // "42_notificacion".
            task = FirebaseMessaging.getInstance().unsubscribeFromTopic(this.this$1.val$user.getId() + "_notificacion");
            Usuario usuario = this.this$1.val$user;
            listener = completedTask -> onUnsubscribeComplete(usuario, completedTask);
        } else {
            this.this$1.this$0.subscribeButton.setImageResource(R.drawable.bell);
            task = FirebaseMessaging.getInstance().subscribeToTopic(this.this$1.val$user.getId() + "_notificacion");
            Usuario usuario = this.this$1.val$user;
            listener = completedTask -> onSubscribeComplete(usuario, completedTask);
        }
        task.addOnCompleteListener(listener);

        this.val$bellAnim.pauseAnimation();
        this.val$bellAnim.setVisibility(View.GONE);
        // The dialog closes without waiting for the topic task.
        this.val$alert.dismiss();
    }
}
