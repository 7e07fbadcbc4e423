/*
 * Collects a card number, expiry, CVV and postal code, reformatting and checking them as the user
 * types, then tokenizes the card with Braintree and hands the resulting nonce to
 * createPaymentMethod on serviceManager. One Stripe Card object is shared by the three text
 * watchers and the CVC validator, so each watcher writes its field into it before asking it for
 * the brand or a validity check. Save in the menu and Done on the zip field both run submitCard,
 * guarded by the submitting flag. Success arrives as a PaymentMethod event that returns the card
 * to the caller as the activity result, and failures from Braintree or the server end in an alert
 * dialog. Analytics events carrying the lot and invoice ids are sent at each step only when a
 * PaymentSummary was passed in.
 */
package com.tornerex.features.payflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.stripe.android.model.Card;
import com.tornerex.R;
import com.tornerex.THConfig;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.THInsightsManager;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.base.UpButtonAsBackActivity;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.base.dialog.ProgressDialogFragment;
import com.tornerex.features.payflow.model.PaymentMethod;
import com.tornerex.features.payflow.model.PaymentSummary;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.FormValidatorUtil;
import com.tornerex.utils.KeyboardUtil;
import com.tornerex.validator.CreditCardCvcValidator;
import com.tornerex.validator.CreditCardExpiryValidator;
import com.tornerex.validator.CreditCardNumberValidator;
import com.tornerex.validator.FormValidator;

import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Activity for displaying credit card fields to users
 */
public class AddCreditCardActivity extends UpButtonAsBackActivity {
    /**
     * Prefix for the extra keys below, so they cannot clash with extras of other classes.
     */
    private static final String className = AddCreditCardActivity.class.getName();

    /**
     * Key for the PaymentSummary put in by newIntent; the value may be null, so every use of
     * paymentSummary below checks for null first.
     */
    public static final String extraPaymentSummary = className + ".extra.payment_summary";
    /**
     * Key under which onNewPaymentMethod puts the saved PaymentMethod in the result intent.
     */
    public static final String extraPaymentMethod = className + ".extra.payment_method";

    /**
     * Card model created in onCreate and filled in piece by piece by the watchers; it is used for
     * brand detection and validation, while submitCard reads the field text directly.
     */
    private Card card;

    private PaymentSummary paymentSummary;

    /**
     * Braintree fragment used to tokenize the entered card
     */
    private BraintreeFragment braintreeFragment;


    /**
     * User input fields
     */
    private EditText numberField;
    private EditText expirationField;
    private EditText cvvField;
    private EditText zipField;

    /**
     * Read from integer resources in setupValidators and compared with exact field lengths by the
     * CVV and expiry watchers.
     */
    private int amexCvvLength;
    private int expiryDateLength;

    /**
     * Holds one validator per field id, registered in setupValidators and run by submitCard before
     * anything is sent.
     */
    private FormValidator validator = new FormValidator();

    /**
     * Set to true when Save or Done starts a submission and cleared when local validation fails or
     * Braintree reports a nonce or an error; while it is true, further Save and Done presses are
     * ignored.
     */
    private boolean submitting = false;

