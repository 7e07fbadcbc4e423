/*
 * Shows a modal that asks the user to invite friends, built as an AlertDialog around a data-bound
 * layout. Callers use show, which first dismisses any copy already registered under the class-name
 * tag. onCreateDialog inflates the binding, and onActivityCreated, which runs after it, stamps the
 * nag date, calls optoutNag for INVITE_FRIENDS and wires the three buttons. Each button, and a
 * cancel, reports its own analytics event. Only the yes button opens the invite screen, and only
 * the later button calls resetNag.
 */
package com.tornerex.features.share.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import androidx.databinding.DataBindingUtil;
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
import com.tornerex.databinding.FragmentInviteAFriendDialogBinding;
import com.tornerex.features.share.InviteFriendsVariableActivity;

public class InviteFriendsDialogFragment extends DialogFragment implements DialogInterface.OnCancelListener {

    /**
     * Tag that show uses both to find a previous dialog and to register the new one; the fully
     * qualified class name keeps it apart from RateAppDialogFragment's tag.
     */
    public static final String fragmentTag = InviteFriendsDialogFragment.class.getName();

    /**
     * Set in onCreateDialog and read in onActivityCreated, so it is null until the dialog has been
     * created.
     */
    private FragmentInviteAFriendDialogBinding binding;

    public static final InviteFriendsDialogFragment newInstance() {
        return new InviteFriendsDialogFragment();
    }

    public static final InviteFriendsDialogFragment show(@NonNull FragmentManager fragmentManager) {
        // The cast assumes that whatever is registered under this tag is a DialogFragment;
        // dismissing it means a repeated call replaces the dialog already on screen instead of
        // stacking a second one on top.
        DialogFragment previousDialog = (DialogFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (previousDialog != null){
            previousDialog.dismiss();
        }

        InviteFriendsDialogFragment dialog = newInstance();
        // commitAllowingStateLoss lets the add go through even after the host has saved its state,
        // rather than throwing; the price is that the add may be lost when state is restored.
        fragmentManager.beginTransaction().add(dialog, fragmentTag).commitAllowingStateLoss();
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent because the AlertDialog supplies its own container through
        // setView.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_invite_a_friend_dialog, null, false);
        builder.setView(binding.getRoot());
        // Buttons close the dialog with dismiss(), which does not fire this listener, so
        // invite_modal_dismissed is logged only when the dialog is cancelled, for example by a
        // back press.
        builder.setOnCancelListener(this);

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        NagPreference.INSTANCE.updateInviteNagLastShownDate();
        NagPreference.INSTANCE.optoutNag("INVITE_FRIENDS");
        THAnalytics.INSTANCE.track(UserEventBuilder.create("invite_modal_shown").build());

        binding.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventBuilder eb = UserEventBuilder.create("invite_modal_yes");
                startActivity(InviteFriendsVariableActivity.newIntent(getActivity()));
                THAnalytics.INSTANCE.track(eb.build());
                getDialog().dismiss();
            }
        });

        binding.neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventBuilder eb = UserEventBuilder.create("invite_modal_later");
                // Unlike the other buttons, later calls resetNag for the same key that
                // onActivityCreated has just passed to optoutNag.
                NagPreference.INSTANCE.resetNag("INVITE_FRIENDS");
                THAnalytics.INSTANCE.track(eb.build());
                getDialog().dismiss();
            }
        });

        binding.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventBuilder eb = UserEventBuilder.create("invite_modal_no");
                THAnalytics.INSTANCE.track(eb.build());
                getDialog().dismiss();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        THAnalytics.INSTANCE.track(UserEventBuilder.create("invite_modal_dismissed").build());
    }
}
