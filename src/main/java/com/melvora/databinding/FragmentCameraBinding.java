/*
 * Binds the camera fragment layout: the CameraView, the capture, flash and flip-camera image
 * views, and a timer TextView under a ConstraintLayout root. inflate produces the tree, and bind
 * looks up the five children by ID in a fixed order (cameraView, ivCaptureImage, ivFlash,
 * ivFlipCamera, tvTimer), building the binding only when all are present. Callers therefore
 * receive either a fully populated binding or a NullPointerException naming the first missing
 * view.
 */
package com.melvora.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvora.R;
import com.melvora.presentation.cameraview.controls.CameraView;

public final class FragmentCameraBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CameraView cameraView;

  @NonNull
  public final ImageView ivCaptureImage;

  @NonNull
  public final AppCompatImageView ivFlash;

  @NonNull
  public final AppCompatImageView ivFlipCamera;

  @NonNull
  public final TextView tvTimer;

  public FragmentCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull CameraView cameraView, @NonNull ImageView ivCaptureImage,
      @NonNull AppCompatImageView ivFlash, @NonNull AppCompatImageView ivFlipCamera,
      @NonNull TextView tvTimer) {
    this.rootView = rootView;
    this.cameraView = cameraView;
    this.ivCaptureImage = ivCaptureImage;
    this.ivFlash = ivFlash;
    this.ivFlipCamera = ivFlipCamera;
    this.tvTimer = tvTimer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflate without attaching so that the returned view is the ConstraintLayout root that bind
    // casts. addView then attaches it when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id at the lookup that failed, so the error names exactly one view even if
    // several are missing. For example, with ivFlash and tvTimer both absent, the block exits at
    // ivFlash and tvTimer is never searched.
    missingId: {
      id = R.id.cameraView;
      CameraView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.ivCaptureImage;
      ImageView ivCaptureImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCaptureImage == null) {
        break missingId;
      }

      id = R.id.ivFlash;
      AppCompatImageView ivFlash = ViewBindings.findChildViewById(rootView, id);
      if (ivFlash == null) {
        break missingId;
      }

      id = R.id.ivFlipCamera;
      AppCompatImageView ivFlipCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivFlipCamera == null) {
        break missingId;
      }

      id = R.id.tvTimer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The root cast fails with ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new FragmentCameraBinding((ConstraintLayout) rootView, cameraView, ivCaptureImage,
          ivFlash, ivFlipCamera, tvTimer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
