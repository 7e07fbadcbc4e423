/*
 * Shows one lot on screen: its images, title, description, related products, the seller's other
 * lots, its rating, and the reminder and buy-now actions. The newInstance factories put every
 * input into the arguments, and onCreate reads them back. onActivityCreated then either binds a
 * lot that was passed in already fetched, or asks the service manager for it; in that case the lot
 * arrives through the EventBus handler onLotReceived, which calls bindLot. bindLot fills the views
 * and requests related products and the seller's lots, whose results return through further
 * subscribed handlers. Each request id from the service manager goes into requestIds, and the
 * success and error callbacks act only on ids found there. The gallery is opened with a random
 * request code kept across recreation, so onActivityResult can tell gallery results from payment
 * results.
 */
package com.tornerex.features.lots;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.THApplication;
import com.tornerex.analytics.AnalyticsEvent;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.THAnalyticsSource;
import com.tornerex.analytics.THAnalyticsView;
import com.tornerex.analytics.THInsightsManager;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.base.dialog.BasicAlertDialogFragmentFactory;
import com.tornerex.base.pubnub.PubNubBoundFragment;
import com.tornerex.preference.NagPreference;
import com.tornerex.features.lots.adapters.SourcedLotCardArrayAdapter;
import com.tornerex.features.lots.adapters.ThumbnailListAdapter;
import com.tornerex.features.lots.widget.DeepScrollView;
import com.tornerex.features.lots.widget.LotDescription;
import com.tornerex.features.lots.widget.LotDetailsView;
import com.tornerex.features.lots.widget.LotRelatedProductsView;
import com.tornerex.features.reminders.dialog.ReminderConfirmationDialog;
import com.tornerex.features.slots.widget.LotDetailSlotView;
import com.tornerex.features.slots.widget.ProductRatingView;
import com.tornerex.models.lots.Lot;
import com.tornerex.models.lots.RelatedProducts;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.DeviceUtil;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Inherits serviceManager, requestIds, the content-view hook and the dialog and service callbacks
 * it overrides from its superclass chain.
 */
public class LotDetailsFragment extends PubNubBoundFragment {

    /**
     * Prefixing every argument and state key with the fully qualified class name keeps them apart
     * from keys that other classes put in the same Bundle.
     */
    public static final String BASE_KEY = LotDetailsFragment.class.getName();
    protected static final String ARG_CHANNEL = BASE_KEY + ".arg.channel";
    protected static final String ARG_VIEW_SOURCE = BASE_KEY + ".arg.view_source";
    protected static final String ARG_LOT = BASE_KEY + ".arg.lot";
    protected static final String ARG_LOT_ID = BASE_KEY + ".arg.lot_id";
    protected static final String ARG_CATALOG_ID = BASE_KEY + ".arg.catalog_id";
    protected static final String ARG_AUTO_LOT_FETCH = BASE_KEY + ".arg.auto_lot_fetch";
    protected static final String ARG_LOT_ALREADY_FETCHED = BASE_KEY + ".arg.lot_already_fetched";
    protected static final String ARG_COMING_FROM_PAYFLOW = BASE_KEY + ".arg.coming_from_payflow";
    protected static final String ARG_IMAGE_THUMBNAIL_POSITION = BASE_KEY + ".arg.image_thumbnail_position";

    /**
     * Written in onSaveInstanceState and read in onCreate, where they override the values taken
     * from the arguments when the fragment is recreated.
     */
    private static final String STATE_CURRENT_ITEM = BASE_KEY + ".state.current_item";
    private static final String STATE_REQUEST_CODE = BASE_KEY + ".state.request_code";

    /**
     * Replaced from the arguments in onCreate; getLotId falls back to the held lot's id while this
     * value fails Lot.hasValidId.
     */
    private long mLotId = -1;
    protected String channel;
    protected String viewSource;

