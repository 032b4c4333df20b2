/*
 * Binds item_user_room, a LinearLayout row with eight required children: TextViews for country,
 * name and like count, ImageViews for heart, online and verified marks, a LottieAnimationView and
 * an AvatarView. inflate builds the view and passes it to bind. bind looks the children up in a
 * fixed order and stops at the first one missing, throwing with that id's resource name. A caller
 * that fills a row sets its content through the public fields, and getRoot returns the same object
 * as the root field.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.R;

import xyz.schwaab.avvylib.AvatarView;

public final class ItemUserRoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView countryName;

  @NonNull
  public final ImageView heartIcon;

  @NonNull
  public final LottieAnimationView liveListAnim;

  /**
   * Not a separate child: bind fills it from the top-level view, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView userLike;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ImageView userOnline;

  @NonNull
  public final AvatarView userPhoto;

  @NonNull
  public final ImageView verifiedIcon;

  private ItemUserRoomBinding(@NonNull LinearLayout rootView, @NonNull TextView countryName,
      @NonNull ImageView heartIcon, @NonNull LottieAnimationView liveListAnim,
      @NonNull LinearLayout root, @NonNull TextView userLike, @NonNull TextView userName,
      @NonNull ImageView userOnline, @NonNull AvatarView userPhoto,
      @NonNull ImageView verifiedIcon) {
    this.rootView = rootView;
    this.countryName = countryName;
    this.heartIcon = heartIcon;
    this.liveListAnim = liveListAnim;
    this.root = root;
    this.userLike = userLike;
    this.userName = userName;
    this.userOnline = userOnline;
    this.userPhoto = userPhoto;
    this.verifiedIcon = verifiedIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the view is added by hand below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_user_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserRoomBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing only the first is reported:
      // with both heart_icon and verified_icon absent, the error names heart_icon.
      id = R.id.country_name;
      TextView countryName = ViewBindings.findChildViewById(rootView, id);
      if (countryName == null) {
        break missingId;
      }

      id = R.id.heart_icon;
      ImageView heartIcon = ViewBindings.findChildViewById(rootView, id);
      if (heartIcon == null) {
        break missingId;
      }

      id = R.id.live_list_anim;
      // The declared type fixes the cast of the generic lookup, so an id that belongs to another
      // kind of view throws ClassCastException here instead of reaching the missing-id message.
      LottieAnimationView liveListAnim = ViewBindings.findChildViewById(rootView, id);
      if (liveListAnim == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the top element of the layout is not a
      // LinearLayout.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.user_like;
      TextView userLike = ViewBindings.findChildViewById(rootView, id);
      if (userLike == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_online;
      ImageView userOnline = ViewBindings.findChildViewById(rootView, id);
      if (userOnline == null) {
        break missingId;
      }

      id = R.id.user_photo;
      AvatarView userPhoto = ViewBindings.findChildViewById(rootView, id);
      if (userPhoto == null) {
        break missingId;
      }

      id = R.id.verified_icon;
      ImageView verifiedIcon = ViewBindings.findChildViewById(rootView, id);
      if (verifiedIcon == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private view returned by getRoot and once as the
      // public root field; the argument order must match the constructor.
      return new ItemUserRoomBinding((LinearLayout) rootView, countryName, heartIcon, liveListAnim,
          root, userLike, userName, userOnline, userPhoto, verifiedIcon);
    }
    // id holds the last id looked up, which is the one that came back null, so the message gives
    // its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
