/*
 * Opens LotActivity for lots that the Backend rule's server knows, as the non-admin demo user, and
 * checks the rendered page, reminders, buy now, the gallery round trip, error paths and
 * recreation. open builds the intent with LotActivity.createIntent and waits until the title text
 * is non-empty; tests that need other intent options build the controller themselves. Data that
 * arrives in later requests, such as related lots, seller lots and images, is awaited by polling
 * the views or the server's request log. close pauses, stops and destroys whichever controller a
 * test left behind.
 */
package com.tornerex.features.lots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.reminders.dialog.ReminderConfirmationDialog;
import com.tornerex.utils.SharedPreferencesUtil;
import org.robolectric.shadows.ShadowToast;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The lot page as the grids open it (LotActivity.createIntent), against the backend stand-in.
 */
@RunWith(TornerexTestRunner.class)
public class LotPageTest {
  @Rule public Backend backend = new Backend();

  /**
   * Assigned by open or by the tests that build their own controller, so close can tear it down.
   */
  private ActivityController<LotActivity> controller;

  @Before
  public void signIn() {
    LotScreens.signIn(false);
  }

  @After
  public void close() {
    if (controller != null) {
      controller.pause().stop().destroy();
    }
  }

  private LotActivity open(long lotId) {
    Context context = RuntimeEnvironment.getApplication();
    controller = Robolectric.buildActivity(LotActivity.class,
        LotActivity.createIntent(context, lotId, null, "catalog")).setup();
    LotActivity activity = controller.get();
    // open returns only once the title is non-empty, so every check that follows runs on a page
    // already bound to the lot.
    Backend.waitFor(() -> LotScreens.text(activity, R.id.lot_details_lot_title).length() > 0);
    return activity;
  }

