/*
 * Binds the contact_form layout, a RelativeLayout root with two EditTexts, two Buttons and three
 * LinearLayouts, to typed fields. inflate creates the view tree, optionally adds it to a parent,
 * and passes it to bind. bind checks each required ID in a fixed order and builds the instance
 * only when all of them are present. Otherwise it throws with the resource name of the first ID it
 * could not find.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvenor.chatvideo.R;

public final class ContactFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final EditText emailText;

  @NonNull
  public final LinearLayout formData;

  @NonNull
  public final EditText messageText;

  @NonNull
  public final LinearLayout warningLogo;

  @NonNull
  public final LinearLayout warningTitle;

  private ContactFormBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnSend, @NonNull EditText emailText, @NonNull LinearLayout formData,
      @NonNull EditText messageText, @NonNull LinearLayout warningLogo,
      @NonNull LinearLayout warningTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSend = btnSend;
    this.emailText = emailText;
    this.formData = formData;
    this.messageText = messageText;
    this.warningLogo = warningLogo;
    this.warningTitle = warningTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to size LayoutParams and never attaches; adding the root to
    // parent happens in the next step, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.contact_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactFormBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // The labelled block lets each failed lookup jump straight to the error code below, while id
    // keeps the value of the ID that failed.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSend;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.emailText;
      EditText emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.formData;
      LinearLayout formData = ViewBindings.findChildViewById(rootView, id);
      if (formData == null) {
        break missingId;
      }

      id = R.id.messageText;
      EditText messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.warningLogo;
      LinearLayout warningLogo = ViewBindings.findChildViewById(rootView, id);
      if (warningLogo == null) {
        break missingId;
      }

      id = R.id.warningTitle;
      LinearLayout warningTitle = ViewBindings.findChildViewById(rootView, id);
      if (warningTitle == null) {
        break missingId;
      }

      // All seven views were found, so every constructor argument is non-null; a root that is not
      // a RelativeLayout throws ClassCastException here.
      return new ContactFormBinding((RelativeLayout) rootView, btnCancel, btnSend, emailText,
          formData, messageText, warningLogo, warningTitle);
    }
    // If both btnSend and emailText were missing, only btnSend is named, because it is checked
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
