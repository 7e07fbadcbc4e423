/*
 * Shows a lot's live bidding slot (auction or upcoming) on top of the lot details that the base
 * class provides. The slot arrives through the arguments and is kept current by onSlotReceived
 * pushes. setSlot is the single place that switches visibility between detailsView and slotView.
 * setSlot also mirrors the slot into the arguments bundle, and a null slot triggers a lot fetch. A
 * bid button tap moves the button through enabled, confirm and waiting, and ends in
 * serviceManager.postBid. Errors and confirmation requests return through onServiceResponseError.
 * The channel subscription waits for onServiceConnected.
 */
package com.tornerex.features.lots;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.tornerex.R;
import com.tornerex.analytics.AnalyticsEvent;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.THInsightsManager;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.managers.TranslationManager;
import com.tornerex.models.lots.Lot;
import com.tornerex.models.slots.AuctionSlot;
import com.tornerex.models.slots.BidConfirmation;
import com.tornerex.models.slots.LotSlot;
import com.tornerex.models.slots.UpcomingSlot;
import com.tornerex.models.slots.element.BidButtonElement;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateTimeUtil;
import com.tornerex.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Fragment that shows lot details.
 */
public class LotDetailsSlotFragment extends LotDetailsFragment {

  /**
   * Argument keys use BASE_KEY as a prefix, like the base class's keys. setSlot rewrites SLOT_ARG,
   * and SLOT_ARG is removed whenever the slot is dropped, so the bundle tracks the field.
   */
  private static final String SLOT_ARG = BASE_KEY + ".arg.slot";
  private static final String GROUPS_ARG = BASE_KEY + ".arg.groups";
  private static final String CURRENCY_ARG = BASE_KEY + ".arg.currency";
  private static final String ANALYTICS_ARG = BASE_KEY + ".arg.analytics_properties";

  /**
   * Current slot. Null means only the plain lot details are shown and incoming slot pushes are
   * ignored.
   */
  private LotSlot slot;
  /**
   * Set once placeBid sends a bid; nothing in this class clears it.
   */
  private boolean bidPending = false;
  private String currency;
  private List<String> groups;
  private HashMap<String, Object> analyticsProperties;

  /**
   * The lot id comes from the slot, and auto-fetch is on with no lot fetched yet, so the base
   * class loads the lot itself. groups is copied into an ArrayList because the Bundle stores only
   * that type, and analyticsProperties may be null.
   */
  public static LotDetailsFragment newInstance(@NonNull String channel,
                                               @NonNull List<String> groups,
                                               @NonNull String currency,
                                               @NonNull LotSlot slot,
                                               @Nullable String viewSource,
                                               @Nullable HashMap<String, Object> analyticsProperties) {
    Bundle args = new Bundle();
    LotDetailsSlotFragment fragment = new LotDetailsSlotFragment();

    args.putStringArrayList(GROUPS_ARG, new ArrayList<>(groups));
    args.putBoolean(ARG_LOT_ALREADY_FETCHED, false);
    args.putInt(ARG_IMAGE_THUMBNAIL_POSITION, 0);
    args.putString(ARG_VIEW_SOURCE, viewSource);
    args.putBoolean(ARG_AUTO_LOT_FETCH, true);
    args.putLong(ARG_LOT_ID, slot.getLotId());
    args.putString(ARG_CHANNEL, channel);
    args.putParcelable(SLOT_ARG, slot);
    args.putString(CURRENCY_ARG, currency);
    args.putSerializable(ANALYTICS_ARG, analyticsProperties);

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    // Reads back whatever setSlot last stored, or the slot given to newInstance if setSlot never
    // ran.
    slot = arguments.getParcelable(SLOT_ARG);
    currency = arguments.getString(CURRENCY_ARG);
    groups = arguments.getStringArrayList(GROUPS_ARG);
    analyticsProperties = (HashMap<String, Object>) arguments.getSerializable(ANALYTICS_ARG);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A bid button tap goes through inflateInsetContainer to loadMainImage, which drives the bid
    // flow.
    view.findViewById(R.id.lot_details_bid_btn).setOnClickListener(this::inflateInsetContainer);
    int padding = getResources().getDimensionPixelSize(R.dimen.lot_card_padding);
    lotDetailsBox.setBackgroundResource(R.drawable.anchored_bid_bg);
    lotDetailsBox.setPadding(padding, padding, padding, padding);
  }

