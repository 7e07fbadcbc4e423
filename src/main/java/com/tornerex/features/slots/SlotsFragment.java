/*
 * Shows a live grid of auction, reminder and upcoming slots and keeps it current from a subscribed
 * message channel. Whole slot sets arrive through the view model observer and
 * onUniversalSlotsFetch, which rebuilds visibleSlots, the filter tabs and the banner queues, then
 * subscribes to the channel. Single updates arrive through onSlotReceived, which merges, replaces,
 * appends or pins entries in visibleSlots. visibleSlots is the list that SlotAdapter renders and
 * that every position helper indexes into; addPinnedSlot puts reminder slots at its head and
 * counts them in pinnedLotIds, and several position calculations subtract that count. A bid tap
 * stores the request UUID's string hash in pendingSlots so the service callbacks can find the
 * slot, and a 500 ms handler loop records impressions while this is the selected navigation tab.
 */
package com.tornerex.features.slots;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.databinding.DataBindingUtil;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.collection.ArrayMap;
import androidx.core.widget.PopupWindowCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;

import com.tornerex.R;
import com.tornerex.analytics.AnalyticsEvent;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.THAnalyticsSource;
import com.tornerex.analytics.THAnalyticsView;
import com.tornerex.analytics.THInsightsManager;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.base.pubnub.PubNubBoundFragment;
import com.tornerex.preference.NagPreference;
import com.tornerex.databinding.FragmentUniversalSlotsBinding;
import com.tornerex.databinding.PopupBidConfirmationBinding;
import com.tornerex.exceptions.slots.NonClosedSlotsRemovedException;
import com.tornerex.exceptions.slots.ShowPopupConfirmationException;
import com.tornerex.exceptions.slots.UniversalSlotsException;
import com.tornerex.exceptions.slots.ZeroVisibleSlotsException;
import com.tornerex.features.home.NavigationActivity;
import com.tornerex.features.home.NavigationFragment;
import com.tornerex.features.lots.LotActivity;
import com.tornerex.features.slots.event.OnCloseHatWelcome;
import com.tornerex.features.slots.event.OnSlotFilterSelected;
import com.tornerex.features.slots.event.OnWin;
import com.tornerex.features.slots.widget.AuctionSlotView;
import com.tornerex.features.slots.widget.EmptySlotView;
import com.tornerex.features.slots.widget.GenericBannerView;
import com.tornerex.features.slots.widget.PinAuctionSlotView;
import com.tornerex.features.slots.widget.ReminderSlotView;
import com.tornerex.features.slots.widget.UpcomingSlotView;
import com.tornerex.features.user.event.OnCountryChange;
import com.tornerex.features.webview.WebViewActivity;
import com.tornerex.managers.AssetManager;
import com.tornerex.models.slots.AuctionSlot;
import com.tornerex.models.slots.BidConfirmation;
import com.tornerex.models.slots.EmptySlot;
import com.tornerex.models.slots.FilteredLot;
import com.tornerex.models.slots.GenericBanner;
import com.tornerex.models.slots.LotSlot;
import com.tornerex.models.slots.ReminderSlot;
import com.tornerex.models.slots.Slot;
import com.tornerex.models.slots.SlotFilter;
import com.tornerex.models.slots.UniversalSlots;
import com.tornerex.models.slots.UpcomingSlot;
import com.tornerex.models.slots.element.BidButtonElement;
import com.tornerex.models.slots.element.ImageElement;
import com.tornerex.domain.model.user.User;
import com.tornerex.push.PushNotificationHandler;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateTimeUtil;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Shows Universal Slots for real-time bidding.
 */
public class SlotsFragment extends PubNubBoundFragment implements NavigationFragment
{
    /**
     * Timing values read from integer resources in onCreate. They are static, so every instance
     * shares whatever values were loaded last. sliverShowSeconds is converted from seconds to
     * milliseconds. highlightDuration and animDuration are passed to animators as milliseconds.
     * bannerMinDelay and bannerMaxDelay are compared against differences of
     * System.currentTimeMillis().
     */
    private static int sliverShowSeconds;
    private static int highlightDuration;
    private static int animDuration;
    private static int bannerMinDelay;
    private static int unusedDelay;
    private static int bannerMaxDelay;

    /**
     * Static, so the 15 second pruning interval in onSlotReceived is measured across instances. It
     * starts at class load and is reset each time removeOffscreenSlots runs from there.
     */
    private static long lastSlotCheckTime = DateTimeUtil.nowMillis();

    public static final String TAG = SlotsFragment.class.getName();
    /**
     * Bundle key under which onSaveInstanceState stores lastChannel, read back in onCreate.
     */
    private static final String ARG_LAST_CHANNEL = "last_channel";

    /**
     * Set true while the user drags the list and false when it goes idle. onBindViewHolder passes
     * the negation to auction views. isTabSwitching is set by onTabSelected, and while it is true
     * loadBanners builds no banner views.
     */
    private boolean isScrolling = false;
    private boolean isTabSwitching = false;

    /**
     * The most recent fetched slot set. While it is null the adapter shows placeholder rows and
     * most handlers return early. A tab switch sets it back to null before reloading.
     */
    private UniversalSlots universalSlots;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private SlotAdapter slotAdapter;
    private PinAuctionAdapter pinAdapter;
    private FragmentUniversalSlotsBinding binding;

    /**
     * Number of grid columns, read from resources and handed to the StaggeredGridLayoutManager.
     */
    private int spanCount;

    /**
     * Created in onActivityCreated on the main thread, so everything posted to it runs on the main
     * looper. It carries the impression loop, the payment nag, pin removals and scroll tasks.
     */
    private Handler handler;

    /**
     * Lot IDs this fragment has posted a bid for. A button tap on such a lot goes straight to the
     * "confirm" branch and bids again, and onSlotDetached keeps that lot's channel subscribed.
     */
    private final Set<Long> bidLotIds = new HashSet<>();
    /**
     * The adapter's data. The add, remove and replace helpers lock on it. Reads elsewhere do not
     * lock it.
     */
    private final ArrayList<LotSlot> visibleSlots = new ArrayList<>();
    /**
     * Reminder slots keyed by lot ID, whether pinned or queued. An entry is dropped in
     * onSlotReceived when the live auction for that lot arrives.
     */
    private Map<Long, LotSlot> pendingReminderSlots = new ArrayMap<>();
    /**
     * FIFO of reminder lot IDs that could not be pinned because three were already pinned.
     * onSlotReceived polls it when a pinned place frees up.
     */
    private Queue<Long> pendingLotIds = new LinkedList<>();
    /**
     * Lot IDs of the reminder slots at the head of visibleSlots. addPinnedSlot caps the count at
     * three, and findReplacementSlot, getSlotPosition and the analytics counts all use this size
     * as the offset of the first live slot.
     */
    private List<Long> pinnedLotIds = new ArrayList<>();
    /**
     * Slot ID mapped to the millisecond time it was first seen completely visible.
     * trackVisibleImpressions removes keys while iterating the key set, which a ConcurrentHashMap
     * allows without a ConcurrentModificationException.
     */
    private Map<String, Long> slotImpressionTimes = new ConcurrentHashMap<>();

    /**
     * Positions of slots that are completely visible
     */
    private Set<Integer> completelyVisiblePositions = new HashSet<>();
    /**
     * Reused for every call of getVisibleSlotPositions. Callers get this same instance back, and
     * the next call clears it.
     */
    private Set<Integer> visiblePositions = new HashSet<>();
    /**
     * Scratch set filled with the IDs seen during one pass of trackVisibleImpressions and cleared
     * at the end of that pass.
     */
    private Set<String> visibleSlotIds = new HashSet<>();

    /**
     * Refreshed from a remote flag on each fetch. While false, trackImpression records nothing.
     */
    private boolean impressionsEnabled = true;

    /**
     * impressionTimerActive decides whether impressionRunnable reschedules itself, and upcoming
     * slot views receive it on bind. isSelectedFragment is set by attachNavigation and gates the
     * impression loop and banner display.
     */
    private boolean impressionTimerActive;
    private boolean isSelectedFragment;

    /**
     * Set only when the host is a NavigationActivity and cleared on detach. getTabLayout and
     * getBannerCard return null without it.
     */
    private NavigationActivity navigationActivity;
    private SlotsViewModel viewModel;
    /**
     * The slot whose bid confirmation popup is open. dismissConfirmationIfChanged compares updated
     * slots against it with equals.
     */
    private Slot confirmingSlot;

    /**
     * Tells most recent channel
     */
    private String lastChannel;

    /**
     * Null whenever no confirmation popup is showing. The scroll listener and
     * dismissConfirmationIfChanged both check this before acting.
     */
    private PopupWindow bidConfirmPopup;
    /**
     * Millisecond time at which showNextBanner last placed a banner. onSlotReceived uses it to
     * decide between rotating and hiding banners. lastFetchedAt is stamped at the end of each
     * fetch.
     */
    private long lastBannerShownAt;
    private long lastFetchedAt;
    private GenericBannerView topBanner;
    private GenericBannerView bottomBanner;
    /**
     * Queues of banner views built by loadBanners. showNextBanner removes and shows the head, so
     * each built view is shown at most once.
     */
    private ArrayList<GenericBannerView> topBannerViews = new ArrayList<>();
    private ArrayList<GenericBannerView> bottomBannerViews = new ArrayList<>();

    /**
     * In-flight bid requests keyed by the hashCode of the request UUID's string form. The bid tap
     * and the confirmation retry put entries, and both service callbacks remove the matched entry.
     */
    private SparseArray<Slot> pendingSlots;
    /**
     * Kept in a field so the exact observer instance registered in onActivityCreated stays
     * reachable.
     */
    private Observer<SlotsUIModel> uiModelObserver = this::onUiModelChanged;

    /**
     * Close button on the reminder sliver. It hides the sliver, posts OnCloseHatWelcome and
     * cancels the pending auto-hide so a later hide does not fire on a sliver shown again.
     */
    private final View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        private void closeSliver(View v)
        {
            hideReminderSliver();
            EventBus.getDefault().post(new OnCloseHatWelcome());
            binding.reminderBannerContainer.removeCallbacks(hideSliverRunnable);
        }

