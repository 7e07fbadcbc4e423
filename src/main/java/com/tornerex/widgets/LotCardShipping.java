/*
 * Shipping section of a lot card: an expandable text view shows the bound lot's shipping
 * description for the logged-in user. The base class drives sizing and placement through the
 * measure, content-height and layout hooks below, which depend on running in that order. The more
 * button expands or collapses the text.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tornerex.R;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.ViewUtils;
import com.tornerex.widgets.tophatterfontviews.TornerexExpandableTextView;

public class LotCardShipping extends LotCardBase {

    protected TornerexExpandableTextView descriptionView;

    public LotCardShipping(Context context) {
        super(context);
    }

    public LotCardShipping(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotCardShipping(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_lot_card_shipping;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a description view of this type, because the measure, height and
        // layout hooks use it without a null check.
        descriptionView = (TornerexExpandableTextView) findViewById(R.id.description);
        descriptionView.setOnExpandListener(getOnExpandListener());
    }

    @Override
    protected void updateContent() {
        if (descriptionView != null && getLot() != null) {
            descriptionView.setText(getLot().getShippingDescription(LoggedInUtils.getUser(), getContext()));
        }
    }

    @Override
    protected void measureExtraContent(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the offered width minus the horizontal padding on both sides, as an upper
        // bound: 400 px with 16 px padding gives AT_MOST 368. A height spec of 0 means
        // unspecified, so the text takes its full height.
        int measuredWidthSpecPadded = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - (getHorizontalPadding() * 2), MeasureSpec.AT_MOST);
        descriptionView.measure(measuredWidthSpecPadded, 0);
    }

    @Override
    protected int getContentHeight() {
        // Valid only after measureExtraContent has run in the current pass.
        return descriptionView.getMeasuredHeight();
    }

    @Override
    protected void layoutExtraContent(int topPosition) {
        int xPadding = getHorizontalPadding();
        ViewUtils.layoutView(descriptionView, xPadding, topPosition);
    }

    @Override
    protected View.OnClickListener getMoreButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionView.toggle();
            }
        };
    }

    @Override
    protected int getTitleIconResId() {
        return R.drawable.shippingbtn;
    }

    @Override
    protected String getTitle() {
        return "Shipping";
    }
}
