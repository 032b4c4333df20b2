/*
 * Binds the item_user_block layout. inflate builds it and bind finds the btnDesbloquear image, the
 * user name text and the user photo beneath a LinearLayout root, which is also exposed as the
 * public root field. The lookups run in that order, and the first null result ends binding with a
 * NullPointerException naming that view's resource.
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

public final class ItemUserBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnDesbloquear;

  /**
   * The same object as rootView, not found by ID. It is set from the bind argument, so it can
   * never be the reported missing view.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ImageView userPhoto;

  private ItemUserBlockBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnDesbloquear,
      @NonNull LinearLayout root, @NonNull TextView userName, @NonNull ImageView userPhoto) {
    this.rootView = rootView;
    this.btnDesbloquear = btnDesbloquear;
    this.root = root;
    this.userName = userName;
    this.userPhoto = userPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; addView performs the attach and throws
    // NullPointerException when attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.item_user_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserBlockBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Searched first, so if it is absent the error names btnDesbloquear even when other views
      // are missing too.
      id = R.id.btnDesbloquear;
      ImageView btnDesbloquear = ViewBindings.findChildViewById(rootView, id);
      if (btnDesbloquear == null) {
        break missingId;
      }

      // This cast sits between the lookups. A missing btnDesbloquear is reported first, but a root
      // that is not a LinearLayout throws ClassCastException before user_name and user_photo are
      // searched.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_photo;
      ImageView userPhoto = ViewBindings.findChildViewById(rootView, id);
      if (userPhoto == null) {
        break missingId;
      }

      return new ItemUserBlockBinding((LinearLayout) rootView, btnDesbloquear, root, userName,
          userPhoto);
    }
    // Resolves id to its package:type/entry name, such as one ending in id/user_photo, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
