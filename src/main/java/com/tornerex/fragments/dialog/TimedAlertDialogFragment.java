/*
 * Alert dialog that dismisses itself and starts an optional intent once a countdown ends or any
 * button is pressed. The end time is fixed when the dialog first appears and saved across
 * recreation. The Timer is cancelled on pause and rescheduled on resume for whatever time remains,
 * so paused time still counts toward the deadline. Every exit runs through finishAndGo.
 */
package com.tornerex.fragments.dialog;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

import com.tornerex.utils.DateUtil;

import java.util.Calendar;
import java.util.Timer;

public class TimedAlertDialogFragment extends AlertDialogFragment {
  public static final String className = TimedAlertDialogFragment.class.getName();
  private static final String timerEndKey = className + "timer_end";
  private static final String timerStartKey = className + "timer_start";

  static final String intentArg = className + "arg.intent";

  static final String intervalArg = className + "arg.interval";
  private Intent intent;
  private Integer interval;

  private long startTime;
  private long endTime;

  private Timer timer;
  private boolean paused;
  private TimedAlertDialogFragment$DismissAndGoListener listener2;

  public static TimedAlertDialogFragment$Builder builder(String title, String message) {
    return new TimedAlertDialogFragment$Builder(title, message);
  }

  /**
   * Package protected to avoid manual instance creation by passing a {@link android.os.Bundle} directly.
   * Use a {@link TimedAlertDialogFragment$Builder} instead.
   */
  static TimedAlertDialogFragment newInstance5(final Bundle args) {
    final TimedAlertDialogFragment timedAlertDialogFragment = new TimedAlertDialogFragment();
    timedAlertDialogFragment.setArguments(args);
    return timedAlertDialogFragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle args = getArguments();
    if (args.containsKey(intentArg))
      intent = args.getParcelable(intentArg);
    if (args.containsKey(intervalArg))
      interval = args.getInt(intervalArg);
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // With no interval there is no countdown, and the dialog stays until a button is pressed.
    if (interval == null) {
      return;
    }

    // Example: an interval of 5 with the clock at 1000 ms gives startTime 1000 and endTime 6000;
    // after recreation the saved times are reused, so the countdown does not restart.
    if (savedInstanceState == null) {
      final Calendar calendar = Calendar.getInstance();
      startTime = calendar.getTimeInMillis();
      calendar.add(Calendar.SECOND, interval);
      endTime = calendar.getTimeInMillis();
    } else {
      endTime = savedInstanceState.getLong(timerEndKey);
      startTime = savedInstanceState.getLong(timerStartKey);
    }
    scheduleTimer();
  }

  private void scheduleTimer() {
    final long curTime = DateUtil.getCurrentDate().getTime();

    // A deadline that has already passed, as after a long pause, closes the dialog at once;
    // otherwise, with endTime 6000 and curTime 4500, the timer fires after 1500 ms.
    if (curTime >= endTime) {
      finishAndGo();
    } else {
      final long delay = endTime - curTime;
      timer = new Timer();
      timer.schedule(new TimedAlertDialogFragment$DialogTimer(this), delay);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Remembers whether a countdown was running, so onResume restarts it only in that case.
    paused = timer != null;
    if (timer != null) {
      timer.cancel();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Restarts the countdown stopped in onPause.
    if (paused) {
      paused = false;
      scheduleTimer();
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    outState.putLong(timerStartKey, startTime);
    outState.putLong(timerEndKey, endTime);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onPositiveClick() {
    super.onPositiveClick();
    // Each button ends the dialog the same way as the countdown does, so the intent starts
    // whichever one is pressed.
    finishAndGo();
  }

  @Override
  protected void onNeutralClick() {
    super.onNeutralClick();
    finishAndGo();
  }

  @Override
  protected void onNegativeClick() {
    super.onNegativeClick();
    finishAndGo();
  }

  final void finishAndGo() {
    // Stopping the timer immediately
    if (timer != null) {
      timer.cancel();
      // Nulling the timer makes a later onPause record no running countdown, so onResume will not
      // reschedule it.
      timer = null;
    }

    // Dismissing the dialog
    final FragmentManager fm = getFragmentManager();
    // Dismissal is skipped when there is no manager or its g() check returns true;
    // dismissAllowingStateLoss lets it go ahead even after state has been saved.
    if ((fm != null) && !fm.g()) {
      dismissAllowingStateLoss();
    }

    if ((getActivity() != null) && (intent != null)) {
      startActivity(intent);
    }
    if (listener2 != null) {
      listener2.onDismissAndGo();
    }
  }
}
