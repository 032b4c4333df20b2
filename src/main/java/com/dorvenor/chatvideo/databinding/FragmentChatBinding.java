/*
 * Binds the fifteen child views of the fragment_chat layout to typed public fields. inflate builds
 * the tree from that layout and passes its root to bind. bind looks up each view by ID in a fixed
 * order and builds the holder around a ConstraintLayout root only when all of them are found. The
 * holder's fields are final and set once, and the class keeps no other state.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.R;
import com.hendraanggrian.appcompat.socialview.widget.SocialEditText;

public final class FragmentChatBinding implements ViewBinding {
  /**
   * The inflated root itself, returned by getRoot. It is not among the views looked up by ID, so
   * bind needs no null check for it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addGif;

  @NonNull
  public final ImageView addPic;

  @NonNull
  public final ImageView btnActualizarme;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final LinearLayout layoutMessage;

  /**
   * Typed as SocialEditText from the socialview widget library, so the layout's
   * messageInputEditText view must be that class or a subclass. A plain EditText there makes the
   * assignment in bind throw ClassCastException.
   */
  @NonNull
  public final SocialEditText messageInputEditText;

  @NonNull
  public final LinearLayout messageInputLayout;

  @NonNull
  public final RecyclerView messagesRecyclerView;

  @NonNull
  public final ImageView recordButton;

  @NonNull
  public final RecyclerView rvLives;

  @NonNull
  public final ImageView scrollToBottom;

  @NonNull
  public final ImageView sendMessageButton;

  @NonNull
  public final TextView silencedTextView;

  @NonNull
  public final TextView unreadMessagesBadge;

  /**
   * A Lottie animation view. Like every field here, it is resolved once in bind and never
   * reassigned.
   */
  @NonNull
  public final LottieAnimationView uploadProgress;

  private FragmentChatBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView addGif,
      @NonNull ImageView addPic, @NonNull ImageView btnActualizarme,
      @NonNull LinearLayout layoutError, @NonNull LinearLayout layoutMessage,
      @NonNull SocialEditText messageInputEditText, @NonNull LinearLayout messageInputLayout,
      @NonNull RecyclerView messagesRecyclerView, @NonNull ImageView recordButton,
      @NonNull RecyclerView rvLives, @NonNull ImageView scrollToBottom,
      @NonNull ImageView sendMessageButton, @NonNull TextView silencedTextView,
      @NonNull TextView unreadMessagesBadge, @NonNull LottieAnimationView uploadProgress) {
    this.rootView = rootView;
    this.addGif = addGif;
    this.addPic = addPic;
    this.btnActualizarme = btnActualizarme;
    this.layoutError = layoutError;
    this.layoutMessage = layoutMessage;
    this.messageInputEditText = messageInputEditText;
    this.messageInputLayout = messageInputLayout;
    this.messagesRecyclerView = messagesRecyclerView;
    this.recordButton = recordButton;
    this.rvLives = rvLives;
    this.scrollToBottom = scrollToBottom;
    this.sendMessageButton = sendMessageButton;
    this.silencedTextView = silencedTextView;
    this.unreadMessagesBadge = unreadMessagesBadge;
    this.uploadProgress = uploadProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's own layout_ attributes have no container to resolve
    // against and the view is left unattached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root's layout parameters be built for that
    // parent without adding it; addView then attaches it only when asked. If attachToParent is
    // true and parent is null, addView fails with NullPointerException.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup; after a break it still names the view that was not
    // found, which the code after the block reports.
    int id;
    // A labelled block used as a single failure exit. Each null result breaks out, skipping the
    // constructor, and control falls through to the exception below.
    missingId: {
      // Lookups run in field order, so only the first absent view is reported. For example, if
      // add_pic and recordButton were both missing, the message names add_pic and recordButton is
      // never searched.
      id = R.id.add_gif;
      ImageView addGif = ViewBindings.findChildViewById(rootView, id);
      if (addGif == null) {
        break missingId;
      }

      id = R.id.add_pic;
      ImageView addPic = ViewBindings.findChildViewById(rootView, id);
      if (addPic == null) {
        break missingId;
      }

      id = R.id.btnActualizarme;
      ImageView btnActualizarme = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizarme == null) {
        break missingId;
      }

      id = R.id.layoutError;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.layoutMessage;
      LinearLayout layoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessage == null) {
        break missingId;
      }

      id = R.id.messageInputEditText;
      SocialEditText messageInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (messageInputEditText == null) {
        break missingId;
      }

      id = R.id.messageInputLayout;
      LinearLayout messageInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageInputLayout == null) {
        break missingId;
      }

      id = R.id.messagesRecyclerView;
      RecyclerView messagesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (messagesRecyclerView == null) {
        break missingId;
      }

      id = R.id.recordButton;
      ImageView recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.rvLives;
      RecyclerView rvLives = ViewBindings.findChildViewById(rootView, id);
      if (rvLives == null) {
        break missingId;
      }

      id = R.id.scroll_to_bottom;
      ImageView scrollToBottom = ViewBindings.findChildViewById(rootView, id);
      if (scrollToBottom == null) {
        break missingId;
      }

      id = R.id.sendMessageButton;
      ImageView sendMessageButton = ViewBindings.findChildViewById(rootView, id);
      if (sendMessageButton == null) {
        break missingId;
      }

      id = R.id.silencedTextView;
      TextView silencedTextView = ViewBindings.findChildViewById(rootView, id);
      if (silencedTextView == null) {
        break missingId;
      }

      id = R.id.unread_messages_badge;
      TextView unreadMessagesBadge = ViewBindings.findChildViewById(rootView, id);
      if (unreadMessagesBadge == null) {
        break missingId;
      }

      id = R.id.upload_progress;
      LottieAnimationView uploadProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgress == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The cast requires the layout's root to be
      // a ConstraintLayout; otherwise ClassCastException is thrown instead of the missing-ID
      // error.
      return new FragmentChatBinding((ConstraintLayout) rootView, addGif, addPic, btnActualizarme,
          layoutError, layoutMessage, messageInputEditText, messageInputLayout, messagesRecyclerView,
          recordButton, rvLives, scrollToBottom, sendMessageButton, silencedTextView,
          unreadMessagesBadge, uploadProgress);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, for example one
    // ending in id/unread_messages_badge, and that name is appended to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
