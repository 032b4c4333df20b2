/*
 * Binds the item_room layout. inflate builds it and bind finds the room name, owner and photo
 * views beneath a LinearLayout root. The root is stored twice, once privately for getRoot and once
 * in the public root field. A missing child stops binding with a NullPointerException that carries
 * the first absent view's resource name.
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

import com.dorvenor.chatvideo.R;

public final class ItemRoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView roomName;

  @NonNull
  public final TextView roomOwner;

  @NonNull
  public final ImageView roomPhoto;

  /**
   * The same object as rootView, exposed publicly under the name root. It is taken from the bind
   * argument rather than looked up by ID.
   */
  @NonNull
  public final LinearLayout root;

  private ItemRoomBinding(@NonNull LinearLayout rootView, @NonNull TextView roomName,
      @NonNull TextView roomOwner, @NonNull ImageView roomPhoto, @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.roomName = roomName;
    this.roomOwner = roomOwner;
    this.roomPhoto = roomPhoto;
    this.root = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout parameters here. Attaching is done by addView, and
    // passing true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.item_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRoomBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups go room_name, room_owner, room_photo, so if both room_owner and room_photo are
      // absent, only room_owner is reported.
      id = R.id.room_name;
      TextView roomName = ViewBindings.findChildViewById(rootView, id);
      if (roomName == null) {
        break missingId;
      }

      id = R.id.room_owner;
      TextView roomOwner = ViewBindings.findChildViewById(rootView, id);
      if (roomOwner == null) {
        break missingId;
      }

      id = R.id.room_photo;
      ImageView roomPhoto = ViewBindings.findChildViewById(rootView, id);
      if (roomPhoto == null) {
        break missingId;
      }

      // This is a cast of the argument, not a child lookup, so it cannot be missing. A root that
      // is not a LinearLayout throws ClassCastException here, after the three lookups succeeded.
      LinearLayout root = (LinearLayout) rootView;

      return new ItemRoomBinding((LinearLayout) rootView, roomName, roomOwner, roomPhoto, root
          );
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
