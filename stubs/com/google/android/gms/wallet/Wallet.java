// Stand-in for Google Pay's (Play services wallet) Wallet, which no registry serves: the wallet
// API that Braintree's fragment adds to its GoogleApiClient (on Play services' own client base,
// which finds no Play services here and reports the connection failed), and the payment calls
// that open the Google Pay sheet. Plain: that sheet can't be shown here, so they do nothing.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class Wallet {

    public static final Api<WalletOptions> API = new Api<>("Wallet.API",
            new Api.AbstractClientBuilder<WalletClient, WalletOptions>() {
                @Override
                public WalletClient buildClient(Context context, Looper looper, ClientSettings settings, WalletOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new WalletClient(context, looper, settings, callbacks, failedListener);
                }
            }, new Api.ClientKey<>());

    public static final Payments Payments = new Payments();

    private Wallet() {
    }

    public static final class Payments {
        private Payments() {
        }

        /** Would open the Google Pay sheet; the result would come back under requestCode. */
        public void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode) {
        }

        /** Would open the Google Pay sheet; the result would come back under requestCode. */
        public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
        }
    }

    /** The Google Pay client for an activity. */
    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions implements Api.ApiOptions.HasOptions {
        private WalletOptions() {
        }

        public static final class Builder {
            public Builder setEnvironment(int environment) {
                return this;
            }

            public Builder setTheme(int theme) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }

    static final class WalletClient extends GmsClient<IInterface> {
        WalletClient(Context context, Looper looper, ClientSettings settings,
                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
            super(context, looper, 4, settings, callbacks, failedListener);
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.wallet.service.BIND";
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.wallet.IWalletService";
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return null;
        }
    }
}
