// Stand-in for avvylib's AvatarView (xyz.schwaab.avvylib), which is not served: a round avatar image
// with a border that can be highlighted (a live user's ring).
package xyz.schwaab.avvylib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AvatarView extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private int borderThickness;
    private int highlightedBorderThickness;
    private boolean highlighted;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        // Reads none of avvylib's own XML attributes from attrs, unlike the library, so border
        // settings come only from the setters.
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderThickness(int thickness) {
        borderThickness = thickness;
        invalidate();
    }

    public void setHighlightedBorderThickness(int thickness) {
        highlightedBorderThickness = thickness;
        invalidate();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        int thickness = highlighted ? highlightedBorderThickness : borderThickness;
        if (thickness > 0) {
            borderPaint.setStrokeWidth(thickness);
            borderPaint.setColor(highlighted ? Color.RED : Color.WHITE);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - thickness / 2f, borderPaint);
        }
    }
}
