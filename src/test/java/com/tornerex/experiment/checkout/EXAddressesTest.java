/*
 * Exercises the checkout experiment's shipping-address screen against the backend rule's server
 * for signed-in user 1001. That id also filters the server's stored addresses in addresses(). A
 * screen opens either as the profile link opens it, through manageScreen, or directly with a
 * paymentSummary extra. With that extra, the screen shows the form at once and finishes with the
 * address list as its result. Helpers fill the form, pick spinner entries by label, and poll until
 * the list shows an expected number of rows. The server store is then read back to check what was
 * sent.
 */
package com.tornerex.experiment.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.api.TornerexAPI;
import com.tornerex.api.repository.PaymentRepository;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.experiment.checkout.address.EXManageShippingAddressActivity;
import com.tornerex.features.payflow.model.MailingAddress;
import com.tornerex.features.payflow.model.PaymentSummary;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The checkout experiment's shipping addresses: listed and added from the profile's link, edited,
 * added for a checkout (handed back to it), with the form's and the server's refusals.
 */
@RunWith(TornerexTestRunner.class)
public class EXAddressesTest {
  @Rule public Backend backend = new Backend();

  /**
   * Runs before every test, so each screen and request acts as user 1001 with a secret.
   */
  @Before
  public void signIn() {
    User user = new User();
    user.setId("1001");
    user.setName("Dana Demo");
    user.setEmail("demo@shop.example");
    user.setCountry("United States");
    user.setSecret("demo-secret-0001");
    UserManager.storeUser(user, true);
  }

  @Test
  public void savedAddressesAreListedAndANewOneIsStored() {
    Activity screen = manage();
    // The test expects two saved addresses for this user before anything is added; later counts
    // and indexes build on these two.
    list(screen, 2);
    tap(screen, R.id.addShippingBtn);
    fill(screen, "88 Pine Ave", "Oregon");
    tap(screen, R.id.addBtn);

    list(screen, 3);
    // Index 2 is read as the record added after the two that were listed first.
    JsonObject added = addresses().get(2);
    assertEquals("88 Pine Ave", added.get("address1").getAsString());
    assertEquals("Eugene", added.get("city").getAsString());
    assertEquals("Oregon", added.get("state").getAsString());
    // The "United States" spinner choice is stored as the code US.
    assertEquals("US", added.get("country").getAsString());
  }

  /** Turning the device while the list shows rebuilds the screen with its list. */
  @Test
  public void theListIsShownAgainWhenTheScreenIsRecreated() {
    ActivityController<EXManageShippingAddressActivity> screen = manageScreen();
    list(screen.get(), 2);

    // recreate tears the activity down and builds it again, and the same two rows must come back
    // without any further input.
    screen.recreate();

    list(screen.get(), 2);
  }

  @Test
  public void aRegionWithAHyphenIsStored() {
    Activity screen = manage();
    list(screen, 2);
    tap(screen, R.id.addShippingBtn);
    // Fields are set by hand here rather than through fill: fill picks United States and a state
    // from the spinner, while this test picks Germany and types the region.
    Backend.waitFor(() -> screen.findViewById(R.id.fullNameTxtView) != null);
    ((TextView) screen.findViewById(R.id.fullNameTxtView)).setText("Dana Demo");
    ((TextView) screen.findViewById(R.id.address1TxtView)).setText("1 Koenigstrasse");
    ((TextView) screen.findViewById(R.id.cityTxtView)).setText("Stuttgart");
    select(screen, R.id.countrySpinnerView, "Germany");
    ((TextView) screen.findViewById(R.id.stateTxtView)).setText("Baden-Wuerttemberg");
    ((TextView) screen.findViewById(R.id.zipCodeTxtView)).setText("70173");
    tap(screen, R.id.addBtn);

    list(screen, 3);
    assertEquals("Baden-Wuerttemberg", addresses().get(2).get("state").getAsString());
    assertEquals("DE", addresses().get(2).get("country").getAsString());
  }

  @Test
  public void anEditedAddressIsSaved() {
    Activity screen = manage();
    // Opens row 1 for editing; the wait that follows confirms the form was filled from that
    // address.
    list(screen, 2).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.address_row).performClick();
    Backend.waitFor(() -> text(screen, R.id.address1TxtView).equals("500 Market St"));

    ((TextView) screen.findViewById(R.id.address1TxtView)).setText("600 Market St");
    tap(screen, R.id.addBtn);

