// Stand-in for RootEncoder's LightOpenGlView (com.pedro.library.view), which is not served: the camera
// preview surface of a live broadcast. The camera is a device, so here it is a plain surface.
package com.pedro.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class LightOpenGlView extends SurfaceView {

    public LightOpenGlView(Context context) {
        super(context);
    }

    public LightOpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
