/*
 * A screen for choosing a product variation from a radio list, shown with a lot-details box child
 * fragment and an optional sizing chart. onCreate reads the summary and the current selection from
 * the arguments. onViewCreated adds the box once, builds one radio button per variation, and shows
 * the chart only when the summary has a product. onCheckedChanged keeps the chosen id and name up
 * to date, and the Next menu item sends them out through VariationSelectedReceiver. Analytics
 * record the first opening of the screen and each Next tap.
 */
package com.tornerex.features.payflow;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tornerex.R;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.base.BaseFragment;
import com.tornerex.features.lots.widget.ProductSizeChartView;
import com.tornerex.features.payflow.model.PaymentSummary;
import com.tornerex.features.payflow.model.Variation;
import com.tornerex.receivers.VariationSelectedReceiver;
import com.tornerex.utils.AnalyticsUtil;

import java.util.List;

public class SelectVariationFragment extends BaseFragment
        implements RadioGroup.OnCheckedChangeListener {

    public static final String className = SelectVariationFragment.class.getName();
    private static final String paymentSummaryArgKey = className + ".param.payment_summary";
    private static final String selectedVariationIdArgKey = className + ".param.selected_variation_id";
    private static final String selectedVariationNameArgKey = className + ".param.selected_variation_name";

    private PaymentSummary paymentSummary;
    @Nullable
    private RadioGroup variationsGroup;
    private ProductSizeChartView sizingChart;

    /**
     * A value of zero or less means no variation was chosen, which makes populateVariations
     * preselect the first one.
     */
    private long selectedVariationId;
    private String selectedVariationName;

    public static SelectVariationFragment newInstance(PaymentSummary paymentSummary, long selectedId, String selectedName) {
        SelectVariationFragment fragment = new SelectVariationFragment();
        Bundle arguments = new Bundle();
        arguments.putString(selectedVariationNameArgKey, selectedName);
        arguments.putLong(selectedVariationIdArgKey, selectedId);
        arguments.putParcelable(paymentSummaryArgKey, paymentSummary);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onPrepareOptionsMenu and onOptionsItemSelected would not be called
        // for this fragment.
        setHasOptionsMenu(true);
        final Bundle args = getArguments();
        // When there are no arguments, the summary stays null, the id stays 0 and the name stays
        // null.
        if (getArguments() != null) {
            paymentSummary = args.getParcelable(paymentSummaryArgKey);
            selectedVariationId = args.getLong(selectedVariationIdArgKey);
            selectedVariationName = args.getString(selectedVariationNameArgKey);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_variation, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // Looked up by tag so a box already restored by the child fragment manager is not added a
        // second time.
        if (fm.findFragmentByTag(LotBoxFragment.CLASS_NAME) == null) {
            Fragment lotBoxFragment = LotBoxFragment.newInstance(paymentSummary, true, true);
            fm.beginTransaction()
                    .add(R.id.fragment_lot_details_box, lotBoxFragment, LotBoxFragment.CLASS_NAME)
                    .commit();
        }

        variationsGroup = (RadioGroup) view.findViewById(R.id.radio_variations);
        populateVariations();

        sizingChart = (ProductSizeChartView) view.findViewById(R.id.sizing_chart);
        // Without a product there are no sizing ratings, so the chart is hidden instead of left
        // empty.
        if (paymentSummary.getProduct() != null) {
            sizingChart.setSizingRatings(paymentSummary.getProduct().getSizingRatings());
        } else {
            sizingChart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null saved state means this is the first creation, so restoring after a configuration
        // change does not count as a new view.
        if (savedInstanceState == null) {
            THAnalytics.INSTANCE.track(
                    UserEventBuilder.create("user_variation_chooser")
                            .withLotId(paymentSummary.getLotId())
                            .withProperty("invoice_id", paymentSummary.getInvoiceId())
                            .build()
            );
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Activity activity = this.getActivity();
        if (activity == null) {
            AnalyticsUtil.logException(new RuntimeException("selectVariationFragment has no parent Activity"));
            return;
        }
        MenuItem nextButton = menu.findItem(R.id.action_next);
        // The menu is inflated only if the item is missing, so repeated prepare passes do not add
        // duplicate entries.
        if (nextButton == null) {
            activity.getMenuInflater().inflate(R.menu.select_variation, menu);
            nextButton = menu.findItem(R.id.action_next);
        }
        if (nextButton != null) {
            nextButton.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                getActivity().onBackPressed();
                return true;
            }
            case R.id.action_next: {
                THAnalytics.INSTANCE.track(
                        UserEventBuilder.create("user_variation_chooser_click")
                                .withLotId(paymentSummary.getLotId())
                                .withProperty("invoice_id", paymentSummary.getInvoiceId())
                                .build()
                );
                // Sends whatever id and name were last selected; if no button ever became checked,
                // these are still the values passed to newInstance.
                VariationSelectedReceiver.sendVariationSelected(getContext(), selectedVariationId, selectedVariationName);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    public void populateVariations() {
        List<Variation> variations = paymentSummary.getVariations();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The listener is set before any button is checked, so the setChecked calls below go
        // through onCheckedChanged and load the fields. Example: with no selection and variations
        // A(id 5) and B(id 9), A is checked and the fields become 5 and "A"; with selected id 9, B
        // is checked; with id 7, nothing is checked and the fields keep 7.
        variationsGroup.setOnCheckedChangeListener(this);
        for (int i = 0; i < variations.size(); ++i) {
            Variation variation = variations.get(i);

            RadioButton button = (RadioButton) inflater.inflate(R.layout.view_radio_button, variationsGroup, false);
            button.setText(variation.getName());
            button.setTag(variation);
            // The integer resource is used as a size in scaled pixels, which is the unit the
            // single-argument setTextSize uses.
            button.setTextSize(getResources().getInteger(R.integer.variation_text_size));
            button.setGravity(Gravity.START |
                    Gravity.LEFT |
                    Gravity.CENTER_VERTICAL);
            variationsGroup.addView(button);
            // If there is no currently selected variation, select the very first variation
            // in the list. If there is currently a selected variation, mark it as selected.
            if (selectedVariationId <= 0 && i == 0) {
                button.setChecked(true);
            } else if (selectedVariationId == variation.getVariationId()) {
                button.setChecked(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The checked id belongs to a button this group added, and its tag is the Variation that
        // populateVariations attached to it.
        View checkedButton = radioGroup.findViewById(i);
        Variation selectedVariation = (Variation) checkedButton.getTag();
        selectedVariationName = selectedVariation.getName();
        selectedVariationId = selectedVariation.getVariationId();
    }
}
