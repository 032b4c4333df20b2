package com.bumptech.glide.manager;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.motion.widget.d;

import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;
import com.bumptech.glide.util.Util;

import java.util.Set;

/** Unblocks hardware bitmaps once the first frame of a registered activity has been drawn. */
@RequiresApi(Build.VERSION_CODES.O)
final class FirstFrameWaiter implements FrameWaiter {
  public final Set<Activity> a = d.c();
  public volatile boolean b;

  public FirstFrameWaiter() {}

  @Override
  public void a(Activity activity) {
    // After the first frame has been drawn, activities are no longer tracked or given a listener.
    if (b) {
      return;
    }
    // A repeat call for an activity already in the set returns here, so each decor view gets only
    // one listener.
    if (!a.add(activity)) {
      return;
    }
    View rootView = activity.getWindow().getDecorView();
    ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
    ViewTreeObserver.OnDrawListener onDrawListener =
            new ViewTreeObserver.OnDrawListener() {
              @Override
              public void onDraw() {
                ViewTreeObserver.OnDrawListener listener = this;
                // Unblocking, setting the flag and removing the listener run in a posted task, not
                // inside onDraw itself.
                Util.postOnUiThread(
                        new Runnable() {
                          @Override
                          public void run() {
                            HardwareConfigState.getInstance().unblockHardwareBitmaps();

                            b = true;

                            // The observer is looked up again because the one captured at
                            // registration may no longer be alive.
                            ViewTreeObserver observer = rootView.getViewTreeObserver();
                            observer.removeOnDrawListener(listener);

                            a.clear();
                          }
                        });
              }
            };
    viewTreeObserver.addOnDrawListener(onDrawListener);
  }
}
