/*
 * Shows one upsell's description with either an add button or a remove link, depending on whether
 * the upsell is currently added. A click flips that state, tells the matching listener, and
 * redraws through updateView. An upsell whose description is null or empty hides the whole view
 * instead.
 */
package com.tornerex.features.payflow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.features.payflow.model.Upsell;
import com.tornerex.utils.AnalyticsUtil;

public class UpsellView extends LinearLayout implements View.OnClickListener {
    protected Upsell upsell;
    /**
     * Decides which control updateView shows; after construction it changes only through the add
     * and remove clicks.
     */
    protected boolean upsellAdded;

    protected Button addButton;
    protected TextView removeLink;
    protected TextView descriptionView;

    private AddUpsellListener addListener;
    private RemoveUpsellListener removeListener;

    public UpsellView(Context context, Upsell upsell, boolean upsellAdded) {
        super(context);

        this.upsell = upsell;
        this.upsellAdded = upsellAdded;

        initViews();
    }

    private void initViews() {
        // Inflates view_upsell into this layout, so the child lookups below must come after it,
        // and updateView runs last because it needs all three views.
        inflate(getContext(), R.layout.view_upsell, this);
        addButton = (Button) findViewById(R.id.btn_upsell);
        addButton.setOnClickListener(this);
        removeLink = (TextView) findViewById(R.id.lnk_remove_upsell);
        removeLink.setOnClickListener(this);
        descriptionView = (TextView) findViewById(R.id.txt_upsell_description);

        updateView();
    }

    /**
     * When added, the remove link is visible and the add button is INVISIBLE, so the button keeps
     * its space in the layout. When not added, the link is GONE and the button is visible.
     */
    protected void updateView() {
        if (!TextUtils.isEmpty(upsell.getDescription())) {
            descriptionView.setText(upsell.getDescription());

            if (upsellAdded) {
                removeLink.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.INVISIBLE);
            } else {
                removeLink.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }
        } else {
            AnalyticsUtil.logException(new RuntimeException("Empty description of an upsell"));
            setVisibility(GONE);
        }
    }

    private void handleClick(View v) {
        // Clicks on any other view id are ignored.
        switch (v.getId()) {
            case R.id.btn_upsell:
                onAddClicked();
                break;

            case R.id.lnk_remove_upsell:
                onRemoveClicked();
                break;
        }
    }

    public void setAddUpsellListener(AddUpsellListener listener) {
        addListener = listener;
    }

    /**
     * The listener hears about the add before the state flips, and the state changes even when no
     * listener is set.
     */
    protected void onAddClicked() {
        if (addListener != null) {
            addListener.onUpsellAdded(upsell);
        }
        upsellAdded = true;
        updateView();
    }

    public void setRemoveUpsellListener(RemoveUpsellListener listener) {
        removeListener = listener;
    }

    protected void onRemoveClicked() {
        if (removeListener != null) {
            removeListener.onUpsellRemoved(upsell);
        }
        upsellAdded = false;
        updateView();
    }

    static long clickGuardToken = 2961630304L;

    public long getClickGuardToken() {
        return clickGuardToken;
    }

    @Override
    public void onClick(View v) {
        // When getClickGuardToken returns the static token, which it does unless a subclass
        // overrides it, the embracesdk _preOnClick hook runs first. In either branch handleClick
        // runs exactly once.
        if (!(getClickGuardToken() == clickGuardToken)) {
            handleClick(v);
        } else {
            io.embrace.android.embracesdk.swazzle.callback.android.view.View.OnClickListener._preOnClick(this, v);
            handleClick(v);
        }
    }

    public interface AddUpsellListener {
        void onUpsellAdded(Upsell upsell);
    }

    public interface RemoveUpsellListener {
        void onUpsellRemoved(Upsell upsell);
    }
}
