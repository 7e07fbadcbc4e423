/*
 * Lists a payment summary's variations as radio buttons, tracks the chosen one's id and name, and
 * broadcasts them through VariationSelectedReceiver when the finish menu action is tapped.
 * newInstance puts the summary and an initial id and name into the arguments, which onCreate
 * copies into fields. onViewCreated adds a LotBoxFragment above the list once and then fills the
 * group. Each check change in the group overwrites the fields, so the finish action always sends
 * the latest choice.
 */
package com.tornerex.payflow;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tornerex.R;
import com.tornerex.fragments.BaseFragment;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.payflow.model.Variation;
import com.tornerex.receivers.VariationSelectedReceiver;
import com.tornerex.utils.AnalyticsUtil;

import java.util.List;

public class SelectVariationFragment extends BaseFragment
    implements RadioGroup.OnCheckedChangeListener {

  // Constants
  public static final String CLASS_NAME = SelectVariationFragment.class.getName();
  private static final String PARAM_PAYMENT_SUMMARY = CLASS_NAME + ".param.payment_summary";
  private static final String PARAM_SELECTED_VARIATION_ID = CLASS_NAME + ".param.selected_variation_id";
  private static final String PARAM_SELECTED_VARIATION_NAME = CLASS_NAME + ".param.selected_variation_name";

  // Views
  private RadioGroup variationGroup;

  // Other fields
  private String selectedVariationName;
  /**
   * Zero or below means no initial variation was passed; populateVariations then checks the first
   * button.
   */
  private long selectedVariationId;
  private PaymentSummary paymentSummary;

  public static SelectVariationFragment newInstance(PaymentSummary paymentSummary,
                                                    long initialVariationId,
                                                    String initialVariationName) {
    SelectVariationFragment fragment = new SelectVariationFragment();
    Bundle args = new Bundle();
    args.putString(PARAM_SELECTED_VARIATION_NAME, initialVariationName);
    args.putLong(PARAM_SELECTED_VARIATION_ID, initialVariationId);
    args.putParcelable(PARAM_PAYMENT_SUMMARY, paymentSummary);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this the menu callbacks below are not called for this fragment.
    setHasOptionsMenu(true);
    Bundle arguments = getArguments();
    // Without arguments the fields keep their defaults: id 0, name null and no summary.
    if (getArguments() != null) {
      paymentSummary = arguments.getParcelable(PARAM_PAYMENT_SUMMARY);
      selectedVariationId = arguments.getLong(PARAM_SELECTED_VARIATION_ID);
      selectedVariationName = arguments.getString(PARAM_SELECTED_VARIATION_NAME);
    }
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.select_variation_fragment, container, false);
    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getActivity().setTitle(R.string.select_variation);
    // Create the top part, unless the child manager restored it already
    if (getChildFragmentManager().findFragmentByTag(LotBoxFragment.TAG) == null) {
      getChildFragmentManager().a()
          .a(R.id.top_fragment_holder,
              LotBoxFragment.newInstance(paymentSummary, false, true),
              LotBoxFragment.TAG)
          .b();
    }
    // Looked up from the fragment's own view, after the child holder is set up.
    variationGroup = (RadioGroup) view.findViewById(R.id.variation_group);
    populateVariations();
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    MenuItem finishAction = menu.findItem(R.id.finish_action);
    // Prepare can run several times, so the menu is inflated only when the finish item is not
    // already present, which avoids duplicate items.
    if (finishAction == null) {
      getActivity().getMenuInflater().inflate(R.menu.select_variation_menu, menu);
      finishAction = menu.findItem(R.id.finish_action);
    }
    if (finishAction != null) {
      finishAction.setVisible(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.finish_action:
        // Sends whatever the last checked button set, or the initial values when nothing has been
        // checked.
        VariationSelectedReceiver.sendVariationSelected(getContext(), selectedVariationId, selectedVariationName);
        AnalyticsUtil.logVariationSelection("Success");
        break;
      case android.R.id.home:
        getActivity().onBackPressed();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Once any button is checked the fields come from it, so this logs Cancel only when nothing
    // was checked and no initial id or name was passed.
    if (selectedVariationId == 0 && selectedVariationName == null) {
      AnalyticsUtil.logVariationSelection("Cancel");
    }
  }

  public void populateVariations() {
    List<Variation> variations = paymentSummary.getVariations();
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // The listener is attached before the buttons are checked, so the initial check below also
    // fills the fields.
    variationGroup.setOnCheckedChangeListener(this);
    for (int i = 0; i < variations.size(); i++) {
      Variation variation = variations.get(i);
      RadioButton rb = (RadioButton) inflater.inflate(R.layout.variation_button, variationGroup, false);
      rb.setText(variation.getVariationName());
      rb.setTag(variation);
      rb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      variationGroup.addView(rb);
      // Example: variation ids 5 and 9 with an initial id of 9 check the second button; an initial
      // id of 0 checks the first, and the listener sets the id to 5.
      if (selectedVariationId <= 0 && i == 0) {
        // Nothing passed in, just check the first one
        rb.setChecked(true);
      } else if (selectedVariationId == variation.getVariationId()) {
        // Previously selected variation
        rb.setChecked(true);
      }
    }
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // The group reports -1 when its selection is cleared, and that leaves the previous choice in
    // place.
    if (checkedId >= 0) {
      View checkedView = group.findViewById(checkedId);
      Variation variation = (Variation) checkedView.getTag();
      selectedVariationName = variation.getVariationName();
      selectedVariationId = variation.getVariationId();
    }
  }
}
