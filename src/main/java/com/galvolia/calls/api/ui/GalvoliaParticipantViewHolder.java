/*
 * Builds and drives one participant tile in a group call: it inflates a layout with a video view,
 * a round photo, a name label, a status icon and a row of control buttons, and binds it to one
 * participant at a time. setParticipant binds the tile and registers it as the participant's user
 * data, detaching any other holder; setVideo attaches the stream. refresh recomputes the controls,
 * indicator, name and the choice of photo or video from the participant's mute, talking and
 * fullscreen state plus this holder's local and admin mute flags. A tap toggles the control row, a
 * long press opens it in admin mode, and a 10-second timer on the call's UI handler closes it
 * again; setCoordinates stores a rectangle that layout uses to place the tile.
 */
package com.galvolia.calls.api.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galvolia.api.Galvolia;
import com.galvolia.api.GalvoliaUtils;
import com.galvolia.api.Profile;
import com.galvolia.calls.api.GalvoliaCall;
import com.galvolia.calls.api.GalvoliaVideoView;
import com.galvolia.calls.api.R;
import com.galvolia.calls.api.Utils;

public class GalvoliaParticipantViewHolder implements View.OnClickListener {
    private final View mView;
    private final TextView nameView;
    /**
     * Set once a thumbnail bitmap is loaded in setParticipant; showImage shows the photo layout
     * only when this is true.
     */
    private boolean hasImage = false;
    /**
     * Null while the tile is unbound; onClick and the tap handlers return early in that case.
     */
    GalvoliaCall.GalvoliaParticipant mParticipant = null;
    private final GalvoliaVideoView mVideoView;
    GalvoliaCall.GalvoliaParticipantAdmin mAdmin = null;
    private boolean mVideo = false;
    private boolean mAudio = false;
    private Context mContext = null;
    private GalvoliaCall.GalvoliaGroupCall mGroupcall = null;
    private View mPhotoLayout;
    private ImageView mPhotoImage;

    /**
     * Chosen by the last gesture (long press true, tap false) and forced on by toggleControls
     * while an admin mute is active; decides whether mute and hangup go through mAdmin or
     * mParticipant.
     */
    private boolean mAdminMode = false;

    private Drawable mAdminDrawable = null;
    private Drawable mControlsDrawable = null;
    private Drawable mControlsHideDrawable = null;

    private boolean mControlsVisible = false;
    /**
     * Local flags record mutes made through the participant handle, admin flags those made through
     * the admin handle; the toggles clear whichever flag is set before setting one, so at most one
     * flag of each pair is true.
     */
    private boolean mLocalAudioMute = false;
    private boolean mLocalVideoMute = false;
    private boolean mAdminAudioMute = false;
    private boolean mAdminVideoMute = false;
    private final RelativeLayout mControls;

    private ImageView mIndicatorView;

    private int mOffColor = 0xcc777777;
    private int mOnColor = 0xffffffff;
    private int mTalkColor = 0xffff5f15;

    private int mIndicatorColor = 0xffc80000;
    GalvoliaCall.UiButtonProperties mTalkBackground = GalvoliaCall.getInstance().createUiButtonProperties();

    ImageButton toggleAudioMuteButton;
    ImageButton toggleVideoMuteButton;
    ImageButton toggleFullScreenButton;
    ImageButton messageButton;
    ImageButton hangupButton;

    /**
     * Tile rectangle from setCoordinates, applied only when layout adds the view.
     */
    private float mX, mY, mWidth, mHeight;

    private Handler mHandler = GalvoliaCall.getInstance().getUiHandle();
    private Runnable mTimerRunnable = null;

    BottomSheetDialog mBottomDialogNotificationAction = null;

