package com.threatmetrix.TrustDefender.internal;

import android.location.Location;

// Receiver of LocationSession's location updates, written from LocationSession.
interface LocationCallback {
    void onLocationChanged(Location location);
}
