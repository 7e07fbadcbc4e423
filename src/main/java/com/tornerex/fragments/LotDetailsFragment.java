/*
 * Shows one lot's images, condition and material badges, description, seller card and two
 * recommendation card lists, with either a static details panel or a live bidding panel. The panel
 * is chosen once per view by whether a slot was passed in. Arguments are read in onCreate,
 * onResume asks for the lot details, and onServiceStarted routes each response by its code, with
 * bindLot filling the views and firing the follow-up requests. Broadcasts reaching onReceive edit
 * the shared slot in place and redraw it. Bid clicks move the slot's bid-button element from
 * Enabled to Confirm to Waiting before the bid is posted.
 */
package com.tornerex.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.activities.LotActivity;
import com.tornerex.activities.LotGalleryActivity;
import com.tornerex.activities.LotListPagerActivity;
import com.tornerex.activities.ReportThisItemActivity;
import com.tornerex.adapters.SourcedLotCardArrayAdapter;
import com.tornerex.adapters.ThumbnailListAdapter;
import com.tornerex.application.TornerexApplication;
import com.tornerex.assets.AssetManager;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.BasicAlertDialogFragmentFactory;
import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.impressions.ImpressionObject;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.model.slot.Element;
import com.tornerex.model.slot.Slot;
import com.tornerex.model.slot.State;
import com.tornerex.models.BidConfirmation;
import com.tornerex.models.Condition;
import com.tornerex.models.Lot;
import com.tornerex.models.Material;
import com.tornerex.models.RelatedProducts;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.services.pubnub.PubNubService;
import com.tornerex.services.rest.RestService;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.transformation.RoundedTransformation;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.widget.slot.LotDetailSlotView;
import com.tornerex.widgets.LotDescription;
import com.tornerex.widgets.LotDetailsView;
import com.tornerex.widgets.LotRelatedProductsView;
import com.tornerex.widgets.LotSimilarProductsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Displays details of a lot
 */
public class LotDetailsFragment extends PubNubBoundFragment {

    /**
     * Which card list is this fragment showing
     */
    public enum RecommendationType {
        /**
         * SIMILAR_LOTS selects the "similar-lots" alert source, while PEOPLE_ALSO_LIKE selects
         * "related-lots" and also the "related-lots" source used when a card is opened.
         */
        SIMILAR_LOTS,
        PEOPLE_ALSO_LIKE
    }

    /**
     * These keys are used in the arguments bundle; onSaveInstanceState writes SLOT and CHANNEL
     * back into it, so a recreated fragment sees the latest values.
     */
    private static final String CHANNEL = "channel";
    private static final String SLOT = "slot";
    private static final String LOT_ID = "lot_id";
    private static final String LOT = "lot";
    private static final String VIEW_SOURCE = "view_source";
    private static final String LOT_POSITION = "lot_image_view_pager_position";
    /**
     * CURRENT_ITEM and REQUEST_CODE are the saved-state keys that onCreate reads back when a saved
     * bundle exists.
     */
    public static final String CURRENT_ITEM = "current_item";
    public static final String REQUEST_CODE = "request_code";
    /**
     * newInstance never sets this key, so getBoolean yields false unless a caller adds it to the
     * arguments itself.
     */
    public static final String PERFORMANCE_CATALOG = "performance_catalog";

    @InjectView(R.id.sv_lot_container) ScrollView mScrollView;
    @InjectView(R.id.content_loading_progress_spinner) ProgressBar mSpinner;
    @InjectView(R.id.iv_lot) ImageView mLotImage;
    @InjectView(R.id.tv_condition_tag) TextView mLotConditionTag;
    @InjectView(R.id.iv_material_badge) ImageView mMaterialBadge;
    @InjectView(R.id.rv_thumbnail_list) RecyclerView mThumbnailList;
    @InjectView(R.id.tv_title) TextView mLotTitle;
    /**
     * Both panels are optional because only one is inflated from the stub in createView; after
     * injection exactly one of detailsView and slotView is non-null.
     */
    @Optional @InjectView(R.id.lot_details_view) LotDetailsView detailsView;
    @Optional @InjectView(R.id.lot_details_slot) LotDetailSlotView slotView;
    @InjectView(R.id.lot_description_view) LotDescription mLotDescriptionView;
    @InjectView(R.id.lot_related_products_view) LotRelatedProductsView mLotRelatedProductsView;
    @InjectView(R.id.lot_similar_products_view) LotSimilarProductsView mLotSimilarProducts;
    @InjectView(R.id.pb_lot_image) ProgressBar mProgressBar;

    /**
     * The stub is inflated in createView with a layout and inflated id chosen by whether a slot
     * exists.
     */
    ViewStub detailsViewStub;

    private String lotId;
    private Lot lot;
    /**
     * A null slot means the static details layout. onReceive also sets it to null when the auction
     * moves on to another lot.
     */
    private Slot slot;
    /**
     * Tags the gallery launch so onActivityResult can tell the gallery result apart from payment
     * results.
     */
    private int requestCode;

    private boolean titleSet = false;
    /**
     * Becomes true on the first placeBid. After that, a click in the Enabled state bids at once
     * and skips the Confirm step.
     */
    private boolean bidPending = false;
    private String channel;

