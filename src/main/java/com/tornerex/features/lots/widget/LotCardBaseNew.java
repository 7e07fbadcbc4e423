/*
 * Lighter counterpart of LotCardBase: inflates the subclass layout into this FrameLayout and sets
 * the title icon and text once, but leaves measuring and layout to FrameLayout and the XML. setLot
 * stores the lot and calls the subclass's bindContent, and getLot returns it to subclasses. The
 * layout hooks run from the constructor, before subclass fields exist, so they should return
 * constants.
 */
package com.tornerex.features.lots.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.models.lots.Lot;

public abstract class LotCardBaseNew extends FrameLayout {

    private Lot lot;
    protected ImageView titleIcon;
    protected TextView titleView;
    protected Button moreButton;

    public LotCardBaseNew(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public LotCardBaseNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public LotCardBaseNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);

        titleIcon = findViewById(R.id.lot_description_card_title_icon);
        titleView = findViewById(R.id.lot_description_card_title);
        moreButton = findViewById(R.id.lot_description_card_more);

        // Zero from getTitleIconResId keeps whatever image the layout sets on the icon.
        if (getTitleIconResId() != 0) {
            titleIcon.setImageResource(getTitleIconResId());
        }

        titleView.setText(getTitle());
    }

    /**
     * Binds on every call with whatever lot is passed, including null, so bindContent must cope
     * with repeated binds.
     */
    public void setLot(Lot lot) {
        this.lot = lot;
        bindContent();
    }

    public Lot getLot() {
        return lot;
    }

    protected abstract void bindContent();
    protected abstract String getTitle();
    protected abstract int getLayoutResId();

    protected int getTitleIconResId() {
        return 0;
    }

}
