/*
 * Signs the user out of Google+ through a GoogleApiClient that is built and connected as soon as
 * the handler is created. Connecting is asynchronous, so signOut does nothing while the client is
 * not yet connected; onConnected then runs the sign-out. Signing out clears the default account,
 * revokes access and disconnects. A failed or suspended connection is only logged, and no sign-out
 * happens then.
 */
package com.tornerex.asynctasks;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.tornerex.THApplication;
import com.tornerex.utils.Logger;

class LogoutTask$GooglePlusLogoutHandler implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient client = new GoogleApiClient.Builder(THApplication.getAppContext())
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Plus.API)
            .addScope(new Scope("profile"))
            .addScope(new Scope("email"))
            .build();

    public LogoutTask$GooglePlusLogoutHandler() {
        super();
        client.connect();
    }

    public void signOut() {
        if (client.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(client);
            Plus.AccountApi.revokeAccessAndDisconnect(client);
            client.disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.d("onConnectionSuspended(), cause = " + cause);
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
