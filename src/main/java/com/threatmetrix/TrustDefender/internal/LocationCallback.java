package com.threatmetrix.TrustDefender.internal;

import android.location.Location;

// Receiver of LocationSession's location updates.
interface LocationCallback {
    void onLocationChanged(Location location);
}
