/*
 * Binds the camera focus-marker layout: a FrameLayout root holding an ImageView named fill and a
 * nested FrameLayout container, both located by ID. inflate loads the layout and defers to bind,
 * which checks fill, then focusMarkerContainer, and throws with the resource name of the first one
 * it cannot find.
 */
package com.melvora.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvora.R;

public final class CameraviewLayoutFocusMarkerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView fill;

  @NonNull
  public final FrameLayout focusMarkerContainer;

  public CameraviewLayoutFocusMarkerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView fill, @NonNull FrameLayout focusMarkerContainer) {
    this.rootView = rootView;
    this.fill = fill;
    this.focusMarkerContainer = focusMarkerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraviewLayoutFocusMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraviewLayoutFocusMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cameraview_layout_focus_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraviewLayoutFocusMarkerBinding bind(@NonNull View rootView) {
    int id;
    // Because id is overwritten before each lookup, reaching the throw after break pairs the
    // message with the view that failed. If fill is missing, the container is never searched.
    missingId: {
      id = R.id.fill;
      ImageView fill = ViewBindings.findChildViewById(rootView, id);
      if (fill == null) {
        break missingId;
      }

      id = R.id.focusMarkerContainer;
      FrameLayout focusMarkerContainer = ViewBindings.findChildViewById(rootView, id);
      if (focusMarkerContainer == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a layout whose root is another type fails here with
      // ClassCastException, after both children were found.
      return new CameraviewLayoutFocusMarkerBinding((FrameLayout) rootView, fill,
          focusMarkerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
