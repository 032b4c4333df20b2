/*
 * Binds the fragment_users_room layout. inflate builds it and bind resolves a Lottie loading view,
 * a ProgressBar and the users list beneath a ConstraintLayout root. The lookups run in that order,
 * and the first one that returns null ends binding with a NullPointerException naming its
 * resource. Otherwise the holder is created with every field set and never changed afterwards.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.R;

public final class FragmentUsersRoomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView loadingUsers;

  /**
   * A plain ProgressBar, kept alongside the Lottie view above. Both are required, so a layout
   * lacking either one cannot be bound.
   */
  @NonNull
  public final ProgressBar paginationProgressBar;

  @NonNull
  public final RecyclerView usersRoomsRecyclerView;

  private FragmentUsersRoomBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView loadingUsers, @NonNull ProgressBar paginationProgressBar,
      @NonNull RecyclerView usersRoomsRecyclerView) {
    this.rootView = rootView;
    this.loadingUsers = loadingUsers;
    this.paginationProgressBar = paginationProgressBar;
    this.usersRoomsRecyclerView = usersRoomsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUsersRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUsersRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflation never attaches the view itself; attaching is left
    // to addView, which throws NullPointerException if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.fragment_users_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUsersRoomBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block has one exit for failure: any break skips construction and reaches the
    // throw with id still set to the view just searched.
    missingId: {
      id = R.id.loading_users;
      LottieAnimationView loadingUsers = ViewBindings.findChildViewById(rootView, id);
      if (loadingUsers == null) {
        break missingId;
      }

      // If loading_users is also missing, this lookup never runs and the message names
      // loading_users instead.
      id = R.id.paginationProgressBar;
      ProgressBar paginationProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (paginationProgressBar == null) {
        break missingId;
      }

      id = R.id.usersRoomsRecyclerView;
      RecyclerView usersRoomsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (usersRoomsRecyclerView == null) {
        break missingId;
      }

      // Runs only after all three views were found; the cast needs a ConstraintLayout root and
      // otherwise throws ClassCastException.
      return new FragmentUsersRoomBinding((ConstraintLayout) rootView, loadingUsers,
          paginationProgressBar, usersRoomsRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
