/*
 * Rate-the-app prompt that records itself as shown and as opted out before it appears, so it comes
 * back only if the user picks the later button, which resets the nag. The positive button opens
 * the app's store listing.
 */
package com.tornerex.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tornerex.R;
import com.tornerex.preference.NagPreference;
import com.tornerex.preference.NagPreference$NAG;

public class RateAppDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

  public static final String className = RateAppDialogFragment.class.getName();

  public static final RateAppDialogFragment newInstance() {
    return new RateAppDialogFragment();
  }

  public static final RateAppDialogFragment showRateDialog(final FragmentManager fm) {
    // Dismisses an earlier copy added under the className tag before adding the new one.
    final DialogFragment prevDialog = (DialogFragment) fm.findFragmentByTag(className);
    if(null != prevDialog) prevDialog.dismiss();

    NagPreference.INSTANCE.updateRateAppNagLastShownDate();
    // Because the opt-out is recorded up front, closing the dialog without pressing a button
    // leaves the user opted out.
    NagPreference.INSTANCE.optoutNag(NagPreference$NAG.RATE_APP);

    final RateAppDialogFragment dialogFragment = RateAppDialogFragment.newInstance();
    fm.beginTransaction().add(dialogFragment, className).c();
    return dialogFragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.rate_tornerex_title)
        .setMessage(R.string.rate_tornerex_msg);

    builder.setNeutralButton(R.string.rate_tornerex_btn_later, this);
    builder.setPositiveButton(R.string.rate_tornerex_btn_rate, this);
    builder.setNegativeButton(R.string.rate_tornerex_btn_optout, this);
    builder.setOnCancelListener(this);

    return builder.create();
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    switch(which) {
      case DialogInterface.BUTTON_POSITIVE:
        final String packageName = getActivity().getPackageName();
        // The store page is addressed by the running app's package name, so the link follows
        // whichever package is installed.
        startActivity(new Intent(
            Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        break;
      case DialogInterface.BUTTON_NEUTRAL:
        NagPreference.INSTANCE.resetNag(NagPreference$NAG.RATE_APP);
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        // Nothing to do here, since showRateDialog has already recorded the opt-out.
        break;
    }
  }

}
