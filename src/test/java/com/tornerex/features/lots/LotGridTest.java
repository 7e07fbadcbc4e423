/*
 * Hosts a minimal BaseRVStaggeredGridFragment subclass in a plain AppCompatActivity and feeds its
 * LotAdapter three lots fetched through TornerexAPI as the non-admin demo user. The tests then
 * check what card taps do: reminder toggles reach the backend, buy now and a tap on a card start
 * activities, and a lot without buy now starts nothing. openGrid must finish before card() is
 * used; card() measures and lays out the list to reach view holders by adapter position. Positions
 * follow fetch order, so card 0 is lot 101, card 1 is lot 103 and card 2 is lot 106.
 */
package com.tornerex.features.lots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.api.TornerexAPI;
import com.tornerex.base.BaseRVStaggeredGridFragment;
import com.tornerex.features.lots.widget.LotCardView;
import com.tornerex.features.reminders.dialog.ReminderConfirmationDialog;
import com.tornerex.models.lots.Lot;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * A lot grid (BaseRVStaggeredGridFragment, the base of the catalog grids) with lots from the
 * backend: reminders and buy now from the cards, a tap on a card opens its lot.
 */
@RunWith(TornerexTestRunner.class)
public class LotGridTest {
  @Rule public Backend backend = new Backend();

  /** The least a grid screen adds: its names, its adapter, and a list in its layout. */
  public static class Grid extends BaseRVStaggeredGridFragment {
    /**
     * Set in createAdapter so that openGrid can hand lots straight to the adapter.
     */
    LotAdapter adapter;

    @Override protected String getScreenName() {
      // The tests expect "catalog" as the view_source that the cards pass on.
      return "catalog";
    }

    @Override protected String getAlertSource() {
      return "catalog_grid";
    }

    @Override protected RecyclerView.Adapter createAdapter() {
      // The fragment takes card clicks from the adapter, and setLotActionListener links the
      // adapter to the grid's lot actions.
      adapter = new LotAdapter(getActivity());
      adapter.setLotCardOnClickListener(this);
      setLotActionListener(adapter);
      return adapter;
    }

    @Override public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      FrameLayout layout = new FrameLayout(getActivity());
      layout.setId(R.id.layout_container);
      RecyclerView list = new RecyclerView(getActivity());
      list.setId(android.R.id.list);
      // The list is sized 1080 by 4000, the same size card() measures it to, so the three cards
      // can be laid out.
      layout.addView(list, new FrameLayout.LayoutParams(1080, 4000));
      ProgressBar progress = new ProgressBar(getActivity());
      progress.setId(R.id.progress);
      layout.addView(progress);
      return layout;
    }
  }

  private AppCompatActivity activity;
  private Grid grid;

  @Before
  public void openGrid() throws IOException {
    LotScreens.signIn(false);
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    grid = new Grid();
    // commitNow attaches the fragment synchronously, so its adapter field is already set when
    // setLots runs below.
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
    List<Lot> lots = new ArrayList<>();
    for (long id : new long[] {101, 103, 106}) {
      // Each lot is fetched with source catalog through the app's own API client, executed
      // synchronously.
      lots.add(TornerexAPI.service.getLot(id, "catalog").execute().body());
    }
    grid.adapter.setLots(lots);
    // Idling the main looper lets posted adapter updates land before any test lays out the cards.
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  private View card(int position) {
    RecyclerView list = grid.getView().findViewById(android.R.id.list);
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void reminderIsToggledFromACard() {
    // The count is kept as text: if it reads 12, the first tap's wait ends at 13 and the second
    // tap's wait ends back at 12.
    String count = LotScreens.text(card(1), R.id.reminder_count);

    card(1).findViewById(R.id.product_card_reminder_button).performClick();
    Backend.waitFor(() -> LotScreens.text(card(1), R.id.reminder_count).equals(String.valueOf(Integer.parseInt(count) + 1)));
    assertTrue(LotScreens.backendLot(backend, 103).get("alert").getAsBoolean());
    // The first reminder also shows the confirmation dialog, which is found by its tag.
    assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ReminderConfirmationDialog.CLASS_NAME) != null);

    card(1).findViewById(R.id.product_card_reminder_button).performClick();
    Backend.waitFor(() -> LotScreens.text(card(1), R.id.reminder_count).equals(count));
    assertFalse(LotScreens.backendLot(backend, 103).get("alert").getAsBoolean());
  }

  /** The card controller's own reminder tap, with no attributes from the card, names the lot. */
  @Test
  public void theCardControllersReminderIsSetOnItsLot() throws IOException {
    Lot lot = TornerexAPI.service.getLot(103L, "catalog").execute().body();
    LotCardView card = new LotCardView(activity);
    card.setLot(lot);

    // The card is passed as both the clicked view and the card, and the call must set the alert on
    // this very Lot object, which the wait below polls.
    new LotCardController(activity).onReminderClicked(card, card, lot);

    Backend.waitFor(() -> lot.hasAlert());
    assertTrue(LotScreens.backendLot(backend, 103).get("alert").getAsBoolean());
  }

  @Test
  public void buyNowFromACardHandsOverToThePaymentFlow() {
    card(0).findViewById(R.id.buy_now_button).performClick();

    Intent payment = shadowOf(activity).getNextStartedActivity();
    String flow = "com.tornerex.features.payflow.PaymentFlowActivity";
    assertEquals(flow, payment.getComponent().getClassName());
    // The lot id travels as a serializable Long, so it is compared with 101L.
    assertEquals(101L, payment.getSerializableExtra(flow + ".extra.lot_id"));
    assertEquals("catalog", payment.getStringExtra(flow + ".extra.view_source"));
  }

  @Test
  public void aLotThatCantBeBoughtNowHasNoBuyNowButton() {
    View button = card(2).findViewById(R.id.buy_now_button);
    assertEquals(View.GONE, button.getVisibility());

    LotCardView card = (LotCardView) card(2);
    // Even when called directly, the buy-now handler starts nothing for lot 106.
    grid.onBuyNowClicked(button, card, card.getLot());
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void aTapOnACardOpensItsLot() {
    card(1).performClick();

    Intent lot = shadowOf(activity).getNextStartedActivity();
    assertEquals(LotActivity.class.getName(), lot.getComponent().getClassName());
    // The lot page extras use plain keys, unlike the payment flow's class-prefixed ones.
    assertEquals(103L, lot.getLongExtra("lot_id", 0));
    assertEquals("catalog", lot.getStringExtra("view_source"));
  }
}