    private String[] imageUrls;
    private String viewSource;
    private LotDetailsFragment.RelatedProductsListAdapter relatedAdapter;
    private LotDetailsFragment.RelatedProductsListAdapter similarAdapter;

    /**
     * bidFailurePending is set when a click finds no bid-button element and is cleared by the next
     * good click. bidFailed stays true once set, and onDestroy reports it.
     */
    private boolean bidFailurePending;
    private boolean bidFailed;

    /**
     * Index into imageUrls of the image being shown. It is package-visible and restored from the
     * arguments, saved state or the gallery result.
     */
    int currentImageIndex;

    /**
     * Once seller lots have loaded, bindLot stops asking for them again.
     */
    private List<Lot> sellerLots;

    private boolean performanceCatalog;

    /**
     * Bundles everything onCreate needs. Slot and lot may be null; lotId must not be, or onCreate
     * finishes the host activity.
     */
    public static LotDetailsFragment newInstance(String channel, Slot slot, Lot lot, String lotId, String viewSource, int lotImagePosition) {
        Bundle args = new Bundle();
        LotDetailsFragment fragment = new LotDetailsFragment();
        args.putInt(LOT_POSITION, lotImagePosition);
        args.putString(VIEW_SOURCE, viewSource);
        args.putString(CHANNEL, channel);
        args.putParcelable(SLOT, slot);
        args.putString(LOT_ID, lotId);
        args.putParcelable(LOT, lot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        lot = args.getParcelable(LOT);
        lotId = args.getString(LOT_ID);
        slot = args.getParcelable(SLOT);
        channel = args.getString(CHANNEL);
        viewSource = args.getString(VIEW_SOURCE);
        // With no saved state and no position argument, the first image (index 0) is shown.
        currentImageIndex = args.getInt(LOT_POSITION, 0);
        performanceCatalog = args.getBoolean(PERFORMANCE_CATALOG);
        // nextInt(65535) gives 0..65534, so the code falls in 1..65535. A saved value replaces it
        // below, so the gallery result still matches after recreation.
        requestCode = new Random().nextInt(65535) + 1;
        if (savedInstanceState != null) {
            currentImageIndex = savedInstanceState.getInt(CURRENT_ITEM);
            requestCode = savedInstanceState.getInt(REQUEST_CODE);
        }

        // A null lotId is logged as an exception and the host activity is asked to finish.
        if (lotId == null) {
            AnalyticsUtil.logException(
                    new IllegalArgumentException(
                            "The LotFragment cannot be started " +
                                    "with a null lotId."
                    )
            );
            getActivity().finish();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lot, container, false);

        detailsViewStub = (ViewStub) rootView.findViewById(R.id.vs_lot_details_container);

        // With a slot, the stub inflates the bidding layout under lot_details_slot, so slotView
        // binds and detailsView stays null. Otherwise the static layout binds detailsView. The log
        // lines only record the incoming bid-button state and element counts.
        if (slot != null) {
            AnalyticsUtil.log("Creating LotDetailsFragment WITH Slot");
            Element bidButton = slot.getElement("bid-button");

            if (bidButton == null) {
                AnalyticsUtil.log("UNEXPECTED - Incoming Slot with bidButton NULL. " +
                        "- #Elements: " + slot.getElements().size() +
                        " / #Overrides: " + slot.getOverrides().size());
            } else {
                AnalyticsUtil.log("Incoming Slot with bidButton#state: " +
                        bidButton.getState() +
                        " - #Elements: " + slot.getElements().size() +
                        " / #Overrides: " + slot.getOverrides().size());
            }
            detailsViewStub.setLayoutResource(R.layout.slot_lot_details_view);
            detailsViewStub.setInflatedId(R.id.lot_details_slot);
        } else {
            AnalyticsUtil.log("Creating LotDetailsFragment WITHOUT Slot");
            detailsViewStub.setLayoutResource(R.layout.lot_details_view);
            detailsViewStub.setInflatedId(R.id.lot_details_view);
        }

        // Inflation must happen here, before ButterKnife.inject in onViewCreated, or the @Optional
        // panel fields would find no view.
        detailsViewStub.inflate();

        // The toolbar belongs to the activity and may be absent, so the title is set only when it
        // is found.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.lotdetails_toolbar_title);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection runs only now, once the stub content exists; every injected field is null
        // before this point.
        ButterKnife.inject(this, view);

        LinearLayoutManager thumbnailListLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        // The thumbnails scroll horizontally and setHasFixedSize is set to true.
        mThumbnailList.setHasFixedSize(true);
        mThumbnailList.setLayoutManager(thumbnailListLayoutManager);
        if (slotView != null) {
            // Set slot.
            slotView.setSlot(slot);
        }

        mLotRelatedProductsView.setTitle(R.string.lot_related_products_title);
        mLotSimilarProducts.setTitle(R.string.lot_similar_products_title);

        // Setup transition names for lot image.
        ViewCompat.setTransitionName(mLotImage, "lot_details:image");
        ViewCompat.setTransitionName(mMaterialBadge, "lot_details:material");
        ViewCompat.setTransitionName(mLotConditionTag, "lot_details:condition");

        // A drawable cached under this key is shown at once and removed from the cache, so it is
        // used only once; loadImage replaces it later.
        Drawable cachedImage = (Drawable) TornerexApplication.getCache("lot_details:image");
        TornerexApplication.removeCache("lot_details:image");
        if (cachedImage != null) {
            mLotImage.setImageDrawable(cachedImage);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored when there is no slot. Both the single-slot and slot-list extras
        // are gathered, and only the first slot with a matching id is applied before returning.
        if (slot != null) {
            List<Slot> slots = new ArrayList<>();
            if (intent.hasExtra(PubNubService.EXTRA_SLOT)) {
                slots.add((Slot) intent.getParcelableExtra(PubNubService.EXTRA_SLOT));
            }
            if (intent.hasExtra(PubNubService.EXTRA_SLOTS)) {
                slots.addAll(intent.<Slot>getParcelableArrayListExtra(PubNubService.EXTRA_SLOTS));
            }

            for (Slot newSlot : slots) {
                if (slot.getSlotId().equals(newSlot.getSlotId())) {
                    // An update with no elements is dropped completely, before metadata or timing
                    // is touched.
                    if (newSlot.getElements().isEmpty()) {
                        return;
                    }
                    handleSlotUpdate(newSlot);

                    // update slot metadata and next message interval
                    slot.setMetadata(newSlot.getMetadata());
                    // Metadata and the next-message interval are copied before the element loop
                    // because timed bid buttons below take their wait from getNextMessageIn.
                    slot.setNextMessageIn(Integer.valueOf(newSlot.getNextMessageIn()));

                    for (Element nextElement : newSlot.getElements()) {
                        // Update bid button state
                        if ("bid-button".equals(nextElement.getId())) {
                            Element oldBidButton = slot.getElement("bid-button");

                            // If bid button element is for a different lot, then new auction is
                            // starting, kill element.
                            if (!String.valueOf(nextElement.getLotId()).equals(lotId)) {
                                AnalyticsUtil.log("Bidding for lot " + lotId + "ended...");
                                slot = null;
                                FragmentManager fm = getFragmentManager();
                                if (fm != null && !fm.g()) {
                                    fm.a()
                                            .b(R.id.container, newInstance(channel, slot, lot, lotId, viewSource, currentImageIndex))
                                            .c();
                                }
                                return;
                            }

                            // With no previous bid button, the new element is stored as is and a
                            // non-fatal is logged.
                            if (oldBidButton == null) {
                                slot.putElement(nextElement.getId(), nextElement);
                                AnalyticsUtil.logNonFatal(new RuntimeException("Received msg while Slot oldBidButton is NULL"));
                            } else if (
                                    // Current bid button is in confirm and the server hasn't
                                    // advanced state
                                    oldBidButton.getState() == State.Confirm &&
                                    nextElement.getTransition() == null &&
                                    // Confirm button matches bid amount (we don't want it to jump
                                    // forward if outbid before confirming).
                                    oldBidButton.getAmount().equals(nextElement.getAmount())
                                    ) {
                                // Keep the current element in place.

                                // Just update wait in case it was adjusted.
                                oldBidButton.setWait(nextElement.getWait());

                                // Just update pulse.
                                oldBidButton.setPulse(nextElement.isPulse());

                                // Just update base timer in case it was adjusted.
                                oldBidButton.setTimer(nextElement.getTimer());
                            } else {
                                // A higher amount arriving while the old button is in Confirm,
                                // Bidding or Waiting, with no transition, means the user was
                                // outbid. For example, old 20 and new 25: a copy holding the 25
                                // state gets timer "reset" and wait 2 and becomes the transition,
                                // and the shown element turns into a titled "OUTBID" element in
                                // the Outbid state.
                                if ((oldBidButton.getState() == State.Confirm ||
                                                oldBidButton.getState() == State.Bidding ||
                                                oldBidButton.getState() == State.Waiting) &&
                                        nextElement.getAmount().intValue() > oldBidButton.getAmount().intValue() &&
                                        nextElement.getTransition() == null) {
                                    Element transition = Element.copyElement(nextElement);
                                    // Put this outbid element's timer into a transition.
                                    transition.setTimer("reset");
                                    // Pause on this outbid state.
                                    transition.setWait(2);

                                    // Clear outbid state's timer & set title, state & transition.
                                    nextElement.setTimer((String) null);
                                    nextElement.setSubtitle((String) null);
                                    nextElement.setTitle("OUTBID");
                                    nextElement.setState(State.Outbid);
                                    nextElement.setTransition(transition);
                                }

                                // Every transition, whether built here or sent by the server, has
                                // startWaitUntil called before the element is stored.
                                if (nextElement.getTransition() != null) {
                                    nextElement.getTransition().startWaitUntil();
                                }

                                // If element has a timer update interval.
                                if (nextElement.getTimer() != null) {
                                    // Set wait to the slot's next message interval.
                                    nextElement.setWait(slot.getNextMessageIn());
                                }

                                // Apply new element to slot elements.
                                slot.putElement(nextElement.getId(), nextElement);
                            }
                        } else {
                            // Apply new element to slot elements.
                            slot.putElement(nextElement.getId(), nextElement);
                        }
                    }

                    // dispatch new slot
                    if (slotView == null) {
                        AnalyticsUtil.logNonFatal(new RuntimeException("NULL LotDetailSlotView"));
                    } else {
                        // Update slot view.
                        slotView.setSlot(slot);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Forwards the position to the similar-lots list; this needs the view to be injected.
     */
    public void setSimilarLotsPosition(int position) {
        mLotSimilarProducts.scrollToPosition(position);
    }

    // Activity is now created, safe to interact with it.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapters are created once per fragment instance and reattached when the view is
        // rebuilt. The fragment is passed as their response handler.
        if (relatedAdapter == null) {
            relatedAdapter = new RelatedProductsListAdapter((AppCompatActivity) getActivity(), this, RecommendationType.PEOPLE_ALSO_LIKE);
        }
        if (similarAdapter == null) {
            similarAdapter = new RelatedProductsListAdapter((AppCompatActivity) getActivity(), this, RecommendationType.SIMILAR_LOTS);
        }

        mLotRelatedProductsView.setAdapter(relatedAdapter);
        mLotSimilarProducts.setAdapter(similarAdapter);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Subscribing when the service connects covers the case where the channel was known before
        // binding. bindLot also subscribes for the slot layout.
        super.onServiceConnected(name, service);
        subscribeToChannel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Details are requested on every resume, and each response runs bindLot again.
        requestLotDetails();

        // Inside LotListPagerActivity, no impression is recorded and nothing is bound here;
        // binding then waits for the details response. Otherwise a viewSource containing "search"
        // records a "lot_search" impression, and anything else records "lot". lotId must parse as
        // a long.
        if (!(getActivity() instanceof LotListPagerActivity)) {
            BaseFragment.ImpressionDispatcher impressionDispatcher = createImpressionDispatcher();
            String type = viewSource.contains("search") ? "lot_search" : "lot";
            impressionDispatcher.addImpression(new ImpressionObject(System.currentTimeMillis(), Long.valueOf(lotId), type));
            scheduleImpressions(impressionDispatcher);

            bindLot();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Slot and channel go into the arguments rather than outState, so a slot cleared at
        // auction end stays cleared after recreation.
        Bundle args = getArguments();

        args.putParcelable(SLOT, slot);
        args.putString(CHANNEL, channel);
        outState.putInt(CURRENT_ITEM, currentImageIndex);
        outState.putInt(REQUEST_CODE, requestCode);
        super.onSaveInstanceState(outState);
    }

    // --- Private Helpers ---

    /**
     * Subscribe to the channel currently associated with this fragment.
     */
    private void subscribeToChannel() {
        // No subscription is made when the activity is not bound or the channel is empty. Any
        // exception from the binder is logged, not thrown.
        if (isActivityBound() && !TextUtils.isEmpty(channel)) {
            try {
                AnalyticsUtil.log("Subscribing to channel " + channel);
                getBinder().subscribe(channel);
            } catch (Exception e) {
                AnalyticsUtil.logException(e);
            }
        }
    }

    private void requestLotDetails() {
        // The returned id is tracked so onServiceStarted and onServiceError handle only this
        // fragment's requests.
        requestIds.add(serviceManager.getLotDetails(lotId, viewSource));
    }

    public void showProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * imageUrls must have been built by bindLot. An index at or past the end skips the image load
     * but still sets up the badges; for example, with 3 URLs and index 3 only the badges and tag
     * are updated.
     */
    final void loadImage() {
        if (imageUrls != null) {
            if (currentImageIndex < imageUrls.length) {
                // On API 19 and up, the request adds RoundedTransformation(10, 0) and passes the
                // current drawable into the chain. Older devices use a shorter chain with no
                // transformation.
                if (Build.VERSION.SDK_INT >= 19) {
                    showProgress();
                    Picasso.with(getActivity()).load(ImageUtils.getImageUrl(imageUrls[currentImageIndex]))
                            .a(R.dimen.lot_image_width, R.dimen.lot_image_height)
                            .transform(new RoundedTransformation(10, 0))
                            .a(ImageUtils.getBitmapConfig())
                            .f()
                            .a(mLotImage.getDrawable())
                            .e()
                            .into(mLotImage, new Callback() {
                                // Both callbacks hide the progress bar, so it clears whichever one
                                // fires.
                                @Override
                                public void a() {
                                    hideProgress();
                                }

                                @Override
                                public void b() {
                                    hideProgress();
                                }
                            });
                } else {
                    Picasso.with(getActivity()).load(ImageUtils.getImageUrl(imageUrls[currentImageIndex]))
                            .b()
                            .d()
                            .a(ImageUtils.getBitmapConfig())
                            .f()
                            .into(mLotImage, new Callback() {
                                @Override
                                public void a() {
                                    hideProgress();
                                }

                                @Override
                                public void b() {
                                    hideProgress();
                                }
                            });
                }
            }

            // The taxonomy values' string form is searched for "Supplies". A match with the
            // craft-supplies variant on shows the craft supplies badge; every other case uses the
            // lot's material badge.
            String taxonomy = null;
            if (lot.getTaxonomyValues() != null) {
                taxonomy = lot.getTaxonomyValues().toString();
            }

            if (taxonomy != null && taxonomy.contains("Supplies")) {
                if (AssetManager.getInstance().getVariants().isCraftSuppliesBadge()) {
                    mMaterialBadge.setVisibility(View.VISIBLE);
                    mMaterialBadge.setImageResource(R.drawable.craft_supplies);
                } else {
                    Material.setupMaterialBadge(mMaterialBadge, lot.getProductMaterial(), false);
                }
            } else {
                Material.setupMaterialBadge(mMaterialBadge, lot.getProductMaterial(), false);
            }

            Condition.setupConditionTag(getActivity(), mLotConditionTag, lot.getCondition());
        } else {
            // Reached when loadImage runs before any lot has been bound.
            AnalyticsUtil.logException(new RuntimeException("mImageUrls is null."));
        }
    }

    @Override
    public void onServiceStarted(UUID requestId, String code, Parcelable object) {
        // Responses for ids this fragment did not request are ignored, except buy-now below.
        // Removing the id means a repeated response is ignored.
        if (requestIds.contains(requestId)) {
            requestIds.remove(requestId);
            switch (code) {
                case "get_lot_details":
                    // Replacing the lot and binding again also re-issues the related-products
                    // request and, if not yet loaded, the seller-lots request.
                    lot = (Lot) object;
                    bindLot();
                    break;
                case "post_lot_alert":
                    // After a successful alert change, the count is adjusted locally by one in
                    // either direction and the static panel is rebound; no reload is done.
                    AnalyticsUtil.trackAlertSet(viewSource + "-lot-modal");
                    lot.setAlert(true);
                    lot.setAlertsCount(lot.getAlertsCount() + 1);
                    detailsView.bindLot(lot, viewSource);
                    break;
                case "post_lot_alert_destroy":
                    lot.setAlert(false);
                    lot.setAlertsCount(lot.getAlertsCount() - 1);
                    detailsView.bindLot(lot, viewSource);
                    break;
                case "post_bid":
                    // A successful bid tracks the lot named by the current bid-button element, if
                    // any.
                    final Element bid = slot == null ? null : slot.getElement("bid-button");
                    if (bid != null) {
                        trackLot(Long.valueOf(bid.getLotId()));
                    }
                    break;
                case "get_upcoming_lots":
                    // The lots are fetched by request id. The first three (or fewer, if the list
                    // is shorter) lose their buy-now price before reaching the similar adapter,
                    // and the list is shown only when the similar-lots variant is on.
                    List<Lot> lots = RestService.getLots(requestId);
                    if (lots != null) {
                        for (int i = 0; i < 3 && i < lots.size(); ++i) {
                            lots.get(i).setBuyNowPrice(null);
                        }

                        similarAdapter.addLots(lots, viewSource);
                        if (AssetManager.getInstance().getVariants().isSimilarLots()) {
                            mLotSimilarProducts.show();
                        }
                    } else {
                        AnalyticsUtil.logNonFatal(new RuntimeException("List of upcoming lots came back as a null"));
                    }
                    break;
                case "get_related_products":
                    final RelatedProducts relatedProducts = (RelatedProducts) object;

                    // Null results add nothing, but updateVisibility still runs so the section
                    // reflects the adapter contents.
                    if (relatedProducts != null && relatedProducts.getResults() != null) {
                        relatedAdapter.addLots(relatedProducts.getResults(), viewSource);
                    }

                    mLotRelatedProductsView.updateVisibility();
                    break;
                case "get_more_lots_from_seller":
                    // Seller lots come through the application cache keyed by the request id
                    // string. The entry is removed after it is read.
                    final Object stuff = TornerexApplication.getCache(requestId.toString());
                    sellerLots = (ArrayList<Lot>) stuff;
                    TornerexApplication.removeCache(requestId.toString());
                    if (sellerLots != null) {
                        mLotDescriptionView.getSellerCard().setSellerLots(sellerLots);
                    }
                    break;
                case "post_buy_now_step_now":
                    startPayment((Invoice) object);
                    break;
            }
        } else {
            // A buy-now response starts payment even when its id is not tracked by this fragment.
            if (code.equalsIgnoreCase("post_buy_now_step_now")) {
                startPayment((Invoice) object);
            }
        }
    }

    private void startPayment(Invoice invoice) {
        // Dismisses the non-cancelable progress dialog opened in onBuyNowClicked before handing
        // over to payment.
        DialogUtils.dismissDialog(getFragmentManager(), ProgressDialogFragment.className);
        PaymentsUtil.startPayment(getActivity(), invoice, "Buy Now");
    }

    @Override
    public void onServiceError(UUID requestId, String code, Parcelable errorResponse) {
        // Errors for untracked ids are ignored, and codes not listed fall through to the base
        // class.
        if (requestIds.contains(requestId)) {
            requestIds.remove(requestId);
            switch (code) {
                case "get_lot_details":
                    Logger.e("Server call on lot detail page failed.");
                    Toast.makeText(getActivity(), R.string.error_message_lot_cannot_start, Toast.LENGTH_SHORT).show();
                    break;
                case "post_lot_alert_destroy":
                    Logger.e("Server call on deleting alert failed.");
                    Toast.makeText(getActivity(), R.string.error_message_deleting_alert, Toast.LENGTH_SHORT).show();
                    // Refreshing the alert button after a failed alert call lets the panel show
                    // the unchanged alert state again.
                    detailsView.refreshAlertButton();
                    break;
                case "post_lot_alert":
                    Logger.e("Server call on posting alert failed.");
                    Toast.makeText(getActivity(), R.string.error_message_posting_alert, Toast.LENGTH_SHORT).show();
                    detailsView.refreshAlertButton();
                    break;
                case "post_bid":
                    // A BidConfirmation error means the server wants explicit confirmation. The
                    // positive button reposts the same lot and amount with the flag set to true,
                    // and the other buttons do nothing.
                    if (errorResponse instanceof BidConfirmation) {
                        final BidConfirmation bidConfirmation = (BidConfirmation) errorResponse;
                        // Display bid confirmation
                        AlertDialogFragment.builderWithText(
                                getString(R.string.bodp_dialog_title),
                                bidConfirmation.getConfirmation())
                                .setNegativeBtnText(getString(R.string.successful_bids_dialog_negative))
                                .setPositiveBtnText(getString(R.string.successful_bids_dialog_positive))
                                .show(getChildFragmentManager(), AlertDialogFragment.CLASS_NAME)
                                .setListener(new AlertDialogFragment.AlertDialogListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        requestIds.add(serviceManager.postBid(bidConfirmation.getLotId(), bidConfirmation.getAmount(), true));
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }

                                    @Override
                                    public void onNeutralClick() {

                                    }
                                });
                    } else {
                        // Any other bid error is handled by handleBidError with the current slot.
                        ErrorResponse response = (ErrorResponse) errorResponse;
                        handleBidError(slot, response);
                    }
                    break;
                case "get_related_products":
                    // When related products fail, that section is hidden; when seller lots fail,
                    // only the seller card's lot strip is hidden.
                    mLotRelatedProductsView.setVisibility(View.GONE);
                    break;
                case "get_more_lots_from_seller":
                    mLotDescriptionView.getSellerCard().getSellerLotContainer().setVisibility(View.GONE);
                    break;
                case "post_buy_now_step_now":
                    DialogUtils.dismissDialog(getFragmentManager(), ProgressDialogFragment.className);
                    break;
                default:
                    super.onServiceError(requestId, code, errorResponse);
                    break;
            }
        }
    }

    @Override
    protected void handleBidError(Slot newSlot, ErrorResponse error) {
        // After the base handling, the slot view is redrawn from the current slot; this needs the
        // slot layout to be inflated.
        super.handleBidError(newSlot, error);
        slotView.setSlot(slot);
    }

    /**
     * Does nothing until a lot is known. Each call fills the text views and panels, requests
     * related products again, and requests seller lots only while none are loaded and the lot has
     * a user id.
     */
    private void bindLot() {
        if (lot != null) {
            mLotTitle.setText(lot.getTitle());
            mLotDescriptionView.bindLot(lot, viewSource);
            mLotRelatedProductsView.bindLot(lot, viewSource);
            if (detailsView != null) {
                detailsView.bindLot(lot, viewSource);
            }

            requestIds.add(serviceManager.getRelatedProducts(lot.getId(), "lot_details"));
            if (sellerLots == null && !TextUtils.isEmpty(lot.getUserId())) {
                mLotDescriptionView.setContext(this);
                requestIds.add(serviceManager.getMoreLotsFromSeller(lot.getUserId()));
            }

            List<String> urlList = lot.getImageUrls();
            // imageUrls must be built before the thumbnail adapter and loadImage, which both read
            // it. Picking a thumbnail sets the index and reloads the main image.
            imageUrls = urlList.toArray(new String[urlList.size()]);

            ThumbnailListAdapter thumbnailListAdapter = new ThumbnailListAdapter(getActivity(), imageUrls, new ThumbnailListAdapter.ThumbnailListAdapterListener() {
                @Override
                public void onThumbnailSelected(int position) {
                    currentImageIndex = position;
                    loadImage();
                }
            }, currentImageIndex);

            mThumbnailList.setAdapter(thumbnailListAdapter);

            loadImage();

            // The content is shown before the auction-dependent sections are decided.
            showContent();

            if (titleSet) {
                getActivity().setTitle(lot.getTitle());
            }

            // Load upcoming lots from auction
            if (lot.getAuctionId() != null) {
                // Load similar lots in auction.
                if (AssetManager.getInstance().getVariants().isGoToAuction()) {
                    requestIds.add(serviceManager.getUpcomingLots(lot.getAuctionId()));
                }
                mLotSimilarProducts.setVisibility(
                        AssetManager.getInstance().getVariants().isSimilarLots() ? View.VISIBLE : View.GONE
                );
            } else {
                mLotSimilarProducts.setVisibility(View.GONE);
            }

            // A null detailsView means the slot layout is shown, so live updates are needed and
            // the channel is subscribed.
            if (detailsView == null) {
                // The slot view is shown, so subscribe to the channel.
                subscribeToChannel();
            }
        }
    }

    private void showContent() {
        // The scroll view is shown and the spinner set to INVISIBLE, not GONE.
        mScrollView.setVisibility(View.VISIBLE);
        mSpinner.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected views so they are not held after the view is destroyed.
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bidFailed never resets, so any failed click during the fragment's life is reported once
        // here.
        if (bidFailed) {
            AnalyticsUtil.logNonFatal(new RuntimeException("BidButton Failures"));
        }
    }


    /**
     * Place a bid on this lot.
     */
    @Optional
    @OnClick(R.id.btn_bid)
    public void onBidButtonClicked() {
        // A blocked action ignores the click before any state changes.
        if (SharedPreferencesUtil.isActionBlocked()) {
            return;
        }

        Element bidButton = slot.getElement("bid-button");
        // A click with no bid-button element only records the failure. The next click that finds
        // one logs the recovery and leaves bidFailed set.
        if (bidButton == null) {
            bidFailed = true;
            bidFailurePending = true;
            AnalyticsUtil.log("BidButton click failed due to NULL element");
            return;
        } else {
            trackLot(Long.valueOf(bidButton.getLotId()));

            if (bidFailurePending) {
                bidFailed = true;
                bidFailurePending = false;
                AnalyticsUtil.log("RECOVERED BidButton from previous failed click");
            }

            // Only Enabled and Confirm react. In Enabled, an advance bid keyed by the logged-in
            // user's id shows the invalid-bid dialog and stops. Otherwise the first bid switches
            // to Confirm for a second tap, while later Enabled clicks, once bidPending is set, bid
            // at once.
            switch (bidButton.getState()) {
                case Enabled:
                    // If user has an invalid advance bid, display dialog.
                    Map<String, Integer> userAdvanceBids = bidButton.getAdvanceBidsByUser();
                    if (userAdvanceBids != null && userAdvanceBids.size() > 0) {
                        for (Map.Entry<String, Integer> entry : userAdvanceBids.entrySet()) {
                            if (entry.getKey().equals(LoggedInUtils.getUserId())) {
                                AlertDialogFragment.Builder dialogBuilder = AlertDialogFragment.builderWithText(
                                        getString(R.string.advance_bid_invalid_bid_dialog_title),
                                        getString(R.string.advance_bid_invalid_bid_dialog_message)
                                );
                                dialogBuilder.setPositiveBtnTextResId(R.string.advance_bid_invalid_bid_dialog_positive);
                                dialogBuilder.show(getChildFragmentManager(), "invalid bid");
                                return;
                            }
                        }
                    }

                    if (!bidPending) {
                        bidButton.setState(State.Confirm);
                        slotView.setSlot(slot);
                    } else {
                        placeBid(bidButton);
                    }
                    break;

                case Confirm:
                    placeBid(bidButton);
                    break;

            }
        }
    }

    private void placeBid(Element bidButton) {
        // The button is shown as Waiting before the request goes out. The false flag marks an
        // unconfirmed bid; the server confirmation path reposts with true.
        bidPending = true;
        bidButton.setState(State.Waiting);
        slotView.setSlot(slot);
        requestIds.add(serviceManager.postBid(String.valueOf(bidButton.getLotId()), bidButton.getAmount().toString(), false));
    }

    @Optional
    @OnClick(R.id.rb_repost)
    public void onUnusedClick() {
        if (SharedPreferencesUtil.isActionBlocked()) {
            return;
        }
    }

    @Optional
    @OnClick(R.id.rb_alert)
    public void onAlertClicked() {
        // The lot's current alert flag decides delete versus create. The lot's alert fields are
        // changed only when the server replies, in onServiceStarted.
        if (SharedPreferencesUtil.isActionBlocked()) {
            return;
        }
        if (lot.hasAlert()) {
            AnalyticsUtil.log("LotFragment: destroy alert: " + lotId);
            requestIds.add(serviceManager.deleteAlert(lotId));
        } else {
            AnalyticsUtil.log("LotFragment: set alert: " + lotId);
            AnalyticsUtil.trackAlertAttempt(viewSource + "-lot-modal");
            requestIds.add(serviceManager.postAlert(lotId, "lot-modal", AnalyticsUtil.AlertEventSource.fromViewSource(viewSource), performanceCatalog));
        }
    }

    @Optional
    @OnClick(R.id.rb_buy_it_now)
    public void onBuyNowClicked() {
        // Buy-now opens a non-cancelable progress dialog and posts the request; startPayment
        // dismisses it on success, as does the buy-now error case. If the lot cannot be bought now
        // or actions are blocked, the conditions dialog is shown with its default message.
        if (lot.canBuyNow() && !SharedPreferencesUtil.isActionBlocked()) {
            ProgressDialogFragment.builderWithResId(R.string.buy_now_processing)
                    .setCancelable(false)
                    .show(getActivity().getSupportFragmentManager(), ProgressDialogFragment.className);

            requestIds.add(serviceManager.postBuyNow(lotId, viewSource));

        } else {
            showDialog(null);
        }
    }

    @OnClick(R.id.iv_lot)
    public void onLotImageClicked() {
        if (!getActivity().isFinishing()) {
            // The current drawable is cached under "galley:image" for the gallery. A null drawable
            // is only logged and the gallery still opens.
            if (mLotImage.getDrawable() != null) {
                TornerexApplication.putCache("galley:image", mLotImage.getDrawable());

            } else {
                AnalyticsUtil.logWarning("Aborting - adding a null image to the cache");
            }
            // The image and thumbnail list are paired with the "galley:image" and
            // "gallery:thumbnails" transition names. The stored requestCode tags the launch so
            // onActivityResult can recognise the gallery result.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), new Pair<View, String>(mLotImage, "galley:image"), new Pair<View, String>(mThumbnailList, "gallery:thumbnails"));

            Intent intent = LotGalleryActivity.newIntent(getActivity(), getActivity().getTitle().toString(), lotId, new ArrayList<>(Arrays.asList(imageUrls)), currentImageIndex);
            ActivityCompat.startActivityForResult(getActivity(), intent, requestCode, options.toBundle());
        }
    }

    private void showDialog(String message) {
        // A null or empty message falls back to the default text, which includes the lot title.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.buy_now_conditions_cannot_be_met_message, lot.getTitle());
        }

        BasicAlertDialogFragmentFactory.createSimple(getString(R.string.buy_now_conditions_cannot_be_met_title), message)
                .show(getFragmentManager());
    }

    @OnClick(R.id.tv_report_item)
    public void onReportItemClicked() {
        // Opens the report screen for this lot id.
        startActivity(ReportThisItemActivity.createIntent(getActivity(), lotId));
    }

    @Override
    public void onPositiveClick(int id, DialogInterface dialog, int which, Bundle extras) {
        // For dialog id 1002, a positive answer stores acceptance before dismissing; the negative
        // answer only dismisses. Other ids are ignored.
        switch (id) {
            case 1002:
                SharedPreferencesUtil.setDialogAccepted(true);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeClick(int id, DialogInterface dialog, int which, Bundle extras) {
        switch (id) {
            case 1002:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 21 with data updates the index from the gallery extra, defaulting to 0,
        // and reloads the image. Results with any other request code go to payment handling.
        if (requestCode == this.requestCode) {
            switch (resultCode) {
                case 21:
                    if (data != null) {
                        currentImageIndex = data.getIntExtra(LotGalleryActivity.EXTRA_CURRENT_IMAGE, 0);
                        loadImage();
                    }
                    break;
            }
        } else {
            PaymentsUtil.onActivityResult(getChildFragmentManager(), requestCode, resultCode, data);
        }
    }

    /**
     * Used for the Similar only Products lists.
     */
    public static class RelatedProductsListAdapter extends SourcedLotCardArrayAdapter {
        /**
         * Fixed per adapter; it picks the source strings used when a card is opened and when its
         * alert is toggled.
         */
        private LotDetailsFragment.RecommendationType recommendationType;

        public RelatedProductsListAdapter(final AppCompatActivity activity,
                                          final RestServiceManager.ServiceResponseHandler responseHandler,
                                          final LotDetailsFragment.RecommendationType type) {
            super(activity, responseHandler);
            recommendationType = type;
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.peopleview;
        }

        @Override
        public void onReminderClick(final ILotCardView lotCardView,
                                    final Lot lot) {
            // Opening a card in LotActivity starts a new lot screen with no slot and image
            // position 0, then finishes the current one. In LotListPagerActivity the pager opens
            // it instead, and nothing happens for other hosts or a finishing activity.
            final Activity activity = getActivity();
            String src;
            if (recommendationType == RecommendationType.PEOPLE_ALSO_LIKE) {
                src = "related-lots";
            } else {
                src = getSource(lot);
            }

            if (activity != null && !activity.isFinishing()) {
                // Open the lot that was clicked.
                if (activity instanceof LotActivity) {
                    LotActivity.startLot(
                            activity,
                            null, // slot,
                            lot.getId(),
                            lot.getTitle().toString(),
                            src,
                            0,
                            false
                    );
                    activity.finish();
                } else if (activity instanceof LotListPagerActivity) {
                    ((LotListPagerActivity)getActivity()).openLot(lot, src);
                }
            }
        }
        @Override
        public void onLotClick(ILotCardView lotCardView,
                               Lot lot) {
            // The alert parameters name the list the card came from and the lot id, and they are
            // passed to the card controller's alert toggle with the lot's source.
            Map<String, String> alertSource = new HashMap<>();
            if ( recommendationType == RecommendationType.SIMILAR_LOTS) {
                alertSource.put("alert[view]", "similar-lots");
                alertSource.put("alert[source]", "similar-lots");
            } else if (recommendationType == RecommendationType.PEOPLE_ALSO_LIKE){
                alertSource.put("alert[view]", "related-lots");
                alertSource.put("alert[source]", "related-lots");
            }
            alertSource.put("alert[lot_id]", lot.getId());
            cardController.toggleAlert(lotCardView, lot, getSource(lot), alertSource);
        }
    }
}