    // The server record is polled because the update arrives asynchronously. A state still reading
    // California shows the unchanged fields were sent back as they were.
    Backend.waitFor(() -> addresses().get(1).get("address1").getAsString().equals("600 Market St"));
    assertEquals("California", addresses().get(1).get("state").getAsString());
    // After saving, the list still has two rows, so the edit replaced a record instead of adding
    // one.
    list(screen, 2);
  }

  @Test
  public void anAddressAddedForACheckoutIsHandedBackToIt() {
    // The paymentSummary extra opens the screen in checkout mode, where the form shows at once and
    // saving finishes the screen with a result.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EXManageShippingAddressActivity.class)
        .putExtra("paymentSummary", new PaymentSummary());
    Activity screen = Robolectric.buildActivity(EXManageShippingAddressActivity.class, intent).setup().get();
    fill(screen, "88 Pine Ave", "Oregon");
    tap(screen, R.id.addBtn);

    // Finishing marks the end of the add round trip, so the result code and extras are read only
    // after it.
    Backend.waitFor(screen::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    List<MailingAddress> handedBack = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("shippingAddressList");
    // Three addresses come back: the two saved ones and the new one last, at index 2.
    assertEquals(3, handedBack.size());
    assertEquals("88 Pine Ave", handedBack.get(2).getAddress1());
  }

  @Test
  public void aFormWithoutAStreetIsNotSent() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EXManageShippingAddressActivity.class)
        .putExtra("paymentSummary", new PaymentSummary());
    Activity screen = Robolectric.buildActivity(EXManageShippingAddressActivity.class, intent).setup().get();
    // An empty street must be caught by the form. The screen stays open, the street field carries
    // an error, and no POST to mailing_addresses reaches the server.
    fill(screen, "", "Oregon");
    tap(screen, R.id.addBtn);

    assertFalse(screen.isFinishing());
    assertTrue(((TextView) screen.findViewById(R.id.address1TxtView)).getError() != null);
    assertFalse(backend.server.getStore().getRequests().stream().anyMatch(r -> r.startsWith("POST mailing_addresses")));
  }

  @Test
  public void anAddressTheServerNoLongerHasShowsItsMessage() throws Exception {
    Activity screen = manage();
    list(screen, 2).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.address_row).performClick();
    Backend.waitFor(() -> text(screen, R.id.address1TxtView).equals("500 Market St"));
    // deleted meanwhile from another device
    new PaymentRepository(TornerexAPI.paymentApiService).deleteMailingAddress(302).execute();

    // The address being saved was deleted through the API just before. The server's refusal must
    // reach the user as an AlertDialogFragment showing its message.
    tap(screen, R.id.addBtn);

    DialogFragment[] shown = new DialogFragment[1];
    // The fragment is found by its class-name tag, and its dialog exists only once the fragment
    // has run, so the poll waits for both.
    Backend.waitFor(() -> (shown[0] = (DialogFragment) ((androidx.fragment.app.FragmentActivity) screen)
        .getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.class.getName())) != null && shown[0].getDialog() != null);
    Dialog dialog = shown[0].getDialog();
    assertEquals("No such mailing address.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
  }

  /** The addresses screen as the profile's link opens it. */
  private static Activity manage() {
    // Only the activity is needed here; manageScreen also gives tests the controller when they
    // must recreate the screen.
    return manageScreen().get();
  }

  /**
   * Opens the screen through EXManageShippingAddressActivity.start from a bare FragmentActivity
   * and builds it from the intent that start produced. The screen thus gets exactly the extras the
   * profile link gives.
   */
  private static ActivityController<EXManageShippingAddressActivity> manageScreen() {
    Activity profile = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
    EXManageShippingAddressActivity.start(profile);
    Intent started = shadowOf(profile).getNextStartedActivity();
    return Robolectric.buildActivity(EXManageShippingAddressActivity.class, started).setup();
  }

  /**
   * Keeps only user 1001's address records from the server store, in the order the store returns
   * them.
   */
  private List<JsonObject> addresses() {
    return backend.server.getStore().getRecords("addresses").stream()
        .filter(a -> a.get("user_id").getAsString().equals("1001")).collect(Collectors.toList());
  }

  /**
   * Polls until the list exists, its adapter reports count items and count child views are laid
   * out. The child check makes findViewHolderForAdapterPosition usable right after.
   */
  private static RecyclerView list(Activity screen, int count) {
    RecyclerView[] list = new RecyclerView[1];
    Backend.waitFor(() -> (list[0] = screen.findViewById(R.id.addressRV)) != null && list[0].getAdapter() != null
        && list[0].getAdapter().getItemCount() == count && list[0].getChildCount() == count);
    return list[0];
  }

  /**
   * Waits for the form, then fills a fixed name, city and zip. The country is chosen and the
   * looper idled before the state spinner is searched for its label.
   */
  private static void fill(Activity screen, String street, String state) {
    Backend.waitFor(() -> screen.findViewById(R.id.fullNameTxtView) != null);
    ((TextView) screen.findViewById(R.id.fullNameTxtView)).setText("Dana Demo");
    ((TextView) screen.findViewById(R.id.address1TxtView)).setText(street);
    ((TextView) screen.findViewById(R.id.cityTxtView)).setText("Eugene");
    select(screen, R.id.countrySpinnerView, "United States");
    select(screen, R.id.stateSpinnerView, state);
    ((TextView) screen.findViewById(R.id.zipCodeTxtView)).setText("97401");
  }

  /**
   * Selects the first item whose value equals the label and idles the main looper so selection
   * listeners run. A label not offered fails the test with an AssertionError.
   */
  private static void select(Activity screen, int spinnerId, String item) {
    Spinner spinner = screen.findViewById(spinnerId);
    for (int i = 0; i < spinner.getCount(); i++) {
      if (item.equals(spinner.getItemAtPosition(i))) {
        spinner.setSelection(i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return;
      }
    }
    throw new AssertionError(item + " not offered");
  }

  /**
   * Clicks, then idles the main looper so the work the click posts runs before the test goes on.
   */
  private static void tap(Activity screen, int id) {
    screen.findViewById(id).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  /**
   * Gives an empty string while the view is absent, so polls can compare text before the form
   * exists.
   */
  private static String text(Activity screen, int id) {
    TextView view = screen.findViewById(id);
    return view == null ? "" : view.getText().toString();
  }
}
