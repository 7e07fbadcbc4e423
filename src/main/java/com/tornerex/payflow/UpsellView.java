/*
 * Shows one upsell's description with add and remove controls, and keeps whether it is added in
 * the added flag. A tap on either control calls the matching optional listener with the upsell. It
 * then flips added and rebinds so the controls switch.
 */
package com.tornerex.payflow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.payflow.model.Upsell;
import com.tornerex.utils.AnalyticsUtil;

public class UpsellView extends LinearLayout implements View.OnClickListener{

    protected Upsell upsell;
    protected boolean added;

    protected TextView descriptionView;
    protected TextView priceView;
    protected Button addButton;
    protected TextView removeButton;
    protected TextView selectedLabel;

    public UpsellView(Context context, Upsell upsell, boolean isAdded) {
        super(context);
        this.upsell = upsell;
        this.added = isAdded;
        initViews();
    }

    private void initViews() {
        // Inflates item_upsell into this layout as its children, so the findViewById calls below
        // must follow it.
        inflate(getContext(), R.layout.item_upsell, this);

        addButton = (Button) findViewById(R.id.value_prop_add);
        addButton.setOnClickListener(this);

        removeButton = (TextView) findViewById(R.id.value_prop_remove);
        removeButton.setOnClickListener(this);

        selectedLabel = (TextView) findViewById(R.id.value_prop_selected);

        descriptionView = (TextView) findViewById(R.id.offer_description);

        priceView = (TextView) findViewById(R.id.offer_price);

        final int padding = getResources().getDimensionPixelSize(R.dimen.value_prop_padding);
        // Padding is set after the background because setting a background can replace the view's
        // padding with the drawable's own.
        setBackgroundResource(R.drawable.list_selector_background);
        setPadding(padding, padding, padding, padding);
        bindUpsell();
    }

    protected void bindUpsell() {
        // An upsell with no description hides the whole view and returns before the controls are
        // set.
        if (TextUtils.isEmpty(upsell.getUpsellDescription())) {
            AnalyticsUtil.logException(new RuntimeException("Empty description of an upsell"));
            setVisibility(View.GONE);
            return;
        }
        descriptionView.setText(upsell.getUpsellDescription());
        if (added) {
            selectedLabel.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the add button's space in the layout, while the remove control and
            // label use GONE when the upsell is not added.
            addButton.setVisibility(View.INVISIBLE);
        } else {
            selectedLabel.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both controls share this listener and are told apart by id; any other id does nothing.
        switch (v.getId()) {
            case R.id.value_prop_add:
                addUpsell();
                break;
            case R.id.value_prop_remove:
                removeUpsell();
                break;
        }
    }

    private UpsellView$AddUpsellListener addUpsellListener;

    public void setAddUpsellListener(UpsellView$AddUpsellListener addUpsellListener) {
        this.addUpsellListener = addUpsellListener;
    }

    protected void addUpsell() {
        // The listener runs before added changes, so it sees the view still in its old state. The
        // flip happens with or without a listener.
        if (addUpsellListener != null) {
            addUpsellListener.onAdd(upsell);
        }
        added = true;
        bindUpsell();
    }

    private UpsellView$RemoveUpsellListener removeUpsellListener;

    public void setRemoveUpsellListener(UpsellView$RemoveUpsellListener removeUpsellListener) {
        this.removeUpsellListener = removeUpsellListener;
    }

    protected void removeUpsell() {
        if (removeUpsellListener != null) {
            removeUpsellListener.onRemove(upsell);
        }
        added = false;
        bindUpsell();
    }
}
