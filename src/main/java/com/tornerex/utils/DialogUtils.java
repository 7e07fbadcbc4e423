package com.tornerex.utils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Dialog helpers for fragment managers.
 */
public class DialogUtils {

    /**
     * Dismisses the dialog shown under the tag, if any; state loss is allowed, so this is safe
     * after the host has saved its state. A null or destroyed manager is ignored.
     */
    public static void dismissDialog(FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
