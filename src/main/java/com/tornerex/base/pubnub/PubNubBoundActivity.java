package com.tornerex.base.pubnub;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tornerex.features.home.BaseNavDrawerActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity that binds to the PubNubService and forwards connection events to registered listeners.
 */
public abstract class PubNubBoundActivity extends BaseNavDrawerActivity
        implements ServiceConnection
{
    /**
     * Set together with bound in onServiceConnected and cleared together in onServiceDisconnected.
     * Read only through getServiceBinder, which checks bound first.
     */
    private PubNubServiceBinder serviceBinder;
    /**
     * Listeners are called in the order they were added. Duplicates are kept, so a listener added
     * twice is called twice, and remove drops only one copy.
     */
    private List<ServiceConnection> connectionListeners = new LinkedList<>();
    private boolean bound;

    /**
     * Starts the activity and binds the PubNubService.
     */
    private void onStartAndBind()
    {
        // bindPubNubService is protected, so a subclass that overrides it takes over the bind done
        // here.
        super.onStart();
        bindPubNubService();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // Throws ClassCastException if the service hands back a binder of any other type.
        serviceBinder = (PubNubServiceBinder) service;
        bound = true;

        /* notify registered listeners of the connection */
        for (ServiceConnection listener : connectionListeners)
            listener.onServiceConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        serviceBinder = null;
        bound = false;

        for (ServiceConnection listener : connectionListeners)
            listener.onServiceDisconnected(name);
    }

    /**
     * Destroys the activity, unbinding the service if bound and dropping all listeners.
     */
    private void onDestroyAndUnbind()
    {
        super.onDestroy();
        // Unbinds the binding requested in onStart, connected or not. The listener list is emptied
        // either way.
        try { unbindService(this); } catch (IllegalArgumentException e) { /* was never bound */ }
        connectionListeners.clear();
    }

    /**
     * Binds this activity to the PubNubService, creating the service if needed.
     */
    protected void bindPubNubService()
    {
        bindService(new Intent(this, PubNubService.class), PubNubBoundActivity.this, BIND_AUTO_CREATE);
    }

    public void addServiceConnection(ServiceConnection listener)
    {
        this.connectionListeners.add(listener);
    }
    public void removeServiceConnection(ServiceConnection listener)
    {
        this.connectionListeners.remove(listener);
    }

    /**
     * Whether the PubNubService is currently bound.
     */
    public boolean isBound() { return bound; }
    /**
     * Returns the bound service binder; throws if the service is not bound.
     */
    public PubNubServiceBinder getServiceBinder() throws IllegalStateException
    {
        // isBound reports the same flag and can be checked first to avoid this
        // exception.
        if (!bound)
            throw new IllegalStateException("Unable to get PubNubService.Binder. Activity is not bound.");
         return this.serviceBinder;
    }

    @Override
    public void onStart()
    {
        onStartAndBind();
    }

    @Override
    public void onDestroy()
    {
        onDestroyAndUnbind();
    }
}