    public GalvoliaParticipantViewHolder(Context context, GalvoliaCall.GalvoliaGroupCall group) {

        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mContext = context;
        mGroupcall = group;

        // Inflated with no parent, so the view has no layout params until layout adds it to a
        // FrameLayout.
        mView = layoutInflater.inflate(R.layout.view_mesiboparticipant, null);
        nameView = mView.findViewById(R.id.participant_name);
        mPhotoImage = mView.findViewById(R.id.photo_image);
        mPhotoLayout = mView.findViewById(R.id.photo_layout);
        mPhotoLayout.setVisibility(View.GONE);
        mVideoView = mView.findViewById(R.id.participant_stream_view);
        mControls = mView.findViewById(R.id.stream_controls);
        mIndicatorView = mView.findViewById(R.id.participant_indicator);

        toggleAudioMuteButton =  mView.findViewById(R.id.button_stream_toggle_audio);
        toggleVideoMuteButton =  mView.findViewById(R.id.button_stream_toggle_video);
        toggleFullScreenButton =  mView.findViewById(R.id.button_stream_toggle_fullscreen);
        messageButton = mView.findViewById(R.id.button_stream_message);
        hangupButton = mView.findViewById(R.id.button_stream_hangup);

        toggleAudioMuteButton.setOnClickListener(this);
        toggleVideoMuteButton.setOnClickListener(this);
        toggleFullScreenButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);

        mVideoView.scaleToFill(true);

        mTalkBackground.normal.backgroundColor = 0xff000000;
        mTalkBackground.infocus.backgroundColor = 0xff000000;
        mTalkBackground.infocus.strokeWidth = 3;
        mTalkBackground.infocus.strokeColor = 0xffa51f;
        Utils.createButtonDrawable(context, mTalkBackground, true);

