/*
 * Collects a card's number, expiry, CVC and postal code, moving focus from field to field as each
 * one fills, and sends the card through Braintree. Three TextWatchers write the typed values into
 * one shared Card object. That object also sets the number's icon and colour, and the CVC
 * validator built in initValidators receives it too. Submitting, from the save menu item or the
 * Done key on the postal code field, runs the FormValidator and, if every check passes, hands the
 * field texts to com.braintreepayments.api.Card.a. A PaymentMethod event then becomes the activity
 * result, while errors from Braintree or from the inherited callback b() close the progress dialog
 * and show an alert.
 */
package com.tornerex.payflow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.stripe.android.model.Card;
import com.tornerex.R;
import com.tornerex.activities.UpButtonAsBackActivity;
import com.tornerex.application.TornerexApplication;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.payflow.model.PaymentMethod;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.FormValidatorUtil;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.validator.CreditCardCvcValidator;
import com.tornerex.validator.CreditCardExpiryValidator;
import com.tornerex.validator.CreditCardNumberValidator;
import com.tornerex.validator.FormValidator;

import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddCreditCardActivity extends UpButtonAsBackActivity {

    /**
     * Created once in onCreate; every watcher writes into it and the CVC validator holds the same
     * reference, so it must not be replaced after initValidators runs.
     */
    Card card;

    EditText numberField;

    EditText expiryField;

    EditText cvcField;

    EditText postalCodeField;

    /**
     * Loaded from R.integer.amex_card_number_length in initValidators; cvcWatcher compares the CVC
     * text length to it when the type string is American Express.
     */
    int amexNumberLength;

    /**
     * Loaded from R.integer.expiry_date_length; the expiry watcher parses month and year only when
     * the text length equals this value exactly.
     */
    int expiryLength;

    /**
     * Stays null if creating it in onCreate throws InvalidArgumentException.
     */
    private BraintreeFragment braintreeFragment;

    private FormValidator validator = new FormValidator();

    private TextWatcher numberWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String number = s.toString();
            // Default full length; the switch lowers it to 15 for American Express and 14 for
            // Diners Club, and every other name keeps 16.
            int maxLength = 16;

            // Empty text only clears the icon; card is not updated and the colour is left as it
            // was.
            if (TextUtils.isEmpty(number)) {
                numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {

                card.a(number);

                // The string from card.g() picks the right-hand drawable; Diners Club and
                // unmatched names get no icon, Diners Club still gets its shorter length.
                switch (card.g()) {
                    case "Visa":
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.visa, 0);
                        break;
                    case "Discover":
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discover, 0);
                        break;
                    case "MasterCard":
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mastercard, 0);
                        break;
                    case "American Express":
                        maxLength = 15;
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.amex, 0);
                        break;
                    case "JCB":
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jcb, 0);
                        break;
                    case "Diners Club":
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        maxLength = 14;
                        break;
                    default:
                        numberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;
                }

                // At full length, card.a() returning false turns the text red and keeps focus
                // here; otherwise the text is dark blue and focus jumps to expiry only at exactly
                // maxLength. Example: 15 digits with type American Express and card.a() true moves
                // focus on.
                if (s.length() == maxLength && !card.a()) {
                    numberField.setTextColor(getResources().getColor(R.color.general_red));
                } else if (s.length() == maxLength) {
                    numberField.setTextColor(getResources().getColor(R.color.general_blue_dark));
                    expiryField.requestFocus();
                } else {
                    numberField.setTextColor(getResources().getColor(R.color.general_blue_dark));
                }
            }
        }
    };

    private TextWatcher expiryWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Each s.insert makes Android call afterTextChanged again with the new text, so one
            // keystroke can pass through several branches in turn. Example: typing 5 gives length
            // 1 and becomes 05; typing 2 gives 052, which the length-3 branch turns into 05/2;
            // typing 7 gives 05/27, parsed once its length equals expiryLength.
            int length = s.length();
            String string = s.toString();

            if (length == 1) { // when one digit entered
                char c = s.charAt(0);
                if (TextUtils.isDigitsOnly(String.valueOf(c))) {
                    if (c != '0' && c != '1') { // 2-9 can only be a single-digit month
                        s.insert(0, "0"); // prefix 1st digit with 0
                    }
                }
            } else if (length == 2 && (string.startsWith("0") || string.startsWith("1")) && string.contains("/")) {
                // single-digit month followed by '/': pad it with a leading 0
                s.insert(0, "0");
            } else if (length == 3) {
                // make sure the third character is the '/' separator
                char input = s.charAt(2);
                // Inserting rather than replacing keeps the typed digit, shifting it after the
                // slash.
                if (input != '/') {
                    s.insert(2, "/");
                }
            } else if (length == expiryLength) { // month/year is full

                // The parse helpers turn any non-digit pair into 00, so parseInt here does not
                // fail on letters; card.b() then decides whether focus moves on to the CVC field.
                int month = Integer.parseInt(parseExpiryMonth(string));
                card.a(month);
                int year = Integer.parseInt(parseExpiryYear(string));
                card.b(year);

                if (card.b()) {
                    cvcField.requestFocus();
                }
            }
        }
    };

    private TextWatcher cvcWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            card.b(s.toString());

            // A null or non-Amex type moves focus to the postal code as soon as card.e() is true;
            // for American Express the CVC must also be exactly amexNumberLength characters long.
            String cardType = card.g();
            if (cardType == null || !"American Express".equalsIgnoreCase(cardType)) {
                if (card.e()) {
                    postalCodeField.requestFocus();
                }
            } else {
                if (s.length() == amexNumberLength && card.e()) {
                    postalCodeField.requestFocus();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_credit_card);
        // Built before initValidators so the CVC validator is given this same instance.
        card = new Card(null, null, null, null);

        numberField = (EditText) findViewById(R.id.payment_method_number);
        numberField.addTextChangedListener(numberWatcher);
        expiryField = (EditText) findViewById(R.id.payment_method_expiry);
        expiryField.addTextChangedListener(expiryWatcher);
        cvcField = (EditText) findViewById(R.id.payment_method_cvc);
        cvcField.addTextChangedListener(cvcWatcher);
        postalCodeField = (EditText) findViewById(R.id.payment_method_zipcode);

        postalCodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean done = false;
                // Only the Done action submits and consumes the event; other actions return false
                // so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitCard();
                    done = true;
                }
                return done;
            }
        });

        initValidators();

        try {
            // If this throws, the error is only reported, braintreeFragment stays null and neither
            // listener is registered.
            braintreeFragment = BraintreeFragment.a(this, TornerexApplication.getAirshipKey());
            braintreeFragment.a(nonceListener);
            braintreeFragment.a(errorListener);
        } catch (InvalidArgumentException e) {
            AnalyticsUtil.b(e);
        }

        a(getString(R.string.add_credit_card));
        i();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The menu is inflated only when the save item is missing, because this runs before each
        // display of the menu and inflating again would add duplicate items.
        MenuItem save = menu.findItem(R.id.menu_save_card);
        if (save == null) {
            getMenuInflater().inflate(R.menu.menu_add_payment_method, menu);
            save = menu.findItem(R.id.menu_save_card);
        }
        if (save != null) save.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for the two handled items; any other id takes the superclass result.
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_save_card:
                submitCard();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void initValidators() {

        // Both lengths are set here, so the watchers only hold real values once onCreate has
        // reached initValidators.
        amexNumberLength = getResources().getInteger(R.integer.amex_card_number_length);
        expiryLength = getResources().getInteger(R.integer.expiry_date_length);

        // Validators are registered under the same view ids the fields were found with.
        validator.a(R.id.payment_method_number, new CreditCardNumberValidator(this));
        validator.a(R.id.payment_method_expiry, new CreditCardExpiryValidator(
                getString(R.string.enter_card_validation_no_expiry_date),
                getString(R.string.enter_card_validation_no_expiry_month),
                getString(R.string.enter_card_validation_no_expiry_specify),
                getString(R.string.enter_card_validation_expiry_invalid)
        ));
        // It gets the same card object the watchers write into.
        validator.a(R.id.payment_method_cvc, new CreditCardCvcValidator(this, card));
        validator.a(R.id.payment_method_zipcode, FormValidatorUtil.b());
    }

    /**
     * Runs every field validator and sends the card only if all of them pass. The progress dialog
     * shown here is dismissed in onNewPaymentMethod, in b() and in the error listener.
     */
    final void submitCard() {

        boolean isValid = validator.a(this);
        if (isValid) {
            GeneralUtils.a(this);

            // The raw field texts go in unchanged, with the expiry in the MM/YY form the expiry
            // watcher produces.
            CardBuilder cardBuilder = new CardBuilder()
                .a(numberField.getText().toString())
                .c(expiryField.getText().toString())
                .b(cvcField.getText().toString())
                .d(postalCodeField.getText().toString());
            // Nothing is returned here; the outcome reaches nonceListener or errorListener,
            // registered on braintreeFragment in onCreate.
            com.braintreepayments.api.Card.a(braintreeFragment, cardBuilder);

            // The dialog is tagged with ProgressDialogFragment.className, the same tag every
            // dismiss call uses.
            ProgressDialogFragment.builder().a(false).b(R.string.verifying_card_data)
                .a(getSupportFragmentManager(), ProgressDialogFragment.className);
        } else {
            AnalyticsUtil.w("Local error");
        }
    }

    /**
     * Logs the nonce's c() and a() values and passes d() to restClient.k; the progress dialog
     * stays open until the PaymentMethod event or b() closes it.
     */
    private PaymentMethodNonceCreatedListener nonceListener = new PaymentMethodNonceCreatedListener() {
        @Override
        public void a(PaymentMethodNonce paymentMethodNonce) {

            AnalyticsUtil.a(String.format("New payment nonce created Description: %s, Type: %s",
                paymentMethodNonce.c(), paymentMethodNonce.a()));
            restClient.k(paymentMethodNonce.d());
        }
    };

    private BraintreeErrorListener errorListener = new BraintreeErrorListener() {
        @Override
        public void a(Exception error) {

            // Records the failure, closes the progress dialog by its tag and shows the error's
            // message in an alert with R.string.ok.
            AnalyticsUtil.c(error);
            AnalyticsUtil.k("payment_method_created_braintree_fail");
            DialogUtils.a(getSupportFragmentManager(), ProgressDialogFragment.className);

            AlertDialogFragment.builderWithText(AddCreditCardActivity.this.getString(R.string.swipe_card_failed), error.getMessage())
                .c(R.string.ok)
                .a(getSupportFragmentManager(), AlertDialogFragment.CLASS_NAME);
        }
    };

    /**
     * EventBus delivers PaymentMethod events here on the main thread; the object goes into the
     * result Intent under payment_method with RESULT_OK before the dialog closes and the activity
     * finishes, so the starting activity reads it in onActivityResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPaymentMethod(PaymentMethod newPaymentMethod) {

        Intent data = new Intent();
        data.putExtra("payment_method", newPaymentMethod);
        setResult(RESULT_OK, data);

        AnalyticsUtil.f("Credit Card");
        DialogUtils.a(getSupportFragmentManager(), ProgressDialogFragment.className);
        finish();
    }

    @Override
    public void b(UUID requestId, String requestName, Parcelable errorObject) {

        super.b(requestId, requestName, errorObject);
        // The cast requires errorObject to be an ErrorResponse; its d() text becomes the alert
        // message once the progress dialog is closed.
        ErrorResponse errorResponse = (ErrorResponse)errorObject;

        AnalyticsUtil.k("payment_method_created_fail");
        DialogUtils.a(getSupportFragmentManager(), ProgressDialogFragment.className);

        AlertDialogFragment.builderWithText(AddCreditCardActivity.this.getString(R.string.swipe_card_failed), errorResponse.d())
            .c(R.string.ok)
            .a(getSupportFragmentManager(), AlertDialogFragment.CLASS_NAME);
    }

    /**
     * Takes the first two characters as the month, so the text needs at least two characters or
     * substring throws. Example: 07/26 gives 07, a/26 gives 00.
     */
    public static final String parseExpiryMonth(String string) {

        String month = string.substring(0, 2);
        month = TextUtils.isDigitsOnly(month) ? month : "00";
        return month;
    }

    /**
     * Takes the characters at indices 3 and 4, past the slash at index 2, so the text must be at
     * least five characters long. Example: 07/26 gives 26.
     */
    public static final String parseExpiryYear(String string) {

        String year = string.substring(3, 5);
        year = TextUtils.isDigitsOnly(year) ? year : "00";
        return year;
    }
}
