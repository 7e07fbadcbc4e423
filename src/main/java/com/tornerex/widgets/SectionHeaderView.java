/*
 * Section header made of a text line above a full-width divider, measured and laid out by hand
 * rather than by FrameLayout. onMeasure sizes the text within side margins and stacks margin,
 * text, margin and divider. onLayout places the children at the same offsets, reading the text's
 * bottom to put the divider under it.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.utils.ViewUtils;

public class SectionHeaderView extends FrameLayout {

    TextView headerText;
    View divider;

    public SectionHeaderView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public SectionHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.section_header_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    public void setHeader(String headerText) {
        this.headerText.setText(headerText);
        // New text can change the header's height, so the text view is asked to lay out again.
        this.headerText.requestLayout();
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int margin = getResources().getDimensionPixelSize(R.dimen.section_header_margin);
        // The text is limited to the width less one margin on each side; its height is
        // unspecified.
        int innerWidth = width - margin * 2;
        int innerWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST);

        headerText.measure(innerWidthSpec, 0);
        int headerHeight = headerText.getMeasuredHeight();

        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.section_header_divider_height);
        int fixedHeightSpec = MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY);
        int fixedWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        divider.measure(fixedWidthSpec, fixedHeightSpec);
        int dividerMeasureHeight = divider.getMeasuredHeight();
        // For example, margin 16, text 40 and divider 2 px give 16 + 40 + 16 + 2 = 74 px.
        int height = margin + headerHeight + margin + dividerMeasureHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int margin = getResources().getDimensionPixelSize(R.dimen.section_header_margin);
        ViewUtils.layoutView(headerText, margin, margin);
        // Must run after the text is laid out, since the divider sits one margin below the text's
        // bottom, matching the height stacked in onMeasure.
        ViewUtils.layoutView(divider, 0, margin + headerText.getBottom());
    }
}
