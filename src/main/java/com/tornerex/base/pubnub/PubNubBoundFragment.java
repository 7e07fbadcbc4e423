/*
 * Base fragment for screens hosted by a PubNubBoundActivity. While attached, it is in the host's
 * list of service-connection listeners and registered with the default EventBus, and it leaves
 * both on detach. The host forwards each connect and disconnect to onServiceConnected and
 * onServiceDisconnected, which do nothing here so subclasses can override them. EventBus delivers
 * lot slots and win events on the main thread, and a win either opens the win activity or shows a
 * non-cancelable WinDialog. handleBidError turns a failed bid's ErrorResponse into a bid-button
 * change and, depending on which error text is present, an alert or a timed dialog.
 */
package com.tornerex.base.pubnub;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.tornerex.R;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.base.BaseFragment;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.base.dialog.TimedAlertDialogFragment;
import com.tornerex.features.slots.WinActivityKt;
import com.tornerex.features.slots.WinDialog;
import com.tornerex.features.slots.event.OnWin;
import com.tornerex.managers.AssetManager;
import com.tornerex.models.slots.AuctionSlot;
import com.tornerex.models.slots.LotSlot;
import com.tornerex.models.slots.element.BidButtonElement;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.model.net.BidError;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.PaymentsUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class PubNubBoundFragment extends BaseFragment
        implements ServiceConnection, RestServiceManager.ServiceResponseHandler
{
    /**
     * Fully qualified name of this class, kept as a string constant.
     */
    public static final String CLASS_NAME = "com.tornerex.base.pubnub.PubNubBoundFragment";

    /**
     * Host activity; set in onAttach and set back to null in onDetach, so null means detached.
     */
    private PubNubBoundActivity activity;

    /**
     * Request ids kept for subclasses; as a HashSet, adding the same UUID twice keeps a single
     * entry.
     */
    protected Set<UUID> requestIds = new HashSet<>();

    /**
     * The host check runs before any registration, so a wrong host throws ClassCastException and
     * leaves neither the host's listener list nor EventBus holding this fragment.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof PubNubBoundActivity)
            this.activity = (PubNubBoundActivity) context;
        else
            throw new ClassCastException(context.toString() + " must attach PubNubBoundActivity");

        // From here on the host calls onServiceConnected and onServiceDisconnected on this
        // fragment whenever its own binding changes.
        this.activity.addServiceConnection(this);

        EventBus.getDefault().register(this);
    }

    /**
     * Undoes onAttach in reverse order before the superclass detach; afterwards isActivityBound
     * returns false because activity is null.
     */
    @Override
    public void onDetach()
    {
        this.activity.removeServiceConnection(this);
        this.activity = null;

        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Empty hooks the host calls on each connect and disconnect; subclasses override them to
     * react.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {}

    @Override
    public void onServiceDisconnected(ComponentName name) {}

    /**
     * Called on the main thread when a lot slot is received; subclasses override to handle it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlotReceived(@NonNull LotSlot slot) {}

    /**
     * Sticky, so an OnWin posted before this fragment registered is still delivered when onAttach
     * registers it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void showYouWonDialog(OnWin event)
    {
        // The experiment flag chooses the full-screen win activity over the in-place dialog.
        if (AssetManager.INSTANCE.isExperimentEnabled("win_activity"))
        {
            WinActivityKt.startWinActivity(getActivity(), event.getPayload());
        }
        else
        {
            // Users flagged by isDeadbeatOrDelinquent get the message about unpaid items instead
            // of the plain win message.
            String msg = getString(UserManager.isDeadbeatOrDelinquent() ?
                    R.string.win_message_unpaid_items :
                    R.string.win_message);

            WinDialog.Builder dialog = (WinDialog.Builder) WinDialog.builder()
                    .setMessage(msg)
                    .setTitle(getString(R.string.win_title))
                    .setNeutralText(getString(R.string.payment_invoices_menu_item));

            // showDialog can return null, and in that case setWin and setCancelable are skipped.
            WinDialog fragment = dialog.showDialog(getChildFragmentManager(),
                    WinDialog.CLASS_NAME);

            if (fragment != null)
            {
                fragment.setWin(event);
                // Non-cancelable, so the back button or a touch outside does not dismiss it.
                fragment.setCancelable(false);
            }
        }
    }

    /**
     * Returns false; this class registers and unregisters with the default EventBus itself in
     * onAttach and onDetach.
     */
    @Override
    protected boolean isEventBusEnabled() { return false; }

    /**
     * Only OUTBID and BIDDER_IS_HIGH_BIDDER change the button and show no dialog. Every other
     * error either flags the slot for a PubNub refetch or re-enables the button, then shows at
     * most one dialog: acknowledge text takes priority over obtrusive text, and when both are null
     * or empty no dialog appears. For example, BIDDER_IS_NOT_OPTED_IN with acknowledge text
     * updates the button or slot but shows nothing.
     */
    protected void handleBidError(@NonNull AuctionSlot slot, @NonNull ErrorResponse error)
    {
        final BidButtonElement bidButton = slot.getBidButton();
        Timber.d("SLOTS - %s", error.getBidError());

        if (error.getBidError() == BidError.OUTBID)
        {
            // Outbid: the button is given a two-second expiry.
            bidButton.setExpiresInSeconds(2);
        }
        else if (error.getBidError() == BidError.BIDDER_IS_HIGH_BIDDER)
        {
            // The bidder already holds the high bid, so the button is put in the winning state.
            bidButton.setState("winning");
        }
        else
        {
            // With the experiment on, the button state is left as is and the slot is marked to be
            // fetched again from PubNub instead.
            if (AssetManager.INSTANCE.isExperimentEnabled("refetch_slot_on_bid_error"))
                slot.setNeedsFetchingFromPubNub(true);
            else
                bidButton.setState("enabled");

            if (!TextUtils.isEmpty(error.getErrorAcknowledge()))
            {
                // For an unpaid bidder the server's text is not shown; a fixed dialog offers to
                // start payment instead.
                if (error.getBidError() == BidError.BIDDER_IS_UNPAID)
                {
                    AlertDialogFragment alertDialogFragment =
                            AlertDialogFragment.newBuilder(R.string.oops, R.string.dialog_bidding_on_session_requires_invoice_message)
                                    .setNegativeTextResId(R.string.dialog_continue)
                                    .setPositiveTextResId(R.string.ok)
                                    .show(getChildFragmentManager(), AlertDialogFragment.ARG_PREFIX);

                    // Only the positive button acts; the negative and neutral callbacks do nothing
                    // here.
                    alertDialogFragment.setListener(new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public void onPositiveClicked()
                        {
                            PaymentsUtil.startPaymentFlow(getActivity(), "Unpaying bidder");
                        }

                        @Override
                        public void onNegativeClicked()
                        {
                        }

                        @Override
                        public void onNeutralClicked()
                        {
                        }
                    });

                    alertDialogFragment.setCancelable(false);
                }
                else if (error.getBidError() != BidError.BIDDER_IS_NOT_OPTED_IN)
                {
                    AlertDialogFragment.newBuilder(getString(R.string.oops), error.getErrorAcknowledge())
                            .setNeutralTextResId(R.string.ok)
                            .show(getChildFragmentManager(), AlertDialogFragment.ARG_PREFIX);
                }
            }
            else if (!TextUtils.isEmpty(error.getErrorObtrusive()))
            {
                // Timed dialog showing the error title and obtrusive text, with a 3-second
                // interval.
                TimedAlertDialogFragment.createBuilder(error.getError(), error.getErrorObtrusive())
                        .setIntervalSeconds(3)
                        .setNeutralTextResId(R.string.ok)
                        .show(getChildFragmentManager(), AlertDialogFragment.ARG_PREFIX);
            }
        }
    }

    /**
     * Whether the host activity is attached and bound to the PubNubService.
     */
    public boolean isActivityBound()
    {
        // Checks for a host before asking it, so after onDetach this returns false instead of
        // reaching the host.
        return activity != null && activity.isBound();
    }

    /**
     * Returns the host activity's service binder; throws if the service is not bound.
     */
    public PubNubServiceBinder getServiceBinder() throws IllegalStateException
    {
        // Reads the host directly, so this must be called while attached; callers can check
        // isActivityBound first, and the host repeats the same bound check.
        if (!activity.isBound())
            throw new IllegalStateException("Unable to get PubNubService.Binder. Activity is not bound.");

        return activity.getServiceBinder();
    }
}
