/*
 * Image card for a swipeable photo stack. It draws a stroke border, a positive drawable at the top
 * left and a negative drawable at the top right, whose alphas callers set, plus an optional
 * description overlay rendered into a cached bitmap. Paints, drawables and sizes are created in
 * onAttachedToWindow, so drawing and showOverlay depend on the view being attached first. onLayout
 * records the view's bounds and drops the cached overlay when the size changes, and showOverlay
 * rebuilds it from those bounds. Touch events are refused, so the surrounding stack handles
 * gestures.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tornerex.utils.TornerexFont;

public class PhotoStackImageView extends ImageView {

    /**
     * Set by the owning stack; its item supplies the description shown by showOverlay.
     */
    private PhotoStackView$PhotoStackElement photoStackElement;
    private PhotoStackView$DIRECTION direction;
    private Paint strokePaint;
    private float strokeWidth;
    private Paint fillPaint;
    private float padding;

    private Bitmap overlayBitmap;
    private boolean overlayVisible;
    private TextPaint textPaint;
    private String defaultText;
    private Drawable positiveDrawable;
    private int positiveAlpha;
    private Drawable negativeDrawable;
    private int negativeAlpha;
    /**
     * Holds the last layout rectangle in parent coordinates; only its width and height are read,
     * to size the overlay bitmap and its text.
     */
    private Rect bounds;

    public PhotoStackImageView(Context context) {
        super(context);
    }

    /**
     * Reads strokeWidth, so it must run after that field is set. Both drawables start fully
     * transparent (alpha 0) and are bounded to their intrinsic size at the origin; onDraw places
     * them by translating the canvas.
     */
    private void initPaints() {
        Resources res = getResources();

        strokePaint = new Paint();
        strokePaint.setColor(res.getColor(2131624133));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setColor(res.getColor(2131623987));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(127);

        float density = res.getDisplayMetrics().density;

        textPaint = new TextPaint(new Paint());
        textPaint.setColor(res.getColor(2131624226));
        textPaint.setTypeface(TornerexFont.LATO_BLACK.getDefaultTypeface());
        textPaint.setTextSize((int) (14 * density));
        textPaint.setAntiAlias(true);

        bounds = new Rect();

        setBackgroundColor(res.getColor(2131624226));

        defaultText = res.getString(2131296938);

        positiveAlpha = 0;
        positiveDrawable = res.getDrawable(2130837946);
        positiveDrawable.setBounds(new Rect(0, 0, positiveDrawable.getIntrinsicWidth(), positiveDrawable.getIntrinsicHeight()));
        positiveDrawable.setAlpha(positiveAlpha);

        negativeAlpha = 0;
        negativeDrawable = res.getDrawable(2130837949);
        negativeDrawable.setBounds(new Rect(0, 0, negativeDrawable.getIntrinsicWidth(), negativeDrawable.getIntrinsicHeight()));
        negativeDrawable.setAlpha(negativeAlpha);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Padding and stroke are 4 dp each, for example 8 px at density 2. They are computed
        // before initPaints because the stroke paint copies strokeWidth.
        float density = getResources().getDisplayMetrics().density;
        padding = 4 * density;
        strokeWidth = 4 * density;

        initPaints();
    }

    public PhotoStackView$PhotoStackElement getPhotoStackElement() {
        return photoStackElement;
    }

    public void setPhotoStackElement(PhotoStackView$PhotoStackElement photoStackElement) {
        this.photoStackElement = photoStackElement;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke is centered on the canvas edge, so only the inner half of its width is
        // visible.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), strokePaint);

        // positive overlay
        canvas.save();
        canvas.translate(padding, padding);
        positiveDrawable.draw(canvas);
        canvas.restore();

        // negative overlay
        canvas.save();
        // Right-aligns the negative drawable: on a 400 px wide canvas with a 60 px drawable and 8
        // px padding, it starts at x = 332.
        canvas.translate(canvas.getWidth() - negativeDrawable.getBounds().width() - padding, padding);
        negativeDrawable.draw(canvas);
        canvas.restore();

        // description overlay
        if (overlayVisible && overlayBitmap != null) {
            // Drawn last, so the translucent overlay covers the border and both drawables.
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Pivot at bottom center, so rotations and scales applied by the stack swing the card
        // around its lower edge.
        if (changed) {
            setPivotX(getWidth() / 2);
            setPivotY(getHeight());

            // bounds is null until the view has been attached and initPaints has run.
            if (bounds != null) {
                bounds.set(left, top, right, bottom);
            }

            // After a size change the cached overlay has the wrong size; it is recycled and stays
            // absent until showOverlay is called again.
            if (overlayBitmap != null) {
                overlayBitmap.recycle();
                overlayBitmap = null;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always declines touches, leaving gesture handling to the parent.
        return false;
    }

    public void hideOverlay() {
        overlayVisible = false;
        invalidate();
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    public void showOverlay() {
        overlayVisible = true;

        // Any earlier bitmap is recycled first, so each call allocates a fresh full-size ARGB_8888
        // bitmap.
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }

        // Falls back to the resource string when there is no element, no item or an empty
        // description.
        String descriptionText = defaultText;
        if (photoStackElement != null && photoStackElement.item != null) {
            String photoDescription = photoStackElement.item.getDescription();
            if (!TextUtils.isEmpty(photoDescription)) {
                descriptionText = photoDescription;
            }
        }

        // Text wraps within the width minus stroke and padding on both sides, for example 400 - 2
        // * (8 + 8) = 368 px at density 2. padding also serves as extra line spacing.
        StaticLayout sl = new StaticLayout(descriptionText, textPaint, (int) (bounds.width() - (2 * (strokeWidth + padding))), Layout.Alignment.ALIGN_NORMAL, 1.0f, padding, true);
        overlayBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(overlayBitmap);
        // The half-transparent fill (alpha 127) covers the whole bitmap. The text starts past the
        // stroke plus padding horizontally, but only below the stroke vertically.
        c.drawRect(0, 0, bounds.width(), bounds.height(), fillPaint);
        c.save();
        c.translate(strokeWidth + padding, strokeWidth);
        sl.draw(c);
        c.restore();

        invalidate();
    }

    public int getPositiveAlpha() {
        return positiveAlpha;
    }

    public void setPositiveAlpha(int positiveAlpha) {
        // Only a changed value is pushed to the drawable; the new alpha appears on the next draw.
        if (positiveAlpha != this.positiveAlpha) {
            this.positiveAlpha = positiveAlpha;
            positiveDrawable.setAlpha(this.positiveAlpha);
        }
    }

    public int getNegativeAlpha() {
        return negativeAlpha;
    }

    public void setNegativeAlpha(int negativeAlpha) {
        if (negativeAlpha != this.negativeAlpha) {
            this.negativeAlpha = negativeAlpha;
            negativeDrawable.setAlpha(this.negativeAlpha);
        }
    }

    public PhotoStackView$DIRECTION getDirection() {
        return direction;
    }

    public void setDirection(PhotoStackView$DIRECTION direction) {
        this.direction = direction;
    }
}