  private void inflateInsetContainer(View v) {
    loadMainImage();
  }

  @Override
  protected int getInsetContainerId() {
    return R.id.anchored_container;
  }

  @Override public void onStart() {
    super.onStart();
    if (slot != null) {
      //
      // slot removed from views when time left is zero automatically
      //
      switch (slot.getTemplate()) {
        case "AuctionSlot":
          // A countdown at or past its end means the slot is stale. Dropping it makes setSlot
          // below show the details view and fetch the lot, and templates other than these two are
          // kept as they are.
          if (DateTimeUtil.millisUntil(((AuctionSlot) slot).getNextMessageInAt()) <= 0) {
            getArguments().remove(SLOT_ARG);
            slot = null;
          }
          break;
        case "UpcomingSlot":
          if (DateTimeUtil.millisUntil(((UpcomingSlot) slot).getTimerEndsAt()) <= 0) {
            getArguments().remove(SLOT_ARG);
            slot = null;
          }
          break;
      }
    }

    // Runs even when slot is null, so the visible view always matches the field.
    setSlot(slot);
  }

  @Override public void onResume() {
    super.onResume();
    if (slot != null) {
      if ("UpcomingSlot".equalsIgnoreCase(slot.getTemplate())) {
        // Restarts the upcoming countdown that onPause cancelled.
        slotView.setUpcomingSlot((UpcomingSlot) slot);
      }
    }
  }

  @Override public void onPause() {
    super.onPause();
    if (slotView != null) {
      slotView.cancelCountdown();
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    getArguments().remove(SLOT_ARG);
    slot = null;
  }

  @Override public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
    super.onServiceConnected(name, serviceBinder);
    // Subscribing needs the bound service, so it waits for this callback.
    bindLot();
  }

