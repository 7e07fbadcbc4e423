/*
 * Checks that a location session, wired by hand with its own handler thread, callback, listener
 * and manager wrapper, registers exactly one GPS request on start and leaves no GPS or network
 * requests after stop.
 */
package com.threatmetrix.TrustDefender.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.HandlerThread;
import com.tornerex.TornerexTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The profiler's location session, set up as Profiler sets it up: stopped, it unregisters its updates. */
@RunWith(TornerexTestRunner.class)
public class LocationSessionTest {
  @Test
  public void aStoppedSessionUnregistersItsUpdates() {
    Application app = RuntimeEnvironment.getApplication();
    // Location permissions are granted before the session starts.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    LocationSession session = new LocationSession();
    session.handlerThread = new HandlerThread("TD-location");
    session.handlerThread.start();
    session.callback = () -> { };
    LocationListener listener = location -> { };
    session.locationManager = new LocationApi.LocationManager(system, listener, app.getPackageName(), 15 * 60 * 1000L, 100L);

    session.start();
    // After start, exactly one request must be registered on the GPS provider.
    assertEquals(1, shadowOf(system).getLocationRequests(LocationManager.GPS_PROVIDER).size());

    session.stop();
    // Both providers are checked after stop, so a request left on either one fails the test.
    assertEquals(0, shadowOf(system).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    assertEquals(0, shadowOf(system).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    // The test started the handler thread, so the test quits it.
    session.handlerThread.quit();
  }
}
