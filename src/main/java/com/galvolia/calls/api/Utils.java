/*
 * Builds GradientDrawable backgrounds for buttons. createButtonDrawable picks the infocus or
 * normal state of the button properties and passes its colors and stroke to createDrawable, always
 * with square corners (radius 0).
 */
package com.galvolia.calls.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class Utils {
    public static Drawable createButtonDrawable(Context context, GalvoliaCall.UiButtonProperties p, boolean focus) {
        GalvoliaCall.UiButtonProperties.State s = focus ? p.infocus : p.normal;
        return createDrawable(context, s.backgroundColor, 0, s.strokeWidth, s.strokeColor);
    }

    public static Drawable createDrawable(Context context, int color, int radius, int strokeWidth, int strokeColor) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        // A stroke width of zero or less draws no border, and strokeColor is then ignored.
        if (strokeWidth > 0) d.setStroke(strokeWidth, strokeColor);
        return d;
    }
}
