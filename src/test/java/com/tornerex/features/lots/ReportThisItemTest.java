/*
 * Drives the lot report screen against the test backend. openReport builds the activity for a lot
 * id and waits for the reasons to load into the radio group. Each test then picks a reason, may
 * add text, and submits. A good report is seen through three signs: the activity finishes, a
 * thank-you toast appears, and the backend's reports store gains one record. A submit with no
 * reason must be refused through a Crashlytics-recorded exception. A second report of the same lot
 * must show the backend's refusal while the screen stays open.
 */
package com.tornerex.features.lots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Reporting a lot, opened as the lot page's report link (shown to admins) opens it.
 */
@RunWith(TornerexTestRunner.class)
public class ReportThisItemTest {
  /**
   * JUnit makes a new test instance, and so a new Backend, for each test because the rule is an
   * instance field. Each test reads its server's store to see what the screen posted.
   */
  @Rule public Backend backend = new Backend();

  @Before
  public void signIn() {
    // Runs before each test so the screen opens with a user signed in.
    LotScreens.signIn(true);
  }

  /** The report screen as the lot page's report link starts it, once its reasons are in. */
  private ReportThisItemActivity openReport(long lotId) {
    Intent intent = ReportThisItemActivity.createIntent(RuntimeEnvironment.getApplication(), lotId);
    ReportThisItemActivity report = Robolectric.buildActivity(ReportThisItemActivity.class, intent).setup().get();
    RadioGroup reasons = report.findViewById(R.id.report_this_item_reasons);
    // The reasons arrive asynchronously. Without this wait the radio group could still be empty
    // when a test reads a child by index.
    Backend.waitFor(() -> reasons.getChildCount() > 0);
    return report;
  }

  @Test
  public void reportIsPostedWithTheChosenReason() {
    ReportThisItemActivity report = openReport(104);
    RadioGroup reasons = report.findViewById(R.id.report_this_item_reasons);
    // Five reasons are loaded, and the first one carries the text checked next.
    assertEquals(5, reasons.getChildCount());
    assertEquals("This item looks counterfeit", ((RadioButton) reasons.getChildAt(0)).getText().toString());
    // The progress circle is hidden once the reasons have loaded.
    assertEquals(View.GONE, report.findViewById(R.id.progress_circle).getVisibility());

    ((RadioButton) reasons.getChildAt(2)).setChecked(true);
    ((EditText) report.findViewById(R.id.reasons_text_box)).setText("Photos show another shoe");
    // Submits the third reason (index 2). The backend stores it under the key wrong_description,
    // together with the typed text.
    report.findViewById(R.id.report_item_button).performClick();

    // The screen finishes only after the post completes, so waiting for it is the point where the
    // store can be read.
    Backend.waitFor(report::isFinishing);
    assertEquals("Thanks! We received your report.", ShadowToast.getTextOfLatestToast());
    List<JsonObject> posted = backend.server.getStore().getRecords("reports");
    assertEquals(1, posted.size());
    assertEquals(104, posted.get(0).get("lot_id").getAsLong());
    assertEquals("wrong_description", posted.get(0).get("reason").getAsString());
    assertEquals("Photos show another shoe", posted.get(0).get("text").getAsString());
  }

  @Test
  public void nothingIsPostedWithoutAReason() {
    ReportThisItemActivity report = openReport(104);
    View button = report.findViewById(R.id.report_item_button);
    // With no reason checked the button stays disabled. The test therefore calls submitReport
    // directly to reach the check behind it.
    assertFalse(button.isEnabled());

    report.submitReport();

    // Drains the main looper so the refusal has been recorded before it is read.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    List<Throwable> reported = FirebaseCrashlytics.getInstance().getRecordedExceptions();
    // The refusal is the most recently recorded exception. Its message gives -1 as the index when
    // no reason is checked.
    String refusal = reported.get(reported.size() - 1).getMessage();
    assertTrue(refusal, refusal.startsWith("Invalid reason selected. Index: -1"));
    // A refused submit leaves the form visible, the activity open and the store without any
    // report.
    assertEquals(View.VISIBLE, report.findViewById(R.id.report_item_container).getVisibility());
    assertFalse(report.isFinishing());
    assertTrue(backend.server.getStore().getRecords("reports").isEmpty());
  }

  @Test
  public void aReportTheBackendRefusesShowsItsMessage() {
    // The first report of lot 103 succeeds, and its screen finishes.
    ReportThisItemActivity first = openReport(103);
    ((RadioButton) ((RadioGroup) first.findViewById(R.id.report_this_item_reasons)).getChildAt(0)).setChecked(true);
    first.findViewById(R.id.report_item_button).performClick();
    Backend.waitFor(first::isFinishing);

    // A second screen for the same lot posts the same reason again.
    ReportThisItemActivity again = openReport(103);
    ((RadioButton) ((RadioGroup) again.findViewById(R.id.report_this_item_reasons)).getChildAt(0)).setChecked(true);
    again.findViewById(R.id.report_item_button).performClick();

    // Waits until the backend's refusal text shows somewhere in the screen's views, as found by
    // LotScreens.findText.
    Backend.waitFor(() -> LotScreens.findText(again, "You already reported this item. Thank you."));
    assertFalse(again.isFinishing());
    // Only the first report was stored, and the refused screen did not finish.
    assertEquals(1, backend.server.getStore().getRecords("reports").size());
  }
}
