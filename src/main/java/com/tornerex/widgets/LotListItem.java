/*
 * Lays out a lot tile: a square image, an overlay of the same size, and a badge and a label pinned
 * to the image's bottom-right corner. readAttributes takes orientation, outer margin and spacing
 * from XML. findViews resolves the four children once, on attach or first measure. onMeasure
 * derives the square size from the available width or height, and onLayout places the children
 * from those measurements.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tornerex.R;
import com.tornerex.utils.ViewUtils;
import com.tornerex.widgets.tophatterfontviews.TornerexTextView;

public class LotListItem extends FrameLayout {
    protected static final int defaultPadding = (int) ViewUtils.dpToPx(5f);

    protected ImageView   image;
    protected View        overlay;
    protected ImageView   badge;
    protected TornerexTextView   label;

    private boolean vertical;
    private int spacing = 0;
    private int margin = 0;
    protected boolean initialized = false;

    public LotListItem(final Context context) {
        super(context);
        // Without attrs nothing is read: vertical stays false and margin and spacing stay 0,
        // giving a horizontal tile.
        readAttributes(context, null, 0);
    }

    public LotListItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public LotListItem(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LotListItem, defStyleAttr, 0);
            // Orientation is required. A missing value (default -1), or any value other than the
            // two LinearLayout constants, recycles the array and throws.
            switch (a.getInt(R.styleable.LotListItem_android_orientation, -1)) {
                case LinearLayout.VERTICAL:
                    vertical = true;
                    break;

                case LinearLayout.HORIZONTAL:
                    vertical = false;
                    break;

                case -1:
                    a.recycle();
                    throw new IllegalArgumentException("Must specify android:orientation");

                default:
                    a.recycle();
                    throw new IllegalArgumentException("Unsupported value for android:orientation");
            }

            float margin = a.getDimension(R.styleable.LotListItem_lotTileMargin, 0);
            // Negative dimensions are ignored, keeping 0. Fractional pixels are truncated by the
            // int cast.
            if (margin >= 0) {
                this.margin = (int) margin;
            }

            float spacing = a.getDimension(R.styleable.LotListItem_lotSpacing, 0);
            if (spacing >= 0) {
                this.spacing = (int) spacing;
            }

            a.recycle();
        }
    }

    protected void findViews() {
        if (!initialized) {
            // Find ImageView.
            image = (ImageView) findViewById(R.id.lot_live_item_image);
            // Find overlay; it starts hidden.
            overlay = findViewById(R.id.lot_live_item_overlay);
            // Find badge.
            badge = (ImageView) findViewById(R.id.lot_live_item_badge);
            // Find LotListItem label.
            label = (TornerexTextView) findViewById(R.id.lot_live_item_label);

            overlay.setVisibility(View.INVISIBLE);

            initialized = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        findViews();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int imageSize, desiredWidth, desiredHeight;

        desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Both orientations give |2*margin - spacing|. Example: margin 10 and spacing 8 give 12,
        // so a horizontal tile 200 wide gets desiredWidth 188 and imageSize 180.
        int widthPadding = Math.abs((vertical ? (margin * 2) : spacing) - (vertical ? spacing : (margin * 2)));

        // The image size comes from the height for vertical tiles and from the width for
        // horizontal ones. The other dimension is kept as the parent offers it.
        if (vertical) {
            desiredHeight -= widthPadding;
            imageSize = desiredHeight - spacing;
        } else {
            desiredWidth -= widthPadding;
            imageSize = desiredWidth - spacing;
        }

        int widthSize = MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY);

        // The children are dereferenced below; findViews does nothing if it has already run.
        findViews();

        // Measure image and overlay: they should be square.
        image.measure(widthSize, widthSize);
        overlay.measure(widthSize, widthSize);

        // Measure badge: at most as large as the image.
        int badgeWidthSpec = View.MeasureSpec.makeMeasureSpec(imageSize, View.MeasureSpec.AT_MOST);
        badge.measure(badgeWidthSpec, badgeWidthSpec);

        // Measure label: at most as wide as the container.
        label.measure(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.AT_MOST), 0);

        // The reported size is the reduced main-axis size and the parent's full size on the other
        // axis, not a size taken from the children.
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Half the spacing goes on the main axis and the margin on the cross axis. For example,
        // horizontal with margin 10 and spacing 8 puts the image at left 4, top 10.
        int imageLeft = vertical ? margin : spacing/2;
        int imageRight = imageLeft + image.getMeasuredWidth();
        int imageTop = vertical ? spacing/2 : margin;
        int imageBottom = imageTop + image.getMeasuredHeight();

        image.layout(imageLeft, imageTop, imageRight, imageBottom);
        overlay.layout(imageLeft, imageTop, imageRight, imageBottom);

        int badgeLeft = imageRight - badge.getMeasuredWidth();
        int badgeTop = imageBottom - badge.getMeasuredHeight();

        badge.layout(badgeLeft, badgeTop, imageRight, imageBottom);

        // The label's right and bottom edges meet the image's corner. It was measured against the
        // full width, so a label wider than the image extends left past it.
        int labelLeft = imageRight - label.getMeasuredWidth();
        int labelTop = imageBottom - label.getMeasuredHeight();

        ViewUtils.layoutView(label, labelLeft, labelTop);
    }
}
