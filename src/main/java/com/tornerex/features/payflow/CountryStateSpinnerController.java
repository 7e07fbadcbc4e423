/*
 * Drives a country spinner and a dependent state field, which is either a second spinner or a
 * free-text box. setContext must come before setup, because setup reads resources from the
 * context, builds four adapters and selects the current user's country. Every country change,
 * whether from setCountry or from a spinner selection, goes through updateFields. That method
 * records the country code and either attaches the US, Canada or Australia adapter to the state
 * spinner or shows the text box for any other country. The last state given to setState is kept
 * and reapplied after each country change, so it lands in whichever field is now showing.
 */
package com.tornerex.features.payflow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import com.google.android.material.textfield.TextInputLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.tornerex.R;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.utils.CountryUtil;
import com.tornerex.utils.StateUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Controller that initializes 2 spinners the country and state/region picker. Flexible enough to work when there is no state field as well
 *
 * Usage: call setContext() and then setup() to initialize fields
 */
public class CountryStateSpinnerController implements AdapterView.OnItemSelectedListener {

    private Context context;

    /**
     * Holds whatever was last passed to updateFields. That is an ISO3 code after a spinner
     * selection, or the raw argument of setup or setCountry, which may be a code or a display
     * name.
     */
    private String countryCode;
    /**
     * Raw value of the last setState call, before any code-to-name lookup; it is reapplied after
     * each country change.
     */
    private String state;

    private EditText stateText;
    private TextInputLayout stateLayout;

    private Spinner countrySpinner;
    private Spinner stateSpinner;

    private SpinnerAdapter countryAdapter;
    /**
     * Only one of stateAdapter, provinceAdapter and regionAdapter is attached to stateSpinner at a
     * time, chosen by country in updateFields.
     */
    private SpinnerAdapter stateAdapter;
    private SpinnerAdapter regionAdapter;
    private SpinnerAdapter provinceAdapter;

    /**
     * Set the context that the controller needs to initialize the adapters
     */
    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * Bind the controller to the views
     */
    public void setup(TextInputLayout stateLayout, Spinner countryPicker, Spinner statePicker, EditText stateText) {
        Resources res = context.getResources();

        this.stateText = stateText;
        this.stateLayout = stateLayout;
        this.stateSpinner = statePicker;
        this.countrySpinner = countryPicker;

        // Null when no user is signed in or the user has no country.
        String defaultCountry = UserManager.INSTANCE.getCurrentUser() != null ? UserManager.INSTANCE.getCurrentUser().getCountry() : null;
        // The country adapter lists display names, so positions in the country spinner are looked
        // up by name, not by code.
        countryAdapter = new SpinnerAdapter(context, R.layout.item_spinner, android.R.id.text1, CountryUtil.instance.getCountryNames(), countrySpinner, R.string.text_country);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        stateAdapter = new SpinnerAdapter(context, R.layout.item_spinner, android.R.id.text1, res.getStringArray(R.array.states_array), stateSpinner, R.string.text_state);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        provinceAdapter = new SpinnerAdapter(context, R.layout.item_spinner, android.R.id.text1, res.getStringArray(R.array.province_array), stateSpinner, R.string.text_state);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        regionAdapter = new SpinnerAdapter(context, R.layout.item_spinner, android.R.id.text1, res.getStringArray(R.array.region_array), statePicker, R.string.text_state);
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        countryPicker.setAdapter(countryAdapter);
        // The listener is attached before setSelection so the selection also reaches
        // onItemSelected, which reruns updateFields with the ISO3 code of the chosen name.
        countryPicker.setOnItemSelectedListener(this);

        // getPosition matches the user's country against the display names; a value that is not in
        // the list gives -1.
        countryPicker.setSelection(countryAdapter.getPosition(defaultCountry));

        // Runs the field switch immediately so the state field is set up before any selection
        // callback arrives.
        updateFields(defaultCountry);
    }

    /**
     * Call this method to release the views and adapters held by the controller
     * Once the adapters are released, the controller is basically broken
     */
    public void release() {
        // Every field except state is cleared. Calling setCountry, setState or getCountryCode
        // afterwards throws NullPointerException until setContext and setup run again.
        context = null;
        stateAdapter = null;
        countryAdapter = null;
        stateText = null;
        stateSpinner = null;
        provinceAdapter = null;
        stateLayout = null;
        countrySpinner = null;
        regionAdapter = null;

        countryCode = null;
    }

    /**
     * Set the country to the given country. Auto-updates and selects the correct spinner item
     */
    public void setCountry(String country) {
        // A value of three characters or fewer is treated as an ISO3 code and turned into the
        // display name that the country adapter holds. A longer value is taken as a display name
        // and passes through unchanged.
        String countryName = country.length() <= 3 ? CountryUtil.instance.getDisplayNameByIso3(country) : country;

        countrySpinner.setSelection(countryAdapter.getPosition(countryName));
        // updateFields gets the raw argument, not the display name, so countryCode keeps the form
        // the caller gave.
        updateFields(country);
        // Reapplies the stored state to whichever state field the new country uses.
        setState(state);
    }

