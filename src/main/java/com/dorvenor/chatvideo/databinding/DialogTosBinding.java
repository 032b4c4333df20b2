/*
 * Maps the views of the dialog_tos layout onto typed fields, among them three Material text
 * inputs, their container and a scroll view. bind resolves nine ids in a fixed order and builds
 * the binding only when all are found, so every public field is non-null once an instance exists.
 * inflate is a thin entry point that reads the layout and forwards its root to bind.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvenor.chatvideo.R;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogTosBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAgree;

  /**
   * dobDay, dobMonth and dobYear are three separate inputs, each found by its own id; this class
   * never reads or combines their text.
   */
  @NonNull
  public final TextInputEditText dobDay;

  @NonNull
  public final LinearLayout dobLayout;

  @NonNull
  public final TextInputEditText dobMonth;

  @NonNull
  public final TextView dobTitle;

  @NonNull
  public final TextInputEditText dobYear;

  @NonNull
  public final TextView textTYC;

  @NonNull
  public final TextView titleTxt;

  @NonNull
  public final ScrollView tosScroll;

  private DialogTosBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAgree,
      @NonNull TextInputEditText dobDay, @NonNull LinearLayout dobLayout,
      @NonNull TextInputEditText dobMonth, @NonNull TextView dobTitle,
      @NonNull TextInputEditText dobYear, @NonNull TextView textTYC, @NonNull TextView titleTxt,
      @NonNull ScrollView tosScroll) {
    this.rootView = rootView;
    this.btnAgree = btnAgree;
    this.dobDay = dobDay;
    this.dobLayout = dobLayout;
    this.dobMonth = dobMonth;
    this.dobTitle = dobTitle;
    this.dobYear = dobYear;
    this.textTYC = textTYC;
    this.titleTxt = titleTxt;
    this.tosScroll = tosScroll;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTosBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach, so the non-null-parent requirement of the
    // three-argument form never applies here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is called with attach false even when attachToParent is true, since an attached
    // inflate returns parent instead of the layout root. The manual addView below keeps bind
    // working on the root. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_tos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTosBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order decides which id is reported. If dob_month and tos_scroll were both absent, the
    // break happens at dob_month and tos_scroll is never checked.
    missingId: {
      id = R.id.btnAgree;
      Button btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.dob_day;
      TextInputEditText dobDay = ViewBindings.findChildViewById(rootView, id);
      if (dobDay == null) {
        break missingId;
      }

      id = R.id.dob_layout;
      LinearLayout dobLayout = ViewBindings.findChildViewById(rootView, id);
      if (dobLayout == null) {
        break missingId;
      }

      id = R.id.dob_month;
      TextInputEditText dobMonth = ViewBindings.findChildViewById(rootView, id);
      if (dobMonth == null) {
        break missingId;
      }

      id = R.id.dob_title;
      TextView dobTitle = ViewBindings.findChildViewById(rootView, id);
      if (dobTitle == null) {
        break missingId;
      }

      id = R.id.dob_year;
      TextInputEditText dobYear = ViewBindings.findChildViewById(rootView, id);
      if (dobYear == null) {
        break missingId;
      }

      id = R.id.textTYC;
      TextView textTYC = ViewBindings.findChildViewById(rootView, id);
      if (textTYC == null) {
        break missingId;
      }

      id = R.id.title_txt;
      TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      id = R.id.tos_scroll;
      ScrollView tosScroll = ViewBindings.findChildViewById(rootView, id);
      if (tosScroll == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views; the cast then requires the root to be a
      // RelativeLayout.
      return new DialogTosBinding((RelativeLayout) rootView, btnAgree, dobDay, dobLayout, dobMonth,
          dobTitle, dobYear, textTYC, titleTxt, tosScroll);
    }
    // getResourceName gives package:type/entry, e.g. com.dorvenor.chatvideo:id/dob_year when that
    // field is absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