        @Override
        public void onClick(View v)
        {
            closeSliver(v);
        }
    };
    /**
     * Switching filter tabs empties both lists and unsubscribes from the current channel. The
     * unsubscribe has to come before universalSlots is nulled, because the channel name is read
     * from it. Nulling universalSlots makes both adapters redraw as placeholders or empty. The
     * view model then does a full load for the filter held in the tab's tag.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener()
    {
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            synchronized(visibleSlots)
            {
                visibleSlots.clear();
            }

            synchronized(pinnedAuctionSlots)
            {
                pinnedAuctionSlots.clear();
            }

            if(universalSlots != null)
            {
                getServiceBinder().unsubscribe(universalSlots.getChannel());
            }
            universalSlots = null;
            isTabSwitching = true;
            stopImpressionTimer();
            slotAdapter.notifyDataSetChanged();
            pinAdapter.notifyDataSetChanged();
            viewModel.loadSlots(true, (SlotFilter) tab.getTag());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {

        }
    };
    /**
     * Posted two seconds after a fresh creation and removed in onPause, so the payment nag does
     * not appear after the fragment has paused.
     */
    private final Runnable showPaymentRunnable = this::showPaymentDialog;
    /**
     * Auto-hide for the reminder sliver, scheduled by showReminderSliver. It drops the click
     * listener first, so a tap during the exit animation does nothing.
     */
    private final Runnable hideSliverRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            binding.reminderBannerContainer.setOnClickListener(null);
            hideReminderSliver();
        }
    };

    /**
     * A tap on a reminder row records a lot view and opens the lot screen. The channel comes from
     * the current slot set, or from lastChannel while no set is loaded.
     */
    private final ReminderSlotView.SlotClickListener reminderSlotClickListener = new ReminderSlotView.SlotClickListener()
    {
        @Override
        public void onSlotClick(@NonNull ReminderSlot slot)
        {
            trackLotView(slot);
            EventBus.getDefault().post(new OnCloseHatWelcome());

            String channel = universalSlots == null ? lastChannel : universalSlots.getChannel();

            HashMap<String, Object> analytics = buildBidAnalytics(slot, THAnalyticsSource.REMINDER_SLOT.getSource());
            Intent intent = LotActivity.createSlotIntent(getContext(), channel, slot.getLotId(), slot, universalSlots.getOverrideGroups(), universalSlots.getParameterKey(), THAnalyticsSource.REMINDER_SLOT.getSource(), analytics);
            ActivityCompat.startActivity(getActivity(), intent, null);
        }
    };

    /**
     * One impression pass. It reschedules itself every 500 ms only while the timer is active and
     * this is the selected fragment, so clearing either flag ends the loop after the current pass.
     */
    private Runnable impressionRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            trackVisibleImpressions();

            if(impressionTimerActive)
            {
                if(isSelectedFragment)
                {
                    handler.postDelayed(impressionRunnable, 500);
                }
            }
        }
    };
    /**
     * Auction slots shown in the horizontal pinned list when the "pinned_auctions" experiment is
     * on. The newest is at index 0, and PinAuctionAdapter reads this list directly.
     */
    private ArrayList<AuctionSlot> pinnedAuctionSlots = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The view model is scoped to this fragment, so it survives configuration changes together
        // with the fragment.
        viewModel = ViewModelProviders.of(this).get(SlotsViewModel.class);
        // These resource values are stored in the static timing fields shared by every instance.
        sliverShowSeconds = getResources().getInteger(R.integer.sliver_show_time_seconds);
        animDuration = getResources().getInteger(R.integer.short_animation_duration_ms);
        highlightDuration = getResources().getInteger(R.integer.slot_highlight_duration_ms);
        bannerMinDelay = getResources().getInteger(R.integer.banner_min_delay_ms);
        unusedDelay = getResources().getInteger(R.integer.banner_unused_delay_ms);
        bannerMaxDelay = getResources().getInteger(R.integer.banner_max_delay_ms);

        // Restores the last subscribed channel, which click handlers use as a fallback before
        // slots are reloaded.
        if(savedInstanceState != null && savedInstanceState.containsKey(ARG_LAST_CHANNEL))
        {
            lastChannel = savedInstanceState.getString(ARG_LAST_CHANNEL);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Only a NavigationActivity host supplies the tab layout and banner card. Any other host
        // leaves navigationActivity null.
        if(context instanceof NavigationActivity)
        {
            navigationActivity = (NavigationActivity) context;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The data-binding root becomes the fragment's content, and recyclerView is a shortcut to
        // the slots list inside it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_universal_slots, container, false);
        recyclerView = binding.slotsList;
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The handler, the pending-bid map and both adapters are created here rather than in
        // onCreate, so they exist before the observer below can deliver a model.
        handler = new Handler();
        pendingSlots = new SparseArray<>();
        pinAdapter = new PinAuctionAdapter();
        slotAdapter = new SlotAdapter(getActivity());
        spanCount = getResources().getInteger(R.integer.slots_span_count);
        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        // The scroll listener is a field of SlotAdapter, so the adapter has to be constructed
        // before this line.
        recyclerView.addOnScrollListener(slotAdapter.scrollListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // With no item animator, the frequent notifyItemChanged calls from live updates redraw in
        // place without animating.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(slotAdapter);

        // The pinned list gets a layout manager and adapter only under this experiment. Without
        // it, pinnedAuctionsList is never populated because showPinnedSlot returns early.
        if(AssetManager.INSTANCE.isExperimentEnabled("pinned_auctions"))
        {
            binding.pinnedAuctionsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            binding.pinnedAuctionsList.setAdapter(pinAdapter);
            binding.pinnedAuctionsList.setHasFixedSize(false);
            binding.pinnedAuctionsList.setItemAnimator(null);
        }

        binding.closeButton.setOnClickListener(closeClickListener);

        // The payment nag is scheduled only on a fresh creation, not after a state restore, and is
        // delayed two seconds.
        if(savedInstanceState == null)
        {
            handler.postDelayed(showPaymentRunnable, TimeUnit.SECONDS.toMillis(2));
        }

        // Observing with the fragment as lifecycle owner means models are delivered only while the
        // fragment is at least started.
        viewModel.getUiModel().observe(this, uiModelObserver);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(getActivity() != null)
        {
            // Keeps the screen awake while the live feed is resumed. onPause clears the flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // There are three paths. With no data it does a full load that includes the push extras.
        // With stale config it does a refresh. Otherwise it resubscribes and restarts the
        // impression loop with the data already held.
        if(universalSlots == null)
        {
            Timber.d("SLOTS - [SlotsFragment#onResume] No prior slots, calling getUniversalSlots(true)");
            viewModel.loadSlots(true, getCurrentFilter(), getPushExtras());
        }
        else
        {
            Timber.d("SLOTS - [SlotsFragment#onResume] We have " + visibleSlots.size() + " slots");

            if(universalSlots.getConfig().shouldRefresh())
            {
                Timber.d("SLOTS - [SlotsFragment#onResume] Call to shouldRefreshWithTime said we should call getUniversalSlots(false)");
                viewModel.loadSlots(false, getCurrentFilter());
            }
            else
            {
                Timber.d("SLOTS - [SlotsFragment#onResume] Call to shouldRefreshWithTime said we should do nothing; just subscribing to PubNub");
                subscribeToChannel();
                startImpressionTimer();
            }

            // Under per-lot channels, each visible auction row is rebound so its view state is
            // refreshed after the pause.
            if(AssetManager.INSTANCE.isExperimentEnabled("channel_per_lot"))
            {
                for(Integer position : getVisibleSlotPositions())
                {
                    Slot slot;

                    // Visible positions come from the layout and can lie past the end of
                    // visibleSlots, so out-of-range positions are treated as having no slot.
                    if(position >= 0 && position < visibleSlots.size())
                    {
                        slot = visibleSlots.get(position);
                    }
                    else
                    {
                        slot = null;
                    }

                    if(slot != null && "AuctionSlot".equalsIgnoreCase(slot.getTemplate()))
                    {
                        slotAdapter.notifyItemChanged(position);
                    }
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Undoes onResume: it stops the impression loop, cancels the delayed nag and the sliver
        // auto-hide, hides the sliver, and lets the screen sleep again.
        stopImpressionTimer();
        handler.removeCallbacks(showPaymentRunnable);
        binding.reminderBannerContainer.removeCallbacks(hideSliverRunnable);
        hideReminderSliver();

        if(getActivity() != null)
        {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        navigationActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stores nothing when no channel has been subscribed yet, so onCreate's containsKey check
        // fails and lastChannel stays null.
        if(!TextUtils.isEmpty(lastChannel))
        {
            outState.putString(ARG_LAST_CHANNEL, lastChannel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // Help opens the support URL in the in-app web view.
            case R.id.action_help:
                startActivity(WebViewActivity.Companion.buildIntentForUrl(getActivity(), getString(R.string.support_url)));
                return true;

            case android.R.id.home:
                // Home triggers the activity's back handling and still passes the item to the
                // superclass.
                getActivity().onBackPressed();
                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        Timber.d("SLOTS - [SlotsFragment#onServiceConnected]");
        // The subscription needs the bound service. If slots arrived before the binding,
        // subscribeToChannel skipped, so this retries once the service is connected.
        subscribeToChannel();
    }

    @Override
    public void onServiceResponseSuccess(UUID mUUID, String mRestServiceAction, Parcelable mParcelable)
    {
        // The same hash is used as the key when a bid is stored in pendingSlots. A response whose
        // hash is not in the map belongs to a request this fragment did not register, and it is
        // ignored.
        int hashCode = mUUID.toString().hashCode();
        int index = pendingSlots.indexOfKey(hashCode);

        // We should always expect cases when index is < 0
        if(index < 0)
        {
            return;
        }

        switch(mRestServiceAction)
        {
            case "post_bid":
                Timber.d("SLOTS - RestServiceHelper.POST_BID %s", pendingSlots.valueAt(index));
                User user = UserManager.getCurrentUser();

                // The first successful bid clears the user's bid-warning flag and caches the user,
                // so later taps skip the warning popup.
                if(user != null && user.getNeedsBidWarning())
                {
                    user.setNeedsBidWarning(false);
                    UserManager.cacheUser(user);
                }
        }

        // The entry is removed for every matched response, including actions other than
        // "post_bid".
        pendingSlots.removeAt(index);
    }

    @Override
    public void onServiceResponseError(UUID mUUID, String mRestServiceAction, Parcelable mParcelable)
    {
        int hashCode = mUUID.toString().hashCode();
        int index = pendingSlots.indexOfKey(hashCode);

        // We should always expect cases when index is < 0
        if(index < 0)
        {
            return;
        }

        // For "post_bid", a BidConfirmation payload means the server wants explicit confirmation.
        // Any other payload is handled as an ErrorResponse.
        switch(mRestServiceAction)
        {
            case "post_bid":
                Timber.d("SLOTS - [SlotsFragment#onServiceFail] Bid error: %s", mParcelable);

                if(mParcelable instanceof BidConfirmation)
                {
                    final String title = getString(R.string.bid_bid);
                    final BidConfirmation confirmation = (BidConfirmation) mParcelable;
                    final Slot pendingSlot = pendingSlots.valueAt(index);

                    // The listener captures the slot before the entry is removed at the end of
                    // this method, so either button can still reach it later.
                    AlertDialogFragment.AlertDialogListener listener = new AlertDialogFragment.AlertDialogListener()
                    {
                        @Override
                        public void onPositiveClicked()
                        {
                            // Re-posts the same lot and amount under a new request UUID. The old
                            // key is already gone, so the slot is registered again under the new
                            // hash to route the next response.
                            UUID newUUID = serviceManager.postBid(confirmation.getLotId(), confirmation.getAmount(), true);

                            if(pendingSlot != null)
                            {
                                pendingSlots.put(newUUID.toString().hashCode(), pendingSlot);
                            }
                        }

                        @Override
                        public void onNegativeClicked()
                        {
                            // Declining resets the bid button to "enabled" and redraws that row.
                            // If the slot has since left visibleSlots, only its state changes.
                            AuctionSlot slot = (AuctionSlot) pendingSlot;

                            if(slot != null)
                            {
                                slot.getBidButton().setState("enabled");
                                int pos = indexOfSlot(slot);

                                if(pos >= 0)
                                {
                                    slotAdapter.notifyItemChanged(pos);
                                }
                            }
                        }

                        @Override
                        public void onNeutralClicked()
                        {
                        }
                    };

                    AlertDialogFragment.newBuilder(getString(R.string.bid_confirmation), confirmation.getConfirmation())
                                       .setPositiveText(getString(R.string.bid_cta))
                                       .setNegativeText(title)
                                       .show(getChildFragmentManager(), AlertDialogFragment.ARG_PREFIX)
                                       .setListener(listener);
                }
                else
                {
                    // The generic path lets handleBidError adjust the slot, then redraws the row
                    // if it is still in the list.
                    ErrorResponse response = (ErrorResponse) mParcelable;
                    AuctionSlot slot = (AuctionSlot) (pendingSlots.valueAt(index));

                    handleBidError(slot, response);

                    int pos = indexOfSlot(slot);

                    if(pos >= 0)
                    {
                        slotAdapter.notifyItemChanged(pos);
                    }

                }
                break;
            default:
                // Non-bid actions cast the payload to ErrorResponse and use the base class's error
                // handling.
                super.handleErrorResponse((ErrorResponse) mParcelable);
                break;
        }

        pendingSlots.removeAt(index);
    }

    @Nullable
    private TabLayout getTabLayout()
    {
        // Null while detached or when the host is not a NavigationActivity.
        return navigationActivity != null ? navigationActivity.getTabLayout() : null;
    }

    @Nullable
    public CardView getBannerCard()
    {
        return navigationActivity != null ? navigationActivity.getBannerCard() : null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUser(User user)
    {
        if(universalSlots != null)
        {
            // Adds the user's ID to the current override groups, so later applyOverrides and
            // updateWithSlot calls include it.
            universalSlots.getOverrideGroups().add(user.getId());
        }
    }

    private void onUiModelChanged(@Nullable SlotsUIModel model)
    {
        // Models without a slot set are ignored, so the current list stays as it is.
        if(model != null && model.getUniversalSlots() != null)
        {
            onUniversalSlotsFetch(model.getUniversalSlots());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUniversalSlotsFetch(@NonNull UniversalSlots universalSlots)
    {
        // Re-reads the impression flag on every fetch.
        impressionsEnabled = !!AssetManager.isEnabled("slot_impressions");

        // The service is initialised only for the first set after a null state, which is why this
        // check must run before the field is assigned below.
        if(isActivityBound() && this.universalSlots == null)
        {
            getServiceBinder().initialize(universalSlots.getSubscribeKey(), universalSlots.getConfig());
        }

        this.universalSlots = universalSlots;
        // Stamps the config's refresh time, which onResume's shouldRefresh check reads.
        this.universalSlots.getConfig().updateLastRefresh();

        TabLayout tabs = getTabLayout();
        List<SlotFilter> slotFilters = this.universalSlots.getSlotFilters();

        // Check if we have any filters to show
        if(tabs != null && slotFilters != null && !slotFilters.isEmpty())
        {
            // A synthetic "All" filter with a null first argument is prepended. When nothing is
            // selected it is the default.
            SlotFilter allFilter = new SlotFilter(null, getString(R.string.all_categories));
            SlotFilter currentFilter = getCurrentFilter();

            slotFilters.add(0, allFilter);

            // If there's no specified filter, pick the default All
            if(currentFilter == null)
            {
                currentFilter = allFilter;
            }

            // A tab is added only where the tab at that index is missing or tagged with a
            // different filter. For example, existing tabs [All, A] with filters [All, A, B] add
            // only B, at index 2. A new tab is selected when it is All or the current filter.
            for(int i = 0; i < slotFilters.size(); i++)
            {
                SlotFilter filter = slotFilters.get(i);
                TabLayout.Tab existing = tabs.getTabAt(i);

                if(existing == null || !Objects.equals(existing.getTag(), filter))
                {
                    TabLayout.Tab tab = tabs.newTab();
                    tab.setTag(filter);
                    tab.setText(filter.getName());
                    tabs.addTab(tab, i, filter.equals(allFilter) || filter.equals(currentFilter));
                }
            }

            // The sticky filter selection has already been read through getCurrentFilter, so it is
            // cleared to keep the next fetch from reapplying it.
            EventBus.getDefault().removeStickyEvent(OnSlotFilterSelected.class);
            tabs.addOnTabSelectedListener(tabSelectedListener);

            if(isSelectedFragment)
            {
                tabs.setVisibility(View.VISIBLE);
            }

            // Posted so the tab strip scrolls after the new tabs are laid out.
            handler.post(() -> scrollToSelectedTab(tabs));
        }
        else if(tabs != null)
        {
            tabs.setVisibility(View.GONE);
        }

        List<LotSlot> slots = this.universalSlots.getSlots();

        // A non-empty set replaces the list completely. The pinned, pending and queued reminder
        // bookkeeping is reset first so stale lot IDs do not carry over.
        if(slots != null && !slots.isEmpty())
        {
            visibleSlots.clear();
            pinnedLotIds.clear();
            pendingReminderSlots.clear();
            pendingLotIds.clear();

            if(AssetManager.INSTANCE.isExperimentEnabled("android_upcoming_slots") && this.universalSlots.getUpcomingSlots() != null)
            {
                // Upcoming slots are appended after the live ones, so they come later in the grid.
                slots.addAll(this.universalSlots.getUpcomingSlots());
            }

            for(LotSlot slot : slots)
            {
                // Each slot is initialised and has the override groups applied before being routed
                // by template. Templates other than the three handled below are dropped.
                slot.init();
                slot.applyOverrides(this.universalSlots.getOverrideGroups());

                switch(slot.getTemplate())
                {
                    case "AuctionSlot":
                        AuctionSlot auctionSlot = (AuctionSlot) slot;
                        // Starts the bid button's countdown from the slot's next-message value.
                        auctionSlot.getBidButton().setupTimer(auctionSlot.getNextMessageIn());

                        visibleSlots.add(slot);

                        FilteredLot filteredLot = universalSlots.getFilteredLotsMap().get(slot.getLotId());

                        if(filteredLot != null && filteredLot.isReminder())
                        {
                            // Auctions the user has a reminder on also go into the pinned list.
                            // The insert is not animated because the whole list is redrawn below.
                            showPinnedSlot(auctionSlot, false, false);
                        }

                        break;

                    case "ReminderSlot":
                        if(!AssetManager.INSTANCE.isExperimentEnabled("pinned_auctions"))
                        {
                            // Without the pinned-auctions experiment, reminders become rows at the
                            // head of the grid. Beyond three they are queued in pendingLotIds.
                            pendingReminderSlots.put(slot.getLotId(), slot);
                            addPinnedSlot(slot, false);
                        }
                        break;

                    case "UpcomingSlot":
                        visibleSlots.add(slot);
                        break;
                }
            }

            if(!pinnedAuctionSlots.isEmpty())
            {
                pinAdapter.notifyDataSetChanged();
            }

            Timber.d("SLOTS - Fetch completed, got " + visibleSlots.size() + " slots");

            slotAdapter.notifyDataSetChanged();
        }
        else if(!visibleSlots.isEmpty())
        {
            Timber.d("SLOTS - Refresh fetch completed, " + visibleSlots.size() + " visible slots");

            removeOffscreenSlots();
        }
        else
        {
            // With no slots at all, universalSlots is set and visibleSlots is empty, so the grid
            // shows zero rows instead of placeholders.
            Timber.d("SLOTS - Fetch completed, 0 visible slots and got 0 slots!");
            AnalyticsUtil.logException(new ZeroVisibleSlotsException());

            slotAdapter.notifyDataSetChanged();
        }

        // A push dialog opens only when the push info has a non-empty type and a positive ID.
        if(this.universalSlots.getPushInfo() != null && !TextUtils.isEmpty(this.universalSlots.getPushInfo().getPushType()) && this.universalSlots.getPushInfo().getPushId() > 0)
        {
            DynamicPushDialog.builder().setPushId(this.universalSlots.getPushInfo().getPushId()).setPushType(this.universalSlots.getPushInfo().getPushType()).show(getFragmentManager(), DynamicPushDialog.CLASS_NAME);
        }

        // Banner views are queued from this set, and the first one is shown in each card when the
        // fragment is selected.
        loadBanners();
        lastFetchedAt = System.currentTimeMillis();
        showNextBanner(topBannerViews, topBanner, getBannerCard());
        showNextBanner(bottomBannerViews, bottomBanner, binding.bottomBannerCard);

        // Subscribing and starting impressions last means both run against the list just built.
        subscribeToChannel();
        startImpressionTimer();
    }

    private static void scrollToSelectedTab(TabLayout tabs)
    {
        // Scrolls the strip so the selected tab is in view, without animation.
        tabs.setScrollPosition(tabs.getSelectedTabPosition(), 0, false);
    }

    @Nullable
    private SlotFilter getCurrentFilter()
    {
        // A pending sticky OnSlotFilterSelected takes precedence over the selected tab. A null
        // result means no filter, which is the "All" tab.
        OnSlotFilterSelected userSelection = EventBus.getDefault().getStickyEvent(OnSlotFilterSelected.class);
        SlotFilter result = null;

        if(userSelection != null)
        {
            result = userSelection.getSlotFilter();
        }
        else
        {
            // Without a tab layout or a selection the index is -1, and the result stays null.
            int tabIndex = getTabLayout() != null ? getTabLayout().getSelectedTabPosition() : -1;
            TabLayout.Tab tab = tabIndex >= 0 ? getTabLayout().getTabAt(tabIndex) : null;
            result = tab != null ? (SlotFilter) tab.getTag() : result;
        }

        return result;
    }

    @Override
    protected void handleBidError(@NonNull AuctionSlot slot, @NonNull ErrorResponse error)
    {
        super.handleBidError(slot, error);

        // After the superclass has updated the slot, the row is redrawn if it is still listed and
        // the insights manager is told the lot changed.
        int i = indexOfSlot(slot);

        if(i != -1)
        {
            slotAdapter.notifyItemChanged(i);
        }

        THInsightsManager.instance.onLotUpdated(slot.getLotId());
    }

    @Override
    public void onSlotReceived(@NonNull LotSlot slot)
    {
        // Updates that arrive before the first set is loaded are dropped, because filtering and
        // overrides need it.
        if(universalSlots == null)
        {
            Timber.d("SLOTS - [SlotsFragment#onSlotReceived] mUniversalSlotData isn't initialized, giving up");
            return;
        }

        // Looks the slot up with LotSlot.equals. -1 means the incoming object is not yet shown.
        int oldPosition = indexOfSlot(slot);
        final FilteredLot filteredLot = universalSlots.getFilteredLotsMap().get(slot.getLotId());
        final boolean isAuction = "AuctionSlot".equals(slot.getTemplate());

        // IF we are not in current slots & we do not have filtered lot then DNB
        if(filteredLot == null && oldPosition == -1)
        {
            Timber.d("Skipping b/c " + slot + " is not in lots");
            return;
        }

        // When the live auction arrives for a lot with a pending reminder, the reminder row is
        // removed and its pinned place freed. If fewer than three remain, the next queued reminder
        // is pinned at the top.
        if(isAuction && pendingReminderSlots.containsKey(slot.getLotId()))
        {
            LotSlot oldReminder = pendingReminderSlots.remove(slot.getLotId());

            if(oldReminder != null)
            {
                removeSlot(oldReminder);
                pinnedLotIds.remove(oldReminder.getLotId());
                pendingLotIds.remove(oldReminder.getLotId());

                if(pinnedLotIds.size() < 3)
                {
                    Long pendingId = pendingLotIds.poll();

                    if(pendingId != null && pendingReminderSlots.containsKey(pendingId))
                    {
                        LotSlot nextReminder = pendingReminderSlots.get(pendingId);
                        addPinnedSlot(nextReminder, true);
                    }
                }
            }

            // Removing the reminder row shifts later rows up by one. For example, an auction at
            // index 5 moves to 4 when the reminder at index 0 goes, so its index is looked up
            // again.
            oldPosition = indexOfSlot(slot);
        }
        else if("ReminderSlot".equals(slot.getTemplate()) && filteredLot != null && !filteredLot.isReminder())
        {
            return;
        }

        // A sentinel lot ID asks the view model for a refresh, but this update is still applied
        // below.
        if(isAuction && universalSlots.getConfig().shouldRefreshWithId(slot.getLotId()))
        {
            Timber.d("SLOTS - [SlotsFragment#onSlotReceived] Got a sentinel lot ID, " + slot.getLotId() + ", triggering a refresh");
            viewModel.loadSlots(false, getCurrentFilter());
        }

        final boolean isNewSlot = oldPosition < 0;
        final LotSlot mapSlot;

        // The existing-slot path merges the update into what is shown. It then redraws that row
        // and continues with the displayed object.
        if(!isNewSlot)
        {
            mapSlot = visibleSlots.get(oldPosition);

            switch(slot.getTemplate())
            {
                case "AuctionSlot":
                    AuctionSlot auctionSlot = (AuctionSlot) slot;

                    // A closed auction that is off screen has its next-message values zeroed.
                    if(auctionSlot.isClosed() && !getVisibleSlotPositions().contains(oldPosition))
                    {
                        auctionSlot.setNextMessageInAt(0L);
                        auctionSlot.setNextMessageIn(0);
                    }

                    // An upcoming row is replaced by the incoming auction object itself. Otherwise
                    // the update is merged into the existing object, so references held elsewhere,
                    // such as the pinned list or confirmingSlot, stay valid.
                    if("UpcomingSlot".equalsIgnoreCase(mapSlot.getTemplate()))
                    {
                        slot.updateWithSlot(slot, universalSlots.getOverrideGroups());
                        visibleSlots.set(oldPosition, slot);
                    }
                    else
                    {
                        mapSlot.updateWithSlot(slot, universalSlots.getOverrideGroups());
                        THInsightsManager.instance.onLotUpdated(mapSlot.getLotId());

                        AuctionSlot existingAuction = (AuctionSlot) mapSlot;
                        int pinnedIndex = pinnedAuctionSlots.indexOf(existingAuction);

                        if(pinnedIndex >= 0)
                        {
                            // The pinned list already holds this same object, so setting it again
                            // only triggers a redraw of that pinned row.
                            pinnedAuctionSlots.set(pinnedIndex, existingAuction);
                            pinAdapter.notifyItemChanged(pinnedIndex);
                        }
                        else if(filteredLot != null && filteredLot.isReminder())
                        {
                            showPinnedSlot(auctionSlot, false, true);
                        }

                        // Win handling and popup dismissal are checked on the merged object,
                        // because that is the one holding the current state.
                        handleWin(existingAuction);
                        dismissConfirmationIfChanged(existingAuction);
                    }
                    break;

                default:
                    mapSlot.updateWithSlot(slot, universalSlots.getOverrideGroups());
                    break;
            }

            slotAdapter.notifyItemChanged(oldPosition);
            // From here on, slot refers to the displayed object, so the sliver check below
            // compares against the shown instance.
            slot = mapSlot;
        }
        else
        {
            // A new slot applies the override groups to itself before being placed.
            slot.updateWithSlot(slot, universalSlots.getOverrideGroups());

            switch(slot.getTemplate())
            {
                case "ReminderSlot":
                    if(!AssetManager.INSTANCE.isExperimentEnabled("pinned_auctions"))
                    {
                        pendingReminderSlots.put(slot.getLotId(), slot);
                        addPinnedSlot(slot, true);
                    }
                    break;

                case "AuctionSlot":
                    AuctionSlot auctionSlot = (AuctionSlot) slot;

                    // An open auction takes over the first replaceable row found by
                    // findReplacementSlot, or is appended if none is found. Closed new auctions
                    // are not added to the grid.
                    if(!auctionSlot.isClosed())
                    {
                        LotSlot candidate = findReplacementSlot(auctionSlot);

                        if(candidate != null)
                        {
                            replaceSlot(candidate, slot);

                            // If the displaced row was an auction that was still open, its removal
                            // is logged.
                            if("AuctionSlot".equals(candidate.getTemplate()))
                            {
                                Map<Long, AuctionSlot> slotLeakMap = new ArrayMap<>();
                                AuctionSlot mCandidate = (AuctionSlot) candidate;

                                if(!mCandidate.isClosed())
                                {
                                    slotLeakMap.put(candidate.getLotId(), mCandidate);
                                }

                                logRemovedNonClosedSlots(slotLeakMap);
                            }
                        }
                        else
                        {
                            appendSlot(slot);
                        }

                        if(filteredLot != null && filteredLot.isReminder())
                        {
                            showPinnedSlot(auctionSlot, false, true);
                        }
                    }

                    // The sliver is shown for a new auction with a reminder even when it is
                    // closed. showReminderSliver itself does nothing under the pinned-auctions
                    // experiment.
                    if(filteredLot != null && filteredLot.isReminder())
                    {
                        Timber.d("SLOTS - [SlotsFragment#onSlotReceived] New slot " + slot.getId() + " has an associated reminder - show the sliver!");
                        showReminderSliver(auctionSlot);
                    }

                    handleWin(auctionSlot);
                    break;
            }
        }

        // Hide the sliver once the auction it shows has closed
        AuctionSlot bannerSlot = null;

        // The sliver's tag holds the auction it advertises, as set by showReminderSliver.
        if(binding.reminderBannerContainer.getTag() != null)
        {
            bannerSlot = (AuctionSlot) binding.reminderBannerContainer.getTag();
        }

        // The sliver is hidden when the advertised auction's timer reports "closed".
        if(bannerSlot != null && bannerSlot.getLotId() == slot.getLotId() && "AuctionSlot".equals(slot.getTemplate()) && "closed".equalsIgnoreCase(((AuctionSlot) slot).getBidButton().getTimer()))
        {
            hideReminderSliver();
        }

        // Banners rotate only when more than the minimum delay and less than the maximum have
        // passed since the last banner. Once the maximum has passed, the top card is hidden. For
        // example, with a minimum of 5000 and a maximum of 30000, an update 12000 ms after the
        // last banner rotates, and one 40000 ms after hides the top card.
        if(System.currentTimeMillis() - lastBannerShownAt < bannerMaxDelay)
        {
            if(System.currentTimeMillis() - lastBannerShownAt > bannerMinDelay)
            {
                showNextBanner(topBannerViews, topBanner, getBannerCard());
                showNextBanner(bottomBannerViews, bottomBanner, binding.bottomBannerCard);
            }
        }
        else if(getBannerCard() != null && getBannerCard().getVisibility() != View.GONE)
        {
            getBannerCard().setVisibility(View.GONE);
        }

        // Offscreen pruning runs at most once every 15 seconds, driven by incoming updates.
        if(DateTimeUtil.millisSince(lastSlotCheckTime) >= TimeUnit.SECONDS.toMillis(15))
        {
            removeOffscreenSlots();
            lastSlotCheckTime = DateTimeUtil.nowMillis();
        }
    }

    /**
     * A win refreshes the user and their invoices (the win's pay button pays from them) and posts OnWin.
     */
    private void handleWin(AuctionSlot auctionSlot)
    {
        // The user and invoice refresh requests go out and a sticky OnWin is posted each time this
        // is called on a won slot.
        if(auctionSlot.isWin())
        {
            AnalyticsUtil.log("win");
            serviceManager.refreshUser();
            serviceManager.getInvoices();
            EventBus.getDefault().postSticky(new OnWin(auctionSlot));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCountryChange(OnCountryChange onCountryChange)
    {
        // The sticky event is consumed first so it is not delivered again on the next
        // registration. Then the nag is suppressed and a full reload runs for the current filter.
        EventBus.getDefault().removeStickyEvent(onCountryChange);
        NagPreference.shouldShowNag(getChildFragmentManager(), false);
        viewModel.loadSlots(true, getCurrentFilter());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSlotFilterSelected(OnSlotFilterSelected event)
    {
        // If there is no view or tab layout yet, the sticky event stays registered and
        // getCurrentFilter reads it on the next fetch.
        if(binding == null || getTabLayout() == null)
        {
            return;
        }

        for(int i = 0; i < getTabLayout().getTabCount(); i++)
        {
            TabLayout.Tab tab = getTabLayout().getTabAt(i);
            SlotFilter slotFilter = (SlotFilter) tab.getTag();

            // The event is removed only when a tab matches. Selecting that tab runs
            // tabSelectedListener, which reloads slots for it.
            if(event.getSlotFilter().equals(slotFilter))
            {
                EventBus.getDefault().removeStickyEvent(event);
                tab.select();
            }
        }

        // Posted so centring happens after the tab selection has been laid out.
        handler.post(this::centerSelectedTab);
    }

    private void centerSelectedTab()
    {
        // Assumes the tab layout is present, which onSlotFilterSelected checked before posting
        // this.
        getTabLayout().setScrollPosition(getTabLayout().getSelectedTabPosition(), 0, false);
    }

    /**
     * Puts a reminder row at the head of the list while fewer than three are pinned, and returns
     * true. Otherwise the lot ID is queued and it returns false. Pass insertAtTop false during a
     * bulk rebuild that ends with notifyDataSetChanged.
     */
    private boolean addPinnedSlot(LotSlot slot, boolean insertAtTop)
    {
        synchronized(visibleSlots)
        {
            if(pinnedLotIds.size() < 3)
            {
                visibleSlots.add(0, slot);

                if(insertAtTop)
                {
                    slotAdapter.notifyItemInserted(0);
                }

                pinnedLotIds.add(slot.getLotId());

                return true;
            }
            else
            {
                pendingLotIds.add(slot.getLotId());
            }
        }

        return false;
    }

    /**
     * Appends to the end of the grid and returns the new position, which is the old size.
     */
    private int appendSlot(LotSlot auctionSlot)
    {
        synchronized(visibleSlots)
        {
            visibleSlots.add(auctionSlot);

            int position = visibleSlots.size() - 1;
            slotAdapter.notifyItemInserted(position);

            return position;
        }
    }

    /**
     * Removes the row and notifies the adapter. After 2.5 s, an auction slot is also dropped from
     * the pinned list through RemovePinSlotTask. Returns false and logs if the slot is not in the
     * list.
     */
    private boolean removeSlot(LotSlot oldSlot)
    {
        synchronized(visibleSlots)
        {
            int oldSlotIndex = indexOfSlot(oldSlot);

            if(oldSlotIndex != -1)
            {
                visibleSlots.remove(oldSlotIndex);
                slotAdapter.notifyItemRemoved(oldSlotIndex);
                handler.postDelayed(new RemovePinSlotTask(oldSlot), 2500L);

                return true;
            }

            Timber.d("SLOTS - [SlotsFragment#removeSlot] Failed to get index of old slot " + oldSlot.getId() + " when attempting to delete it");
        }

        return false;
    }

    /**
     * Removes each slot in the set through removeSlot. Returns false only when the set is empty.
     */
    private boolean removeSlots(@NonNull final Set<LotSlot> slotLeakSet)
    {
        synchronized(visibleSlots)
        {
            if(!slotLeakSet.isEmpty())
            {
                Timber.d("SLOTS - Removed Slots -> %s", slotLeakSet);

                for(LotSlot toRemove : slotLeakSet)
                {
                    removeSlot(toRemove);
                    final int position = indexOfSlot(toRemove);

                    if(position != -1)
                    {
                        slotAdapter.notifyItemRemoved(position);
                    }

                    // We delay so that auction slot is removed from pinned slots.
                    handler.postDelayed(new RemovePinSlotTask(toRemove), 2500L);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Swaps the new slot into the old slot's index, so other rows keep their positions. The old
     * slot leaves the pinned list 2.5 s later.
     */
    private boolean replaceSlot(LotSlot oldSlot, LotSlot newSlot)
    {
        synchronized(visibleSlots)
        {
            int oldSlotIndex = indexOfSlot(oldSlot);

            if(oldSlotIndex != -1)
            {
                visibleSlots.set(oldSlotIndex, newSlot);
                slotAdapter.notifyItemChanged(oldSlotIndex);

                // We delay so that auction slot is removed from pinned slots.
                handler.postDelayed(new RemovePinSlotTask(oldSlot), 2500L);

                return true;
            }

            Timber.d("SLOTS - [SlotsFragment#replaceSlot] Failed to get index of old slot " + oldSlot.getId() + " when attempting to replace " + oldSlot.getId() + " with " + newSlot.getId());
        }

        return false;
    }

    /**
     * Returns -1 when the slot is not in visibleSlots.
     */
    private int indexOfSlot(LotSlot slot)
    {
        return visibleSlots.indexOf(slot);
    }

    @Nullable
    private LotSlot getSlotAt(int position)
    {
        // Returns null for any position outside the list, so callers can pass raw layout
        // positions.
        return position >= 0 && position < visibleSlots.size() ? visibleSlots.get(position) : null;
    }

    @NonNull
    private Set<Integer> getVisibleSlotPositions()
    {
        // The staggered grid reports a first and a last visible position per span. The minimum of
        // the firsts and the maximum of the lasts bound a contiguous range. For example, firsts
        // [4, 3] and lasts [9, 10] give {3..10}.
        int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);
        int firstVisible = Integer.MAX_VALUE;

        for(int pos : firstVisibleItemPositions)
        {
            if(pos != RecyclerView.NO_POSITION && firstVisible > pos)
            {
                firstVisible = pos;
            }
        }

        int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null);
        int lastVisible = 0;

        for(int pos : lastVisibleItemPositions)
        {
            if(pos != RecyclerView.NO_POSITION && lastVisible < pos)
            {
                lastVisible = pos;
            }
        }

        // With no visible items, the first stays Integer.MAX_VALUE and the last stays 0, so the
        // loop adds nothing and the set is empty.
        visiblePositions.clear();

        for(int i = firstVisible; i <= lastVisible; i++)
        {
            visiblePositions.add(i);
        }

        return visiblePositions;
    }

    @NonNull
    private Set<Integer> getCompletelyVisiblePositions()
    {
        // Same calculation as getVisibleSlotPositions, but it counts only items that are fully on
        // screen. It fills its own reused set.
        int[] firstVisibleItemPositions = layoutManager.findFirstCompletelyVisibleItemPositions(null);
        int mFirstVisible = Integer.MAX_VALUE;

        for(int pos : firstVisibleItemPositions)
        {
            if(pos != RecyclerView.NO_POSITION && mFirstVisible > pos)
            {
                mFirstVisible = pos;
            }
        }

        int[] lastVisibleItemPositions = layoutManager.findLastCompletelyVisibleItemPositions(null);
        int mLastVisible = 0;

        for(int pos : lastVisibleItemPositions)
        {
            if(pos != RecyclerView.NO_POSITION && mLastVisible < pos)
            {
                mLastVisible = pos;
            }
        }

        completelyVisiblePositions.clear();

        for(int i = mFirstVisible; i <= mLastVisible; i++)
        {
            completelyVisiblePositions.add(i);
        }

        return completelyVisiblePositions;
    }

    @Nullable
    private LotSlot findReplacementSlot(@NonNull AuctionSlot newSlot)
    {
        // offset is the number of pinned reminder rows at the head, which the upward search never
        // goes past.
        int offset = pinnedLotIds.size();
        final Map<Long, FilteredLot> filteredLots = universalSlots.getFilteredLotsMap();
        final List<Integer> ranges = new LinkedList<>(getVisibleSlotPositions());

        if(ranges.isEmpty())
        {
            return null;
        }

        Collections.sort(ranges);

        // First pass, used only when the new auction is showing up next: it takes the first
        // replaceable row inside the visible range, in ascending order.
        for(int slotId : ranges)
        {
            LotSlot target = visibleSlots.get(slotId);

            if(newSlot.isShowingUpNext() && target != null && target.isReplaceable(filteredLots))
            {
                return target;
            }
        }

        // Second pass: it walks upward from just above the first visible row down to offset. For
        // example, with 2 pinned rows and visible {5..8}, it checks 4, 3 and 2.
        for(int i = Math.max(ranges.get(0) - 1, offset); i >= offset; i--)
        {
            LotSlot target = visibleSlots.get(i);

            if(target != null && target.isReplaceable(filteredLots))
            {
                // A row replaced off screen gets its slot marked for re-fetching, so its state is
                // requested when it later scrolls into view.
                markNeedsFetching(newSlot);

                return target;
            }
        }

        // Third pass: it walks from just below the last visible row to the end of the list. For
        // example, with visible {5..8}, it checks 9 onward.
        for(int i = Math.min(ranges.get(ranges.size() - 1) + 1, visibleSlots.size()); i < visibleSlots.size(); i++)
        {
            LotSlot target = visibleSlots.get(i);

            if(target != null && target.isReplaceable(filteredLots))
            {
                markNeedsFetching(newSlot);

                return target;
            }
        }

        // Null means nothing could be replaced, and the caller appends instead.
        return null;
    }

    private void markNeedsFetching(AuctionSlot auctionSlot)
    {
        // Only under per-lot channels, and only for open auctions. onSlotAttached reads this flag
        // to decide whether to re-request when subscribing.
        if(AssetManager.INSTANCE.isExperimentEnabled("channel_per_lot"))
        {
            if("AuctionSlot".equalsIgnoreCase(auctionSlot.getTemplate()) && !auctionSlot.isClosed())
            {
                auctionSlot.setNeedsFetchingFromPubNub(true);
            }
        }
    }

    /**
     * Removes replaceable slots below the last visible position.
     * @return true if we removed any slots, false otherwise
     */
    private boolean removeOffscreenSlots()
    {
        // Greatest visible position
        final List<Integer> ranges = new LinkedList<>(getVisibleSlotPositions());

        // Without visible positions there is no boundary to prune below.
        if(ranges.isEmpty())
        {
            return false;
        }

        final Map<Long, AuctionSlot> leakMap = new ArrayMap<>();
        Collections.sort(ranges);
        // endIndex is the greatest visible position. For example, with 20 rows and last visible
        // 11, the loop checks 19 down to 12.
        int endIndex = ranges.get(Math.max(ranges.size() - 1, 0));

        if(endIndex == RecyclerView.NO_POSITION)
        {
            return false;
        }

        Set<LotSlot> slotLeakSet = new HashSet<>();

        for(int i = visibleSlots.size() - 1; i > endIndex; i--)
        {
            LotSlot foreignSlot = visibleSlots.get(i);

            // Only rows whose isReplaceable check passes against the filtered lots are removed.
            // Open auctions among them are also collected for logging.
            if(foreignSlot.isReplaceable(universalSlots.getFilteredLotsMap()))
            {
                if("AuctionSlot".equals(foreignSlot.getTemplate()))
                {
                    AuctionSlot auctionSlot = (AuctionSlot) foreignSlot;

                    // Pure leaking is when we remove an auction slot that isn't closed
                    if(!auctionSlot.isClosed())
                    {
                        leakMap.put(foreignSlot.getLotId(), auctionSlot);
                    }
                }
                slotLeakSet.add(foreignSlot);
            }
        }

        logRemovedNonClosedSlots(leakMap);

        return removeSlots(slotLeakSet);
    }

    private void logRemovedNonClosedSlots(final Map<Long, AuctionSlot> leakMap)
    {
        // Logs each removed open auction's button state and remaining time, then reports one
        // exception carrying the count.
        if(!leakMap.isEmpty())
        {
            for(AuctionSlot leakedItem : leakMap.values())
            {
                BidButtonElement bidButton = leakedItem.getBidButton();

                Timber.d("Removing NonClosedSlot - State: " + bidButton.getState() + " | Timer: " + bidButton.getTimer() + " | Remaining Timer In Seconds: " + TimeUnit.MILLISECONDS.toSeconds(DateTimeUtil.millisUntil(bidButton.getTimerEndMillis())));
            }

            AnalyticsUtil.logException(new NonClosedSlotsRemovedException("NonClosedSlots removed: " + leakMap.size()));
        }
    }

    //region Sliver
    private void showReminderSliver(@NonNull AuctionSlot slot)
    {
        // When the pinned-auctions experiment is on, the pinned list takes the sliver's place.
        if(AssetManager.INSTANCE.isExperimentEnabled("pinned_auctions"))
        {
            return;
        }

        // Each call cancels the pending auto-hide and schedules a new one at the end, so the
        // sliver stays up for the full period after its latest update.
        binding.reminderBannerContainer.removeCallbacks(hideSliverRunnable);
        binding.reminderBannerContainer.setOnClickListener(new ReminderSliverClickListener(slot));
        // The tag is the auction the sliver shows. onSlotReceived reads it to hide the sliver when
        // that auction closes.
        binding.reminderBannerContainer.setTag(slot);
        binding.bannerText.setText(R.string.this_item_up_soon);

        ImageElement lotImage = slot.getLotImage();
        binding.bannerImage.loadImage(ImageUtils.getImageUrl(lotImage.getSource()), R.drawable.lot_placeholder);

        // The slide-in runs only if the sliver is not already visible. Otherwise only its content
        // and click target change.
        if(binding.reminderBannerContainer.getVisibility() != View.VISIBLE)
        {
            Animator.AnimatorListener listener = new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    binding.reminderBannerContainer.setAlpha(0f);
                    // Starts one bar height above its current position and fully transparent, then
                    // animates down to y 0 and full opacity.
                    binding.reminderBannerContainer.setY(binding.reminderBannerContainer.getY() - binding.reminderBannerContainer.getMeasuredHeight()); // Start one bar height above
                    binding.reminderBannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            };

            binding.reminderBannerContainer.animate().alpha(1.0f).y(0.0f).setDuration(animDuration).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(listener).start();
        }

        binding.reminderBannerContainer.postDelayed(hideSliverRunnable, TimeUnit.SECONDS.toMillis(sliverShowSeconds));
    }

    private void hideReminderSliver()
    {
        // The tag is cleared even when the sliver is already gone, so onSlotReceived no longer
        // matches it.
        binding.reminderBannerContainer.setTag(null);

        if(binding.reminderBannerContainer.getVisibility() == View.GONE)
        {
            return;
        }

        Animator.AnimatorListener listener = new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Both end and cancel set the sliver to GONE, so an interrupted exit animation
                // does not leave it on screen.
                binding.reminderBannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                binding.reminderBannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationStart(Animator animation)
            {
            }
        };

        binding.reminderBannerContainer.animate().alpha(0f).y(binding.reminderBannerContainer.getY() - binding.reminderBannerContainer.getMeasuredHeight()).setDuration(animDuration).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(listener).start();
    }

    /**
     * Helper class for sliver click
     */
    private class ReminderSliverClickListener implements View.OnClickListener
    {
        private final LotSlot slot;

        ReminderSliverClickListener(LotSlot slot)
        {
            this.slot = slot;
        }

        private void onSliverClick(View view)
        {
            hideReminderSliver();
            slotAdapter.scrollToSlot(slot, true);
            EventBus.getDefault().post(new OnCloseHatWelcome());
            binding.reminderBannerContainer.removeCallbacks(hideSliverRunnable);
            trackReminderClick(slot);
        }

        @Override
        public void onClick(View v)
        {
            onSliverClick(v);
        }
    }

    /**
     * Builds banner views for the top and bottom banner cards
     */
    public void loadBanners()
    {
        // Nothing is built during a tab switch or when the set has no banners.
        if(isTabSwitching || universalSlots.getBanners() == null || universalSlots.getBanners().isEmpty())
        {
            return;
        }

        for(GenericBanner banner : universalSlots.getBanners())
        {
            // A position of "bottom", in any letter case, goes to the bottom queue. Everything
            // else, including a null position, goes to the top queue. New views are appended to
            // what is already queued.
            if(banner.getPosition() != null && banner.getPosition().equalsIgnoreCase("bottom"))
            {
                bottomBannerViews.add(new GenericBannerView(getContext()));
                bottomBannerViews.get(bottomBannerViews.size() - 1).setGenericBanner(banner);
            }
            else
            {
                topBannerViews.add(new GenericBannerView(getContext()));
                topBannerViews.get(topBannerViews.size() - 1).setGenericBanner(banner);
            }
        }
    }

    public void showNextBanner(ArrayList<GenericBannerView> bannerViews, GenericBannerView banner, CardView cardView)
    {
        // Shows nothing unless this is the selected fragment with a card and a non-empty queue,
        // and banners are not being skipped for new users.
        if(!isSelectedFragment || cardView == null || bannerViews == null || bannerViews.isEmpty() || shouldSkipBanners())
        {
            return;
        }

        // The head is taken off the queue, so each queued view is shown once.
        GenericBannerView toShow = bannerViews.get(0);

        bannerViews.remove(0);

        // Iterating backwards removes only earlier banner views from the card and leaves its other
        // children in place.
        for(int i = cardView.getChildCount() - 1; i >= 0; i--)
        {
            if(cardView.getChildAt(i) instanceof GenericBannerView)
            {
                cardView.removeViewAt(i);
            }
        }

        cardView.addView(toShow);
        cardView.setVisibility(View.VISIBLE);
        lastBannerShownAt = System.currentTimeMillis();
    }

    private boolean shouldSkipBanners()
    {
        // Skips banners when the experiment is on and the logged-in user was recently created.
        return AssetManager.INSTANCE.isExperimentEnabled("hide_banners_for_new_users") && UserManager.isLoggedIn() && UserManager.getCurrentUser().isRecentlyCreated();
    }
    //endregion

    private void showBidConfirmation(@NonNull Slot slot, @NonNull View anchor)
    {
        // Only one popup can exist at a time, so any earlier one is dismissed first.
        dismissBidConfirmation();

        confirmingSlot = slot;
        PopupBidConfirmationBinding inflatedView = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.popup_bid_confirmation, binding.slotsList, false);
        // Measured with unspecified specs to get the popup's natural size before choosing where to
        // place it.
        inflatedView.getRoot().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        Rect loc = new Rect();
        anchor.getGlobalVisibleRect(loc);

        // Check if we have room to show this on the bottom
        final Rect globalVisibleRect = new Rect();
        binding.slotsList.getGlobalVisibleRect(globalVisibleRect);

        int width = inflatedView.getRoot().getMeasuredWidth();
        int height = inflatedView.getRoot().getMeasuredHeight();
        int xOffset = (int) (anchor.getX() - width / 2);
        int yOffset = anchor.getMeasuredHeight() + height;

        // The popup goes above the anchor unless that would reach the list's top edge; in that
        // case it drops below, with the up pointer. For example, an anchor bottom of 900 with 100
        // + 200 of anchor and popup height gives 600, which is at or above a list top of 750, so
        // it goes below.
        if(loc.bottom - yOffset <= globalVisibleRect.top)
        {
            inflatedView.pointerDown.setVisibility(View.GONE);
            inflatedView.pointerUp.setVisibility(View.VISIBLE);
            yOffset = 0;
        }
        else
        {
            yOffset = (int) (anchor.getY() - yOffset);
            inflatedView.pointerUp.setVisibility(View.GONE);
            inflatedView.pointerDown.setVisibility(View.VISIBLE);
        }

        try
        {
            // If showing the window throws, the popup reference is cleared and the failure is
            // reported instead of propagating.
            bidConfirmPopup = new PopupWindow(inflatedView.getRoot(), width, height);
            PopupWindowCompat.showAsDropDown(bidConfirmPopup, anchor, xOffset, yOffset, Gravity.CENTER);
        }
        catch(Exception e)
        {
            bidConfirmPopup = null;
            AnalyticsUtil.logException(new ShowPopupConfirmationException(e.getMessage()));
        }
    }

    private void dismissConfirmationIfChanged(@NonNull AuctionSlot changedOrUpdatedSlot)
    {
        // The popup is closed only when the update concerns the slot being confirmed and its
        // button has left the "confirm" state.
        if("AuctionSlot".equalsIgnoreCase(changedOrUpdatedSlot.getTemplate()) && changedOrUpdatedSlot.equals(confirmingSlot) && bidConfirmPopup != null)
        {
            if(!"confirm".equalsIgnoreCase(changedOrUpdatedSlot.getBidButton().getState()))
            {
                dismissBidConfirmation();
            }
        }
    }

    public void dismissBidConfirmation()
    {
        if(bidConfirmPopup != null)
        {
            bidConfirmPopup.dismiss();
            bidConfirmPopup = null;
        }

        if(confirmingSlot != null)
        {
            confirmingSlot = null;
        }
    }

    private Map<String, Object> getPushExtras()
    {
        // Copies only the "lot_id" and "type" extras from the launching intent's push data, and
        // returns an empty map when there is none.
        Bundle extras = PushNotificationHandler.getPushExtras(getActivity().getIntent());

        Map<String, Object> pushExtras = new HashMap<>();

        if(extras != null)
        {
            if(extras.containsKey("lot_id"))
            {
                pushExtras.put("lot_id", extras.get("lot_id"));
            }

            if(extras.containsKey("type"))
            {
                pushExtras.put("type", extras.get("type"));
            }
        }

        return pushExtras;
    }

    private void subscribeToChannel()
    {
        // Requires both a bound service and a loaded set. onServiceConnected and each fetch call
        // this again.
        if(isActivityBound() && universalSlots != null)
        {
            try
            {
                // lastChannel is recorded before subscribing, so click handlers and saved state
                // have a channel even while universalSlots is null.
                lastChannel = universalSlots.getChannel();
                getServiceBinder().subscribe(lastChannel, false);
            }
            catch(Exception e)
            {
                AnalyticsUtil.logException(e);
            }
        }
    }

    /**
     * Finds the first row with the lot ID. The posted ScrollRunnable opens the lot screen instead
     * if no row matches or the scroll cannot start.
     */
    public void scrollToLot(@NonNull Context context, long lotId)
    {
        if(slotAdapter != null)
        {
            LotSlot slot = null;

            for(int i = 0; i < visibleSlots.size(); i++)
            {
                LotSlot candidate = visibleSlots.get(i);

                if(candidate.getLotId() == lotId)
                {
                    slot = candidate;
                    break;
                }
            }

            handler.post(new ScrollRunnable(lotId, slot, context, slotAdapter, true));
        }
        else
        {
            AnalyticsUtil.logException(UniversalSlotsException.createOnce("mAdapter is null - can not scroll to reminders"));
        }
    }

    public void scrollToTop()
    {
        if(recyclerView != null)
        {
            // Does nothing before the view has been created.
            recyclerView.smoothScrollToPosition(0);
        }
    }

    private void showPaymentDialog()
    {
        // Skips the nag when the activity is gone or finishing, since the delayed runnable may run
        // late.
        if(getActivity() == null || getActivity().isFinishing())
        {
            return;
        }

        PaymentsUtil.showPaymentNagIfNeeded(getActivity(), getChildFragmentManager(), null);
    }

    @Override
    public void attachNavigation(NavigationFragment currentFragment)
    {
        // Called for each navigation change. Only the fragment passed in counts as selected.
        isSelectedFragment = this == currentFragment;

        if(isSelectedFragment)
        {
            startImpressionTimer();

            if(navigationActivity != null)
            {
                // Tabs are shown only when the loaded set has filters. The top banner queue
                // advances on each selection.
                List<SlotFilter> filters = universalSlots != null ? universalSlots.getSlotFilters() : null;

                if(filters != null && !filters.isEmpty())
                {
                    getTabLayout().setVisibility(View.VISIBLE);
                }

                showNextBanner(topBannerViews, topBanner, getBannerCard());
            }
        }
        else
        {
            // Deselection stops the impression loop and hides the shared banner card and tab
            // strip, which belong to the host activity.
            stopImpressionTimer();

            if(navigationActivity != null)
            {
                getBannerCard().setVisibility(View.GONE);
                getTabLayout().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isNavigationVisible()
    {
        return true;
    }

    @Override
    public boolean isNavigationActive()
    {
        return false;
    }

    /**
     * Builds an analytics event carrying the slot's lot properties
     */
    private AnalyticsEvent buildAnalyticsEvent(String eventName, LotSlot slot)
    {
        AnalyticsEvent event = new AnalyticsEvent(eventName);

        final FilteredLot lot = universalSlots != null ? universalSlots.getFilteredLotsMap().get(slot.getLotId()) : null;

        // With no FilteredLot for the slot, the event carries only its name.
        if(lot != null)
        {
            if(lot.getAnalytics() != null)
            {
                event.addProperties(lot.getAnalytics());
            }
            event.addProperties(universalSlots.getConfig().getAnalytics());

            event.putLong("lot_id", lot.getLotId());
            event.putObject("product_parent_id", slot.getProductParentId());
            event.putBoolean("has_reminder", lot.isReminder());
            event.putString("slot_template", slot.getTemplate());

            // num_slots counts live rows, excluding pinned reminders, for auctions. For reminders
            // it counts the pinned rows.
            if(slot.getTemplate().equals("AuctionSlot"))
            {
                event.putLong("num_slots", visibleSlots.size() - pinnedLotIds.size());
            }
            else if(slot.getTemplate().equals("ReminderSlot"))
            {
                event.putLong("num_slots", pinnedLotIds.size());
            }

            event.putLong("slot_position", getSlotPosition(slot));
        }
        else
        {
            Timber.d("No FilteredLot for " + slot.getLotId() + " - generating empty event...");
        }

        return event;
    }

    private void trackImpression(LotSlot slot)
    {
        if(!impressionsEnabled)
        {
            return;
        }

        // The slot's impression flag ensures at most one impression event per slot object.
        if(slot.getHasImpression())
        {
            return;
        }

        slot.setHasImpression(true);

        AnalyticsEvent event = buildAnalyticsEvent("slot_impression", slot);
        THAnalytics.INSTANCE.track(event);
    }

    private void trackLotView(LotSlot slot)
    {
        // A lot view is recorded once per slot object, with an impression recorded first if it is
        // still missing.
        if(slot.getHasShownLotDetails())
        {
            return;
        }

        slot.setHasShownLotDetails(true);

        trackImpression(slot);

        AnalyticsEvent event = buildAnalyticsEvent("user_lot_view", slot);
        THAnalytics.INSTANCE.track(event);
    }

    private void trackReminderClick(LotSlot slot)
    {
        trackImpression(slot);

        AnalyticsEvent event = buildAnalyticsEvent("reminder_banner_click", slot);
        THAnalytics.INSTANCE.track(event);
    }

    private HashMap<String, Object> buildBidAnalytics(LotSlot slot, String source)
    {
        AnalyticsEvent event = buildAnalyticsEvent("user_bid", slot);
        event.putString("context", source);
        // The properties are copied, so callers get a separate map they can pass to the lot screen
        // or insights.
        return new HashMap<>(event.getProperties());
    }

    private void trackBid(LotSlot slot, String source)
    {
        // Wraps the same properties that buildBidAnalytics produces in a new tracked event.
        AnalyticsEvent event = new AnalyticsEvent("user_bid");
        event.addProperties(buildBidAnalytics(slot, source));
        THAnalytics.INSTANCE.track(event);
    }

    private int getSlotPosition(LotSlot slot)
    {
        int position;

        // Auction positions are counted from the first live row. For example, with 3 pinned
        // reminders, an auction at index 5 reports 2. A slot not in the list yields a negative
        // value.
        if(slot.getTemplate().equals("AuctionSlot"))
        {
            position = indexOfSlot(slot) - pinnedLotIds.size();
        }
        else
        {
            position = indexOfSlot(slot);
        }

        return position;
    }

    private void trackVisibleImpressions()
    {
        // A slot has to stay completely visible across passes to earn an impression. The first
        // pass records its time, and the first pass more than 3000 ms later tracks it. With the
        // 500 ms loop, that is the pass 3500 ms after it was first seen.
        Set<Integer> positions = getCompletelyVisiblePositions();
        Long time;

        for(Integer position : positions)
        {
            LotSlot slot = getSlotAt(position);

            if(slot == null)
            {
                continue;
            }

            String slotId = slot.getId();
            visibleSlotIds.add(slotId);
            time = slotImpressionTimes.get(slotId);

            if(time != null)
            {
                if(DateTimeUtil.nowMillis() - time > 3000)
                {
                    trackImpression(slot);
                }
            }
            else if(!slot.getHasImpression())
            {
                // Slots that already have an impression get no new timer.
                slotImpressionTimes.put(slotId, DateTimeUtil.nowMillis());
            }
        }

        // Timers for slots no longer fully visible are dropped, so leaving the screen restarts the
        // 3000 ms count.
        for(String slotId : slotImpressionTimes.keySet())
        {
            if(!visibleSlotIds.contains(slotId))
            {
                slotImpressionTimes.remove(slotId);
            }
        }

        visibleSlotIds.clear();
    }

    private void startImpressionTimer()
    {
        // Runs only with a loaded set while this is the selected tab.
        if(universalSlots == null || !isSelectedFragment)
        {
            return;
        }

        trackVisibleImpressions();
        impressionTimerActive = true;

        // Removing any queued run first keeps a single loop running even when this is called
        // repeatedly.
        handler.removeCallbacks(impressionRunnable);
        handler.postDelayed(impressionRunnable, 500);

        // Visible rows are rebound, so views that read the timer flag pick up the new value.
        slotAdapter.notifyVisibleChanged(getVisibleSlotPositions());
    }

    private void stopImpressionTimer()
    {
        // The flag is cleared before the redraw, so rebound upcoming views see the loop as
        // stopped.
        impressionTimerActive = false;
        slotAdapter.notifyDataSetChanged();

        handler.removeCallbacks(impressionRunnable);

        slotAdapter.notifyVisibleUpdated(getVisibleSlotPositions());
    }

    private interface OnScrollerDoneListener
    {
        void onScrollerDone();
    }

    /**
     * Smooth scroller that brings a slot to the centre of the list and, when asked, flashes its
     * card once it arrives.
     */
    private class SlotSmoothScroller extends LinearSmoothScroller
    {
        // 2 is a custom snap value that centers the target, see calculateDtToFit
        private int snapPreference = 2;
        private CardView targetCard;
        private int scrollDistance;
        private OnScrollerDoneListener doneListener;
        private boolean highlight;

        SlotSmoothScroller(Context context, LotSlot slot, boolean highlight)
        {
            super(context);
            this.highlight = highlight;
            // The target is the slot's current index, -1 if it is not listed. scrollToSlot refuses
            // to start in that case.
            setTargetPosition(indexOfSlot(slot));
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition)
        {
            final boolean layoutToStart = layoutManager.getReverseLayout();
            final boolean isTargetBeforeLastVisibleItem;

            if(layoutManager.getChildCount() == 0)
            {
                isTargetBeforeLastVisibleItem = !layoutToStart;
            }
            else
            {
                // The target lies before the first attached child unless the layout is reversed.
                // An empty layout scrolls toward the start.
                isTargetBeforeLastVisibleItem = targetPosition < getFirstVisiblePosition() != layoutToStart;
            }

            int direction = isTargetBeforeLastVisibleItem ? -1 : 1;

            // If we are a horizontal orientation
            if(layoutManager.getOrientation() == StaggeredGridLayoutManager.HORIZONTAL)
            {
                return new PointF(direction, 0);
            }

            return new PointF(0, direction);
        }

        @Override
        protected int getVerticalSnapPreference()
        {
            return snapPreference;
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action)
        {
            super.onTargetFound(targetView, state, action);
            targetCard = (CardView) targetView;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference)
        {
            // For snap value 2, the view's centre is moved to the box's centre. For example, box
            // 0..1000 and view 1200..1400 give -1200 + (1000 - 200) / 2 = -800, so the view ends
            // at 400..600.
            if(snapPreference == 2)
            {
                int start = boxStart - viewStart;
                int viewWidth = viewEnd - viewStart;
                scrollDistance = start + (boxEnd - viewWidth) / 2;
                return scrollDistance;
            }

            // Other snap values fall back to the standard alignment. The distance is stored either
            // way for the delay in onStop.
            scrollDistance = super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
            return scrollDistance;
        }

        @Override
        protected void onStop()
        {
            super.onStop();

            // Runs only if the target view was laid out during the scroll. It waits the estimated
            // scroll time plus 250 ms before acting.
            if(targetCard != null)
            {
                long delay = calculateTimeForScrolling(scrollDistance) + 250;

                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(highlight)
                        {
                            int defaultColor = ContextCompat.getColor(getContext(), R.color.white);
                            int flashColor = ContextCompat.getColor(getContext(), R.color.brand_primary_light_15);
                            // Animates the card background from white to the light brand colour
                            // and back over highlightDuration.
                            ObjectAnimator cardHighlight = ObjectAnimator.ofObject(targetCard, "cardBackgroundColor", new ArgbEvaluator(), defaultColor, flashColor, defaultColor);
                            cardHighlight.setInterpolator(new AccelerateDecelerateInterpolator());
                            cardHighlight.addListener(new Animator.AnimatorListener()
                            {
                                @Override
                                public void onAnimationStart(Animator animation)
                                {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation)
                                {
                                    if(doneListener != null)
                                    {
                                        doneListener.onScrollerDone();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation)
                                {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation)
                                {
                                }
                            });
                            cardHighlight.setDuration(highlightDuration).start();
                        }
                        else if(doneListener != null)
                        {
                            doneListener.onScrollerDone();
                        }
                    }
                }, delay);
            }
        }

        private int getFirstVisiblePosition()
        {
            // Adapter position of the first attached child, or 0 when none are attached.
            return getChildCount() != 0 ? layoutManager.getPosition(layoutManager.getChildAt(0)) : 0;
        }
    }

    /**
     * Delayed step run after a row leaves the grid. For auction slots it also removes the slot
     * from the pinned list.
     */
    private class RemovePinSlotTask implements Runnable
    {
        private final LotSlot slot;

        private RemovePinSlotTask(LotSlot slot)
        {
            this.slot = slot;
        }

        @Override
        public void run()
        {
            if("AuctionSlot".equals(slot.getTemplate()))
            {
                removePinnedSlot((AuctionSlot) slot);
            }
        }
    }

    /**
     * Static, so it holds its own references instead of the fragment. If the slot is missing or
     * cannot be scrolled to, it opens the lot screen with the push analytics source.
     */
    private static class ScrollRunnable implements Runnable
    {
        private long lotId;
        private LotSlot slot;
        private Context context;
        private SlotAdapter adapter;
        private boolean smoothScroll;

        private ScrollRunnable(long lotId, LotSlot slot, Context context, SlotAdapter adapter, boolean smoothScroll)
        {
            this.lotId = lotId;
            this.slot = slot;
            this.context = context;
            this.adapter = adapter;
            this.smoothScroll = smoothScroll;
        }

        @Override
        public void run()
        {
            if(slot == null || !adapter.scrollToSlot(slot, smoothScroll))
            {
                context.startActivity(LotActivity.createIntent(context, lotId, null, THAnalyticsSource.PUSH.getSource()));
            }
        }
    }

    /**
     * One holder type for every row kind. Only the field for the inflated view is set, and
     * onBindViewHolder reads the field that matches the slot's template.
     */
    private static class SlotViewHolder extends RecyclerView.ViewHolder
    {
        private ReminderSlotView reminderView;
        private AuctionSlotView auctionView;
        private EmptySlotView emptyView;
        private UpcomingSlotView upcomingView;

        /**
         * @see SlotAdapter#onCreateViewHolder(ViewGroup, int)
         */
        private SlotViewHolder(View view)
        {
            // Fallback for unknown view types: a zero-sized, full-span row that shows nothing.
            super(view);
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(0, 0);
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }

        private SlotViewHolder(EmptySlotView view)
        {
            super(view);
            emptyView = view;
            // Real rows take the inflated view's layout params and occupy a single span.
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(emptyView.getLayoutParams());
            layoutParams.setFullSpan(false);
            view.setLayoutParams(layoutParams);
        }

        private SlotViewHolder(ReminderSlotView view)
        {
            super(view);
            reminderView = view;
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(reminderView.getLayoutParams());
            layoutParams.setFullSpan(false);
            reminderView.setLayoutParams(layoutParams);
        }

        private SlotViewHolder(AuctionSlotView view)
        {
            super(view);
            auctionView = view;
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(auctionView.getLayoutParams());
            layoutParams.setFullSpan(false);
            auctionView.setLayoutParams(layoutParams);
        }

        private SlotViewHolder(UpcomingSlotView view)
        {
            super(view);
            upcomingView = view;
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(upcomingView.getLayoutParams());
            layoutParams.setFullSpan(false);
            upcomingView.setLayoutParams(layoutParams);
        }
    }

    private class SlotAdapter extends RecyclerView.Adapter<SlotViewHolder>
    {
        /**
         * Fifteen placeholder slots shown while no set is loaded.
         */
        private final List<EmptySlot> emptySlots;
        private final LayoutInflater inflater;

        SlotAdapter(Context context)
        {
            emptySlots = new ArrayList<>();

            for(int i = 0; i < 15; i++)
            {
                emptySlots.add(EmptySlot.Companion.create());
            }

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public SlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // The view type is the hashCode of the template name, matching getItemViewType.
            if("EmptySlot".hashCode() == viewType)
            {
                EmptySlotView emptySlotView = (EmptySlotView) inflater.inflate(R.layout.row_empty_slot, parent, false);
                return new SlotViewHolder(emptySlotView);
            }
            else if("AuctionSlot".hashCode() == viewType)
            {
                AuctionSlotView auctionSlotView = (AuctionSlotView) inflater.inflate(R.layout.row_auction_slot, parent, false);
                return new SlotViewHolder(auctionSlotView);
            }
            else if("ReminderSlot".hashCode() == viewType)
            {
                ReminderSlotView reminderSlotView = (ReminderSlotView) inflater.inflate(R.layout.row_reminder_slot, parent, false);
                return new SlotViewHolder(reminderSlotView);
            }
            else if("UpcomingSlot".hashCode() == viewType)
            {
                UpcomingSlotView upcomingSlotView = (UpcomingSlotView) inflater.inflate(R.layout.row_upcoming_slot, parent, false);
                return new SlotViewHolder(upcomingSlotView);
            }

            // Any other type, including 0 from a missing slot, gets the empty fallback view.
            return new SlotViewHolder(new View(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(SlotViewHolder holder, int position)
        {
            // If the position has no slot, the holder is left unbound.
            final Slot slot = getSlotAt(position);

            if(slot == null)
            {
                return;
            }

            final String matchCaseOn = slot.getTemplate();
            final Map<Long, FilteredLot> filteredLots = universalSlots != null ? universalSlots.getFilteredLotsMap() : null;

            switch(matchCaseOn)
            {
                case "AuctionSlot":
                    final AuctionSlot auctionSlot = (AuctionSlot) slot;

                    // Auction views get the filtered lots and whether the list is still, based on
                    // the drag state.
                    holder.auctionView.bind(auctionSlot, filteredLots, !isScrolling, auctionSlotListener);
                    break;

                case "ReminderSlot":
                    final ReminderSlot reminderSlot = (ReminderSlot) slot;

                    holder.reminderView.setClickable(true);
                    holder.reminderView.setSlot(reminderSlot);
                    holder.reminderView.setSlotClickListener(reminderSlotClickListener);
                    break;

                case "UpcomingSlot":
                    final UpcomingSlot upcomingSlot = (UpcomingSlot) slot;

                    holder.upcomingView.bind(upcomingSlot, filteredLots, impressionTimerActive, upcomingSlotListener);
                    break;

                case "EmptySlot":

                    // The placeholder shimmer starts only on API 22 and later.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    {

                        holder.emptyView.setAutoStart(true);
                        holder.emptyView.startShimmer();
                    }
                    break;
            }
        }

        @Override
        public void onViewRecycled(SlotViewHolder holder)
        {
            super.onViewRecycled(holder);

            // Each view kind releases its state on recycling. Only the field this holder was built
            // with is non-null.
            if(holder.auctionView != null)
            {
                holder.auctionView.reset();
            }

            if(holder.reminderView != null)
            {
                holder.reminderView.clear();
            }

            if(holder.upcomingView != null)
            {
                holder.upcomingView.clear();
            }

            if(holder.emptyView != null)
            {
                holder.emptyView.resetShimmer();
            }
        }

        @Override
        public int getItemCount()
        {
            // Fifteen placeholders while no set is loaded. After that it is the live list's size,
            // which can be 0.
            return universalSlots != null ? visibleSlots.size() : emptySlots.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            if(universalSlots != null)
            {
                final Slot slot = SlotsFragment.this.getSlotAt(position);
                // 0 for a position past the end, which onCreateViewHolder turns into the empty
                // fallback.
                return slot != null ? slot.getTemplate().hashCode() : 0;
            }

            return "EmptySlot".hashCode();
        }

        @Nullable
        public Slot getSlotAt(int position)
        {
            // Before a set is loaded, positions index the placeholder list.
            return universalSlots != null ? SlotsFragment.this.getSlotAt(position) : emptySlots.get(position);
        }

        private final AuctionSlotView.OnSlotEventListener auctionSlotListener = new AuctionSlotView.OnSlotEventListener()
        {
            @Override
            public void onSlotClicked(@NonNull AuctionSlot slot)
            {
                openLot(slot);
            }

            @Override
            public void onBidButtonTapped(@NonNull View anchorView, @NonNull AuctionSlot slot)
            {
                // Taps are ignored in monkey test mode and for anything other than an auction
                // slot.
                if(slot == null || !"AuctionSlot".equals(slot.getTemplate()) || SharedPreferencesUtil.isMonkeyEnabled())
                {
                    return;
                }

                final long lotId = slot.getLotId();
                final int slotPos = indexOfSlot(slot);
                final BidButtonElement bidButton = slot.getBidButton();
                String state = bidButton.getState();

                // A lot already bid on goes straight to "confirm", so this tap posts another bid.
                // Otherwise, users flagged for a bid warning see the confirmation popup.
                if(bidLotIds.contains(lotId))
                {
                    state = "confirm";
                    Timber.i("Bid Confirmed: %d", lotId);
                }
                else
                {
                    User user = UserManager.getCurrentUser();

                    if(user != null && user.getNeedsBidWarning())
                    {
                        showBidConfirmation(slot, anchorView);
                    }

                    Timber.i("Confirming Bid: %d", lotId);
                }

                // Two taps complete a bid. An "enabled" tap moves the button to "confirm". A
                // "confirm" tap moves it to "waiting", posts the bid, stores the request hash in
                // pendingSlots and remembers the lot. Other states change nothing.
                switch(state)
                {
                    case "enabled":
                        Timber.d("SLOTS - [SlotAdapter#onClick] Confirming bid of " + bidButton.getAmount() + " for " + slot.getId());
                        bidButton.setState("confirm");
                        bidButton.setPulse(false);
                        slotAdapter.notifyItemChanged(slotPos);
                        break;

                    case "confirm":
                        Timber.d("SLOTS - [SlotAdapter#onClick] Bidding " + bidButton.getAmount() + " for " + slot.getId());
                        bidButton.setState("waiting");
                        bidButton.setPulse(false);
                        slotAdapter.notifyItemChanged(slotPos);

                        THInsightsManager.instance.onBid(slot.getLotId(), buildBidAnalytics(slot, "auction_slot"));

                        UUID newUUID = serviceManager.postBid(String.valueOf(lotId), String.valueOf(bidButton.getAmount()), true);
                        pendingSlots.put(newUUID.toString().hashCode(), slot);
                        bidLotIds.add(lotId);
                        trackBid(slot, "live_now");
                        dismissBidConfirmation();
                        break;
                }

                // Every tap that passes the guard pins the slot when the experiment is on.
                showPinnedSlot(slot, true, true);
                EventBus.getDefault().post(new OnCloseHatWelcome());
            }

            @Override
            public void onSlotAttached(AuctionSlot slot)
            {
                // Closed auctions never subscribe. Open ones subscribe to their lot channel and
                // re-request their state when they were flagged for fetching.
                if(slot.isClosed())
                {
                    return;
                }

                final String prefix = universalSlots.getLotChannelPrefix();
                final boolean shouldReRequest = slot.getNeedsFetchingFromPubNub();
                getServiceBinder().subscribe(prefix + slot.getLotId(), shouldReRequest);
            }

            @Override
            public void onSlotDetached(AuctionSlot slot)
            {
                final BidButtonElement bidButton = slot.getBidButton();

                // Slots the user is involved with keep their lot subscription after leaving the
                // screen: won, already bid on, or with a button in a winning, confirm or waiting
                // state.
                final boolean isBidded = slot.isWin() || bidLotIds.contains(slot.getLotId()) || "winning".equalsIgnoreCase(bidButton.getState()) || "confirm".equalsIgnoreCase(bidButton.getState()) || "waiting".equalsIgnoreCase(bidButton.getState());

                if(isBidded)
                {
                    return;
                }

                if(universalSlots != null)
                {
                    final String prefix = universalSlots.getLotChannelPrefix();
                    getServiceBinder().unsubscribe(prefix + slot.getLotId());
                }

                // If we have requested & is not a closed slot: mark it for re-fetching.
                if(!slot.getNeedsFetchingFromPubNub() && !slot.isClosed())
                {
                    slot.setNeedsFetchingFromPubNub(true);
                }
            }

            @Override
            public void onOutbidExpired(@NonNull AuctionSlot slot)
            {
                int position = indexOfSlot(slot);
                slotAdapter.notifyItemChanged(position);
            }

            @Override
            public void onReminderSet(@NonNull AuctionSlot slot)
            {
                // Sets the reminder on the server and in the filtered lots, then pins the slot.
                addReminder(slot, THAnalyticsView.LIVE_NOW.getView(), THAnalyticsSource.AUCTION_SLOT.getSource());
                showPinnedSlot(slot, true, true);
            }

            @Override
            public void onReminderCleared(@NonNull AuctionSlot slot)
            {
                removeReminder(slot);
                removePinnedSlot(slot);
            }
        };

        /**
         * Tracks dragging for bind decisions and closes the bid popup once it touches the top or
         * bottom edge of the list.
         */
        public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
        {
            private final Rect mBounds = new Rect();
            private final int[] tempLoc = new int[2];

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                switch(newState)
                {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Only idle and dragging change the flag. Settling after a fling leaves it
                        // as it was.
                        isScrolling = false;
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        isScrolling = true;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                if(bidConfirmPopup != null)
                {
                    binding.slotsList.getGlobalVisibleRect(mBounds);

                    View popupView = bidConfirmPopup.getContentView();
                    popupView.getLocationOnScreen(tempLoc);

                    // Compares the popup's on-screen top, and top plus height, with the list's
                    // visible bounds.
                    if(tempLoc[1] <= mBounds.top || tempLoc[1] + bidConfirmPopup.getHeight() >= mBounds.bottom)
                    {
                        dismissBidConfirmation();
                    }
                }
            }
        };

        private final UpcomingSlotView.OnSlotEventListener upcomingSlotListener = new UpcomingSlotView.OnSlotEventListener()
        {
            @Override
            public void onSlotClick(@NonNull UpcomingSlot slot)
            {
                openLot(slot);
            }

            @Override
            public void onAddReminder(@NonNull UpcomingSlot slot)
            {
               addReminder(slot, THAnalyticsView.LIVE_NOW.getView(), THAnalyticsSource.UPCOMING_SLOT.getSource());
            }

            @Override
            public void onRemoveReminder(@NonNull UpcomingSlot slot)
            {
               removeReminder(slot);
            }
        };

        /**
         * Returns false and reports when the slot is not listed, so callers can fall back to
         * opening the lot.
         */
        public boolean scrollToSlot(LotSlot slot, boolean flashHighlight)
        {
            final SlotSmoothScroller smoothScroller = new SlotSmoothScroller(SlotsFragment.this.getActivity(), slot, flashHighlight);

            if(smoothScroller.getTargetPosition() < 0)
            {
                AnalyticsUtil.logException(UniversalSlotsException.createOnce("Failed to find slot " + slot.getId() + " before starting smooth scrolling"));

                return false;
            }

            layoutManager.startSmoothScroll(smoothScroller);
            return true;
        }

        /**
         * Rebinds each listed position, skipping NO_POSITION. notifyVisibleUpdated below does the
         * same.
         */
        private void notifyVisibleChanged(Set<Integer> visiblePositions)
        {
            for(Integer pos : visiblePositions)
            {
                if(pos == RecyclerView.NO_POSITION)
                {
                    continue;
                }

                notifyItemChanged(pos);
            }
        }

        private void notifyVisibleUpdated(Set<Integer> visiblePositions)
        {
            for(Integer pos : visiblePositions)
            {
                if(pos == RecyclerView.NO_POSITION)
                {
                    continue;
                }

                notifyItemChanged(pos);
            }
        }

        private void openLot(@NonNull LotSlot slot)
        {
            // Does nothing before a set is loaded, since the intent needs its channel and groups.
            if(universalSlots == null)
            {
                return;
            }

            trackLotView(slot);

            final boolean shouldUseChannelPrefix = AssetManager.INSTANCE.isExperimentEnabled("channel_per_lot");
            // Under per-lot channels, the lot screen listens on the lot's own channel instead of
            // the shared one.
            String channel = shouldUseChannelPrefix ? universalSlots.getLotChannelPrefix() + slot.getLotId() : universalSlots.getChannel();
            HashMap<String, Object> analytics = buildBidAnalytics(slot, THAnalyticsSource.AUCTION_SLOT.getSource());
            Intent intent = LotActivity.createSlotIntent(getContext(), channel, slot.getLotId(), slot, universalSlots.getOverrideGroups(), universalSlots.getParameterKey(), THAnalyticsSource.AUCTION_SLOT.getSource(), analytics);
            ActivityCompat.startActivity(getActivity(), intent, null);
            EventBus.getDefault().post(new OnCloseHatWelcome());
        }

        private void addReminder(@NonNull LotSlot slot, @NonNull String view, @NonNull String source)
        {
            // Posts the alert to the server and marks the lot as reminded locally, creating a
            // FilteredLot if none exists. Later checks that read the map then treat the lot as
            // reminded.
            FilteredLot filteredLot = universalSlots.getFilteredLotsMap().get(slot.getLotId());

            serviceManager.postLotAlert(slot.getLotId(), slot.getProductParentId(), view, source);

            if(filteredLot == null)
            {
                filteredLot = new FilteredLot(slot.getLotId(), true, null);
                universalSlots.getFilteredLotsMap().put(slot.getLotId(), filteredLot);
            }
            else
            {
                filteredLot.setReminder(true);
            }
        }

        private void removeReminder(@NonNull LotSlot slot)
        {
            // Deletes the server alert and clears the local reminder flag. The lot stays in the
            // map.
            final FilteredLot filteredLot = universalSlots.getFilteredLotsMap().get(slot.getLotId());

            serviceManager.deleteLotAlert(slot.getLotId());

            if(filteredLot != null)
            {
                filteredLot.setReminder(false);
            }
        }
    }

    //region Pinned
    private static class PinnedSlot extends RecyclerView.ViewHolder
    {
        private PinAuctionSlotView slotView;

        private PinnedSlot(PinAuctionSlotView itemView)
        {
            super(itemView);
            this.slotView = itemView;
        }
    }

    private class PinAuctionAdapter extends RecyclerView.Adapter<PinnedSlot>
    {
        @Override
        public PinnedSlot onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater from = LayoutInflater.from(parent.getContext());
            PinAuctionSlotView view;
            view = (PinAuctionSlotView) from.inflate(R.layout.slot_auction_pinned, parent, false);
            return new PinnedSlot(view);
        }


        @Override
        public void onBindViewHolder(PinnedSlot holder, int position)
        {
            AuctionSlot slot = pinnedAuctionSlots.get(position);
            Map<Long, FilteredLot> filteredLots = universalSlots != null ? universalSlots.getFilteredLotsMap() : null;

            // The tag carries the slot, so the click handler can find it from the view alone.
            holder.slotView.setTag(slot);
            holder.slotView.bind(slot, filteredLots);
            holder.slotView.setOnClickListener(this::onPinnedSlotClick);
        }

        private void onPinnedSlotClick(View view)
        {
            showSlotDetails((AuctionSlot) view.getTag());
        }

        @Override
        public int getItemCount()
        {
            return pinnedAuctionSlots.size();
        }

        @Override
        public void onViewRecycled(PinnedSlot holder)
        {
            holder.slotView.reset();
        }

        private void showSlotDetails(AuctionSlot auctionSlot)
        {
            final long lotId = auctionSlot.getLotId();
            final Rect rect = new Rect();
            binding.pinnedAuctionsList.getGlobalVisibleRect(rect);
            // Channel selection: the lot's own channel under the per-lot experiment, the shared
            // channel otherwise, and lastChannel when no set is loaded.
            final String channel = universalSlots != null ? AssetManager.INSTANCE.isExperimentEnabled("channel_per_lot") ? universalSlots.getLotChannelPrefix() + lotId : universalSlots.getChannel() : lastChannel;
            HashMap<String, Object> analytics = buildBidAnalytics(auctionSlot, "pinned_slot");
            // The bottom of the pinned list's visible rectangle is passed to the details dialog
            // along with the bid analytics.
            PinSlotDetailsDialogFragment.Companion.newInstance(channel, auctionSlot, universalSlots.getOverrideGroups(), "pinned_slot", universalSlots.getParameterKey(), rect.bottom, analytics).show(getChildFragmentManager(), PinSlotDetailsDialogFragment.Companion.getClassName());
        }
    }

    private void showPinnedSlot(@NonNull AuctionSlot slot, boolean animate, boolean shouldInsert)
    {
        // Applies only under the pinned-auctions experiment. The contains check, which uses
        // equals, keeps a slot from being pinned twice.
        if(!AssetManager.INSTANCE.isExperimentEnabled("pinned_auctions") || pinnedAuctionSlots.contains(slot))
        {
            return;
        }

        pinnedAuctionSlots.add(0, slot);

        // Pass shouldInsert false during a bulk rebuild that ends with notifyDataSetChanged.
        // Otherwise the insert is animated and the list scrolls to the new first item.
        if(shouldInsert)
        {
            pinAdapter.notifyItemInserted(0);
            binding.pinnedAuctionsList.smoothScrollToPosition(0);
        }

        binding.pinnedAuctionsList.setVisibility(pinnedAuctionSlots.isEmpty() ? View.GONE : View.VISIBLE);

        // When the first slot is pinned from a user action, the grid also scrolls to that slot
        // without a highlight.
        if(animate && pinnedAuctionSlots.size() == 1)
        {
            handler.post(new ScrollRunnable(slot.getLotId(), slot, getActivity(), slotAdapter, false));
        }
    }

    private void removePinnedSlot(@NonNull AuctionSlot slot)
    {
        // Removes the slot if it is pinned and hides the pinned list once it is empty.
        int position = pinnedAuctionSlots.indexOf(slot);

        if(position != -1)
        {
            pinnedAuctionSlots.remove(position);
            pinAdapter.notifyItemRemoved(position);
        }

        binding.pinnedAuctionsList.setVisibility(pinnedAuctionSlots.isEmpty() ? View.GONE : View.VISIBLE);
    }
    //endregion
}
