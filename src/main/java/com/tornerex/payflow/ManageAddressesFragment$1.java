/*
 * Handles replies to address requests, including the delete sent from the swipe snackbar. On
 * success the returned list is ignored; a visible fragment gets setLoading(true), which shows the
 * spinner and fetches the addresses again. The fresh list then reaches onMailingAddress. On
 * failure the spinner is hidden and the error is logged.
 */
package com.tornerex.payflow;

import android.view.View;

import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.utils.Logger;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ManageAddressesFragment$1 implements Callback<List<MailingAddress>> {
    final ManageAddressesFragment fragment;
    ManageAddressesFragment$1(ManageAddressesFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void success(List<MailingAddress> mailingAddresses, Response response) {
        boolean updateUI = fragment.isVisible();
        // When the fragment is not visible, setLoading(false) does nothing, so no refetch starts.
        fragment.setLoading(updateUI);
    }
    @Override
    public void failure(RetrofitError error) {
        fragment.progressBar.setVisibility(View.GONE);
        Logger.logException(error);
    }
}
