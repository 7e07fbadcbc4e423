/*
 * Shows a shipping-address form for a host activity that must implement EXShippingAddressListener,
 * which supplies the payment summary and the address being edited, and receives the results. On
 * submit the form is validated and the country name is turned into an ISO code. Then either the
 * selected address is updated in place and saved, or a new address is built and sent, both through
 * EXAddShippingAddressViewModel, whose LiveData results go back to the listener. When the
 * google_places_api flag is on, the first address line gets an autocomplete dropdown from
 * PlacesAdapter. Picking a suggestion fetches place details and fills zip, city, state and
 * country, with the adapter's filter paused so that filling the text does not start a new search.
 */
package com.tornerex.experiment.checkout.address

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Filter
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse
import com.google.android.gms.location.places.GeoDataClient
import com.google.android.gms.location.places.Places
import com.google.android.gms.location.places.PlacesOptions
import com.google.android.gms.tasks.Tasks
import com.google.maps.GeoApiContext
import com.google.maps.PendingResult
import com.google.maps.PlacesApi
import com.google.maps.model.AddressComponentType
import com.google.maps.model.PlaceDetails
import com.tornerex.R
import com.tornerex.analytics.THAnalytics
import com.tornerex.analytics.THInsightsManager
import com.tornerex.analytics.UserEventBuilder
import com.tornerex.api.TornerexAPI
import com.tornerex.api.repository.PaymentRepository
import com.tornerex.features.payflow.CountryStateSpinnerController
import com.tornerex.features.payflow.model.MailingAddress
import com.tornerex.features.payflow.model.PaymentSummary
import com.tornerex.managers.AssetManager
import com.tornerex.utils.AnalyticsUtil
import com.tornerex.utils.CountryUtil
import com.tornerex.utils.FormValidatorUtil
import com.tornerex.utils.KeyboardUtil
import com.tornerex.validator.FormValidator
import kotlinx.android.synthetic.main.ex_fragment_add_shipping_address.*
import timber.log.Timber
import java.util.Locale
import java.util.concurrent.ExecutionException

class EXAddShippingAddressFragment : Fragment() {
    /**
     * Set in onAttach; every lifecycle step after that reads it, so the host must implement the
     * interface or attaching fails.
     */
    private lateinit var listener: EXShippingAddressListener

    private val countryStateController = CountryStateSpinnerController()
    private val formValidator = FormValidator()
    /**
     * Filled from the listener in onViewCreated; when it stays null, the analytics events that
     * need lot and invoice ids are skipped.
     */
    private var paymentSummary: PaymentSummary? = null
    /**
     * Holds the address being edited, taken from the listener. On submit it is either changed in
     * place or replaced by a newly built address.
     */
    private var mailingAddress: MailingAddress? = null
    /**
     * These three are set only when the Places feature flag is on and an activity is present, so
     * code that uses them must run only on that path.
     */
    private lateinit var placesAdapter: PlacesAdapter
    private lateinit var geoDataClient: GeoDataClient
    private lateinit var geoApiContext: GeoApiContext
    private lateinit var exAddShippingAddressViewModel: EXAddShippingAddressViewModel

