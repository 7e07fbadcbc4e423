/*
 * Checks two PaymentsUtil helpers directly, without the backend: the Luhn check on a card number,
 * and the card icon chosen for a brand name.
 */
package com.tornerex.features.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.utils.PaymentsUtil;
import org.junit.Test;
import org.junit.runner.RunWith;

/** PaymentsUtil's card rules: the Luhn check digit and the card art by brand. */
@RunWith(TornerexTestRunner.class)
public class CardRulesTest {
  @Test
  public void theCheckDigitFollowsLuhn() {
    assertTrue(PaymentsUtil.isValidLuhn("378282246310005"));
    // Changing only the final digit, from 5 to 6, breaks the Luhn sum.
    assertFalse(PaymentsUtil.isValidLuhn("378282246310006"));
  }

  @Test
  public void theCardArtFollowsTheBrand() {
    assertEquals(R.drawable.card_visa, PaymentsUtil.getCardIconResource("visa"));
    assertEquals(R.drawable.card_amex, PaymentsUtil.getCardIconResource("american express"));
    // A brand with no card art of its own falls back to the generic card icon.
    assertEquals(R.drawable.icon_credit_card, PaymentsUtil.getCardIconResource("paypal"));
  }
}
