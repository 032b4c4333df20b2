package com.dorvenor.chatvideo.activity;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Usuario;

/**
 * Bell click handler for one user. It opens the notification-choice dialog.
 */
class MainActivity$20 implements View.OnClickListener {
    final MainActivity this$0;
    final Usuario val$user;

    public MainActivity$20(MainActivity activity, Usuario user) {
        this.this$0 = activity;
        this.val$user = user;
    }

    @Override
    public void onClick(View view) {
        // On API 33 and above without the permission, this only launches the request and stops.
        // The dialog opens on a later click.
        if (!this.this$0.api33_granted && Build.VERSION.SDK_INT >= 33) {
            this.this$0.requestPermissionsLauncher.launch(this.this$0.permissions);
            return;
        }

        View dialogView = LayoutInflater.from(this.this$0).inflate(R.layout.dialog_push, null);
        Button acceptButton = dialogView.findViewById(R.id.btnAgreePush);
        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        RadioButton subscribeRadio = dialogView.findViewById(R.id.subscribe_radio);
        RadioButton unsubscribeRadio = dialogView.findViewById(R.id.unsubscribe_radio);
        LottieAnimationView bellAnim = dialogView.findViewById(R.id.bell_anim);
        bellAnim.setVisibility(View.VISIBLE);
        acceptButton.setBackgroundColor(this.this$0.getColor(R.color.primary_color));
        AlertDialog.Builder builder = new AlertDialog.Builder(this.this$0);
        // Not cancelable, so the dialog closes only through the accept button.
        builder.setCancelable(false);
        builder.setView(dialogView);
        // Accept stays disabled and gray until a radio option is picked.
        acceptButton.setEnabled(false);
        acceptButton.setBackgroundColor(this.this$0.getColor(R.color.accept_button_bg_gray));
        subscribeRadio.setText(this.this$0.getString(R.string.receive_notif_when_live) + " " + this.val$user.getNickname() + " " + this.this$0.getString(R.string.is_live));
        unsubscribeRadio.setText(this.this$0.getString(R.string.turn_off_notif_for) + " " + this.val$user.getNickname());
        radioGroup.setOnCheckedChangeListener(new MainActivity$20$1(this, acceptButton));
        AlertDialog dialog = builder.create();
        acceptButton.setOnClickListener(new MainActivity$20$2(this, bellAnim, dialog));
        // Skips showing when the activity is finishing, because a dialog cannot attach to a window
        // that is going away.
        if (!this.this$0.isFinishing()) {
            dialog.show();
        }
    }
}
