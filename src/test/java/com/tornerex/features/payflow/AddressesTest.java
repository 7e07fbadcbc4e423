/*
 * Drives the manage-addresses screen and the submit step's address chooser against the test
 * backend, as the demo user. Tests wait through list() until the recycler's adapter count and its
 * laid-out children both match an expected count. They read rows with row() and compare them with
 * the demo user's records, which addresses() filters from the store. Deletion is checked twice:
 * first undone from the snackbar, then left to run. The last test changes the address on the
 * submit step and checks that the payment carries the chosen address id.
 */
package com.tornerex.features.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.utils.PaymentsUtil;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The shipping addresses: listed, added and edited through the form, removed with a swipe-free
 * delete that can be undone, and chosen for a payment on the submit step.
 */
@RunWith(TornerexTestRunner.class)
public class AddressesTest {
  @Rule public Backend backend = new Backend();

  @Before
  public void signIn() {
    // Every test runs as the demo user, whose id addresses() filters on.
    Payflow.signIn();
  }

  @Test
  public void anAddressAddedThroughTheFormIsStoredAndListed() {
    ManageAddressesActivity screen = manage();
    // The demo user starts with two addresses.
    RecyclerView list = list(screen, 2);
    // The add button opens the form inside this same activity, so its fields are looked up on
    // screen.
    Payflow.tap(screen.findViewById(R.id.add_address));

    Payflow.type(screen, R.id.full_name, "Dana Demo");
    Payflow.type(screen, R.id.et_address1_add_mailing_address_activity, "88 Pine Ave");
    Payflow.type(screen, R.id.et_city_add_mailing_address_activity, "Eugene");
    // Spinners are set through select(), which fails the test if the label is absent.
    select(screen, R.id.sp_country_add_mailing_address_activity, "United States");
    select(screen, R.id.sp_state_add_mailing_address_activity, "Oregon");
    Payflow.type(screen, R.id.et_zip_add_mailing_address_activity, "97401");
    // Saving adds a third record, listed last. The country label is stored as USA.
    shadowOf(screen).clickMenuItem(R.id.action_save);

    list = list(screen, 3);
    JsonObject added = addresses().get(2);
    assertEquals("88 Pine Ave", added.get("address1").getAsString());
    assertEquals("Oregon", added.get("state").getAsString());
    assertEquals("USA", added.get("country").getAsString());
    // The row text gives the street, then city, state and zip on a second line.
    assertTrue(Payflow.text(row(list, 2), R.id.txt_mailing_address).startsWith("88 Pine Ave\nEugene Oregon 97401"));
  }

  @Test
  public void anEditedAddressIsSavedAndListed() {
    ManageAddressesActivity screen = manage();
    // Tapping the second row opens the form filled with that address.
    Payflow.tap(row(list(screen, 2), 1).findViewById(R.id.address_row));

    assertEquals("500 Market St", Payflow.text(screen.getWindow().getDecorView(), R.id.et_address1_add_mailing_address_activity));
    Payflow.type(screen, R.id.et_address1_add_mailing_address_activity, "600 Market St");
    shadowOf(screen).clickMenuItem(R.id.action_save);

    // Saving is asynchronous, so the test waits on the stored record. The unchanged state shows
    // that the edit kept the other fields.
    Backend.waitFor(() -> addresses().get(1).get("address1").getAsString().equals("600 Market St"));
    assertEquals("California", addresses().get(1).get("state").getAsString());
    // The list refreshes separately from the store, so the test needs its own wait.
    Backend.waitFor(() -> Payflow.text(row(list(screen, 2), 1), R.id.txt_mailing_address).startsWith("600 Market St"));
  }

