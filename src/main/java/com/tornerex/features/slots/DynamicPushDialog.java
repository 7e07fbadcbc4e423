/*
 * Shows a server-defined modal for one push id and type, built from a PushModal received on the
 * default EventBus. The Builder packs the id and type into fragment arguments, and onCreate reads
 * them back. onActivityCreated requests the content when none is cached. The sticky subscriber
 * pushModalData then swaps the progress view for the title, message, icon and one button per
 * action. The fragment is subscribed only between onResume and onPause. A button click tracks the
 * action's event, with the modal's event properties, and dismisses; back only dismisses once a
 * secondary button has set pendingEvent.
 */
package com.tornerex.features.slots;

import android.app.Dialog;
import android.content.Intent;
import androidx.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tornerex.R;
import com.tornerex.analytics.AnalyticsEvent;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.THAnalyticsView;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.databinding.FragmentDialogDynamicBinding;
import com.tornerex.exceptions.TornerexException;
import com.tornerex.models.slots.PushModal;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicPushDialog extends AlertDialogFragment {
    public static final String CLASS_NAME = DynamicPushDialog.class.getName();
    /**
     * Argument keys are prefixed with the class name so they cannot clash with keys the base
     * Builder puts in the same Bundle.
     */
    private static final String EXTRA_PUSH_ID = CLASS_NAME + ".PUSHID";
    private static final String EXTRA_PUSH_TYPE = CLASS_NAME + ".PUSHTYPE";

    private long pushId;
    private String pushType;
    private PushModal pushModal;
    private FragmentDialogDynamicBinding binding;
    private RestServiceManager restServiceManager;
    /**
     * Event name tracked on back. It stays null until a secondary button is added, and with
     * several secondary actions the last one added sets it.
     */
    private String pendingEvent = null;

    public DynamicPushDialog() {
    }

    /**
     * Discards any sticky PushModal left on the default bus before the fragment exists, so the new
     * dialog does not start from content posted for an earlier push.
     */
    private static DynamicPushDialog newInstance(Bundle args) {
        PushModal pushModal = EventBus.getDefault().getStickyEvent(PushModal.class);
        if (pushModal != null) {
            EventBus.getDefault().removeStickyEvent(pushModal);
        }
        DynamicPushDialog dynamicPushDialog = new DynamicPushDialog();
        dynamicPushDialog.setArguments(args);
        return dynamicPushDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // A missing id reads as 0 and a missing type as null. getArguments() must be non-null
        // here, which showDialog ensures by setting them.
        pushId = b.getLong(EXTRA_PUSH_ID);
        pushType = b.getString(EXTRA_PUSH_TYPE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the AlertDialog hosts the view. The binding is kept for
        // pushModalData and the button helpers.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.fragment_dialog_dynamic, null, false);
        builder.setView(binding.getRoot());

        Dialog dialog = builder.create();

        // Back is consumed on its up event in every case, so it never falls through to the default
        // cancel. It tracks and dismisses only when pendingEvent is set, which first needs loaded
        // content with a secondary action; other keys return false and get default handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if(pendingEvent != null && getContext() != null) {
                    trackEvent(pendingEvent);
                    dismissAllowingStateLoss();
                }
                return true;
            }
            return false;
        });

        // Together with the key listener, this leaves the dialog's own handlers as the way it
        // closes.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because its constructor needs a context; the button handlers use it later.
        restServiceManager = new RestServiceManager(getContext());

        // Fetches only when neither a sticky PushModal nor an already received one exists, so
        // content that is already available is not requested again.
        if(EventBus.getDefault().getStickyEvent(PushModal.class) == null && pushModal == null) restServiceManager.fetchPushModal(pushId, pushType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering a sticky subscriber delivers the latest sticky PushModal at once, so content
        // posted while paused shows on resume. binding already exists here because onCreateDialog
        // runs before onResume.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds the view on the main thread. removeAllViews lets a repeated delivery, such as the
     * sticky event after each resume, replace the buttons instead of appending to them. Images and
     * actions may be null; actions keep their list order, each becoming a primary or secondary
     * button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void pushModalData(PushModal pushModal){
        this.pushModal = pushModal;

        binding.progress.setVisibility(View.GONE);
        binding.layoutMain.setVisibility(View.VISIBLE);

        binding.title.setText(pushModal.getTitle());
        binding.message.setText(pushModal.getDescription());

        if(pushModal.getImages() != null && !TextUtils.isEmpty(pushModal.getImages().getSquare()))
            binding.icon.setImageUrl(pushModal.getImages().getSquare());

        binding.layoutButtons.removeAllViews();
        if(pushModal.getActions() != null){
            for(int i = 0; i < pushModal.getActions().size(); i++){
                if(pushModal.getActions().get(i).isPrimary()){
                    addPrimaryButton(pushModal.getActions().get(i));
                } else
                    addSecondaryButton(pushModal.getActions().get(i));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleError(final ErrorResponse message) {
        // Logs the error message wrapped in DynamicPushDialogException and closes the dialog; it
        // is only received while the fragment is resumed.
        AnalyticsUtil.logException(new DynamicPushDialogException(message.getMessage()));
        dismissAllowingStateLoss();
    }

    private void addPrimaryButton(PushModal.Action action){
        // Full width with zero weight, so each button keeps its wrap-content height and takes no
        // share of spare space.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F);
        Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.dynamic_push_button_primary, binding.layoutButtons, false);
        button.setLayoutParams(buttonLayoutParams);
        button.setVisibility(View.VISIBLE);
        button.setText(action.getTitle());

        if(action.getAction().equalsIgnoreCase("remind")){
                button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_heart_selected), null, null, null);
        }

        button.setOnClickListener(view -> DynamicPushDialog.this.onActionClicked(action, view));
        binding.layoutButtons.addView(button);
    }

    /**
     * The deep link and the remind action are checked independently. An action with both opens the
     * link and posts the lot alert, and every click then tracks and dismisses. Each action is
     * expected to carry metadata, since getMetadata() is dereferenced directly.
     */
    private void onActionClicked(PushModal.Action action, View view) {
        // Open Link
        if(!TextUtils.isEmpty(action.getMetadata().getDeepLink())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(action.getMetadata().getDeepLink()));
            startActivity(intent);
        }

        // Remind
        if(action.getAction().equalsIgnoreCase("remind")){
            // Passes this modal's analytics view name and the action string along with the lot and
            // parent product ids.
            restServiceManager.postLotAlert(action.getMetadata().getLotId(), action.getMetadata().getProductParentId(), THAnalyticsView.DYNAMIC_PUSH_MODAL.getView(), action.getAction());
        }

        trackEvent(action.getEvent());
        dismissAllowingStateLoss();
    }

    private void addSecondaryButton(PushModal.Action action){
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F);
        Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.dynamic_push_button_secondary, binding.layoutButtons, false);
        button.setLayoutParams(buttonLayoutParams);
        button.setVisibility(View.VISIBLE);
        button.setText(action.getTitle());

        // Unsubscribe Reminder
        if(action.getAction().equalsIgnoreCase("unsubscribe_reminder")){
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_heart_white), null, null, null);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Unsubscribe Reminder
                if(action.getAction().equalsIgnoreCase("unsubscribe_reminder")){
                    restServiceManager.deleteLotAlert(action.getMetadata().getLotId());
                }

                trackEvent(action.getEvent());
                dismissAllowingStateLoss();
            }
        });

        binding.layoutButtons.addView(button);
        // Back tracks the secondary event with an "_android" suffix, while a click tracks the
        // plain name. For example, an event "dismiss" is tracked as "dismiss_android" on back.
        pendingEvent = action.getEvent() + "_android";
    }

    /**
     * Needs pushModal to be set. This holds for every caller, because buttons and pendingEvent
     * only exist after pushModalData has run. The modal's event properties are merged into each
     * event.
     */
    private void trackEvent(String eventIdentifier) {
        AnalyticsEvent event = new AnalyticsEvent(eventIdentifier);
        event.mergeProperties(pushModal.getEventProperties().getEventPropertiesMap());
        THAnalytics.INSTANCE.track(event);
    }

    /**
     * ONLY TO BE USED IN THE EVENT OF FAILURE TO FETCH PUSH CONTENT
     */
    public final static class DynamicPushDialogException extends TornerexException {

        /**
         * Carries the ErrorResponse message so that handleError can log a failed content fetch as
         * an exception.
         */
        public DynamicPushDialogException(String message) {
            super(message);
        }

    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the push id and type. Values never set reach the arguments as 0 and null.
     */
    public static final class Builder extends AlertDialogFragment.Builder {
        private long pushId;
        private String pushType;

        @Override
        public AlertDialogFragment show(FragmentManager manager, String tag) {
            return showDialog(manager, tag);
        }

        public Builder setPushId(long pushId) {
            this.pushId = pushId;
            return this;
        }

        public Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        @Override
        public Bundle buildArguments() {
            Bundle bundle = super.buildArguments();

            bundle.putLong(EXTRA_PUSH_ID, pushId);
            bundle.putString(EXTRA_PUSH_TYPE, pushType);

            return bundle;
        }

        /**
         * Returns null without showing when the manager is null or destroyed. Otherwise it clears
         * any dialog under the same tag before showing the new one.
         */
        public DynamicPushDialog showDialog(FragmentManager manager, String tag) {
            if (manager != null && !manager.isDestroyed()) {
                DynamicPushDialog dialogFragment = DynamicPushDialog.newInstance(buildArguments());
                DialogUtils.dismissDialog(manager, tag);
                dialogFragment.show(manager, tag);
                return dialogFragment;
            } else {
                return null;
            }
        }
    }

}
