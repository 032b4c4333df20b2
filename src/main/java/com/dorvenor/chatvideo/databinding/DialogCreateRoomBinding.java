/*
 * Binds the views of the dialog_create_room layout to final typed fields. Either inflate overload
 * reads the layout and passes its root to bind. bind resolves each required child in a fixed order
 * and builds the instance only when all are found, so a layout that lacks one of these ids fails
 * with a NullPointerException at bind time rather than later.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvenor.chatvideo.R;

public final class DialogCreateRoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonAccept;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final EditText editTextRoomname;

  @NonNull
  public final ImageView imgSala;

  private DialogCreateRoomBinding(@NonNull LinearLayout rootView, @NonNull Button buttonAccept,
      @NonNull Button buttonCancel, @NonNull EditText editTextRoomname, @NonNull ImageView imgSala) {
    this.rootView = rootView;
    this.buttonAccept = buttonAccept;
    this.buttonCancel = buttonCancel;
    this.editTextRoomname = editTextRoomname;
    this.imgSala = imgSala;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreateRoomBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflater has nothing to generate the root's layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreateRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_create_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreateRoomBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block early skips the return and falls through to the error path. For
    // example, if edit_text_roomname is absent, both buttons are found, id is left at
    // R.id.edit_text_roomname and imgSala is never looked up.
    missingId: {
      id = R.id.button_accept;
      Button buttonAccept = ViewBindings.findChildViewById(rootView, id);
      if (buttonAccept == null) {
        break missingId;
      }

      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.edit_text_roomname;
      EditText editTextRoomname = ViewBindings.findChildViewById(rootView, id);
      if (editTextRoomname == null) {
        break missingId;
      }

      id = R.id.imgSala;
      ImageView imgSala = ViewBindings.findChildViewById(rootView, id);
      if (imgSala == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other type throws
      // ClassCastException here.
      return new DialogCreateRoomBinding((LinearLayout) rootView, buttonAccept, buttonCancel,
          editTextRoomname, imgSala);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
