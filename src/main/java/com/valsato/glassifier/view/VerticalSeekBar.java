/*
 * SeekBar that runs vertically. Width and height are swapped in measuring and in size callbacks,
 * and the canvas is rotated while drawing. A touch's Y position maps to progress, with the top at
 * the maximum. After each progress change, refreshSize runs the swapped size callback again so the
 * base class recomputes its geometry.
 */
package com.valsato.glassifier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.valsato.glassifier.R;

public class VerticalSeekBar extends AppCompatSeekBar {
    /**
     * When false, touches are still consumed but do not change the progress.
     */
    private boolean draggable = true;
    private int rotation = -90;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super (context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public VerticalSeekBar (Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
        initAttributes(context, attrs, defStyle, 0);
    }

    /**
     * Passes the current size, with old dimensions of 0, through the overridden onSizeChanged,
     * which swaps them before the base class lays out the track.
     */
    private void refreshSize () {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    private void initAttributes (Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Fixed left-to-right so the base bar does not mirror its track for right-to-left layouts.
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VerticalSeekBar,
                defStyle, defStyleRes);
            // Rotation angle in degrees; defaults to -90, the angle that the shift in onDraw
            // brings back inside the bounds.
            rotation = a.getInteger(R.styleable.VerticalSeekBar_seekBarRotation, rotation);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate (rotation);
        // Shifts the canvas left by the height so the drawing, rotated by -90, lands back inside
        // the view bounds.
        c.translate (-getHeight (), 0);
        super.onDraw (c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back. In a 60x400 slot, the base
        // class measures 400x60, and the view reports 60x400.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged (h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled ())
            return false;

        if (draggable) {
            switch (event.getAction ()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    // Maps the top to max and the bottom to 0. With max 100 and height 400, y =
                    // 100 gives 100 - 25 = 75; touches past the edges give out-of-range values,
                    // which setProgress clamps.
                    setProgress (getMax () - (int) (getMax () * event.getY () / getHeight ()));
                    Log.i("Progress", "" + getProgress());
                    refreshSize();
                    break;
            }
        }
        // While the view is enabled, every event is consumed, including when dragging is off.
        return true;
    }

    public void setDragable(boolean enable) {
        draggable = enable;
    }

    @Override
    public synchronized void setProgress (int value) {
        super.setProgress (value);
        refreshSize();
    }
}
