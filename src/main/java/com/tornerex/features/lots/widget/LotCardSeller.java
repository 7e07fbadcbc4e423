/*
 * Seller card on LotCardBaseNew that shows the seller name, the lots-sold count and a horizontal
 * list of the seller's other lots. setContext must be called before showLots, because it creates
 * the list adapter and showLots does nothing while the adapter is null. setSource should come
 * before showLots, since the source is passed with each batch. Tapping the seller name or the
 * view-all title opens the seller's web page unless the card is read-only; item taps open the lot
 * screen, and reminder taps set an alert with analytics parameters.
 */
package com.tornerex.features.lots.widget;

import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.THConfig;
import com.tornerex.analytics.THAnalyticsSource;
import com.tornerex.analytics.THAnalyticsView;
import com.tornerex.features.lots.ILotCardView;
import com.tornerex.features.lots.LotActivity;
import com.tornerex.features.lots.LotDetailsFragment;
import com.tornerex.features.lots.adapters.SourcedLotCardArrayAdapter;
import com.tornerex.features.slots.widget.ProductRatingView;
import com.tornerex.features.webview.WebViewActivity;
import com.tornerex.models.lots.Lot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * This class provides information about the seller and other lots of the seller
 */
public class LotCardSeller extends LotCardBaseNew {
    private RecyclerView list;
    private FrameLayout listContainer;
    private ProgressBar progressBar;

    private TextView sellerName;
    private TextView sellerReviews;
    private ProductRatingView ratings;

    private View moreFromTitle;
    private View viewAllTitle;

    private LotDetailsFragment fragment;
    private SellerLotsListAdapter adapter;
    /**
     * When true, the other-lots section stays hidden and taps on the seller do nothing.
     */
    private boolean readOnly;
    private String source;

    public LotCardSeller(Context context) {
        super(context);
    }

    public LotCardSeller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotCardSeller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        list = findViewById(R.id.store_front_list);
        listContainer = findViewById(R.id.store_front_list_container);

        progressBar = findViewById(R.id.progress_bar);

        sellerName = findViewById(R.id.txt_seller_name);
        sellerReviews = findViewById(R.id.txt_seller_reviews);
        ratings = findViewById(R.id.seller_ratings);

        moreFromTitle = findViewById(R.id.more_from_this_seller_title);
        viewAllTitle = findViewById(R.id.view_all_title);

        viewAllTitle.setOnClickListener(this::onViewAllClicked);
        sellerName.setOnClickListener(this::onSellerNameClicked);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        // A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        list.setHasFixedSize(true);
        list.setLayoutManager(layoutManager);
    }

    private void onViewAllClicked(View view) {
        openSellerPage();
    }

    private void onSellerNameClicked(View v) {
        openSellerPage();
    }

    public void setLotReadOnly(Lot lot, boolean readOnly) {
        // super.setLot binds first and readOnly is set after; bindContent does not read readOnly,
        // so the order does not change what is shown.
        super.setLot(lot);
        this.readOnly = readOnly;
    }

    @Override
    protected void bindContent() {
        Lot lot = getLot();
        if (lot == null) {
            return;
        }
        if (sellerName != null) {
            sellerName.setText(getLot().getSellerName());
        }
        // The reviews view is made visible every time, but its text is replaced only when the
        // count is positive; with zero sold it keeps its earlier text.
        sellerReviews.setVisibility(View.VISIBLE);
        long sold = lot.getSellerLotsSold();
        if (sellerReviews != null && sold > 0) {
            // The count is cast to int to pick the plural form, and the long value fills the
            // format, e.g. 3 sold selects the resource's form for 3.
            sellerReviews.setText(
                String.format(
                    getContext().getResources().getQuantityString(R.plurals.seller_lots_sold, (int) sold),
                    sold
                )
            );
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_lot_card_seller_new;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.lot_details_seller);
    }

    @Override
    protected int getTitleIconResId() {
        return R.drawable.ic_lot_modal_seller;
    }

    public void setContext(LotDetailsFragment fragment) {
        this.fragment = fragment;
        // The host activity must be an AppCompatActivity, or this cast fails.
        adapter = new SellerLotsListAdapter((AppCompatActivity) (fragment.getActivity()));
        list.setAdapter(adapter);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void showLots(List<Lot> lots) {
        // The adapter gets the lots with the current source; the section shows only when the
        // adapter then holds at least one item and the card is not read-only, and only then is the
        // progress bar hidden.
        if (adapter != null) {
            adapter.addLots(lots, source);
            if (adapter.getItemCount() != 0 && !readOnly) {
                moreFromTitle.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.VISIBLE);
                list.setVisibility(View.VISIBLE);
                viewAllTitle.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                moreFromTitle.setVisibility(View.GONE);
                listContainer.setVisibility(View.GONE);
                viewAllTitle.setVisibility(View.GONE);
            }
        }
    }

    public FrameLayout getSellerLotContainer() {
        return listContainer;
    }

    /**
     * An inner class rather than static, so item clicks can use this card's context.
     */
    private class SellerLotsListAdapter extends SourcedLotCardArrayAdapter {

        protected SellerLotsListAdapter(AppCompatActivity context) {
            super(context);
        }

        @Override
        public void onCardClicked(ILotCardView card, final Lot lot) {
            Timber.d("Image Clicked");

            Context context = LotCardSeller.this.getContext();
            // Opens the lot screen with the lot's id, its title and the source the base adapter
            // reports for that lot.
            context.startActivity(LotActivity.createIntent(context, lot.getId(), lot.getTitle(), getSource(lot)));
        }

        @Override
        protected int getLayoutId() {
            return R.layout.view_lot_card_seller_list_item;
        }

        @Override
        public void onReminderClicked(View view, ILotCardView cardView, Lot lot) {
            Timber.d("Reminder Clicked");

            // These keys identify the alert's source, view and lot id in the alert request.
            Map<String, String> reminderParams = new HashMap<>();

            reminderParams.put("alert[source]", THAnalyticsSource.SELLER.getSource());
            reminderParams.put("alert[view]", THAnalyticsView.LOT_MODAL.getView());
            reminderParams.put("alert[lot_id]", String.valueOf(lot.getId()));

            controller.setAlert(view, cardView, lot, getSource(lot), reminderParams);
        }
    }

    /**
     * Needs a lot to be set. Builds the base URL plus "/users/" and the user id, so id 42 gives
     * base + "/users/42", and opens it in a web view titled with the seller name.
     */
    private void openSellerPage() {
        if (readOnly) {
            return;
        }

        String url = THConfig.INSTANCE.getBaseUrl() + "/users/" + getLot().getUserId();
        getContext().startActivity(WebViewActivity.Companion.buildIntentForUrl(getContext(), url, getLot().getSellerName()));
    }
}
