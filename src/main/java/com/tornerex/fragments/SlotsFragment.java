/*
 * Shows a staggered grid of server-driven slots (group titles, auctions, lots, buy-now carousels
 * and alerts) and keeps them current while the screen is open. Slot groups are loaded through
 * serviceManager. Each request id's string hash is stored in pendingRequests together with the
 * slot it concerns, and onServiceStarted or onServiceError looks that entry up, acts on the
 * request type and then drops it. Once groups exist, the bound PubNub service is subscribed to
 * their channel, and its broadcasts reach onReceive, which merges element updates into the stored
 * slots. Slot views call back into SlotAdapter to bid, buy, refresh, paginate or record
 * impressions. Impressions of fully visible auction slots are recomputed on every scroll and
 * whenever the slots tab is selected again.
 */
package com.tornerex.fragments;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.Config;
import com.tornerex.R;
import com.tornerex.activities.AuctionLotListPagerActivity;
import com.tornerex.activities.BaseActivity;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.TabsActivity;
import com.tornerex.THApplication;
import com.tornerex.assets.AssetManager;
import com.tornerex.base.dialog.ProgressDialogFragment;
import com.tornerex.features.lots.LotActivity;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.AlertDialogFragment$Builder;
import com.tornerex.impressions.ImpressionObject$AuctionImpressionObject;
import com.tornerex.model.slot.Element;
import com.tornerex.model.slot.Slot;
import com.tornerex.model.slot.Slots;
import com.tornerex.model.slot.SlotsGroups;
import com.tornerex.model.slot.State;
import com.tornerex.models.BidConfirmation;
import com.tornerex.models.Lot;
import com.tornerex.models.current.CurrentSlotLots;
import com.tornerex.features.payflow.model.Invoice;
import com.tornerex.receivers.SlotReceiver;
import com.tornerex.receivers.TabsClickedReciever;
import com.tornerex.services.pubnub.PubNubService;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateTimeUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.widget.slot.AlertSlotView;
import com.tornerex.widget.slot.AlertSlotView$OnScrollToAuctionListener;
import com.tornerex.widget.slot.AuctionSlotView;
import com.tornerex.widget.slot.BuyNowSlotView;
import com.tornerex.widget.slot.LotSlotView;
import com.tornerex.widgets.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment that displays a list of auction slots.
 */
public class SlotsFragment extends PubNubBoundFragment {
    public static final String className = SlotsFragment.class.getName();
    /**
     * Static, so it is shared by every instance: in release builds only the first
     * impression-tracking exception is sent to analytics, and later ones are swallowed silently.
     */
    static boolean errorLogged = false;

    RecyclerView slotsList;

    ProgressBar progressBar;

    ViewGroup registrationLayout;

    ViewGroup enterPromoCodeLayout;

    BaseActivity navigationActivity;
    SlotAdapter slotAdapter;
    /**
     * Null until onActivityCreated. trackImpressions and showOutbidNotification return early while
     * it is null, and the smooth scroller reads its orientation, direction and children.
     */
    StaggeredGridLayoutManager layoutManager;
    private int spanCount;
    /**
     * Runs LotSlotExpiredTask after each buy-now child's countdown. It is created by the first
     * SlotAdapter and cancelled in onDestroy.
     */
    Timer expiryTimer;
    /**
     * Id of the get_slots_groups request in flight. While it is non-null and groups already exist,
     * requestSlotsGroups sends nothing. It is cleared on both success and error.
     */
    private UUID pendingRequestId;
    /**
     * Null until the first successful load. onReceive and subscribeToSlots return early while it
     * is null, and scrollToAlert and scrollToAuction treat it as "slot not found".
     */
    SlotsGroups slotsGroups;
    // Requests in flight, keyed by the hash of their id, with the slot each one concerns.
    SparseArray<Slot> pendingRequests;
    /**
     * Created with no looper argument, so it posts to the thread that constructs the fragment.
     * onReceive, the scroll helpers and the scroller's highlight all run their work through it.
     */
    Handler handler = new Handler();
    /**
     * False while another tab is showing. recordImpression does nothing then, and the tab receiver
     * recomputes impressions when this tab is chosen again.
     */
    boolean tabSelected = true;
    private CurrentSlotLots currentSlotLots = new CurrentSlotLots();

    /**
     * Maps each visible auction slot to the lot id it showed when impressions were last computed.
     * recordImpression compares against this value to spot a lot change within the same slot.
     */
    private Map<Slot, Long> impressionBids = new HashMap<>();
    /**
     * Lot ids whose bid button has been tapped once. A further tap on the same lot is handled as
     * Confirm, whatever state the button reports. Ids are dropped when the button binds as Won or
     * Disabled.
     */
    Set<Long> clickedBidIds = new HashSet<>();

    private SignupDialogFragment signupDialogFragment;
    private EnterPromoCodeFragment enterPromoCodeFragment;
    /**
     * Auction id from the latest lot-details click. The get_lot response uses it because that
     * request is registered without a slot.
     */
    String auctionSource;

    /**
     * Has two paths. With the similar-lots variant, it requests the lot and onServiceStarted opens
     * the pager when the lot arrives. Otherwise it opens LotActivity at once, after logging the
     * bid button state and caching the current image.
     */
    AuctionSlotView.OnLotDetailsClickListener lotDetailsClickListener = new AuctionSlotView.OnLotDetailsClickListener() {
        @Override
        public void onLotDetailsClick(AuctionSlotView view, Slot slot, String auctionId, String lotId) {
            auctionSource = auctionId;
            if (AssetManager.getInstance().getVariants().isSimilarLots()) {
                UUID uuid = serviceManager.getLot(lotId, "auction-slot");
                // Registered with a null slot: only the key matters, so that onServiceStarted
                // accepts the get_lot response.
                pendingRequests.put(uuid.toString().hashCode(), null);
            } else {
                Element bidButton = slot.getElement("bid-button");

                // To avoid crash in case bidButton is NULL
                if (bidButton == null) {
                    AnalyticsUtil.log("UNEXPECTED - Starting lot-modal with bidButton NULL. - "
                            +"#Elements: " + slot.getElements().size() + " / #Overrides: " + slot.getOverrides().size());
                } else {
                    AnalyticsUtil.log("Starting lot-modal, bidButton#state: " + bidButton.getState() + " - "
                            +"#Elements: " + slot.getElements().size() + " / #Overrides: " + slot.getOverrides().size());
                }

                // Only a BitmapDrawable is put in the cache; any other drawable type, or none at
                // all, is skipped.
                Drawable d = view.lotImage.getDrawable();
                if (d instanceof BitmapDrawable) {
                    THApplication.putCache("lot_details:image", (BitmapDrawable) d);
                }
                // slotsGroups is set by the time slots are shown, because the adapter's slots only
                // come from it.
                Intent intent = LotActivity.createSlotIntent(getActivity(), slotsGroups.getChannel(), slot, null, lotId, auctionId, "auction-slot");
                ActivityCompat.startActivity(getActivity(), intent, null);
            }
        }

    };

