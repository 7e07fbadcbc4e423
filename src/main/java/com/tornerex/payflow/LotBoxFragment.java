/*
 * Shows one product from a PaymentSummary: its name, an optional estimated delivery, an optional
 * seller, an image and an optional link to its lot. newInstance packs the summary and two flags
 * into the arguments and onCreate unpacks them. onCreateView looks up the views and onResume fills
 * them, so the views are populated only once the fragment resumes. Tapping the link opens
 * LotActivity for the summary's lot.
 */
package com.tornerex.payflow;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tornerex.Config;
import com.tornerex.R;
import com.tornerex.activities.LotActivity;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.payflow.model.Product;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.ImageUtils;

public class LotBoxFragment extends Fragment {

    public static final String TAG = LotBoxFragment.class.getName();

    /**
     * Keys are prefixed with the class name so they do not clash with other entries in the
     * arguments bundle.
     */
    private static final String ARG_PAYMENT_SUMMARY = TAG + ".arg.payment_summary";

    private static final String ARG_SHOW_SELLER = TAG + ".arg.show_seller";

    private static final String ARG_LOT_LINK = TAG + ".arg.lot_link";

    private PaymentSummary paymentSummary;

    private boolean showSeller;

    private ImageView productImage;

    private TextView titleView;

    private TextView descriptionView;

    private TextView descriptionLabel;

    private TextView sellerView;

    private TextView sellerLabel;

    private TextView lotLinkView;

    private boolean showLotLink;

    /**
     * A null summary is only logged; the fragment is still built and onResume then skips binding.
     */
    public static LotBoxFragment newInstance(PaymentSummary paymentSummary, boolean showLotLink, boolean showSeller) {

        if (paymentSummary == null) {
            AnalyticsUtil.b("Null payment summary was passed");
        }
        LotBoxFragment fragment = new LotBoxFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT_SUMMARY, paymentSummary);
        args.putBoolean(ARG_SHOW_SELLER, showSeller);
        args.putBoolean(ARG_LOT_LINK, showLotLink);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the summary stays null and both flags stay false.
        if (args != null) {
            paymentSummary = args.getParcelable(ARG_PAYMENT_SUMMARY);
            showSeller = args.getBoolean(ARG_SHOW_SELLER);
            showLotLink = args.getBoolean(ARG_LOT_LINK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views are kept in fields because bindProduct fills them later, from onResume.
        View v = inflater.inflate(R.layout.fragment_lot_box, container, false);

        descriptionLabel = (TextView) v.findViewById(R.id.product_estimated_delivery_label);
        descriptionView = (TextView) v.findViewById(R.id.product_estimated_delivery);
        sellerLabel = (TextView) v.findViewById(R.id.product_seller_label);
        titleView = (TextView) v.findViewById(R.id.product_name);
        titleView = (TextView) v.findViewById(R.id.product_name);
        sellerView = (TextView) v.findViewById(R.id.product_seller);
        productImage = (ImageView) v.findViewById(R.id.product_image);
        lotLinkView = (TextView) v.findViewById(R.id.product_lot_link);

        lotLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLot();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binding on each resume also picks up a summary set through setPaymentSummary since the
        // last resume.
        if (paymentSummary != null) {
            bindProduct();
        }
    }

    /**
     * Needs a summary with a product; passes the lot id as text, the product name, the string
     * order and 0 to LotActivity.startLot.
     */
    final void openLot() {

        LotActivity.startLot(
                getActivity(),
                null,
                String.valueOf(paymentSummary.getLotId()),
                paymentSummary.getProduct().getName(),
                "order",
                0);
    }

    private void bindProduct() {

        if (paymentSummary == null || paymentSummary.getProduct() == null) {
            return;
        }

        Product product = paymentSummary.getProduct();

        // The link's visibility is set only here, so it keeps the layout default until a summary
        // is bound.
        lotLinkView.setVisibility(showLotLink ? View.VISIBLE : View.GONE);

        // An empty name leaves whatever title text was already shown.
        if (!TextUtils.isEmpty(product.getName())) {
            titleView.setText(product.getName());
        }
        // Delivery label and value are hidden or shown together; seller and its label likewise,
        // with the seller needing both non-empty text and showSeller.
        if (TextUtils.isEmpty(product.getEstimatedDelivery())) {
            descriptionView.setVisibility(View.GONE);
            descriptionLabel.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionLabel.setVisibility(View.VISIBLE);
            descriptionView.setText(product.getEstimatedDelivery());
        }
        if (!TextUtils.isEmpty(product.getSeller()) && showSeller) {
            sellerView.setVisibility(View.VISIBLE);
            sellerView.setText(product.getSeller());
            sellerLabel.setVisibility(View.VISIBLE);
        } else {
            sellerView.setVisibility(View.GONE);
            sellerLabel.setVisibility(View.GONE);
        }

        // Picasso loads into productImage only when product.getImage().a() is non-empty;
        // getImage() itself must not be null.
        if (!TextUtils.isEmpty(product.getImage().a())) {
            Picasso.a(getActivity())
                .a(product.getImage().a())
                .a(ImageUtils.a())
                .b()
                .a(R.drawable.placeholder)
                .a(productImage);
        }
    }

    /**
     * Only replaces the field: nothing is redrawn until the next onResume, and the arguments are
     * not updated, so a recreated fragment reads the summary given to newInstance. A null throws
     * in debug builds and is only logged otherwise, keeping the old summary.
     */
    public void setPaymentSummary(PaymentSummary paymentSummary) {

        if (paymentSummary != null) {
            this.paymentSummary = paymentSummary;
        } else {
            if (Config.isDebug()) {
                throw new RuntimeException("Payment summary shouldn't be a null");
            } else {
                AnalyticsUtil.b("Null invoice passed to fragment");
            }
        }
    }
}
