/*
 * Base fragment for screens that need the PubNub service held by a PubNubBoundActivity host.
 * onAttach checks the host type, registers as its connection listener and subscribes a receiver to
 * PubNub message broadcasts. onDetach undoes both before dropping the activity. Subclasses pass
 * slot updates and bid errors into handleSlotUpdate and handleBidError, which set the bid-button
 * state and raise won, error or payment dialogs. Static sets of lot ids are shared by every
 * instance and record which lots are visible, hidden or tracked.
 */
package com.tornerex.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tornerex.R;
import com.tornerex.activities.PubNubBoundActivity;
import com.tornerex.THApplication;
import com.tornerex.assets.AssetManager;
import com.tornerex.datasets.LotCache;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.base.dialog.TimedAlertDialogFragment;
import com.tornerex.model.net.BidError;
import com.tornerex.model.slot.Element;
import com.tornerex.model.slot.Slot;
import com.tornerex.model.slot.State;
import com.tornerex.services.pubnub.PubNubService;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.LoggedInUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Reusable convenience parent class to make handling the PubNub connection on view items easier
 */
public abstract class PubNubBoundFragment extends BaseFragment
        implements ServiceConnection, PubNubService.PubNubReceiver, RestServiceManager.ServiceResponseHandler {

    public static final String TAG = PubNubBoundFragment.class.getName();
    /**
     * Argument key for the auction id; the class-name prefix keeps it distinct from other keys in
     * the bundle.
     */
    protected static final String AUCTION_ID_ARG = TAG + ".arg.auction_id";

    /**
     * Static, so shared across all instances. Every mutator keeps visible and hidden disjoint,
     * while tracked only grows and can overlap either one.
     */
    private static Set<Long> visibleLotIds = new HashSet<>();
    private static Set<Long> trackedLotIds = new HashSet<>();
    private static Set<Long> hiddenLotIds = new HashSet<>();

    protected String auctionId;
    protected Set<UUID> requestIds = new HashSet<>();

    private PubNubBoundActivity activity;
    /**
     * Matches only PubNubService.MESSAGE_ACTION, so the receiver sees PubNub messages and nothing
     * else sent on the local broadcast manager.
     */
    private IntentFilter filter = new IntentFilter(PubNubService.MESSAGE_ACTION);

    /**
     * One instance per fragment, so onDetach unregisters the same object that onAttach registered.
     */
    private BroadcastReceiver receiver = new PubNubBoundFragment$PubNubReceiver(this);

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that our parent activity extends the PubNubBoundActivity
        if (!(activity instanceof PubNubBoundActivity)) {
            // Fails fast on attach, because every later call through the activity field assumes
            // this type.
            throw new ClassCastException(activity.toString() + " must extend PubNubBoundActivity");
        }

        // Store the activity and add this fragment as a connection listener
        this.activity = (PubNubBoundActivity) activity;
        this.activity.addConnectionListener(this);

        // Also bind this fragment to the PubNub broadcasts
        LocalBroadcastManager.getInstance(this.activity.getApplicationContext())
                .registerReceiver(receiver, filter);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave auctionId null.
            auctionId = args.getString(AUCTION_ID_ARG);
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        Bundle args = getArguments();
        // Writes the id into the arguments bundle that onCreate reads back; a null or empty id is
        // skipped.
        if (args != null && !TextUtils.isEmpty(auctionId)) {
            args.putString(AUCTION_ID_ARG, auctionId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override public void onDetach() {

        // Remove the receiver and connection listener before the context changes
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .unregisterReceiver(receiver);
        activity.removeConnectionListener(this);

        // Cleared so that isActivityBound reports false once the fragment is detached.
        activity = null;
        super.onDetach();
    }

    @Override public void onServiceConnected(ComponentName name, IBinder iBinder) {
        // Do nothing
    }

    @Override public void onServiceDisconnected(ComponentName name) {
        // Do nothing
    }

    protected void handleSlotUpdate(final Slot slot) {
        // Overrides are applied only for a logged-in user whose session flag is unset; otherwise
        // the slot is left as it is.
        if (LoggedInUtils.isLoggedIn() && !LoggedInUtils.getSessionFlag()) {
            // Parsed to Long so it can be matched against each override's set of user ids.
            Long userId = Long.parseLong(LoggedInUtils.getUserId());
            for (Element override : slot.getOverrides()) {
                if (override.getUserIds().contains(userId)) {
                    handleElement(override);
                    // The override is handled first and then stored in the slot under its own id.
                    slot.putElement(override.getId(), override);
                }
            }
        }
    }

    protected void handleElement(Element element) {
        // Only a bid-button element in the Won state triggers the server notice, the analytics
        // event and the dialog; any other element or state passes with no effect.
        if (element.getType() == Element.Type.BidButton && element.getState() == State.Won) {
            getRestServiceManager().notifyLotWon();
            AnalyticsUtil.trackLotWon();
            showDialog(AssetManager.getInstance().getYouWon());
        }
    }

    private void showDialog(final String messageText) {
        AlertDialogFragment dialog = AlertDialogFragment.newBuilder()
                .setTitle(R.string.dialog_you_won_title)
                .setNeutralButton(R.string.payment_invoices_menu_item)
                .setMessage(messageText)
                .show(getChildFragmentManager(), AlertDialogFragment.CLASS_NAME);

        dialog.setListener(new PubNubBoundFragment$LotWonDialogListener(this));

        // Not cancelable and with a single neutral button, so the user can close it only with that
        // button, which LotWonDialogListener answers by starting payment.
        dialog.setCancelable(false);
    }

    protected void handleBidError(Slot slot, ErrorResponse response) {

        // OUTBID and BIDDER_IS_HIGH_BIDDER only set the button to Outbid or Winning. Every other
        // error re-enables the button and may also show a dialog.
        if (response.getBidError() == BidError.OUTBID) {
            slot.getElement("bid-button").setState(State.Outbid);
        } else if (response.getBidError() == BidError.BIDDER_IS_HIGH_BIDDER) {
            slot.getElement("bid-button").setState(State.Winning);
        } else {

            slot.getElement("bid-button").setState(State.Enabled);

            if (!TextUtils.isEmpty(response.getErrorMessage()) ) {

                // With an error message, BIDDER_IS_UNPAID gets a payment prompt,
                // BIDDER_IS_NOT_OPTED_IN gets no dialog, and any other error gets a plain dialog
                // showing the message.
                if (response.getBidError() == BidError.BIDDER_IS_UNPAID) {

                    AnalyticsUtil.log("Received BIDDER_IS_UNPAID, redirecting to unpaid invoices activity...");

                    AlertDialogFragment dialog = AlertDialogFragment.builderWithResIds(R.string.dialog_bid_error_title, R.string
                            .dialog_bidding_on_session_requires_invoice_message)
                            .setPositiveButton(R.string.ok)
                            .setNegativeButton(R.string.dialog_cancel)
                            .show(getChildFragmentManager(), AlertDialogFragment.CLASS_NAME);

                    dialog.setListener(new PubNubBoundFragment$UnpaidBidderDialogListener(this));

                    // Not cancelable, so the user must choose OK, which starts payment, or cancel.
                    dialog.setCancelable(false);

                } else if(response.getBidError() != BidError.BIDDER_IS_NOT_OPTED_IN) {
                    AlertDialogFragment.builderWithText(getString(R.string.dialog_bid_error_title),
                            response.getErrorMessage())
                            .setNeutralButton(R.string.dialog_cancel)
                            .show(getChildFragmentManager(), AlertDialogFragment.CLASS_NAME);
                }
            } else if(!TextUtils.isEmpty(response.getTimedMessage())){
                // Reached only when there is no error message; with neither an error message nor a
                // timed message, no dialog appears.
                TimedAlertDialogFragment.createBuilder(response.getTitle(), response.getTimedMessage())
                        .setIntervalSeconds(3)
                        .setNeutralTextResId(R.string.dialog_cancel)
                        .show(getChildFragmentManager(), AlertDialogFragment.CLASS_NAME);
            }
        }
    }

    /**
     * False before onAttach, after onDetach, or while the host has no service binding.
     */
    public boolean isActivityBound() {
        return activity != null && activity.isBound();
    }

    public PubNubService.Binder getBinder() {
        // Throws IllegalStateException when the host is not bound; calling isActivityBound first
        // avoids this.
        if (!activity.isBound()) {
            throw new IllegalStateException("Unable to get PubNubService.Binder. Activity is not bound.");
        }
        return activity.getBinder();
    }

    /**
     * A lot hidden earlier stays hidden but is still recorded as tracked. For example, hideLot(5)
     * followed by trackLot(5) leaves isLotVisible(5) false.
     */
    public static void trackLot(Long id) {
        if (!hiddenLotIds.contains(id)) {
            visibleLotIds.add(id);
        }
        trackedLotIds.add(id);
    }

    public static boolean isLotVisible(Long id) {
        // For example, trackLot(7) alone makes this true, hideLot(7) makes it false, and
        // showLot(7) makes it true again.
        return !hiddenLotIds.contains(id) && visibleLotIds.contains(id);
    }

    public static void showLot(Long id) {
        visibleLotIds.add(id);
        hiddenLotIds.remove(id);
        // Fetches the lot only when LotCache lacks it. The application context is used because a
        // static method has no fragment to draw on.
        if (LotCache.getInstance().getLot(id) == null) {
            new RestServiceManager(THApplication.getAppContext()).getLot(id, "quick-view-info");
        }
    }

    public static void hideLot(Long id) {
        // The id stays in the tracked set, so a later trackLot will not make it visible again;
        // only showLot does.
        hiddenLotIds.add(id);
        visibleLotIds.remove(id);
    }
}
