/*
 * Binds the item_user_live layout, whose top-level LinearLayout holds a nickname TextView and an
 * AvatarView, and exposes them as final fields so callers need no repeated view lookups. Both
 * inflate overloads end in bind. bind looks up each required child by id and builds the binding
 * only if every one is found; otherwise it throws an exception naming the missing id. The public
 * root field and getRoot return the same top-level view.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvenor.chatvideo.R;

import xyz.schwaab.avvylib.AvatarView;

public final class ItemUserLiveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView liveNick;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final AvatarView userPhoto;

  private ItemUserLiveBinding(@NonNull LinearLayout rootView, @NonNull TextView liveNick,
      @NonNull LinearLayout root, @NonNull AvatarView userPhoto) {
    this.rootView = rootView;
    this.liveNick = liveNick;
    this.root = root;
    this.userPhoto = userPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout parameters from it, and
    // attaching is done by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_user_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserLiveBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.liveNick;
      TextView liveNick = ViewBindings.findChildViewById(rootView, id);
      if (liveNick == null) {
        break missingId;
      }

      // The top-level view itself fills the root field, so this cast throws ClassCastException if
      // the layout's top element is not a LinearLayout.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.user_photo;
      AvatarView userPhoto = ViewBindings.findChildViewById(rootView, id);
      if (userPhoto == null) {
        break missingId;
      }

      return new ItemUserLiveBinding((LinearLayout) rootView, liveNick, root, userPhoto);
    }
    // id still holds the lookup that failed, so a missing nickname view gives a message ending in
    // id/liveNick.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
