/*
 * Starts and follows up the invoice payment flow, and checks card data typed by the user. The
 * start methods launch a checkout activity with request code 11, choosing the experimental
 * activity when the checkout_experiment flag is on. handlePaymentResult reacts when that request
 * returns result 12 by asking NagPreference about the nag. The nag dialog and the invoice lookups
 * read the shared InvoiceCache, while the card helpers check a number's Luhn digit and length,
 * parse an expiry of 4 or 6 digits, and map a card type name to an icon.
 */
package com.tornerex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.tornerex.R;
import com.tornerex.preference.NagPreference;
import com.tornerex.experiment.checkout.EXCheckoutFlowActivity;
import com.tornerex.features.payflow.InvoiceCache;
import com.tornerex.features.payflow.PaymentDialog;
import com.tornerex.features.payflow.PaymentFlowActivity;
import com.tornerex.features.payflow.SelectPaymentMethodDialog;
import com.tornerex.features.payflow.UnpaidInvoicesActivity;
import com.tornerex.features.payflow.model.Invoice;
import com.tornerex.managers.AssetManager;
import com.tornerex.managers.PaymentNag;

import io.card.payment.CardType;

import java.text.CharacterIterator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class PaymentsUtil {

    /**
     * Only the pair 11 and 12 triggers the nag check, and every other result is ignored. 11 is the
     * request code the start methods in this class pass.
     */
    public static void handlePaymentResult(FragmentManager fragmentManager, int requestCode, int resultCode, Intent data) {
        //was this result from starting the payment flow?
        if (requestCode == 11 && resultCode == 12) {
            Timber.d("Payment flow finished, check if should nag");
            NagPreference.shouldShowNag(fragmentManager, true);
        }
    }

    /** Shows the payment nag dialog, unless it was shown in the last 15 minutes, no payment nag is
     *  available or there are no cached invoices.
    */
    public static void showPaymentNagIfNeeded(@NonNull Context context, @NonNull FragmentManager fragmentManager, Invoice invoice) {
        //Check if we should nag at all
        long fifteenMinutes = TimeUnit.SECONDS.toMillis(60 * 15); //milliseconds
        // 900,000 ms must have passed since the nag was last recorded under "PAYMENT". Any shorter
        // gap returns before the asset and cache checks run.
        long sinceLastShown = DateTimeUtil.millisSince(NagPreference.INSTANCE.getLastShownDate("PAYMENT"));
        if(sinceLastShown < fifteenMinutes){
            return;
        }

        PaymentNag paymentNag = AssetManager.getPaymentNag();
        //If we don't have a payment nag, return
        if (paymentNag == null) {
            return;
        }

        if (InvoiceCache.getInstance().size() == 0) {
            return;
        }

        PaymentDialog.Builder dialog = PaymentDialog.builder(
                paymentNag.getTitle(),
                paymentNag.getText(),
                "nag"
                );
        
        // The invoice is optional. Without it, the dialog carries no lot id or invoice id.
        if (invoice != null) {
            dialog.setLotId(invoice.getLotId().toString())
                    .setInvoiceId(invoice.getId().toString());
        }
        dialog.setPositiveText(paymentNag.getAction())
                .show(fragmentManager, PaymentDialog.CLASS_NAME);
    }

    public static void showPaymentMethodDialog(FragmentManager fragmentManager, SelectPaymentMethodDialog.Builder paymentBuilder, SelectPaymentMethodDialog.OnPaymentMethodDialogComplete listener) {
        SelectPaymentMethodDialog dialog = SelectPaymentMethodDialog.newInstance(paymentBuilder);
        dialog.show(fragmentManager, SelectPaymentMethodDialog.className);
        dialog.setOnPaymentMethodDialogComplete(listener);
    }

    /**
     * Return the invoice associated with the id. Returns null if the id isn't in user's invoiceList.
     */
    public static Invoice findInvoice(Long auctionId) {
        return findInvoice(auctionId, null);
    }

    /**
     * Returns null at once when both ids are null, and also returns null when no cached invoice
     * matches.
     */
    public static Invoice findInvoice(Long auctionId, Long invoiceId) {
        if (auctionId == null && invoiceId == null) {
            return null;
        }
        Invoice invoiceTMP = null;
        List<Invoice> invoiceList = new ArrayList<Invoice>();
        //Get a copy of the cached invoices
        InvoiceCache.getInstance().copyInvoicesTo(invoiceList);
        //return the first invoice matching either id
        for (int i=0; i < invoiceList.size(); i++) {
            // An invoice matches when getId equals auctionId or getLotId equals invoiceId, and the
            // first match in cache order wins. With the one-argument overload invoiceId is null,
            // so only the id comparison can match.
            if (invoiceList.get(i).getId().equals(auctionId) || invoiceList.get(i).getLotId().equals(invoiceId)) {
                invoiceTMP = invoiceList.get(i);
                break;
            }
        }
        return invoiceTMP;
    }

    /**
     * Both activities are started for a result with request code 11, so handlePaymentResult can
     * tell when the flow finishes. The ids and sources pass through unchanged.
     */
    public static void startPaymentFlow(@NonNull Activity activity, @Nullable Long auctionId, @Nullable Long invoiceId, String checkoutFlowSource, @Nullable String viewSource) {
        if (AssetManager.INSTANCE.isExperimentEnabled("checkout_experiment")) {
            activity.startActivityForResult(EXCheckoutFlowActivity.createIntent(activity, auctionId, invoiceId, checkoutFlowSource, viewSource), 11);
        } else {
            activity.startActivityForResult(PaymentFlowActivity.createIntent(activity, auctionId, invoiceId, checkoutFlowSource, viewSource), 11);
        }
    }

    public static void startPaymentFlow(@NonNull Activity activity, String checkoutFlowSource) {
        // Delegates with a null viewSource and leaves the choice of invoice to the cache.
        startPaymentFlowForInvoices(activity, checkoutFlowSource, null);
    }

    /**
     * With exactly one cached invoice, opens the flow for that invoice's id. With two or more,
     * opens UnpaidInvoicesActivity through plain startActivity, so no result reaches
     * handlePaymentResult. With none, it only logs an exception.
     */
    public static void startPaymentFlowForInvoices(@NonNull Activity activity, String checkoutFlowSource, @Nullable String viewSource) {
        if (InvoiceCache.getInstance().size() > 0) {
            Intent intent;

            if (InvoiceCache.getInstance().size() == 1) {
                if (AssetManager.INSTANCE.isExperimentEnabled("checkout_experiment")) {
                    intent = EXCheckoutFlowActivity.createIntent(
                            activity,
                            InvoiceCache.getInstance().getInvoice(0).getId(),
                            null,
                            checkoutFlowSource,
                            viewSource);
                    activity.startActivityForResult(intent, 11);
                } else {
                    intent = PaymentFlowActivity.createIntent(
                            activity,
                            InvoiceCache.getInstance().getInvoice(0).getId(),
                            null,
                            checkoutFlowSource,
                            viewSource);
                    // Only the non-experiment intent gets REORDER_TO_FRONT.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivityForResult(intent, 11);
                }
            } else {
                intent = UnpaidInvoicesActivity.createIntent(activity);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }
        }
        else {
            AnalyticsUtil.logException(new RuntimeException("The invoice list shouldn't be empty"));
        }
    }

    /**
     * Runs the Luhn check: digits are read right to left, the flip counter alternates between the
     * rows of sumTable, and the number is valid when the total ends in 0. For example, "18": 8
     * adds 8, then 1 uses the second row and adds 2, the total is 10, so the result is true.
     */
    public static boolean isValidLuhn(final String input){

        boolean result = false;

        // Row 0 maps a digit to itself. Row 1 maps it to the digit sum of twice its value, so 7
        // gives 14, which becomes 5.
        int[][] sumTable = {{0,1,2,3,4,5,6,7,8,9},{0,2,4,6,8,1,3,5,7,9}};

        int sum = 0, flip = 0;

        CharacterIterator numberIterator = new StringCharacterIterator(input);

        for(char c = numberIterator.last(); c != CharacterIterator.DONE; c = numberIterator.previous()){
            // Any non-digit, spaces included, fails at once. An empty string never enters the
            // loop, so its sum of 0 passes.
            if (!Character.isDigit(c)) {
                return false;
            }
            int offset = c - '0';

            sum += sumTable[flip++ & 0x1][offset];
        }

        result = sum % 10 == 0;

        return result;

    }

    /**
     * 4 digits map to MMyy, 6 to MMyyyy, and any other count to null, which parseExpiryDate treats
     * as unparsable.
     */
    public static SimpleDateFormat getDateFormat(Context context, int numDigits) {
        if (numDigits == 4) {
            return new SimpleDateFormat("MMyy", TextUtil.getLocale(context));
        } else if (numDigits == 6) {
            return new SimpleDateFormat("MMyyyy", TextUtil.getLocale(context));
        } else {
            return null;
        }
    }

    /**
     * Parse an expiration date string
     * @param expiryDate Either 4 or 6 digits
     * @return The date if parsable, or null
     */
    public static Date parseExpiryDate(Context context, String expiryDate) {
        // Non-digits are stripped first, so a value typed as MM/yy still counts as 4 digits.
        String normalizedDate = TextUtil.stripNonDigits(expiryDate);
        SimpleDateFormat dateFormat = getDateFormat(context, normalizedDate.length());
        if (dateFormat != null) {
            try {
                // Strict parsing rejects a month such as 13 instead of rolling it into the next
                // year.
                dateFormat.setLenient(false);
                return dateFormat.parse(normalizedDate);
            } catch (ParseException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static boolean isExpiryInFuture(Context context, String expiryDate) {
        Date date = parseExpiryDate(context, expiryDate);
        if (date == null) {
            return false;
        } else {
            Calendar expiryDateCal = Calendar.getInstance();
            expiryDateCal.setTime(date);
            // The parsed date is midnight on the first day of the expiry month. Moving it one
            // month ahead keeps a card valid through the whole of its expiry month.
            expiryDateCal.add(Calendar.MONTH, 1);
            return expiryDateCal.after(Calendar.getInstance());
        }
    }

    /**
     * Matches exact lowercase names only. Any other name gets the generic card icon, and a null
     * type throws NullPointerException.
     */
    public static int getCardIconResource(String type) {
        switch (type) {
            case "visa": return R.drawable.card_visa;
            case "american express": return R.drawable.card_amex;
            case "discover": return R.drawable.card_discover;
            case "mastercard": return R.drawable.card_mastercard;
            case "jcb": return R.drawable.card_jcb;
            default: return R.drawable.icon_credit_card;
        }
    }

    public static boolean isValidCardNumberLength(String input) {
        int len = input.length();
        CardType cardType = CardType.fromCardNumber(input);
        // Amex and Diners Club pass at length 5 or 12. Every type except Amex, Diners Club
        // included, also passes at any length that is a multiple of 5, such as 10 or 15. Empty
        // input fails.
        return len > 0 && (
            ((cardType == CardType.AMEX || cardType == CardType.DINERSCLUB) && (len == 5 || len == 12)) ||
            (cardType != CardType.AMEX && len % 5 == 0));
    }
}
