package com.dorvenor.chatvideo.activity;

import android.widget.Button;
import android.widget.RadioGroup;

import com.dorvenor.chatvideo.R;

/**
 * Records the chosen option on MainActivity.isSubscribed and enables the accept button once either
 * option is picked.
 */
class MainActivity$20$1 implements RadioGroup.OnCheckedChangeListener {
    final MainActivity$20 this$1;
    final Button val$btnAccept;

    public MainActivity$20$1(MainActivity$20 listener, Button acceptButton) {
        this.this$1 = listener;
        this.val$btnAccept = acceptButton;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.subscribe_radio) {
            this.this$1.this$0.isSubscribed = true;
        } else if (checkedId == R.id.unsubscribe_radio) {
            this.this$1.this$0.isSubscribed = false;
        } else {
            // Any other id leaves the flag unchanged and the button disabled and gray.
            return;
        }

        this.val$btnAccept.setEnabled(true);
        this.val$btnAccept.setBackgroundColor(this.this$1.this$0.getColor(R.color.primary_color));
    }
}
