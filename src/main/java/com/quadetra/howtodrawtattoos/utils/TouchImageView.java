/*
 * Draws its image through a matrix built in two steps. First a fit centres the whole drawable in
 * the view; then zoomMatrix adds the user's pinch, double-tap and drag. zoom tracks the total
 * scale of zoomMatrix so that each new zoom can be applied as a ratio. applyMatrix rebuilds the
 * final matrix after every change and on resize, and a new drawable resets the zoom.
 */
package com.quadetra.howtodrawtattoos.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that fits its image and zooms it by pinch (up to MAX_ZOOM) and by double tap (2x,
 * again to go back). A zoomed image can be dragged, and the pager gets no touches meanwhile.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix zoomMatrix = new Matrix();
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the last event, so it multiplies the current
                // zoom. At zoom 2, a factor of 1.5 gives 3, and a factor of 3 gives 6, which is
                // clamped to 4.
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(zoom > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    // GestureDetector gives the distance as previous minus current position, so it
                    // is negated to move the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Evaluated on every event, so once the zoom is back at 1 the parent may take the gesture
        // again.
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also called by ImageView's constructor, before this class's fields are set
        if (zoomMatrix != null) {
            zoomTo(1f, 0, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    private void zoomTo(float newZoom, float focusX, float focusY) {
        newZoom = Math.max(1f, Math.min(MAX_ZOOM, newZoom));
        if (newZoom == 1f) {
            // Reset rather than scaled, which also drops any drag offset.
            zoomMatrix.reset();
        } else {
            // Scales by the ratio to the old zoom about the focus point: going from 2 to 3 scales
            // by 1.5.
            zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
        }
        zoom = newZoom;
        applyMatrix();
    }

    /**
     * The image fitted to the view, then zoomed.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio. For example, a 1000x500 image in a 500x500 view scales by
        // 0.5 to 500x250 and moves down 125 pixels.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }
}
