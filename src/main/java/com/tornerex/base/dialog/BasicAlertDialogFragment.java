package com.tornerex.base.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;

/**
 * A basic alert dialog built from its arguments.
 * Always use the showDialog() method to show it on the FragmentManager, otherwise you may end up
 * with duplicate dialogs.
 */
public class BasicAlertDialogFragment extends BaseDialogFragment {
    private AlertDialogListener alertListener;

    /**
     * @return The listener that receives button and cancel events, or null to fall back to the
     * activity.
     */
    public AlertDialogListener getAlertListener() {
        return alertListener;
    }


    /**
     * Dismisses any dialog already shown under this dialog's tag, then shows this one.
     * @param fragmentManager {@link androidx.fragment.app.FragmentManager} to show the dialog in.
     */
    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // Only one dialog per tag is kept on screen. Any earlier dialog under the same tag is
        // dismissed before this one is shown.
        DialogFragment alreadyInManager = (DialogFragment) fragmentManager
                .findFragmentByTag(getDialogTag());
        if (alreadyInManager != null) {
            alreadyInManager.dismiss();
        }
        show(fragmentManager, getDialogTag());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createBuilder();
        customizeBuilder(builder);
        AlertDialog dialog = builder.create();
        // Both flags default to false when the argument is missing. Without "cancelable" or
        // "canceled_on_touch_outside", the dialog can't be cancelled by touching outside it.
        dialog.setCanceledOnTouchOutside(getArguments()
                .getBoolean("canceled_on_touch_outside", false));
        setCancelable(getArguments()
                .getBoolean("cancelable", false));

        return dialog;
    }

    @SuppressWarnings("WeakerAccess")
    protected AlertDialog.Builder createBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The string and resource-id keys may both be present. The id variant is applied second,
        // so it replaces the string. The same applies to the message and both buttons.
        if (getArguments().containsKey("title")) {
            builder.setTitle(getArguments().getString("title"));
        }
        if (getArguments().containsKey("title_id")) {
            builder.setTitle(getArguments().getInt("title_id"));
        }

        if (getArguments().containsKey("message")) {
            builder.setMessage(getArguments().getString("message"));
        }
        if (getArguments().containsKey("message_id")) {
            builder.setMessage(getArguments().getInt("message_id"));
        }

        // Each button is added only if its key is present. With no button keys, the dialog shows
        // no buttons.
        if (getArguments().containsKey("positive_button")) {
            builder.setPositiveButton(getArguments().getString("positive_button"),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPositiveClick(dialog, which);
                }
            });
        }
        if (getArguments().containsKey("positive_button_id")) {
            builder.setPositiveButton(getArguments().getInt("positive_button_id"),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPositiveClick(dialog, which);
                }
            });
        }

        if (getArguments().containsKey("negative_button")) {
            builder.setNegativeButton(getArguments().getString("negative_button"),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNegativeClick(dialog, which);
                }
            });
        }
        if (getArguments().containsKey("negative_button_id")) {
            builder.setNegativeButton(getArguments().getInt("negative_button_id"),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNegativeClick(dialog, which);
                }
            });
        }

        // Cancel and the back key both go through onCancelRequested, with -1 as the button value.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelRequested(dialog, -1);
            }
        });
        // Returning true consumes the back key, so the dialog's own back handling never runs.
        // onCancelRequested alone decides what happens.
        builder.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onCancelRequested(dialog, -1);
                    }
                    return true;
                }
                return false;
            }
        });

        return builder;
    }


    /**
     * Sends the positive press to the listener, or to the activity if no listener is set.
     * @param dialog {@link DialogInterface}
     * @param whichButton The button that was pressed.
     */
    @SuppressWarnings("WeakerAccess")
    protected void onPositiveClick(DialogInterface dialog, int whichButton) {
        // A missing "dialog_type" is reported as 0.
        int dialogType = getArguments().getInt("dialog_type", 0);

        // A set listener takes precedence over the activity. If there is no listener and the
        // activity does not implement AlertDialogListener, the press is dropped.
        if (getAlertListener() == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AlertDialogListener) {
                ((AlertDialogListener) activity).onDialogPositive(dialogType, dialog, whichButton,
                        getArguments());
            }
        }
        else {
            getAlertListener().onDialogPositive(dialogType, dialog, whichButton, getArguments());
        }
    }

    /**
     * Sends the negative press to the listener, or to the activity if no listener is set.
     * @param dialog {@link DialogInterface}
     * @param whichButton The button that was pressed.
     */
    @SuppressWarnings("WeakerAccess")
    protected void onNegativeClick(DialogInterface dialog, int whichButton) {
        int dialogType = getArguments().getInt("dialog_type", 0);

        if (getAlertListener() == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AlertDialogListener) {
                ((AlertDialogListener) activity).onDialogNegative(dialogType, dialog, whichButton,
                        getArguments());
            }
        }
        else {
            getAlertListener().onDialogNegative(dialogType, dialog, whichButton, getArguments());
        }
    }

    /**
     * Sends the cancel request to the listener, or to the activity if no listener is set.
     * @param dialog {@link DialogInterface}
     */
    @SuppressWarnings("WeakerAccess")
    protected void onCancelled(DialogInterface dialog) {
        int dialogType = getArguments().getInt("dialog_type", 0);
        if (getAlertListener() == null) {
            FragmentActivity activity = getActivity();
            // Type 1000 dialogs only dismiss themselves on cancel.
            if (dialogType == 1000) {
                dismiss();
            }
            else if (activity instanceof AlertDialogListener) {
                ((AlertDialogListener) activity).onDialogCancelled(dialogType, dialog,
                        getArguments());
            }
        }
        else {
            getAlertListener().onDialogCancelled(dialogType, dialog, getArguments());
        }
    }

    /**
     * Called when the dialog has received a cancel request. Treated as a negative press when
     * "cancel_is_negative" is set.
     * @param dialog The dialog.
     * @param whichButton The button value passed on to the negative handler.
     */
    @SuppressWarnings("WeakerAccess")
    protected void onCancelRequested(DialogInterface dialog, int whichButton) {
        // With "cancel_is_negative", a cancel reaches onNegativeClick with whichButton -1, not a
        // real button value.
        if (getArguments().getBoolean("cancel_is_negative", false)) {
            onNegativeClick(dialog, whichButton);
        }
        else {
            onCancelled(dialog);
        }
    }

    /**
     * Called after createBuilder and before create(). Settings made here override those taken from
     * the arguments.
     */
    @SuppressWarnings("UnusedParameters")
    protected void customizeBuilder(AlertDialog.Builder builder) {}

    /**
     * dialogType is the "dialog_type" argument, or 0 if it is absent. arguments is the fragment's
     * own argument bundle.
     */
    public interface AlertDialogListener {
        void onDialogPositive(int dialogType, DialogInterface dialog, int whichButton,
                              Bundle arguments);
        void onDialogNegative(int dialogType, DialogInterface dialog, int whichButton,
                              Bundle arguments);
        void onDialogCancelled(int dialogType, DialogInterface dialog, Bundle arguments);
    }
}
