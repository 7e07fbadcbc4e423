/*
 * Shows an alert dialog with a custom layout. Its title, message and up to three button labels
 * travel as fragment arguments written by the nested Builder. onCreate turns those arguments back
 * into strings, onAttach captures the inflater and any activity listener, onCreateDialog inflates
 * the layout and wires the buttons, and onActivityCreated fills the views and hides empty ones. A
 * button click notifies the listener and then dismisses the dialog, allowing state loss.
 */
package com.tornerex.base.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;

import me.grantland.widget.AutofitTextView;

import timber.log.Timber;

/**
 * Friendly alert dialog creator.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Serves both as the prefix of every argument key and as a tag that callers pass to show.
     */
    public static final String ARG_PREFIX = AlertDialogFragment.class.getName();
    protected static final String ARG_TITLE = ARG_PREFIX + ".arg.title";
    protected static final String ARG_MESSAGE = ARG_PREFIX + ".arg.message";
    protected static final String ARG_CANCELABLE = ARG_PREFIX + ".arg.cancelable";
    protected static final String ARG_TITLE_RES_ID = ARG_PREFIX + ".arg.titleResId";
    protected static final String ARG_MESSAGE_RES_ID = ARG_PREFIX + ".arg.messageResId";
    protected static final String ARG_NEUTRAL_BTN_TEXT = ARG_PREFIX + ".arg.neutralBtnText";
    protected static final String ARG_POSITIVE_BTN_TEXT = ARG_PREFIX + ".arg.positiveBtnText";
    protected static final String ARG_NEGATIVE_BTN_TEXT = ARG_PREFIX + ".arg.negativeBtnText";
    protected static final String ARG_NEUTRAL_BTN_TEXT_RES_ID = ARG_PREFIX + ".arg.neutralBtnTextResId";
    protected static final String ARG_POSITIVE_BTN_TEXT_RES_ID = ARG_PREFIX + ".arg.positiveBtnTextResId";
    protected static final String ARG_NEGATIVE_BTN_TEXT_RES_ID = ARG_PREFIX + ".arg.negativeBtnTextResId";

    /**
     * Taken from the host activity in onAttach when the activity implements AlertDialogListener,
     * or set with setListener. onDetach clears it.
     */
    private AlertDialogListener listener;
    private DialogInterface.OnDismissListener dismissListener;
    protected String title;
    protected String message;
    protected String neutralText;
    protected String positiveText;
    protected String negativeText;
    protected boolean cancelable;
    protected LayoutInflater inflater;
    protected View contentView;
    protected TextView titleView;
    protected TextView messageView;
    private View divider;
    /**
     * The layout must contain all three buttons, because onCreateDialog attaches their click
     * listeners without checks.
     */
    @Nullable private AutofitTextView neutralButton, positiveButton, negativeButton;

    /**
     * Leveraged in the {@link AlertDialogFragment.Builder}.
     *
     * @return the newly minted Fragment.
     */
    private static AlertDialogFragment newInstance(Bundle arguments) {
        // All configuration travels in the arguments Bundle, so the framework can recreate the
        // fragment with the same content.
        AlertDialogFragment f = new AlertDialogFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For the title, the message and each button, a resource id takes precedence over a plain
        // string. When neither is present the field stays null and the view is hidden or left as
        // laid out.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(ARG_TITLE_RES_ID)) {
                title = getString(arguments.getInt(ARG_TITLE_RES_ID));
            } else {
                title = arguments.getString(ARG_TITLE);
            }

            if (arguments.containsKey(ARG_MESSAGE_RES_ID)) {
                message = getString(arguments.getInt(ARG_MESSAGE_RES_ID));
            } else {
                message = arguments.getString(ARG_MESSAGE);
            }

            if (arguments.containsKey(ARG_NEUTRAL_BTN_TEXT_RES_ID)) {
                neutralText = getString(arguments.getInt(ARG_NEUTRAL_BTN_TEXT_RES_ID));
            } else if (arguments.containsKey(ARG_NEUTRAL_BTN_TEXT)){
                neutralText = arguments.getString(ARG_NEUTRAL_BTN_TEXT);
            }

            if (arguments.containsKey(ARG_POSITIVE_BTN_TEXT_RES_ID)) {
                positiveText = getString(arguments.getInt(ARG_POSITIVE_BTN_TEXT_RES_ID));
            } else if (arguments.containsKey(ARG_POSITIVE_BTN_TEXT)){
                positiveText = arguments.getString(ARG_POSITIVE_BTN_TEXT);
            }

            if (arguments.containsKey(ARG_NEGATIVE_BTN_TEXT_RES_ID)) {
                negativeText = getString(arguments.getInt(ARG_NEGATIVE_BTN_TEXT_RES_ID));
            } else if (arguments.containsKey(ARG_NEGATIVE_BTN_TEXT)){
                negativeText = arguments.getString(ARG_NEGATIVE_BTN_TEXT);
            }

            // A missing cancelable flag counts as true.
            cancelable = arguments.getBoolean(ARG_CANCELABLE, true);
        } else {
            // Without arguments every text stays null and cancelable keeps its field default of
            // false.
            Timber.e("No arguments when creating dialog");
        }
    }

    @SuppressLint("InflateParams")
    @Override @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // inflater is set in onAttach, which runs before this method. The null parent is why the
        // InflateParams lint warning is suppressed.
        contentView = inflater.inflate(getLayoutResId(), null, false);
        builder.setView(contentView);
        builder.setCancelable(cancelable);
        final Dialog dialog = builder.create();
        // Cancelable is applied to the builder, the fragment and the dialog so they agree. Touches
        // outside the dialog never cancel it, whatever the flag says.
        setCancelable(cancelable);
        dialog.setCancelable(cancelable);

        dialog.setCanceledOnTouchOutside(false);

        titleView = (TextView) contentView.findViewById(R.id.title);
        divider = contentView.findViewById(R.id.divider);
        messageView = (TextView) contentView.findViewById(R.id.message);
        negativeButton = (AutofitTextView) contentView.findViewById(R.id.negative_btn);
        neutralButton = (AutofitTextView) contentView.findViewById(R.id.neutral_btn);
        positiveButton = (AutofitTextView) contentView.findViewById(R.id.positive_btn);

        // Each button routes through an overridable onXClicked method, so subclasses can change
        // the click behaviour.
        positiveButton.setOnClickListener(this::handlePositiveClick);
        negativeButton.setOnClickListener(this::handleNegativeClick);
        neutralButton.setOnClickListener(this::handleNeutralClick);

        return dialog;
    }

    @SuppressWarnings("unused")
    private void handlePositiveClick(View e) {
        onPositiveClicked();
    }

    @SuppressWarnings("unused")
    private void handleNegativeClick(View e) {
        onNegativeClicked();
    }

    @SuppressWarnings("unused")
    private void handleNeutralClick(View e) {
        onNeutralClicked();
    }


    /**
     * The views already exist here, because onCreateDialog runs before onActivityCreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set title and message if they were specified
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else if (titleView != null) {
            // An empty title or an empty message also hides the divider, so a message-only alert
            // shows no divider.
            divider.setVisibility(View.GONE);//don't need divider if the titleView/messageView is gone
            titleView.setVisibility(View.GONE);
        }

        if (messageView != null && !TextUtils.isEmpty(message)) {
            // The message is parsed as HTML, so markup such as bold tags renders, and literal
            // angle brackets must be escaped.
            messageView.setText(Html.fromHtml(message));
        } else if (messageView != null) {
            divider.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        }

        // Buttons are only made visible here. A button with no label keeps whatever visibility the
        // layout gives it.
        if (neutralButton != null && !TextUtils.isEmpty(neutralText)) {
            neutralButton.setText(neutralText);
            neutralButton.setVisibility(View.VISIBLE);
        }

        if (positiveButton != null && !TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
        }

        if (negativeButton != null && !TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AlertDialogListener) {
            listener = (AlertDialogListener) activity;
        } else {
            Timber.d("May should implement AlertDialogListener");
        }
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Catches the IllegalStateException that can arise when the commit happens after the host
     * saved its state, and logs it instead of crashing; the dialog is then not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            AnalyticsUtil.logException(e);
        }
    }

    /**
     * The listener is notified before dismissal. Allowing state loss keeps a click that arrives
     * after state saving from throwing.
     */
    protected void onPositiveClicked() {
        if (listener != null) {
            listener.onPositiveClicked();
        }
        dismissAllowingStateLoss();
    }

    protected void onNegativeClicked() {
        if (listener != null) {
            listener.onNegativeClicked();
        }
        dismissAllowingStateLoss();
    }

    protected void onNeutralClicked(){
        if (listener != null) {
            listener.onNeutralClicked();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * The calling activity can listen for the dialog's buttons being clicked
     * by implementing this interface and receiving callbacks.
     */
    public interface AlertDialogListener {
        void onPositiveClicked();
        void onNegativeClicked();
        void onNeutralClicked();
    }

    /**
     * A listener set before the fragment attaches is replaced in onAttach if the activity
     * implements AlertDialogListener.
     */
    public void setListener(AlertDialogListener l) {
        listener = l;
    }

    /**
     * Sets a listener that is notified from onDismiss().
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        // This listener lives only in a field, not in the arguments, so it is not restored if the
        // framework recreates the fragment.
        dismissListener = l;
    }

    /**
     * The Builder class implements a fluent way to build an instance of the {@link AlertDialogFragment}
     */
    public static class Builder{

        private String title;
        private String message;
        private String neutralText;
        private String positiveText;
        private String negativeText;
        /**
         * The title and message ids are Integer, so null means unset. The button ids below use -1
         * for unset.
         */
        private Integer titleResId;
        private Integer messageResId;
        private int neutralTextResId = -1;
        private int positiveTextResId = -1;
        private int negativeTextResId = -1;
        private boolean cancelable = true;

        protected Builder() {
            // Intentionally empty.
        }

        public Builder(int titleResId, int messageResId) {
            this.titleResId = titleResId;
            this.messageResId = messageResId;
        }

        public Builder(String title, String message) {
            this.title = title;
            this.message = message;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setMessageResId(int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public Builder setNeutralText(String text){
            this.neutralText = text;
            return this;
        }

        public Builder setPositiveText(String text){
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeText(String text){
            this.negativeText = text;
            return this;
        }

        public Builder setNeutralTextResId(int textResId){
            this.neutralTextResId = textResId;
            return this;
        }

        public Builder setPositiveTextResId(int textResId){
            this.positiveTextResId = textResId;
            return this;
        }

        public Builder setNegativeTextResId(int textResId){
            this.negativeTextResId = textResId;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Writes only the values that were set. A title id and a title string can both be written,
         * and onCreate then prefers the id. For buttons the builder itself picks the id over the
         * string and drops empty strings. For example, setPositiveText("OK") with no id writes
         * only the positive string key.
         */
        public Bundle buildArguments() {
            Bundle arguments = new Bundle();

            if (titleResId != null) {
                arguments.putInt(AlertDialogFragment.ARG_TITLE_RES_ID, titleResId);
            }
            if (messageResId != null) {
                arguments.putInt(AlertDialogFragment.ARG_MESSAGE_RES_ID, messageResId);
            }

            if (title != null) {
                arguments.putString(AlertDialogFragment.ARG_TITLE, title);
            }
            if (message != null) {
                arguments.putString(AlertDialogFragment.ARG_MESSAGE, message);
            }

            if(neutralTextResId != -1){
                arguments.putInt(AlertDialogFragment.ARG_NEUTRAL_BTN_TEXT_RES_ID, neutralTextResId);
            } else if(!TextUtils.isEmpty(neutralText)){
                arguments.putString(AlertDialogFragment.ARG_NEUTRAL_BTN_TEXT, neutralText);
            }

            if(positiveTextResId != -1){
                arguments.putInt(AlertDialogFragment.ARG_POSITIVE_BTN_TEXT_RES_ID, positiveTextResId);
            } else if(!TextUtils.isEmpty(positiveText)){
                arguments.putString(AlertDialogFragment.ARG_POSITIVE_BTN_TEXT, positiveText);
            }

            if(negativeTextResId != -1){
                arguments.putInt(AlertDialogFragment.ARG_NEGATIVE_BTN_TEXT_RES_ID, negativeTextResId);
            } else if(!TextUtils.isEmpty(negativeText)){
                arguments.putString(AlertDialogFragment.ARG_NEGATIVE_BTN_TEXT, negativeText);
            }

            // The cancelable flag is always written, so onCreate's default applies only to Bundles
            // built elsewhere.
            arguments.putBoolean(ARG_CANCELABLE, cancelable);

            return arguments;
        }

        /**
         * Construct a Dialog and show it.  Also cleans up any Alert Dialogs present.
         */
        public AlertDialogFragment show(FragmentManager fm, String tag) {
            // Returns null without showing anything when the manager is missing or destroyed.
            // Otherwise any dialog under the same tag goes to DialogUtils.dismissDialog before the
            // new one is shown with that tag.
            if (fm == null || fm.isDestroyed()) {
                return null;
            }

            AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(buildArguments());
            DialogUtils.dismissDialog(fm, tag);
            dialogFragment.show(fm, tag);
            return dialogFragment;
        }
    }

    /**
     * Convenience builder access.
     *
     * @return the builder instance.
     */
    public static Builder createBuilder() {
        // Uses the protected no-argument constructor, so the title and message start unset and
        // must be added with setters.
        return new AlertDialogFragment.Builder();
    }

    public static Builder newBuilder(int titleResId, int messageResId){
        return new AlertDialogFragment.Builder(titleResId, messageResId);
    }

    public static Builder newBuilder(String title, String message){
        return new AlertDialogFragment.Builder(title, message);
    }

    /**
     * Subclasses may supply another layout, but it must provide every id that onCreateDialog and
     * onActivityCreated look up, including the divider.
     */
    protected int getLayoutResId() {
        return R.layout.dialog_alert;
    }

}
