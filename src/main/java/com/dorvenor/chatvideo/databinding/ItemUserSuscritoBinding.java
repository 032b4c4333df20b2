/*
 * Binds item_user_suscrito, a LinearLayout holding a removal ImageView, a name TextView and a
 * photo ImageView. All field names except the removal button end in Sub, including rootSub, which
 * is the top-level view. inflate creates the view, optionally attaches it, then calls bind. bind
 * resolves three children by id in order and throws at the first one missing, naming it.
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

public final class ItemUserSuscritoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnRemoveSub;

  /**
   * bind fills this from the top-level view rather than by id lookup, so it is the same object
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout rootSub;

  @NonNull
  public final TextView userNameSub;

  @NonNull
  public final ImageView userPhotoSub;

  private ItemUserSuscritoBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnRemoveSub,
      @NonNull LinearLayout rootSub, @NonNull TextView userNameSub,
      @NonNull ImageView userPhotoSub) {
    this.rootView = rootView;
    this.btnRemoveSub = btnRemoveSub;
    this.rootSub = rootSub;
    this.userNameSub = userNameSub;
    this.userPhotoSub = userPhotoSub;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserSuscritoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserSuscritoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching is done after inflation, and it needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_user_suscrito, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserSuscritoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Order is btnRemoveSub, user_name_sub, user_photo_sub; if more than one is missing, the
      // error names the earliest in this sequence.
      id = R.id.btnRemoveSub;
      ImageView btnRemoveSub = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveSub == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the top-level view is not a LinearLayout.
      LinearLayout rootSub = (LinearLayout) rootView;

      id = R.id.user_name_sub;
      TextView userNameSub = ViewBindings.findChildViewById(rootView, id);
      if (userNameSub == null) {
        break missingId;
      }

      id = R.id.user_photo_sub;
      ImageView userPhotoSub = ViewBindings.findChildViewById(rootView, id);
      if (userPhotoSub == null) {
        break missingId;
      }

      // rootView appears both as the private root and as rootSub, so the two always match.
      return new ItemUserSuscritoBinding((LinearLayout) rootView, btnRemoveSub, rootSub,
          userNameSub, userPhotoSub);
    }
    // The message carries the full resource name of the id that failed, ending for example in
    // id/user_photo_sub.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
