/*
 * Base fragment that ties each screen to a RestServiceManager and the default EventBus while it is
 * in the foreground. onCreate builds the manager. onResume registers this fragment as a response
 * handler and an EventBus subscriber, and onPause undoes both. The isRegistered checks let
 * repeated resume or pause calls pass without double registration. Subclasses supply their view
 * through createContentView, because onCreateView is final, and override the empty response and
 * dialog callbacks they need.
 */
package com.tornerex.base;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.THApplication;
import com.tornerex.base.dialog.BasicAlertDialogFragment;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.ErrorHandlingUtil;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

@SuppressWarnings("MethodDoesntCallSuperMethod")
public abstract class BaseFragment extends Fragment implements BasicAlertDialogFragment.AlertDialogListener, RestServiceManager.ServiceResponseHandler {
    private Handler handler = new Handler();
    private BroadcastReceiver receiver;

    public RestServiceManager serviceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment creation; onResume and onPause rely on it being non-null.
        serviceManager = new RestServiceManager(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onResume() {
        super.onResume();

        serviceManager.addResponseHandler(this);

        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        serviceManager.removeResponseHandler(this);

        if (isEventBusEnabled() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (receiver != null) {
            LocalBroadcastManager.getInstance(THApplication.getAppContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onServiceResponseSuccess(UUID requestId, String extraDataString, Parcelable responseParcelable) {

    }

    @Override
    public void onServiceResponseError(UUID requestId, String extraDataString, Parcelable responseParcelable) {

    }

    @Override
    public void onDialogPositive(int mDialogRequestCode, DialogInterface dialog, int which, Bundle extras) { }

    @Override
    public void onDialogNegative(int mDialogRequestCode, DialogInterface dialog, int which, Bundle extras) { }

    @Override
    public void onDialogCancelled(int mDialogRequestCode, DialogInterface dialog, Bundle extras) { }

    @Subscribe
    public void demoSubscribe(String demoSubscribe) {
        AnalyticsUtil.logException(new RuntimeException("This should never be called!"));
    }

    protected RestServiceManager getServiceManager() {
        return serviceManager;
    }

    /**
     * Subclasses return false to stay off the bus; it is read on both resume and pause, so it
     * should return the same value each time.
     */
    protected boolean isEventBusEnabled() {
        return true;
    }

    protected void handleErrorResponse(ErrorResponse response) {
        Timber.d("SLOTS - [" + getClass().getName() + "#onErrorResponse] Calling ErrorHandlingUtil.onErrorResponse via direct protected method call");
        // Hands the error to ErrorHandlingUtil with the host activity; the Timber line only logs
        // the calling class name.
        ErrorHandlingUtil.handleError(response, getActivity());
    }
}
