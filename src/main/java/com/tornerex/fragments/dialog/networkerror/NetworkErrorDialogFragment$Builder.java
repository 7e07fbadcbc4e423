/*
 * Builder that presets the network error title, message and okay/cancel button texts, then creates
 * and shows a NetworkErrorDialogFragment under its fixed tag.
 */
package com.tornerex.fragments.dialog.networkerror;

import androidx.fragment.app.FragmentManager;

import com.tornerex.R;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.AlertDialogFragment$Builder;
import com.tornerex.utils.DialogUtils;

public class NetworkErrorDialogFragment$Builder extends AlertDialogFragment$Builder {
  /**
   * Protected, so callers obtain one through NetworkErrorDialogFragment.builder().
   */
  protected NetworkErrorDialogFragment$Builder() {
    setMessageResId(R.string.network_error_message);
    setTitleResId(R.string.network_error_title);
    setPositiveBtnTextResId(R.string.generic_okay);
    setNegativeBtnTextResId(R.string.generic_cancel);
  }

  /**
   * Returns null without showing anything when fragmentManager is null or destroyed. Callers must
   * handle that.
   */
  public AlertDialogFragment show(FragmentManager fragmentManager) {
    AlertDialogFragment dialogFragment = null;

    if (fragmentManager != null && !fragmentManager.isDestroyed()) {
      dialogFragment = NetworkErrorDialogFragment.newInstance(buildArguments());
      // Asks DialogUtils to dismiss whatever is registered under TAG before this new instance is
      // shown under that same TAG.
      DialogUtils.dismissDialog(fragmentManager, NetworkErrorDialogFragment.TAG);
      dialogFragment.show(fragmentManager, NetworkErrorDialogFragment.TAG);
    }

    return dialogFragment;
  }
}
