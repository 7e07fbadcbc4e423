/*
 * Shows an alert that closes itself after a set number of seconds and then starts an optional
 * target intent. onCreate reads the intent and interval from the arguments. onActivityCreated
 * fixes the start and end times, or restores them after recreation, and scheduleTimer arms a
 * java.util.Timer for the time left. onPause cancels the timer and onResume arms a new one against
 * the same end time, so paused time still counts. Timer expiry and every button press end in
 * finishTimer, which cancels the timer, dismisses, starts the intent and calls the listener.
 */
package com.tornerex.base.dialog;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

import com.tornerex.utils.DateTimeUtil;
import com.tornerex.utils.DialogUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An alert dialog that dismisses itself after a set number of seconds and then starts the
 * target intent, if one was given.
 */
public class TimedAlertDialogFragment extends AlertDialogFragment {
    public static final String TAG = TimedAlertDialogFragment.class.getName();

    private static final String ARG_TIMER_END = TAG + "timer_end";
    private static final String ARG_TIMER_START = TAG + "timer_start";
    private static final String ARG_INTENT = TAG + "arg.intent";
    private static final String ARG_INTERVAL = TAG + "arg.interval";

    private Timer timer;
    private long endTimeMillis;
    private long startTimeMillis;
    private Intent targetIntent;
    private boolean timerPaused;
    private Integer intervalSeconds;
    private DismissAndGoListener dismissAndGoListener;

    private static TimedAlertDialogFragment newTimedInstance(Bundle args) {
        TimedAlertDialogFragment fragment = new TimedAlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args.containsKey(ARG_INTENT)) {
            targetIntent = args.getParcelable(ARG_INTENT);
        }
        if (args.containsKey(ARG_INTERVAL)) {
            intervalSeconds = args.getInt(ARG_INTERVAL);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            Calendar now = Calendar.getInstance();
            startTimeMillis = now.getTimeInMillis();
            // Adds the interval to the current time: with 5 seconds at start T the end is T plus
            // 5000 milliseconds. The interval is required here; if the builder never set it,
            // unboxing the null Integer throws NullPointerException.
            now.add(Calendar.SECOND, intervalSeconds);
            endTimeMillis = now.getTimeInMillis();
        }
        else {
            endTimeMillis = savedInstanceState.getLong(ARG_TIMER_END);
            startTimeMillis = savedInstanceState.getLong(ARG_TIMER_START);
        }
        // If we were killed or rotated, restart the timer.
        scheduleTimer();
    }

    private void scheduleTimer() {
        long currentTime = DateTimeUtil.now().getTime();
        // An end time already passed, as after a long stay in the background, closes the dialog at
        // once. Otherwise, resuming 3000 ms after a 5-second start schedules the task for the
        // remaining 2000 ms.
        if (currentTime >= endTimeMillis) {
            finishTimer();
        }
        else {
            long timeRemaining = endTimeMillis - currentTime;
            timer = new Timer();
            // The task runs on the Timer's own background thread, so on expiry finishTimer is
            // called off the main thread.
            timer.schedule(new DialogTimer(), timeRemaining);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            // A cancelled Timer can't be rescheduled. A new one is created in onResume.
            timer.cancel();
            timer = null;
            timerPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (timerPaused) {
            timerPaused = false;
            scheduleTimer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving both times lets onActivityCreated keep the original deadline after rotation
        // instead of starting a fresh interval.
        outState.putLong(ARG_TIMER_START, startTimeMillis);
        outState.putLong(ARG_TIMER_END, endTimeMillis);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPositiveClicked() {
        super.onPositiveClicked();
        // Any button press ends the countdown early with the same effects as expiry, including
        // starting the target intent.
        finishTimer();
    }

    @Override
    protected void onNeutralClicked() {
        super.onNeutralClicked();
        finishTimer();
    }

    @Override
    protected void onNegativeClicked() {
        super.onNegativeClicked();
        finishTimer();
    }

    private void finishTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        FragmentManager fragmentManager = getFragmentManager();
        // dismissAllowingStateLoss also works after the state has been saved, where a plain
        // dismiss would throw IllegalStateException.
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            dismissAllowingStateLoss();
        }
        // The intent starts only while the fragment is attached to an activity; otherwise it is
        // dropped.
        if (getActivity() != null) {
            if (targetIntent != null) {
                startActivity(targetIntent);
            }
        }
        if (dismissAndGoListener != null) {
            dismissAndGoListener.onDismissAndGo();
        }
    }

    public static TimedAlertDialogFragment.Builder createBuilder(String title, String message) {
        return new TimedAlertDialogFragment.Builder(title, message);
    }

    public static class Builder extends AlertDialogFragment.Builder {
        private Intent targetIntent;
        private Integer intervalSeconds;

        @Override
        public AlertDialogFragment show(FragmentManager fragmentManager, String tag) {
            return createAndShow(fragmentManager, tag);
        }

        protected Builder() {
            super();
        }

        public Builder(String title, String message) {
            super(title, message);
        }

        public Builder setIntervalSeconds(int intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
            return this;
        }

        public Builder setTargetIntent(Intent targetIntent) {
            this.targetIntent = targetIntent;
            return this;
        }

        @Override
        public Bundle buildArguments() {
            Bundle args = super.buildArguments();
            // Keys are written only for values that were set, so a builder without
            // setIntervalSeconds leaves intervalSeconds null in onCreate.
            if (targetIntent != null) {
                args.putParcelable(ARG_INTENT, targetIntent);
            }
            if (intervalSeconds != null) {
                args.putInt(ARG_INTERVAL, intervalSeconds);
            }
            return args;
        }

        public TimedAlertDialogFragment createAndShow(FragmentManager fragmentManager, String tag) {
            // Returns null without creating anything when the manager is missing or destroyed.
            if (fragmentManager == null || fragmentManager.isDestroyed()) {
                return null;
            }
            TimedAlertDialogFragment f = TimedAlertDialogFragment.newTimedInstance(buildArguments());
            DialogUtils.dismissDialog(fragmentManager, tag);
            f.show(fragmentManager, tag);
            return f;
        }
    }

    private class DialogTimer extends TimerTask {
        @Override
        public void run() {
            finishTimer();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public interface DismissAndGoListener {
        void onDismissAndGo();
    }
}
