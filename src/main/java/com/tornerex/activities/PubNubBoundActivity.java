/*
 * Binds activities to PubNubService from onStart and relays connect and disconnect callbacks to
 * registered listeners. bindPubNubService requests the bind unless the automation flavor is on,
 * and subclasses may override it to skip binding. onServiceConnected keeps the binder and marks
 * the activity bound. onDestroy unbinds if a bind was requested, then drops all listeners.
 * getBinder throws while the activity is not bound, so callers check isBound or wait for a
 * listener callback.
 */
package com.tornerex.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tornerex.Config;
import com.tornerex.services.pubnub.PubNubService;

import java.util.LinkedList;
import java.util.List;

public abstract class PubNubBoundActivity extends BaseNavDrawerActivity implements ServiceConnection {

  private List<ServiceConnection> connectionListeners = new LinkedList<>();
  private boolean bound;
  private PubNubService.Binder binder;
  /**
   * Tracks the bind request, while bound tracks the live connection between the two service
   * callbacks.
   */
  private boolean bindRequested;

  @Override
  protected void onStart() {
    super.onStart();

    bindPubNubService();
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    binder = (PubNubService.Binder) service;
    bound = true;

    // Listeners added after the connection miss this call and must check isBound themselves.
    for (ServiceConnection listener : connectionListeners) {
      listener.onServiceConnected(name, service);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    binder = null;
    bound = false;

    for (ServiceConnection listener : connectionListeners) {
      listener.onServiceDisconnected(name);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Unbinds whenever a bind was requested, whether or not a connection is up.
    if (bindRequested) {
      bindRequested = false;
      unbindService(this);
    }

    connectionListeners.clear();
  }

  /**
   * Bind the PubNubService
   */
  protected void bindPubNubService() {
    if (!Config.isAutomationFlavor()) {
      bindService(new Intent(this, PubNubService.class), this, Context.BIND_AUTO_CREATE);
      bindRequested = true;
    }
  }

  /**
   * Add a service connection to listen in on connection/disconnection
   */
  public void addConnectionListener(ServiceConnection listener) {
    connectionListeners.add(listener);
  }

  /**
   * Remove connection listener
   */
  public void removeConnectionListener(ServiceConnection listener) {
    connectionListeners.remove(listener);
  }

  public boolean isBound() {
    return bound;
  }

  public PubNubService.Binder getBinder() {
    if (!bound) {
      throw new IllegalStateException("Unable to get PubNubService.Binder. Activity is not bound.");
    }

    return binder;
  }
}
