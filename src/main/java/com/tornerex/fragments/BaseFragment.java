/*
 * Base for fragments that route REST error responses, EventBus events and a tab-click broadcast to
 * themselves only while resumed, and that report impressions in delayed batches. Subclasses build
 * their view in createView, which the final onCreateView forwards to. Each ImpressionDispatcher is
 * posted to a Handler three seconds out; when it runs it first removes itself from the pending
 * list and then hands its impressions to ImpressionsService, while removeImpression, a tab click
 * or onPause can cancel it before then.
 */
package com.tornerex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.Config;
import com.tornerex.THApplication;
import com.tornerex.base.dialog.BasicAlertDialogFragment;
import com.tornerex.fragments.dialog.networkerror.NetworkErrorDialogFragment;
import com.tornerex.impressions.ImpressionObject;
import com.tornerex.impressions.ImpressionsService;
import com.tornerex.receivers.TabsClickedReciever;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment extends Fragment implements BasicAlertDialogFragment.AlertDialogListener,
        RestServiceManager.ServiceResponseHandler {
    /**
     * Created in onCreate, so it is null before then; onResume and onPause rely on it being set.
     */
    public RestServiceManager serviceManager;
    private Handler handler;
    private List<ImpressionDispatcher> impressionDispatchers;
    private BroadcastReceiver impressionReceiver;
    private TabsClickedReciever tabsClickedReceiver;
    private ImpressionDispatcher.OnImpressionDispatched impressionListener;

    public BaseFragment() {
        super();

        // A Handler built with no arguments uses the Looper of the thread running the constructor,
        // so dispatchers later run on that thread.
        handler = new Handler();
        impressionDispatchers = new ArrayList<ImpressionDispatcher>();

        // A tab click discards all pending impressions, the same as pausing does.
        tabsClickedReceiver = new TabsClickedReciever() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BaseFragment.this.clearImpressions();
            }
        };
        // Drops a dispatcher from the pending list once it has run.
        impressionListener = new ImpressionDispatcher.OnImpressionDispatched() {
            @Override
            public void onImpressionDispatched(ImpressionDispatcher dispatcher) {
                impressionDispatchers.remove(dispatcher);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceManager = new RestServiceManager(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return createView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity().isFinishing()) {
            Logger.d("onActivityCreated was called while activity is going down");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each registration here is undone in onPause, so this fragment receives REST responses,
        // tab broadcasts and bus events only while resumed.
        serviceManager.addResponseHandler(this);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(tabsClickedReceiver,
                new IntentFilter(TabsClickedReciever.ACTION));
        // EventBus throws if the same subscriber registers twice, so the check keeps repeated
        // onResume calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        serviceManager.removeResponseHandler(this);
        if (impressionReceiver != null) {
            LocalBroadcastManager.getInstance(THApplication.getAppContext()).unregisterReceiver(impressionReceiver);
            impressionReceiver = null;
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(tabsClickedReceiver);
        // Impressions still waiting out their three seconds when the fragment pauses are cancelled
        // and never sent.
        clearImpressions();
        EventBus.getDefault().unregister(this);
    }

    public abstract View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

    //========================================================================
    // Helper Methods
    //========================================================================
    protected void showNetworkError() {
        NetworkErrorDialogFragment.builder().show(getActivity().getSupportFragmentManager());
    }

    //========================================================================
    // Implemented handlers
    //========================================================================
    @Override
    public void onDialogPositive(int which, DialogInterface dialog, int value, Bundle bundle) {
    }

    @Override
    public void onDialogNegative(int which, DialogInterface dialog, int value, Bundle bundle) {
    }

    @Override
    public void onDialogCancelled(int which, DialogInterface dialog, Bundle bundle) {
    }

    @Override
    public void onServiceStarted(UUID requestId, String url, Parcelable response) {
    }

    @Override
    public void onServiceError(UUID requestId, String url, Parcelable response) {
        // The response must be an ErrorResponse or this cast throws ClassCastException; only
        // network errors show the dialog, and other errors are ignored here.
        ErrorResponse result = (ErrorResponse) response;

        if (result.isNetworkError()) {
            showNetworkError();
        }
    }

    //========================================================================
    // EventBus
    //========================================================================
    @Subscribe
    public void demoSubscribe(String message) {
        // Being inherited, this gives every subclass at least one @Subscribe method, which
        // EventBus.register requires; a String actually posted fails loudly in debug builds and is
        // only reported otherwise.
        RuntimeException e = new RuntimeException("This should never be called");

        if (Config.isDebug()) {
            throw e;
        } else {
            AnalyticsUtil.logException(e);
        }
    }

    protected RestServiceManager getRestServiceManager() {
        return serviceManager;
    }

    //Impressions
    protected ImpressionDispatcher createImpressionDispatcher() {
        // The application context goes to the dispatcher, so its weak reference outlives the
        // fragment; the shared listener lets the dispatcher drop itself from impressionDispatchers
        // when it runs.
        ImpressionDispatcher dispatcher = new ImpressionDispatcher(THApplication.getAppContext());
        dispatcher.setOnImpressionDispatchedListener(impressionListener);
        return dispatcher;
    }

    protected void scheduleImpressions(ImpressionDispatcher dispatcher) {
        // Empty dispatchers are never posted or tracked, so callers add impressions first and then
        // schedule; each one fires 3000 ms later unless removeImpression or clearImpressions
        // cancels it.
        if (!dispatcher.isEmpty()) {
            impressionDispatchers.add(dispatcher);
            handler.postDelayed(dispatcher, 3000);
        }
    }

    protected void removeImpression(long listingId) {
        // Try to removed the Impression from all the pending dispatchers
        for (ImpressionDispatcher dispatcher : impressionDispatchers) {
            if (dispatcher.removeImpression(listingId)) {
                Logger.d("Removed impression " + listingId);
                // Check if the ImpressionDispatcher has no impressions, if so, remove it.
                if (dispatcher.isEmpty()) {
                    handler.removeCallbacks(dispatcher);

                    Logger.d("Clean impression " + listingId);
                    impressionDispatchers.remove(dispatcher);
                }

                // Returning right after the list removal ends the for-each before its iterator
                // advances again, which would otherwise throw ConcurrentModificationException.
                return;
            }
        }
        Logger.d("Couldn't find an impression to delete");
    }

    protected void clearImpressions() {
        Logger.d("Cleaning Impression");
        for (ImpressionDispatcher dispatcher : impressionDispatchers) {
            // Dispatchers that already ran have removed themselves from the list.
            handler.removeCallbacks(dispatcher);
        }
        impressionDispatchers.clear();
    }

    /**
     * A batch of impressions posted as one delayed task; it holds its context only weakly.
     */
    public static class ImpressionDispatcher implements Runnable {
        private ArrayList<ImpressionObject> impressions;
        private WeakReference<Context> contextRef;
        private OnImpressionDispatched callback;

        public ImpressionDispatcher(Context context) {
            super();
            impressions = new ArrayList<ImpressionObject>();
            // The weak reference does not keep the context alive; if it has been collected by the
            // time run executes, the batch is dropped without being sent.
            contextRef = new WeakReference<Context>(context);
        }

        public void addImpression(ImpressionObject impression) {
            if (Config.isDebug()) {
                Logger.d("Adding impression " + impression.getLotId() + " index " + impression.getPosition());
            }
            impressions.add(impression);
        }

        /**
         * Removes only the first impression with this lot id and reports whether one was found;
         * further impressions with the same id stay.
         */
        public boolean removeImpression(long lotId) {
            // Find the index of the element with the given Id and removed it from the ArrayList
            for (int i = 0; i < impressions.size(); i++) {
                if (impressions.get(i).getLotId() == lotId) {
                    impressions.remove(i);
                    return true;
                }
            }

            Logger.d("Couldn't find an impression to remove");
            return false;
        }

        public void setOnImpressionDispatchedListener(OnImpressionDispatched listener) {
            callback = listener;
        }

        public boolean isEmpty() {
            return impressions.isEmpty();
        }

        @Override
        public void run() {
            // The listener is told first, so the owning fragment forgets this dispatcher before
            // the impressions are handed off.
            if (callback != null) {
                callback.onImpressionDispatched(this);
            } else {
                Logger.d("OnImpressionDispatched callback is null");
            }

            // An emptied batch sends nothing; the impressions list itself is what goes to
            // ImpressionsService.addImpressions.
            if (!impressions.isEmpty() && contextRef != null && contextRef.get() != null) {
                ImpressionsService.addImpressions(contextRef.get(), impressions);
            }
        }

        interface OnImpressionDispatched {
            public void onImpressionDispatched(ImpressionDispatcher dispatcher);
        }
    }
}