  @Test
  public void showsTheLotFromTheBackend() {
    LotActivity activity = open(104);

    assertEquals("Running Sneakers", LotScreens.text(activity, R.id.lot_details_lot_title));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
    // the report link is for admins
    assertEquals(View.GONE, activity.findViewById(R.id.report_this_item).getVisibility());
    // price box
    assertEquals("Buy Now $35.00", LotScreens.text(activity, R.id.buy_now_button));
    assertEquals("$35.00", LotScreens.text(activity, R.id.lot_details_text_two));
    assertEquals("$99.00", LotScreens.text(activity, R.id.lot_details_text_three));
    // 65% fits the two prices shown, since 1 - 35/99 is about 0.646, which rounds to 65%.
    assertEquals("65%", LotScreens.text(activity, R.id.lot_details_text_five));
    assertEquals("Remind Me", LotScreens.text(activity, R.id.reminder_button));
    // The rating text lives inside the product_rating view, so it is looked up from there.
    assertEquals("4.1 (77)", LotScreens.text(activity.findViewById(R.id.product_rating), R.id.ratings));
    // images: one thumbnail each
    Backend.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.thumbnail_list)).getAdapter() != null);
    assertEquals(3, ((RecyclerView) activity.findViewById(R.id.thumbnail_list)).getAdapter().getItemCount());
    // description card, with the facets and the size chart
    String description = LotScreens.text(activity, R.id.lot_description_card_text_view);
    assertTrue(description, description.contains("Color: Grey, Blue"));
    assertTrue(description, description.endsWith("Lightweight knit running shoes with a cushioned sole."));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.lot_sizing_chart).getVisibility());
    assertEquals("58", LotScreens.text(activity, R.id.just_right_total));
    // the other cards
    assertEquals("Get the item you ordered or your money back. Returns are free within 30 days.",
        LotScreens.text(activity, R.id.lot_buyer_protection_card_text_view));
    assertEquals("Shipping to US: $6.99", LotScreens.text(activity, R.id.lot_shipping_card_text_view));
    assertEquals("Gift wrap for $2.99", LotScreens.text(activity.findViewById(R.id.lot_special_offers), R.id.txt_upsell_description));
    assertEquals("Harbor & Pine", LotScreens.text(activity, R.id.txt_seller_name));
    // related products and more from the seller arrive in their own requests
    RecyclerView related = activity.findViewById(R.id.lot_related_products).findViewById(R.id.lot_list);
    // Each list is shown only once its own response arrives, so each one is awaited by visibility
    // before its count is read: 10 related lots and 6 from the seller.
    Backend.waitFor(() -> related.getVisibility() == View.VISIBLE);
    assertEquals(10, related.getAdapter().getItemCount());
    RecyclerView sellerLots = activity.findViewById(R.id.store_front_list);
    Backend.waitFor(() -> sellerLots.getVisibility() == View.VISIBLE);
    assertEquals(6, sellerLots.getAdapter().getItemCount());
    List<String> requests = backend.server.getStore().getRequests();
    // The view source passed to createIntent reaches the backend as the source query parameter.
    assertTrue(requests.toString(), requests.contains("GET lots/104.json?source=catalog"));
  }

  @Test
  public void reminderIsSetAndRemoved() {
    LotActivity activity = open(103);
    assertEquals("Remind Me", LotScreens.text(activity, R.id.reminder_button));
    // Kept as text so the set and removed states can be compared: 12 would go to 13 and then back
    // to 12.
    String count = LotScreens.text(activity, R.id.reminder_count_label);

    activity.findViewById(R.id.lot_details_reminder_button).performClick();
    Backend.waitFor(() -> LotScreens.text(activity, R.id.reminder_button).equals("Reminder Set"));
    assertEquals(String.valueOf(Integer.parseInt(count) + 1), LotScreens.text(activity, R.id.reminder_count_label));
    // backendLot reads the lot back from the server, which shows the change was stored there and
    // not only on screen.
    assertTrue(LotScreens.backendLot(backend, 103).get("alert").getAsBoolean());
    // the first reminder is confirmed once
    Backend.waitFor(() -> LotScreens.findText(
        activity.getSupportFragmentManager().findFragmentByTag(ReminderConfirmationDialog.CLASS_NAME),
        "We'll let you know when Slim Leather Wallet is up for auction."));

    activity.findViewById(R.id.lot_details_reminder_button).performClick();
    Backend.waitFor(() -> LotScreens.text(activity, R.id.reminder_button).equals("Remind Me"));
    assertEquals(count, LotScreens.text(activity, R.id.reminder_count_label));
    assertFalse(LotScreens.backendLot(backend, 103).get("alert").getAsBoolean());
  }

  @Test
  public void buyNowHandsOverToThePaymentFlow() {
    LotActivity activity = open(101);

    activity.findViewById(R.id.lot_details_buy_now_button).performClick();

    Intent payment = shadowOf(activity).getNextStartedActivity();
    String flow = "com.tornerex.features.payflow.PaymentFlowActivity";
    assertEquals(flow, payment.getComponent().getClassName());
    assertEquals(101L, payment.getSerializableExtra(flow + ".extra.lot_id"));
    // The payment flow's extras are prefixed with its class name; the payflow source names the
    // button, and the view source comes from open.
    assertEquals("Buy Now", payment.getStringExtra(flow + ".extra.payflow_source"));
    assertEquals("catalog", payment.getStringExtra(flow + ".extra.view_source"));
  }

  @Test
  public void galleryOpensAndTheChosenImageComesBack() {
    LotActivity activity = open(104);

    // Tapping the main image opens the gallery for a result, starting at the first image.
    activity.findViewById(R.id.lot_image).performClick();
    Intent galleryIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(LotGalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
    // The three URLs, one per image of lot 104, are stored under a key prefixed with the gallery's
    // canonical name.
    assertEquals(3, galleryIntent.getStringArrayListExtra(LotGalleryActivity.class.getCanonicalName() + ".image_urls").size());
    assertEquals(0, galleryIntent.getIntExtra(LotGalleryActivity.EXTRA_CURRENT_IMAGE, -1));

    // the gallery's answer (LotGalleryTest) with the third image chosen
    Intent chosen = new Intent().putExtra(LotGalleryActivity.EXTRA_CURRENT_IMAGE, 2);
    // receiveResult hands result code 21 and index 2 to the page, and the page then fetches the
    // third image.
    shadowOf(activity).receiveResult(galleryIntent, 21, chosen);
    Backend.waitFor(() -> backend.server.getStore().getRequests().contains("GET images/lots/104/2/large.png"));
  }

  @Test
  public void aLotTheBackendDoesntHaveIsReported() {
    Context context = RuntimeEnvironment.getApplication();
    // Lot 999 is unknown to the server; open is not used here because its title wait would never
    // end.
    controller = Robolectric.buildActivity(LotActivity.class,
        LotActivity.createIntent(context, 999, null, "catalog")).setup();

    Backend.waitFor(() -> "We couldn't load this item. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    // The content is left INVISIBLE, not GONE.
    assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.content).getVisibility());
  }

  @Test
  public void whileTheMonkeyDrivesTheAppBuyNowIsRefused() {
    // With the monkey flag set in shared preferences, buy now must not start the payment flow and
    // must instead show a refusal that names the lot.
    SharedPreferencesUtil.setMonkeyEnabled(true);
    LotActivity activity = open(101);

    activity.findViewById(R.id.lot_details_buy_now_button).performClick();

    assertEquals(null, shadowOf(activity).getNextStartedActivity());
    Backend.waitFor(() -> LotScreens.findText(activity.getSupportFragmentManager().getFragments(),
        "Canvas Weekender Bag can't be bought right now. Please try again later."));
  }

  @Test
  public void fromThePaymentFlowBuyNowGoesBack() {
    Context context = RuntimeEnvironment.getApplication();
    // With source payflow and the final argument true, buy now finishes the page instead of
    // starting the payment flow.
    controller = Robolectric.buildActivity(LotActivity.class,
        LotActivity.createIntentWithOptions(context, 101, null, null, "payflow", true)).setup();
    LotActivity activity = controller.get();
    Backend.waitFor(() -> LotScreens.text(activity, R.id.lot_details_lot_title).length() > 0);

    // Related products are hidden here, and the button shows no price.
    assertEquals(View.GONE, activity.findViewById(R.id.lot_related_products).getVisibility());
    assertEquals("Buy Now", LotScreens.text(activity, R.id.buy_now_button));
    activity.findViewById(R.id.lot_details_buy_now_button).performClick();
    assertTrue(activity.isFinishing());
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void aRelatedLotOpensInItsOwnPage() {
    LotActivity activity = open(104);
    RecyclerView related = activity.findViewById(R.id.lot_related_products).findViewById(R.id.lot_list);
    Backend.waitFor(() -> related.getVisibility() == View.VISIBLE && related.getChildCount() > 0);

    // The click goes to the item's overlay view; the first related lot is 101.
    related.getChildAt(0).findViewById(R.id.lot_overlay).performClick();

    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(LotActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(101L, next.getLongExtra("lot_id", 0));
    assertEquals("related_lots", next.getStringExtra("view_source"));
    // The current page finishes as the related lot's page starts, with related_lots as its view
    // source.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aRecreatedLotPageShowsItsContent() {
    open(104);
    // recreate destroys and rebuilds the activity, so the new instance must bind the lot again.
    controller.recreate();
    LotActivity activity = controller.get();

    Backend.waitFor(() -> LotScreens.text(activity, R.id.lot_details_lot_title).length() > 0);
    // Idling the looper flushes posted work before the content's visibility is read.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals("Running Sneakers", LotScreens.text(activity, R.id.lot_details_lot_title));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
  }

  @Test
  public void aTimedDealShowsItsClaimedShareAndCountsDown() {
    LotActivity activity = open(105);

    assertEquals("$9.00", LotScreens.text(activity, R.id.lot_details_text_two));
    assertEquals("Value $34.00", LotScreens.text(activity, R.id.lot_details_text_one));
    assertEquals("64% claimed", LotScreens.text(activity, R.id.deal_claimed_text));
    // The progress bar holds the same 64 as the claimed text.
    assertEquals(64, ((android.widget.ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
    // The countdown changes only as the clock moves, so waitWithClock advances it; only the "Ends
    // in 11:" prefix is checked, so the seconds may vary.
    LotScreens.waitWithClock(() -> LotScreens.text(activity, R.id.deal_ends_text).startsWith("Ends in 11:"));
  }

  @Test
  public void aReminderTheBackendRefusesLeavesTheButton() {
    LotActivity activity = open(103);
    // The screen re-authenticates the user as it resumes: the user is signed out after that.
    Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
        .anyMatch(intent -> "post_re_auth".equals(intent.getStringExtra("action"))));
    // Signing out only after the broadcast keeps the sign-out from coming before the
    // re-authentication that the screen starts on resume.
    UserManager.clearUser();

    activity.findViewById(R.id.lot_details_reminder_button).performClick();

    // The failed request shows up as a toast, and the button still reads Remind Me.
    Backend.waitFor(() -> ShadowToast.showedToast("We couldn't set your reminder. Please try again."));
    assertEquals("Remind Me", LotScreens.text(activity, R.id.reminder_button));
  }
}
