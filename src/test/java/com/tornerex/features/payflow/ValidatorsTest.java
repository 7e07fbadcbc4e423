/*
 * Calls the card form's validators directly with sample strings and checks both isValid and the
 * error message each case yields. No activity or backend is involved; the application context only
 * supplies the string resources that some validators take.
 */
package com.tornerex.features.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.stripe.android.model.Card;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.utils.FormValidatorUtil;
import com.tornerex.validator.CreditCardCvcValidator;
import com.tornerex.validator.CreditCardExpiryValidator;
import com.tornerex.validator.CreditCardNumberValidator;
import com.tornerex.validator.Validator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The card form's rules: number, expiry, security code and ZIP. */
@RunWith(TornerexTestRunner.class)
public class ValidatorsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void aCardNumberMustPassTheCheckDigitWithSpacesAndDashesAllowed() {
    Validator number = new CreditCardNumberValidator(context);
    // Spaces and dashes are accepted between digits.
    assertTrue(number.isValid("4111 1111-1111 1111"));
    // Changing only the last digit breaks the check digit.
    assertFalse(number.isValid("4111111111111112"));
    assertFalse(number.isValid("4111x11111111111"));
    assertEquals(context.getString(R.string.validation_invalid_credit_card_number), number.getErrorMessage("1"));
  }

  @Test
  public void anExpiryMustBeAValidMonthNotInThePast() {
    // The four constructor arguments are message texts, which the assertions below match against
    // getErrorMessage.
    CreditCardExpiryValidator expiry = new CreditCardExpiryValidator("format", "expired", "invalid", "hint");
    assertTrue(expiry.isValid("12/49"));
    // A two-digit year and a four-digit year with spaces around the slash are both accepted.
    assertTrue(expiry.isValid("12 / 2049"));
    assertFalse(expiry.isValid("01/20"));
    // A real month in the past gets the second message.
    assertEquals("expired", expiry.getErrorMessage("01/20"));
    assertFalse(expiry.isValid("13/49"));
    assertEquals("invalid", expiry.getErrorMessage("13/49"));
    assertFalse(expiry.isValid("1249"));
    assertEquals("Invalid form, please use mm/yy.", expiry.getErrorMessage("1249"));
  }

  @Test
  public void aSecurityCodeHasTheLengthOfTheCardsBrand() {
    // The Stripe Card reads its brand from the number, and the brand sets the code length: three
    // digits for this Visa.
    Card visa = new Card("4111111111111111", 12, 2049, null);
    assertTrue(new CreditCardCvcValidator(context, visa).isValid("123"));
    assertFalse(new CreditCardCvcValidator(context, visa).isValid("12"));
    // An American Express number takes a four-digit code.
    Card amex = new Card("378282246310005", 12, 2049, null);
    assertTrue(new CreditCardCvcValidator(context, amex).isValid("1234"));
    // The same four digits fail for the Visa.
    assertFalse(new CreditCardCvcValidator(context, visa).isValid("1234"));
  }

  @Test
  public void aZipOrPostalCodeIsRequiredAndShaped() {
    Validator zip = FormValidatorUtil.createZipValidator();
    // A five-digit US ZIP and a Canadian postal code with a space both pass.
    assertTrue(zip.isValid("04101"));
    assertTrue(zip.isValid("M5V 2T6"));
    assertFalse(zip.isValid("1"));
    assertFalse(zip.isValid("04101!"));
    assertTrue(zip.isRequired());
    assertEquals(context.getString(R.string.validator_required), zip.getHint());
  }
}