    /**
     * Posted two seconds after a fresh creation and removed in onPause. It bails out if the
     * activity is gone or finishing, because the child fragment manager would then be unusable.
     */
    private Runnable paymentCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || getActivity().isFinishing()) return;
            PaymentsUtil.showPaymentNagIfNeeded(getActivity(), getChildFragmentManager(), null);
        }
    };

    /**
     * The extras may carry an alert id, an auction id or both. Each non-empty value triggers its
     * own scroll, so both scrolls can be posted for one broadcast. Missing extras leave both
     * values empty and nothing happens.
     */
    private SlotReceiver slotReceiver = new SlotReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String slotId = "";
            String auctionId = "";
            if (intent.getExtras() != null) {
                slotId = intent.getExtras().getString(SlotReceiver.EXTRA_ALERT_ID);
                auctionId = intent.getExtras().getString(SlotReceiver.EXTRA_AUCTION_ID);
            }
            if (!TextUtils.isEmpty(slotId)) {
                scrollToSlot(getActivity(), slotId);
            }
            if (!TextUtils.isEmpty(auctionId)) {
                scrollToAuction(auctionId);
            }
        }
    };

    /**
     * Lot ids already dispatched as impressions and still on screen. Ids that scroll out are
     * removed through removeImpression, so a lot that comes back into view is counted again. The
     * set is synchronized because it is shared by trackImpressions and recordImpression.
     */
    private Set<Long> impressedLotIds = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * A missing tab index arrives as -1 and counts as the slots tab. Only selecting this tab
     * triggers a recount; selecting another tab just stops recordImpression.
     */
    private TabsClickedReciever tabsClickedReceiver = new TabsClickedReciever() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int selectedTabIndex = intent.getIntExtra("com.tornerex.receivers.TabsClickedReciever.TAB_INDEX", -1);
            tabSelected = selectedTabIndex == TabsActivity.slotsTabIndex() || selectedTabIndex == -1;
            if (tabSelected) {
                try {
                    // Debug builds rethrow so the failure is seen; release builds log only the
                    // first one and keep the receiver alive.
                    trackImpressions(false);
                } catch (Exception e) {
                    if (Config.isDebug()) {
                        throw e;
                    } else if (!errorLogged) {
                        AnalyticsUtil.logException(e);
                    }
                    errorLogged = true;
                }
            }
        }
    };

    public SlotsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // navigationActivity stays null for other hosts, and the invalid-bid dialog is then not
        // shown.
        if (context instanceof NavigationActivity) {
            navigationActivity = (NavigationActivity) context;
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slots, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills slotsList, progressBar, registrationLayout and enterPromoCodeLayout. Every later
        // use of those fields depends on this call.
        ButterKnife.inject(this, view);
        // Automation builds hide the spinner from the start.
        if (Config.isAutomationFlavor()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // When the activity is already finishing, nothing below runs. The adapter and
        // pendingRequests then stay null, and requestSlotsGroups, with its null check, sends
        // nothing.
        if (!getActivity().isFinishing()) {
            // Set activity title.
            if (getActivity() instanceof NavigationActivity) {
                setActionBarTitle();
            }

            SpacesItemDecoration decoration = new SpacesItemDecoration(getActivity(), R.dimen.space_slots);
            // The column count comes from resources, so it can differ per device configuration.
            // The gap strategy lets the staggered grid move items between spans to close gaps left
            // by rows of uneven height.
            spanCount = getResources().getInteger(R.integer.slots_grid_span);
            layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            // Starts with the slots of any groups already held, otherwise with an empty list.
            slotAdapter = new SlotAdapter(getActivity(), slotsGroups);
            slotsList.setLayoutManager(layoutManager);
            // Must exist before requestSlotsGroups can register a request. onResume runs after
            // this method, so the first load finds it ready.
            pendingRequests = new SparseArray<>();
            slotsList.addItemDecoration(decoration);
            // With no item animator, the frequent notifyItemChanged calls from live updates redraw
            // rows in place without change animations.
            slotsList.setItemAnimator(null);
            slotsList.setAdapter(slotAdapter);
            slotsList.addOnScrollListener(new ImpressionsScrollListener(this));

            // Groups retained from an earlier view mean there is already content, so the spinner
            // is hidden.
            if (slotAdapter.getItemCount() > 0) {
                progressBar.setVisibility(View.GONE);
            }
            // Only on a fresh start; a restored instance does not schedule the payment nag again.
            if (bundle == null) {
                handler.postDelayed(paymentCheckRunnable, TimeUnit.SECONDS.toMillis(2));
            }

            signupDialogFragment = new SignupDialogFragment();
            enterPromoCodeFragment = new EnterPromoCodeFragment();

            // The promo-code overlay is hidden once every child fragment has been popped off the
            // back stack.
            getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                        enterPromoCodeLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing until groups are loaded; the first successful load subscribes instead.
        subscribeToSlots();
        IntentFilter assetFilter = new IntentFilter();
        assetFilter.addAction("com.tornerex.local_broadcast.ASSETS");
        SlotReceiver.register(getContext(), slotReceiver);
        TabsClickedReciever.register(getContext(), tabsClickedReceiver);

        // The screen stays on only while this fragment is resumed; onPause clears the flag.
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Only the first load happens here. Later changes come through broadcasts, or through a
        // refresh-parameter request when an unknown slot arrives.
        if (slotsGroups == null) {
            requestSlotsGroups(false);
        }

    }

    @Override
    public void onPause() {
        SlotReceiver.unregister(getContext(), slotReceiver);
        TabsClickedReciever.unregister(getContext(), tabsClickedReceiver);

        handler.removeCallbacks(paymentCheckRunnable);
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // An outbid notice left on screen would point at a list the user has left, so it is
        // dismissed on pause.
        if (outbidSnackbar != null && outbidSnackbar.isShown()) {
            outbidSnackbar.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling prevents any pending LotSlotExpiredTask from touching the adapter after
        // destroy.
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
    }

    /**
     * Parses the lot id as a long and redraws the row at the index slotsGroups reports for that
     * lot's image. A negative index means no slot shows that image. It assumes groups are already
     * loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLotCached(Lot lot) {
        int index = slotsGroups.indexOfLotImage(Long.parseLong(lot.getId()));
        if (index >= 0) {
            slotAdapter.notifyItemChanged(index);
        }
    }

    /**
     * The channel subscription needs the binder, so it is retried once the service connects.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        subscribeToSlots();
    }

    /**
     * Responses whose id hash is not in pendingRequests belong to other screens and are ignored.
     * The entry is removed only after the switch, because refreshSlot, appendSlots and the bid
     * branch still read its slot through the index.
     */
    @Override
    public void onServiceStarted(UUID requestId, String requestType, Parcelable parcelable) {
        int hashCode = requestId.toString().hashCode();
        int index = pendingRequests.indexOfKey(hashCode);
        if (index < 0) {
            return;
        }
        switch (requestType) {
            case "get_lot":
                Lot lot = (Lot) parcelable;
                getActivity()
                        .startActivity(
                                AuctionLotListPagerActivity
                                        .createIntent(getActivity(), auctionSource, lot, lot.getId(), "auction-slot", 0));
                break;
            case "get_slots_groups":
                processSuccessfulGetSlotsGroups((SlotsGroups) parcelable);
                break;

            case "post_buy_now":
                showInvoice((Invoice) parcelable);
                break;

            case "get_refresh_slot":
                refreshSlot((Slot) parcelable, index);
                break;

            case "get_fetch_pagination_url":
                appendSlots((Slots) parcelable, index);
                break;

            case "post_bid":
                // A registered bid may have a null slot, or a slot without a bid button; in either
                // case nothing is tracked.
                Slot requestSlot = pendingRequests.valueAt(index);
                Element bidButton = (requestSlot == null ? null : requestSlot.getElement("bid-button"));
                if (bidButton != null) trackLot(Long.valueOf(bidButton.getLotId()));
                break;

            case "post_sign_in_facebook":
                registrationLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
        // Each request id is handled once; removing the entry makes a duplicate callback for the
        // same id fall through the lookup above.
        pendingRequests.removeAt(index);
    }

    /**
     * Uses the same hash lookup as onServiceStarted, so errors for requests this fragment did not
     * register are ignored.
     */
    @Override
    public void onServiceError(UUID requestId, String requestType, Parcelable errorResponse) {
        int hashCode = requestId.toString().hashCode();
        int index = pendingRequests.indexOfKey(hashCode);
        if (index < 0) {
            return;
        }
        switch (requestType) {
            case "get_slots_groups":
                // Clearing the id lets the next requestSlotsGroups call retry, even though groups
                // may still be null.
                pendingRequestId = null;
                progressBar.setVisibility(View.GONE);
                AnalyticsUtil.logException(new RuntimeException("Get slots groups fail"));
                break;

            case "post_buy_now":
                AnalyticsUtil.logException(new RuntimeException("Buy now failed"));
                break;

            // Place the bid again once the user confirms it.
            case "post_bid":
                // A BidConfirmation is a confirmation prompt rather than a failure. On OK the bid
                // is posted again with the confirmed flag set to true and registered under the
                // same slot, so its outcome comes back through these callbacks. Cancel only closes
                // the dialog.
                if (errorResponse instanceof BidConfirmation) {
                    final BidConfirmation confirmation = (BidConfirmation) errorResponse;
                    final Slot slot = pendingRequests.valueAt(index);
                    AlertDialogFragment alert = AlertDialogFragment.builderWithText(getString(R.string.bid), confirmation.getConfirmation())
                            .setNegativeBtnText(getString(R.string.cancel))
                            .setPositiveBtnText(getString(R.string.ok))
                            .show(getChildFragmentManager(), AlertDialogFragment.CLASS_NAME);
                    alert.setListener(new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            UUID requestId = serviceManager.postBid(confirmation.getLotId(),
                                    confirmation.getAmount(),
                                    true);
                            pendingRequests.put(requestId.toString().hashCode(), slot);
                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onNeutralClick() {

                        }
                    });
                    break;
                }
                // Any other post_bid error is cast to ErrorResponse and handled by handleBidError,
                // which also redraws the slot.
                ErrorResponse response = (ErrorResponse) errorResponse;
                handleBidError(pendingRequests.valueAt(index), response);
                break;
            default:
                // Error types this switch does not handle are passed to the base class.
                super.onServiceError(requestId, requestType, errorResponse);
                break;
        }
        pendingRequests.removeAt(index);
    }

    /**
     * Synchronized, so overlapping broadcasts merge one after another. A broadcast may carry one
     * slot, a list, or both. For each slot, impression and outbid checks are posted to the
     * handler. An empty element list removes the slot, an unknown slot id triggers a reload, and a
     * known slot has its elements merged into the stored copy.
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        if (slotsGroups == null) {
            return;
        }

        ArrayList<Slot> receivedSlots = new ArrayList<>();
        if (intent.hasExtra(PubNubService.EXTRA_SLOT)) {
            receivedSlots.add(intent.<Slot>getParcelableExtra(PubNubService.EXTRA_SLOT));
        }
        if (intent.hasExtra(PubNubService.EXTRA_SLOTS)) {
            receivedSlots.addAll(intent.<Slot>getParcelableArrayListExtra(PubNubService.EXTRA_SLOTS));
        }

        for (final Slot slot : receivedSlots) {
            final Slot currentSlot = slotsGroups.getSlot(slot.getSlotId());

            // Posted rather than run inline because these steps touch views and the snackbar.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recordImpression(slot);
                    if (AssetManager.getInstance().getVariants().isOutbidNotification()) {
                        showOutbidNotification(slot);
                    }
                }
            });

            // A known slot with no elements means the slot was removed. When
            // slotsGroups.removeSlot returns true, the whole adapter list is reset from
            // slotsGroups; otherwise only that row is removed.
            if (currentSlot != null && slot.getElements().isEmpty()) {
                if (slotsGroups.removeSlot(currentSlot)) {
                    slotAdapter.setSlots(slotsGroups.getSlots());
                } else {
                    slotAdapter.removeSlot(currentSlot);
                }
                continue;
            }

            handleSlotUpdate(slot);
            // The slot is not in the current groups, so the groups are reloaded with their refresh
            // parameters. While a reload is already pending, requestSlotsGroups skips the call.
            if (currentSlot == null) {
                requestSlotsGroups(true);
                continue;
            }

            currentSlot.setMetadata(slot.getMetadata());
            currentSlot.setNextMessageIn(slot.getNextMessageIn());

            for (Element element : slot.getElements()) {
                if ("bid-button".equals(element.getId())) {
                    Element oldBidButton = currentSlot.getElement("bid-button");
                    // If the user is mid-confirmation and the amount has not changed, the old
                    // button is kept so its Confirm state survives; only its wait, pulse and timer
                    // are refreshed.
                    if (oldBidButton.getState() == State.Confirm && element.getTransition() == null && oldBidButton.getAmount().equals(element.getAmount())) {
                        oldBidButton.setWait(element.getWait());
                        oldBidButton.setPulse(element.isPulse());
                        oldBidButton.setTimer(element.getTimer());
                    } else {
                        // If the user was confirming, bidding or waiting and a higher amount
                        // arrives without its own transition, the incoming element is turned into
                        // an OUTBID placeholder that carries a copy of the real element as its
                        // transition, with a wait of 2. For example, old amount 10 and new 12
                        // shows OUTBID first, then the copy with 12. replaceSlot starts that
                        // transition's wait through updateSlotState.
                        if (oldBidButton.getState() == State.Confirm
                                || oldBidButton.getState() == State.Bidding
                                || oldBidButton.getState() == State.Waiting) {
                            if (element.getAmount() > oldBidButton.getAmount() && element.getTransition() == null) {
                                Element transition = Element.copyElement(element);
                                transition.setWait(2);
                                element.setSubtitle(null);
                                element.setTitle("OUTBID");
                                element.setState(State.Outbid);
                                element.setTransition(transition);
                            }
                        }
                        currentSlot.putElement(element.getId(), element);
                    }
                } else {
                    currentSlot.putElement(element.getId(), element);
                }
                // Inside the element loop, so the slot is redrawn after every merged element, not
                // only once at the end.
                slotAdapter.replaceSlot(currentSlot, currentSlot);
            }
        }
        // Runs once per broadcast, after all slots are merged, so the current lots reflect the
        // final state.
        currentSlotLots.refreshSlotLots(slotsGroups.getSlots());
    }

    private Snackbar outbidSnackbar;

    /**
     * Shows a red snackbar only when the slot's bid button is Outbid and the slot lies outside the
     * visible range. The range runs from the first span's first visible item to the last span's
     * last visible item; for example, with two spans, first [4,5] and last [8,9] give 4..9, so a
     * slot at 12 qualifies. A slot missing from the adapter has index -1 and also counts as off
     * screen.
     */
    private void showOutbidNotification(Slot slot) {
        Element bidButton = slot.getElement("bid-button");
        final Element lotImageElement = slot.getElement("lot-image");
        if (bidButton != null && lotImageElement != null) {
            switch (bidButton.getState()) {
                case Outbid:
                    Logger.d("Slot outbid");
                    if (layoutManager == null) {
                        break;
                    }
                    int[] visibleItemsIndexes = layoutManager.findFirstVisibleItemPositions(null);
                    int[] lastVisibleItemsIndexes = layoutManager.findLastVisibleItemPositions(null);

                    if (visibleItemsIndexes == null || lastVisibleItemsIndexes == null) {
                        break;
                    }
                    int firstVisibleItemIndex = visibleItemsIndexes[0];
                    int lastItemIndex = lastVisibleItemsIndexes[lastVisibleItemsIndexes.length - 1];
                    int slotIndex = slotAdapter.indexOfSlot(slot);
                    if (Config.isDebug()) {
                        Logger.d("First visible item index " + firstVisibleItemIndex);
                        Logger.d("Last visible item index " + lastItemIndex);
                        Logger.d("Slot index " + slotIndex);
                    }
                    if (slotIndex < firstVisibleItemIndex || slotIndex > lastItemIndex) {
                        Logger.d("Show outbid notification");
                        Date deadlineDate = new Date(bidButton.getDeadlineMillis());
                        // The duration is the time left until the button's deadline, capped at the
                        // snackbar_delay resource.
                        long snackbarDuration = DateTimeUtil.millisUntil(deadlineDate.getTime());
                        snackbarDuration = Math.min(snackbarDuration, getResources().getInteger(R.integer.snackbar_delay));
                        if (getActivity() != null && isVisible()) {
                            outbidSnackbar = Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                                    getString(R.string.outbid_notification),
                                    (int) snackbarDuration);
                            ViewGroup snackbarLayout = (ViewGroup) outbidSnackbar.getView();
                            snackbarLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red));

                            TextView snackbarText = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
                            snackbarText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                            outbidSnackbar.setAction(R.string.view, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The View action scrolls to the auction named by the
                                            // lot-image element.
                                            scrollToAuction(String.valueOf(lotImageElement.getAuctionId()));
                                        }
                                    }
                            );
                            outbidSnackbar.show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigationActivity = null;
    }

    /**
     * Any exception from subscribing is logged and swallowed. onResume, onServiceConnected and
     * each successful load call this again.
     */
    private void subscribeToSlots() {
        if (slotsGroups == null) {
            return;
        }
        try {
            getBinder().subscribe(slotsGroups.getChannel());
        } catch (Exception e) {
            AnalyticsUtil.logException(e);
        }
    }

    /**
     * Sends a request only when the service manager and pendingRequests exist, and either no
     * groups are held yet or no request is in flight. Refresh parameters are sent only when groups
     * exist and the caller asks for them. The request is registered with a null slot.
     */
    public void requestSlotsGroups(boolean useRefreshParameters) {
        if (serviceManager != null && pendingRequests != null && (slotsGroups == null || pendingRequestId == null)) {
            String refreshParameters = null;
            if (slotsGroups != null && useRefreshParameters) {
                refreshParameters = slotsGroups.getRefreshParameters();
            }
            pendingRequestId = serviceManager.getSlotsGroups(refreshParameters);
            pendingRequests.put(pendingRequestId.toString().hashCode(), null);
        }
    }

    /**
     * Reached both as the get_slots_groups response and as a main-thread bus event. It replaces
     * the held groups and the adapter list, runs handleSlotUpdate on every slot, hides the spinner
     * and subscribes when the service is bound. It then shows the signup panel or hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void processSuccessfulGetSlotsGroups(SlotsGroups slotsGroups) {
        pendingRequestId = null;
        this.slotsGroups = slotsGroups;
        Collection<Slot> newSlots = this.slotsGroups.getSlots();
        for (Slot slot : newSlots) {
            handleSlotUpdate(slot);
        }
        slotAdapter.setSlots(newSlots);
        progressBar.setVisibility(View.GONE);
        if (isActivityBound()) {
            subscribeToSlots();
        }

        // Should show signup dialog fragment
        if (!LoggedInUtils.isLoggedIn() && AssetManager.getInstance().getVariants().isSignInLiveNow()) {
            registrationLayout.bringToFront();
            ImageView cancelBtn = (ImageView) registrationLayout.findViewById(R.id.btn_cancel);
            int imageResource = R.drawable.ic_close_white;
            // Before Lollipop only the one-argument getDrawable exists; later versions use the
            // theme-aware overload with no theme.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cancelBtn.setImageDrawable(getResources().getDrawable(imageResource));
            } else {
                cancelBtn.setImageDrawable(getResources().getDrawable(imageResource, null));
            }

            registrationLayout.setVisibility(View.VISIBLE);
            // replace, not add, so repeated loads keep a single signup fragment in the
            // registration container.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.layout_registration, signupDialogFragment)
                    .commit();
        } else {
            registrationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The purchasing dialog was shown with the lot id as its tag in onClick, so the same tag finds
     * and dismisses it before the payment flow starts.
     */
    private void showInvoice(Invoice invoice) {
        DialogUtils.dismissDialog(getChildFragmentManager(), String.valueOf(invoice.getLotId()));
        PaymentsUtil.startPaymentFlow(getActivity(), invoice.getId(), invoice.getLotId(), "lot-slot", null);
    }

    /**
     * The slot is read from pendingRequests before the caller removes the entry. A null response
     * removes the slot from both the model and the adapter; otherwise the new slot takes the old
     * one's place in both.
     */
    private void refreshSlot(Slot slot, int index) {
        Slot pendingSlot = pendingRequests.valueAt(index);
        if (slot == null) {
            slotsGroups.removeSlot(pendingSlot);
            slotAdapter.removeSlot(pendingSlot);
        } else {
            slotsGroups.replaceSlot(pendingSlot, slot);
            slotAdapter.replaceSlot(pendingSlot, slot);
        }
    }

    /**
     * An empty or missing page clears the pagination url, and onFetchMoreSlots then stops
     * requesting. Otherwise new children not already contained (by equals) are appended to the
     * parent's children list, and the parent is redrawn.
     */
    private void appendSlots(Slots slots, int index) {
        Slot slot = pendingRequests.valueAt(index);
        if (slots == null || slots.getSlots().isEmpty()) {
            slot.setPaginationUrl(null);
        } else {
            List<Slot> existingSlots = slot.getElement("children").getValueSlots();
            for (Slot newSlot : slots.getSlots()) {
                if (!existingSlots.contains(newSlot)) {
                    existingSlots.add(newSlot);
                }
            }
            slotAdapter.replaceSlot(slot, slot);
        }
    }

    @Override
    protected void handleBidError(Slot slot, ErrorResponse errorResponse) {
        super.handleBidError(slot, errorResponse);
        // Redraws the slot so the bid button shows whatever state the base handling left it in.
        slotAdapter.replaceSlot(slot, slot);
    }

    /**
     * The scroll is posted to the handler. If no alert slot with that id is in the list,
     * LotActivity is opened for the id with source "push". A missing adapter or context is logged
     * instead.
     */
    public void scrollToSlot(final Context context, final String slotId) {
        if (slotAdapter != null && context != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!slotAdapter.scrollToAlert(slotId)) {
                        startActivity(LotActivity.createIntent(context, null, slotId, null, "push", 0, false));
                    }
                }
            });
        } else if (slotAdapter == null) {
            AnalyticsUtil.logException(new RuntimeException("mAdapter is null - can not scroll to reminders"));
        } else if (context == null) {
            AnalyticsUtil.logException(new RuntimeException("context is null - can not scroll to reminders"));
        }
    }

    /**
     * Posted to the handler and assumes the adapter already exists; an unknown auction id scrolls
     * nothing.
     */
    public void scrollToAuction(final String auctionId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                slotAdapter.scrollToAuction(auctionId);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes back first, then the base class still handles the item.
                getActivity().onBackPressed();
                val = super.onOptionsItemSelected(item);
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }

    /**
     * Each constructor fills only the field for its own view type, so exactly one view field is
     * non-null per holder. Group titles and buy-now rows span all columns, lots and auctions take
     * one column, and alerts span all columns on phones but one on tablets.
     */
    public static class SlotViewHolder extends RecyclerView.ViewHolder {
        AuctionSlotView auctionView;
        LotSlotView lotView;
        TextView titleView;
        BuyNowSlotView buyNowView;
        AlertSlotView alertView;

        public SlotViewHolder(LotSlotView view) {
            super(view);
            lotView = view;
            StaggeredGridLayoutManager.LayoutParams params =
                    new StaggeredGridLayoutManager.LayoutParams(lotView.getLayoutParams());
            params.setFullSpan(false);
            lotView.setLayoutParams(params);
        }

        public SlotViewHolder(AuctionSlotView view) {
            super(view);
            auctionView = view;
            StaggeredGridLayoutManager.LayoutParams params =
                    new StaggeredGridLayoutManager.LayoutParams(auctionView.getLayoutParams());
            params.setFullSpan(false);
            auctionView.setLayoutParams(params);
        }

        public SlotViewHolder(AlertSlotView view) {
            super(view);
            alertView = view;
            StaggeredGridLayoutManager.LayoutParams params =
                    new StaggeredGridLayoutManager.LayoutParams(alertView.getLayoutParams());
            if (!alertView.getContext().getResources().getBoolean(R.bool.is_tablet)) {
                params.setFullSpan(true);
            } else {
                params.setFullSpan(false);
            }
            alertView.setLayoutParams(params);
        }

        public SlotViewHolder(TextView view) {
            super(view);
            titleView = view;
            StaggeredGridLayoutManager.LayoutParams params =
                    new StaggeredGridLayoutManager.LayoutParams(titleView.getLayoutParams());
            params.setFullSpan(true);
            titleView.setLayoutParams(params);
        }

        public SlotViewHolder(BuyNowSlotView view) {
            super(view);
            buyNowView = view;
            StaggeredGridLayoutManager.LayoutParams params =
                    new StaggeredGridLayoutManager.LayoutParams(buyNowView.getLayoutParams());
            params.setFullSpan(true);
            buyNowView.setLayoutParams(params);
        }
    }

    /**
     * Removes an expired child slot from its buy-now parent slot on the UI thread.
     */
    static class LotSlotExpiredTask extends TimerTask {

        BuyNowSlotView view;
        final SlotsFragment fragment;
        Slot slot;
        Slot parentSlot;

        public LotSlotExpiredTask(SlotsFragment fragment, BuyNowSlotView view, Slot parentSlot, Slot slot) {
            this.fragment = fragment;
            this.slot = slot;
            this.parentSlot = parentSlot;
            this.view = view;
        }

        /**
         * Runs on the timer's thread, so the adapter change is posted to slotsList. The fragment's
         * list must still exist when the task fires.
         */
        @Override
        public void run() {
            fragment.slotsList.post(new Runnable() {
                @Override
                public void run() {
                    fragment.slotAdapter.onChildSlotRemoved(view, parentSlot, slot);
                }
            });
        }
    }

    /**
     * Holds its own copy of the slot list, whose order defines adapter positions. setSlots,
     * replaceSlot and removeSlot change it under lock. The view type is the template string's
     * hashCode, and the adapter is the listener that slot views call for clicks, refreshes,
     * impressions, pagination and scrolling.
     */
    class SlotAdapter extends RecyclerView.Adapter<SlotsFragment.SlotViewHolder>
            implements View.OnClickListener,
            AlertSlotView$OnScrollToAuctionListener,
            BuyNowSlotView.OnCreateImpressionListener,
            BuyNowSlotView.OnFetchMoreSlotsListener,
            LotSlotView.OnRefreshListener {
        private final Object lock = new Object();
        List<Slot> slots;
        private LayoutInflater inflater;

        public SlotAdapter(Context context, Collection<Slot> initialSlots) {
            // The first adapter creates the fragment's expiry timer and later ones keep it, so
            // expiries already scheduled still run; onDestroy cancels it.
            if (expiryTimer == null) {
                expiryTimer = new Timer();
            }
            // Copies the given slots, so later changes to the source collection do not alter the
            // adapter's list.
            slots = initialSlots == null ? new ArrayList<Slot>() : new ArrayList<>(initialSlots);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public SlotAdapter(Context context, SlotsGroups initialSlotsGroups) {
            this(context, initialSlotsGroups == null ? null : initialSlotsGroups.getSlots());
        }

        /**
         * Matches the view type against the hashCode of each known template. Group and LiveNow
         * share the same title layout. Any other type leaves the holder null.
         */
        @Override
        public SlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SlotViewHolder holder = null;
            if ("Group".hashCode() == viewType) {
                TextView textView = (TextView) inflater.inflate(R.layout.slot_group, parent, false);
                holder = new SlotViewHolder(textView);
            } else if ("LiveNow".hashCode() == viewType) {
                TextView textView = (TextView) inflater.inflate(R.layout.slot_group, parent, false);
                holder = new SlotViewHolder(textView);
            } else if ("AuctionSlot".hashCode() == viewType) {
                AuctionSlotView slotView = (AuctionSlotView) inflater.inflate(R.layout.auction_slot_view, parent, false);
                slotView.setOnLotDetailsClickListener(lotDetailsClickListener);
                holder = new SlotViewHolder(slotView);
            } else if ("LotSlot".hashCode() == viewType) {
                LotSlotView slotView = (LotSlotView) inflater.inflate(R.layout.lot_slot_view, parent, false);
                holder = new SlotViewHolder(slotView);
            } else if ("AlertSlot".hashCode() == viewType) {
                AlertSlotView slotView = (AlertSlotView) inflater.inflate(R.layout.alert_slot_view, parent, false);
                holder = new SlotViewHolder(slotView);
            } else if ("BuyNowSlot".hashCode() == viewType) {
                BuyNowSlotView buyNowSlotView = (BuyNowSlotView) inflater.inflate(R.layout.buy_now_slot_view, parent, false);
                holder = new SlotViewHolder(buyNowSlotView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(SlotViewHolder holder, int position) {
            Slot slot = slots.get(position);
            // The template string selects which holder field is bound; it matches the view type
            // chosen in getItemViewType.
            switch (slot.getTemplate()) {
                case "Group":
                    Element groupNameElement = slot.getElement("GroupName");
                    holder.titleView.setText(groupNameElement.getTitle());
                    break;

                case "LiveNow":
                    groupNameElement = slot.getElement("GroupName");
                    holder.titleView.setText(groupNameElement.getTitle());
                    break;

                case "AuctionSlot":
                    // Runs before bind so that a finished lot loses its remembered tap before the
                    // view draws it.
                    clearClickedState(slot);
                    holder.auctionView.bind(slot, this, this);
                    break;

                case "LotSlot":
                    holder.lotView.bind(slot, this);
                    break;

                case "AlertSlot":
                    holder.alertView.bind(slot, this);
                    break;

                case "BuyNowSlot":
                    holder.buyNowView.bind(slot, this, this, this);
                    break;

                default:
                    break;
            }
        }

        /**
         * Once a lot is Won or Disabled, its id leaves clickedBidIds, so the two-tap flow starts
         * over. It assumes auction slots always carry a bid button.
         */
        private void clearClickedState(Slot slot) {
            Element bidButton = slot.getElement("bid-button");
            switch (bidButton.getState()) {
                case Won:
                case Disabled:
                    if (clickedBidIds.remove(bidButton.getLotId())) {
                        Logger.d("Removed id from clicked");
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onViewRecycled(SlotViewHolder holder) {
            // Only auction views are unbound; the other view types need nothing on recycle.
            if (holder.auctionView != null) {
                holder.auctionView.unbind();
            }
        }

        @Override
        public int getItemCount() {
            return slots.size();
        }

        @Override
        public int getItemViewType(int position) {
            return slots.get(position).getTemplate().hashCode();
        }

        /**
         * Ignored while actions are blocked. The tapped view's tag holds its slot. Auction bids
         * take two taps: the first records the lot and uses the button's own state, where Enabled
         * becomes Confirm; any later tap is treated as Confirm, which sets Waiting and posts the
         * bid. Lot slots start a buy-now purchase instead.
         */
        @Override
        public void onClick(View view) {
            if (SharedPreferencesUtil.isActionBlocked()) {
                return;
            }
            Slot slot = (Slot) view.getTag();
            if (slot != null) {
                final int index = slots.indexOf(slot);
                Element bidButton;
                switch (slot.getTemplate()) {
                    case "AuctionSlot":
                        bidButton = slot.getElement("bid-button");

                        trackLot(bidButton.getLotId());
                        State thisState;
                        if (clickedBidIds.contains(bidButton.getLotId())) {
                            thisState = State.Confirm;
                        } else {
                            clickedBidIds.add(bidButton.getLotId());
                            thisState = bidButton.getState();
                        }

                        switch (thisState) {
                            case Enabled: {
                                Map<String, Integer> advanceBids = bidButton.getAdvanceBidsByUser();
                                if (advanceBids != null && advanceBids.size() > 0) {
                                    for (Map.Entry<String, Integer> kvPair : advanceBids.entrySet()) {
                                        // If the logged-in user already has an advance bid on this
                                        // button, an explanatory dialog appears instead (only when
                                        // hosted by NavigationActivity) and the button state is
                                        // left unchanged.
                                        if (kvPair.getKey().equals(LoggedInUtils.getUserId())) {
                                            AlertDialogFragment$Builder builder = AlertDialogFragment.builderWithText(getString(R.string.invalid_bid_dialog_title), getString(R.string.invalid_bid_dialog_message));
                                            builder.setPositiveBtnTextResId(R.string.ok_got_it);
                                            if (navigationActivity != null) {
                                                builder.show(navigationActivity.getSupportFragmentManager(), "invalid bid");
                                            }
                                            return;
                                        }
                                    }
                                }
                                bidButton.setState(State.Confirm);
                                notifyItemChanged(index);
                            }
                            break;
                            case Confirm: {
                                bidButton.setState(State.Waiting);
                                notifyItemChanged(index);
                                UUID requestId = serviceManager.postBid(String.valueOf(bidButton.getLotId()),
                                        bidButton.getAmount().toString(),
                                        false);
                                // The slot is stored with the request so that a confirmation
                                // prompt or an error can find and redraw it.
                                pendingRequests.put(requestId.toString().hashCode(), slot);
                            }
                            break;
                            default:
                                break;
                        }
                        break;

                    case "LotSlot":
                        bidButton = slot.getElement("buy-now-button");
                        // The dialog's tag is the lot id; showInvoice later dismisses it by that
                        // same tag.
                        ProgressDialogFragment.withMessageResId(R.string.purchasing)
                                .show(getChildFragmentManager(), String.valueOf(bidButton.getLotId()));

                        UUID requestId = serviceManager.buyNow(String.valueOf(bidButton.getLotId()), "lot-slot");
                        pendingRequests.put(requestId.toString().hashCode(), slot);
                        break;

                    default:
                        break;
                }
            }
        }

        /**
         * Acts only on child slots that have an impression url. It schedules the child's removal
         * after its countdown value in seconds (for example, 30 gives 30000 ms) and posts the
         * impression.
         */
        @Override
        public void onCreateImpression(BuyNowSlotView view, Slot parentSlot, Slot slot) {
            String impressionUrl = slot.getImpressionUrl();
            if (!TextUtils.isEmpty(impressionUrl)) {
                Element countdown = slot.getElement("countdown");
                long impressionDelayMillis = TimeUnit.SECONDS.toMillis(countdown.getValueAmount());
                expiryTimer.schedule(new LotSlotExpiredTask(SlotsFragment.this, view, parentSlot, slot), impressionDelayMillis);
                UUID requestId = serviceManager.postImpression(impressionUrl);
                pendingRequests.put(requestId.toString().hashCode(), slot);
            }
        }

        /**
         * Auction rows are only redrawn, posted to the list so the change runs outside the current
         * layout pass. Lot rows are fetched again from their refresh url, and refreshSlot applies
         * the answer.
         */
        @Override
        public void onRefresh(final Slot slot) {
            switch (slot.getTemplate()) {
                case "AuctionSlot":
                    slotsList.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(slots.indexOf(slot));
                        }
                    });
                    break;

                case "LotSlot":
                    UUID uuid = serviceManager.getRefreshSlot(slot.getRefreshUrl());
                    pendingRequests.put(uuid.toString().hashCode(), slot);
                    break;

                default:
                    break;
            }
        }

        /**
         * Captures the first fully visible child position before removing the child. An emptied
         * parent leaves the list, using the same removeSlot rule as onReceive. Otherwise the
         * parent is redrawn and its carousel scrolls one position back; for example, position 3
         * goes to 2.
         */
        public void onChildSlotRemoved(BuyNowSlotView view, Slot parentSlot, Slot slot) {
            Element childrenElement = parentSlot.getElement("children");
            List<Slot> existingSlots = childrenElement.getValueSlots();
            int position = view.getFirstCompletelyVisibleItemPosition();
            existingSlots.remove(slot);
            if (existingSlots.isEmpty()) {
                if (slotsGroups.removeSlot(parentSlot)) {
                    slotAdapter.setSlots(slotsGroups.getSlots());
                } else {
                    slotAdapter.removeSlot(parentSlot);
                }
            } else {
                slotAdapter.notifyItemChanged(slots.indexOf(parentSlot));
                view.scrollToPosition(position - 1);
            }
        }

        @Override
        public void onFetchMoreSlots(Slot slot) {
            // Without a pagination url no request is made, which is how an exhausted carousel
            // stops paging.
            String paginationUrl = slot.getPaginationUrl();
            if (!TextUtils.isEmpty(paginationUrl)) {
                UUID uuid = serviceManager.fetchPaginationUrl(paginationUrl);
                pendingRequests.put(uuid.toString().hashCode(), slot);
            }
        }

        /**
         * The alert id is prefixed with "AlertSlot-", so id 42 looks up "AlertSlot-42". Returns
         * false when no groups are loaded, the slot is unknown, or the adapter does not hold it;
         * scrollToSlot then opens LotActivity instead.
         */
        public boolean scrollToAlert(String id){
            int slotIndex = -1;
            final String slotId = "AlertSlot-" + id;
            Slot slot = slotsGroups == null ? null : slotsGroups.getSlot(slotId);
            slotIndex = slot == null ? -1 : slots.indexOf(slot);
            if (slotIndex != -1){
                smoothScrollTo(slotIndex);
                return true;
            }
            return false;
        }

        @Override
        public void scrollToAuction(String id) {
            int slotIndex = -1;
            // Same lookup with an "AuctionSlot-" prefix; when the slot is not found, nothing
            // scrolls.
            final String slotId = "AuctionSlot-" + id;
            Slot slot = slotsGroups == null ? null : slotsGroups.getSlot(slotId);
            slotIndex = slot == null ? -1 : slots.indexOf(slot);
            if (slotIndex != -1) {
                smoothScrollTo(slotIndex);
            }
        }

        /**
         * Uses the custom scroller, which centres the target row and then highlights it.
         */
        private void smoothScrollTo(int slotIndex) {
            SlotSmoothScroller smoothScroller = new SlotSmoothScroller(getActivity(), slotIndex);
            layoutManager.startSmoothScroll(smoothScroller);
        }

        public Slot getSlot(int index) {
            return slots.get(index);
        }

        /**
         * Each slot is added before updateSlotState runs, because that method finds the slot's
         * position with indexOf on this list.
         */
        public void setSlots(Collection<Slot> slotsCollection) {
            synchronized (lock) {
                slots.clear();
                for (Slot slot : slotsCollection) {
                    slots.add(slot);
                    updateSlotState(slot);
                }
                notifyDataSetChanged();
            }

        }

        /**
         * A known old slot is replaced at its position and the row is marked changed. An unknown
         * one is appended at the end and announced as an insert. Passing the same slot twice
         * simply redraws it.
         */
        public void replaceSlot(Slot oldSlot, Slot newSlot) {
            synchronized (lock) {
                boolean inserted = false;
                int index;
                if (slots.contains(oldSlot)) {
                    index = slots.indexOf(oldSlot);
                    slots.set(index, newSlot);
                    updateSlotState(newSlot);
                } else {
                    slots.add(newSlot);
                    inserted = true;
                    updateSlotState(newSlot);
                    index = slots.indexOf(newSlot);
                }

                if (inserted) {
                    notifyItemInserted(slots.indexOf(newSlot));
                } else {
                    notifyItemChanged(index);
                }
            }
        }

        public void removeSlot(Slot slot) {
            synchronized (lock) {
                // The index is taken before removal so the notification names the row that
                // disappeared; a slot not in the list triggers no notification.
                int index = slots.indexOf(slot);
                if (slots.remove(slot)) {
                    notifyItemRemoved(index);
                }
            }
        }

        public int indexOfSlot(Slot slot){
            // Returns -1 for a slot not in the list; showOutbidNotification and recordImpression
            // rely on that value.
            return slots.contains(slot) ? slots.indexOf(slot) : -1;
        }

        /**
         * For auction slots, starts any pending bid-button transition, sets the button's wait from
         * the slot's next-message time, and turns pulsing off unless the row's auction view is
         * currently attached. Buy-now slots apply the same rules to each child slot. Other
         * templates are left unchanged.
         */
        private void updateSlotState(Slot slot) {
            switch (slot.getTemplate()) {
                case "AuctionSlot":
                    int index = slots.indexOf(slot);
                    Element imageElement = slot.getElement("lot-image");
                    Element bidButton = slot.getElement("bid-button");
                    if (bidButton != null) {
                        if (bidButton.getTransition() != null) {
                            bidButton.getTransition().startWaitUntil();
                        }
                        bidButton.setWait(slot.getNextMessageIn());
                    }

                    SlotsFragment fragment = SlotsFragment.this;
                    // Looks the holder up by this slot's position in the adapter list; a row that
                    // is not laid out yields null, which also turns pulsing off.
                    SlotViewHolder holder = (SlotViewHolder) fragment.slotsList.findViewHolderForPosition(index);
                    if (bidButton != null && (holder == null || holder.auctionView == null || !holder.auctionView.isAttached())) {
                        bidButton.setPulse(false);
                    }
                    return;
                case "BuyNowSlot":
                    Element childrenElement = slot.getElement("children");
                    if (childrenElement != null) {
                        for (Slot childSlot : childrenElement.getValueSlots()) {
                            updateSlotState(childSlot);
                        }
                    }
                    break;
                case "LotSlot":
                default:
                    break;
            }


        }

        class SlotSmoothScroller extends LinearSmoothScroller {
            // Snap preference that centres the target view in the list.
            private static final int SNAP_TO_CENTER = 2;

            View targetView;
            private int lastDt;

            public SlotSmoothScroller(Context context, int position) {
                super(context);
                setTargetPosition(position);
            }

            /**
             * Returns -1 to move toward the start of the list and 1 toward the end. With no
             * children it moves toward the start, or toward the end when the layout is reversed.
             * Without reversal, target 2 with first visible 10 gives -1, and target 20 gives 1.
             */
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                final boolean reversed = layoutManager.getReverseLayout();
                final int scrollDirection;
                if (layoutManager.getChildCount() == 0) {
                    scrollDirection = reversed ? 1 : -1;
                } else {
                    scrollDirection = targetPosition < firstVisiblePosition() == reversed ? 1 : -1;
                }
                if (layoutManager.getOrientation() == StaggeredGridLayoutManager.HORIZONTAL) {
                    return new PointF(scrollDirection, 0);
                }
                return new PointF(0, scrollDirection);
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_CENTER;
            }

            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                super.onTargetFound(targetView, state, action);
                this.targetView = targetView;
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPref) {
                switch (snapPref) {
                    case SNAP_TO_CENTER: {
                        int snapEnd = viewEnd - viewStart;
                        lastDt = (boxStart - viewStart) + (boxEnd - snapEnd) / 2;
                        break;
                    }
                    default:
                        lastDt = super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPref);
                }
                return lastDt;
            }

            /**
             * If the target was reached, it is highlighted after the time needed to scroll lastDt
             * plus 500 ms, so the animation starts once the row has settled.
             */
            @Override
            protected void onStop() {
                super.onStop();
                if (targetView != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.selected_negative);
                            targetView.startAnimation(animation);
                        }
                    }, calculateTimeForScrolling(lastDt) + 500);
                }
            }

            /**
             * Returns the adapter position of the layout manager's first child, or 0 when nothing
             * is laid out.
             */
            private int firstVisiblePosition() {
                if (getChildCount() == 0) {
                    return 0;
                }
                final View child = layoutManager
                        .getChildAt(0);
                return layoutManager.getPosition(child);
            }
        }
    }

    /**
     * Recomputes impressions on every scroll event, with the same debug-rethrow and log-once
     * handling as the tab receiver.
     */
    static class ImpressionsScrollListener extends RecyclerView.OnScrollListener {
        final SlotsFragment fragment;

        ImpressionsScrollListener(SlotsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                fragment.trackImpressions(false);
            } catch (Exception e) {
                if (Config.isDebug()) {
                    throw e;
                } else if (!errorLogged) {
                    AnalyticsUtil.logException(e);
                }
                errorLogged = true;
            }
        }
    }

    /**
     * Acts only while the slots tab is selected and the slot has been seen by trackImpressions.
     * When the lot-image lot id differs from the recorded one, the old impression is removed and a
     * new one is dispatched at the slot's current position. The auction id is the last path
     * segment of the auction link href, so a path ending in 77 gives 77.
     */
    private void recordImpression(Slot slot) {
        if (tabSelected
                && impressionBids.containsKey(slot)) {
            Element element = slot.getElement("lot-image");
            if (element != null) {
                long lotId = element.getLotId();
                long oldLotId = impressionBids.get(slot);

                if (lotId != oldLotId) {
                    removeImpression(oldLotId);
                    Element auctionLink = slot.getElement("auction-link");
                    String auctionId = Uri.parse(auctionLink.getHref()).getLastPathSegment();
                    int position = slotAdapter.indexOfSlot(slot);
                    if (position > -1 && auctionId != null) {
                        impressionBids.put(slot, lotId);
                        BaseFragment.ImpressionDispatcher dispatcher = createImpressionDispatcher();
                        dispatcher.addImpression(new ImpressionObject$AuctionImpressionObject(System.currentTimeMillis(), lotId, "slots", Long.valueOf(auctionId), position, slotAdapter.getItemCount()));
                        scheduleImpressions(dispatcher);
                    }
                }
            }
        }
    }

    /**
     * reset forgets every recorded impression first. The visible range is the smallest to the
     * largest fully visible position across all spans, skipping -1 entries; for example, first
     * [3,4] and last [7,8] give 3..8. Each new auction lot in that range is dispatched once, and
     * lots that left the range are withdrawn.
     */
    private void trackImpressions(boolean reset) {

        if (reset) {
            impressionBids.clear();
            impressedLotIds.clear();
        }

        if (layoutManager == null) {
            return;
        }
        BaseFragment.ImpressionDispatcher dispatcher = createImpressionDispatcher();

        Set<Integer> lastVisibleIndices = new HashSet<>();

        final int[] staggeredIndexesFirst = layoutManager.findFirstCompletelyVisibleItemPositions(null);
        for (int i = 0; i < staggeredIndexesFirst.length; i++) {
            if (staggeredIndexesFirst[i] >= 0) {
                lastVisibleIndices.add(staggeredIndexesFirst[i]);
            }
        }
        int staggeredIndexesLast[] = null;
        try {
            // If this lookup throws a NullPointerException, nothing from this pass is dispatched.
            staggeredIndexesLast = layoutManager.findLastCompletelyVisibleItemPositions(null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < staggeredIndexesLast.length; i++) {
            if (staggeredIndexesLast[i] >= 0) {
                lastVisibleIndices.add(staggeredIndexesLast[i]);
            }
        }

        // Stays -1 when the first span has no fully visible item and no other entry is smaller;
        // the bounds check in the loop skips the negative index.
        int firstVisiblePosition = staggeredIndexesFirst[0]; //initialize to the first element
        int lastVisiblePosition = 0;
        for (int item : lastVisibleIndices) {
            if (item > lastVisiblePosition) {
                lastVisiblePosition = item;
            }
            if (item < firstVisiblePosition) {
                firstVisiblePosition = item;
            }
        }

        // Add impressions
        for (int i = firstVisiblePosition; i < lastVisiblePosition + 1; i++) {
            if (i >= 0 && i < slotAdapter.getItemCount()) {
                Slot slot = slotAdapter.getSlot(i);
                Element element = slot.getElement("auction-link");

                if (element != null) {
                    String auctionId = Uri.parse(element.getHref()).getLastPathSegment();
                    Element bidButton = slot.getElement("bid-button");
                    if (bidButton == null) {
                        continue;
                    }
                    long lotId = bidButton.getLotId();
                    // Recorded for every visible auction slot, even if its lot was already
                    // dispatched. A lot id of 0 is never dispatched.
                    impressionBids.put(slot, lotId);
                    if (lotId != 0 && !impressedLotIds.contains(lotId)) {
                        impressedLotIds.add(lotId);
                        dispatcher.addImpression(new ImpressionObject$AuctionImpressionObject(System.currentTimeMillis(), lotId, "slots", Long.valueOf(auctionId), i, slotAdapter.getItemCount()));
                    }
                }
            }
        }

        // Remove impressions
        List<Long> impressedLotIdToRemove = new ArrayList<>();
        // Ids are collected first and removed after the loop, because removing from the set during
        // this for-each would throw ConcurrentModificationException.
        for (Long impressedLotId : impressedLotIds) {
            boolean isStillVisible = false;
            for (int i = firstVisiblePosition; i < lastVisiblePosition + 1; i++) {
                if (i < 0 || i >= slotAdapter.getItemCount()) {
                    continue;
                }
                Slot slot = slotAdapter.getSlot(i);
                Element bidButton = slot.getElement("bid-button");
                if (bidButton == null) {
                    continue;
                }
                if (impressedLotId.equals(bidButton.getLotId())) {
                    isStillVisible = true;
                    break;
                }
            }
            if (!isStillVisible) {
                impressedLotIdToRemove.add(impressedLotId);
                removeImpression(impressedLotId);
            }
        }
        for (int i = 0; i < impressedLotIdToRemove.size(); i++) {
            impressedLotIds.remove(impressedLotIdToRemove.get(i));
        }


        // The batch is handed over even when this pass added nothing.
        scheduleImpressions(dispatcher);
    }

    public void setActionBarTitle() {
        // Assumes the host is an AppCompatActivity; onActivityCreated calls this only under
        // NavigationActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity != null) {
            if (!activity.isFinishing() && activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(R.string.drawer_top_picks);
            }
        }
    }
}
