/*
 * configure stores the settings, builds an HttpTransport for the profile URL's host and can start
 * location updates. profile then runs runSession on its own thread and hands the status to the
 * caller's EndNotifier. runSession takes a snapshot of the settings under the object lock, gathers
 * device, storage, location, advertising-id, push-token and package-hash fields through collect,
 * and posts them with a CancellableTask on a CancellableThread that is bounded by the timeout.
 * scanPackages and the location listener fill packageHashes and lastLocation from their own
 * threads, and each session reads whatever those fields hold when collect runs.
 */
package com.threatmetrix.TrustDefender.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;

import com.threatmetrix.TrustDefender.EndNotifier;
import com.threatmetrix.TrustDefender.Profile;

import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Collections;

// The SDK's core behind the public TrustDefender API (the original, with its native library, is
// not in this tree), joined to the internals: a profiling session collects what the internals
// collect and posts it, form-encoded (gzipped by HttpTransport), to the profiling server.
public final class Profiler {
    private static final String TAG = DebugLog.tagFor(Profiler.class);
    // Base URL (scheme, host, port) that replaces https://<FP server> in runs and tests.
    public static final String SERVER_URL_PROPERTY = "trustdefender.fpServerUrl";
    /**
     * Always appended after the base in configure, so the posted URL is the base followed by this
     * path.
     */
    static final String PROFILE_PATH = "/fp/clear.png";
    /**
     * Only checked for installation before the advertising-id service is bound.
     */
    private static final String GMS_PACKAGE = "com.google.android.gms";

    /**
     * These are written by configure under the lock. They are volatile because scanPackages reads
     * context without taking the lock.
     */
    private volatile Context context;
    private volatile String orgId;
    private volatile String profileUrl;
    private volatile int timeoutMs;
    private volatile boolean registerForPush;
    private volatile HttpTransport transport;

    /**
     * Created lazily by advertisingId and guarded by the object lock.
     */
    private AdvertisingIdClient advertisingIdClient;
    /**
     * Set once by startLocationUpdates; while it is non-null, a later configure never starts a
     * second session.
     */
    private LocationSession locationSession;
    /**
     * Written by the location listener on its own thread and read by session threads, hence
     * volatile.
     */
    private volatile Location lastLocation;
    /**
     * Comma-separated "package:hash" pairs from the last completed scan, or null until a scan
     * completes.
     */
    private volatile String packageHashes;

    /**
     * A second call replaces the URL, timeout and transport for later sessions, but keeps any
     * existing location session and advertising-id client.
     */
    public synchronized void configure(Context context, String orgId, String fpServer, int timeoutMs,
                                       boolean registerForLocationServices, boolean registerForPush) {
        // Only the application context is kept, so no passed Activity is held; other methods treat
        // a null context as "not configured".
        this.context = context.getApplicationContext();
        this.orgId = orgId;
        this.timeoutMs = timeoutMs;
        this.registerForPush = registerForPush;
        String base = System.getProperty(SERVER_URL_PROPERTY);
        profileUrl = (FileUtils.isNotEmpty(base) ? base : "https://" + fpServer) + PROFILE_PATH;
        // The transport gets a single host taken from the final URL, so the property's host wins
        // over fpServer.
        HttpTransport httpTransport = new HttpTransport(Collections.singletonList(URI.create(profileUrl).getHost()));
        httpTransport.initClient(timeoutMs, true);
        String agent = System.getProperty("http.agent");
        if (agent != null) {
            // Uses the system's http.agent value; when that property is unset, no header is added.
            httpTransport.callOptions.put("User-Agent", agent);
        }
        transport = httpTransport;
        for (String host : httpTransport.hosts) {
            // Starts one unjoined DnsLookupTask thread per transport host on every configure call.
            new Thread(new DnsLookupTask(host), "TD-dns").start();
        }
        // This needs the flag, no existing session and either fine or coarse location permission.
        if (registerForLocationServices && locationSession == null && hasLocationPermission(this.context)) {
            startLocationUpdates(this.context);
        }
    }

