/*
 * Shows a TimedAlertDialogFragment built by its builder over a bare AppCompatActivity, with a
 * three-second interval and a SettingsActivity target. The test waits for the dialog to show,
 * presses its neutral button and expects the host activity to start that target intent.
 */
package com.tornerex.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.features.settings.SettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The timed alert, built as its builder builds it: closed by its button, it starts its target. */
@RunWith(TornerexTestRunner.class)
public class TimedAlertDialogTest {
  @Test
  public void closingTheDialogStartsItsTargetIntent() {
    AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    Intent target = new Intent(activity, SettingsActivity.class);
    AlertDialogFragment dialog = TimedAlertDialogFragment.createBuilder("Outbid", "Someone bid more")
        .setIntervalSeconds(3)
        .setTargetIntent(target)
        .setNeutralTextResId(R.string.ok)
        .show(activity.getSupportFragmentManager(), TimedAlertDialogFragment.TAG);
    // The dialog is reachable only after the shown fragment has created it, so the click waits
    // until it exists and is showing.
    Backend.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());

    dialog.getDialog().findViewById(R.id.neutral_btn).performClick();

    assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
