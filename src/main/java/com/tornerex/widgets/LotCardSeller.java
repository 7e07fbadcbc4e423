/*
 * Seller section of a lot page: shows the seller's name and positive-feedback count, a horizontal
 * strip of the seller's other lots, and opens the seller's web page when the name or the view-all
 * control is tapped. onFinishInflate binds the views and sets up the strip. setContext then
 * creates the adapter with the owning fragment, which also starts the web page later. setSource
 * and setLots must follow, in that order, because setLots hands the stored source to the adapter
 * and does nothing while no adapter exists.
 */
package com.tornerex.widgets;

import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.activities.LotActivity;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.adapters.SourcedLotCardArrayAdapter;
import com.tornerex.fragments.LotDetailsFragment;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.models.Lot;
import com.tornerex.network.Hosts;
import com.tornerex.services.rest.RestServiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotCardSeller extends LotCardBaseNew {

    /**
     * Package-private so the view injector can assign it, as with the two fields below.
     */
    RecyclerView sellerLotList;

    FrameLayout sellerLotContainer;

    ProgressBar progressBar;

    private SellerLotsListAdapter lotsAdapter;

    protected TextView sellerNameView;
    protected TextView sellerFeedbackView;
    private LotDetailsFragment fragment;
    private String source;

    public LotCardSeller(Context context) {
        super(context);
    }

    public LotCardSeller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotCardSeller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_lot_card_seller_new;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the three view fields and the two click handlers, which the list setup below needs
        // because it uses sellerLotList.
        ButterKnife.inject(this);
        sellerNameView = (TextView) findViewById(R.id.seller_name);
        sellerFeedbackView = (TextView) findViewById(R.id.seller_feedback);
        // Horizontal and not reversed; the spacing between items comes from the
        // seller_lots_divider dimension.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        SpacesItemDecoration dividerItemDecoration = new SpacesItemDecoration(getContext(), R.dimen.seller_lots_divider);

        sellerLotList.addItemDecoration(dividerItemDecoration);
        sellerLotList.setHasFixedSize(true);
        sellerLotList.setLayoutManager(manager);
    }

    @Override
    protected void updateContent() {
        Lot lot = getLot();
        if (lot != null) {
            if (sellerNameView != null) {
                sellerNameView.setText(getLot().getSellerName());
            }

            // A null count is treated as zero. The text is set only for a positive count: 12 is
            // formatted into lot_details_seller_feedback, while 0 leaves the view's text as it
            // was.
            long numberOfFeedbacks = lot.getSellerPositiveFeedbackCount() == null ? 0 : lot.getSellerPositiveFeedbackCount();
            if (sellerFeedbackView != null && numberOfFeedbacks > 0) {
                sellerFeedbackView.setText(getContext().getString(R.string.lot_details_seller_feedback, numberOfFeedbacks));
            }
        }
    }

    public void setContext(LotDetailsFragment context) {
        this.fragment = context;
        // The fragment is both the source of the activity and the adapter's response handler; the
        // cast requires that activity to be an AppCompatActivity.
        lotsAdapter = new SellerLotsListAdapter((AppCompatActivity) context.getActivity(), this.fragment);
        sellerLotList.setAdapter(lotsAdapter);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLots(List<Lot> lots) {
        if (lotsAdapter != null) {
            lotsAdapter.addLots(lots, source);
            // The count is checked after addLots, so the section hides only when the adapter
            // reports zero items; otherwise the list shows and the progress bar goes away.
            if (lotsAdapter.getItemCount() == 0) {
                sellerLotContainer.setVisibility(GONE);
            } else {
                sellerLotContainer.setVisibility(VISIBLE);
                sellerLotList.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
            }
        }
    }

    @Override
    protected int getTitleIconResId() {
        return R.drawable.sellerbtn;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.lot_details_seller);
    }

    public FrameLayout getSellerLotContainer() {
        return sellerLotContainer;
    }

    public void onViewAllClicked() {
        openSellerPage();
    }

    public void onSellerNameClicked() {
        openSellerPage();
    }

    private void openSellerPage() {
        // Needs a bound lot and a prior setContext. The URL is the HTTPS base plus users/ and the
        // seller's user id, and it is passed along with the seller name.
        String url = Hosts.getHttpsBaseUrl() + "users/" + getLot().getUserId();
        fragment.startActivity(WebViewActivity.createIntent(fragment.getActivity(), url, getLot().getSellerName()));
    }

    /**
     * Adapter for the seller's lots; context, cardController and getSource come from the parent
     * adapter class.
     */
    class SellerLotsListAdapter extends SourcedLotCardArrayAdapter {
        protected SellerLotsListAdapter(AppCompatActivity context, RestServiceManager.ServiceResponseHandler responseHandler) {
            super(context, responseHandler);
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.view_lot_card_seller_list_item;
        }

        @Override
        public void onReminderClick(ILotCardView lotCard, Lot lot) {
            // A tap on an item's reminder button opens that lot's page, passing the source from
            // getSource.
            context.startActivity(LotActivity.createIntent(context, null, lot.getId(), lot.getTitle().toString(), getSource(lot), 0, false));
        }

        @Override
        public void onLotClick(ILotCardView lotCard, Lot lot) {
            // A whole-item tap toggles the lot's alert. The request is tagged with storefront-lots
            // as both source and view, plus the lot id.
            Map<String, String> alertExtras = new HashMap<>();
            alertExtras.put("alert[source]", "storefront-lots");
            alertExtras.put("alert[view]", "storefront-lots");
            alertExtras.put("alert[lot_id]", lot.getId());
            cardController.toggleAlert(lotCard, lot, getSource(lot), alertExtras);
        }
    }
}
