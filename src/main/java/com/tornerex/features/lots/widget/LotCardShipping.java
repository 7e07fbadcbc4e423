/*
 * Shipping card on LotCardBase that shows a fixed title and icon above a single text view. The
 * text is the lot's shipping description computed for the current user. The base class measures
 * the text at the content width, adds its height to the card and places it below the divider.
 */
package com.tornerex.features.lots.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.utils.ViewUtils;

/**
 * A card displaying the shipping information of a lot
 */
public class LotCardShipping extends LotCardBase {
    /**
     * Found in onFinishInflate, so it stays null when the card is built in code.
     */
    protected TextView shippingText;

    public LotCardShipping(Context context) {
        super(context);
    }

    public LotCardShipping(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotCardShipping(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        shippingText = (TextView) findViewById(R.id.lot_shipping_card_text_view);
    }

    @Override
    protected void bindContent() {
        // Both the view and the lot must be present; otherwise the text is left as it was.
        if (shippingText != null && getLot() != null) {
            // The text depends on the signed-in user as well as on the lot, so it is recomputed on
            // every bind.
            shippingText.setText(getLot().getShippingDescription(UserManager.getCurrentUser(), getContext()));
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.view_lot_card_shipping;
    }

    @Override
    protected String getTitle() {
        return "Shipping";
    }

    @Override
    protected int getTitleIconResId() {
        return R.drawable.ic_lot_modal_shipping;
    }

    @Override
    protected void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getHorizontalPadding() * 2;
        // An AT_MOST content width with an UNSPECIFIED height (spec 0) lets the text wrap and take
        // its natural height.
        int widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);

        shippingText.measure(widthSpec, 0);
    }

    @Override
    protected int getContentHeight() {
        return shippingText.getMeasuredHeight();
    }

    @Override
    protected void positionContent(int contentTopMargin) {
        int sideStartPoint = getHorizontalPadding();

        ViewUtils.layoutView(shippingText, sideStartPoint, contentTopMargin);
    }
}
