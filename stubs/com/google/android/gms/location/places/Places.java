// Stand-in for Google Places (play-services-places, GeoDataClient API), which no registry serves:
// address suggestions as the user types. Plain: Google's place service can't be reached here.
package com.google.android.gms.location.places;

import android.content.Context;

public final class Places {

    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context, PlacesOptions options) {
        return new GeoDataClient();
    }
}