    protected DeepScrollView scrollView;
    protected ViewGroup contentContainer;
    protected ProgressBar loadingBar;
    protected ImageView lotImage;
    protected RecyclerView thumbnailList;
    protected TextView titleView;
    protected LotDescription description;
    protected LotRelatedProductsView relatedProductsView;
    protected LotDetailsView detailsView;
    protected LotDetailSlotView slotView;
    protected ProgressBar imageLoadingBar;
    protected ProductRatingView ratingView;
    @Nullable protected RelativeLayout reminderButton;
    @Nullable protected RelativeLayout buyNowButton;
    @Nullable protected Button bidButton;
    protected FrameLayout viewFrame;
    protected FrameLayout lotDetailsBox;
    /**
     * True once a lot is held, either passed in by the caller or received in onLotReceived;
     * fetchLotIfNeeded skips the network call while it is set, and it is written back into the
     * arguments on save.
     */
    protected boolean alreadyFetched;
    private Lot lot;
    private List<Lot> sellerLots;
    private String catalogId;
    /**
     * Once toggleReminder sets this, each later onPause asks the service manager to sync alerts.
     */
    private boolean alertChanged;
    private boolean comingFromPayflow;
    private int requestCode;
    /**
     * Copied from the lot in bindLot and shared by the thumbnail adapter, loadMainImage and the
     * gallery intent; imageIndex selects the main image and changes through thumbnail taps and
     * gallery results.
     */
    private String[] imageUrls;
    private int imageIndex;
    /**
     * Created once in onActivityCreated and reused, not rebuilt, when the fragment's view is
     * created again.
     */
    private RelatedProductsListAdapter relatedAdapter;

    /**
     * Convenience factory with no channel, no preloaded lot, image position 0 and not from the
     * payment flow, so the lot is fetched by id.
     */
    public static LotDetailsFragment newInstance(@NonNull final long lotId, @NonNull final String catalogId, @NonNull final String viewSource) {
        return newInstance(null, lotId, catalogId, null, viewSource, 0, false, false);
    }

    /**
     * Same defaults as above, but with a PubNub channel and no catalog id.
     */
    public static LotDetailsFragment newInstance(final String channel, final long lotId, final String viewSource) {
        return newInstance(channel, lotId, null, null, viewSource, 0, false, false);
    }

    /**
     * @param channel pubnub channel
     * @param lotId lot id
     * @param catalogId catalog_id that resulted in this lot
     * @param viewSource analytics source
     * @param comingFromPayflow whether the lot is shown from the payment flow
     * @return LotDetailsFragment
     */
    public static LotDetailsFragment newInstance(@Nullable final String channel,
                                                 final long lotId,
                                                 @Nullable final String catalogId,
                                                 @NonNull final String viewSource,
                                                 boolean comingFromPayflow) {
        return newInstance(channel, lotId, catalogId, null, viewSource, 0, false, comingFromPayflow);
    }

    /**
     * Values go into the arguments Bundle instead of fields so the framework can restore them when
     * it recreates the fragment through its no-argument constructor; the lot is stored as a
     * Parcelable and may be null.
     */
    protected static LotDetailsFragment newInstance(final String channel,
                                                    final long lotId,
                                                    final String catalogId,
                                                    final Lot lot,
                                                    final String viewSource,
                                                    int imagePosition,
                                                    boolean alreadyFetched,
                                                    boolean comingFromPayflow) {
        final Bundle arguments = new Bundle();
        LotDetailsFragment fragment = new LotDetailsFragment();

        arguments.putBoolean(ARG_LOT_ALREADY_FETCHED, alreadyFetched);
        arguments.putBoolean(ARG_COMING_FROM_PAYFLOW, comingFromPayflow);
        arguments.putInt(ARG_IMAGE_THUMBNAIL_POSITION, imagePosition);
        arguments.putString(ARG_VIEW_SOURCE, viewSource);
        arguments.putString(ARG_CATALOG_ID, catalogId);
        arguments.putString(ARG_CHANNEL, channel);
        arguments.putParcelable(ARG_LOT, lot);
        arguments.putLong(ARG_LOT_ID, lotId);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Example: if thumbnail 3 was showing before a rotation, the argument position 0 is replaced
     * by the saved 3. The request code drawn here is likewise replaced by the saved one, so a
     * pending gallery result still matches.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mLotId = args.getLong(ARG_LOT_ID);
        lot = args.getParcelable(ARG_LOT);
        catalogId = args.getString(ARG_CATALOG_ID);
        viewSource = args.getString(ARG_VIEW_SOURCE);
        comingFromPayflow = args.getBoolean(ARG_COMING_FROM_PAYFLOW);
        alreadyFetched = args.getBoolean(ARG_LOT_ALREADY_FETCHED);
        imageIndex = args.getInt(ARG_IMAGE_THUMBNAIL_POSITION, 0);
        // nextInt(65535) yields 0 to 65534, so adding one gives a request code from 1 to 65535.
        requestCode = new Random().nextInt(65535) + 1;

        if (savedInstanceState != null) {
            imageIndex = savedInstanceState.getInt(STATE_CURRENT_ITEM);
            requestCode = savedInstanceState.getInt(STATE_REQUEST_CODE);
        }
    }

