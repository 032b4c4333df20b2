/*
 * Wraps the dialog_cam_warning layout, whose root is a RelativeLayout holding two buttons, a
 * CheckBox, an animation view and several LinearLayouts plus a TextView. inflate inflates the
 * layout and hands its root to bind. bind resolves each of the eight required IDs in turn, and
 * only when all are found does it pass them to the private constructor. The first missing ID stops
 * the process with an exception naming it, so a caller either gets a fully populated binding or
 * none at all.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.R;

public final class DialogCamWarningBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAgree;

  @NonNull
  public final Button btnDisagree;

  /**
   * Exposed as a CheckBox, so its checked state can be read or set through this field after bind.
   */
  @NonNull
  public final CheckBox camCheck;

  @NonNull
  public final LinearLayout redGreen;

  @NonNull
  public final LottieAnimationView warningAnim;

  @NonNull
  public final LinearLayout warningLogos;

  @NonNull
  public final LinearLayout warningTitle;

  @NonNull
  public final TextView warningTxt;

  private DialogCamWarningBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAgree,
      @NonNull Button btnDisagree, @NonNull CheckBox camCheck, @NonNull LinearLayout redGreen,
      @NonNull LottieAnimationView warningAnim, @NonNull LinearLayout warningLogos,
      @NonNull LinearLayout warningTitle, @NonNull TextView warningTxt) {
    this.rootView = rootView;
    this.btnAgree = btnAgree;
    this.btnDisagree = btnDisagree;
    this.camCheck = camCheck;
    this.redGreen = redGreen;
    this.warningAnim = warningAnim;
    this.warningLogos = warningLogos;
    this.warningTitle = warningTitle;
    this.warningTxt = warningTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCamWarningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCamWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the dialog layout's own root because attachToRoot is false; parent, when given, only
    // shapes its LayoutParams.
    View root = inflater.inflate(R.layout.dialog_cam_warning, parent, false);
    // When attachToParent is true, the root is added to parent before bind runs, so if bind
    // throws, the root stays attached; parent must be non-null here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCamWarningBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Checks run in the order below and each one overwrites id first, so after a break id holds
    // the first failed lookup.
    missingId: {
      id = R.id.btnAgree;
      Button btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btnDisagree;
      Button btnDisagree = ViewBindings.findChildViewById(rootView, id);
      if (btnDisagree == null) {
        break missingId;
      }

      id = R.id.cam_check;
      CheckBox camCheck = ViewBindings.findChildViewById(rootView, id);
      if (camCheck == null) {
        break missingId;
      }

      id = R.id.red_green;
      LinearLayout redGreen = ViewBindings.findChildViewById(rootView, id);
      if (redGreen == null) {
        break missingId;
      }

      id = R.id.warning_anim;
      // LottieAnimationView is a library class, so the layout must use it or a subclass at
      // warning_anim.
      LottieAnimationView warningAnim = ViewBindings.findChildViewById(rootView, id);
      if (warningAnim == null) {
        break missingId;
      }

      id = R.id.warningLogos;
      LinearLayout warningLogos = ViewBindings.findChildViewById(rootView, id);
      if (warningLogos == null) {
        break missingId;
      }

      id = R.id.warningTitle;
      LinearLayout warningTitle = ViewBindings.findChildViewById(rootView, id);
      if (warningTitle == null) {
        break missingId;
      }

      id = R.id.warning_txt;
      TextView warningTxt = ViewBindings.findChildViewById(rootView, id);
      if (warningTxt == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, even though all eight
      // child views were found.
      return new DialogCamWarningBinding((RelativeLayout) rootView, btnAgree, btnDisagree, camCheck,
          redGreen, warningAnim, warningLogos, warningTitle, warningTxt);
    }
    // For example, if warning_txt alone is missing, id still equals R.id.warning_txt, and the
    // message ends with ":id/warning_txt".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
