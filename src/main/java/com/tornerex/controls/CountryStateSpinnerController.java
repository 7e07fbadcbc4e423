/*
 * Drives a country spinner and the state input beside it on an address form. Depending on the
 * chosen country, the state input becomes a spinner of states, provinces or regions, or a
 * free-text field. currentCountry remembers that country as a code so setState can pick the
 * matching list. initAdapters must run before attach, and attach before setCountry or setState;
 * release drops every reference, after which both setup calls must run again.
 */
package com.tornerex.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.tornerex.R;
import com.tornerex.utils.CountryUtil;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.StateUtil;

public class CountryStateSpinnerController implements AdapterView.OnItemSelectedListener {

    private ArrayAdapter<String> countryAdapter;
    private ArrayAdapter<String> stateAdapter;

    private ArrayAdapter<String> provinceAdapter;

    private ArrayAdapter<String> regionAdapter;

    private Context context;
    private Spinner countrySpinner;
    private Spinner stateSpinner;
    private EditText stateEditText;

    /**
     * Country code from the last updateViews call; setState and the adapter swap checks in
     * updateViews compare against it.
     */
    private String currentCountry;


    public CountryStateSpinnerController() {
        super();
    }

    public void initAdapters(Activity activity) {
        context = activity;
        Resources resources = activity.getResources();
        countryAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.country_array));
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        stateAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.state_array));
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        provinceAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.province_array));
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        regionAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.countries_regions_array));
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Selects the user's country, or "UNITED STATES" when none is known, by its position in
     * country_array, then sets up the state input for that country.
     */
    public void attach(Spinner countrySpinner, Spinner stateSpinner, EditText stateEditText) {
        this.stateEditText = stateEditText;
        this.stateSpinner = stateSpinner;

        this.countrySpinner = countrySpinner;
        this.countrySpinner.setAdapter(countryAdapter);
        this.countrySpinner.setOnItemSelectedListener(this);

        String defaultCountry = LoggedInUtils.getUserCountry();
        if (TextUtils.isEmpty(defaultCountry)) {
            defaultCountry = "UNITED STATES";
        }
        this.countrySpinner.setSelection(countryAdapter.getPosition(defaultCountry));

        updateViews(defaultCountry);
    }

    public void release() {
        context = null;
        stateAdapter = null;
        countryAdapter = null;
        stateEditText = null;
        stateSpinner = null;
        provinceAdapter = null;
        countrySpinner = null;
        regionAdapter = null;
        currentCountry = null;
    }

    /**
     * Accepts either a code of up to three characters or a full name. Codes are turned into names
     * first because the spinner lists names; "US", for example, is mapped through
     * CountryUtil.getCountryName before getPosition is called.
     */
    public void setCountry(String country) {
        if (!TextUtils.isEmpty(country) && country.length() <= 3) {
            country = CountryUtil.getCountryName(context, country);
        }

        countrySpinner.setSelection(countryAdapter.getPosition(country));
        updateViews(country);
    }

    /**
     * State codes of up to three characters are turned into names first. Free-text mode wins;
     * otherwise the list used follows currentCountry, in the same order as updateViews: states,
     * then provinces, then regions.
     */
    public void setState(String state) {
        if (!TextUtils.isEmpty(state) && state.length() <= 3) {
            state = StateUtil.getStateName(context, state);
        }

        if (stateEditText.getVisibility() == View.VISIBLE) {
            stateEditText.setText(state);
        }
        else if (CountryUtil.hasStates(currentCountry)) {
            stateSpinner.setSelection(stateAdapter.getPosition(state));
        }
        else if (CountryUtil.hasProvinces(currentCountry)) {
            stateSpinner.setSelection(provinceAdapter.getPosition(state));
        }
        else if (CountryUtil.hasRegions(currentCountry)) {
            stateSpinner.setSelection(regionAdapter.getPosition(state));
        }
    }

    /**
     * Shows the state spinner with the first matching list (states before provinces before
     * regions), or the text field when the country has none. The adapter is replaced only when
     * country differs from currentCountry, so re-selecting the same country keeps the chosen
     * state.
     */
    private void updateViews(String country) {

        if (CountryUtil.hasStates(country)) {
            stateEditText.setVisibility(View.GONE);
            stateSpinner.setVisibility(View.VISIBLE);

            if (!country.equals(currentCountry)) {
                stateSpinner.setAdapter(stateAdapter);
            }
        }
        else if (CountryUtil.hasProvinces(country)) {
            stateEditText.setVisibility(View.GONE);
            stateSpinner.setVisibility(View.VISIBLE);

            if (!country.equals(currentCountry)) {
                stateSpinner.setAdapter(provinceAdapter);
            }
        }
        else if (CountryUtil.hasRegions(country)) {
            stateEditText.setVisibility(View.GONE);
            stateSpinner.setVisibility(View.VISIBLE);

            if (!country.equals(currentCountry)) {
                stateSpinner.setAdapter(regionAdapter);
            }
        }
        else {
            stateSpinner.setVisibility(View.GONE);
            stateEditText.setVisibility(View.VISIBLE);
        }

        // Names longer than three characters are stored as their code, so currentCountry holds a
        // code whether a name or a code came in.
        currentCountry = country.length() > 3 ? CountryUtil.getCountryCode(context, country) : country;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner holds names, so the selection is converted to a code before updateViews.
        String country = (String) parent.getItemAtPosition(position);
        updateViews(CountryUtil.getCountryCode(context, country));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // nothing
    }
}
