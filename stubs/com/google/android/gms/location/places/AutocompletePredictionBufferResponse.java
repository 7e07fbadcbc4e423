// Stand-in for Google Places' AutocompletePredictionBufferResponse (play-services-places), which
// no registry serves: the predictions for a query (none here).
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

public final class AutocompletePredictionBufferResponse {
    private final List<AutocompletePrediction> predictions = new ArrayList<>();

    AutocompletePredictionBufferResponse() {
    }

    public int getCount() {
        return predictions.size();
    }

    public AutocompletePrediction get(int position) {
        return predictions.get(position);
    }

    public void release() {
        predictions.clear();
    }
}
