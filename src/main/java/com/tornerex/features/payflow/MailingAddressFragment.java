/*
 * Runs the form for adding or editing one mailing address, with optional street-address
 * autocomplete. Arguments built in newInstance decide the mode, and submitAddress validates the
 * fields, builds or updates the address and sends it through serviceManager behind a progress
 * dialog. The outcome comes back through onServiceResponseError or the two EventBus subscribers,
 * which dismiss the dialog, log analytics and go back, optionally setting an activity result
 * first. For autocomplete, the nested PlacesFilter fetches predictions that PlacesAdapter shows in
 * address1Field. Picking one clears the fields, requests place details and fills the fields on the
 * UI thread.
 */
package com.tornerex.features.payflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.textfield.TextInputLayout;
import androidx.fragment.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.PlacesOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.PlacesApi;
import com.google.maps.model.AddressComponent;
import com.google.maps.model.AddressComponentType;
import com.google.maps.model.PlaceDetails;
import com.tornerex.R;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.THInsightsManager;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.base.BaseFragment;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.base.dialog.ProgressDialogFragment;
import com.tornerex.features.payflow.model.MailingAddress;
import com.tornerex.features.payflow.model.PaymentSummary;
import com.tornerex.managers.AssetManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.CountryUtil;
import com.tornerex.utils.FormValidatorUtil;
import com.tornerex.utils.KeyboardUtil;
import com.tornerex.validator.FormValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MailingAddressFragment extends BaseFragment {

    /**
     * Used as the fragment tag by ManageAddressesActivity and as the prefix of the keys below.
     */
    public static final String CLASS_NAME = MailingAddressFragment.class.getName();
    /**
     * Argument that is true only when newInstance received a non-null address.
     */
    private static final String EDIT_MODE_KEY = CLASS_NAME + ".edit_mode";
    private static final String ALERT_DIALOG_TAG = CLASS_NAME + ".alert_dialog";

    private static final FormValidator validator = new FormValidator();

    static {
        validator.addValidator(R.id.full_name, FormValidatorUtil.requiredField());
        validator.addValidator(R.id.et_address1_add_mailing_address_activity, FormValidatorUtil.requiredField());
        validator.addValidator(R.id.et_city_add_mailing_address_activity, FormValidatorUtil.requiredField());
        validator.addValidator(R.id.et_state_add_mailing_address_activity, FormValidatorUtil.requiredField());
        validator.addValidator(R.id.et_zip_add_mailing_address_activity, FormValidatorUtil.requiredField());
    }

    private EditText fullNameField;
    private AutoCompleteTextView address1Field;
    private EditText address2Field;
    private EditText cityField;
    private EditText stateTextField;
    private Spinner countrySpinner;
    private Spinner stateSpinner;
    private EditText zipField;
    private TextInputLayout inputLayout;

    /**
     * Read from the arguments in onCreate; editMode switches submitAddress between update and add,
     * and noAddress controls the activity up-button call.
     */
    private boolean editMode;
    private boolean noAddress;
    /**
     * Holds the address passed in edit mode, or the one built by submitAddress in add mode;
     * onAddMailingAddress later looks it up in the returned list.
     */
    private MailingAddress mailingAddress;

    private PaymentSummary paymentSummary;

    private GeoDataClient geoDataClient;
    /**
     * Needs setContext (onAttach) before setup (onViewCreated), and is released in onDetach.
     */
    private CountryStateSpinnerController spinnerController = new CountryStateSpinnerController();

    /**
     * Both stay null unless the places setup in onActivityCreated runs, which is why onDestroyView
     * null-checks them.
     */
    private GeoApiContext geoApiContext;
    private PlacesAdapter placesAdapter;

    /**
     * Add mode: no address, and noAddress is false unless the extras carry that key.
     */
    public static MailingAddressFragment newInstance(Bundle extras) {
        return newInstance(null, false, extras);
    }

    /**
     * Extras are copied after no_address is put, so an extras value for that key wins, while
     * EDIT_MODE_KEY is put afterwards and always matches address != null. The extras also carry
     * should_finish and the payment summary read later.
     */
    public static MailingAddressFragment newInstance(MailingAddress address, boolean noAddress, Bundle extras) {
        Bundle args = new Bundle();
        MailingAddressFragment fragment = new MailingAddressFragment();
        args.putBoolean("no_address", noAddress);
        if (extras != null) {
            args.putAll(extras);
        }

        args.putBoolean(EDIT_MODE_KEY, address != null);

        if (address != null) {
            args.putParcelable("com.tornerex.new_mailing_address", address);
        }

        // Needed so onPrepareOptionsMenu is called and the save action can be shown.
        fragment.setHasOptionsMenu(true);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was made by newInstance, which always sets arguments.
        Bundle bundle = getArguments();
        editMode = bundle.getBoolean(EDIT_MODE_KEY, false);
        noAddress = bundle.getBoolean("no_address");
        // Null when the activity was started without a summary; every analytics call that uses it
        // checks for null first.
        paymentSummary = bundle.getParcelable(ManageAddressesActivity.EXTRA_PAYMENT_SUMMARY);

        if (bundle.containsKey("com.tornerex.new_mailing_address")) {
            mailingAddress = bundle.getParcelable("com.tornerex.new_mailing_address");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The controller takes an Activity, so this cast depends on the host being one.
        spinnerController.setContext((Activity) context);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_edit_mailing_address, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fullNameField = view.findViewById(R.id.full_name);
        address1Field = view.findViewById(R.id.et_address1_add_mailing_address_activity);
        address2Field = view.findViewById(R.id.et_address2_add_mailing_address_activity);
        cityField = view.findViewById(R.id.et_city_add_mailing_address_activity);
        stateTextField = view.findViewById(R.id.et_state_add_mailing_address_activity);
        countrySpinner = view.findViewById(R.id.sp_country_add_mailing_address_activity);
        stateSpinner = view.findViewById(R.id.sp_state_add_mailing_address_activity);
        zipField = view.findViewById(R.id.et_zip_add_mailing_address_activity);
        inputLayout = view.findViewById(R.id.text_input_layout);

        // IME "done" on the zip field submits the form, the same as the save action.
        zipField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitAddress();

                    return true;
                }

                return false;
            }
        });
        spinnerController.setup(inputLayout, countrySpinner, stateSpinner, stateTextField);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only on first creation, so the event is not tracked again after a configuration change.
        if (savedInstanceState == null && paymentSummary != null) {
            THAnalytics.INSTANCE.track(UserEventBuilder.create("user_new_shipping_address").withLotId(paymentSummary.getLotId())
                    .withProperty("invoice_id", paymentSummary.getInvoiceId()).build());
        }

        // Prefills the form; after a restore this is the address that onSaveInstanceState put into
        // the arguments.
        if (mailingAddress != null) {
            String state = mailingAddress.getState();
            String country = mailingAddress.getCountry();

            spinnerController.setCountry(country);
            spinnerController.setState(state);
            zipField.setText(mailingAddress.getZip());
            cityField.setText(mailingAddress.getCity());
            fullNameField.setText(mailingAddress.getName());
            address1Field.setText(mailingAddress.getAddress1());
            address2Field.setText(mailingAddress.getAddress2());
        }

        // With noAddress false, the activity's showingManageList becomes false and the up button
        // is updated to match.
        if ((getActivity() instanceof ManageAddressesActivity) && !noAddress) {
            ((ManageAddressesActivity) getActivity()).setHasAddresses(false);
        }

        // The web-service context does the place-details call and the GeoDataClient does
        // autocomplete. The country code is read once here and kept by the filter, so changing the
        // country spinner later does not change the autocomplete restriction.
        if (!AssetManager.isEnabled("google_places_api")) {
            geoApiContext = new GeoApiContext.Builder().apiKey(getString(R.string.google_places_api_key)).build();

            geoDataClient = Places.getGeoDataClient(getActivity(), new PlacesOptions.Builder().build());

            placesAdapter = new PlacesAdapter(getActivity(), spinnerController.getCountryCode(), geoDataClient);

            placesAdapter.setDropDownViewResource(R.layout.look_ahead_item);
            address1Field.setAdapter(placesAdapter);
            address1Field.setDropDownBackgroundResource(R.drawable.google_places_dropdown_bg);
            address1Field.setOnItemClickListener((adapterView, view, position, id) -> {
                onPlaceSelected(adapterView, view, position, id);
            });
        }
    }

    private void onPlaceSelected(AdapterView adapterView, View view, int position, long id) {
        // The place id comes from the adapter's current prediction buffer at the clicked position.
        final String placeId = ((PlacesAdapter) adapterView.getAdapter()).getPlaceId(position);

        // Fields are cleared before the request, so on failure they stay empty rather than holding
        // a mix of old and new values.
        clearAddressFields();

        // The callback is asynchronous. onResult disables the filter before posting the fill, so
        // setting address1 to the place name starts no new prediction query. fillFromPlaceDetails
        // turns the filter back on at its end.
        PlacesApi.placeDetails(geoApiContext, placeId).setCallback(new PendingResult.Callback<PlaceDetails>() {
            @Override
            public void onResult(PlaceDetails result) {
                AnalyticsUtil.log(UserEventBuilder.create("get_place_details").withProperty("is_success", true).build().getProperties().toString());
                placesAdapter.setFilterEnabled(false);
                // post runs the fill on the UI thread that owns the view.
                address1Field.post(() -> fillFromPlaceDetails(result));
            }

            @Override
            public void onFailure(Throwable e) {
                Timber.d(e, "Error getting place details");
                AnalyticsUtil.log(UserEventBuilder.create("get_place_details").withProperty("is_success", false).build().getProperties().toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The field is null before onViewCreated. The keyboard is requested 50 ms after resume for
        // the name field.
        if (fullNameField != null) {
            fullNameField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(fullNameField);
                }
            }, 50);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        KeyboardUtil.hideKeyboard(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored in the arguments, not in outState, because onCreate reads the address from the
        // arguments. In add mode this also keeps an address already built by submitAddress.
        if (mailingAddress != null) {
            getArguments().putParcelable("com.tornerex.new_mailing_address", mailingAddress);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The save item comes from the menu that the host activity inflates; it is shown only when
        // present.
        MenuItem shipping = menu.findItem(R.id.action_save);
        if (shipping != null) {
            shipping.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                submitAddress();

                return true;
            case android.R.id.home:
                getActivity().onBackPressed();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // Passing nulls releases the held prediction buffer and leaves the adapter with a count of
        // 0.
        if (placesAdapter != null) {
            placesAdapter.updatePredictions(null, null);
        }
        if (geoApiContext != null) {
            geoApiContext.shutdown();
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        spinnerController.release();
    }

    private void submitAddress() {
        // On failure, only a local-error event is tracked (when a summary exists); no request is
        // sent.
        if (validator.validate(this)) {
            String country = (String) countrySpinner.getSelectedItem();
            // The spinner holds display names, and the stored country is the ISO3 code derived
            // from the selected name.
            String countryCode = CountryUtil.instance.getIso3ByDisplayName(country);
            String state;

            // US, Canada and Australia take the state from the spinner; every other country uses
            // the free-text field.
            if (CountryUtil.instance.isUnitedStates(countryCode) || CountryUtil.instance.isCanada(countryCode)
                    || CountryUtil.instance.isAustralia(countryCode)) {
                state = (String) stateSpinner.getSelectedItem();
            } else {
                state = stateTextField.getText().toString();
            }

            // A leading dash marks the spinner's placeholder entry, so no state has been picked yet
            if (!state.startsWith("-")) {
                String name = fullNameField.getText().toString().trim();

                // Not cancelable. It is dismissed by showErrorDialog or by either EventBus
                // subscriber.
                showProgressDialog();

                // Edit mode changes the same object that was passed in and sends an update;
                // onUpdateMailingAddress handles the reply.
                if (editMode) {
                    mailingAddress.setName(name);
                    mailingAddress.setState(state);
                    mailingAddress.setCountry(countryCode);
                    mailingAddress.setZip(zipField.getText().toString());
                    mailingAddress.setCity(cityField.getText().toString());
                    mailingAddress.setAddress1(address1Field.getText().toString());
                    mailingAddress.setAddress2(address2Field.getText().toString());

                    serviceManager.updateMailingAddress(mailingAddress);
                } else {
                    if (paymentSummary != null) {
                        THAnalytics.INSTANCE.track(UserEventBuilder.create("user_new_shipping_address_click").withLotId(paymentSummary.getLotId())
                                .withProperty("invoice_id", paymentSummary.getInvoiceId()).build());
                        THInsightsManager.INSTANCE.logMessage("Shipping address click", paymentSummary.getTrackingIds());
                    }

                    // Add mode builds a new address and keeps it in the field; onAddMailingAddress
                    // handles the reply.
                    mailingAddress = MailingAddress.builder().withName(name).withState(state).withCity(cityField.getText().toString())
                            .withCountry(countryCode).withAddress1(address1Field.getText().toString()).withAddress2(address2Field.getText().toString())
                            .withZip(zipField.getText().toString()).build();

                    serviceManager.addMailingAddress(mailingAddress);
                }
            } else {
                // No state chosen yet, so the state spinner is opened for the user and nothing is
                // sent.
                stateSpinner.performClick();
            }
        } else if (paymentSummary != null) {
            THAnalytics.INSTANCE.track(UserEventBuilder.create("user_new_shipping_address_local_error").withLotId(paymentSummary.getLotId())
                    .withProperty("invoice_id", paymentSummary.getInvoiceId()).build());
        }
    }

    private void showProgressDialog() {
        ProgressDialogFragment.withMessageResId(R.string.progress_text).setProgressCancelable(false)
                .createAndShow(getChildFragmentManager(), ProgressDialogFragment.TAG);
    }

    private void dismissProgressDialog() {
        // Looked up by tag, so this does nothing when no progress dialog is showing.
        final DialogFragment progressDialogFragment = (DialogFragment) getChildFragmentManager()
                .findFragmentByTag(ProgressDialogFragment.TAG);
        if (progressDialogFragment != null) {
            progressDialogFragment.dismiss();
        }
    }

    @Override
    public void onServiceResponseError(@NonNull final UUID requestId, @NonNull final String requestTag,
            @NonNull final Parcelable error) {
        super.onServiceResponseError(requestId, requestTag, error);

        // The cast assumes every error delivered here is an ErrorResponse. Network errors get no
        // dialog from this method.
        final ErrorResponse errorResponse = (ErrorResponse) error;
        if (!errorResponse.isNetworkError()) {
            showErrorDialog(errorResponse);
        }
    }

    public void showErrorDialog(ErrorResponse errorResponse) {
        // Dismisses the progress dialog first, then logs. An exception is reported only for users
        // whose first-paid-lot value is empty. Finally it shows an alert with OK and "try again"
        // actions.
        dismissProgressDialog();

        if (paymentSummary != null) {
            THAnalytics.INSTANCE.track(UserEventBuilder.create("user_new_shipping_address_th_error").withLotId(paymentSummary.getLotId())
                    .withProperty("invoice_id", paymentSummary.getInvoiceId())
                    .withProperty("error_code", errorResponse.getHttpStatus())
                    .withProperty("is_network_error", errorResponse.isNetworkError())
                    .build());
        }

        THInsightsManager.INSTANCE.logError("Shipping address error: " + errorResponse.getError());

        if (TextUtils.isEmpty(UserManager.INSTANCE.getCurrentUser().getFirstLotPaidAt())) {
            AnalyticsUtil.logException(new RuntimeException(errorResponse.getMessage()));
        }

        AlertDialogFragment.newBuilder(null, errorResponse.getError()).setPositiveTextResId(R.string.ok)
                .setNegativeText(getString(R.string.dialog_action_try_again)).show(getChildFragmentManager(), ALERT_DIALOG_TAG);
    }

    /**
     * EventBus delivers this on the main thread; a single MailingAddress event means the update
     * finished, so the screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMailingAddress(MailingAddress address) {
        dismissProgressDialog();
        getActivity().onBackPressed();
    }

    /**
     * A list event follows a successful add.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddMailingAddress(List<MailingAddress> addresses) {
        dismissProgressDialog();

        if (paymentSummary != null) {
            THAnalytics.INSTANCE.track(UserEventBuilder.create("user_new_shipping_address_success").withLotId(paymentSummary.getLotId())
                    .withProperty("invoice_id", paymentSummary.getInvoiceId()).build());
        }

        THInsightsManager.INSTANCE.logMessage("Shipping address success");

        // should_finish reaches the arguments through the extras that the activity passes to
        // newInstance.
        if (getArguments().getBoolean("com.tornerex.should_finish", false)) {
            final Intent data = new Intent();

            int selection;
            ArrayList<MailingAddress> results = new ArrayList<>();

            if (editMode) {
                // indexOf uses MailingAddress.equals and gives -1 if no element matches.
                selection = addresses.indexOf(mailingAddress);
            } else {
                // The new address is taken to be last, e.g. 3 addresses give index 2; an empty
                // list gives -1.
                selection = (addresses.size() - 1);
            }

            results.addAll(addresses);
            data.putParcelableArrayListExtra("com.tornerex.mailing_ddresses", results);
            data.putExtra("com.tornerex.mailing_ddress_selection_index", selection);

            // The result is set before onBackPressed so the caller receives the list and index.
            getActivity().setResult(Activity.RESULT_OK, data);
        }

        getActivity().onBackPressed();
    }

    private void clearAddressFields() {
        zipField.setText("");
        cityField.setText("");
        address1Field.setText("");
        spinnerController.setState("");
    }

    /**
     * A component can carry several types, and each matching type writes its field. For example, a
     * component typed [LOCALITY, POLITICAL] sets the city, and POLITICAL matches no case. State
     * and country are set by their long names.
     */
    private void fillFromPlaceDetails(PlaceDetails details) {
        address1Field.setText(details.name);

        for (AddressComponent component : details.addressComponents) {
            for (AddressComponentType type : component.types) {
                switch (type) {
                    case POSTAL_CODE:
                        zipField.setText(component.longName);
                        break;
                    case LOCALITY:
                        cityField.setText(component.longName);
                        break;
                    case ADMINISTRATIVE_AREA_LEVEL_1:
                        spinnerController.setState(component.longName);
                        break;
                    case COUNTRY:
                        spinnerController.setCountry(component.longName);
                }
            }
        }

        KeyboardUtil.hideKeyboard(address1Field);
        placesAdapter.setFilterEnabled(true);
    }

    /**
     * Rows come from the prediction buffer, not from ArrayAdapter's own list, because getCount and
     * getItem are overridden; clear() in publishResults only empties the unused inner list.
     */
    private static class PlacesAdapter extends ArrayAdapter {

        private PlacesFilter placesFilter;
        /**
         * The adapter owns this buffer and releases it when it is replaced.
         */
        private AutocompletePredictionBufferResponse predictions;
        private String queryText;

        private PlacesAdapter(@NonNull Context context, String countryCode, GeoDataClient geoDataClient) {
            super(context, R.layout.look_ahead_item, android.R.id.text1);

            placesFilter = new PlacesFilter(countryCode, geoDataClient, this);
        }

        private void setFilterEnabled(boolean enabled) {
            placesFilter.enabled = enabled;
        }

        /**
         * Releases the previous buffer before replacing it; nulls clear the adapter.
         */
        private void updatePredictions(String query, AutocompletePredictionBufferResponse predictions) {
            if (this.predictions != null) {
                this.predictions.release();
            }

            this.predictions = predictions;
            this.queryText = query;
        }

        @Nullable
        @Override
        public Object getItem(int position) {
            return highlightPrediction(position);
        }

        // Bolds every occurrence of each query word in the prediction text
        @Nullable
        public SpannableStringBuilder highlightPrediction(int position) {
            // Both texts are lowercased with the default locale and the query is split on single
            // spaces, so repeated spaces give empty keys, which are skipped. Example: query "12
            // main" on "12 Main St, 12th Ave" bolds 0–2 and 12–14 for "12" and 3–7 for "main".
            String text = predictions.get(position).getFullText(null).toString();
            String[] query = queryText.toLowerCase(Locale.getDefault()).split(" ");
            String lowerText = text.toLowerCase(Locale.getDefault());

            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            int index;
            int textIdx;

            for (String key : query) {
                if (key.isEmpty()) {
                    continue;
                }
                textIdx = 0;

                // The search resumes after each match, so matches of one key never overlap.
                while ((index = lowerText.indexOf(key, textIdx)) >= 0) {
                    textIdx = index + key.length();
                    builder.setSpan(new StyleSpan(Typeface.BOLD), index, textIdx, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            return builder;
        }

        @Nullable
        public String getPlaceId(int position) {
            return predictions.get(position).getPlaceId();
        }

        @Override
        public int getCount() {
            // Zero when no buffer is held, so getItem and getPlaceId are not reached then.
            return predictions == null ? 0 : predictions.getCount();
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // AutoCompleteTextView uses this filter as the user types.
            return placesFilter;
        }

        private static class PlacesFilter extends Filter {

            /**
             * The country code given to the adapter, used as the autocomplete country restriction.
             */
            private String countryCode;
            private GeoDataClient geoDataClient;
            private PlacesAdapter adapter;
            /**
             * Switched by setFilterEnabled around filling from place details.
             */
            private boolean enabled = true;

            private PlacesFilter(String countryCode, GeoDataClient geoDataClient, PlacesAdapter adapter) {
                this.countryCode = countryCode;
                this.geoDataClient = geoDataClient;
                this.adapter = adapter;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                String query = null;

                if (constraint != null) {
                    query = constraint.toString();
                }

                // A disabled filter, null or empty text yields values null and count 0.
                if (enabled && !TextUtils.isEmpty(query)) {
                    // Predictions are limited to addresses in the country captured at
                    // construction.
                    Task<AutocompletePredictionBufferResponse> task = geoDataClient.getAutocompletePredictions(query, null,
                            new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).setCountry(this.countryCode).build()
                            );

                    try {
                        AutocompletePredictionBufferResponse results = Tasks.await(task);
                        AnalyticsUtil.log(UserEventBuilder.create("get_autocomplete_predictions")
                                .withProperty("results_count", results.getCount())
                                .withProperty("query_count", query.length())
                                .withProperty("is_success", true)
                                .build().getProperties().toString());

                        filterResults.values = results;
                        filterResults.count = results.getCount();
                    } catch (ExecutionException | InterruptedException e) {
                        Timber.d(task.getException(), "Error getting autocomplete predictions");
                        AnalyticsUtil.log(UserEventBuilder.create("get_autocomplete_predictions")
                                .withProperty("error_code", e.getMessage())
                                .withProperty("is_success", false)
                                .build().getProperties().toString());
                        filterResults.values = null;
                        filterResults.count = 0;
                    }
                } else {
                    filterResults.values = null;
                    filterResults.count = 0;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                String query = constraint != null ? constraint.toString() : null;

                adapter.setNotifyOnChange(false);
                adapter.clear();
                adapter.updatePredictions(query, (AutocompletePredictionBufferResponse) results.values);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
