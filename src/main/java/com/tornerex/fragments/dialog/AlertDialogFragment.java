/*
 * Shows a simple alert whose texts come from its arguments Bundle and passes each button click
 * first to an optional listener and then to an overridable hook. onCreate resolves the five texts
 * once, onCreateDialog inflates dialog_alert and injects the views, and onActivityCreated writes
 * the texts, hiding each view whose text is empty. The listener lives only in a field, so a
 * recreated fragment has none until setListener is called again.
 */
package com.tornerex.fragments.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tornerex.R;

import butterknife.ButterKnife;

/**
 * The older screens' alert: a title, a message and up to three buttons, set through an
 * {@link AlertDialogFragment$Builder}. A button calls the listener's method, then
 * onPositiveClick/onNegativeClick/onNeutralClick, which close the dialog unless a subclass does
 * otherwise. Subclasses inflate their own layout into {@link #dialogView} and inject it.
 */
public class AlertDialogFragment extends DialogFragment {

    public static final String CLASS_NAME = AlertDialogFragment.class.getName();

    /**
     * Keys carry the class name as prefix so they cannot clash with other Bundle entries; the
     * Builder writes under these keys.
     */
    static final String titleArg = CLASS_NAME + ".arg.title";
    static final String messageArg = CLASS_NAME + ".arg.message";
    static final String titleResIdArg = CLASS_NAME + ".arg.titleResId";
    static final String messageResIdArg = CLASS_NAME + ".arg.messageResId";
    static final String positiveArg = CLASS_NAME + ".arg.positive";
    static final String negativeArg = CLASS_NAME + ".arg.negative";
    static final String neutralArg = CLASS_NAME + ".arg.neutral";
    static final String positiveResIdArg = CLASS_NAME + ".arg.positiveResId";
    static final String negativeResIdArg = CLASS_NAME + ".arg.negativeResId";
    static final String neutralResIdArg = CLASS_NAME + ".arg.neutralResId";

    /**
     * Each method runs before the dialog's own hook, which dismisses by default.
     */
    public interface AlertDialogListener {
        void onPositiveClick();

        void onNegativeClick();

        void onNeutralClick();
    }

    /**
     * Set in onCreate from the activity; subclasses can reuse it to inflate their own layout.
     */
    protected LayoutInflater inflater;
    protected View dialogView;
    protected String title;
    protected String message;
    protected String positiveText;
    protected String negativeText;
    protected String neutralText;

    /**
     * Filled by the view injector; null for any id the layout lacks.
     */
    TextView titleView;
    TextView messageView;
    TextView positiveButton;
    TextView negativeButton;
    TextView neutralButton;

    private AlertDialogListener listener;

    public static AlertDialogFragment$Builder newBuilder() {
        return new AlertDialogFragment$Builder();
    }

    public static AlertDialogFragment$Builder builder(String title, String message) {
        return new AlertDialogFragment$Builder(title, message);
    }

    public static AlertDialogFragment$Builder builderWithText(String title, String message) {
        return new AlertDialogFragment$Builder(title, message);
    }

    public static AlertDialogFragment$Builder newInstance(String title, String message) {
        return new AlertDialogFragment$Builder(title, message);
    }

    public static AlertDialogFragment$Builder builderWithResIds(int titleResId, int messageResId) {
        return new AlertDialogFragment$Builder().setTitleResId(titleResId).setMessageResId(messageResId);
    }

    static AlertDialogFragment newInstance(Bundle args) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        // Missing arguments act as an empty Bundle, so every text resolves to null and every view
        // ends up hidden.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        title = text(args, titleArg, titleResIdArg);
        message = text(args, messageArg, messageResIdArg);
        positiveText = text(args, positiveArg, positiveResIdArg);
        negativeText = text(args, negativeArg, negativeResIdArg);
        neutralText = text(args, neutralArg, neutralResIdArg);
    }

    /**
     * A nonzero id wins: with both a title string and a title id given, the id's text is used.
     * With id 0 the string is returned, which may be null.
     */
    private String text(Bundle args, String key, String resIdKey) {
        int resId = args.getInt(resIdKey, 0);
        return resId != 0 ? getString(resId) : args.getString(key);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null parent is passed because the AlertDialog builder attaches the view itself through
        // setView.
        dialogView = inflater.inflate(R.layout.dialog_alert, null, false);
        ButterKnife.inject(this, dialogView);
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        show(titleView, title);
        show(messageView, message);
        show(positiveButton, positiveText);
        show(negativeButton, negativeText);
        show(neutralButton, neutralText);
    }

    /**
     * Null or empty text hides the view with GONE, so a dialog given only a positive text shows
     * just that button.
     */
    private static void show(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Listener first, then the hook; since the default hook dismisses, the listener runs while the
     * dialog is still showing.
     */
    final void positiveClicked() {
        if (listener != null) listener.onPositiveClick();
        onPositiveClick();
    }

    final void negativeClicked() {
        if (listener != null) listener.onNegativeClick();
        onNegativeClick();
    }

    final void neutralClicked() {
        if (listener != null) listener.onNeutralClick();
        onNeutralClick();
    }

    /**
     * Subclasses override to keep the dialog open or add steps; the state-loss variant lets a
     * click dismiss even after the activity has saved its state.
     */
    protected void onPositiveClick() {
        dismissAllowingStateLoss();
    }

    protected void onNegativeClick() {
        dismissAllowingStateLoss();
    }

    protected void onNeutralClick() {
        dismissAllowingStateLoss();
    }

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected views so the fragment keeps none of the destroyed dialog's views.
        ButterKnife.reset(this);
    }
}
