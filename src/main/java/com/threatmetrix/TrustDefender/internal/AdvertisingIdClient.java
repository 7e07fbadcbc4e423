/*
 * Binds to the Google Play services advertising-id service and reads the id over its binder.
 * bindService starts an asynchronous bind; the connection keeps the binder and opens a one-shot
 * latch when a binder arrives. getAdvertisingId waits on that latch up to its timeout, then makes
 * one binder transaction. Without a bind first, getAdvertisingId waits out its timeout and returns
 * null.
 */
package com.threatmetrix.TrustDefender.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdvertisingIdClient implements AdvertisingIds.Provider {

    private static final String TAG = DebugLog.tagFor(AdvertisingIdClient.class);
    /**
     * Count of one: the first non-null binder opens it for good, and later reconnects only replace
     * the binder.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    private final AdvertisingServiceConnection connection = new AdvertisingServiceConnection(readyLatch);

    
    @Override
    public final boolean bindService(SourceDirs.SourceDirOption storage) {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        return storage.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    
    @Override
    public final String getAdvertisingId(int timeoutMs) {
        try {
            // False on timeout, which falls through to the final null.
            if (readyLatch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                IBinder binder = connection.binder;
                // The latch stays open after a disconnect, which clears the binder, so it can be
                // null here.
                if (binder != null) {
                    return AdvertisingServiceConnection.readAdvertisingId(binder);
                }
                return null;
            }

        } catch (InterruptedException e) {
            // Interrupted while waiting for the service; no id
        } catch (Exception ex) {
            DebugLog.warn(TAG, ex.toString());
        }
        return null;
    }

    
    static final class AdvertisingServiceConnection implements ServiceConnection {

        private final CountDownLatch latch;

        
        /**
         * Volatile because the service callbacks write it and the waiting thread reads it.
         */
        volatile IBinder binder = null;


        
        
        AdvertisingServiceConnection(CountDownLatch latch) {
            this.latch = latch;
        }

        
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // A null binder leaves the latch shut, so the waiter runs to its timeout.
            if (binder != null) {
                this.binder = binder;
                this.latch.countDown();
            }
        }

        
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            this.binder = null;
        }

        
        
        static String readAdvertisingId(IBinder binder) {
            // Read the advertising id string from the service binder

            String result = null;
            Parcel data = Parcel.obtain();
            // Parcel for data to send TO the service.
            Parcel reply = Parcel.obtain();
            // Parcel for data received FROM the service.

            try {
                // The service checks this token against its interface; on a mismatch the call
                // throws and the catch yields null.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Write the interface token. The service uses this to identify the interface.
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Transaction code 1
                reply.readException();
                // Check for exceptions
                result = reply.readString();

            } catch (Exception ex) {
                // No id; result stays null
                result = null;

            } finally {
                // Recycle the parcels regardless of success
                reply.recycle();
                data.recycle();
            }

            // Null on any failure, including a remote exception that readException rethrows.
            return result;
        }
    }
}
