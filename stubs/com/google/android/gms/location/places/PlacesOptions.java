// Stand-in for Google Places' PlacesOptions (play-services-places), which no registry serves.
package com.google.android.gms.location.places;

public final class PlacesOptions {

    private PlacesOptions() {
    }

    public static final class Builder {
        public PlacesOptions build() {
            return new PlacesOptions();
        }
    }
}
