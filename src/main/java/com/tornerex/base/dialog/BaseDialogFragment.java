/*
 * Gives dialog fragments a class-name tag, which showDialog uses. In onPause it unregisters any
 * stored local-broadcast receiver and clears it, so a later pause skips it.
 */
package com.tornerex.base.dialog;

import android.content.BroadcastReceiver;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tornerex.THApplication;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A base dialog fragment
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private BroadcastReceiver receiver;
    private Set<UUID> requestIds = new HashSet<>();

    /**
     * Subclasses override this when several instances need distinct tags.
     */
    protected String getDialogTag() {
        return getClass().getName();
    }

    public void showDialog(FragmentManager fm) {
        show(fm, getDialogTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(THApplication.getAppContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

}
