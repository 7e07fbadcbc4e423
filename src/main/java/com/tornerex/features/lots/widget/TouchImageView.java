/*
 * Draws the drawable through one matrix made of two. The base matrix fits the image centred in the
 * view and is rebuilt by fit on a resize or a new drawable. The zoom matrix, in view pixels, holds
 * the user's scale and pan. Pinch and double tap go through zoomBy, which keeps the float zoom
 * equal to the zoom matrix's scale, and drags pan only above 1x. Each change ends in apply.
 */
package com.tornerex.features.lots.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The gallery's image: fitted to the view, zoomed by pinching (1x to 4x) or a double tap, moved by
 * dragging while zoomed. A new drawable starts fitted again.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float zoom = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the last scale event. Returning true makes
                // the next one start from here, so zoomBy gets small relative steps.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    // The distances are the old position minus the new one, hence the minus signs,
                    // which move the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoom > 1f) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /**
     * Zoom relative to now; the result stays within 1x and MAX_SCALE.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: at zoom 3, a factor of 2 targets 6, which is clamped to 4, so the matrix scales
        // by 4/3. At zoom 1.5, a factor of 0.5 clamps to 1 and scales by 1/1.5.
        float target = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
        float applied = target / zoom;
        zoom = target;
        zoomMatrix.postScale(applied, applied, focusX, focusY);
        apply();
    }

    private void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        apply();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoom = 1f;
        // The ImageView constructor can set a drawable from attributes before these fields are
        // initialised, while the matrices are still null; fitting then waits for onSizeChanged.
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The drawable centred and scaled to fit inside the view.
     */
    private void fit() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            // Example: a 200x100 drawable in a 400x400 view is scaled by 2 to 400x200 and moved
            // down 100.
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()),
                    Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        // Zoom is applied after base, so its focus points and pan distances are in view pixels.
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
