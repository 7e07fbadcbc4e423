// Stand-in for the Embrace SDK's purchase flow, which no registry serves: calls are accepted and
// nothing is recorded; a started moment gets a fresh id, which its end is matched with.
package io.embrace.android.embracesdk;

import java.util.Map;
import java.util.UUID;

public class PurchaseFlow {
  public String momentStart(String name, boolean allowScreenshot, Map<String, ?> properties) {
    return UUID.randomUUID().toString();
  }

  public void momentComplete(String name) {}

  public void momentFail(String name, String reason) {}

  public void purchaseStart(String orderId, Number amount, Number itemCount, String paymentType, Map<String, ?> properties) {}

  public void purchaseComplete() {}

  public void purchaseFail(String reason) {}
}
