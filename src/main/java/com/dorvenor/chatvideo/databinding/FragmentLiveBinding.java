/*
 * Binds the fragment_live layout, whose LinearLayout root holds a single required ViewPager2 found
 * by the ID vp2Videos. inflate creates the tree and defers to bind, which either returns the
 * holder or throws an exception naming the absent ID.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dorvenor.chatvideo.R;

public final class FragmentLiveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager2 vp2Videos;

  private FragmentLiveBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 vp2Videos) {
    this.rootView = rootView;
    this.vp2Videos = vp2Videos;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching happens through addView. If parent is
    // null and attachToParent is true, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // There is only one lookup, so any failure from the block always reports vp2Videos.
      id = R.id.vp2Videos;
      ViewPager2 vp2Videos = ViewBindings.findChildViewById(rootView, id);
      if (vp2Videos == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentLiveBinding((LinearLayout) rootView, vp2Videos);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
