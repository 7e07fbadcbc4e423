/*
 * Handles taps on lot cards seen through ILotCardView. A reminder tap toggles the lot's alert: the
 * card's reminder button is disabled, a create or destroy request is queued, and on a 200 response
 * the Lot model, its alert count and the card are updated, with the button re-enabled after every
 * response or failure. A Buy Now tap records the card under its lot id and starts the payment
 * flow. The activity and cards are held weakly, and the network and payment steps are skipped in
 * test mode.
 */
package com.tornerex.features.lots;

import android.app.Activity;
import androidx.appcompat.app.AppCompatActivity;
import android.util.LongSparseArray;
import android.view.View;

import com.tornerex.analytics.THInsightsManager;
import com.tornerex.api.TornerexAPI;
import com.tornerex.models.catalogs.CatalogAlert;
import com.tornerex.models.lots.Lot;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.DeviceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class LotCardController implements LotCardOnClickListener {
    /**
     * Read through get(), which returns null once the activity has been collected; getActivity
     * also guards against a null reference.
     */
    private WeakReference<AppCompatActivity> activityRef;

    // Weak references to the cards on which a Buy Now was started, indexed by lot id.
    private LongSparseArray<WeakReference<ILotCardView>> viewRefs;

    public LotCardController(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
        viewRefs = new LongSparseArray<>();
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Card taps have no effect in this controller.
     */
    @Override
    public void onCardClicked(ILotCardView lotCard, Lot lot) {
    }

    @Override
    public void onReminderClicked(View view, ILotCardView lotCard, Lot lot) {
        if (!DeviceUtil.isTestMode()) {
            setAlert(view, lotCard, lot, null, null);
        }
    }

    @Override
    public void onBuyNowClicked(View view, ILotCardView lotCard, Lot lot) {
        if (!DeviceUtil.isTestMode()) {
            buyNow(view, lotCard, lot, null);
        }
    }

    /**
     * Public so callers can pass an event label; it re-checks test mode because it can be called
     * directly, and does nothing when the activity is gone or the lot cannot be bought now.
     */
    public void buyNow(View view, ILotCardView lotCard, Lot lot, String eventLabel) {
        if (DeviceUtil.isTestMode()) {
            return;
        }

        AppCompatActivity activity = activityRef.get();
        if (activity != null) {
            if (lot.canBuyNow()) {
                viewRefs.put(lotCard.getLotId(), new WeakReference<>(lotCard));
                THInsightsManager.INSTANCE.logMessage("Buy now " + lotCard.getLotId());
                // The local activity reference is still held, so getActivity here returns that
                // same non-null activity.
                PaymentsUtil.startPaymentFlow(getActivity(), null, lot.getId(), "Buy Now", eventLabel);
            }
        }
    }

    /**
     * The button stays disabled until a request callback re-enables it, and hasAlert on the model
     * decides whether a create or a destroy request is sent.
     */
    public void setAlert(View view, final ILotCardView lotCard, final Lot lot, String eventLabel, Map<String, String> attributes) {
        Timber.d("set alert: %d", lot.getId());
        lotCard.setReminderButtonEnabled(false);

        // if no alert, create one - else destroy it
        if (!lot.hasAlert()) {
            createAlert(lot, lotCard, eventLabel, attributes);
        } else {
            destroyAlert(lot, lotCard);
        }
    }

    private void createAlert(final Lot lot, final ILotCardView lotCard, String eventLabel, Map<String, String> attributes) {
        if (!DeviceUtil.isTestMode()) {
            // The request names the lot, also when the card passes no attributes.
            Map<String, String> params = attributes != null ? attributes : new HashMap<>();
            params.put("alert[lot_id]", String.valueOf(lot.getId()));
            Call<CatalogAlert> call = TornerexAPI.service.postLotAlert(params);

            call.enqueue(new Callback<CatalogAlert>() {
                @Override
                public void onResponse(Call<CatalogAlert> call, Response<CatalogAlert> response) {
                    // Only 200 counts as success; any other code, such as 201 or 404, is just
                    // logged and leaves the model and card unchanged.
                    if (response.code() == 200) {
                        lot.setAlert(true);
                        lot.incrementAlertCount();
                        // The card may have been bound to another lot while the request was
                        // pending, so it is updated only if it still shows this lot's id.
                        if (lot.getId() == lotCard.getLotId()) {
                            lotCard.setAlerted(true);
                        }
                    } else {
                        Timber.d("success(), status = %d", response.code());
                    }
                    lotCard.setReminderButtonEnabled(true);
                }

                @Override
                public void onFailure(Call<CatalogAlert> call, Throwable t) {
                    lotCard.setReminderButtonEnabled(true);
                    Timber.d(t, "Error creating alert");
                }
            });
        }
    }

    private void destroyAlert(final Lot lot, final ILotCardView lotCard) {
        if (!DeviceUtil.isTestMode()) {
            // The destroy request names the lot by its id alone; no attributes are sent.
            Call<CatalogAlert> call = TornerexAPI.service.destroyLotAlert(lot.getId());

            call.enqueue(new Callback<CatalogAlert>() {
                @Override
                public void onResponse(Call<CatalogAlert> call, Response<CatalogAlert> response) {
                    if (response.code() == 200) {
                        lot.setAlert(false);
                        lot.decrementAlertCount();
                        // Same guard as in createAlert: a card rebound to a different lot is left
                        // alone.
                        if (lot.getId() == lotCard.getLotId()) {
                            lotCard.setAlerted(false);
                        }
                    } else {
                        Timber.d("success(), status = %d", response.code());
                    }
                    lotCard.setReminderButtonEnabled(true);
                }

                @Override
                public void onFailure(Call<CatalogAlert> call, Throwable t) {
                    lotCard.setReminderButtonEnabled(true);
                    Timber.d(t, "Error destroying alert");
                }
            });
        }
    }
}
