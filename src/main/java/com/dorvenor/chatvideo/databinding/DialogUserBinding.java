/*
 * Bundles the views of the dialog_user layout, five buttons, two image views, a CardView and two
 * text views, into a single object with one final field per view. inflate builds the tree from the
 * layout and passes its root to bind, which walks ten ids in a fixed order. The first id not found
 * ends the walk and goes into the exception message. Only a full set of ten reaches the private
 * constructor.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvenor.chatvideo.R;

public final class DialogUserBinding implements ViewBinding {
  /**
   * Returned by getRoot; set from the view given to bind after casting it to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button blockButton;

  @NonNull
  public final Button callButton;

  @NonNull
  public final Button gestionarButton;

  @NonNull
  public final ImageView hiddenEyeDialog;

  @NonNull
  public final CardView imageCont;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final Button reportButton;

  @NonNull
  public final TextView safeTitle;

  @NonNull
  public final Button subscribeButton;

  @NonNull
  public final TextView userName;

  private DialogUserBinding(@NonNull RelativeLayout rootView, @NonNull Button blockButton,
      @NonNull Button callButton, @NonNull Button gestionarButton,
      @NonNull ImageView hiddenEyeDialog, @NonNull CardView imageCont,
      @NonNull ImageView profileImage, @NonNull Button reportButton, @NonNull TextView safeTitle,
      @NonNull Button subscribeButton, @NonNull TextView userName) {
    this.rootView = rootView;
    this.blockButton = blockButton;
    this.callButton = callButton;
    this.gestionarButton = gestionarButton;
    this.hiddenEyeDialog = hiddenEyeDialog;
    this.imageCont = imageCont;
    this.profileImage = profileImage;
    this.reportButton = reportButton;
    this.safeTitle = safeTitle;
    this.subscribeButton = subscribeButton;
    this.userName = userName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching during inflation would return parent, and
    // bind would then search from the wrong view. The addView below attaches instead and needs
    // parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each search, so a break leaves it on the failing view. If profile_image
    // were missing, the five earlier views are found, id holds R.id.profile_image, and the four
    // later ids are skipped.
    missingId: {
      id = R.id.block_button;
      Button blockButton = ViewBindings.findChildViewById(rootView, id);
      if (blockButton == null) {
        break missingId;
      }

      id = R.id.call_button;
      Button callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.gestionar_button;
      Button gestionarButton = ViewBindings.findChildViewById(rootView, id);
      if (gestionarButton == null) {
        break missingId;
      }

      id = R.id.hiddenEyeDialog;
      ImageView hiddenEyeDialog = ViewBindings.findChildViewById(rootView, id);
      if (hiddenEyeDialog == null) {
        break missingId;
      }

      id = R.id.image_cont;
      CardView imageCont = ViewBindings.findChildViewById(rootView, id);
      if (imageCont == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.report_button;
      Button reportButton = ViewBindings.findChildViewById(rootView, id);
      if (reportButton == null) {
        break missingId;
      }

      id = R.id.safe_title;
      TextView safeTitle = ViewBindings.findChildViewById(rootView, id);
      if (safeTitle == null) {
        break missingId;
      }

      id = R.id.subscribe_button;
      Button subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The cast demands a RelativeLayout root; another root type throws ClassCastException even
      // when every child was found.
      return new DialogUserBinding((RelativeLayout) rootView, blockButton, callButton,
          gestionarButton, hiddenEyeDialog, imageCont, profileImage, reportButton, safeTitle,
          subscribeButton, userName);
    }
    // Only a break out of the labeled block reaches this point, since a successful walk returns
    // above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
