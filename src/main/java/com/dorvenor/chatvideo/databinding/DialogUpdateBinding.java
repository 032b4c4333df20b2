/*
 * Wraps the views of the dialog_update layout in one object whose fields are all set and non-null.
 * inflate reads the layout without attaching it, optionally adds the result to a parent, and
 * passes the root to bind. bind looks up six ids in turn. It either calls the private constructor
 * or throws a NullPointerException carrying the name of the first id it missed.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.R;

public final class DialogUpdateBinding implements ViewBinding {
  /**
   * Held only for getRoot; it is the view bind received, narrowed by a cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnUpload;

  @NonNull
  public final LottieAnimationView cloudAnim;

  @NonNull
  public final LinearLayout redGreen;

  @NonNull
  public final LinearLayout warningLogos;

  @NonNull
  public final LinearLayout warningTitle;

  @NonNull
  public final TextView warningTxt;

  private DialogUpdateBinding(@NonNull RelativeLayout rootView, @NonNull Button btnUpload,
      @NonNull LottieAnimationView cloudAnim, @NonNull LinearLayout redGreen,
      @NonNull LinearLayout warningLogos, @NonNull LinearLayout warningTitle,
      @NonNull TextView warningTxt) {
    this.rootView = rootView;
    this.btnUpload = btnUpload;
    this.cloudAnim = cloudAnim;
    this.redGreen = redGreen;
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
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below because an attached inflate would return parent, not
    // the layout root that bind must search. A true attachToParent with a null parent fails at
    // that addView call.
    View root = inflater.inflate(R.layout.dialog_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateBinding bind(@NonNull View rootView) {
    int id;
    // If red_green is missing, btnUpload and cloud_anim are found first, id stays R.id.red_green
    // at the break, and the three later ids are never looked up.
    missingId: {
      id = R.id.btnUpload;
      Button btnUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnUpload == null) {
        break missingId;
      }

      id = R.id.cloud_anim;
      LottieAnimationView cloudAnim = ViewBindings.findChildViewById(rootView, id);
      if (cloudAnim == null) {
        break missingId;
      }

      id = R.id.red_green;
      LinearLayout redGreen = ViewBindings.findChildViewById(rootView, id);
      if (redGreen == null) {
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

      // Only a complete set of six views gets here; the cast fails if the layout's root is not a
      // RelativeLayout.
      return new DialogUpdateBinding((RelativeLayout) rootView, btnUpload, cloudAnim, redGreen,
          warningLogos, warningTitle, warningTxt);
    }
    // Turns the int id into a readable name such as com.dorvenor.chatvideo:id/red_green.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