    /**
     * Returns at once. Each call runs its own TD-profile thread, and notifier.complete runs on
     * that thread with whatever status runSession returns, NOT_CONFIGURED included.
     */
    public void profile(final String sessionId, final EndNotifier notifier) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifier.complete(new Profile.Result(sessionId, runSession(sessionId)));
            }
        }, "TD-profile").start();
    }

    /**
     * Does nothing before configure. A session that starts before the scan ends sends the previous
     * result, or null.
     */
    public void scanPackages() {
        final Context ctx = context;
        if (ctx == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder hashes = new StringBuilder();
                try {
                    for (ApplicationInfo app : ctx.getPackageManager().getInstalledApplications(0)) {
                        // the device's own apps are left out
                        if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }
                        // Packages whose hash comes back null are left out of the list.
                        String hash = FileHasher.hashSourceDir(new SourceDirs.SourceDirOption(ctx, app.packageName));
                        if (hash != null) {
                            // Packages a and b with hashes h1 and h2 give "a:h1,b:h2"; a comma
                            // goes only before the second and later entries.
                            hashes.append(hashes.length() > 0 ? "," : "").append(app.packageName).append(':').append(hash);
                        }
                    }
                    // Assigned only after the whole loop, so an interrupted or failed scan leaves
                    // the previous value in place.
                    packageHashes = hashes.toString();
                } catch (InterruptedException e) {
                    DebugLog.log(TAG, "Package scan interrupted");
                } catch (RuntimeException e) {
                    DebugLog.error(TAG, "Package scan failed", e);
                }
            }
        }, "TD-package-scan").start();
    }

    private Profile.Status runSession(String sessionId) {
        Context ctx;
        String url;
        int timeout;
        HttpTransport httpTransport;
        // The four settings are read together, so a configure running at the same time can't mix
        // an old URL with a new transport.
        synchronized (this) {
            ctx = context;
            url = profileUrl;
            timeout = timeoutMs;
            httpTransport = transport;
        }
        if (ctx == null) {
            return Profile.Status.NOT_CONFIGURED;
        }
        try {
            // collect runs before the timer starts, so the timeout bounds the upload only; the
            // advertising-id lookup inside collect has its own wait.
            byte[] body = collect(ctx, sessionId, timeout).toQueryString().getBytes(Charset.forName("UTF-8"));
            CancellableTask task = new CancellableTask(
                    httpTransport.newCall(new HttpRequest(url, "POST", "application/x-www-form-urlencoded", body)));
            CancellableThread thread = new CancellableThread(task);
            thread.start();
            // Waits at most timeout ms. By Thread.join's contract, a timeout of 0 waits until the
            // call ends.
            thread.join(timeout);
            if (thread.isAlive()) {
                // The session gives up here, and the interrupt is how the still-running call gets
                // cancelled.
                thread.interrupt();
                return Profile.Status.NETWORK_TIMEOUT_ERROR;
            }
            // After a completed join, failure and status hold the task's final values.
            IOException failure = task.failure;
            // A failed DNS lookup is reported apart from other I/O failures.
            if (failure instanceof UnknownHostException) {
                return Profile.Status.HOST_NOT_FOUND_ERROR;
            }
            if (failure != null) {
                DebugLog.warn(TAG, "Profile not sent: " + failure);
                return Profile.Status.CONNECTION_ERROR;
            }
            // Only 2xx counts as sent, so 200 or 204 give OK while 302 or 500 give SERVER_ERROR.
            // status can't be -1 here, since that default only remains when execute threw.
            return task.status >= 200 && task.status < 300 ? Profile.Status.OK : Profile.Status.SERVER_ERROR;
        } catch (InterruptedException e) {
            // This covers interruption of the profile thread, either during collect or during the
            // join.
            return Profile.Status.INTERNAL_ERROR;
        } catch (RuntimeException e) {
            // Any unchecked failure while collecting or building the call ends as INTERNAL_ERROR
            // instead of escaping the thread.
            DebugLog.error(TAG, "Profiling failed", e);
            return Profile.Status.INTERNAL_ERROR;
        }
    }

    /**
     * Adds fields in a fixed order: identity and build, app hash, storage, location, advertising
     * id, push token, package hashes. orgId, registerForPush and packageHashes are read from the
     * fields directly, not from runSession's snapshot.
     */
    private QueryMap collect(Context ctx, String sessionId, int timeout) throws InterruptedException {
        QueryMap data = new QueryMap();
        data.putIfValid("org_id", orgId, false)
                .putIfValid("session_id", sessionId, false)
                .putIfValid("sdk_version", BuildInfo.version, false)
                .putIfValid("os", "android", false)
                .putIfValid("os_version", Build.VERSION.RELEASE, false)
                .putIfValid("api_level", String.valueOf(InternalConfig.instance.sdkInt), false)
                .putIfValid("manufacturer", Build.MANUFACTURER, false)
                .putIfValid("model", Build.MODEL, false)
                .putIfValid("device", Build.DEVICE, false)
                .putIfValid("app_id", ctx.getPackageName(), false)
                .putIfValid("app_hash", FileHasher.hashSourceDir(new SourceDirs.SourceDirOption(ctx, ctx.getPackageName())), true);

        // The partition measured is the one that holds app data.
        StorageStats storage = new StorageStats(Environment.getDataDirectory().getPath());
        long blockSize = storage.getBlockSize();
        // Sizes are block counts times block size; with 4096-byte blocks, 1,000,000 blocks give
        // "4096000000". blockSize is a long, so the product is computed in long.
        data.putIfValid("storage_total", String.valueOf(storage.getBlockCount() * blockSize), false)
                .putIfValid("storage_free", String.valueOf(availableBlocks(storage) * blockSize), false)
                .putIfValid("storage_encryption", String.valueOf(StorageEncryptionChecker.getStorageEncryptionStatus(ctx)), false);

        // The three location fields are added together, or not at all.
        Location location = currentLocation(ctx);
        if (location != null) {
            data.putIfValid("lat", String.valueOf(location.getLatitude()), false)
                    .putIfValid("lng", String.valueOf(location.getLongitude()), false)
                    .putIfValid("mock_location", String.valueOf(MockLocationDetector.isMockLocation(location)), false);
        }
        data.putIfValid("ad_id", advertisingId(ctx, timeout), true);
        // Requires push registration in configure and the Firebase class on the class path.
        if (registerForPush && FirebaseTokenReader.isAvailable()) {
            data.putIfValid("push_token", FirebaseTokenReader.fetchToken(), false);
        }
        data.putIfValid("pkg_hashes", packageHashes, false);
        return data;
    }

    /**
     * Tries StorageStats.availableBlocksLongMethod first and falls back to availableBlocksMethod
     * on null, which Reflection.invoke gives for a missing method or a failed call. Any result
     * that is not a number counts as 0 blocks.
     */
    private static long availableBlocks(StorageStats storage) {
        Object blocks = Reflection.invoke(storage.statFs, StorageStats.availableBlocksLongMethod);
        if (blocks == null) {
            blocks = Reflection.invoke(storage.statFs, StorageStats.availableBlocksMethod);
        }
        return blocks instanceof Number ? ((Number) blocks).longValue() : 0;
    }

    /**
     * Nothing is cached when Google Play services is missing or the bind fails, so every later
     * session tries again.
     */
    private String advertisingId(Context ctx, int timeout) {
        AdvertisingIdClient client;
        synchronized (this) {
            if (advertisingIdClient == null) {
                try {
                    ctx.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // no Google Play services: no advertising id
                    return null;
                }
                AdvertisingIdClient newClient = new AdvertisingIdClient();
                if (!newClient.bindService(new SourceDirs.SourceDirOption(ctx, ctx.getPackageName()))) {
                    return null;
                }
                // Cached only after a successful bind, so later sessions reuse one bound client.
                advertisingIdClient = newClient;
            }
            client = advertisingIdClient;
        }
        // Called outside the lock, so waiting up to timeout ms for the id doesn't hold up
        // configure or other sessions.
        return client.getAdvertisingId(timeout);
    }

    private static boolean hasLocationPermission(Context ctx) {
        return ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // The latest update of the location session, else the system's last known location.
    private Location currentLocation(Context ctx) {
        // A fix from the location session wins. Without permission, this gives that field, which
        // is null unless the session delivered a fix.
        Location location = lastLocation;
        if (location != null || !hasLocationPermission(ctx)) {
            return location;
        }
        android.location.LocationManager manager =
                (android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            // GPS first, then network, so a device that has only a network fix gets that one.
            location = manager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
        } catch (RuntimeException e) {
            // A RuntimeException, such as a SecurityException after a permission is revoked,
            // yields no location.
            return null;
        }
    }

    /**
     * Only called from configure, under its lock.
     */
    private void startLocationUpdates(Context ctx) {
        android.location.LocationManager manager =
                (android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            // No session is kept, so a later configure call tries again.
            return;
        }
        LocationSession session = new LocationSession();
        session.handlerThread = new HandlerThread("TD-location");
        // Started before session.start, since a HandlerThread has a looper only once it runs.
        session.handlerThread.start();
        session.locationListener = new LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {
                // The volatile write makes the newest fix visible to session threads.
                lastLocation = location;
            }
        };
        session.callback = new ResultListener() {
            @Override
            public void onResultReady() {
                DebugLog.log(TAG, "Location updates registered");
            }
        };
        // Android receives a dynamic proxy whose handler is the session's inner
        // LocationListenerHandler, so each listener call goes through the session.
        LocationListener listener = (LocationListener) Reflection.newProxy(LocationListener.class.getClassLoader(),
                new Class[] { LocationListener.class }, session.new LocationListenerHandler());
        // updates at most every 15 minutes, and after a move of 100 m
        session.locationManager = new LocationApi.LocationManager(manager, listener, ctx.getPackageName(), 15 * 60 * 1000L, 100L);
        session.start();
        // Stored only after start returns, so a session whose start threw is not kept.
        locationSession = session;
    }
}
