/*
 * Accepts a card number after removing whitespace and hyphens, requiring digits only and a passing
 * Luhn checksum. Messages come from string resources of the given Context.
 */
package com.tornerex.validator;

import android.content.Context;
import android.text.TextUtils;

import com.tornerex.R;

public class CreditCardNumberValidator implements Validator {
    private Context context;

    public CreditCardNumberValidator(Context context) {
        this.context = context;
    }

    @Override
    public boolean isValid(String value) {
        if (TextUtils.isEmpty(value))
            return false;

        // "4111 1111-1111 1111" becomes 16 digits. Input made only of spaces or hyphens becomes
        // empty and is rejected by isDigitsOnly.
        value = value.trim().replaceAll("\\s+|-", "");

        if (!isDigitsOnly(value))
            return false;

        return passesLuhnCheck(value);
    }

    private boolean isDigitsOnly(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        for (int i = 0; i < value.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, and getNumericValue later converts
            // those to their numeric values.
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    private static boolean passesLuhnCheck(String value) {
        int tot = 0;
        final int length = value.length();

        // Every second digit from the right is doubled, and 9 is subtracted from doubled values
        // above 9. For "79927398713" the total is 70, which is divisible by 10, so the number
        // passes.
        for (int i = length - 1, pos = 0; i >= 0; i--, pos++) {
            int digInt = Character.getNumericValue(value.charAt(i));
            if (pos % 2 != 0) {
                digInt *= 2;
            }

            if (digInt > 9) {
                digInt -= 9;
            }

            tot += digInt;
        }

        return tot % 10 == 0;
    }

    @Override
    public String getErrorMessage(String value) {
        return context.getString(R.string.validation_invalid_credit_card_number);
    }

    @Override
    public String getHint() {
        return context.getString(R.string.hint_credit_card_number);
    }

    @Override
    public boolean isRequired() {
        return true;
    }
}
