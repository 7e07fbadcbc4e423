/*
 * Calls RestServiceManager as screens do and checks what reaches its registered handler. Each call
 * returns a request UUID, and the handler records success or error with that UUID, the action name
 * and the Parcelable result. result() polls those records until one with the given UUID appears. A
 * demo user is stored before each test and the handler is removed after it, so handlers do not
 * pile up across tests. Side effects are checked in the server's request log and in InvoiceCache.
 */
package com.tornerex.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcelable;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.payflow.InvoiceCache;
import com.tornerex.features.payflow.model.Invoice;
import com.tornerex.features.payflow.model.PaymentSummary;
import com.tornerex.features.registration.model.RegistrationInfo;
import com.tornerex.models.slots.Bid;
import com.tornerex.models.slots.BidConfirmation;
import com.tornerex.services.rest.objects.ErrorResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * RestServiceManager's requests as screens make them: RestService sends each action to its
 * endpoint on the backend stand-in, and the result (or the error) comes back to the handler.
 */
@RunWith(TornerexTestRunner.class)
public class RestServiceTest {
  @Rule public Backend backend = new Backend();

  /**
   * Built per test instance on the Robolectric application.
   */
  private final RestServiceManager manager = new RestServiceManager(RuntimeEnvironment.getApplication());
  /**
   * Each entry is {success, requestId, action, response}; result() matches on index 1.
   */
  private final List<Object[]> results = new ArrayList<>();
  private final RestServiceManager.ServiceResponseHandler handler = new RestServiceManager.ServiceResponseHandler() {
    @Override
    public void onServiceResponseSuccess(UUID requestId, String action, Parcelable response) {
      results.add(new Object[] {true, requestId, action, response});
    }

    @Override
    public void onServiceResponseError(UUID requestId, String action, Parcelable response) {
      results.add(new Object[] {false, requestId, action, response});
    }
  };

  @Before
  public void signIn() {
    User user = new User();
    user.setId("1001");
    user.setCountry("United States");
    user.setSecret("demo-secret-0001");
    // The demo user is stored before the handler is added and before any request is made.
    UserManager.storeUser(user, true);
    manager.addResponseHandler(handler);
  }

  @After
  public void removeHandler() {
    manager.removeResponseHandler(handler);
  }

  /** The result that carries the request's UUID. */
  private Object[] result(UUID request) {
    // A one-element array lets the lambda hand its match back to the method.
    Object[][] found = new Object[1][];
    Backend.waitFor(() -> {
      // Iterating a copy keeps the loop from failing if the handler adds a result meanwhile; if
      // several entries match, the last one wins.
      for (Object[] result : new ArrayList<>(results)) {
        if (request.equals(result[1])) {
          found[0] = result;
        }
      }
      return found[0] != null;
    });
    return found[0];
  }

  @Test
  public void invoicesComeBackToTheHandlerAndTheCache() {
    // get_invoices yields a Bundle with an "invoices" list. The same invoice, id 601, is also put
    // in InvoiceCache, where it is found by the string "601".
    Object[] result = result(manager.getInvoices());

    assertEquals(true, result[0]);
    assertEquals("get_invoices", result[2]);
    List<Invoice> invoices = ((Bundle) result[3]).getParcelableArrayList("invoices");
    assertEquals(1, invoices.size());
    assertEquals(601L, (long) invoices.get(0).getId());
    assertEquals(invoices.get(0), InvoiceCache.getInstance().findById("601"));
    assertTrue(backend.server.getStore().getRequests().contains("GET invoices.json"));
  }

  @Test
  public void serverErrorComesBackAsItsErrorResponse() {
    // The 500 and its message reach the error callback as an ErrorResponse carrying both the
    // status and the text.
    backend.server.failNext("invoices.json", 500, "Invoices are being counted.");

    Object[] result = result(manager.getInvoices());

    assertEquals(false, result[0]);
    assertEquals("get_invoices", result[2]);
    ErrorResponse error = (ErrorResponse) result[3];
    assertEquals(500, (int) error.getHttpStatus());
    assertEquals("Invoices are being counted.", error.getError());
  }

  @Test
  public void bidFarAboveTheNextOneAsksForConfirmationThenGoesThrough() {
    // A $60 bid when the next bid is $1.00 comes back on the error path as a BidConfirmation. It
    // holds the text to show plus the lot and amount to send again.
    Object[] result = result(manager.postBid("101", "60", false));

    assertEquals(false, result[0]);
    assertEquals("post_bid", result[2]);
    BidConfirmation confirmation = (BidConfirmation) result[3];
    assertEquals("Bid $60.00?\n\nThat is well above the next bid of $1.00.", confirmation.getConfirmation());
    assertEquals("60", confirmation.getAmount());

    // Sending again with the last argument true confirms the bid, which then succeeds as a Bid.
    result = result(manager.postBid(confirmation.getLotId(), confirmation.getAmount(), true));

    assertEquals(true, result[0]);
    assertTrue(result[3] instanceof Bid);
  }

  @Test
  public void paymentSummaryOfAnInvoiceComesBackFromThePaymentEndpoints() {
    // With a null second argument the summary is still fetched by invoice id, sent as
    // invoice_id=601.
    Object[] result = result(manager.requestPaymentSummary(601L, null));

    assertEquals(true, result[0]);
    assertEquals("get_payment_summary", result[2]);
    assertEquals(601L, ((PaymentSummary) result[3]).getInvoiceId());
    assertTrue(backend.server.getStore().getRequests().contains("GET payments/summary.json?invoice_id=601"));
  }

  @Test
  public void profileUpdateComesBackAsTheStoredUser() {
    // Only the name is set; the success result is a User with that name.
    Object[] result = result(manager.updateProfile(new RegistrationInfo("Dana D. Demo", null, null, null, null, null, null)));

    assertEquals(true, result[0]);
    assertEquals("post_update_profile", result[2]);
    assertEquals("Dana D. Demo", ((User) result[3]).getName());
    assertTrue(backend.server.getStore().getRequests().contains("POST users/update_profile.json"));
  }
}
