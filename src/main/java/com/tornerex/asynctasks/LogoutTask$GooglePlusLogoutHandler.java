package com.tornerex.asynctasks;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient$Builder;
import com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.tornerex.application.TornerexApplication;
import com.tornerex.utils.Logger;

/**
 * Builds its own client from the application context, so it holds no activity. It registers itself
 * for both connection callbacks and failures.
 */
class LogoutTask$GooglePlusLogoutHandler implements GoogleApiClient$ConnectionCallbacks, GoogleApiClient$OnConnectionFailedListener {
    private GoogleApiClient client = new GoogleApiClient$Builder(TornerexApplication.getAppContext())
            .addConnectionCallbacks((GoogleApiClient$ConnectionCallbacks) this)
            .addOnConnectionFailedListener((GoogleApiClient$OnConnectionFailedListener) this)
            .a(Plus.c)
            .addScope(new Scope("profile"))
            .addScope(new Scope("email"))
            .build();

    public LogoutTask$GooglePlusLogoutHandler() {
        super();
        client.b();
    }

    /**
     * Does nothing unless the client is connected. A later successful connection calls this again
     * from onConnected.
     */
    public void signOut() {
        if (client.e()) {
            Plus.g.b(client);
            Plus.g.a(client);
            client.c();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.d("onConnectionSuspended(), cause = " + i);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.d("onConnected(), result = " + bundle);
        signOut();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.d("onConnectionFailed(), result = " + connectionResult);
    }
}
