/*
 * Walks the given slots, reads the lot id of each one's "lot-image" element and starts one request
 * per id that is positive, not in LotCache and not already requested. A fetched lot is put in
 * LotCache, then posted on the default EventBus; a failed fetch drops its id from the requested
 * set so a later refresh asks again.
 */
package com.tornerex.models.current;

import com.tornerex.datasets.LotCache;
import com.tornerex.model.slot.Element;
import com.tornerex.model.slot.Slot;
import com.tornerex.models.Lot;
import com.tornerex.network.TornerexRestApi;

import org.greenrobot.eventbus.EventBus;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The lots the current slots show (their "lot-image" elements): each lot not cached yet is
 * fetched once, put in LotCache and posted on the EventBus.
 */
public class CurrentSlotLots {
    private final Set<Long> requested = new HashSet<>();

    public void refreshSlotLots(Collection<Slot> slots) {
        for (Slot slot : slots) {
            Element lotImage = slot.getElement("lot-image");
            if (lotImage == null) {
                continue;
            }
            final long lotId = lotImage.getLotId();
            // requested.add returns false for an id already asked for, so an id shown in two slots
            // is fetched once.
            if (lotId <= 0 || LotCache.getInstance().getLot(lotId) != null || !requested.add(lotId)) {
                continue;
            }
            TornerexRestApi.instance.getLot(String.valueOf(lotId), "slots", new Callback<Lot>() {
                @Override
                public void success(Lot lot, Response response) {
                    LotCache.getInstance().put(lot);
                    EventBus.getDefault().post(lot);
                }

                @Override
                public void failure(RetrofitError error) {
                    requested.remove(lotId);
                }
            });
        }
    }
}
