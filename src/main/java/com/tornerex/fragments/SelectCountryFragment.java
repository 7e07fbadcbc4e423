/*
 * Onboarding step that lists countries from a string-array resource in a spinner and preselects
 * the entry matching the device locale. When continue is tapped, it hands the chosen country's
 * text to the OnboardingController host. The controller is taken from the activity in onAttach and
 * cleared in onDetach.
 */
package com.tornerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.controls.OnboardingController;
import com.tornerex.utils.AnalyticsUtil;

import java.util.Arrays;

public class SelectCountryFragment extends BaseFragment {

    private OnboardingController controller;

    // Bound by SelectCountryFragment$$ViewInjector
    Spinner countrySpinner;

    public static SelectCountryFragment newInstance() {
        return new SelectCountryFragment();
    }

    @Override public View createView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_country, container, false);
        ButterKnife.inject(this, view);

        String[] countryArray = getResources().getStringArray(R.array.country_list);
        // Country name of the configured locale, compared below as an exact string against the
        // resource entries.
        String countryStr = getResources().getConfiguration().locale.getDisplayCountry();

        countrySpinner.setAdapter(ArrayAdapter.createFromResource(getActivity(),
                R.array.country_list, R.layout.item_dropdown_generic_spinner));

        // indexOf returns -1 when no entry equals the name exactly, and the spinner then stays on
        // its first item.
        int countryPos = Arrays.asList(countryArray).indexOf(countryStr);
        if (countryPos != -1) {
            countrySpinner.setSelection(countryPos);
        }

        return view;
    }

    public void onContinueClicked() {
        if (controller != null) {
            // Sends the selected item's text; with no controller attached, the tap is ignored.
            controller.onCountrySelected(countrySpinner.getSelectedItem().toString());
        }
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            controller = (OnboardingController) activity;
        } catch (ClassCastException exception) {
            AnalyticsUtil.logException(exception);
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        controller = null;
    }
}
