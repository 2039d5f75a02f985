/*
 * Draws an ImageView clipped to a rounded rectangle whose corner radius comes from a dimension
 * resource; with no radius set it draws like a plain ImageView.
 */
package com.brabedor.znaer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundedImageView extends ImageView {

    private float cornerRadius;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadiusDimen(int resId) {
        // getDimension returns pixels already scaled for the screen density.
        cornerRadius = getResources().getDimension(resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            // The clip is rebuilt on every draw so it follows the view's current size.
            bounds.set(0, 0, getWidth(), getHeight());
            clip.reset();
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