    /**
     * Inflates the fragment layout without attaching it to the container, then fills its inset
     * ViewStub with the lot details layout before returning it.
     */
    @Override
    public View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_lot, container, false);
        inflateInsetContainer(contentView);
        return contentView;
    }

    /**
     * Looks up every view and wires the click handlers. It starts with the details view shown and
     * the slot view hidden, and sets up the thumbnail strip to scroll horizontally.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = view.findViewById(R.id.scroll_view);
        contentContainer = view.findViewById(R.id.content);
        loadingBar = view.findViewById(R.id.loading);
        lotImage = view.findViewById(R.id.lot_image);
        thumbnailList = view.findViewById(R.id.thumbnail_list);
        titleView = view.findViewById(R.id.lot_details_lot_title);
        description = view.findViewById(R.id.lot_description);
        relatedProductsView = view.findViewById(R.id.lot_related_products);
        detailsView = view.findViewById(R.id.lot_details);
        slotView = view.findViewById(R.id.lot_details_slot);
        imageLoadingBar = view.findViewById(R.id.image_loading);
        ratingView = view.findViewById(R.id.product_rating);
        reminderButton = view.findViewById(R.id.lot_details_reminder_button);
        buyNowButton = view.findViewById(R.id.lot_details_buy_now_button);
        bidButton = view.findViewById(R.id.lot_details_bid_btn);
        viewFrame = view.findViewById(R.id.view_frame);
        lotDetailsBox = view.findViewById(R.id.lot_details_box);

        reminderButton.setOnClickListener(v -> onReminderClicked(v));
        buyNowButton.setOnClickListener(v -> onBuyNowClicked(v));
        lotImage.setOnClickListener(v -> onImageClicked(v));
        view.findViewById(R.id.report_this_item).setOnClickListener(v -> onReportClicked(v));

        detailsView.setVisibility(View.VISIBLE);
        slotView.setVisibility(View.GONE);

        LinearLayoutManager thumbnailLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // Tells RecyclerView that adapter changes do not alter the strip's size, so it can skip
        // re-measuring when items change.
        thumbnailList.setHasFixedSize(true);
        thumbnailList.setLayoutManager(thumbnailLayoutManager);

        relatedProductsView.setTitle(R.string.lot_related_products_title);

        // The report button is only shown to admins outside the payment flow
        if (!(UserManager.isLoggedIn() && UserManager.getCurrentUser().isAdmin()) || comingFromPayflow) {
            TextView reportTextView = getActivity().findViewById(R.id.report_this_item);
            if (reportTextView != null) {
                reportTextView.setVisibility(View.GONE);
            }
        }

        // Applies the card padding horizontally only; top and bottom stay at zero.
        int margin = getResources().getDimensionPixelSize(R.dimen.lot_card_padding);

        lotDetailsBox.setPadding(margin, 0, margin, 0);
    }

    /**
     * These click handlers ignore the clicked view and forward to the public actions, which
     * callers can also invoke directly.
     */
    private void onReminderClicked(View v) {
        toggleReminder();
    }

    private void onBuyNowClicked(View v) {
        buyNow();
    }

    private void onImageClicked(View v) {
        openGallery();
    }

    private void onReportClicked(View v) {
        reportItem();
    }

    /**
     * Runs after onViewCreated, so the views exist when the adapter is attached and the lot is
     * bound.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (relatedAdapter == null) {
            relatedAdapter = new RelatedProductsListAdapter((AppCompatActivity) getActivity(), "people_also_like");
        }
        relatedProductsView.setAdapter(relatedAdapter);

        if (alreadyFetched && lot != null) {
            // The lot was passed in already fetched, so bind it on the view's message queue
            View v = getView();
            if (v != null) {
                // Posting defers refreshLot until the view's message queue runs it, after the
                // current lifecycle callback has returned.
                v.post(() -> refreshLot());
            } else {
                // Without a view there is nothing to bind to, so the case is only logged.
                AnalyticsUtil.logException(new RuntimeException("Attempting to post to a null view."));
            }
        } else {
            // In this branch the lot, once requested, arrives later through onLotReceived.
            fetchLotIfNeeded();
        }
    }

    /**
     * Swaps the loading bar for the content and binds the lot, the same two steps onLotReceived
     * takes.
     */
    private void refreshLot() {
        showContent();
        bindLot();
    }

    /**
     * Rebinds on each resume unless hosted by LotListPagerActivity; if no lot is held yet, bindLot
     * does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!(getActivity() instanceof LotListPagerActivity)) {
            bindLot();
        }
    }

    /**
     * Pushes pending alert changes to the server and stops the details view's timer while the
     * fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (alertChanged) {
            serviceManager.syncAlerts();
        }

        if (detailsView != null) {
            detailsView.cancelTimer();
        }
    }

    /**
     * The lot and the fetched flag are written into the arguments Bundle itself, so a recreated
     * fragment starts with the lot loaded and skips the fetch. The request code and image index go
     * into the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle arguments = getArguments();
        arguments.putParcelable(ARG_LOT, lot);
        arguments.putBoolean(ARG_LOT_ALREADY_FETCHED, alreadyFetched);

        outState.putInt(STATE_REQUEST_CODE, requestCode);
        outState.putInt(STATE_CURRENT_ITEM, imageIndex);

        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces the stub found by getInsetContainerId with the lot details layout; a subclass can
     * override that id to place the details elsewhere.
     */
    private void inflateInsetContainer(@NonNull final View contentView) {
        final ViewStub insetContainer = contentView.findViewById(getInsetContainerId());
        insetContainer.setLayoutResource(R.layout.lot_details_view);
        insetContainer.inflate();
    }

    @IdRes
    protected int getInsetContainerId() {
        return R.id.inset_container;
    }

    /**
     * Returns the stored id if it is valid; otherwise it adopts the held lot's id and caches it in
     * mLotId. With neither available, it logs the problem and returns mLotId unchanged, so an id
     * of -1 stays -1.
     */
    public long getLotId() {
        if (!Lot.hasValidId(mLotId)) {
            if (lot != null) {
                mLotId = lot.getId();
            } else {
                AnalyticsUtil.logException(new IllegalStateException("A Slot or a Lot should be passed to the fragment"));
            }
        }
        return mLotId;
    }

    /**
     * Requests the lot only when none is held yet; keeping the returned id lets
     * onServiceResponseError recognise a failed get_lot call.
     */
    public void fetchLotIfNeeded() {
        if (alreadyFetched) {
            Timber.d("Lot already fetch");
        } else {
            requestIds.add(serviceManager.getLot(getLotId(), viewSource));
        }
    }

    /**
     * EventBus delivers any posted List to this method on the main thread. The list is cached so
     * bindLot stops requesting the seller's lots; a null list leaves the seller card as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSellerLotsReceived(List<Lot> lots) {
        this.sellerLots = lots;

        if (sellerLots != null) {
            description.getSellerCard().showLots(sellerLots);
        }
    }

    /**
     * Every subscriber to Lot events receives each lot, so only a lot whose id matches this
     * fragment's is taken. A match marks the lot fetched, logs a content view and shows the bound
     * content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLotReceived(final Lot newLot) {
        if (newLot.getId() == getLotId()) {
            alreadyFetched = true;
            lot = newLot;

            AnalyticsUtil.INSTANCE.logContentView(newLot.getStandardProductId());

            showContent();
            bindLot();
        }
    }

    /**
     * Matches the lot id in the same way. Results are always added to the adapter, but the
     * section's visibility is updated only outside the payment flow, where bindLot hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelatedItemsReceived(final RelatedProducts relatedProducts) {
        if (relatedProducts != null && relatedProducts.getLots() != null && relatedProducts.getLotId() == getLotId()) {
            relatedAdapter.addLots(relatedProducts.getLots(), viewSource);
            if (!comingFromPayflow) {
                relatedProductsView.updateVisibility();
            }
        }
    }

    /**
     * Called from both Picasso outcomes, so the image spinner goes away whether or not the load
     * succeeds.
     */
    public void hideImageLoading() {
        if (imageLoadingBar != null) {
            imageLoadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Loads imageUrls[imageIndex] through Picasso with a placeholder and no fade. Example: with
     * three URLs and imageIndex 1, the second URL is shown; with imageIndex 3, or no URLs yet,
     * nothing loads and the case is logged.
     */
    private void loadMainImage() {
        if (imageUrls != null && imageIndex < imageUrls.length) {
            Picasso.get()
                    .load(ImageUtils.getImageUrl(imageUrls[imageIndex]))
                    .placeholder(ImageUtils.getPlaceholder())
                    .noFade()
                    .into(lotImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            hideImageLoading();
                        }

                        @Override
                        public void onError(Exception e) {
                            hideImageLoading();
                        }
                    });
        } else {
            AnalyticsUtil.logException(new RuntimeException("mImageUrls is null."));
        }
    }

    /**
     * Handles only requests this fragment issued, removing each id so a response is acted on once.
     * For alert calls it updates the held lot's flag and count locally and rebinds the details
     * view instead of fetching the lot again.
     */
    @Override
    public void onServiceResponseSuccess(final UUID requestId, final String call, final Parcelable response) {
        if (requestIds.contains(requestId)) {
            requestIds.remove(requestId);

            switch (call) {
                case "post_lot_alert":
                    lot.setAlert(true);
                    lot.setAlertsCount(lot.getAlertsCount() + 1);

                    detailsView.bind(lot, viewSource, comingFromPayflow);

                    // The confirmation dialog appears only while the preference flag is unset;
                    // showing it sets the flag, so later reminders call
                    // NagPreference.shouldShowNag instead.
                    if (!SharedPreferencesUtil.isReminderConfirmationShown()) {
                        ReminderConfirmationDialog.newBuilder()
                                .setLot(lot)
                                .show(getFragmentManager(), ReminderConfirmationDialog.CLASS_NAME);

                        SharedPreferencesUtil.setReminderConfirmationShown(true);
                    } else {
                        NagPreference.shouldShowNag(getFragmentManager(), false);
                    }
                    break;
                case "post_lot_alert_destroy":
                    lot.setAlert(false);
                    // Mirrors the increment above; for example, a count of 5 becomes 4 once the
                    // alert is removed.
                    lot.setAlertsCount(lot.getAlertsCount() - 1);

                    detailsView.bind(lot, viewSource, comingFromPayflow);
                    break;
            }
        }
    }

    /**
     * Maps each failed call to its own fallback. Lot and alert failures show a toast, and failed
     * seller-lot or related-product lists hide their sections. Any other call goes to the
     * superclass error handling, with the response cast to ErrorResponse.
     */
    @Override
    public void onServiceResponseError(final UUID requestId, final String call, final Parcelable response) {
        if (requestIds.contains(requestId)) {
            requestIds.remove(requestId);

            switch (call) {
                case "get_lot":
                    Timber.e("Server call on lot detail page failed.");
                    Toast.makeText(getActivity(), R.string.error_message_lot_cannot_start, Toast.LENGTH_SHORT).show();
                    break;
                case "get_more_lots_from_seller":
                    description.getSellerCard().getSellerLotContainer().setVisibility(View.GONE);
                    break;
                case "get_related_products":
                    relatedProductsView.setVisibility(View.GONE);
                    break;
                case "post_lot_alert":
                    Timber.e("Server call on posting alert failed.");
                    Toast.makeText(getActivity(), R.string.error_message_posting_alert, Toast.LENGTH_SHORT).show();
                    // The lot's alert state was left unchanged on failure, and the reminder button
                    // is redrawn.
                    detailsView.updateReminderButton();
                    break;
                case "post_lot_alert_destroy":
                    Timber.e("Server call on deleting alert failed.");
                    Toast.makeText(getActivity(), R.string.error_message_deleting_alert, Toast.LENGTH_SHORT).show();
                    detailsView.updateReminderButton();
                    break;
                default:
                    super.handleErrorResponse((ErrorResponse) response);
            }
        }
    }

    /**
     * Does nothing without a lot, before the views are found, or while the host activity is
     * finishing. It can run several times (on resume, after a preloaded lot is posted, on each
     * matching lot event). Each run requests related products again, while the seller's lots are
     * requested only until they have arrived.
     */
    private void bindLot() {
        if (lot != null && isViewsReady() && (getActivity() == null || !getActivity().isFinishing())) {
            titleView.setText(lot.getTitle());
            description.bindLot(lot, viewSource, comingFromPayflow);

            if (comingFromPayflow) {
                // From the payment flow, don't query people also like and hide it
                relatedProductsView.setVisibility(View.GONE);
            } else {
                relatedProductsView.setLotAndSource(lot, THAnalyticsSource.RELATED_LOTS.getSource());
            }

            if (detailsView != null) {
                detailsView.bind(lot, viewSource, comingFromPayflow);
            }
            requestIds.add(serviceManager.getRelatedProducts(getLotId(), "lot_details"));

            if (sellerLots == null && !TextUtils.isEmpty(lot.getUserId())) {
                description.setContext(this);
                requestIds.add(serviceManager.getMoreLotsFromSeller(lot.getUserId()));
            }

            if (lot != null && lot.getImageUrls() != null) {
                List<String> imageUrlList = lot.getImageUrls();
                if (imageUrlList != null) {
                    imageUrls = imageUrlList.toArray(new String[imageUrlList.size()]);
                }
            }

            if (imageUrls != null && imageUrls.length > 0) {
                // The adapter starts with imageIndex selected and reports taps to selectImage,
                // which changes the main image.
                final ThumbnailListAdapter listAdapter = new ThumbnailListAdapter(getActivity(), imageUrls, imageIndex, position -> selectImage(position));
                thumbnailList.setAdapter(listAdapter);
                loadMainImage();
            }

            // The rating is bound last, from the lot's average and count.
            ratingView.setRatingText(lot.getRatingsAverage(), lot.getRatingsCount());
        }
    }

    /**
     * Records the tapped thumbnail so it survives recreation and is passed to the gallery, then
     * loads it.
     */
    private void selectImage(int position) {
        imageIndex = position;
        loadMainImage();
    }

    /**
     * These fields are null until onViewCreated has run, so this guards binds that arrive early,
     * such as a lot event received before the view exists.
     */
    private boolean isViewsReady() {
        return titleView != null
                && description != null
                && relatedProductsView != null
                && ratingView != null
                && scrollView != null
                && loadingBar != null;
    }

    /**
     * INVISIBLE rather than GONE keeps the loading bar's space in the layout.
     */
    private void showContent() {
        contentContainer.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing in test mode. Otherwise it tracks a catalog_click naming the action about to
     * happen, then deletes or posts the alert according to the lot's current state. The lot itself
     * changes only when onServiceResponseSuccess confirms the call.
     */
    public void toggleReminder() {
        if (DeviceUtil.isTestMode()) { return; }

        AnalyticsEvent event = new AnalyticsEvent("catalog_click");
        event.putString("target", lot.hasAlert() ? "destroy-reminder" : "create-reminder");
        event.putString("product_parent_id", String.valueOf(lot.getProductParentId()));
        if (!TextUtils.isEmpty(catalogId)) {
            event.putString("catalog_id", catalogId);
        }
        THAnalytics.INSTANCE.track(event);

        alertChanged = true;

        if (lot.hasAlert()) {
            Timber.d("LotFragment: destroy alert: %d", getLotId());
            requestIds.add(serviceManager.deleteLotAlert(getLotId()));
        } else {
            Timber.d("LotFragment: set alert: %d", getLotId());
            requestIds.add(serviceManager.postLotAlert(
                    lot.getId(),
                    lot.getProductParentId(),
                    THAnalyticsView.LOT_MODAL.getView(),
                    viewSource
            ));
        }
    }

    /**
     * Always tracks the tap first. From the payment flow it only finishes the activity. Otherwise
     * it starts the payment flow when the lot allows buy-now outside test mode, and shows the
     * explanatory alert in every other case.
     */
    public void buyNow() {
        AnalyticsEvent event = new AnalyticsEvent("catalog_click");
        event.putString("product_parent_id", String.valueOf(lot.getProductParentId()));
        if (!TextUtils.isEmpty(catalogId)) {
            event.putString("catalog_id", catalogId);
        }
        event.putString("target", "buy-it-now");
        THAnalytics.INSTANCE.track(event);

        if (comingFromPayflow) {
            getActivity().finish();
        } else {
            if (lot.canBuyNow() && !DeviceUtil.isTestMode()) {
                THInsightsManager.INSTANCE.logMessage("Buy now " + getLotId());
                PaymentsUtil.startPaymentFlow(getActivity(), null, getLotId(), "Buy Now", viewSource);
            } else {
                showAlertDialog(null);
            }
        }
    }

    /**
     * Caches the displayed image for the shared element transition, then opens the gallery.
     */
    public void openGallery() {
        // Nothing is launched once the host activity is closing.
        if (getActivity().isFinishing()) {
            return;
        }

        if (lotImage.getDrawable() != null) {
            // The cache key is the same string as the shared-element name given to the main image
            // below.
            THApplication.cacheDrawable("galley:image", lotImage.getDrawable());
        } else {
            AnalyticsUtil.logException(new RuntimeException("Aborting - adding a null image to the cache"));
        }

        final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                new Pair<>((View) lotImage, "galley:image"),
                new Pair<>((View) thumbnailList, "gallery:thumbnails"));

        // Launched with requestCode so onActivityResult can recognise the gallery's reply; the
        // intent carries a copy of the URL list and the current index.
        if (imageUrls != null && imageUrls.length > 0) {
            startActivityForResult(
                    LotGalleryActivity.createIntent(getActivity(), lot.getId(), new ArrayList<>(Arrays.asList(imageUrls)), imageIndex),
                    requestCode,
                    options.toBundle());
        } else {
            AnalyticsUtil.logException(new RuntimeException("Thumbnail list is empty"));
        }
    }

    /**
     * A null or empty message falls back to the conditions-cannot-be-met text formatted with the
     * lot title; buyNow always passes null, so that text is what it shows.
     */
    private void showAlertDialog(final String message) {
        final String safeMessage;
        if (TextUtils.isEmpty(message)) {
            safeMessage = getString(R.string.buy_now_conditions_cannot_be_met_message, lot.getTitle());
        } else {
            safeMessage = message;
        }

        BasicAlertDialogFragmentFactory.createAlert(getString(R.string.buy_now_conditions_cannot_be_met_title), safeMessage)
                .showDialog(getFragmentManager());
    }

    /**
     * Opens the report screen for this lot's id and expects no result back.
     */
    public void reportItem() {
        startActivity(ReportThisItemActivity.createIntent(getActivity(), getLotId()));
    }

    /**
     * Both dialog callbacks only dismiss the dialog with id 1002 and ignore every other id.
     */
    @Override
    public void onDialogPositive(int id, DialogInterface alert, int which, Bundle args) {
        switch (id) {
            case 1002:
                alert.dismiss();
                break;
        }
    }

    @Override
    public void onDialogNegative(int id, DialogInterface alert, int which, Bundle args) {
        switch (id) {
            case 1002:
                alert.dismiss();
                break;
        }
    }

    /**
     * A result with this fragment's own request code comes from the gallery; only result code 21
     * with data moves the main image to the index the gallery returns, defaulting to 0. Any other
     * request code goes to PaymentsUtil.handlePaymentResult through the child fragment manager.
     */
    @Override
    public void onActivityResult(int returnedRequestCode, int resultCode, Intent data) {
        super.onActivityResult(returnedRequestCode, resultCode, data);

        if (returnedRequestCode == requestCode) {
            if (resultCode == 21) {
                if (data != null) {
                    imageIndex = data.getIntExtra(LotGalleryActivity.EXTRA_CURRENT_IMAGE, 0);
                    loadMainImage();
                }
            }
        } else {
            PaymentsUtil.handlePaymentResult(getChildFragmentManager(), returnedRequestCode, resultCode, data);
        }
    }


    /**
     * Card adapter for the related lots list; listName chooses the analytics source, with
     * people_also_like mapped to the related-lots source and any other name to each lot's own
     * source.
     */
    public static class RelatedProductsListAdapter extends SourcedLotCardArrayAdapter {
        private String listName;

        public RelatedProductsListAdapter(AppCompatActivity activity, String listName) {
            super(activity);
            this.listName = listName;
        }

        /**
         * Inside LotActivity it starts a new LotActivity for the tapped lot and finishes the
         * current one; inside LotListPagerActivity it asks the pager to open the lot. Nothing
         * opens when the activity is missing or finishing, but in every case the click is still
         * passed to the controller.
         */
        @Override
        public void onCardClicked(final ILotCardView card, Lot lot) {
            Activity activity = getActivity();
            String source = listName.equals("people_also_like")
                    ? THAnalyticsSource.RELATED_LOTS.getSource() : getSource(lot);
            if (activity != null && !activity.isFinishing()) {
                if (activity instanceof LotActivity) {
                    activity.startActivity(LotActivity.createIntent(activity, lot.getId(), lot.getTitle(), source));
                    activity.finish();
                } else if (activity instanceof LotListPagerActivity) {
                    ((LotListPagerActivity) getActivity()).openLot(lot, source);
                }
            }

            controller.onCardClicked(card, lot);
        }

        /**
         * The overrides name the lot and set the alert's view and source to the related-lots
         * source, while the controller still receives the lot's own source.
         */
        @Override
        public void onReminderClicked(final View view, ILotCardView card, Lot lot) {
            Map<String, String> otherOverrides = new HashMap<>();
            otherOverrides.put("alert[lot_id]", String.valueOf(lot.getId()));
            otherOverrides.put("alert[view]", THAnalyticsSource.RELATED_LOTS.getSource());
            otherOverrides.put("alert[source]", THAnalyticsSource.RELATED_LOTS.getSource());

            controller.setAlert(view,
                    card,
                    lot,
                    getSource(lot),
                    otherOverrides);
        }

        /**
         * Cards in this list use the seller list item layout.
         */
        @Override
        protected int getLayoutId() {
            return R.layout.view_lot_card_seller_list_item;
        }

    }
}