    /**
     * User input listeners for the above fields
     */
    private TextWatcher numberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Not implemented...
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Not implemented...
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit. An empty field clears the icon; any other text is fed to
            // card.setNumber and the result of card.getType picks the icon and maxLength.
            final String number = editable.toString();
            if (TextUtils.isEmpty(number)) {
                numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                card.setNumber(number);

                int maxLength;
                // Example: when getType returns "American Express", maxLength is 15, so the colour
                // and focus step below acts only once the 15th character is typed.
                switch (card.getType()) {
                    case "Visa":
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.tornerex.R.drawable.card_visa, 0);
                        maxLength = 16;
                        break;
                    case "MasterCard":
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.tornerex.R.drawable.card_mastercard, 0);
                        maxLength = 16;
                        break;
                    case "American Express":
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.tornerex.R.drawable.card_amex, 0);
                        maxLength = 15;
                        break;
                    // Diners Club has no icon here, so any icon set earlier is cleared.
                    case "Diners Club":
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        maxLength = 14;
                        break;
                    case "JCB":
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.tornerex.R.drawable.card_jcb, 0);
                        maxLength = 16;
                        break;
                    case "Discover":
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.tornerex.R.drawable.card_discover, 0);
                        maxLength = 16;
                        break;
                    default:
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        maxLength = 16;
                        break;
                }

                // Colour and focus are only checked when the length equals maxLength for the
                // brand. At full length, failColor is used if card.validateNumber() is false;
                // otherwise focus moves on to the expiry field.
                if (editable.length() == maxLength && !card.validateNumber()) {
                    int failColor = getResources().getColor(R.color.th_red);
                    numberField.setTextColor(failColor);
                } else if (editable.length() == maxLength) {
                    int mainColor = getResources().getColor(R.color.text_main);
                    numberField.setTextColor(mainColor);
                    expirationField.requestFocus();
                } else {
                    int mainColor = getResources().getColor(R.color.text_main);
                    numberField.setTextColor(mainColor);
                }
            }
        }
    };

    /**
     * Formats the expiry as MM/YY while typing. Each insert into the Editable makes Android call
     * afterTextChanged again on the new text, so one keystroke can pass through more than one
     * branch in turn.
     */
    private TextWatcher expirationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Not implemented...
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Not implemented...
        }

        @Override
        public void afterTextChanged(Editable editable) {
            final int length = editable.length();
            final String dateString = editable.toString();

            // A single digit from 2 to 9 can only be a one-digit month, so "5" becomes "05"; a 0
            // or 1 is left waiting for a second digit.
            if (length == 1) {
                char firstEntry = editable.charAt(0);
                if (TextUtils.isDigitsOnly(String.valueOf(firstEntry))) {
                    if (firstEntry != '0' && firstEntry != '1') {
                        editable.insert(0, "0");
                    }
                } else {
                    // No op, the contents shouldn't contain non-digit characters
                }
            } else if (length == 2 && (dateString.startsWith("0") || dateString.startsWith
                    ("1")) && dateString.contains("/")) {
                // A one-digit month followed by a slash, such as "1/", is padded to "01/".
                editable.insert(0, "0");
            } else if (length == 3) {
                // A third character typed straight after the month, as in "123", gets a slash at
                // index 2, giving "12/3"; text already shaped like "12/" is left alone.
                if (editable.charAt(2) != '/') {
                    editable.insert(2, "/");
                }
            } else if (length == expiryDateLength) {
                // The month and year come from the fixed positions of "MM/YY". Focus moves to the
                // CVV field only when card.validateExpiryDate() returns true.
                card.setExpMonth(Integer.valueOf(parseMonth(dateString)));
                card.setExpYear(Integer.valueOf(parseYear(dateString)));
                // An expiry that fails this check leaves focus in the expiry field.
                if (card.validateExpiryDate()) {
                    cvvField.requestFocus();
                }
            }
        }
    };

    /**
     * Returns the first two characters of an "MM/YY" string, or "00" if they are not all digits;
     * "08/27" gives "08", which Integer.valueOf turns into 8. The string must have at least two
     * characters or substring throws.
     */
    public static final String parseMonth(String dateString) {
        final String checkMonth = dateString.substring(0, 2);
        return !TextUtils.isDigitsOnly(checkMonth) ? "00" : checkMonth;
    }

    /**
     * Returns characters 3 and 4, the year part of "MM/YY", or "00" if they are not all digits;
     * "08/27" gives "27". The string needs at least five characters or substring throws.
     */
    public static final String parseYear(String dateString) {
        final String checkYear = dateString.substring(3, 5);
        return !TextUtils.isDigitsOnly(checkYear) ? "00" : checkYear;
    }

    /**
     * Moves focus on to the zip field once the CVV is complete.
     */
    private TextWatcher cvvWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Not implemented...
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Not implemented...
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The text is stored on card first, so card.validateCVC() below sees the current value.
            card.setCVC(editable.toString());
            // A null brand takes the non-Amex path below.
            String brand = card.getType();
            // American Express has a different length CVV
            if (brand != null && "American Express".equalsIgnoreCase(brand)) {
                // For Amex the exact length from the resource must be reached as well as
                // validateCVC passing; for other brands a passing validateCVC alone moves focus.
                if (editable.length() == amexCvvLength && card.validateCVC()) {
                    zipField.requestFocus();
                }
            } else if (card.validateCVC()) {
                zipField.requestFocus();
            }
        }
    };

    /**
     * Called when Braintree has created a nonce for the entered card; the nonce is then
     * passed on to the server
     */
    private PaymentMethodNonceCreatedListener nonceCreatedListener = new
            PaymentMethodNonceCreatedListener() {
                @Override
                public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
                    // Reset here, ahead of the server call, so Save and Done are accepted again
                    // from this point.
                    submitting = false;
                    Timber.d("New payment nonce created Description: %s, Type: %s",
                            paymentMethodNonce.getDescription(),
                            paymentMethodNonce.getTypeLabel());

                    // The progress dialog shown by submitCard stays up; onNewPaymentMethod or
                    // onServiceResponseError dismisses it.
                    serviceManager.createPaymentMethod(paymentMethodNonce.getNonce());
                }
            };

    /**
     * If any errors occur while communicating with the Braintree API, a user will be alerted
     */
    private BraintreeErrorListener braintreeErrorListener = new BraintreeErrorListener() {
        @Override
        public void onError(Exception error) {
            AnalyticsUtil.logException(error);
            // Only ErrorWithResponse carries an HTTP status; any other exception is tracked with
            // error_code -1.
            submitting = false;
            int errorCode = -1;
            if (error instanceof ErrorWithResponse) {
                errorCode = ((ErrorWithResponse) error).getStatusCode();
            }

            if (paymentSummary != null) {
                THAnalytics.INSTANCE.track(UserEventBuilder.create("user_new_credit_card_bt_error")
                        .withLotId(paymentSummary.getLotId())
                        .withProperty("error_code", errorCode)
                        .withProperty("invoice_id", paymentSummary.getInvoiceId())
                        .build());
            }
            // The exception's own message becomes the dialog body.
            AlertDialogFragment.newBuilder(getString(R.string.swipe_card_failed),
                    error.getMessage())
                    .setPositiveTextResId(R.string.ok)
                    .show(getSupportFragmentManager(), AlertDialogFragment.ARG_PREFIX);
        }
    };


    /**
     * Construct a new intent to launch this activity
     *
     * @param context any context
     * @return an Intent with any extras needed for this activity
     */
    public static Intent newIntent(@NonNull Context context, @Nullable
    PaymentSummary paymentSummary) {
        // The summary is put in even when null; onCreate then reads back null and the analytics
        // calls are skipped.
        Intent intent = new Intent(context, AddCreditCardActivity.class);
        intent.putExtra(extraPaymentSummary, paymentSummary);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credit_card);

        final Intent launchIntent = getIntent();
        paymentSummary = launchIntent.getParcelableExtra(extraPaymentSummary);

        // Tracked only on a fresh launch, not when the activity is recreated from saved state.
        if (savedInstanceState == null && paymentSummary != null) {
            THAnalytics.INSTANCE.track(UserEventBuilder.create("user_new_credit_card")
                    .withLotId(paymentSummary.getLotId())
                    .withProperty("invoice_id", paymentSummary.getInvoiceId())
                    .build());
        }

        // Must exist before the watchers are attached and before setupValidators, which passes
        // this same instance to CreditCardCvcValidator.
        card = new Card(null, null, null, null);

        numberField = (EditText) findViewById(R.id.edit_cc_number);
        numberField.addTextChangedListener(numberWatcher);

        expirationField = (EditText) findViewById(R.id.edit_cc_expiration);
        expirationField.addTextChangedListener(expirationWatcher);

        cvvField = (EditText) findViewById(R.id.edit_cc_cvv);
        cvvField.addTextChangedListener(cvvWatcher);

        zipField = (EditText) findViewById(R.id.edit_zip);
        zipField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    // Pressing Done on the zip field starts the same validation and submission as
                    // Save, and is ignored while a submission is in progress.
                    if (!submitting) {
                        submitting = true;
                        submitCard();
                    }
                    return true;
                }

                // Other IME actions fall through to the default handling.
                return false;
            }
        });

        setupValidators();

        // Needs the client token from THConfig; if it is rejected with InvalidArgumentException
        // the error is only logged, leaving braintreeFragment null and no listeners registered.
        try {
            braintreeFragment = BraintreeFragment.newInstance(AddCreditCardActivity.this,
                    THConfig.INSTANCE.getClientToken());
            braintreeFragment.addListener(nonceCreatedListener);
            braintreeFragment.addListener(braintreeErrorListener);
        } catch (InvalidArgumentException e) {
            AnalyticsUtil.logException(e);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu can run many times on the same menu; inflating only when
        // action_save is missing keeps the menu from gaining duplicate items.
        if (menu.findItem(R.id.action_save) == null) {
            getMenuInflater().inflate(R.menu.add_credit_card, menu);
        }
        final MenuItem item = menu.findItem(R.id.action_save);

        if (item != null) {
            item.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up in the action bar behaves exactly like Back.
                onBackPressed();
                return true;

            case R.id.action_save:
                // Same guard as the zip field's Done action, so a double tap starts only one
                // submission.
                if (!submitting) {
                    submitting = true;
                    submitCard();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the field lengths and registers the validators for the input fields
     */
    private void setupValidators() {
        // The amex_card_number_length resource is what the CVV watcher compares Amex CVV lengths
        // against.
        amexCvvLength = getResources().getInteger(R.integer.amex_card_number_length);
        expiryDateLength = getResources().getInteger(R.integer.expiry_date_length);


        validator.addValidator(R.id.edit_cc_number, new CreditCardNumberValidator(this));

        validator.addValidator(R.id.edit_cc_expiration,
                new CreditCardExpiryValidator(getString(R.string.enter_card_validation_no_expiry_date),
                        getString(R.string.enter_card_validation_no_expiry_month),
                        getString(R.string.enter_card_validation_no_expiry_specify),
                        getString(R.string.enter_card_validation_expiry_invalid)));

        // Given the same card instance the watchers fill in, so it sees the number and CVC they
        // last set on it.
        validator.addValidator(R.id.edit_cc_cvv,
                new CreditCardCvcValidator(this, card));

        validator.addValidator(R.id.edit_zip, FormValidatorUtil.createZipValidator());
    }

    /**
     * Check the user's input to ensure they've correctly input information that the server
     * can verify.
     */
    final void submitCard() {
        // On success the typed texts, not the card model, are sent to Braintree and a
        // non-cancelable progress dialog covers the wait; on failure submitting is cleared so the
        // user can correct the fields and press Save again.
        if (validator.validate(this)) {
            KeyboardUtil.hideKeyboard(getCurrentFocus());

            if (paymentSummary != null) {
                THAnalytics.INSTANCE.track(UserEventBuilder.create("user_new_credit_card_click")
                        .withLotId(paymentSummary.getLotId())
                        .withProperty("invoice_id", paymentSummary.getInvoiceId())
                        .build());
                THInsightsManager.INSTANCE.logMessage("Card submitted", paymentSummary.getTrackingIds());
            }

            // Pass data to Braintree for save on
            CardBuilder cardBuilder = new CardBuilder()
                    .cardNumber(numberField.getText().toString())
                    .expirationDate(expirationField.getText().toString())
                    .cvv(cvvField.getText().toString())
                    .postalCode(zipField.getText().toString());

            // Tokenizing completes later; the result comes back through nonceCreatedListener or
            // braintreeErrorListener.
            com.braintreepayments.api.Card.tokenize(braintreeFragment, cardBuilder);

            ProgressDialogFragment.withMessageResId(R.string.verifying_card_data)
                    .setProgressCancelable(false)
                    .createAndShow(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        } else {
            submitting = false;

            if (paymentSummary != null) {
                THAnalytics.INSTANCE.track(UserEventBuilder.create("user_new_credit_card_local_error")
                        .withLotId(paymentSummary.getLotId())
                        .withProperty("invoice_id", paymentSummary.getInvoiceId())
                        .build());
            }
        }
    }

    /**
     * New credit card saved, return it to the caller and finish the activity
     *
     * @param paymentMethod A credit card
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPaymentMethod(PaymentMethod paymentMethod) {
        // Delivered on the main thread by EventBus; the method travels back to the caller inside
        // the result intent under extraPaymentMethod.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(extraPaymentMethod, paymentMethod);

        setResult(Activity.RESULT_OK, returnIntent);

        if (paymentSummary != null) {
            THAnalytics.INSTANCE.track(UserEventBuilder.create("user_new_credit_card_success")
                    .withLotId(paymentSummary.getLotId())
                    .withProperty("invoice_id", paymentSummary.getInvoiceId())
                    .build());
        }
        THInsightsManager.INSTANCE.logMessage("Card added");
        // The progress dialog from submitCard is closed before the activity finishes.
        DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);

        finish();
    }

    /**
     * If an error occurs show a dialog
     *
     * @param errorResponse any object passed back to you containing the error
     */
    @Override
    public void onServiceResponseError(UUID callId, String message, Parcelable errorResponse) {
        // The payload is cast to ErrorResponse to read its network flag, HTTP status and error
        // text.
        ErrorResponse errResponse = (ErrorResponse) errorResponse;

        // Dismissed first, for both network and other errors.
        DialogUtils.dismissDialog(getSupportFragmentManager(), ProgressDialogFragment.TAG);

        // Server-side errors are tracked, logged and shown with the server's message; network
        // errors go to the base class handling instead.
        if (!errResponse.isNetworkError()) {
            if (paymentSummary != null) {
                THAnalytics.INSTANCE.track(UserEventBuilder.create("user_new_credit_card_th_error")
                        .withLotId(paymentSummary.getLotId())
                        .withProperty("error_code", errResponse.getHttpStatus())
                        .withProperty("invoice_id", paymentSummary.getInvoiceId())
                        .withProperty("is_network_error", errResponse.isNetworkError())
                        .build());
            }
            THInsightsManager.INSTANCE.logError("Adding card failed: " + errResponse.getError());
            AlertDialogFragment.newBuilder(getString(R.string.swipe_card_failed), errResponse
                    .getError())
                    .setPositiveTextResId(R.string.ok)
                    .show(getSupportFragmentManager(), AlertDialogFragment.ARG_PREFIX);
        } else {
            super.onServiceResponseError(callId, message, errorResponse);
        }
    }
}
