/*
 * Receives the outcome of the reconnect refresh started by the network error dialog: success
 * closes the dialog, and failure puts its retry layout back in place of the waiting layout.
 */
package com.tornerex.fragments.dialog.networkerror;

import android.os.Parcelable;

import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.Logger;

import java.util.UUID;

class NetworkErrorDialogFragment$ReconnectHandler implements RestServiceManager.ServiceResponseHandler {
  /**
   * Both callbacks act only on this dialog and ignore the request id, service name and response
   * data.
   */
  final NetworkErrorDialogFragment fragment;

  NetworkErrorDialogFragment$ReconnectHandler(NetworkErrorDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(UUID requestId, String serviceName,
                        Parcelable responseData) {
    Logger.d("success networks is back");
    fragment.dismiss();
  }

  @Override
  public void onFailure(UUID requestId, String serviceName,
                        Parcelable responseData) {
    Logger.d("Failed trying to reconnect displaying network error dialog");
    fragment.showReconnectLayout();
  }
}
