/*
 * Binds the user-management screen's layout to typed fields. inflate builds the view tree from the
 * activity_gestionar_usuario layout, and bind resolves each of eight child views by ID and passes
 * them, with the root LinearLayout, to the private constructor. Callers either inflate through a
 * LayoutInflater or call bind on a root they already inflated. Every field is set once, and a
 * layout that lacks any expected ID makes bind throw rather than return a partial binding.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvenor.chatvideo.R;

public final class ActivityGestionarUsuarioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button makeModButton;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final Button reportarUserButton;

  @NonNull
  public final Button shieldCamButton;

  @NonNull
  public final Button silenceUserButton;

  @NonNull
  public final TextView tvCountReportado;

  @NonNull
  public final TextView usernameText;

  /**
   * Private, so instances come only from bind, which has already checked every view argument for
   * null.
   */
  private ActivityGestionarUsuarioBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull Button makeModButton,
      @NonNull ImageView profileImage, @NonNull Button reportarUserButton,
      @NonNull Button shieldCamButton, @NonNull Button silenceUserButton,
      @NonNull TextView tvCountReportado, @NonNull TextView usernameText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.makeModButton = makeModButton;
    this.profileImage = profileImage;
    this.reportarUserButton = reportarUserButton;
    this.shieldCamButton = shieldCamButton;
    this.silenceUserButton = silenceUserButton;
    this.tvCountReportado = tvCountReportado;
    this.usernameText = usernameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGestionarUsuarioBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the layout root's own layout_ attributes until the view
    // is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGestionarUsuarioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false and the view is added by hand, so root is the layout's own root rather
    // than the parent, which bind needs for its cast. The parent still supplies layout params.
    // Passing attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_gestionar_usuario, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGestionarUsuarioBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out and is reported.
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id naming the view that
    // failed; if several are missing, only the first in this order is reported.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.make_mod_button;
      Button makeModButton = ViewBindings.findChildViewById(rootView, id);
      if (makeModButton == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.reportar_user_button;
      Button reportarUserButton = ViewBindings.findChildViewById(rootView, id);
      if (reportarUserButton == null) {
        break missingId;
      }

      id = R.id.shield_cam_button;
      Button shieldCamButton = ViewBindings.findChildViewById(rootView, id);
      if (shieldCamButton == null) {
        break missingId;
      }

      id = R.id.silence_user_button;
      Button silenceUserButton = ViewBindings.findChildViewById(rootView, id);
      if (silenceUserButton == null) {
        break missingId;
      }

      id = R.id.tvCountReportado;
      TextView tvCountReportado = ViewBindings.findChildViewById(rootView, id);
      if (tvCountReportado == null) {
        break missingId;
      }

      id = R.id.username_text;
      TextView usernameText = ViewBindings.findChildViewById(rootView, id);
      if (usernameText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new ActivityGestionarUsuarioBinding((LinearLayout) rootView, backButton, makeModButton,
          profileImage, reportarUserButton, shieldCamButton, silenceUserButton, tvCountReportado,
          usernameText);
    }
    // getResourceName gives the full package:type/entry form, so a missing make_mod_button is
    // reported as its id/make_mod_button entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
