/*
 * Shows the win modal for an OnWin handed in through setWin. It tracks a view event on every
 * resume and a click event on the neutral button, which closes a LotActivity host and starts the
 * payment flow. The fragment is its own AlertDialogListener, set in onCreate, and its positive and
 * negative callbacks do nothing. The sticky OnWin is cleared from the default bus once the
 * activity is ready and again on resume.
 */
package com.tornerex.features.slots;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.features.lots.LotActivity;
import com.tornerex.features.slots.event.OnWin;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.PaymentsUtil;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class WinDialog extends AlertDialogFragment implements AlertDialogFragment.AlertDialogListener {
    public static final String CLASS_NAME = WinDialog.class.getName();

    /**
     * Null until setWin is called; while it is null, all tracking is skipped.
     */
    private OnWin win;

    public WinDialog() {
    }

    private static WinDialog newInstance(Bundle args) {
        WinDialog lotDialog = new WinDialog();
        lotDialog.setArguments(args);
        return lotDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the sticky copy is removed; the dialog reads its data from the win field, not from
        // the bus.
        OnWin onWin = EventBus.getDefault().getStickyEvent(OnWin.class);
        if (onWin != null) {
            EventBus.getDefault().removeStickyEvent(onWin);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (win != null) {
            EventBus.getDefault().removeStickyEvent(win);

            // Runs on every resume, so coming back to the dialog tracks "user_win_dialog" again.
            THAnalytics.INSTANCE.track(UserEventBuilder.create("user_win_dialog")
                    .withProductParentId(win.getPayload().getProductParentId())
                    .withLotId(win.getPayload().getLotId())
                    .build());
        }
    }

    @Override
    public void onNeutralClicked() {
        if (win != null) {
            THAnalytics.INSTANCE.track(UserEventBuilder.create("user_win_dialog_click")
                    .withLotId(win.getPayload().getLotId())
                    .build());
        }

        // finish() only schedules the end of the activity, so getActivity() still returns it for
        // starting the payment flow. Other hosts stay open.
        if (getActivity() instanceof LotActivity) {
            getActivity().finish();
        }
        PaymentsUtil.startPaymentFlow(getActivity(), "Modal");
        dismissAllowingStateLoss();
    }

    public void setWin(OnWin win) {
        this.win = win;
    }

    @Override
    public void onPositiveClicked() {
    }

    @Override
    public void onNegativeClicked() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends AlertDialogFragment.Builder {

        @Nullable
        @Override
        public AlertDialogFragment show(FragmentManager manager, String tag) {
            return showDialog(manager, tag);
        }

        @Nullable
        public WinDialog showDialog(FragmentManager manager, String tag) {
            if (manager != null && !manager.isDestroyed()) {
                // The transaction is handed to show, which adds the dialog and commits it.
                FragmentTransaction ft = manager.beginTransaction();
                WinDialog dialogFragment = WinDialog.newInstance(buildArguments());
                DialogUtils.dismissDialog(manager, tag);

                // Any exception from show is logged at debug level, and null is returned, as for a
                // null or destroyed manager.
                try {
                    dialogFragment.show(ft, tag);
                    return dialogFragment;
                } catch (Exception e) {
                    Timber.d(e, "Error showing win dialog");
                }
            }
            return null;
        }
    }

}
