/*
 * Handles taps on lot cards: tapping a lot toggles that lot's alert, and tapping buy-now starts a
 * purchase. Every action is dropped while SharedPreferencesUtil reports actions blocked. Alerts
 * are added or removed through TornerexRestApi; the callbacks update the Lot model and re-enable
 * the card's reminder button. A purchase goes through a RestServiceManager built from the
 * activity, and a non-cancelable progress dialog is shown meanwhile. The activity and the pending
 * card views are held through weak references.
 */
package com.tornerex.controls;

import android.app.Activity;
import androidx.appcompat.app.AppCompatActivity;

import com.tornerex.R;
import com.tornerex.base.dialog.ProgressDialogFragment;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.listener.LotCardOnClickListener;
import com.tornerex.models.CatalogAlert;
import com.tornerex.models.Lot;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LotCardController implements LotCardOnClickListener {

    /**
     * Weak so the controller does not keep a finished activity alive; buyNow does nothing once the
     * reference is cleared.
     */
    private WeakReference<AppCompatActivity> activityRef;
    private RestServiceManager.ServiceResponseHandler responseHandler;
    /**
     * Cards waiting on a buy-now request, keyed by lot id; a second purchase for the same lot
     * replaces the entry.
     */
    private Map<String, WeakReference<ILotCardView>> pendingViews;

    public LotCardController(AppCompatActivity activity, RestServiceManager.ServiceResponseHandler responseHandler) {
        activityRef = new WeakReference<>(activity);
        pendingViews = new HashMap<>();
        this.responseHandler = responseHandler;
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public void onLotClick(ILotCardView view, Lot lot) {
        if (!SharedPreferencesUtil.isActionBlocked()) {
            toggleAlert(view, lot, null, null);
        }
    }

    @Override
    public void onReminderClick(ILotCardView view, Lot lot) {

    }

    @Override
    public void onBuyNowClick(ILotCardView view, Lot lot) {
        if (!SharedPreferencesUtil.isActionBlocked()) {
            buyNow(view, lot, null);
        }
    }

    /**
     * Needs a live activity and lot.canBuyNow(); otherwise nothing happens and the buy-now button
     * stays enabled. When it proceeds, the card's button is disabled before the request is sent.
     */
    public void buyNow(ILotCardView view, Lot lot, String source) {
        if (SharedPreferencesUtil.isActionBlocked()) {
            return;
        }

        AppCompatActivity activity = activityRef.get();

        if (activity != null && lot.canBuyNow()) {
            ProgressDialogFragment.withMessageResId(R.string.generic_processing).setProgressCancelable(false).show(activity.getSupportFragmentManager(), (ProgressDialogFragment.TAG));
            pendingViews.put(view.getLotId(), new WeakReference<>(view));
            view.setBuyNowButtonEnabled(false);

            RestServiceManager service = new RestServiceManager(activity);
            service.buyNow(lot.getId(), source);
        }
    }

    /**
     * Chooses the call from the lot's current hasAlert state. The reminder button is disabled
     * first, and both the success and failure callbacks of the request re-enable it.
     */
    public void toggleAlert(ILotCardView view, Lot lot, String source, Map<String, String> body) {
        AnalyticsUtil.log("set alert: " + lot.getId());
        view.setReminderButtonEnabled(false);
        if (!lot.hasAlert()) {
            addAlert(lot, view, source, body);
        } else {
            removeAlert(lot, view);
        }
    }

    private void addAlert(final Lot lot, final ILotCardView view, final String source, final Map<String, String> body) {
        if (SharedPreferencesUtil.isActionBlocked()) {
            return;
        }

        AnalyticsUtil.trackSetAlert();
        // source + "-card" produces labels such as "search-card" for a source of "search"; the
        // success callback reuses the same label.
        AnalyticsUtil.trackAlertRequest(source + "-card");

        // The request names the lot, also when the card passes no body.
        Map<String, String> params = body != null ? body : new HashMap<String, String>();
        // When the caller supplies a body, that map is modified in place and gains this key.
        params.put("alert[lot_id]", lot.getId());
        TornerexRestApi.instance.postLotAlert(params, new Callback<CatalogAlert>() {
            @Override
            public void success(CatalogAlert catalogAlert, Response response) {
                handleResponse(catalogAlert, response);
            }

            public void handleResponse(CatalogAlert catalogAlert, Response response) {
                // Only status 200 counts; any other status reaching the success callback is logged
                // and leaves the lot unchanged.
                if (response.getStatus() == 200) {
                    AnalyticsUtil.trackAlertSuccess(source + "-card");

                    lot.setHasAlert(true);
                    lot.incrementAlertCount();
                    // The card is updated only if it still shows this lot's id.
                    if (lot.getId().equals(view.getLotId())) {
                        view.setLotEnabled(true);
                    }
                } else {
                    Logger.e("success(), status = " + response.getStatus());
                }

                view.setReminderButtonEnabled(true);
            }

            @Override
            public void failure(RetrofitError error) {
                view.setReminderButtonEnabled(true);

                Logger.logError("failure()", error);
                AnalyticsUtil.logException(error);
            }
        });
    }

    private void removeAlert(final Lot lot, final ILotCardView view) {
        if (SharedPreferencesUtil.isActionBlocked()) {
            return;
        }

        TornerexRestApi.instance.destroyLotAlert(lot.getId(), new Callback<CatalogAlert>() {
            @Override
            public void success(CatalogAlert catalogAlert, Response response) {
                handleResponse(catalogAlert, response);
            }

            public void handleResponse(CatalogAlert catalogAlert, Response response) {
                // Mirrors addAlert: on 200 the flag is cleared and the alert count decremented.
                if (response.getStatus() == 200) {
                    lot.setHasAlert(false);
                    lot.decrementAlertCount();
                    if (lot.getId().equals(view.getLotId())) {
                        view.setLotEnabled(false);
                    }
                } else {
                    Logger.e("success(), status = " + response.getStatus());
                }

                view.setReminderButtonEnabled(true);
            }

            @Override
            public void failure(RetrofitError error) {
                view.setReminderButtonEnabled(true);
                Logger.logError("failure()", error);
            }
        });
    }
}