  @Override public long getLotId() {
    // The slot's lot id takes precedence; without a slot, the base class's id is used.
    return slot != null ? slot.getLotId() : super.getLotId();
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLotReceived(Lot l) {
    super.onLotReceived(l);
    // Re-renders the slot after the base class has bound the lot, so the slot view reflects the
    // current slot.
    if (slot != null) {
      if ("AuctionSlot".equalsIgnoreCase(slot.getTemplate())) {
        slotView.setAuctionSlot((AuctionSlot) slot);
      } else if ("UpcomingSlot".equalsIgnoreCase(slot.getTemplate())) {
        slotView.setUpcomingSlot((UpcomingSlot) slot);
      }
    }
  }

  @Override public void onSlotReceived(@NonNull LotSlot newSlot) {

    // Pushes are ignored once the slot has been dropped or closed.
    if (slot == null) {
      return;
    }

    // A reminder is replaced by any slot for the same lot, such as the auction slot that starts
    // bidding. Matching is by lot id here but by slot id in the branches below.
    if ("ReminderSlot".equals(slot.getTemplate()) && slot.getLotId() == newSlot.getLotId()) {
      Timber.d("Bidding for lot %d started...", getLotId());
      setSlot(newSlot);
    } else if ("AuctionSlot".equals(slot.getTemplate()) && slot.getId().equals(newSlot.getId())) {
      AuctionSlot currentSlot = (AuctionSlot) slot;
      BidButtonElement bidButton = null;
      // The old bid button is captured before the merge so that handleClosedSlot sees the state
      // the user last saw. An empty push only re-renders.
      if (!newSlot.isEmpty()) {
        bidButton = currentSlot.getBidButton();
        currentSlot.updateWithSlot(newSlot, groups);
        THInsightsManager.INSTANCE.logMessage("Lot changed " + currentSlot.getLotId());
      }

      if (slotView != null) {
        slotView.setAuctionSlot(currentSlot);
      }

      handleClosedSlot(currentSlot.isClosed(), bidButton);
    } else if ("UpcomingSlot".equals(slot.getTemplate()) && slot.getId().equals(newSlot.getId())) {
      // Handle upcoming lots as new AuctionSlots are received
      if ("AuctionSlot".equals(newSlot.getTemplate())) {
        // Only an AuctionSlot replaces an upcoming one; other templates with the same id are
        // ignored.
        AuctionSlot currentSlot = (AuctionSlot) newSlot;
        setSlot(currentSlot);
        if (slotView != null) {
          slotView.setAuctionSlot(currentSlot);
        }
      }
    }
  }

  /**
   * Once the slot is closed, it is dropped from the field and the arguments at once, so later
   * pushes are ignored, but the switch back to details is timed. A non-winning button waits its
   * timer span, e.g. start 1000 and end 4000 give a 3000 ms delay. No button switches immediately,
   * and a winning button leaves the slot view shown.
   */
  private void handleClosedSlot(boolean isClosed, @Nullable BidButtonElement bidButton) {
    if (isClosed) {
      if (bidButton != null && !"winning".equalsIgnoreCase(bidButton.getState())) {
        long timeBeforeRemoval = bidButton.getTimerEndMillis() - bidButton.getTimerStartMillis();
        getView().postDelayed(() -> isViewsReady(), timeBeforeRemoval);
      } else if (bidButton == null) {
        isViewsReady();
      }
      // Remove this slot since this lot is closed
      getArguments().remove(SLOT_ARG);
      slot = null;
    }
  }

  private void isViewsReady() {
    // Switches to the details view and, through setSlot, refetches the lot.
    setSlot((LotSlot) null);
  }

  private void setSlot(@Nullable final LotSlot lotSlot) {
    // Only auction and upcoming slots are shown. Any other template, such as ReminderSlot, is
    // still stored, but the details view stays visible.
    final boolean slotShowable =
        (lotSlot != null && ("AuctionSlot".equals(lotSlot.getTemplate()) || "UpcomingSlot".equals(
            lotSlot.getTemplate())));

    if (slotShowable) {
      // We can show the slot!
      if (detailsView != null) {
        // Hide the details view
        detailsView.setVisibility(View.GONE);
      }

      if (slotView != null) {
        slotView.setVisibility(View.VISIBLE);
      }
    } else {
      if (detailsView != null) {
        detailsView.setVisibility(View.VISIBLE);
      }

      if (slotView != null) {
        slotView.setVisibility(View.GONE);
      }
    }

    slot = lotSlot;
    // Keeps the arguments in step with the field so onCreate restores the latest slot.
    getArguments().putParcelable(SLOT_ARG, slot);

    if (slot == null) {
      // Without a slot the details view needs lot data, so the lot is fetched.
      fetchLotIfNeeded();
    }
  }

  private void bindLot() {
    // With no channel or no bound service there is nothing to subscribe to.
    if (!isActivityBound() || TextUtils.isEmpty(channel)) {
      return;
    }

    try {
      // Subscription waits until translations are loaded. Until then, a translation fetch is
      // requested and its id tracked in requestIds.
      if (TranslationManager.INSTANCE.isLoaded()) {
        Timber.d("Subscribing to channel %s", channel);
        getServiceBinder().subscribe(channel, false);
      } else {
        requestIds.add(getServiceManager().fetchTranslations(false));
      }
    } catch (Exception ex) {
      // Failures are only logged; the fragment carries on without the subscription.
      AnalyticsUtil.logException(ex);
    }
  }

  @Override
  public void onServiceResponseError(UUID requestId, String key, Parcelable result) {
    super.onServiceResponseError(requestId, key, result);
    // Only requests this fragment started are handled, each one once, because its id is removed
    // here.
    if (requestIds.contains(requestId)) {
      requestIds.remove(requestId);
      switch (key) {
        case "post_bid":
          // A BidConfirmation asks the user to confirm the bid. Continue reposts the same lot and
          // amount with the flag set to true, while the negative button drops the bid.
          if (result instanceof BidConfirmation) {
            final BidConfirmation confirmation = (BidConfirmation) result;
            String negativeLabel = getString(R.string.successful_bids_dialog_negative);
            AlertDialogFragment.newBuilder(getString(R.string.bodp_dialog_title), confirmation.getConfirmation())
                               .setPositiveText(getString(R.string.dialog_continue))
                               .setNegativeText(negativeLabel)
                               .show(getChildFragmentManager(), AlertDialogFragment.ARG_PREFIX)
                               .setListener(new AlertDialogFragment.AlertDialogListener() {
                                 @Override public void onPositiveClicked() {
                                   requestIds.add(serviceManager.postBid(
                                       confirmation.getLotId(),
                                       confirmation.getAmount(),
                                       true));
                                 }

                                 @Override public void onNegativeClicked() {
                                 }

                                 @Override public void onNeutralClicked() {
                                 }
                               });
          } else {
            // Any other post_bid result is read as an ErrorResponse and applied to the current
            // slot as an auction slot.
            ErrorResponse errorResponse = (ErrorResponse) result;
            if (slot != null) {
              handleBidError((AuctionSlot) slot, errorResponse);
            }
          }
          break;
      }
    }
  }

  @Override
  protected void handleBidError(@NonNull AuctionSlot slot, @NonNull ErrorResponse errorResponse) {
    super.handleBidError(slot, errorResponse);
    // Re-renders after the base class has updated the slot from the error.
    slotView.setAuctionSlot(slot);
    // Notify insights manager that this lot state has changed
    THInsightsManager.INSTANCE.logMessage("Lot changed " + slot.getLotId());
  }

  public void loadMainImage() {
    // Bidding is off in test mode.
    if (DeviceUtil.isTestMode()) {
      return;
    }

    if (slot != null) {
      if ("AuctionSlot".equalsIgnoreCase(slot.getTemplate())) {

        final AuctionSlot currentSlot = (AuctionSlot) slot;
        final BidButtonElement bidElement = currentSlot.getBidButton();

        // A first tap on an enabled button only moves it to confirm and re-renders; a tap while in
        // confirm places the bid. States such as waiting have no case, so those taps do nothing.
        switch (bidElement.getState()) {
          case "enabled":
            if (!bidPending) {
              Timber.i("LotDetails - Confirming Bid: %d", getLotId());
              bidElement.setState("confirm");
              slotView.setAuctionSlot(currentSlot);
              break;
            }
          case "confirm":
            placeBid(currentSlot);
            break;
        }
      }
    }
  }

  /**
   * Shows the waiting state before the request goes out, then logs the bid and posts it with the
   * flag false (the confirmed repost uses true). It tracks the request id so that errors return
   * through onServiceResponseError, and sends a bid analytics event with the properties from the
   * arguments.
   */
  private void placeBid(AuctionSlot slot) {
    Timber.i("LotDetails - Bid Confirmed: %d", getLotId());

    BidButtonElement bidButton = slot.getBidButton();
    bidPending = true;
    bidButton.setState("waiting");
    slotView.setAuctionSlot(slot);
    Map properties = new ArrayMap();
    properties.put("lot_id", slot.getLotId());
    properties.put("product_parent_id", slot.getProductParentId());
    THInsightsManager.INSTANCE.logMessage("Bid " + slot.getLotId(), properties);

    final UUID auctionServiceReqID = serviceManager.postBid(String.valueOf(bidButton.getLotId()),
                                                            String.valueOf(bidButton.getAmount()),
                                                            false);

    requestIds.add(auctionServiceReqID);

    AnalyticsEvent event = new AnalyticsEvent("bid");
    event.addProperties(analyticsProperties);
    THAnalytics.INSTANCE.track(event);
  }
}
