/*
 * Binds message_item, a LinearLayout chat row with thirteen children found by id: a CardView, a
 * SocialTextView for message text, an image, translate and expand icons, a user picture, two inner
 * LinearLayouts, and the audio controls: play/pause image, seek bar, loading spinner and elapsed
 * and total time labels. inflate creates the view, optionally attaches it to a parent, then hands
 * it to bind. bind resolves the children in a fixed order and throws at the first one missing,
 * naming its id. The public root field and getRoot are the same top-level view.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvenor.chatvideo.R;
import com.hendraanggrian.appcompat.socialview.widget.SocialTextView;

public final class MessageItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A SeekBar, so the user can drag it; the separate loading indicator is loadingAudio.
   */
  @NonNull
  public final SeekBar audioProgressBar;

  @NonNull
  public final CardView cvMessage;

  @NonNull
  public final TextView durationTextView;

  @NonNull
  public final TextView elapsedTimeTextView;

  @NonNull
  public final ImageView expandIcon;

  @NonNull
  public final ImageView imageMsg;

  @NonNull
  public final LinearLayout layoutAudio;

  @NonNull
  public final LinearLayout layoutMensaje;

  /**
   * A plain ProgressBar, separate from the draggable audioProgressBar.
   */
  @NonNull
  public final ProgressBar loadingAudio;

  @NonNull
  public final SocialTextView messageContentTextView;

  @NonNull
  public final ImageView playPauseButton;

  /**
   * bind fills this from the top-level view, not by id lookup, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ImageView translateIcon;

  @NonNull
  public final ImageView userPic;

  private MessageItemBinding(@NonNull LinearLayout rootView, @NonNull SeekBar audioProgressBar,
      @NonNull CardView cvMessage, @NonNull TextView durationTextView,
      @NonNull TextView elapsedTimeTextView, @NonNull ImageView expandIcon,
      @NonNull ImageView imageMsg, @NonNull LinearLayout layoutAudio,
      @NonNull LinearLayout layoutMensaje, @NonNull ProgressBar loadingAudio,
      @NonNull SocialTextView messageContentTextView, @NonNull ImageView playPauseButton,
      @NonNull LinearLayout root, @NonNull ImageView translateIcon, @NonNull ImageView userPic) {
    this.rootView = rootView;
    this.audioProgressBar = audioProgressBar;
    this.cvMessage = cvMessage;
    this.durationTextView = durationTextView;
    this.elapsedTimeTextView = elapsedTimeTextView;
    this.expandIcon = expandIcon;
    this.imageMsg = imageMsg;
    this.layoutAudio = layoutAudio;
    this.layoutMensaje = layoutMensaje;
    this.loadingAudio = loadingAudio;
    this.messageContentTextView = messageContentTextView;
    this.playPauseButton = playPauseButton;
    this.root = root;
    this.translateIcon = translateIcon;
    this.userPic = userPic;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout parameters; adding to the parent happens next,
    // and that step needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.message_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Thirteen lookups follow in this order, each ending the block on null; with both cvMessage
      // and user_pic absent, the error names cvMessage.
      id = R.id.audioProgressBar;
      SeekBar audioProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (audioProgressBar == null) {
        break missingId;
      }

      id = R.id.cvMessage;
      CardView cvMessage = ViewBindings.findChildViewById(rootView, id);
      if (cvMessage == null) {
        break missingId;
      }

      id = R.id.durationTextView;
      TextView durationTextView = ViewBindings.findChildViewById(rootView, id);
      if (durationTextView == null) {
        break missingId;
      }

      id = R.id.elapsedTimeTextView;
      TextView elapsedTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (elapsedTimeTextView == null) {
        break missingId;
      }

      id = R.id.expand_icon;
      ImageView expandIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandIcon == null) {
        break missingId;
      }

      id = R.id.image_msg;
      ImageView imageMsg = ViewBindings.findChildViewById(rootView, id);
      if (imageMsg == null) {
        break missingId;
      }

      id = R.id.layoutAudio;
      // The two LinearLayouts, layoutAudio and layoutMensaje, are found by id, so they are
      // distinct from the root field, which comes from the top-level view.
      LinearLayout layoutAudio = ViewBindings.findChildViewById(rootView, id);
      if (layoutAudio == null) {
        break missingId;
      }

      id = R.id.layoutMensaje;
      LinearLayout layoutMensaje = ViewBindings.findChildViewById(rootView, id);
      if (layoutMensaje == null) {
        break missingId;
      }

      id = R.id.loadingAudio;
      ProgressBar loadingAudio = ViewBindings.findChildViewById(rootView, id);
      if (loadingAudio == null) {
        break missingId;
      }

      id = R.id.messageContentTextView;
      // The generic lookup is cast to SocialTextView by this declaration, so if the id points at a
      // plain TextView a ClassCastException is thrown here instead of the missing-id exception.
      SocialTextView messageContentTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageContentTextView == null) {
        break missingId;
      }

      id = R.id.playPauseButton;
      ImageView playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the top element of the layout is not a
      // LinearLayout; it runs only after the first eleven lookups have succeeded.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.translate_icon;
      ImageView translateIcon = ViewBindings.findChildViewById(rootView, id);
      if (translateIcon == null) {
        break missingId;
      }

      id = R.id.user_pic;
      ImageView userPic = ViewBindings.findChildViewById(rootView, id);
      if (userPic == null) {
        break missingId;
      }

      // The arguments must follow the constructor's order, with rootView as the first argument and
      // the cast root in the thirteenth place; swapping two views of the same type, such as
      // translateIcon and userPic, would still compile.
      return new MessageItemBinding((LinearLayout) rootView, audioProgressBar, cvMessage,
          durationTextView, elapsedTimeTextView, expandIcon, imageMsg, layoutAudio, layoutMensaje,
          loadingAudio, messageContentTextView, playPauseButton, root, translateIcon, userPic);
    }
    // Only the id assigned just before a failed lookup reaches this line, so the message names
    // that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
