/*
 * Binds item_video, whose top-level view is a RelativeLayout holding a comment EditText, a
 * SurfaceView for video and three TextViews for likes, name and viewer count. Unlike the
 * LinearLayout bindings it has no public root field, so getRoot is the only handle to the top
 * view. inflate builds the view, optionally attaches it, then passes it to bind. bind requires all
 * five children and throws at the first one absent, naming its id.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvenor.chatvideo.R;

public final class ItemVideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText commentEdittext;

  @NonNull
  public final SurfaceView liveVideoView;

  @NonNull
  public final TextView tvLikes;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvViewers;

  private ItemVideoBinding(@NonNull RelativeLayout rootView, @NonNull EditText commentEdittext,
      @NonNull SurfaceView liveVideoView, @NonNull TextView tvLikes, @NonNull TextView tvName,
      @NonNull TextView tvViewers) {
    this.rootView = rootView;
    this.commentEdittext = commentEdittext;
    this.liveVideoView = liveVideoView;
    this.tvLikes = tvLikes;
    this.tvName = tvName;
    this.tvViewers = tvViewers;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so layout parameters can be derived; attaching is done separately
    // below, so a null parent must come with attachToParent false.
    View root = inflater.inflate(R.layout.item_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The five lookups run in this order; if comment_edittext and tvViewers are both missing,
      // only comment_edittext appears in the error.
      id = R.id.comment_edittext;
      EditText commentEdittext = ViewBindings.findChildViewById(rootView, id);
      if (commentEdittext == null) {
        break missingId;
      }

      id = R.id.live_video_view;
      // The generic lookup is cast to SurfaceView here, so an id that points at a different view
      // type throws ClassCastException rather than the missing-id exception.
      SurfaceView liveVideoView = ViewBindings.findChildViewById(rootView, id);
      if (liveVideoView == null) {
        break missingId;
      }

      id = R.id.tvLikes;
      TextView tvLikes = ViewBindings.findChildViewById(rootView, id);
      if (tvLikes == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvViewers;
      TextView tvViewers = ViewBindings.findChildViewById(rootView, id);
      if (tvViewers == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after all five lookups succeed, so a top-level view
      // of the wrong type surfaces as ClassCastException only when every child exists.
      return new ItemVideoBinding((RelativeLayout) rootView, commentEdittext, liveVideoView, tvLikes,
          tvName, tvViewers);
    }
    // id still holds the last lookup, the one that returned null, and its resource name is added
    // to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
