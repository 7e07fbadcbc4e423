/*
 * Special-offers section of a lot card: lists each of the bound lot's upsells as one inflated row
 * showing its formatted description, and hides the whole card when the lot has none.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.utils.TextUtil;

public class LotCardSpecialOffers extends LotCardBaseNew {

    private ViewGroup upsellContainer;

    public LotCardSpecialOffers(Context context) {
        super(context);
    }

    public LotCardSpecialOffers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotCardSpecialOffers(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        upsellContainer = (ViewGroup) findViewById(R.id.upsells);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.lot_special_offers);
    }

    @Override
    protected void updateContent() {
        // Needs a bound lot; a null or empty upsell list takes the hiding branch below.
        if (getLot().getUpsells() != null && getLot().getUpsells().size() > 0) {
            setVisibility(VISIBLE);
            for (int i = 0; i < getLot().getUpsells().size(); i++) {
                // With a null parent, the layout attributes on the row's root are not applied, so
                // addView gives the row the container's default layout params. For 3 upsells, 3
                // rows are appended to upsellContainer.
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.special_offer_list_item, null);
                TextView descriptionView = (TextView) itemView.findViewById(R.id.upsell_description);
                descriptionView.setText(TextUtil.formatText(getLot().getUpsells().get(i).getDescription()));
                upsellContainer.addView(itemView);
            }
        } else {
            // This hides the whole card; binding a lot with upsells shows it again.
            setVisibility(GONE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_lot_card_special_offers;
    }

    @Override
    protected int getTitleIconResId() {
        return R.drawable.giftsbtn;
    }
}
