/*
 * Card on LotCardBaseNew that lists a lot's upsells inside a container from the layout, one
 * inflated row per upsell showing its formatted description. When the lot has no upsells the card
 * hides itself, and it shows itself again on the next bind that has upsells.
 */
package com.tornerex.features.lots.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.utils.TextUtil;

/**
 * A card displaying the Special Offers List
 */
public class LotCardSpecialOffers extends LotCardBaseNew {
    private ViewGroup offersContainer;

    public LotCardSpecialOffers(Context context) {
        super(context);
    }

    public LotCardSpecialOffers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotCardSpecialOffers(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        offersContainer = findViewById(R.id.layout_special_offers);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_lot_card_special_offers;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.lot_special_offers);
    }

    @Override
    protected void bindContent() {
        // Expects a non-null lot; a null upsell list is handled the same as an empty one.
        if (getLot().getUpsells() != null && getLot().getUpsells().size() > 0) {
            // Clearing first keeps repeated binds from stacking duplicate rows.
            offersContainer.removeAllViews();
            this.setVisibility(VISIBLE);
            for (int i = 0; i < getLot().getUpsells().size(); i++) {
                // Inflating with the container as parent but not attached gives the row the
                // container's layout params; addView then attaches it.
                View offerRow = LayoutInflater.from(getContext()).inflate(R.layout.special_offer_list_item, offersContainer, false);

                TextView description = offerRow.findViewById(R.id.txt_upsell_description);

                // The description passes through TextUtil.formatText before it is displayed.
                description.setText(TextUtil.formatText(getLot().getUpsells().get(i).getDescription()));

                offersContainer.addView(offerRow);
            }
        } else {
            // With no upsells the whole card is hidden; binding a lot with upsells shows it
            // again.
            this.setVisibility(GONE);
        }

    }

    @Override
    protected int getTitleIconResId() {
        return R.drawable.ic_lot_modal_special_offers;
    }
}
