/*
 * Shows the signed-in user's name, email, country and time zone, and lets the user edit them in
 * place. onCreate fills read-only text views from the cached user and wires the listeners. The
 * Edit button fades out the account options and switches to edit mode; Save or Back switch back to
 * read-only mode. Time zones are fetched on each resume and on Back, and that response fills the
 * time zone spinner. Save collects only the changed fields into a RegistrationInfo and sends it
 * through serviceManager, and the success response replaces the cached user and refreshes the text
 * views.
 */
package com.tornerex.features.user;

import android.animation.LayoutTransition;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import androidx.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.tornerex.R;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.databinding.ActivityEditProfileBinding;
import com.tornerex.experiment.checkout.address.EXManageShippingAddressActivity;
import com.tornerex.experiment.checkout.payment.EXCreditCardActivity;
import com.tornerex.features.home.BaseNavDrawerActivity;
import com.tornerex.features.payflow.ManageAddressesActivity;
import com.tornerex.features.payflow.ManageCreditCardsActivity;
import com.tornerex.features.registration.model.RegistrationInfo;
import com.tornerex.managers.AssetManager;
import com.tornerex.models.TimeZone;
import com.tornerex.domain.model.user.User;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.CountryUtil;
import com.tornerex.utils.FormValidatorUtil;
import com.tornerex.utils.TimezoneUtil;
import com.tornerex.validator.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts both as the country spinner's selection listener and as the REST response handler;
 * responses are told apart by their intent action string.
 */
public class EditProfileActivity extends BaseNavDrawerActivity implements AdapterView.OnItemSelectedListener, RestServiceManager.ServiceResponseHandler {

    /**
     * One email validator shared by every instance; it checks both new email fields in
     * isNewEmailValid.
     */
    private static final Validator validator = FormValidatorUtil.INSTANCE.createEmailValidator(true);

    /**
     * Cached user loaded in onCreate and replaced after a successful update; the read-only views
     * and change detection compare against it.
     */
    private User user;
    /**
     * Display name of the country picked in the spinner, or null until a selection arrives or
     * after Back discards edits.
     */
    private String selectedCountry;
    /**
     * Time zone id picked in the spinner, or null until a selection arrives or after Back discards
     * edits.
     */
    private String selectedTimezone;

    /**
     * Last input field the user touched; Save uses it to decide whether to toggle the soft
     * keyboard.
     */
    EditText focusedField;
    ActivityEditProfileBinding binding;
    Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    /**
     * Created unshown in onResume so that isShowing() is false, replaced by a shown dialog during
     * an update, and dismissed and nulled in onPause.
     */
    ProgressDialog progressDialog;