    /**
     * Every field except address2 is marked required, so validation fails while any of the other
     * five is empty.
     */
    init {
        formValidator.addValidator(R.id.fullNameTxtView, FormValidatorUtil.requiredField())
        formValidator.addValidator(R.id.address1TxtView, FormValidatorUtil.requiredField())
        formValidator.addValidator(R.id.cityTxtView, FormValidatorUtil.requiredField())
        formValidator.addValidator(R.id.stateTxtView, FormValidatorUtil.requiredField())
        formValidator.addValidator(R.id.zipCodeTxtView, FormValidatorUtil.requiredField())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val paymentRepository = PaymentRepository(TornerexAPI.paymentApiService)
        val factory = EXAddShippingAddressViewModelFactory(paymentRepository)

        // Scoped to this fragment, so the same ViewModel instance survives configuration changes,
        // and the factory injects a repository backed by the payment API service.
        exAddShippingAddressViewModel = ViewModelProviders.of(this, factory).get(EXAddShippingAddressViewModel::class.java)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is EXShippingAddressListener) {
            listener = context
            // The cast assumes the context that implements the listener is an Activity; the
            // spinner controller needs it to build its spinners.
            countryStateController.setContext(context as Activity)
        } else {
            throw IllegalAccessException("Implement EXShippingAddressListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ex_fragment_add_shipping_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tracking only happens when the host has a payment summary; the same summary is kept for
        // later submit events.
        listener.paymentSummary?.let {
            paymentSummary = it
            THAnalytics
                    .track(UserEventBuilder.create("user_new_shipping_address")
                            .withLotId(it.lotId)
                            .withProperty("invoice_id", it.invoiceId)
                            .build())
        }

        mailingAddress = listener.getSelectedAddress()
        // The toolbar title depends on whether the host already has saved addresses.
        listener.setToolbarTitle(getString(if (listener.hasAddresses()) R.string.new_address else R.string.add_shipping_address))

        // Setup must come before the prefill below, because setCountry and setState act on the
        // spinners and text view passed in here.
        countryStateController.setup(zip_code_input_layout, countrySpinnerView, stateSpinnerView, stateTxtView)

        // Prefills the form when editing an existing address; for a new address the fields stay
        // empty.
        mailingAddress?.let { address ->
            val state = address.state
            val country = address.country

            countryStateController.setCountry(country)
            countryStateController.setState(state)

            zipCodeTxtView.setText(address.zip)
            cityTxtView.setText(address.city)
            fullNameTxtView.setText(address.name)
            address1TxtView.setText(address.address1)
            address2TxtView.setText(address.address2)
        }

        // Pressing Done on the keyboard in the zip field submits the form, and returning true
        // consumes the action; any other action is left to the default handling.
        zipCodeTxtView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitAddress()
                return@setOnEditorActionListener true
            }
            false
        }

        addBtn.setOnClickListener { submitAddress() }

