/*
 * Binds a layout whose root is itself a TextureView, so no child lookup happens. bind casts the
 * given view and stores it in both rootView and textureView, which are always the same object.
 */
package com.melvora.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melvora.R;

public final class CameraviewTextureViewBinding implements ViewBinding {
  @NonNull
  public final TextureView rootView;

  @NonNull
  public final TextureView textureView;

  public CameraviewTextureViewBinding(@NonNull TextureView rootView,
      @NonNull TextureView textureView) {
    this.rootView = rootView;
    this.textureView = textureView;
  }

  @Override
  @NonNull
  public TextureView getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraviewTextureViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraviewTextureViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cameraview_texture_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraviewTextureViewBinding bind(@NonNull View rootView) {
    // This check gives a null root a NullPointerException with the message rootView before the
    // cast. A non-null view of another type fails the cast with ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextureView textureView = (TextureView) rootView;

    return new CameraviewTextureViewBinding((TextureView) rootView, textureView);
  }
}