        // The control row stays hidden until the first refresh or tap.
        mControls.setVisibility(View.GONE);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        };
        View.OnLongClickListener longCLick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onViewLongClicked();
                return true;
            }
        };

        // Posted by toggleControls when the row opens; it closes the row through
        // onCloseControlViews.
        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                onCloseControlViews();
            }
        };

        // On Android TV no tap or long-press listeners are set, so mControlsVisible stays false
        // and only buttons kept visible by a mute or fullscreen state appear.
        if(!Galvolia.isAndroidTV()) {
            mVideoView.setOnClickListener(click);
            mVideoView.setOnLongClickListener(longCLick);

            mView.setOnClickListener(click);
            mView.setOnLongClickListener(longCLick);

            mPhotoLayout.setOnClickListener(click);
            mPhotoLayout.setOnLongClickListener(longCLick);
        }


    }

    /**
     * The guard stops a late timer from reopening the row; when the row is open, onViewClicked
     * toggles it closed.
     */
    private void onCloseControlViews() {
        if(!mControlsVisible)
            return;

        onViewClicked();
    }

    private void onStreamHangup(View v) {
        if(mAdminMode) mAdmin.hangup();
        else mParticipant.hangup();
    }

    /**
     * An existing mute is undone first, through the handle that made it, whatever the current
     * mode; only when neither flag is set is a new mute made through the handle that matches
     * mAdminMode. Example: in admin mode with mLocalAudioMute true, a tap unmutes locally instead
     * of muting as admin.
     */
    private void onToggleAudioMute(View v) {
        if(mAdminAudioMute) {
            mAdminAudioMute = false;
            mAdmin.mute(true, false, false);
        } else if (mLocalAudioMute){
            mLocalAudioMute = false;
            mParticipant.mute(true, false, false);
        }
        else {
            if (mAdminMode) {
                mAdminAudioMute= true;
                mAdmin.mute(true, false, true);
            } else {
                mLocalAudioMute = true;
                mParticipant.mute(true, false, true);
            }
        }
        refresh();
    }

    /**
     * No refresh follows, so the fullscreen icon updates on the next refresh.
     */
    private void onToggleFullScreen(View v) {
        mParticipant.setFullscreen(!mParticipant.isFullscreen());
    }

    /**
     * Same order as the audio toggle, but with the video arguments of mute.
     */
    private void onToggleVideoMute(View v) {
        if(mAdminVideoMute) {
            mAdminVideoMute = false;
            mAdmin.mute(false, true, false);
        } else if (mLocalVideoMute){
            mLocalVideoMute = false;
            mParticipant.mute(false, true, false);
        }
        else {
            if (mAdminMode) {
                mAdminVideoMute= true;
                mAdmin.mute(false, true, true);
            } else {
                mLocalVideoMute = true;
                mParticipant.mute(false, true, true);
            }
        }
        refresh();
    }

    public void onLaunchMessagingUi(View v) {

    }

    /**
     * A plain tap leaves admin mode before toggling, though toggleControls turns it back on while
     * an admin mute flag is set; the local participant's own tile ignores taps.
     */
    private void onViewClicked() {
        // Unbound (another holder took the participant): taps and the hide timer do nothing.
        if(null == mParticipant || mParticipant.isMe())
            return;

        mAdminMode = false;
        toggleControls();
        showControls();
    }

    /**
     * Forcing mControlsVisible to false before the toggle makes a long press always open the row,
     * even if it was already open in normal mode.
     */
    private void onViewLongClicked() {
        if(null == mParticipant || mParticipant.isMe())
            return;

        // A long press is ignored when there is no admin handle or the call has no admin
        // permissions.
        if(null == mAdmin || !mGroupcall.hasAdminPermissions(false))
            return;

        mAdminMode = true;
        mControlsVisible = false;
        toggleControls();
        showControls();
    }

    private void reset() {

    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons give up their space in the row.
     */
    private void setControlVisible(View v, boolean visible) {
        if(null == v)
            return;

        v.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    public static void  setParticipantProfile(GalvoliaCall.GalvoliaParticipant participant) {
        Profile p = Galvolia.getProfile(participant.getAddress());
    }

    /**
     * Returns true when Galvolia.getProfile finds a profile for the participant's address,
     * otherwise false.
     */
    public static boolean deleteParticipantProfile(GalvoliaCall.GalvoliaParticipant p) {
        Profile profile = Galvolia.getProfile(p.getAddress());
        if(null != profile) {
            return true;
        }

        return false;
    }

    /**
     * Needs mVideo set through setVideo and a participant in a video call that has video; the
     * local participant's preview is mirrored unless getVideoSource returns 4.
     */
    private void setStreamView() {
        if(!mVideo || !mParticipant.isVideoCall() || !mParticipant.hasVideo())
            return;

        mParticipant.setVideoView(mVideoView);

        if(mParticipant.isMe() && mParticipant.getVideoSource() != 4)
            mVideoView.enableMirror(true);
    }

    /**
     * Each background variant is built once by Utils.createDrawable and cached: the closed row
     * uses zero arguments, while the open admin and normal rows differ only in their final color.
     * The method reads the participant, so it needs a bound participant.
     */
    private void showControls() {
        if(!mControlsVisible)  {
            if(null == mControlsHideDrawable)
                mControlsHideDrawable = Utils.createDrawable(mContext, 0xFFFFFFFF, 0, 0, 0);
            mControls.setBackground(mControlsHideDrawable);
        } else {
            if (mAdminMode) {
                if(null == mAdminDrawable)
                    mAdminDrawable = Utils.createDrawable(mContext, 0xFFFFFFFF, 0, 3, mIndicatorColor);
                mControls.setBackground(mAdminDrawable);
            } else {
                if(null == mControlsDrawable)
                    mControlsDrawable = Utils.createDrawable(mContext, 0xFFFFFFFF, 0, 3, mOffColor);
                mControls.setBackground(mControlsDrawable);
            }
        }

        boolean videoCall = mParticipant.isVideoCall();
        boolean fullscreen = mParticipant.isFullscreen();
        boolean me = mParticipant.isMe();

        // An admin mute tints the button with the indicator color, a local mute with the on color,
        // and no mute with the off color.
        int color = mOffColor;
        int ac_color = mLocalAudioMute?mOnColor:color;
        ac_color = mAdminAudioMute?mIndicatorColor:ac_color;

        toggleAudioMuteButton.setColorFilter(ac_color);

        if(videoCall) {
            int vc_color = mLocalVideoMute ? mOnColor : color;
            vc_color = mAdminVideoMute ? mIndicatorColor : vc_color;
            toggleVideoMuteButton.setColorFilter(vc_color);
        }

        toggleFullScreenButton.setImageResource(fullscreen?R.drawable.ic_galvolia_fullscreen_exit:R.drawable.ic_galvolia_fullscreen);

        hangupButton.setImageResource(mAdminMode?R.drawable.ic_galvolia_call_hangup:R.drawable.ic_galvolia_close);

        // A muted or fullscreen button stays visible while the row is closed, so the state remains
        // shown. Example: row closed, mLocalAudioMute true and not the local participant leaves
        // the audio button visible. The local participant's tile never shows mute or hangup
        // buttons.
        setControlVisible(toggleAudioMuteButton, !me && (mControlsVisible | mAdminAudioMute | mLocalAudioMute));
        setControlVisible(toggleVideoMuteButton, (videoCall && !me && (mControlsVisible | mAdminVideoMute | mLocalVideoMute)));
        setControlVisible(toggleFullScreenButton, (videoCall && (mControlsVisible | fullscreen)));
        setControlVisible(hangupButton, !me && mControlsVisible);

        setControlVisible(messageButton, false);

        // The row container is always made visible here; closing it only hides buttons and swaps
        // the background.
        mControls.setVisibility(View.VISIBLE);
        showName();
    }

    /**
     * Casts the context to Activity to inflate the sheet; any exception while building or showing
     * the sheet is caught and printed.
     */
    private void showDialogNotificationAction() {
        try {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            View layout = inflater.inflate(R.layout.layout_participant_controls, null);

            mBottomDialogNotificationAction = new BottomSheetDialog(mContext);
            mBottomDialogNotificationAction.setContentView(layout);
            mBottomDialogNotificationAction.show();

            FrameLayout bottomSheet = mBottomDialogNotificationAction.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackground(null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Video is shown only when the participant has not muted video, the call has video and no
     * local or admin video mute is set. Otherwise the video is hidden and the photo shown if a
     * thumbnail was loaded, so a tile with no thumbnail shows neither.
     */
    private void showImage() {
        if((!mParticipant.getMuteStatus(true) && mParticipant.isVideoCall()
                && mParticipant.hasVideo()) && !mLocalVideoMute && !mAdminVideoMute) {
            mPhotoLayout.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
            return;
        }

        if(hasImage)
            mPhotoLayout.setVisibility(View.VISIBLE);

        mVideoView.setVisibility(View.GONE);
    }

    /**
     * Later checks override earlier ones: both mutes beat a single mute, and talking beats
     * everything. Example: audio and video both muted in a voice call yields the tv_off icon,
     * because the combined check does not test isVideoCall. A resid of -1 hides the icon.
     */
    private  void showIndicators() {
        boolean aMute = mParticipant.getMuteStatus(false);
        boolean vMute = mParticipant.getMuteStatus(true);
        boolean talking = mParticipant.isTalking();
        int color = mIndicatorColor;
        int resid = -1;

        if(aMute)
            resid = R.drawable.ic_galvolia_mic_off;

        if(vMute && mParticipant.isVideoCall())
            resid = R.drawable.ic_galvolia_videocam_off;

        if(aMute && vMute)
            resid = R.drawable.ic_galvolia_tv_off;

        if(talking) {
            resid = R.drawable.ic_galvolia_talking;
            color = mTalkColor;
        }

        mIndicatorView.setVisibility((resid >= 0)?View.VISIBLE:View.GONE);
        if(resid >= 0) {
            mIndicatorView.setColorFilter(color);
            mIndicatorView.setImageResource(resid);
        }
    }

    /**
     * Video counts as muted whenever no video is shown, so the name is enlarged by uniform
     * auto-size when it is the main content; otherwise auto-size is off and the size is a fixed
     * 16. The color precedence is admin, then talking, then on.
     */
    private void showName() {
        boolean vMute = mParticipant.getMuteStatus(true);
        boolean videoCall = mParticipant.isVideoCall();
        boolean hasVideo = mParticipant.hasVideo();
        if (!videoCall || !hasVideo || mLocalVideoMute || mAdminVideoMute) vMute = true;

        int color = mOnColor;
        boolean visible = (mControlsVisible || vMute || mParticipant.isTalking());

        if(mParticipant.isTalking())
            color = mTalkColor;
        if(mAdminMode)
            color = mIndicatorColor;

        if(visible) {
            nameView.setTextColor(color);
            if(vMute) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(nameView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            } else {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(nameView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                nameView.setTextSize(16);
            }
        }

        // INVISIBLE keeps the label's space, so the layout does not shift when the name hides.
        nameView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Removing the pending timer first leaves at most one queued; each opening restarts the 10000
     * ms countdown.
     */
    private void toggleControls() {
        if( mAdminAudioMute || mAdminVideoMute) mAdminMode = true;
        mHandler.removeCallbacks(mTimerRunnable);
        mControlsVisible = !mControlsVisible;
        if(mControlsVisible)
            mHandler.postDelayed(mTimerRunnable, 10000);
    }

    public void cleanup() {
        if(null != mBottomDialogNotificationAction)
            mBottomDialogNotificationAction.hide();
    }

    public GalvoliaCall.GalvoliaParticipant getParticipant() {
        return mParticipant;
    }

    /**
     * The margins place the tile at mX, mY inside f, with fractions truncated (10.7 gives a margin
     * of 10). mView must not already have a parent, or addView throws.
     */
    public void layout(FrameLayout f) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int)mX,(int)mY, 0, 0);
        params.height = (int) mHeight;
        params.width = (int) mWidth;
        f.addView(mView, params);
    }

    /**
     * Ignored while unbound; dispatches by the id of the pressed button.
     */
    @Override
    public void onClick(View v) {
        if(null == mParticipant) return;

        int id = v.getId();
        if (id == R.id.button_stream_toggle_audio) {
            onToggleAudioMute(v);
        } else if (id == R.id.button_stream_toggle_video) {
            onToggleVideoMute(v);
        } else if (id == R.id.button_stream_toggle_fullscreen) {
            onToggleFullScreen(v);
        } else if (id == R.id.button_stream_message) {
            onLaunchMessagingUi(v);
        } else if (id == R.id.button_stream_hangup) {
            onStreamHangup(v);
        }
    }

    /**
     * Needs a bound participant, since each step reads it; showControls also calls showName, so
     * the name is computed twice.
     */
    public void refresh() {
        showControls();
        showIndicators();
        showName();
        showImage();
    }

    public void setAudio(boolean audio) {
        mAudio = audio;
        refresh();
    }

    /**
     * Only stores the rectangle; it takes effect on the next call to layout.
     */
    public void setCoordinates(int n, float x, float y, float w, float h) {
        mX = x;
        mY = y;
        mWidth = w;
        mHeight = h;
    }

    /**
     * Negative heights are ignored. mView has layout params only after layout has added it, so
     * this is meant for use after layout.
     */
    public void setHeight(float h) {
        if(h < 0) return;
        ViewGroup.LayoutParams p = mView.getLayoutParams();
        p.height = (int) h;
        mView.setLayoutParams(p);
    }

    public void setParticipant(GalvoliaCall.GalvoliaParticipant p) {
        reset();

        mParticipant = p;
        // A null participant leaves the holder unbound; onClick and the tap handlers check for
        // null.
        if(null == mParticipant)
            return;

        // Admin actions in long-press mode go through this handle, which can be null, so the long
        // press then does nothing.
        mAdmin = p.getAdmin();
        // detach the participant from any other holder still showing it
        GalvoliaParticipantViewHolder mp = (GalvoliaParticipantViewHolder) mParticipant.getUserData();
        // The recursive call with null only clears the other holder's participant and returns, so
        // the participant is shown by one holder at most.
        if(null != mp && mp != this && mp.getParticipant() == mParticipant) mp.setParticipant(null);

        mParticipant.setUserData(this);

        String name = mParticipant.getName();
        // An empty name leaves the previous text in the label.
        if(mParticipant.isMe()) name = "You";
        if(!name.isEmpty()) nameView.setText(name);

        Bitmap bitmap = null;
        Profile profile = mParticipant.getProfile();

        if(null != profile) bitmap = profile.getThumbnail();

        // Falls back to the call's default thumbnail when the profile has none.
        if(null == bitmap) bitmap = GalvoliaCall.getInstance().getDefaultThumbnail(mContext);

        if(null != bitmap) {
            hasImage = true;
            mPhotoImage.setImageDrawable(GalvoliaUtils.getRoundImageDrawable(bitmap));
        }

        setStreamView();

        refresh();
    }

    /**
     * Attaching the stream happens here as well as in setParticipant, so either call order ends
     * with the view attached once both are set.
     */
    public void setVideo(boolean video) {
        mVideo = video;
        setStreamView();
        refresh();
    }

    public void stopVideoView() {
        mVideoView.stop();
    }
}
