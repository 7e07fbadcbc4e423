/*
 * Shows and submits a mailing address form that either creates a new address or edits one passed
 * in its arguments. newInstanceWithAddress packs the address, an edit-mode flag and the caller's
 * extras into the arguments, and onActivityCreated reads them back to fill the fields. The spinner
 * controller is set up in onAttach and onViewCreated and handles the country and state choice.
 * submitForm validates the form, builds or updates the MailingAddress, shows a blocking progress
 * dialog and hands the address to serviceManager. The outcome returns through onServiceError or
 * the two event-bus subscribers, which dismiss the dialog, record analytics and go back; the saved
 * flag decides whether onDetach logs a cancel.
 */
package com.tornerex.payflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.controls.CountryStateSpinnerController;
import com.tornerex.fragments.BaseFragment;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.models.User;
import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.CountryUtil;
import com.tornerex.utils.FormValidatorUtil;
import com.tornerex.utils.KeyboardUtil;
import com.tornerex.validator.FormValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MailingAddressFragment extends BaseFragment {
    /**
     * The class name serves as the fragment tag in ManageAddressesActivity and as the prefix of
     * the argument and dialog keys below.
     */
    public static final String FRAGMENT_TAG = MailingAddressFragment.class.getName();


    private static final String EDIT_MODE_KEY = FRAGMENT_TAG + ".edit_mode";

    private static final String ALERT_DIALOG_TAG = FRAGMENT_TAG + ".alert_dialog";

    private static final FormValidator FORM_VALIDATOR = new FormValidator();

    static {
        FORM_VALIDATOR.addRule(R.id.edit_first_name, FormValidatorUtil.required());
        FORM_VALIDATOR.addRule(R.id.edit_last_name, FormValidatorUtil.required());
        FORM_VALIDATOR.addRule(R.id.edit_address_1, FormValidatorUtil.required());
        FORM_VALIDATOR.addRule(R.id.edit_city, FormValidatorUtil.required());
        FORM_VALIDATOR.addRule(R.id.edit_state, FormValidatorUtil.required());
        FORM_VALIDATOR.addRule(R.id.edit_zip, FormValidatorUtil.required());
    }

    // Views are bound by MailingAddressFragment$$ViewInjector.
    EditText firstNameEditText;

    EditText lastNameEditText;

    EditText address1EditText;

    EditText address2EditText;

    EditText cityEditText;

    EditText stateEditText;

    Spinner countrySpinner;
    Spinner stateSpinner;
    EditText zipEditText;

    /**
     * Lifecycle order matters: initAdapters runs in onAttach, attach in onViewCreated once the
     * spinners are bound, and release in onDetach.
     */
    private CountryStateSpinnerController spinnerController = new CountryStateSpinnerController();

    /**
     * Holds the address being edited, a partial_address prefill, or the address built by the last
     * add submit. onSaveInstanceState copies it into the arguments.
     */
    private MailingAddress mailingAddress;

    /**
     * True only when newInstanceWithAddress received a non-null address. It chooses update or add
     * in submitForm and decides how onAddMailingAddress computes the selection index.
     */
    private boolean editMode;

    private boolean noAddress;

    /**
     * Set only in onAddMailingAddress. Any detach while it is still false is logged as Cancel.
     */
    private boolean saved = false;

    public MailingAddressFragment() {
    }

    /**
     * Starts the form empty in add mode. A partial_address carried in the extras can still prefill
     * it in onActivityCreated.
     */
    public static MailingAddressFragment newInstance(final Bundle extras) {
        return newInstanceWithAddress(null, false, extras);
    }

    public static MailingAddressFragment newInstanceWithAddress(
            final MailingAddress mailingAddress,
            boolean noAddress,
            final Bundle extras) {
        Bundle args = new Bundle();
        MailingAddressFragment instance = new MailingAddressFragment();
        // no_address is written before the extras are copied, so an extras entry with that key
        // overrides it. The edit flag and the address are written afterwards, so they always win.
        args.putBoolean("no_address", noAddress);
        if (extras != null) {
            args.putAll(extras);
        }
        args.putBoolean(EDIT_MODE_KEY, mailingAddress != null);
        if (mailingAddress != null) {
            args.putParcelable("com.tornerex.new_mailing_address", mailingAddress);
        }
        instance.setHasOptionsMenu(true);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host context is cast to Activity for the adapters. This happens in onAttach, before
        // the spinners exist.
        spinnerController.initAdapters((Activity) context);
    }

    @Override
    public View createView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_address, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The widget fields stay null until this call. attach must come after it, because it
        // receives the bound spinners and state field.
        ButterKnife.inject(this, view);
        spinnerController.attach(countrySpinner, stateSpinner, stateEditText);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are read here rather than at construction, so an address that
        // onSaveInstanceState put into them is picked up after recreation.
        editMode = args.getBoolean(EDIT_MODE_KEY, false);
        getActivity().setTitle(editMode ? R.string.title_edit_address_activity : R.string.add_address_button_label);
        // An address passed for editing takes priority over a partial_address prefill. With
        // neither key present, the fields stay empty.
        if (args.containsKey("com.tornerex.new_mailing_address")) {
            mailingAddress = args.getParcelable("com.tornerex.new_mailing_address");
        } else if (args.containsKey("partial_address")) {
            mailingAddress = args.getParcelable("partial_address");
        }
        if (mailingAddress != null) {
            String state = mailingAddress.getState();
            String country = mailingAddress.getCountry();
            spinnerController.setCountry(country);
            spinnerController.setState(state);
            zipEditText.setText(mailingAddress.getZip());
            cityEditText.setText(mailingAddress.getCity());
            address1EditText.setText(mailingAddress.getAddress1());
            address2EditText.setText(mailingAddress.getAddress2());
            lastNameEditText.setText(mailingAddress.getLastName());
            firstNameEditText.setText(mailingAddress.getFirstName());
        }
        // When noAddress is false and the host is ManageAddressesActivity, the Up button is
        // switched off while this form is shown.
        noAddress = args.getBoolean("no_address");
        if (getActivity() instanceof ManageAddressesActivity) {
            if (!noAddress) {
                ((ManageAddressesActivity) getActivity()).setUpButtonEnabled(false);
            }
        }
        hasOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard request is skipped while the activity is finishing. Otherwise it runs 50 ms
        // later through the first name field's postDelayed.
        if (getActivity() != null && !getActivity().isFinishing()) {
            firstNameEditText.postDelayed(new MailingAddressFragment$1(this), 50);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(getView());
        // Passing 0 and 0 disables the activity transition animation.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The address goes into the arguments rather than outState, so onActivityCreated finds it
        // under the same key after recreation.
        if (mailingAddress != null) {
            getArguments().putParcelable("com.tornerex.new_mailing_address", mailingAddress);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        MenuItem item = menu.findItem(R.id.save_address);
        // The null check covers a menu that has no save item.
        if (item != null) {
            item.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Save runs submitForm, the toolbar Up button acts as back, and any other item is left to
        // the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.save_address:
                submitForm();
                break;
            case android.R.id.home:
                getActivity().onBackPressed(); //Toolbar's up button
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        spinnerController.release();
        // An update that finishes through onUpdateMailingAddress also leaves saved false, so it is
        // logged here as Cancel too.
        if (!saved) {
            AnalyticsUtil.trackMailingAddressForm("Cancel");
        }
    }

    /**
     * Validates the form and adds a new address or updates the edited one.
     */
    private void submitForm() {
        if (FORM_VALIDATOR.validate(this)) {
            // The spinner's selected item is a display name. toCountryCode converts it before it
            // is stored.
            String country = (String) countrySpinner.getSelectedItem();
            String state;
            if (CountryUtil.isCanada(country) || CountryUtil.isAustralia(country) || CountryUtil.isUnitedStates(country)) {
                state = (String) stateSpinner.getSelectedItem();
            } else {
                state = stateEditText.getText().toString();
            }
            // This prefix test also applies to typed state text, so a typed value starting with
            // '-' opens the state spinner instead of submitting.
            if (!state.startsWith("-")) {
                // First and last name are joined with one space, so "first" and "last" become
                // "first last".
                String name = String.format("%s %s", firstNameEditText.getText().toString(),
                        lastNameEditText.getText().toString());
                String countryCode = CountryUtil.toCountryCode(getActivity(), country);
                // The dialog cannot be cancelled. It stays up until a success event or an error
                // calls dismissProgressDialog.
                showProgressDialog();
                if (editMode) {
                    // The existing object is changed in place, and this same instance is what
                    // onAddMailingAddress later passes to indexOf.
                    mailingAddress.setName(name);
                    mailingAddress.setState(state);
                    mailingAddress.setCountry(countryCode);
                    mailingAddress.setZip(zipEditText.getText().toString());
                    mailingAddress.setCity(cityEditText.getText().toString());
                    mailingAddress.setAddress1(address1EditText.getText().toString());
                    mailingAddress.setAddress2(address2EditText.getText().toString());
                    serviceManager.updateMailingAddress(mailingAddress, false);
                } else {
                    // The built address replaces the field, so a later onSaveInstanceState keeps
                    // it in the arguments.
                    mailingAddress = MailingAddress.builder()
                            .name(name)
                            .state(state)
                            .city(cityEditText.getText().toString())
                            .country(countryCode)
                            .address1(address1EditText.getText().toString())
                            .address2(address2EditText.getText().toString())
                            .zip(zipEditText.getText().toString())
                            .build();
                    serviceManager.addMailingAddress(mailingAddress, false);
                }
            } else {
                // No state picked yet; open the state list
                stateSpinner.performClick();
            }
        } else {
            // When validation fails, only a local error is recorded and nothing is sent.
            AnalyticsUtil.trackMailingAddressForm("Local error");
        }
    }

    boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only IME_ACTION_DONE submits the form and reports the event as handled. For other
        // actions it returns false, so the framework's default handling applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitForm();
            handled = true;
        }
        return handled;
    }

    private void showProgressDialog() {
        // The dialog is registered under ProgressDialogFragment.className, the same tag that
        // dismissProgressDialog looks up.
        ProgressDialogFragment
                .builder()
                .setCancelable(false)
                .setMessage(R.string.adding_your_address)
                .show(getChildFragmentManager(), ProgressDialogFragment.className);
    }

    private void dismissProgressDialog() {
        DialogFragment dialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.className);
        // A missing dialog is ignored, so repeated dismiss calls do nothing.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onServiceError(final UUID requestId, final String command, final Parcelable result) {
        // The result is cast to ErrorResponse; a Parcelable of any other type makes the cast
        // throw.
        showRemoteError((ErrorResponse) result);
    }

    public void showRemoteError(final ErrorResponse errorResponse) {
        dismissProgressDialog();
        AnalyticsUtil.trackMailingAddressForm("Remote error");
        // When the user's getFirstLotPaidAt value is empty, the error code is also sent to the two
        // first-purchase trackers.
        if (TextUtils.isEmpty(User.getUser().getFirstLotPaidAt())) {
            AnalyticsUtil.trackFirstPurchaseAddressError(errorResponse.getCode());
            AnalyticsUtil.trackFirstPurchaseError(errorResponse.getCode());
        }
        AlertDialogFragment.builder(null, errorResponse.getMessage())
                .setPositiveButton(R.string.button_ok)
                .setTitle(getString(R.string.mailing_address_alert_dialog_title))
                .show(getChildFragmentManager(), ALERT_DIALOG_TAG);
    }

    /**
     * Delivered on the main thread. An update only closes the dialog and goes back; it neither
     * sets saved nor sets an activity result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMailingAddress(final MailingAddress mailingAddress) {
        dismissProgressDialog();
        getActivity().onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddMailingAddress(final List<MailingAddress> updatedMailingAddresses) {

        dismissProgressDialog();
        AnalyticsUtil.trackMailingAddressForm("Success");
        this.saved = true;
        if (TextUtils.isEmpty(User.getUser().getFirstLotPaidAt())) {
            AnalyticsUtil.trackFirstPurchaseAddressAdded();
        }
        // Return the updated address list and the selected index to the calling activity
        if (getArguments().getBoolean("com.tornerex.should_finish", false)) {
            Intent returnIntent = new Intent();
            ArrayList<MailingAddress> addressList = new ArrayList<>();
            int selectionIndex = editMode
                    ? updatedMailingAddresses.indexOf(mailingAddress)
                    : updatedMailingAddresses.size() - 1;

            // The list is copied because putParcelableArrayListExtra needs an ArrayList. The same
            // extra key is the one ManageAddressesActivity reads.
            addressList.addAll(updatedMailingAddresses);
            returnIntent.putParcelableArrayListExtra("com.tornerex.mailing_ddresses", addressList);
            returnIntent.putExtra("com.tornerex.mailing_ddress_selection_index", selectionIndex);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
        }

        getActivity().onBackPressed();
    }

}
