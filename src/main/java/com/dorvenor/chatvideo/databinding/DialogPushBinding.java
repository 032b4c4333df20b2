/*
 * Collects the views of the dialog_push layout into one object, one final field per view. inflate
 * turns the layout into a view tree and passes the root to bind. bind checks eight ids one after
 * another and constructs the binding only if every view is present; otherwise it throws with the
 * resource name of the first id it could not find. The radio group and its two radio buttons are
 * bound as separate fields, each resolved by its own id.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.R;

public final class DialogPushBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LottieAnimationView bellAnim;

  @NonNull
  public final Button btnAgreePush;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton subscribeRadio;

  @NonNull
  public final RadioButton unsubscribeRadio;

  @NonNull
  public final LinearLayout warningLogos;

  @NonNull
  public final RelativeLayout warningText;

  @NonNull
  public final LinearLayout warningTitle;

  /**
   * Reached only from bind after all eight lookups succeed, so no field of a constructed instance
   * is ever null.
   */
  private DialogPushBinding(@NonNull RelativeLayout rootView,
      @NonNull LottieAnimationView bellAnim, @NonNull Button btnAgreePush,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton subscribeRadio,
      @NonNull RadioButton unsubscribeRadio, @NonNull LinearLayout warningLogos,
      @NonNull RelativeLayout warningText, @NonNull LinearLayout warningTitle) {
    this.rootView = rootView;
    this.bellAnim = bellAnim;
    this.btnAgreePush = btnAgreePush;
    this.radioGroup = radioGroup;
    this.subscribeRadio = subscribeRadio;
    this.unsubscribeRadio = unsubscribeRadio;
    this.warningLogos = warningLogos;
    this.warningText = warningText;
    this.warningTitle = warningTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPushBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the return value the layout root rather than parent, so
    // bind always receives the right view. The explicit addView does the attaching instead, which
    // is why a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_push, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPushBinding bind(@NonNull View rootView) {
    int id;
    // If only warningText were absent, the first six lookups succeed, the break leaves id at
    // R.id.warningText, warningTitle is never checked, and the exception names warningText.
    missingId: {
      id = R.id.bell_anim;
      LottieAnimationView bellAnim = ViewBindings.findChildViewById(rootView, id);
      if (bellAnim == null) {
        break missingId;
      }

      id = R.id.btnAgreePush;
      Button btnAgreePush = ViewBindings.findChildViewById(rootView, id);
      if (btnAgreePush == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.subscribe_radio;
      RadioButton subscribeRadio = ViewBindings.findChildViewById(rootView, id);
      if (subscribeRadio == null) {
        break missingId;
      }

      id = R.id.unsubscribe_radio;
      RadioButton unsubscribeRadio = ViewBindings.findChildViewById(rootView, id);
      if (unsubscribeRadio == null) {
        break missingId;
      }

      id = R.id.warningLogos;
      LinearLayout warningLogos = ViewBindings.findChildViewById(rootView, id);
      if (warningLogos == null) {
        break missingId;
      }

      id = R.id.warningText;
      RelativeLayout warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      id = R.id.warningTitle;
      LinearLayout warningTitle = ViewBindings.findChildViewById(rootView, id);
      if (warningTitle == null) {
        break missingId;
      }

      // Casting to RelativeLayout ties this binding to a layout whose root is that type; getRoot
      // returns it with the same type.
      return new DialogPushBinding((RelativeLayout) rootView, bellAnim, btnAgreePush, radioGroup,
          subscribeRadio, unsubscribeRadio, warningLogos, warningText, warningTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
