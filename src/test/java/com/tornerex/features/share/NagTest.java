/*
 * Calls NagPreference.shouldShowNag with the fragment manager of a plain host activity. Reminders
 * are counted by posting lot alerts through RestServiceManager and waiting until the launch
 * counter has risen by that many. Each test then reads which nag dialog is showing, taps one of
 * its buttons, and rewinds the last-shown timestamps in the nag preferences to simulate elapsed
 * time. The tests pin down several rules. The invite nag comes first, at ten reminders, and the
 * rate nag follows once the invite is answered. Nags are spaced more than an hour apart, opt-outs
 * end after about six months, the invite nag has a limit on showings, and a payment skips the
 * count.
 */
package com.tornerex.features.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.share.dialog.InviteFriendsDialogFragment;
import com.tornerex.features.share.dialog.RateAppDialogFragment;
import com.tornerex.preference.NagPreference;
import com.tornerex.services.rest.RestServiceManager;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The invite and rate nags as the screens ask for them (NagPreference.shouldShowNag after a
 * reminder is set, a payment made or the country changed), counting the reminders the backend
 * takes: when they show, what their answers do, and the rules of counts, spacing and cool-down
 * they rest on.
 */
@RunWith(TornerexTestRunner.class)
public class NagTest {
  @Rule public Backend backend = new Backend();

  /**
   * A bare FragmentActivity; its fragment manager is where the nag dialogs get added.
   */
  private FragmentActivity host;
  private FragmentManager fm;
  /**
   * Advances with every reminder posted across a test, so lot ids cycle through 101 to 112 instead
   * of repeating one lot.
   */
  private int reminder;

  @Before
  public void setUp() {
    User user = new User();
    user.setId("1001");
    user.setSecret("demo-secret-0001");
    UserManager.storeUser(user, true);
    host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    fm = host.getSupportFragmentManager();
  }

  @Test
  public void inviteNagShowsAfterTenRemindersAndItsAnswersDoWhatTheySay() {
    // Nine reminders fall short; the tenth reaches the threshold and the invite nag shows.
    reminders(9);
    assertFalse(nag());
    assertNull(shown(InviteFriendsDialogFragment.fragmentTag));
    reminders(1);
    assertTrue(nag());

    // "Later": asked again, once ten more reminders are set.
    answer(InviteFriendsDialogFragment.fragmentTag, R.id.neutral_button, "Later");
    // Only the invite timestamp is set at this point, so only it is rewound; without this the
    // one-hour spacing would block the next nag.
    anHourLater();
    reminders(9);
    assertFalse(nag());
    reminders(1);
    assertTrue(nag());

    // "Invite Friends": the invite screen, and the invite nag is answered.
    answer(InviteFriendsDialogFragment.fragmentTag, R.id.positive_button, "Invite Friends");
    Intent started = shadowOf(host).getNextStartedActivity();
    assertEquals(InviteFriendsVariableActivity.class.getName(), started.getComponent().getClassName());
    anHourLater();
    // Ten more reminders still bring a nag, but the rate one: answering "Invite Friends" means the
    // invite nag does not return.
    reminders(10);
    assertTrue(nag());
    assertNull(shown(InviteFriendsDialogFragment.fragmentTag));
    assertTrue(shown(RateAppDialogFragment.fragmentTag) != null);
  }

