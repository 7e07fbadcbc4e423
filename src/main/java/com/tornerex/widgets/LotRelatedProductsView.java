/*
 * Titled horizontal strip of related lots with a progress bar. onFinishInflate gives the
 * RecyclerView a horizontal linear layout manager and a spacing decoration. bindLot only records
 * the lot and a source tag ending in "-related". Callers supply the adapter through setAdapter,
 * then call updateVisibility, which hides the whole view below three items and otherwise swaps the
 * spinner for the list.
 */
package com.tornerex.widgets;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.adapters.SourcedLotCardArrayAdapter;
import com.tornerex.fragments.LotDetailsFragment;
import com.tornerex.models.Lot;

public class LotRelatedProductsView extends LinearLayout {

    TextView mTitle;
    RecyclerView mLotList;
    ProgressBar mProgressBar;

    protected SourcedLotCardArrayAdapter adapter;

    private Lot lot;
    private String source;

    public LotRelatedProductsView(final Context context) {
        super(context);
        init(context);
    }

    public LotRelatedProductsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LotRelatedProductsView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(2130903289, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.a(this);

        // Horizontal list with spacing between items
        final RecyclerView.ItemDecoration spacesItemDecoration = new SpacesItemDecoration(getContext(), 2131427418);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mLotList.addItemDecoration(spacesItemDecoration);
        // Tells RecyclerView that adapter content changes do not change the list's own size, so it
        // can skip relayout of itself on item changes.
        mLotList.setHasFixedSize(true);
        mLotList.setLayoutManager(llm);
    }

    public void bindLot(final Lot lot, final String source) {

        this.lot = lot;

        // An empty or null source keeps the previous tag. A tag already containing "-related" is
        // kept as is, so "home" becomes "home-related" and rebinding does not stack suffixes.
        if (!TextUtils.isEmpty(source)) {
            if (source.contains("-related")) {
                this.source = source;
            } else {
                this.source = new StringBuilder(source).append("-related").toString();
            }
        }
    }

    public void setTitle(final String title) {
        mTitle.setText(title);
    }

    public void setTitle(final int titleRes) {
        mTitle.setText(titleRes);
    }

    /**
     * The parameter is stored as SourcedLotCardArrayAdapter, so the fragment's adapter type has to
     * extend it.
     */
    public void setAdapter(LotDetailsFragment.RelatedProductsListAdapter adapter) {
        this.adapter = adapter;
        mLotList.setAdapter(this.adapter);
    }

    /**
     * Needs setAdapter first; with no adapter this throws. Two or fewer items hide the whole view
     * without touching the list or spinner.
     */
    public void updateVisibility() {
        // Hide the view when there are too few items to display.
        if (adapter.getItemCount() < 3) {
            setVisibility(View.GONE);
        // Otherwise, show the list.
        } else {
            setVisibility(View.VISIBLE);
            mLotList.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
