/*
 * Shows a lot's quick details inside a padded frame. A progress bar is shown while no lot is set;
 * once a lot is set, its description and a table of label/value facets appear, laid out two per
 * row. setLot drops the old facet rows on every call, so calling it again with another lot, or
 * with null, replaces what was shown.
 */
package com.tornerex.widget.slot;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.models.Lot;

import java.util.ArrayList;
import java.util.List;

public class AuctionSlotQuickView extends FrameLayout {

    ProgressBar mProgressBar;

    LinearLayout mDetailsContainer;

    TextView mLotDescription;

    TableLayout mFacetsContainer;

    private Lot lot;

    public AuctionSlotQuickView(Context context) {
        super(context);

        initView(context);
    }

    /**
     * Inflates and injects within the constructor, so the widget fields are set before any setLot
     * call. Padding is margin_md on the left, right and bottom only.
     */
    private void initView(Context context) {
        int space = context.getResources().getDimensionPixelSize(R.dimen.margin_md);

        LayoutInflater.from(context).inflate(R.layout.view_slot_quick, this, true);

        ButterKnife.inject(this);

        setPadding(space, 0, space, space);
    }

    public void setLot(Lot lot) {
        this.lot = lot;

        // Null is shown as loading: the details hide, the spinner shows, and old facet rows are
        // removed.
        if (this.lot == null) {
            mDetailsContainer.setVisibility(GONE);
            mProgressBar.setVisibility(VISIBLE);
            mFacetsContainer.removeAllViews();
        } else {
            mProgressBar.setVisibility(GONE);
            mFacetsContainer.removeAllViews();
            mFacetsContainer.setVisibility(VISIBLE);
            mDetailsContainer.setVisibility(VISIBLE);

            mLotDescription.setText(this.lot.getDescription());

            ArrayList<ArrayList<String>> facetsList = this.lot.getFacetsList();

            // Each row is a horizontal LinearLayout with weight sum 2 holding weight-1 cells. col
            // counts the cells in the current row, and a new row starts when col reaches 2. With 3
            // facets, row one holds facets 0 and 1, and row two holds facet 2 plus a blank spacer.
            if (facetsList != null && !facetsList.isEmpty()) {
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(2);
                mFacetsContainer.addView(row);
                int col = 0;

                for (int i = 0; i < facetsList.size(); i++) {
                    List<String> pair = facetsList.get(i);

                    if (col == 2) {
                        row = new LinearLayout(getContext());
                        row.setWeightSum(2);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        mFacetsContainer.addView(row);
                        col = 0;
                    }

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;

                    // Each pair must hold at least two entries: index 0 is the label and index 1
                    // is the value.
                    String key = pair.get(0);
                    String value = pair.get(1);
                    TextView facet = new TextView(new ContextThemeWrapper(getContext(), R.style.ConditionsTextStyle));
                    SpannableStringBuilder detailedFacet = new SpannableStringBuilder(key).append(": ").append(value);
                    // Bolds from the space after the colon to the end. For key "Size" and value
                    // "L", the span starts at 4 + 1 = 5, so " L" in "Size: L" is bold.
                    detailedFacet.setSpan(new StyleSpan(Typeface.BOLD), key.length() + 1, detailedFacet.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    facet.setEllipsize(TextUtils.TruncateAt.END);
                    facet.setGravity(Gravity.LEFT);
                    facet.setMaxLines(1);
                    facet.setText(detailedFacet);
                    facet.setLines(1);

                    row.addView(facet, lp);

                    // An odd facet count leaves the last facet alone at col 0, so it gets an empty
                    // weight-1 TextView as its second cell. col is not advanced there, since the
                    // loop ends.
                    if (col == 0 && i == facetsList.size() - 1) {
                        //asymmetric, let's stick a dummy spacer facet here.
                        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                        spacerParams.weight = 1;

                        TextView textView = new TextView(getContext());
                        row.addView(textView, spacerParams);
                    } else {
                        col++;
                    }
                }
            } else {
                // A null or empty facet list hides the facet table entirely.
                mFacetsContainer.removeAllViews();
                mFacetsContainer.setVisibility(GONE);
            }
        }
    }
}