  @Test
  public void rateNagShowsOnceInviteIsAnsweredAndItsAnswersDoWhatTheySay() {
    reminders(10);
    assertTrue(nag());
    // "No, thanks" also answers the invite nag, so once the spacing passes the rate nag shows
    // without any new reminders.
    answer(InviteFriendsDialogFragment.fragmentTag, R.id.negative_button, "No, thanks");
    anHourLater();
    assertTrue(nag());

    // "Later": asked again, once ten more reminders are set.
    answer(RateAppDialogFragment.fragmentTag, R.id.negative_button, "Later");
    anHourLater();
    // No reminders have been set since "Later", so nothing shows yet.
    assertFalse(nag());
    reminders(10);
    assertTrue(nag());

    // "Rate Now": the store page, through whatever app opens it; not asked again.
    answer(RateAppDialogFragment.fragmentTag, R.id.positive_button, "Rate Now");
    Intent store = shadowOf(host).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=com.tornerex", store.getDataString());
    anHourLater();
    reminders(10);
    // Even after ten reminders nothing shows: the rate nag is opted out and the invite nag is
    // already answered.
    assertFalse(nag());

    // "No, thanks" (when the nag comes back after its cool-down): a feedback email; not asked again.
    setShownAgo("rate_last_shown_date", TimeUnit.DAYS.toMillis(200));
    assertTrue(nag());
    answer(RateAppDialogFragment.fragmentTag, R.id.neutral_button, "No, thanks");
    Intent feedback = shadowOf(host).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
    assertEquals("mailto:feedback@shop.example", feedback.getDataString());
    assertEquals("Feedback for Tornerex for Android", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
    anHourLater();
    reminders(10);
    assertFalse(nag());
  }

  @Test
  public void nagsWaitMoreThanAnHourAfterTheLastOne() {
    reminders(10);
    assertTrue(nag());
    answer(InviteFriendsDialogFragment.fragmentTag, R.id.negative_button, "No, thanks");

    // 59 and 61 minutes bracket the one-hour spacing, measured from the invite nag's last showing.
    setShownAgo("invite_last_shown_date", TimeUnit.MINUTES.toMillis(59));
    assertFalse(nag());
    setShownAgo("invite_last_shown_date", TimeUnit.MINUTES.toMillis(61));
    assertTrue(nag());
    assertTrue(shown(RateAppDialogFragment.fragmentTag) != null);
  }

  @Test
  public void anOptOutEndsSixMonthsAfterTheNagWasShown() {
    reminders(10);
    assertTrue(nag());
    answer(InviteFriendsDialogFragment.fragmentTag, R.id.negative_button, "No, thanks");
    anHourLater();
    assertTrue(nag());
    answer(RateAppDialogFragment.fragmentTag, R.id.positive_button, "Rate Now");

    // With both timestamps at 150 days, both opt-outs still hold. Moving only the rate one to 200
    // days brings back the rate nag alone.
    setShownAgo("invite_last_shown_date", TimeUnit.DAYS.toMillis(150));
    setShownAgo("rate_last_shown_date", TimeUnit.DAYS.toMillis(150));
    assertFalse(nag());

    setShownAgo("rate_last_shown_date", TimeUnit.DAYS.toMillis(200));
    assertTrue(nag());
    assertTrue(shown(RateAppDialogFragment.fragmentTag) != null);
  }

  @Test
  public void theInviteNagStopsComingBackAfterItsThirdShowing() {
    // With the stored invite counter started at 2, the invite nag shows twice more here. After
    // that, past its cool-down, the rate nag shows in its place.
    prefs().edit().putInt("invite_nag_counter", 2).apply();
    reminders(10);
    assertTrue(nag());
    answer(InviteFriendsDialogFragment.fragmentTag, R.id.negative_button, "No, thanks");
    setShownAgo("invite_last_shown_date", TimeUnit.DAYS.toMillis(200));
    assertTrue(nag());
    assertTrue(shown(InviteFriendsDialogFragment.fragmentTag) != null);

    answer(InviteFriendsDialogFragment.fragmentTag, R.id.negative_button, "No, thanks");
    setShownAgo("invite_last_shown_date", TimeUnit.DAYS.toMillis(200));
    assertTrue(nag());
    assertNull(shown(InviteFriendsDialogFragment.fragmentTag));
    assertTrue(shown(RateAppDialogFragment.fragmentTag) != null);
  }

  @Test
  public void afterAPaymentTheNagSkipsTheCountAndThePaymentNagCannotBeRefused() {
    // The true argument marks the payment case: a nag shows with no reminders counted at all.
    assertTrue(NagPreference.shouldShowNag(fm, true));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shown(InviteFriendsDialogFragment.fragmentTag) != null);

    // Opting out of PAYMENT by name leaves isOptOut false for it, so this nag cannot be turned
    // off.
    NagPreference.INSTANCE.optoutNag("PAYMENT");
    assertFalse(NagPreference.INSTANCE.isOptOut(NagPreference.NAG.PAYMENT));
  }

  /**
   * Asks for a nag with the payment flag false, then idles so any dialog the call committed is
   * showing before shown looks for it. It returns the call's own result.
   */
  private boolean nag() {
    boolean shown = NagPreference.shouldShowNag(fm, false);
    shadowOf(Looper.getMainLooper()).idle();
    return shown;
  }

  /** Sets reminders on lots as the lot screens do; each one the backend takes counts. */
  private void reminders(int count) {
    // The target is read before posting, so the wait below looks for exactly count more. The
    // counter rises as posts are taken, so the method blocks until it reaches that value. Each
    // alert pairs lot id n with n + 9000.
    RestServiceManager requests = new RestServiceManager(host);
    int counted = NagPreference.INSTANCE.getLaunchCounter() + count;
    for (int i = 0; i < count; i++) {
      long lot = 101 + (reminder++ % 12);
      requests.postLotAlert(lot, lot + 9000, "lot_details", "lot");
    }
    Backend.waitFor(() -> NagPreference.INSTANCE.getLaunchCounter() == counted);
  }

  /**
   * Returns the fragment only when its dialog exists and is showing; a dismissed fragment still in
   * the manager counts as not shown.
   */
  private DialogFragment shown(String tag) {
    DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
    return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
  }

  /**
   * Checks the button label before tapping, so a button that changed places fails here. After
   * idling, the dialog must be gone.
   */
  private void answer(String tag, int buttonId, String word) {
    DialogFragment dialog = shown(tag);
    Button button = dialog.getDialog().findViewById(buttonId);
    assertEquals(word, button.getText().toString());
    button.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shown(tag));
  }

  /**
   * Sets both nags' last showing to 61 minutes ago, just past the one-hour spacing; setShownAgo
   * leaves a nag that was never shown untouched.
   */
  private static void anHourLater() {
    setShownAgo("invite_last_shown_date", TimeUnit.MINUTES.toMillis(61));
    setShownAgo("rate_last_shown_date", TimeUnit.MINUTES.toMillis(61));
  }

  /** Moves a nag's last-shown time back, as if that long had passed since (if it was shown). */
  private static void setShownAgo(String key, long millis) {
    // A stored 0 or a missing key means never shown; writing a time then would record a showing
    // that never happened.
    if (prefs().getLong(key, 0) > 0) {
      prefs().edit().putLong(key, System.currentTimeMillis() - millis).apply();
    }
  }

  /**
   * Opens the same preferences file that NagPreference keeps its counters, opt-outs and timestamps
   * in.
   */
  private static android.content.SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences(NagPreference.NAG_PREFERENCE, Context.MODE_PRIVATE);
  }
}
