/*
 * Maps the custom_snackbar layout onto a LinearLayout root holding an AvatarView and a TextView.
 * inflate builds the tree and passes it to bind; bind finds both views and then constructs the
 * binding. A missing view causes an exception that carries its resource name.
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

public final class CustomSnackbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * AvatarView comes from the avvylib library, so the layout must declare that class or a subclass
   * at iv_rounded_image.
   */
  @NonNull
  public final AvatarView ivRoundedImage;

  @NonNull
  public final TextView tvSnackbarMessage;

  private CustomSnackbarBinding(@NonNull LinearLayout rootView, @NonNull AvatarView ivRoundedImage,
      @NonNull TextView tvSnackbarMessage) {
    this.rootView = rootView;
    this.ivRoundedImage = ivRoundedImage;
    this.tvSnackbarMessage = tvSnackbarMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSnackbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSnackbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the snackbar root is returned itself; a caller asking to
    // attach must pass a non-null parent.
    View root = inflater.inflate(R.layout.custom_snackbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSnackbarBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.iv_rounded_image;
      AvatarView ivRoundedImage = ViewBindings.findChildViewById(rootView, id);
      if (ivRoundedImage == null) {
        break missingId;
      }

      id = R.id.tv_snackbar_message;
      TextView tvSnackbarMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSnackbarMessage == null) {
        break missingId;
      }

      // The root cast fails unless the layout's top view is a LinearLayout.
      return new CustomSnackbarBinding((LinearLayout) rootView, ivRoundedImage, tvSnackbarMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
