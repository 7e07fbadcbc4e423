/*
 * Parses an expiry written as month and year with a slash, hyphen or dot separator. It rejects
 * impossible months and dates before now. The message for the latest failure is kept in a field
 * for getErrorMessage.
 */
package com.tornerex.validator;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCardExpiryValidator implements Validator {
    private final String formatMessage, expiryMessage, invalidDateMessage, hintText;
    /**
     * Written by isValid and read by getErrorMessage, which ignores its argument. The message
     * reflects only the latest isValid call, so one instance should not validate two inputs at
     * once.
     */
    private String errorMessage;

    public CreditCardExpiryValidator(String formatMessage, String expiryMessage, String invalidDateMessage, String hintText) {
        this.formatMessage = formatMessage;
        this.expiryMessage = expiryMessage;
        this.invalidDateMessage = invalidDateMessage;
        this.hintText = hintText;
    }

    @Override
    public boolean isValid(String value) {
        Pattern badFormat = Pattern.compile("\"^[0-9]{1,2} ?[/\\\\-\\\\.] ?[0-9]{2,}$\"");
        Matcher m = badFormat.matcher(value);

        if (m.matches()) {
            errorMessage = formatMessage;
            return false;
        }

        // Spaces are removed before splitting, so "12 / 25" becomes ["12", "25"].
        String[] split = value.replaceAll(" ", "").split("/|\\-|\\.");

        // Input with no separator, such as "1225", yields one part and fails here.
        if (split.length != 2) {
            errorMessage = "Invalid form, please use mm/yy.";
            return false;
        }

        int month, year;
        // A non-numeric or empty part, for example "ab/25" or "/25", makes Integer.valueOf throw
        // NumberFormatException instead of returning false.
        month = Integer.valueOf(split[0]);
        year = Integer.valueOf(split[1]);

        return isValidDate(month, year);
    }

    private boolean isValidDate(int month, int year) {
        if (month < 1 || month > 12 || year <= 0) {
            errorMessage = invalidDateMessage;
            return false;
        }
        final Calendar c = Calendar.getInstance();

        // two-digit years are taken to be in the current century
        if (year < 1000) {
            // The current year divided by 100, times 100, gives the century base, so a year of 25
            // becomes base + 25, for example 2025 when the base is 2000.
            year += c.get(Calendar.YEAR) / 100 * 100;
        }

        // Calendar months are zero-based, hence month - 1. The expiry point is the last day of
        // that month, and daysInMonth takes the same zero-based index.
        final Calendar[] today = new Calendar[]{c, new GregorianCalendar(year, month - 1, daysInMonth(month - 1, year))};

        // Set before the result is known, because the text is only read when the check fails.
        errorMessage = expiryMessage;

        return !today[1].before(today[0]);
    }

    private int daysInMonth(int month, int year) {
        switch (month) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 11:
                return 31;
            case 3:
            case 5:
            case 8:
            case 10:
                return 30;
            case 1:
                // Gregorian leap rule: 2000 is a leap year (divisible by 400), 1900 is not
                // (divisible by 100 but not 400).
                final boolean leap = year % 400 == 0 || (year % 4 == 0 && year % 100 != 0);
                return leap ? 29 : 28;
        }
        // Not reached from isValidDate, which only passes indices 0 to 11.
        return 0;
    }

    @Override
    public String getErrorMessage(String value) {
        return errorMessage;
    }

    @Override
    public String getHint() {
        return hintText;
    }

    @Override
    public boolean isRequired() {
        return true;
    }
}
