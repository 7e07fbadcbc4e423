/*
 * Draws a share tile: a square image above a wide button, with both reacting to the same click
 * listener. The constructors read the text and the drawable from XML attributes and hold them
 * until onFinishInflate binds the children and pushes the values in; the setters change them
 * later. The image side is derived from the tile width, so the tile grows taller as it gets wider.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.tornerex.R$styleable;
import com.tornerex.utils.ViewUtils;

public class InviteFriendsVariableView$ShareButtonView extends FrameLayout
{
    ImageView imageView;
    Button button;
    /**
     * Held from the styled attributes because the image view field is only bound in
     * onFinishInflate. Either value may be null when its attribute is absent.
     */
    private Drawable image;
    private String text;

    public InviteFriendsVariableView$ShareButtonView(final Context context) {
        super(context);
        this.init(context, null, 0);
    }

    public InviteFriendsVariableView$ShareButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs, 0);
    }

    public InviteFriendsVariableView$ShareButtonView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs, defStyle);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        LayoutInflater.from(context).inflate(2130903231, this, true);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R$styleable.InviteFriendsVariableViewShareButtonView, defStyle, 0);
        this.text = typedArray.getString(1);
        this.image = typedArray.getDrawable(0);
        // recycle hands the TypedArray back to Android for reuse, so it must come after the last
        // read.
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        this.button.setText(this.text);
        this.imageView.setImageDrawable(this.image);
    }

    public void setImageViewSource(final int imageResource) {
        this.imageView.setImageResource(imageResource);
        this.imageView.invalidate();
    }

    public void setButtonText(final String text) {
        this.button.setText(text);
        this.button.invalidate();
    }

    @Override
    public void setOnClickListener(final View.OnClickListener onClickListener) {
        this.imageView.setOnClickListener(onClickListener);
        // Android's setOnClickListener marks a view clickable even for a null listener. The two
        // setClickable calls after these lines make the tile and its image unclickable again when
        // null is passed.
        super.setOnClickListener(onClickListener);
        this.imageView.setClickable(onClickListener != null);
        this.setClickable(onClickListener != null);
        this.button.setOnClickListener(onClickListener);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int size = MeasureSpec.getSize(widthMeasureSpec);
        final int mediumMargin = this.getResources().getDimensionPixelSize(2131427472);
        final int smallMargin = this.getResources().getDimensionPixelSize(2131427415);
        final int padding = this.getResources().getDimensionPixelSize(2131427483);
        this.button.measure(MeasureSpec.makeMeasureSpec(size - mediumMargin * 2, 1073741824), MeasureSpec.makeMeasureSpec(0, 0));
        // The image is a square with side size - 4 * padding, e.g. 500 - 4 * 40 = 340. The button
        // takes size minus two mediumMargins, which is 460 here.
        final int imageSpec = MeasureSpec.makeMeasureSpec(size - 4 * padding, 1073741824);
        this.imageView.measure(imageSpec, imageSpec);
        this.setMeasuredDimension(size, mediumMargin + (size - 4 * padding) + this.button.getMeasuredHeight() + smallMargin * 2);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int dimensionPixelSize = this.getResources().getDimensionPixelSize(2131427472);
        final int dimensionPixelSize2 = this.getResources().getDimensionPixelSize(2131427415);
        final int dimensionPixelSize3 = this.getResources().getDimensionPixelSize(2131427483);
        // These read the same three dimensions as onMeasure, in the same order. The button sits
        // mediumMargin above the bottom edge. The image is inset 2 * padding from the left, which
        // is half of the 4 * padding taken off its side, so it lands centered.
        ViewUtils.layoutAt(this.button, dimensionPixelSize, this.getMeasuredHeight() - dimensionPixelSize - this.button.getMeasuredHeight());
        ViewUtils.layoutAt(this.imageView, 2 * dimensionPixelSize3, dimensionPixelSize2);
    }
}