    public static Intent newIntent(Context ctx) {
        return new Intent(ctx, EditProfileActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view fields read throughout the class all come from this binding, so it must be set
        // before anything else touches the views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_edit_profile);

        // load animations
        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        // get the current user
        user = UserManager.INSTANCE.getCurrentUser();

        // Without a cached user the screen logs the problem and closes, because every display and
        // save path reads fields of user.
        if (user != null) {

            binding.nameText.setText(user.getName());
            binding.emailText.setText(user.getEmail());

            binding.newEmailInput.addTextChangedListener(new NewEmailWatcher());
            binding.reenterEmailInput.addTextChangedListener(new ReenterEmailWatcher());

            // create country spinner adapter
            List<String> countries = CountryUtil.INSTANCE.getAllCountryNames();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(EditProfileActivity.this, R.layout.support_simple_spinner_dropdown_item, countries);

            binding.countrySpinner.setAdapter(adapter);

            // The user's country is stored as an English name, while the adapter holds display
            // names. The name is converted first so getPosition finds the matching row.
            int selectionPos = adapter.getPosition(CountryUtil.INSTANCE.getDisplayNameByEnglishName(user.getCountry()));

            binding.countrySpinner.setSelection(selectionPos);
            binding.countryText.setText(CountryUtil.INSTANCE.getDisplayNameByEnglishName(user.getCountry()));
            binding.timezoneText.setText(getTimezoneName(user.getTimezone()));

            // Starts in read-only mode; edit mode is reached only through the Edit button.
            showReadOnlyMode();
        } else {
            AnalyticsUtil.logException(new RuntimeException("User was null when trying to pull up User's info."));

            finish();
        }

        // Each touch listener only records which field was touched and returns false, so the touch
        // still reaches the EditText and focuses it normally.
        binding.nameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusedField = binding.nameInput;

                return false;
            }
        });

        binding.newEmailInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusedField = binding.newEmailInput;

                return false;
            }
        });

        binding.reenterEmailInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusedField = binding.reenterEmailInput;

                return false;
            }
        });

        binding.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignored while a profile update is in progress
                if (!progressDialog.isShowing()) {
                    // The switch to edit mode waits until the account options have finished fading
                    // out, so the options fade before the form changes.
                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            showEditMode();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    binding.accountOptions.startAnimation(fadeOutAnimation);
                    // The visibility of the Save button marks edit mode; onBackPressed checks it
                    // to decide whether Back leaves the screen.
                    binding.editButton.setVisibility(View.GONE);
                    binding.saveButton.setVisibility(View.VISIBLE);
                }
            }
        });

        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignored while a profile update is in progress
                if (!progressDialog.isShowing()) {
                    // saveProfile reads the input fields before showReadOnlyMode clears the email
                    // inputs, so this order must stay.
                    saveProfile();
                    showReadOnlyMode();

                    // The listener fades the account options back in after the container's layout
                    // change ends, then removes itself.
                    binding.accountContainer.getLayoutTransition().addTransitionListener(new EditProfileActivity.SaveAccountTransitionListener());

                    binding.editButton.setVisibility(View.VISIBLE);
                    binding.saveButton.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The keyboard is toggled only if a field was touched since the last save;
                    // clearing focusedField stops the next save from toggling it again unless
                    // another field is touched.
                    if (focusedField != null) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                        focusedField = null;
                    }
                }
            }
        });

        binding.countrySpinner.setOnItemSelectedListener(this);
        binding.addressesButton.setOnClickListener(this::openAddresses);
        binding.creditCardsButton.setOnClickListener(this::openCreditCards);
        binding.confirmEmailButton.setOnClickListener(this::onConfirmEmailClicked);
    }

    /**
     * The checkout_experiment flag decides which address screen opens; the same choice is made for
     * credit cards below.
     */
    private void openAddresses(View v) {
        if (AssetManager.INSTANCE.isExperimentEnabled("checkout_experiment")) {
            EXManageShippingAddressActivity.start(this);
        } else {
            startActivity(ManageAddressesActivity.createIntent(this, false));
        }
    }

    private void openCreditCards(View v) {
        if (AssetManager.INSTANCE.isExperimentEnabled("checkout_experiment")) {
            EXCreditCardActivity.start(this);
        } else {
            startActivity(ManageCreditCardsActivity.createIntent(this, false));
        }
    }

    private void onConfirmEmailClicked(View v) {
        showConfirmEmailDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The time zone list is requested on every resume. The spinner is filled only when the
        // get_time_zones response arrives, and that same response makes profileContent visible.
        serviceManager.getTimeZones();

        // A fresh, unshown dialog makes isShowing() false so the Edit and Save buttons work after
        // resuming.
        progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The dialog is dismissed and dropped on pause so it does not outlive the visible
        // activity.
        if (progressDialog != null) {
            progressDialog.dismiss();

            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back discards the edits instead of leaving the screen. It clears both
        // selections, resets the country spinner to the user's country, and re-requests time
        // zones; the response rebuilds the time zone spinner and reselects the user's zone.
        if (binding.saveButton.getVisibility() == View.VISIBLE) {
            showReadOnlyMode();

            selectedCountry = null;
            selectedTimezone = null;
            binding.countrySpinner.setSelection(((ArrayAdapter<String>) binding.countrySpinner.getAdapter()).getPosition(CountryUtil.INSTANCE.getDisplayNameByEnglishName(user.getCountry())));
            serviceManager.getTimeZones();

            binding.accountContainer.getLayoutTransition().addTransitionListener(new EditProfileActivity.SaveAccountTransitionListener());

            binding.editButton.setVisibility(View.VISIBLE);
            binding.saveButton.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the display name, not the English name; saveProfile converts it back before
        // sending.
        selectedCountry = (String) parent.getSelectedItem();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onServiceResponseSuccess(UUID requestId, String intentAction, Parcelable response) {
        switch (intentAction) {
            case "get_time_zones":
                binding.profileContent.setVisibility(View.VISIBLE);

                // The response is a Bundle carrying the zone list under the time_zones key.
                final List<TimeZone> timeZones = ((Bundle) response).getParcelableArrayList("time_zones");

                if (timeZones != null && timeZones.size() > 0) {
                    // empty entry at the top of the list
                    timeZones.add(0, new TimeZone());

                    List<String> timezoneNames = new ArrayList<>();

                    // Names are built from the same list in the same order, so a spinner position
                    // maps straight back to timeZones.get(position).
                    for (TimeZone tz : timeZones) {
                        // A result of -1 means no localized string exists for this id, so the
                        // server's display text is used instead.
                        int resId = TimezoneUtil.getZoneResId(tz.getId());
                        if (resId != -1) {
                            timezoneNames.add(getString(resId));
                        } else {
                            timezoneNames.add(tz.getDisplay());
                        }
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(EditProfileActivity.this, android.R.layout.simple_list_item_1, timezoneNames);

                    binding.timezoneSpinner.setAdapter(adapter);

                    // The spinner selects the user's zone by id, or the blank entry at position 0
                    // when no id matches.
                    if (user != null) {
                        boolean noTzMatch = true;

                        for (int i = 0; i < timeZones.size(); i++) {
                            TimeZone tz = timeZones.get(i);

                            if (tz.getId().equals(user.getTimezone())) {
                                binding.timezoneSpinner.setSelection(i);

                                noTzMatch = false;

                                break;
                            }
                        }

                        if (noTzMatch) {
                            binding.timezoneSpinner.setSelection(0);
                        }

                        // The listener is attached only after the initial selection is set. It
                        // records the id of whatever zone the spinner reports as selected.
                        binding.timezoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                selectedTimezone = timeZones.get(position).getId();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }

                break;
            case "post_update_profile":

                // The update response is the whole user. It is cached in UserManager and then read
                // back, so this screen holds the same instance that UserManager holds.
                if (response != null) {
                    // The response (the whole user) is stored as the current user, then the
                    // reference is reloaded from UserManager so this screen reads the same instance
                    // that UserManager holds.
                    UserManager.cacheUser((User) response);

                    // reload the current user from UserManager
                    user = UserManager.INSTANCE.getCurrentUser();
                }

                progressDialog.dismiss();

                binding.profileContent.setVisibility(View.VISIBLE);

                // Only the read-only text views are refreshed here; the inputs are refilled from
                // user the next time edit mode opens.
                refreshViews();

                break;
        }
    }

    @Override
    public void onServiceResponseError(UUID requestId, String intentAction, Parcelable error) {
        // The base handler runs first, then the dialog is dismissed and the content shown again
        // whatever the error was.
        super.onServiceResponseError(requestId, intentAction, error);

        progressDialog.dismiss();

        binding.profileContent.setVisibility(View.VISIBLE);

        ErrorResponse errorResponse = (ErrorResponse) error;

        // Network errors get no dialog here; any other error shows the server's message in an
        // alert with an OK button.
        if (!errorResponse.isNetworkError()) {
            // show the error message
            AlertDialogFragment.Builder builder = AlertDialogFragment.newBuilder(null, errorResponse.getError());

            builder.setPositiveTextResId(R.string.ok)
                    .setTitle(getString(R.string.error))
                    .show(getSupportFragmentManager(), AlertDialogFragment.ARG_PREFIX);
        }
    }

    private void updateProfile(RegistrationInfo updateData) {
        if (user != null) {
            // Replaces the idle dialog with a shown, indeterminate one; while it shows, Edit and
            // Save are ignored. It is dismissed in both response handlers.
            progressDialog = ProgressDialog.show(EditProfileActivity.this, null, getString(R.string.updating_info), true);

            serviceManager.updateProfile(updateData);
        }
    }

    private void requestEmailChange(@NonNull String email) {
        serviceManager.requestEmailConfirmation(email);
    }

    private void showConfirmEmailDialog() {
        // The message is the confirm_email_content format string, with the user's current email
        // filled in.
        String emailMessage = String.format(getResources().getString(R.string.confirm_email_content), user.getEmail());

        AlertDialogFragment.Builder builder = AlertDialogFragment.newBuilder(getString(R.string.confirm_email_title), emailMessage);

        builder.setPositiveTextResId(R.string.ok);
        builder.setNegativeTextResId(R.string.cancel);

        AlertDialogFragment dialogFragment = builder.show(getSupportFragmentManager(), AlertDialogFragment.ARG_PREFIX);

        dialogFragment.setListener(new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onPositiveClicked() {
                // The OK button requests a confirmation for the current address, not for any new
                // one typed in the form.
                requestEmailChange(user.getEmail());
                updateDrawerLockMode();
            }

            @Override
            public void onNegativeClicked() {
            }

            @Override
            public void onNeutralClicked() {
            }
        });
    }

    /**
     * Builds an update holding only the fields that differ from the cached user; each unchanged
     * field stays null.
     */
    final void saveProfile() {
        String name = null;
        String email = null;
        String country = null;
        String timezone = null;

        // Name counts as changed only if the input text differs exactly from the stored name.
        if (!user.getName().equals(binding.nameInput.getText().toString())) {
            name = binding.nameInput.getText().toString();
        }

        // The new email is sent only when isNewEmailValid passes. A toast appears only when both
        // fields are non-empty and differ, so an empty or merely invalid entry is dropped without
        // a message.
        if (isNewEmailValid(binding.newEmailInput.getText().toString(), binding.reenterEmailInput.getText().toString(), user.getEmail())) {
            email = binding.newEmailInput.getText().toString();
        } else if (!emailsMatch(binding.newEmailInput.getText().toString(), binding.reenterEmailInput.getText().toString())) {
            Toast.makeText(this, R.string.emails_do_not_match, Toast.LENGTH_SHORT).show();
        }

        // The spinner holds display names, so it is compared with the display form of the user's
        // country. A change is converted display name to ISO3 to English name before sending.
        if (selectedCountry != null && !selectedCountry.equals(CountryUtil.INSTANCE.getDisplayNameByEnglishName(user.getCountry()))) {
            country = CountryUtil.INSTANCE.getEnglishNameByIso3(CountryUtil.INSTANCE.getIso3ByDisplayName(selectedCountry));
        }

        // An unchanged zone, or no selection at all, leaves timezone null.
        if (selectedTimezone != null && !selectedTimezone.equals(user.getTimezone())) {
            timezone = selectedTimezone;
        }

        // Sent even when every field is null, so Save always issues an update request while a user
        // is present.
        updateProfile(new RegistrationInfo(name, email, null, country, timezone, null, null));
    }

    private boolean isNewEmailValid(String newEmail, String reenterEmail, String currentEmail) {
        return !currentEmail.equals(newEmail) &&
                !currentEmail.equals(reenterEmail) &&
                emailsMatch(newEmail, reenterEmail) &&
                validator.isValid(newEmail) &&
                validator.isValid(reenterEmail);
    }

    private boolean emailsMatch(String newEmail, String reenterEmail) {
        return newEmail.equals(reenterEmail) || newEmail.equals("") || reenterEmail.equals("");
    }

    private void refreshViews() {
        binding.nameText.setText(user.getName());
        binding.emailText.setText(user.getEmail());
        binding.countryText.setText(CountryUtil.INSTANCE.getDisplayNameByEnglishName(user.getCountry()));

        binding.timezoneText.setText(getTimezoneName(user.getTimezone()));
    }

    /**
     * Hides every input and spinner and shows the text rows, rebuilt from the cached user. It also
     * clears both email inputs, so any unsaved email text is lost.
     */
    final void showReadOnlyMode() {
        binding.timezoneSpinner.setVisibility(View.GONE);
        binding.timezoneRow.setVisibility(View.VISIBLE);

        binding.countrySpinner.setVisibility(View.GONE);
        binding.timezoneText.setVisibility(View.VISIBLE);
        binding.timezoneText.setText(getTimezoneName(user.getTimezone()));

        binding.countryText.setVisibility(View.VISIBLE);
        binding.countryText.setText(CountryUtil.INSTANCE.getDisplayNameByEnglishName(user.getCountry()));

        binding.emailMismatchError.setVisibility(View.GONE);

        binding.reenterEmailInput.setVisibility(View.GONE);
        binding.reenterEmailInput.setText("");

        binding.newEmailInput.setVisibility(View.GONE);
        binding.newEmailInput.setText("");
        binding.emailText.setText(user.getEmail());
        binding.emailText.setVisibility(View.VISIBLE);

        binding.nameInput.setVisibility(View.GONE);
        binding.nameText.setText(user.getName());
        binding.nameText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the name input prefilled from the user, the new email input, and both spinners. The
     * re-enter field and the mismatch error stay hidden until the watchers show them.
     */
    final void showEditMode() {
        binding.accountOptions.setVisibility(View.GONE);

        binding.nameText.setText(user.getName());
        binding.nameText.setVisibility(View.GONE);

        binding.nameInput.setVisibility(View.VISIBLE);
        binding.nameInput.setText(user.getName());

        binding.emailText.setText(user.getEmail());
        binding.emailText.setVisibility(View.VISIBLE);

        binding.newEmailInput.setVisibility(View.VISIBLE);

        binding.countryText.setVisibility(View.GONE);
        binding.countrySpinner.setVisibility(View.VISIBLE);

        binding.timezoneText.setVisibility(View.GONE);

        binding.timezoneRow.setVisibility(View.VISIBLE);
        binding.timezoneSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the localized name when TimezoneUtil has a string resource for the id, otherwise the
     * raw id itself.
     */
    private String getTimezoneName(@NonNull String timezoneId) {
        int resId = TimezoneUtil.getZoneResId(timezoneId);

        if (resId != -1) {
            return getString(resId);
        }

        return timezoneId;
    }

    private class NewEmailWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The re-enter field is shown only while the new email field has text.
            if (s.length() > 0) {
                binding.reenterEmailInput.setVisibility(View.VISIBLE);
            } else {
                binding.reenterEmailInput.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class ReenterEmailWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The mismatch error appears only while both email inputs are visible, and it clears
            // once the texts are equal. It reacts only to edits in the re-enter field.
            if (!s.toString().equals(binding.newEmailInput.getText().toString())) {
                if (binding.newEmailInput.getVisibility() == View.VISIBLE && binding.reenterEmailInput.getVisibility() == View.VISIBLE) {
                    binding.emailMismatchError.setVisibility(View.VISIBLE);
                }
            } else {
                binding.emailMismatchError.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Registered on each Save and each Back from edit mode; fades the account options back in once
     * the container's layout change finishes.
     */
    class SaveAccountTransitionListener implements LayoutTransition.TransitionListener {

        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            // no-op
        }

        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Showing the options at the start of the fade-in undoes the GONE state set in
                    // showEditMode.
                    binding.accountOptions.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            binding.accountOptions.startAnimation(fadeInAnimation);

            // Removing the listener after one transition makes the fade-in run once per
            // registration rather than on every later layout change.
            binding.accountContainer.getLayoutTransition().removeTransitionListener(this);
        }
    }
}
