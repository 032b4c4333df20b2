/*
 * A FrameLayout that keeps fill and mirror flags. Mirroring flips the whole view horizontally with
 * a negative X scale, and stop removes every child view.
 */
package com.galvolia.calls.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Where a participant's video shows; the frames come from the native engine.
 */
public class GalvoliaVideoView extends FrameLayout {
    private boolean fill = false;
    private boolean mirror = false;

    public GalvoliaVideoView(Context context) {
        super(context);
    }

    public GalvoliaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scaleToFill(boolean fill) {
        this.fill = fill;
    }

    public void enableMirror(boolean mirror) {
        this.mirror = mirror;
        // A scale of -1 mirrors the view about its pivot, children included; 1 restores it.
        setScaleX(mirror ? -1f : 1f);
    }

    public void stop() {
        removeAllViews();
    }
}
