// Stand-in for Google+ sign-in (play-services-plus), which no registry serves and whose service is
// gone: an API whose client never connects, and account calls that have nothing to clear.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Every call here is empty and the client that the Api builds never connects: isConnected and
 * isConnecting always give false. In Google Play services, clearDefaultAccount drops the account
 * picked for the app, and revokeAccessAndDisconnect revokes the app's access and disconnects the
 * client.
 */
public final class Plus {

  public static final Api<Api.ApiOptions.NoOptions> API =
      new Api<>("Plus.API", new ClientBuilder(), new Api.ClientKey<PlusClient>());

  public static final Account AccountApi = new Account() {
    @Override
    public void clearDefaultAccount(GoogleApiClient client) {
    }

    @Override
    public void revokeAccessAndDisconnect(GoogleApiClient client) {
    }
  };

  public interface Account {
    void clearDefaultAccount(GoogleApiClient client);

    void revokeAccessAndDisconnect(GoogleApiClient client);
  }

  private Plus() {
  }

  private static final class ClientBuilder extends Api.AbstractClientBuilder<PlusClient, Api.ApiOptions.NoOptions> {
    @Override
    public PlusClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
      return new PlusClient();
    }
  }

  /** A client that stays disconnected. */
  private static final class PlusClient implements Api.Client {
    @Override public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {}
    @Override public void disconnect() {}
    @Override public boolean isConnected() { return false; }
    @Override public boolean isConnecting() { return false; }
    @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {}
    @Override public boolean requiresSignIn() { return false; }
    @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {}
    @Override public boolean requiresAccount() { return false; }
    @Override public boolean requiresGooglePlayServices() { return false; }
    @Override public boolean providesSignIn() { return false; }
    @Override public Intent getSignInIntent() { return null; }
    @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {}
    @Override public IBinder getServiceBrokerBinder() { return null; }
    @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
    @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
    @Override public int getMinApkVersion() { return 0; }
    @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
  }
}