        // Autocomplete is wired only when the fragment is attached to an activity and the remote
        // flag is enabled; otherwise address1 stays a plain text field.
        activity?.let { activity ->
            if (AssetManager.isEnabled("google_places_api")) {

                geoApiContext = GeoApiContext.Builder().apiKey(getString(R.string.google_map_api_key)).build()
                geoDataClient = Places.getGeoDataClient(activity, PlacesOptions.Builder().build())

                // The country code is read once here, so the filter keeps searching in this
                // country even if the spinner is changed afterwards.
                placesAdapter = PlacesAdapter(activity, countryStateController.countryCode, geoDataClient)
                placesAdapter.setDropDownViewResource(R.layout.places_dropdown_list_item)

                address1TxtView.setAdapter(placesAdapter)
                address1TxtView.setDropDownBackgroundResource(R.drawable.google_places_dropdown_bg)
                // The place id is looked up by the clicked position in the adapter's current
                // prediction buffer.
                address1TxtView.setOnItemClickListener { parent, _, position, _ ->
                    val adapter = parent.adapter as PlacesAdapter
                    val placeId = adapter.getPlaceId(position)

                    // Fields are cleared before the asynchronous details request, so values from
                    // an earlier address do not remain if the request fails or returns partial
                    // data.
                    clearAddressFields()

                    val pendingResultCallBack = object : PendingResult.Callback<PlaceDetails> {
                        override fun onFailure(e: Throwable) {
                            Timber.d(e, "Error getting place details")
                            THAnalytics.track(
                                    UserEventBuilder.create("get_place_details")
                                            .withProperty("is_success", false)
                                            .build())
                        }

                        override fun onResult(result: PlaceDetails) {
                            THAnalytics.track(
                                    UserEventBuilder.create("get_place_details")
                                            .withProperty("is_success", true)
                                            .build())

                            // Pauses the filter before the fill sets address1's text; otherwise
                            // that text change would start a new search and reopen the dropdown.
                            // fillFromPlaceDetails turns the filter back on when it finishes.
                            placesAdapter.setFilterEnabled(false)
                            // Posting to the view's queue runs the fill on the UI thread, because
                            // the details callback is delivered by the Maps client, not through
                            // the view.
                            address1TxtView.post { fillFromPlaceDetails(result) }
                        }
                    }

                    PlacesApi.placeDetails(geoApiContext, placeId).setCallback(pendingResultCallBack)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The context exists only if the Places path ran in onViewCreated, so the initialized
        // check avoids touching an unset lateinit.
        if (::geoApiContext.isInitialized) geoApiContext.shutdown()
    }

    override fun onDetach() {
        super.onDetach()

        // Frees what the controller holds once the fragment no longer has the activity that
        // setContext received.
        countryStateController.release()
    }

    private fun submitAddress() {
        if (formValidator.validate(this)) {

            // The spinner holds country display names, which are mapped to ISO codes before
            // saving.
            val country = countrySpinnerView.selectedItem as String
            val countryIso = CountryUtil.getCountryCodeByName(country)

            // Only these three countries pick the state from a spinner; for all others the user
            // types it as free text.
            val usesStateSpinner = CountryUtil.isUnitedStates(country)
                            || CountryUtil.isCanada(country)
                            || CountryUtil.isAustralia(country)
            val selectedState = if (usesStateSpinner) {
                stateSpinnerView.selectedItem as String
            } else {
                stateTxtView.text.toString()
            }

            // Reopen the state picker while the selection contains "-"
            if (usesStateSpinner && selectedState.contains("-")) {
                // Opens the spinner again and stops the submit, so nothing is saved until a real
                // state is chosen.
                stateSpinnerView.performClick()
                return
            }

            // Only the name is trimmed, removing whitespace and control characters up to space;
            // the other fields are saved as typed.
            val fullName = this.fullNameTxtView.text.toString().trim { it <= ' ' }
            val zip = this.zipCodeTxtView.text.toString()
            val city = this.cityTxtView.text.toString()
            val address1 = this.address1TxtView.text.toString()
            val address2 = this.address2TxtView.text.toString()

            // When the host has addresses, the selected address object is changed in place and
            // saved. If no address was selected, nothing is saved on this branch.
            if (listener.hasAddresses()) {
                mailingAddress?.let {
                    it.name = fullName
                    it.state = selectedState
                    it.country = countryIso
                    it.zip = zip
                    it.city = city
                    it.address1 = address1
                    it.address2 = address2

                    updateAddress(it)
                }
            } else {
                paymentSummary?.let {
                    THAnalytics
                            .track(UserEventBuilder.create("user_new_shipping_address_click")
                                    .withLotId(it.lotId)
                                    .withProperty("invoice_id", it.invoiceId)
                                    .build())

                    THInsightsManager.trackAddShippingAddress(it.trackingIds)
                }

                // A new address is built from the form and stored in the field before it is sent,
                // so a later submit sees it.
                mailingAddress = MailingAddress.builder()
                        .withName(fullName)
                        .withState(selectedState)
                        .withCity(city)
                        .withCountry(countryIso)
                        .withAddress1(address1)
                        .withAddress2(address2)
                        .withZip(zip).build()

                mailingAddress?.let { addAddress(it) }
            }
        } else {
            // A validation failure only records an analytics event; FormValidator is in charge of
            // showing any field errors.
            paymentSummary?.let {
                THAnalytics
                        .track(UserEventBuilder.create("user_new_shipping_address_local_error")
                                .withLotId(it.lotId)
                                .withProperty("invoice_id", it.invoiceId)
                                .build())
            }
        }
    }

    private fun updateAddress(address: MailingAddress) {
        // Tells the host that a request has started before the save runs.
        listener.onAddressesRequested()
        // Observation is bound to this fragment's lifecycle. Null values are ignored, success
        // passes the saved address to onAddressPicked, and failure passes the error response to
        // showError.
        exAddShippingAddressViewModel.saveAddress(address).observe(this, Observer { response ->
            if (response == null) return@Observer

            if (response.isSuccess) {
                listener.onAddressPicked(response.data)
            } else {
                listener.showError(response.errorResponse)
            }
        })
    }

    private fun addAddress(address: MailingAddress) {
        listener.onAddressesRequested()
        // Sends the new address and, on success, gives the returned list to showAddresses instead
        // of picking a single address.
        exAddShippingAddressViewModel.fetchAddressList(address).observe(this, Observer { response ->
            if (response == null) return@Observer

            if (response.isSuccess) {
                listener.showAddresses(response.data)
            } else {
                listener.showError(response.errorResponse)
            }
        })
    }

    /**
     * Name, address2 and the country are kept, since a picked place may not supply them.
     */
    private fun clearAddressFields() {
        zipCodeTxtView.setText("")
        cityTxtView.setText("")
        address1TxtView.setText("")
        countryStateController.setState("")
    }

    private fun fillFromPlaceDetails(placeDetails: PlaceDetails) {
        // The place name becomes the first address line, replacing the text the user typed for the
        // search.
        address1TxtView.setText(placeDetails.name)

        // A component can carry several types, so each matching type sets its field. If two
        // components match the same type, the later one wins.
        placeDetails.addressComponents.forEach { component ->
            component.types.forEach { type ->
                when (type) {
                    AddressComponentType.POSTAL_CODE -> zipCodeTxtView.setText(component.longName)

                    AddressComponentType.LOCALITY -> cityTxtView.setText(component.longName)

                    AddressComponentType.ADMINISTRATIVE_AREA_LEVEL_1 -> countryStateController.setState(component.longName)

                    AddressComponentType.COUNTRY -> countryStateController.setCountry(component.longName)

                    else -> {
                        // no op
                    }
                }
            }
        }

        // Hides the keyboard and turns the filter back on only after all fields are set, so the
        // text changes above do not start searches.
        KeyboardUtil.hideKeyboard(address1TxtView)
        placesAdapter.setFilterEnabled(true)
    }

    /**
     * Adapter for the address1 dropdown. Its rows come from a Places prediction buffer held in
     * this adapter, not from ArrayAdapter's own list, which is why getCount and getItem are
     * overridden.
     */
    private class PlacesAdapter(context: Context, country: String, geoDataClient: GeoDataClient) : ArrayAdapter<Any>(context, R.layout.places_dropdown_list_item, android.R.id.text1) {
        private val filter: PlacesFilter = PlacesFilter(country, geoDataClient, this)

        private var predictions: AutocompletePredictionBufferResponse? = null
        private var query: String? = null

        fun setFilterEnabled(enabled: Boolean) {
            filter.enabled = enabled
        }

        /**
         * Releases the previous prediction buffer before replacing it, since each buffer holds
         * native resources. The query is kept so suggestions can be highlighted against it.
         */
        private fun storePredictions(query: String?, predictions: AutocompletePredictionBufferResponse) {
            this.predictions?.release()
            this.predictions = predictions
            this.query = query
        }

        /**
         * Returns a newly styled CharSequence on each call; ArrayAdapter's default row view shows
         * CharSequence items as styled text.
         */
        override fun getItem(position: Int): SpannableStringBuilder {
            return buildSuggestionText(position)
        }

        fun buildSuggestionText(position: Int): SpannableStringBuilder {
            val prediction = predictions?.get(position)
            // Turns the prediction's full text into a plain string; the null argument means the
            // text carries no match style of its own.
            val full = prediction?.getFullText(null).toString()

            // Splits the query on single spaces and drops empty trailing parts; each word is
            // matched case-insensitively through the lowercased copies below.
            val queryWords = query?.toLowerCase(Locale.getDefault())
                    ?.split(" ".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            val fullLower = full.toLowerCase(Locale.getDefault())

            val sb = SpannableStringBuilder(full)

            // Bold the occurrences of each query word in the suggestion
            queryWords?.forEach { word ->
                fullLower.split(Regex.escape(word).toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                        .indices.fold(0, { startFrom, _ ->
                    val index = fullLower.indexOf(word, startFrom)
                    // The fold's value is the position where the next search starts. For query
                    // word "main" in "123 main street, main", splitting gives two pieces, so it
                    // loops twice: indexOf finds 4, which bolds 4 to 8, then from 8 finds 17,
                    // which bolds 17 to 21.
                    val endIndex = index + word.length

                    if (index >= 0) {
                        sb.setSpan(StyleSpan(Typeface.BOLD), index, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }

                    endIndex
                })
            }

            return sb
        }

        /**
         * Returns null when no buffer has been stored yet.
         */
        fun getPlaceId(position: Int): String? = predictions?.get(position)?.placeId

        /**
         * Reports zero rows until the first predictions are stored.
         */
        override fun getCount(): Int = predictions?.count ?: 0

        override fun getFilter(): Filter = filter

        private class PlacesFilter(private val country: String, private val geoDataClient: GeoDataClient, private val placesAdapter: PlacesAdapter) : Filter() {
            /**
             * Set to false while place details are being filled into the form; while false, every
             * query returns no results.
             */
            var enabled = true

            /**
             * Runs on the Filter's worker thread, which is why the blocking Tasks.await call below
             * is allowed here.
             */
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val filterResults = Filter.FilterResults()
                val query = constraint?.toString()

                if (enabled && !TextUtils.isEmpty(query)) {

                    // Limits suggestions to addresses in the country the adapter was created with.
                    val autoCompleteFilter = AutocompleteFilter.Builder()
                            .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                            .setCountry(country)
                            .build()

                    val autocompletePredictionsTask = geoDataClient.getAutocompletePredictions(query!!, null, autoCompleteFilter)

                    try {
                        // Blocks until the Places task finishes. A failed task throws
                        // ExecutionException, and an interrupted wait throws InterruptedException.
                        val predictions = Tasks.await(autocompletePredictionsTask) as AutocompletePredictionBufferResponse

                        THAnalytics.track(
                                UserEventBuilder.create("get_autocomplete_predictions")
                                        .withProperty("results_count", predictions.count)
                                        .withProperty("query_count", query.length)
                                        .withProperty("is_success", true)
                                        .build())

                        filterResults.values = predictions
                        filterResults.count = predictions.count

                    } catch (ee: ExecutionException) {
                        Timber.d(autocompletePredictionsTask.exception, "Error getting autocomplete predictions")
                        THAnalytics.track(
                                UserEventBuilder.create("get_autocomplete_predictions")
                                        .withProperty("error_code", ee.message)
                                        .withProperty("is_success", false)
                                        .build())

                        // On failure no values are returned, so publishResults keeps the last
                        // stored predictions.
                        filterResults.values = null
                        filterResults.count = 0

                    } catch (ee: InterruptedException) {
                        Timber.d(autocompletePredictionsTask.exception, "Error getting autocomplete predictions")
                        THAnalytics.track(
                                UserEventBuilder.create("get_autocomplete_predictions")
                                        .withProperty("error_code", ee.message)
                                        .withProperty("is_success", false)
                                        .build())

                        filterResults.values = null
                        filterResults.count = 0
                    }

                } else {
                    filterResults.values = null
                    filterResults.count = 0
                }

                return filterResults
            }

            /**
             * Runs on the UI thread. Auto-notify is turned off so that clear does not refresh the
             * list before the new buffer is stored.
             */
            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults) {
                val query = constraint?.toString()
                placesAdapter.setNotifyOnChange(false)
                placesAdapter.clear()
                // Without new values, no buffer is stored and no change is signalled, so the
                // dropdown keeps its earlier rows.
                if (results.values != null) {
                    val predictions = results.values as AutocompletePredictionBufferResponse
                    placesAdapter.storePredictions(query, predictions)
                    placesAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
