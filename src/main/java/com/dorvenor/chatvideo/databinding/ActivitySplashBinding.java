/*
 * Gives typed access to the activity_splash layout's root and its three required child views. Both
 * inflate overloads build the layout and then call bind, and bind looks up each ID before the
 * private constructor stores the views. The binding fails as a whole if any of those views is
 * absent.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button reconnectButton;

  @NonNull
  public final FrameLayout splashBanner;

  @NonNull
  public final LottieAnimationView splashProgress;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button reconnectButton, @NonNull FrameLayout splashBanner,
      @NonNull LottieAnimationView splashProgress) {
    this.rootView = rootView;
    this.reconnectButton = reconnectButton;
    this.splashBanner = splashBanner;
    this.splashProgress = splashProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so that the layout's own root comes back, and parent is only
    // used for LayoutParams; with attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.reconnect_button;
      Button reconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (reconnectButton == null) {
        break missingId;
      }

      id = R.id.splash_banner;
      FrameLayout splashBanner = ViewBindings.findChildViewById(rootView, id);
      if (splashBanner == null) {
        break missingId;
      }

      id = R.id.splash_progress;
      LottieAnimationView splashProgress = ViewBindings.findChildViewById(rootView, id);
      if (splashProgress == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout, otherwise the cast throws even when all three
      // views were found.
      return new ActivitySplashBinding((ConstraintLayout) rootView, reconnectButton, splashBanner,
          splashProgress);
    }
    // Only runs after a break, and id then names the first missing view in the order checked
    // above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
