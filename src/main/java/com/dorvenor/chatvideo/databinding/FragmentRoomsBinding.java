/*
 * Binds the fragment_rooms layout. inflate builds it and bind resolves the floating action button,
 * the Lottie loading animation and the rooms list under a ConstraintLayout root. bind checks them
 * in the order fbAgregarSala, loading_room, roomsRecyclerView and stops at the first one not
 * found, throwing NullPointerException with its resource name. As a result, a returned holder
 * always has all three fields set.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentRoomsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fbAgregarSala;

  @NonNull
  public final LottieAnimationView loadingRoom;

  @NonNull
  public final RecyclerView roomsRecyclerView;

  private FragmentRoomsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fbAgregarSala, @NonNull LottieAnimationView loadingRoom,
      @NonNull RecyclerView roomsRecyclerView) {
    this.rootView = rootView;
    this.fbAgregarSala = fbAgregarSala;
    this.loadingRoom = loadingRoom;
    this.roomsRecyclerView = roomsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRoomsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are not resolved against any container, and
    // the caller must attach the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRoomsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false only shapes the layout parameters; addView does the
    // attaching, and it throws NullPointerException when attachToParent is true but parent is
    // null.
    View root = inflater.inflate(R.layout.fragment_rooms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRoomsBinding bind(@NonNull View rootView) {
    // Starts unassigned. Each step sets it before its lookup, so the failure path always reads the
    // ID of the view that came back null.
    int id;
    missingId: {
      id = R.id.fbAgregarSala;
      FloatingActionButton fbAgregarSala = ViewBindings.findChildViewById(rootView, id);
      if (fbAgregarSala == null) {
        break missingId;
      }

      id = R.id.loading_room;
      LottieAnimationView loadingRoom = ViewBindings.findChildViewById(rootView, id);
      if (loadingRoom == null) {
        break missingId;
      }

      // Checked last: when the list is the only absent view, both earlier lookups have already run
      // and succeeded before the error is raised.
      id = R.id.roomsRecyclerView;
      RecyclerView roomsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (roomsRecyclerView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // three lookups have passed.
      return new FragmentRoomsBinding((ConstraintLayout) rootView, fbAgregarSala, loadingRoom,
          roomsRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
