/*
 * Binds item_user_live_view, whose top-level LinearLayout holds one required TextView for a user
 * name. inflate creates the view, optionally adds it to a parent, then hands it to bind. bind
 * checks for the child and returns the binding, or throws an exception naming the id it could not
 * find. The root field and getRoot return the same view object.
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

public final class ItemUserLiveViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView userName;

  private ItemUserLiveViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout root,
      @NonNull TextView userName) {
    this.rootView = rootView;
    this.root = root;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserLiveViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserLiveViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout parameters; adding to the parent happens in the
    // next step, so a null parent is allowed only with attachToParent false.
    View root = inflater.inflate(R.layout.item_user_live_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserLiveViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast runs before any lookup, so a top-level view that is not a LinearLayout fails here
      // with ClassCastException before user_name is checked.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      return new ItemUserLiveViewBinding((LinearLayout) rootView, root, userName);
    }
    // The only way to reach this line is a missing user_name view, so the message always names
    // that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
