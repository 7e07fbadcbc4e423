package com.threatmetrix.TrustDefender.internal;

import android.location.Location;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Location session.  Registers and unregisters location updates through
 * reflection and tracks the registration state.
 */
final class LocationSession implements LocationApi.ProxyListener {
    // receives location updates
    LocationCallback locationListener;
    // notified when the session becomes ready
    ResultListener callback;

    // used to register and unregister updates
    LocationApi.LocationManager locationManager;

    /**
     * Our thread, for listener callbacks.
     */
    HandlerThread handlerThread = null;

    /**
     * Invalid state during shutdown
     */
    private final int STATE_INVALID = -1;
    /**
     * Starting state after instance created
     */
    private final int STATE_INITIAL = 0;
    /**
     * Starting call in progress
     */
    private final int STATE_STARTING = 1;
    /**
     * ResultListeners registered, waiting for response
     */
    private final int STATE_REQUESTED = 2;
    /**
     * Active/successful state
     */
    private final int STATE_READY = 3;
    /**
     * Stopping call in progress
     */
    private final int STATE_STOPPED = 4;


    /**
     * Our state.
     */
    final AtomicInteger state = new AtomicInteger(STATE_INITIAL);

    /**
     * Set by stop(); selects the unregistration path.
     */
    volatile boolean started = false;

    /**
     * Update location registration per latest state.
     * Called from start() and from the result callbacks.
     */
    final void updateRegistration() {
        // started selects the path. When true, only a READY session is torn down; when false, only
        // a STARTING session registers. Each compareAndSet lets exactly one racing caller make its
        // transition.
        if (started) { // stopping
            if (state.compareAndSet(STATE_READY, STATE_STOPPED)) {
                // disconnect old manager
                final LocationApi.LocationManager old = locationManager;
                ResultCallbackHandler handler = new ResultCallbackHandler(false);
                final LocationApi.ReflectionTarget target = LocationApi.reflectionTarget;
                if (target == null) {
                    // No such service: the updates were registered with Android's own manager.
                    old.system.removeUpdates(old.listener);
                } else {
                    // If the resolved service is missing, nothing is sent and the state stays
                    // STOPPED, because no result callback will arrive.
                    Object disconnectApi = Reflection.invoke(
                            Reflection.findClass(target.serviceTarget),
                            target.serviceMethod, old.appId, old.minTimeMillis
                    );
                    if (disconnectApi != null) {
                        Object proxy = Reflection.newProxy(
                                target.listenerInterface.getClassLoader(),
                                new Class[] { target.listenerInterface },
                                handler
                        );
                        Reflection.invoke(
                                disconnectApi, target.listenerMethod, proxy
                        );
                    }
                }
            }
        } else { // not running yet
            if (state.compareAndSet(STATE_STARTING, STATE_REQUESTED)) {
                final LocationApi.LocationManager mgr = locationManager;
                ResultCallbackHandler handler = new ResultCallbackHandler(true);
                // handlerThread must be set and started before start(), so that updates are
                // delivered on its looper.
                Looper looper = handlerThread.getLooper();
                // Both requests share one handler. Only the first successful onResult moves
                // REQUESTED to READY, so onResultReady fires once.
                mgr.requestUpdates(
                        mgr.gpsProvider,
                        mgr.minTimeMillis,
                        handler,
                        looper
                );
                mgr.requestUpdates(
                        mgr.networkProvider,
                        mgr.minTimeMillis,
                        handler,
                        looper
                );
            }
        }
    }

    @Override
    public final void start() {
        // Only the first start() from the initial state does anything. No transition in this class
        // leaves STATE_INVALID.
        if (state.compareAndSet(STATE_INITIAL, STATE_STARTING)) {
            updateRegistration();
        }
    }

    @Override
    public final void stop() {
        // A READY session first unregisters its updates. The state is then set unconditionally.
        // Every later compareAndSet here then fails, so pending results change nothing and start()
        // cannot run again.
        started = true;
        updateRegistration();
        state.set(STATE_INVALID);
    }

    /**
     * Listens for the onResult() callback of registration and
     * unregistration requests and advances the session state.
     */
    final class ResultCallbackHandler implements InvocationHandler {
        /**
         * True for registration results and false for unregistration. It decides which state
         * transitions a result may make.
         */
        final boolean register;

        ResultCallbackHandler(boolean register) {
            this.register = register;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            if ("onResult".equals(method.getName())) {
                // An onResult without arguments changes no state.
                if ((args != null) && (args.length > 0)) {
                    boolean ok = LocationApi.isResultOk(args[0]);
                    if (ok) {
                        // success
                        if (register) {
                            if (state.compareAndSet(STATE_REQUESTED, STATE_READY)) {
                                callback.onResultReady();
                            }
                        } else {
                            // After a successful unregister the session returns to STARTING, ready
                            // to register again.
                            state.compareAndSet(STATE_STOPPED, STATE_STARTING);
                        }
                        updateRegistration();
                    } else {
                        // failed
                        if (register) {
                            // Failures step the state back without calling updateRegistration, so
                            // no retry starts from here.
                            state.compareAndSet(STATE_REQUESTED, STATE_STARTING);
                        } else {
                            // A failed unregister returns to READY, so a later call can try again.
                            state.compareAndSet(STATE_STOPPED, STATE_READY);
                        }
                    }
                }
                return null;
            } else {
                // Any other interface method is passed to LocationApi.invokeDefault.
                return LocationApi.invokeDefault(this, method, args);
            }
        }
    }

    /**
     * Internal proxy invocation handler for location updates
     */
    final class LocationListenerHandler implements InvocationHandler {
        @Override
        public final Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            if ("onLocationChanged".equals(method.getName())) {
                if ((args != null) && (args.length > 0)) {
                    // The first argument must be a Location; anything else throws
                    // ClassCastException out of the proxy call.
                    Location loc = (Location) args[0];
                    locationListener.onLocationChanged(loc);
                }
                return null;
            } else {
                return LocationApi.invokeDefault(this, method, args);
            }
        }
    }
}
