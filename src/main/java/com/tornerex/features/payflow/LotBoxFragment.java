/*
 * Shows one lot's product summary, with name, estimated delivery, seller and square image, plus an
 * optional link that opens the lot screen. The payment summary and two display flags travel in the
 * argument bundle built by newInstance and are read back in onCreate; setPaymentSummary can
 * replace the summary later. Views are bound on every onResume rather than in onCreateView, so a
 * summary set after creation appears the next time the fragment resumes.
 */
package com.tornerex.features.payflow;

import androidx.databinding.DataBindingUtil;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.R;
import com.tornerex.analytics.THAnalyticsSource;
import com.tornerex.databinding.FragmentLotBoxBinding;
import com.tornerex.features.lots.LotActivity;
import com.tornerex.features.payflow.model.PaymentSummary;
import com.tornerex.features.payflow.model.Product;
import com.tornerex.utils.AnalyticsUtil;

public class LotBoxFragment extends Fragment {

    public static final String CLASS_NAME = "com.tornerex.features.payflow.LotBoxFragment";
    /**
     * Argument keys are prefixed with the class name to keep them distinct inside the bundle.
     */
    private static final String ARG_PAYMENT_SUMMARY = CLASS_NAME + ".arg.payment_summary";
    private static final String ARG_SHOW_SELLER = CLASS_NAME + ".arg.show_seller";
    private static final String ARG_LOT_LINK = CLASS_NAME + ".arg.lot_link";

    private PaymentSummary paymentSummary;
    private boolean showSeller;
    private boolean showLotLink;

    private FragmentLotBoxBinding binding;

    @NonNull
    public static LotBoxFragment newInstance(PaymentSummary pPaymentSummary, boolean showLotLink, boolean showSeller) {
        // A null summary is only logged; the fragment is still built, and it later skips binding.
        if (pPaymentSummary == null) {
            AnalyticsUtil.logException(new RuntimeException("Null payment summary was passed"));
        }

        LotBoxFragment fragment = new LotBoxFragment();
        Bundle bundle = new Bundle();
        // Stored as a Parcelable so the summary survives fragment re-creation through the
        // arguments bundle.
        bundle.putParcelable(ARG_PAYMENT_SUMMARY, pPaymentSummary);
        bundle.putBoolean(ARG_SHOW_SELLER, showSeller);
        bundle.putBoolean(ARG_LOT_LINK, showLotLink);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the summary stays null and both flags stay false, so nothing gets
        // bound.
        if (args != null) {
            paymentSummary = args.getParcelable(ARG_PAYMENT_SUMMARY);
            showSeller = args.getBoolean(ARG_SHOW_SELLER);
            showLotLink = args.getBoolean(ARG_LOT_LINK);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        binding = DataBindingUtil.inflate(pInflater, R.layout.fragment_lot_box, pContainer, false);
        // Whether the link is visible is decided later, in bindProduct, from showLotLink.
        binding.lotLink.setOnClickListener(this::onLotClick);
        return binding.getRoot();
    }

    private void onLotClick(View v) {
        openLot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on each resume picks up a summary swapped in through setPaymentSummary.
        if (paymentSummary != null) {
            bindProduct();
        }
    }

    private void openLot() {
        // Uses the summary's lot id and product name, so paymentSummary and its product must be
        // non-null when the link is tapped.
        startActivity(LotActivity.createIntentWithOptions(getActivity(), paymentSummary.getLotId(), paymentSummary.getProduct().getName(), null, THAnalyticsSource.VARIATION_PICKER.getSource(), true));
    }

    private void bindProduct() {
        if (paymentSummary == null || paymentSummary.getProduct() == null) {
            return;
        }

        Product product = paymentSummary.getProduct();

        binding.lotLink.setVisibility(showLotLink ? View.VISIBLE : View.GONE);

        // An empty name leaves whatever text the view already has.
        if (!TextUtils.isEmpty(product.getName())) {
            binding.txtProductName.setText(product.getName());
        }

        // Label and value are hidden or shown together, so a label never appears without its
        // value.
        if (TextUtils.isEmpty(product.getEstimatedDelivery())) {
            binding.txtEstimatedDelivery.setVisibility(View.GONE);
            binding.lblEstimatedDelivery.setVisibility(View.GONE);
        } else {
            binding.txtEstimatedDelivery.setVisibility(View.VISIBLE);
            binding.lblEstimatedDelivery.setVisibility(View.VISIBLE);
            binding.txtEstimatedDelivery.setText(product.getEstimatedDelivery());
        }

        // The seller appears only when it is non-empty and the caller asked for it through
        // showSeller.
        if (TextUtils.isEmpty(product.getSeller()) || !showSeller) {
            binding.txtSeller.setVisibility(View.GONE);
            binding.lblSeller.setVisibility(View.GONE);
        } else {
            binding.txtSeller.setVisibility(View.VISIBLE);
            binding.txtSeller.setText(product.getSeller());
            binding.lblSeller.setVisibility(View.VISIBLE);
        }

        // Loads the square image with a placeholder drawable. An empty URL leaves the image view
        // unchanged.
        if (!TextUtils.isEmpty(product.getImage().getSquare())) {
            binding.imgProduct.loadImage(product.getImage().getSquare(), R.drawable.lot_placeholder);
        }

    }

    public void setPaymentSummary(@NonNull PaymentSummary pInvoice) {
        // A null argument is logged and the current summary is kept.
        if (pInvoice != null) {
            paymentSummary = pInvoice;
        } else {
            AnalyticsUtil.logException(new RuntimeException("Null invoice passed to fragment"));
        }
    }

}
