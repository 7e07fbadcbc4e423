/*
 * Shows a modal that asks the user to rate the app, built as an AlertDialog around a data-bound
 * layout. show hands removal of any earlier copy under the class-name tag to
 * DialogUtils.dismissDialog and then adds a fresh fragment. onCreateDialog inflates the binding
 * before onActivityCreated reads it to stamp the nag date, call optoutNag for RATE_APP, log the
 * shown event and wire three buttons. The positive button opens the app's Play Store page, the
 * neutral one starts a feedback email, and the negative one calls resetNag. Each button logs its
 * own event before dismissing.
 */
package com.tornerex.features.share.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.tornerex.R;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.preference.NagPreference;
import com.tornerex.databinding.FragmentRateAppDialogBinding;
import com.tornerex.utils.DialogUtils;

public class RateAppDialogFragment extends DialogFragment implements DialogInterface.OnCancelListener {

    /**
     * Fully qualified class name, used both to find the previous dialog and to register the new
     * one.
     */
    public static final String fragmentTag = RateAppDialogFragment.class.getName();

    private FragmentRateAppDialogBinding binding;

    public static RateAppDialogFragment show(@NonNull FragmentManager fragmentManager) {

        DialogUtils.dismissDialog(fragmentManager, fragmentTag);

        RateAppDialogFragment dialog = new RateAppDialogFragment();
        // Allows the add after the host has saved its state, trading a dialog that may be lost on
        // restore for not throwing.
        fragmentManager.beginTransaction().add(dialog, fragmentTag).commitAllowingStateLoss();
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // No parent is passed because setView places the root inside the AlertDialog's own frame.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_rate_app_dialog, null, false);
        builder.setView(binding.getRoot());

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        NagPreference.INSTANCE.updateRateAppNagLastShownDate();
        NagPreference.INSTANCE.optoutNag("RATE_APP");
        THAnalytics.INSTANCE.track(UserEventBuilder.create("rating_modal_shown").build());

        binding.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventBuilder eb = UserEventBuilder.create("rating_modal_yes");

                String appPackageName = getActivity().getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", appPackageName)));
                THAnalytics.INSTANCE.track(eb.build());
                // The event is tracked and the dialog dismissed before the store page is launched.
                getDialog().dismiss();
                startActivity(intent);
            }
        });

        binding.neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The neutral button logs rating_modal_no and the negative one logs
                // rating_modal_later, so event names follow these handlers rather than the button
                // ids.
                UserEventBuilder eb = UserEventBuilder.create("rating_modal_no");
                // ACTION_SENDTO reaches only apps that handle the scheme of the resource URI; the
                // subject also comes from resources.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.rate_app_feedback_email_uri)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.rate_app_feedback_email_subject));
                THAnalytics.INSTANCE.track(eb.build());
                getDialog().dismiss();
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // No app on the device handles the feedback email.
                }
            }
        });

        binding.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventBuilder eb = UserEventBuilder.create("rating_modal_later");
                // Calls resetNag for the same key that onActivityCreated passed to optoutNag.
                NagPreference.INSTANCE.resetNag("RATE_APP");
                THAnalytics.INSTANCE.track(eb.build());
                getDialog().dismiss();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        THAnalytics.INSTANCE.track(UserEventBuilder.create("rating_modal_dismissed").build());
    }
}
