/*
 * Dialog shown on a network error that offers a retry. The positive action swaps the retry layout
 * for a waiting layout and checks connectivity. When offline it restores the retry layout at once;
 * otherwise it starts a REST refresh whose handler dismisses the dialog on success or restores the
 * retry layout on failure. The two layout fields are bound from the custom view in onCreateDialog,
 * so the layout methods rely on that having run first.
 */
package com.tornerex.fragments.dialog.networkerror;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.api.NetworkUtils;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.Logger;

public class NetworkErrorDialogFragment extends AlertDialogFragment {
  /**
   * The class name serves as the fragment tag for both showing and dismissing this dialog.
   */
  static final String TAG = NetworkErrorDialogFragment.class.getName();

  ViewGroup layoutReconnectWait;
  ViewGroup layoutReconnect;

  public static NetworkErrorDialogFragment newInstance(Bundle args) {
    NetworkErrorDialogFragment fragment = new NetworkErrorDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
    // The layout must contain both reconnect containers, because the injector requires them.
    dialogView = inflater.inflate(R.layout.dialog_generic_network_error, null, false);
    ButterKnife.inject(this, dialogView);

    dialogBuilder.setView(dialogView);

    return dialogBuilder.create();
  }

  @Override
  protected void onPositiveClick() {
    // The waiting layout goes up before the attempt because the offline branch replaces it right
    // away with the retry layout.
    showReconnectWaitLayout();
    attemptReconnect();
  }

  @Override
  protected void onNegativeClick() {
    // Declining to retry terminates the app
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  public static NetworkErrorDialogFragment$Builder builder() {
    return new NetworkErrorDialogFragment$Builder();
  }

  private void showReconnectWaitLayout() {
    layoutReconnect.setVisibility(View.GONE);
    layoutReconnectWait.setVisibility(View.VISIBLE);
  }

  /**
   * Package-private so NetworkErrorDialogFragment$ReconnectHandler can restore the retry layout when
   * a reconnect fails.
   */
  final void showReconnectLayout() {
    layoutReconnect.setVisibility(View.VISIBLE);
    layoutReconnectWait.setVisibility(View.GONE);
  }

  private void attemptReconnect() {
    Logger.d("Retrying to connect");
    if (NetworkUtils.isNetworkAvailable(getActivity())) {
      RestServiceManager manager = new RestServiceManager(getActivity());
      manager.addResponseHandler(new NetworkErrorDialogFragment$ReconnectHandler(this));
      manager.refresh();
    } else {
      Logger.d("Device connection is down");
      showReconnectLayout();
    }
  }
}
