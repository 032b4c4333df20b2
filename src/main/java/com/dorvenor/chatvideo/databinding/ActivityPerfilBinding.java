/*
 * Holds typed references to the views of the activity_perfil layout, so callers reach them without
 * doing their own lookups. Either inflate overload builds the layout and passes its root to bind,
 * or bind is called directly on a view tree that was already inflated. bind resolves every
 * required ID beneath that root and then hands all of them to the private constructor in one call.
 * A finished instance therefore never has a null field. Its fields are the same objects that sit
 * in the live view tree, so changes made through a field show on screen. getRoot returns the
 * ScrollView that the layout starts with.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.dorvenor.chatvideo.R;

public final class ActivityPerfilBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which the ViewBinding interface requires; it is
   * typed ScrollView because bind casts the root it is given to that class.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView appVer;

  @NonNull
  public final CardView blockedCardView;

  @NonNull
  public final SwitchCompat callSwitch;

  @NonNull
  public final ImageView colorPicker;

  @NonNull
  public final SwitchCompat dmSwitch;

  @NonNull
  public final ImageView editusername;

  @NonNull
  public final TextView liveTime;

  @NonNull
  public final SwitchCompat livesSwitch;

  @NonNull
  public final Button logOutButton;

  @NonNull
  public final FrameLayout nativeAdContainer;

  @NonNull
  public final ImageView picButton;

  @NonNull
  public final SwitchCompat picSwitch;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final RecyclerView rvUsuariosBloqueados;

  @NonNull
  public final RecyclerView rvUsuariosSuscritos;

  @NonNull
  public final SwitchCompat safeSwitch;

  @NonNull
  public final ImageView shareButtonPerfil;

  @NonNull
  public final Button shareButtonPerfilBottom;

  @NonNull
  public final ShimmerFrameLayout shimmerNative;

  @NonNull
  public final Button supportButton;

  @NonNull
  public final CardView suscritosCardView;

  @NonNull
  public final TextView tosLink2;

  @NonNull
  public final TextView tosLink3;

  @NonNull
  public final TextView tvLikes;

  @NonNull
  public final LottieAnimationView uploadAnim;

  @NonNull
  public final TextView username;

  /**
   * Private, so an instance can only come from bind after every view has been found; the
   * constructor stores its arguments as given and checks nothing itself.
   */
  private ActivityPerfilBinding(@NonNull ScrollView rootView, @NonNull TextView appVer,
      @NonNull CardView blockedCardView, @NonNull SwitchCompat callSwitch,
      @NonNull ImageView colorPicker, @NonNull SwitchCompat dmSwitch,
      @NonNull ImageView editusername, @NonNull TextView liveTime,
      @NonNull SwitchCompat livesSwitch, @NonNull Button logOutButton,
      @NonNull FrameLayout nativeAdContainer, @NonNull ImageView picButton,
      @NonNull SwitchCompat picSwitch, @NonNull ImageView profileImage,
      @NonNull RecyclerView rvUsuariosBloqueados, @NonNull RecyclerView rvUsuariosSuscritos,
      @NonNull SwitchCompat safeSwitch, @NonNull ImageView shareButtonPerfil,
      @NonNull Button shareButtonPerfilBottom, @NonNull ShimmerFrameLayout shimmerNative,
      @NonNull Button supportButton, @NonNull CardView suscritosCardView, @NonNull TextView tosLink2,
      @NonNull TextView tosLink3, @NonNull TextView tvLikes, @NonNull LottieAnimationView uploadAnim,
      @NonNull TextView username) {
    this.rootView = rootView;
    this.appVer = appVer;
    this.blockedCardView = blockedCardView;
    this.callSwitch = callSwitch;
    this.colorPicker = colorPicker;
    this.dmSwitch = dmSwitch;
    this.editusername = editusername;
    this.liveTime = liveTime;
    this.livesSwitch = livesSwitch;
    this.logOutButton = logOutButton;
    this.nativeAdContainer = nativeAdContainer;
    this.picButton = picButton;
    this.picSwitch = picSwitch;
    this.profileImage = profileImage;
    this.rvUsuariosBloqueados = rvUsuariosBloqueados;
    this.rvUsuariosSuscritos = rvUsuariosSuscritos;
    this.safeSwitch = safeSwitch;
    this.shareButtonPerfil = shareButtonPerfil;
    this.shareButtonPerfilBottom = shareButtonPerfilBottom;
    this.shimmerNative = shimmerNative;
    this.supportButton = supportButton;
    this.suscritosCardView = suscritosCardView;
    this.tosLink2 = tosLink2;
    this.tosLink3 = tosLink3;
    this.tvLikes = tvLikes;
    this.uploadAnim = uploadAnim;
    this.username = username;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the inflater builds no
   * parent-specific LayoutParams for the root; the caller must put getRoot() into a hierarchy, for
   * example with setContentView.
   */
  @NonNull
  public static ActivityPerfilBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPerfilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build LayoutParams that suit it, while attachToRoot stays
    // false so the call returns the layout's own root rather than parent; attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.activity_perfil, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the new root in both cases, so a layout that lacks a required ID fails here
    // with bind's exception.
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds the activity_perfil IDs, including one inflated elsewhere;
   * the returned binding points at the views already in that tree and creates none.
   */
  @NonNull
  public static ActivityPerfilBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // id is set before each lookup, so after a break out of this block it still holds the ID that
    // was not found; every check runs before construction, so no instance is built with a null
    // view.
    missingId: {
      id = R.id.appVer;
      // findChildViewById searches below rootView, and its generic result is cast to the declared
      // type on assignment, so a view that has this ID but a different class throws
      // ClassCastException instead of yielding null.
      TextView appVer = ViewBindings.findChildViewById(rootView, id);
      if (appVer == null) {
        break missingId;
      }

      id = R.id.blocked_cardView;
      CardView blockedCardView = ViewBindings.findChildViewById(rootView, id);
      if (blockedCardView == null) {
        break missingId;
      }

      id = R.id.call_switch;
      SwitchCompat callSwitch = ViewBindings.findChildViewById(rootView, id);
      if (callSwitch == null) {
        break missingId;
      }

      id = R.id.color_picker;
      ImageView colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.dm_switch;
      SwitchCompat dmSwitch = ViewBindings.findChildViewById(rootView, id);
      if (dmSwitch == null) {
        break missingId;
      }

      id = R.id.editusername;
      ImageView editusername = ViewBindings.findChildViewById(rootView, id);
      if (editusername == null) {
        break missingId;
      }

      id = R.id.liveTime;
      TextView liveTime = ViewBindings.findChildViewById(rootView, id);
      if (liveTime == null) {
        break missingId;
      }

      id = R.id.lives_switch;
      SwitchCompat livesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (livesSwitch == null) {
        break missingId;
      }

      id = R.id.log_out_button;
      Button logOutButton = ViewBindings.findChildViewById(rootView, id);
      if (logOutButton == null) {
        break missingId;
      }

      id = R.id.native_ad_container;
      FrameLayout nativeAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdContainer == null) {
        break missingId;
      }

      id = R.id.pic_button;
      ImageView picButton = ViewBindings.findChildViewById(rootView, id);
      if (picButton == null) {
        break missingId;
      }

      id = R.id.pic_switch;
      SwitchCompat picSwitch = ViewBindings.findChildViewById(rootView, id);
      if (picSwitch == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.rvUsuariosBloqueados;
      RecyclerView rvUsuariosBloqueados = ViewBindings.findChildViewById(rootView, id);
      if (rvUsuariosBloqueados == null) {
        break missingId;
      }

      id = R.id.rvUsuariosSuscritos;
      RecyclerView rvUsuariosSuscritos = ViewBindings.findChildViewById(rootView, id);
      if (rvUsuariosSuscritos == null) {
        break missingId;
      }

      id = R.id.safe_switch;
      SwitchCompat safeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (safeSwitch == null) {
        break missingId;
      }

      id = R.id.share_button_perfil;
      ImageView shareButtonPerfil = ViewBindings.findChildViewById(rootView, id);
      if (shareButtonPerfil == null) {
        break missingId;
      }

      id = R.id.share_button_perfil_bottom;
      Button shareButtonPerfilBottom = ViewBindings.findChildViewById(rootView, id);
      if (shareButtonPerfilBottom == null) {
        break missingId;
      }

      id = R.id.shimmer_native;
      // ShimmerFrameLayout and LottieAnimationView are library classes, so the layout must use
      // those classes or subclasses of them at these IDs for the assignment casts to succeed.
      ShimmerFrameLayout shimmerNative = ViewBindings.findChildViewById(rootView, id);
      if (shimmerNative == null) {
        break missingId;
      }

      id = R.id.support_button;
      Button supportButton = ViewBindings.findChildViewById(rootView, id);
      if (supportButton == null) {
        break missingId;
      }

      id = R.id.suscritos_cardView;
      CardView suscritosCardView = ViewBindings.findChildViewById(rootView, id);
      if (suscritosCardView == null) {
        break missingId;
      }

      id = R.id.tosLink2;
      TextView tosLink2 = ViewBindings.findChildViewById(rootView, id);
      if (tosLink2 == null) {
        break missingId;
      }

      id = R.id.tosLink3;
      TextView tosLink3 = ViewBindings.findChildViewById(rootView, id);
      if (tosLink3 == null) {
        break missingId;
      }

      id = R.id.tvLikes;
      TextView tvLikes = ViewBindings.findChildViewById(rootView, id);
      if (tvLikes == null) {
        break missingId;
      }

      id = R.id.upload_anim;
      LottieAnimationView uploadAnim = ViewBindings.findChildViewById(rootView, id);
      if (uploadAnim == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The cast needs the passed root to be a ScrollView, so any other root class throws
      // ClassCastException even when every ID was found; arguments follow the constructor's
      // parameter order, which matches the field order.
      return new ActivityPerfilBinding((ScrollView) rootView, appVer, blockedCardView, callSwitch,
          colorPicker, dmSwitch, editusername, liveTime, livesSwitch, logOutButton,
          nativeAdContainer, picButton, picSwitch, profileImage, rvUsuariosBloqueados,
          rvUsuariosSuscritos, safeSwitch, shareButtonPerfil, shareButtonPerfilBottom, shimmerNative,
          supportButton, suscritosCardView, tosLink2, tosLink3, tvLikes, uploadAnim, username);
    }
    // Reached only through a break; getResourceName turns the numeric ID into package:type/entry
    // form, so a missing profile_image is reported with a name ending in ":id/profile_image".
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown instead of returning null, which keeps the @NonNull return true; the
    // caller never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
