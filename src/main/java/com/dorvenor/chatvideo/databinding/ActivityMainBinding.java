/*
 * Binds the main screen's layout to typed fields for its camera surface, video player, bottom
 * navigation, counters, animations and control buttons. inflate builds the tree from the
 * activity_main layout and passes its root to bind. bind resolves 41 child views by ID and, for
 * rootLay, reuses the root itself, then hands all of them plus the root to the private
 * constructor. A layout missing any looked-up ID makes bind throw a NullPointerException naming
 * that ID, so a binding is either complete or never created.
 */
package com.dorvenor.chatvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pedro.library.view.LightOpenGlView;

import xyz.schwaab.avvylib.AvatarView;

/**
 * rootView and the public rootLay field hold the same RelativeLayout, because bind takes rootLay
 * from the root rather than from a child lookup.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnMute;

  @NonNull
  public final FloatingActionButton camButton;

  @NonNull
  public final ImageView closeLive;

  @NonNull
  public final AvatarView configPerfil;

  @NonNull
  public final ImageView eyeIcon;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * The binding only holds this player view; no code here attaches a player to it.
   */
  @NonNull
  public final StyledPlayerView fullPlayer;

  @NonNull
  public final ImageView fullVid;

  @NonNull
  public final ImageView heartIcon;

  @NonNull
  public final LottieAnimationView heartsAnim;

  @NonNull
  public final LottieAnimationView heartsAnimPlayer;

  @NonNull
  public final ImageView hiddenEye;

  @NonNull
  public final ImageView imgOverPlayer;

  @NonNull
  public final TextView infoSala;

  @NonNull
  public final TextView lViewers;

  @NonNull
  public final RelativeLayout layoutLive;

  @NonNull
  public final RelativeLayout layoutParentComponentsStream;

  @NonNull
  public final LinearLayout layoutViews;

  @NonNull
  public final ImageView likeButton;

  @NonNull
  public final LottieAnimationView liveAnim;

  @NonNull
  public final ProgressBar myCamProgress;

  @NonNull
  public final TextView myLikes;

  @NonNull
  public final TextView myName;

  @NonNull
  public final TextView nombreUsuario;

  @NonNull
  public final LottieAnimationView playerBuffer;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final FrameLayout playerFramePrincipal;

  @NonNull
  public final ImageView reportButton;

  /**
   * Same object that getRoot() returns, set in bind by casting the root, not by an ID lookup.
   */
  @NonNull
  public final RelativeLayout rootLay;

  @NonNull
  public final TextView safeTitle;

  @NonNull
  public final FloatingActionButton shareButton;

  @NonNull
  public final LinearLayout sideButtons;

  @NonNull
  public final ImageView subscribeButton;

  @NonNull
  public final LightOpenGlView surfaceView;

  @NonNull
  public final ImageView switchCam;

  @NonNull
  public final ImageView toggleMic;

  @NonNull
  public final LinearLayout topStuffPrincipal;

  @NonNull
  public final TextView totalViewers;

  @NonNull
  public final ImageView verifiedMain;

  /**
   * Private and reached only from bind. Many parameters share a type, such as the ImageViews, so a
   * swapped pair in the call would still compile; argument order must match this parameter list
   * exactly.
   */
  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bar,
      @NonNull BottomNavigationView bottomNavigation, @NonNull ImageView btnClose,
      @NonNull ImageView btnMute, @NonNull FloatingActionButton camButton,
      @NonNull ImageView closeLive, @NonNull AvatarView configPerfil, @NonNull ImageView eyeIcon,
      @NonNull FrameLayout fragmentContainer, @NonNull StyledPlayerView fullPlayer,
      @NonNull ImageView fullVid, @NonNull ImageView heartIcon,
      @NonNull LottieAnimationView heartsAnim, @NonNull LottieAnimationView heartsAnimPlayer,
      @NonNull ImageView hiddenEye, @NonNull ImageView imgOverPlayer, @NonNull TextView infoSala,
      @NonNull TextView lViewers, @NonNull RelativeLayout layoutLive,
      @NonNull RelativeLayout layoutParentComponentsStream, @NonNull LinearLayout layoutViews,
      @NonNull ImageView likeButton, @NonNull LottieAnimationView liveAnim,
      @NonNull ProgressBar myCamProgress, @NonNull TextView myLikes, @NonNull TextView myName,
      @NonNull TextView nombreUsuario, @NonNull LottieAnimationView playerBuffer,
      @NonNull FrameLayout playerContainer, @NonNull FrameLayout playerFramePrincipal,
      @NonNull ImageView reportButton, @NonNull RelativeLayout rootLay, @NonNull TextView safeTitle,
      @NonNull FloatingActionButton shareButton, @NonNull LinearLayout sideButtons,
      @NonNull ImageView subscribeButton, @NonNull LightOpenGlView surfaceView,
      @NonNull ImageView switchCam, @NonNull ImageView toggleMic,
      @NonNull LinearLayout topStuffPrincipal, @NonNull TextView totalViewers,
      @NonNull ImageView verifiedMain) {
    this.rootView = rootView;
    this.bar = bar;
    this.bottomNavigation = bottomNavigation;
    this.btnClose = btnClose;
    this.btnMute = btnMute;
    this.camButton = camButton;
    this.closeLive = closeLive;
    this.configPerfil = configPerfil;
    this.eyeIcon = eyeIcon;
    this.fragmentContainer = fragmentContainer;
    this.fullPlayer = fullPlayer;
    this.fullVid = fullVid;
    this.heartIcon = heartIcon;
    this.heartsAnim = heartsAnim;
    this.heartsAnimPlayer = heartsAnimPlayer;
    this.hiddenEye = hiddenEye;
    this.imgOverPlayer = imgOverPlayer;
    this.infoSala = infoSala;
    this.lViewers = lViewers;
    this.layoutLive = layoutLive;
    this.layoutParentComponentsStream = layoutParentComponentsStream;
    this.layoutViews = layoutViews;
    this.likeButton = likeButton;
    this.liveAnim = liveAnim;
    this.myCamProgress = myCamProgress;
    this.myLikes = myLikes;
    this.myName = myName;
    this.nombreUsuario = nombreUsuario;
    this.playerBuffer = playerBuffer;
    this.playerContainer = playerContainer;
    this.playerFramePrincipal = playerFramePrincipal;
    this.reportButton = reportButton;
    this.rootLay = rootLay;
    this.safeTitle = safeTitle;
    this.shareButton = shareButton;
    this.sideButtons = sideButtons;
    this.subscribeButton = subscribeButton;
    this.surfaceView = surfaceView;
    this.switchCam = switchCam;
    this.toggleMic = toggleMic;
    this.topStuffPrincipal = topStuffPrincipal;
    this.totalViewers = totalViewers;
    this.verifiedMain = verifiedMain;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout root's layout_ attributes are ignored until it is
    // placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false and the view is added manually, so root is the layout's
    // RelativeLayout and not the parent. Passing attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out and is reported.
    int id;
    // id is reassigned right before each lookup, so when a break jumps to the throw below, id
    // names exactly the view whose lookup failed.
    missingId: {
      id = R.id.bar;
      LinearLayout bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnMute;
      ImageView btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.cam_button;
      // findChildViewById is generic and takes its type from this assignment. A view with the
      // cam_button ID that is not a FloatingActionButton throws ClassCastException here rather
      // than taking the missing-view path.
      FloatingActionButton camButton = ViewBindings.findChildViewById(rootView, id);
      if (camButton == null) {
        break missingId;
      }

      id = R.id.close_live;
      ImageView closeLive = ViewBindings.findChildViewById(rootView, id);
      if (closeLive == null) {
        break missingId;
      }

      id = R.id.config_perfil;
      AvatarView configPerfil = ViewBindings.findChildViewById(rootView, id);
      if (configPerfil == null) {
        break missingId;
      }

      id = R.id.eyeIcon;
      ImageView eyeIcon = ViewBindings.findChildViewById(rootView, id);
      if (eyeIcon == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.full_player;
      // The same typed lookup applies to library views: the full_player entry must be a
      // StyledPlayerView or a subclass, or binding fails at this line.
      StyledPlayerView fullPlayer = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayer == null) {
        break missingId;
      }

      id = R.id.fullVid;
      ImageView fullVid = ViewBindings.findChildViewById(rootView, id);
      if (fullVid == null) {
        break missingId;
      }

      id = R.id.heart_icon;
      ImageView heartIcon = ViewBindings.findChildViewById(rootView, id);
      if (heartIcon == null) {
        break missingId;
      }

      id = R.id.hearts_anim;
      // Each Lottie view is bound like any other view; nothing in this class starts or stops their
      // animations.
      LottieAnimationView heartsAnim = ViewBindings.findChildViewById(rootView, id);
      if (heartsAnim == null) {
        break missingId;
      }

      id = R.id.hearts_anim_player;
      LottieAnimationView heartsAnimPlayer = ViewBindings.findChildViewById(rootView, id);
      if (heartsAnimPlayer == null) {
        break missingId;
      }

      id = R.id.hiddenEye;
      ImageView hiddenEye = ViewBindings.findChildViewById(rootView, id);
      if (hiddenEye == null) {
        break missingId;
      }

      id = R.id.img_over_player;
      ImageView imgOverPlayer = ViewBindings.findChildViewById(rootView, id);
      if (imgOverPlayer == null) {
        break missingId;
      }

      id = R.id.info_sala;
      TextView infoSala = ViewBindings.findChildViewById(rootView, id);
      if (infoSala == null) {
        break missingId;
      }

      id = R.id.lViewers;
      // lViewers and totalViewers are separate required TextViews; removing either from the layout
      // makes bind throw.
      TextView lViewers = ViewBindings.findChildViewById(rootView, id);
      if (lViewers == null) {
        break missingId;
      }

      id = R.id.layoutLive;
      // Nested containers such as layoutLive are found from the root like leaf views, because the
      // search covers the whole subtree below rootView; a view's depth in the layout does not
      // matter.
      RelativeLayout layoutLive = ViewBindings.findChildViewById(rootView, id);
      if (layoutLive == null) {
        break missingId;
      }

      id = R.id.layoutParentComponentsStream;
      RelativeLayout layoutParentComponentsStream = ViewBindings.findChildViewById(rootView, id);
      if (layoutParentComponentsStream == null) {
        break missingId;
      }

      id = R.id.layoutViews;
      LinearLayout layoutViews = ViewBindings.findChildViewById(rootView, id);
      if (layoutViews == null) {
        break missingId;
      }

      id = R.id.likeButton;
      ImageView likeButton = ViewBindings.findChildViewById(rootView, id);
      if (likeButton == null) {
        break missingId;
      }

      id = R.id.live_anim;
      LottieAnimationView liveAnim = ViewBindings.findChildViewById(rootView, id);
      if (liveAnim == null) {
        break missingId;
      }

      id = R.id.myCamProgress;
      ProgressBar myCamProgress = ViewBindings.findChildViewById(rootView, id);
      if (myCamProgress == null) {
        break missingId;
      }

      id = R.id.my_likes;
      TextView myLikes = ViewBindings.findChildViewById(rootView, id);
      if (myLikes == null) {
        break missingId;
      }

      id = R.id.my_name;
      TextView myName = ViewBindings.findChildViewById(rootView, id);
      if (myName == null) {
        break missingId;
      }

      id = R.id.nombreUsuario;
      TextView nombreUsuario = ViewBindings.findChildViewById(rootView, id);
      if (nombreUsuario == null) {
        break missingId;
      }

      id = R.id.player_buffer;
      LottieAnimationView playerBuffer = ViewBindings.findChildViewById(rootView, id);
      if (playerBuffer == null) {
        break missingId;
      }

      id = R.id.player_container;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.playerFramePrincipal;
      FrameLayout playerFramePrincipal = ViewBindings.findChildViewById(rootView, id);
      if (playerFramePrincipal == null) {
        break missingId;
      }

      id = R.id.reportButton;
      ImageView reportButton = ViewBindings.findChildViewById(rootView, id);
      if (reportButton == null) {
        break missingId;
      }

      // findChildViewById skips the view it is called on, so the root is taken by casting rootView
      // instead. If the root is not a RelativeLayout, this throws ClassCastException before the
      // later lookups from safe_title onward run.
      RelativeLayout rootLay = (RelativeLayout) rootView;

      id = R.id.safe_title;
      TextView safeTitle = ViewBindings.findChildViewById(rootView, id);
      if (safeTitle == null) {
        break missingId;
      }

      id = R.id.share_button;
      FloatingActionButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.sideButtons;
      LinearLayout sideButtons = ViewBindings.findChildViewById(rootView, id);
      if (sideButtons == null) {
        break missingId;
      }

      id = R.id.subscribeButton;
      ImageView subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      // Typed lookup as above: the surfaceView entry must be a LightOpenGlView, or the assignment
      // throws ClassCastException.
      LightOpenGlView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.switch_cam;
      ImageView switchCam = ViewBindings.findChildViewById(rootView, id);
      if (switchCam == null) {
        break missingId;
      }

      id = R.id.toggle_mic;
      ImageView toggleMic = ViewBindings.findChildViewById(rootView, id);
      if (toggleMic == null) {
        break missingId;
      }

      id = R.id.topStuffPrincipal;
      LinearLayout topStuffPrincipal = ViewBindings.findChildViewById(rootView, id);
      if (topStuffPrincipal == null) {
        break missingId;
      }

      id = R.id.totalViewers;
      TextView totalViewers = ViewBindings.findChildViewById(rootView, id);
      if (totalViewers == null) {
        break missingId;
      }

      id = R.id.verified_main;
      // Last required view; reaching the return below means every lookup in the block found its
      // view.
      ImageView verifiedMain = ViewBindings.findChildViewById(rootView, id);
      if (verifiedMain == null) {
        break missingId;
      }

      // rootView is cast again here to the same RelativeLayout already held in rootLay, so
      // getRoot() and rootLay always refer to one object.
      return new ActivityMainBinding((RelativeLayout) rootView, bar, bottomNavigation, btnClose,
          btnMute, camButton, closeLive, configPerfil, eyeIcon, fragmentContainer, fullPlayer,
          fullVid, heartIcon, heartsAnim, heartsAnimPlayer, hiddenEye, imgOverPlayer, infoSala,
          lViewers, layoutLive, layoutParentComponentsStream, layoutViews, likeButton, liveAnim,
          myCamProgress, myLikes, myName, nombreUsuario, playerBuffer, playerContainer,
          playerFramePrincipal, reportButton, rootLay, safeTitle, shareButton, sideButtons,
          subscribeButton, surfaceView, switchCam, toggleMic, topStuffPrincipal, totalViewers,
          verifiedMain);
    }
    // Example: if bar and btnClose are both absent, bar is checked first, so the break happens
    // there and only bar's resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
