// Stand-in for Google Places' GeoDataClient (play-services-places), which no registry serves:
// address predictions for a query. Plain: Google's place service can't be reached here, so a
// query has no predictions.
package com.google.android.gms.location.places;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GeoDataClient {

    GeoDataClient() {
    }

    /** bounds: the area to prefer (Maps' LatLngBounds), unused here. */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, Object bounds,
            AutocompleteFilter filter) {
        return Tasks.forResult(new AutocompletePredictionBufferResponse());
    }
}