  @Test
  public void aDeletedAddressComesBackWithUndoAndIsDeletedOtherwise() {
    ManageAddressesActivity screen = manage();
    // Delete removes the row from the list at once, before any request is sent.
    Payflow.tap(row(list(screen, 2), 1).findViewById(R.id.delete_address_btn));
    assertEquals(1, list(screen, 1).getAdapter().getItemCount());
    // The snackbar's action is the undo, and it puts the row back.
    Payflow.tap(screen.findViewById(com.google.android.material.R.id.snackbar_action));

    list(screen, 2);
    // Advancing five seconds lets the snackbar's time run out. After an undo no DELETE may follow,
    // and both records remain.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals(2, addresses().size());
    assertFalse(backend.server.getStore().getRequests().stream().anyMatch(r -> r.startsWith("DELETE mailing_addresses")));

    // Without an undo, the delayed delete is sent once that time passes, naming address 302.
    Payflow.tap(row(list(screen, 2), 1).findViewById(R.id.delete_address_btn));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

    Backend.waitFor(() -> addresses().size() == 1);
    assertTrue(backend.server.getStore().getRequests().contains("DELETE mailing_addresses/302.json"));
  }

  @Test
  public void anotherAddressChosenOnTheSubmitStepShipsThePayment() {
    // Loads the one unpaid invoice that PaymentsUtil starts the flow for.
    Payflow.loadInvoices(1);
    Activity host = Payflow.host();
    PaymentsUtil.startPaymentFlow(host, "Modal");
    PaymentFlowActivity flow = Payflow.open(PaymentFlowActivity.class, Payflow.startedBy(host));
    View submit = PayInvoiceTest.submitScreen(flow);
    Payflow.tap(submit.findViewById(R.id.update_mailing_address));

    // A one-element array lets the lambda keep the dialog it found.
    DialogFragment[] shown = new DialogFragment[1];
    // The chooser is a child of the submit fragment, not of the activity, so it is found through
    // that fragment's child manager.
    Backend.waitFor(() -> (shown[0] = (DialogFragment) flow.getSupportFragmentManager()
        .findFragmentByTag(SubmitPaymentFragment.CLASS_NAME).getChildFragmentManager()
        .findFragmentByTag(SubmitPaymentFragment.ShippingAddressChooserFragment.TAG)) != null && shown[0].getDialog() != null);
    DialogFragment chooser = shown[0];
    ListView addresses = ((AlertDialog) chooser.getDialog()).getListView();
    assertEquals(2, addresses.getCount());
    // Picks the second entry, the 500 Market St address with id 302, which the payment must carry.
    addresses.performItemClick(addresses.getChildAt(1), 1, 1);

    Backend.waitFor(() -> Payflow.text(submit, R.id.mailingAddressName).contains("500 Market St"));
    Payflow.tap(submit.findViewById(R.id.pay_now_btn));
    Backend.waitFor(() -> backend.server.getStore().getRecords("payments").size() == 1);
    assertEquals(302, backend.server.getStore().getRecords("payments").get(0).get("mailing_address_id").getAsLong());
  }

  /** The addresses screen as the profile's link opens it. */
  private static ManageAddressesActivity manage() {
    return Payflow.open(ManageAddressesActivity.class, ManageAddressesActivity.createIntent(Payflow.host(), false));
  }

  private List<JsonObject> addresses() {
    // The store holds other users' addresses too. Only the demo user's are kept, in stored order,
    // to compare with the list.
    return backend.server.getStore().getRecords("addresses").stream()
        .filter(a -> a.get("user_id").getAsString().equals(Payflow.DEMO)).collect(Collectors.toList());
  }

  private static RecyclerView list(Activity screen, int count) {
    RecyclerView[] list = new RecyclerView[1];
    // Both the adapter count and the laid-out children must equal count. Otherwise row() could ask
    // for a position that has no view holder yet.
    Backend.waitFor(() -> (list[0] = screen.findViewById(R.id.recycler_address)) != null
        && list[0].getAdapter().getItemCount() == count && list[0].getChildCount() == count);
    return list[0];
  }

  private static View row(RecyclerView list, int position) {
    // findViewHolderForAdapterPosition gives null for a position that is not laid out. Rows should
    // therefore come only from a list that list() returned.
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  static void select(Activity screen, int spinnerId, String item) {
    Spinner spinner = screen.findViewById(spinnerId);
    // Scans the items for one equal to the label, selects it and settles so the selection
    // listeners run. A label not found fails the test.
    for (int i = 0; i < spinner.getCount(); i++) {
      if (item.equals(spinner.getItemAtPosition(i))) {
        spinner.setSelection(i);
        Payflow.settle();
        return;
      }
    }
    throw new AssertionError(item + " is not in the spinner");
  }
}
