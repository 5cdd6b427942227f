/*
 * Draws the image clipped to a rounded rectangle and then, if a border width above 0 is set,
 * strokes a rounded border inside the view's edge. setBorder stores the colour and width and
 * invalidates, and onDraw rebuilds the clip path from the current size on every pass.
 */
package com.valsato.glassifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.xutils.common.util.DensityUtil;

/**
 * An image view with round corners and an optional border of a given colour and width in px; a
 * width of 0 draws no border.
 */
public class RoundImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The 8 dp corner radius is converted to pixels once, when the view is built, and serves both
     * the clip and the border.
     */
    private final float radius = DensityUtil.dip2px(8.0f);
    private int borderColor;
    /**
     * Widths of 0 or below draw no border; the check in onDraw is borderWidth > 0.
     */
    private int borderWidth;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorder(int color, int width) {
        borderColor = color;
        borderWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving before clipping and restoring after super.onDraw limits the clip to the image, so
        // the border drawn next is not cut at the corners.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // A stroke is centred on its path, so insetting by half the width keeps it inside the
            // view; a width of 4 insets by 2 and paints the outer 4 px.
            float half = borderWidth / 2f;
            bounds.inset(half, half);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawRoundRect(bounds, radius, radius, borderPaint);
        }
    }
}
