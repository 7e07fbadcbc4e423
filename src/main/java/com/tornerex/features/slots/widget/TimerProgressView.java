/*
 * Draws a single stroked arc from the top of the view, clockwise, with a sweep of 3.6 degrees per
 * progress point. The setters redraw at once.
 */
package com.tornerex.features.slots.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pinned auction's timer ring (view_pin_auction's timerIndicator): an arc of progress percent
 * (0..100, animated as the float property "progress") in the foreground progress colour.
 */
public class TimerProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public TimerProgressView(Context context) {
        super(context);
        init();
    }

    public TimerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        // 4dp in pixels, for example 8px at density 2.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setForegroundProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets by half the stroke so that the stroke, centred on the oval's edge, stays inside
        // the view. 270 degrees is the top.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Example: progress 25 sweeps 90 degrees, from the top to the right side; 100 closes the
        // ring.
        canvas.drawArc(bounds, 270, 360 * progress / 100f, false, paint);
    }
}