    /**
     * Set the state to the given state. Auto-updates and selects the correct spinner item.
     */
    public void setState(String state) {
        // The raw value is stored before the lookup, so each later reapplication repeats the same
        // code-to-name conversion.
        this.state = state;
        // A short value such as a two-letter code is expanded through StateUtil to the full name
        // the state arrays hold. Empty or null values skip the lookup.
        if (!TextUtils.isEmpty(state) && state.length() <= 3) {
            state = StateUtil.lookupState(context, state);
        }

        // The text box wins whenever it is visible. Otherwise the item is chosen from the adapter
        // that updateFields attached for the current country, and nothing is set for any other
        // case.
        if (stateText.getVisibility() == View.VISIBLE) {
            stateText.setText(state);
        } else if (CountryUtil.instance.isUnitedStates(countryCode)) {
            stateSpinner.setSelection(stateAdapter.getPosition(state));
        } else if (CountryUtil.instance.isCanada(countryCode)) {
            stateSpinner.setSelection(provinceAdapter.getPosition(state));
        } else if (CountryUtil.instance.isAustralia(countryCode)) {
            stateSpinner.setSelection(regionAdapter.getPosition(state));
        }
    }

    /**
     * Update the fields based on the given country code. Will enable/disable and show/hide specific layouts based off of the country code.
     */
    private void updateFields(String pCountryCode) {
        this.countryCode = pCountryCode;
        // Reset on every call so the number-only input type from the US branch does not carry over
        // to other countries.
        stateLayout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT); // Set the default input type
        if (CountryUtil.instance.isUnitedStates(countryCode)) {
            // Clears the free-text box as it is hidden, so old typed text does not linger once a
            // spinner is in use.
            stateText.setText("");
            stateLayout.setHint(stateLayout.getContext().getString(R.string.text_zip_code));
            stateLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER); // Numbers only
            stateSpinner.setAdapter(stateAdapter);

            stateText.setVisibility(View.GONE);
            stateSpinner.setVisibility(View.VISIBLE);
        } else if (CountryUtil.instance.isCanada(countryCode)) {
            stateText.setText("");
            stateText.setVisibility(View.GONE);
            stateLayout.setHint(stateLayout.getContext().getString(R.string.text_province));
            stateSpinner.setAdapter(provinceAdapter);
            stateSpinner.setVisibility(View.VISIBLE);
        } else if (CountryUtil.instance.isAustralia(countryCode)) {
            stateText.setText("");
            stateText.setVisibility(View.GONE);
            stateLayout.setHint(stateLayout.getContext().getString(R.string.text_province));
            stateSpinner.setVisibility(View.VISIBLE);
            stateSpinner.setAdapter(regionAdapter);
        } else {
            stateLayout.setHint(stateLayout.getContext().getString(R.string.text_province));
            stateSpinner.setVisibility(View.GONE);
            stateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets the country code based on the country that has been entered
     */
    public String getCountryCode() {
        // A short value is taken as an ISO3 code and goes from code to English name to country
        // code; a longer value is taken as a name. Throws NullPointerException if no country was
        // ever set.
        if (countryCode.length() <= 3) {
            return CountryUtil.instance.getCountryCodeByName(CountryUtil.instance.getEnglishNameByIso3(countryCode));
        }
        return CountryUtil.instance.getCountryCodeByName(countryCode);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Items are display names. They are converted to ISO3 before updateFields, so countryCode
        // holds a code after any user selection.
        String country = (String) adapterView.getItemAtPosition(i);

        updateFields(CountryUtil.instance.getIso3ByDisplayName(country));
        // A null state is skipped, leaving the newly shown field as updateFields left it.
        if (state != null) {
            setState(state);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * ArrayAdapter whose views show a hint and open the spinner when clicked
     */
    private static class SpinnerAdapter extends ArrayAdapter<String> {

        @StringRes private int hintRes;
        @IdRes private int textViewId;
        /**
         * The spinner that this adapter's item views open when tapped.
         */
        private Spinner spinner;

        public SpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull String[] objects, Spinner spinner, @StringRes int hintRes) {
            // Arrays.asList gives a fixed-size list, so adding or removing items through this
            // adapter throws UnsupportedOperationException.
            this(context, resource, textViewResourceId, Arrays.asList(objects), spinner, hintRes);
        }

        public SpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull List<String> objects, Spinner spinner, @StringRes int hintRes) {
            super(context, resource, textViewResourceId, objects);
            this.textViewId = textViewResourceId;
            this.hintRes = hintRes;
            this.spinner = spinner;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);

            // The view with textViewId in the item layout must be an EditText, or this assignment
            // throws ClassCastException.
            EditText hintView = convertView.findViewById(textViewId);

            // Tapping the text opens the spinner's dropdown through performClick.
            hintView.setOnClickListener(SpinnerAdapter.this::openSpinner);

            // The hint shows while the item text is empty.
            hintView.setHint(hintRes);

            return convertView;
        }

        private void openSpinner(View view) {
            spinner.performClick();
        }
    }
}
