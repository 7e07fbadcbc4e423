/*
 * Builds a one-button alert whose message names the lot. Builder.show puts the lot's title in the
 * fragment arguments, and onCreate reads it back into the message along with the title and OK
 * text. Arguments survive fragment recreation, so the text can be rebuilt after a configuration
 * change.
 */
package com.tornerex.features.reminders.dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.tornerex.R;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.models.lots.Lot;
import com.tornerex.utils.DialogUtils;

/**
 * Confirms the first reminder the user sets: they will be told when the lot comes up.
 */
public class ReminderConfirmationDialog extends AlertDialogFragment {
    public static final String CLASS_NAME = ReminderConfirmationDialog.class.getName();
    private static final String ARG_LOT_TITLE = CLASS_NAME + ".arg.lot_title";

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.reminder_confirmation_title);
        // Needs the arguments set by Builder.show; a dialog created any other way has none, and
        // getArguments() is null here.
        message = getString(R.string.reminder_confirmation_message, getArguments().getString(ARG_LOT_TITLE));
        positiveText = getString(R.string.ok);
    }

    public static class Builder {
        private Lot lot;

        public Builder setLot(Lot lot) {
            this.lot = lot;
            return this;
        }

        /**
         * Returns null without showing anything when there is no usable manager.
         */
        public ReminderConfirmationDialog show(FragmentManager fragmentManager, String tag) {
            if (fragmentManager == null || fragmentManager.isDestroyed()) {
                return null;
            }
            Bundle arguments = new Bundle();
            // A missing lot gives an empty title in the message rather than null.
            arguments.putString(ARG_LOT_TITLE, lot == null ? "" : lot.getTitle());
            ReminderConfirmationDialog dialog = new ReminderConfirmationDialog();
            dialog.setArguments(arguments);
            DialogUtils.dismissDialog(fragmentManager, tag);
            dialog.show(fragmentManager, tag);
            return dialog;
        }
    }
}
