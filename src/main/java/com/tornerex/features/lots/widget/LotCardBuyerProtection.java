/*
 * Buyer-protection card on LotCardBase with a fixed title and icon and a content container whose
 * text shows the lot's guarantee. The container is measured at the content width, its height feeds
 * the card height, and it is placed below the divider at the horizontal padding.
 */
package com.tornerex.features.lots.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.ViewUtils;

/**
 * A card displaying the buyer protection message of a lot
 */
public class LotCardBuyerProtection extends LotCardBase {
    private TextView protectionText;
    private BuyerProtectionCardContainer container;

    public LotCardBuyerProtection(Context context) {
        super(context);
    }

    public LotCardBuyerProtection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotCardBuyerProtection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Plain FrameLayout subclass with no behaviour; it gives the content area a distinct type that
     * onFinishInflate casts to.
     */
    public static class BuyerProtectionCardContainer extends FrameLayout {
        public BuyerProtectionCardContainer(Context context) {
            super(context);
        }

        public BuyerProtectionCardContainer(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BuyerProtectionCardContainer(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (BuyerProtectionCardContainer) findViewById(R.id.lot_buyer_protection_card_container);
        protectionText = (TextView) findViewById(R.id.lot_buyer_protection_card_text_view);
    }

    @Override
    protected void bindContent() {
        // Skipping when the text view is missing lets setLot run on a card whose fields were never
        // found.
        if (protectionText != null) {
            // A null lot is reported to analytics as an exception instead of being thrown, and the
            // previous text stays.
            if (getLot() == null) {
                RuntimeException x = new RuntimeException("Lot is NULL");
                AnalyticsUtil.logException(x);
            } else {
                protectionText.setText(getLot().getNewGuarantee());
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.lot_card_buyer_protection;
    }

    @Override
    protected String getTitle() {
        return getContext().getResources().getString(R.string.lot_buyer_protection_title);
    }

    @Override
    protected int getTitleIconResId() {
        return R.drawable.ic_lot_modal_buyer_protection;
    }

    @Override
    protected void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getHorizontalPadding() * 2;
        int widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);

        container.measure(widthSpec, 0);
    }

    @Override
    protected int getContentHeight() {
        // Read by LotCardBase.onMeasure right after measureContent, so it reflects that measure
        // pass.
        return container.getMeasuredHeight();
    }

    @Override
    protected void positionContent(int contentTopMargin) {
        int sideStartPoint = getHorizontalPadding();

        // contentTopMargin already equals the divider bottom plus one standard margin.
        ViewUtils.layoutView(container, sideStartPoint, contentTopMargin);
    }
}
