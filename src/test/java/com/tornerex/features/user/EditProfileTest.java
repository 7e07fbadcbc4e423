/*
 * Drives EditProfileActivity under Robolectric with the backend's demo user signed in. Each test
 * starts from the loaded profile, enters edit mode through edit(), changes fields, saves, waits
 * for the shown value to change, then reads the user back from the server's store by email. The
 * cases cover name and email saved together, mismatched email entries that hold back only the
 * email, a time zone picked by its name in the spinner, a selection abandoned with Back that a
 * later save must not carry, and the confirm-email dialog, which must record an email confirmation
 * and no password reset.
 */
package com.tornerex.features.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.base.dialog.AlertDialogFragment;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.utils.GsonUtil;
import java.time.Duration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile screen: edit name and email, save, and the backend keeps them. */
@RunWith(TornerexTestRunner.class)
public class EditProfileTest {
  @Rule public Backend backend = new Backend();

  private EditProfileActivity screen;

  @Before
  public void signedInOnTheProfileScreen() {
    // The stand-in's user as signing in stores it.
    JsonObject demo = backend.server.getStore().findUserByEmail("demo@shop.example");
    // The store's JSON user is read into User with the app's Gson and stored as the signed-in
    // user.
    UserManager.storeUser(GsonUtil.getGson().fromJson(demo, User.class), true);
    // As the drawer's Profile entry starts it.
    Intent intent = EditProfileActivity.newIntent(RuntimeEnvironment.getApplication());
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    screen = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
    // The scroll view turns visible once the profile has loaded; tests start only after that.
    Backend.waitFor(() -> screen.findViewById(R.id.profile_scrollview).getVisibility() == View.VISIBLE);
  }

  private void edit() {
    screen.findViewById(R.id.edit_account_button).performClick();
    // Runs main-looper tasks posted with delays up to one second before polling for the edit
    // fields.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Backend.waitFor(() -> screen.findViewById(R.id.edit_name).getVisibility() == View.VISIBLE);
  }

  /**
   * setText notifies the field's text watchers at once, which is how the mismatch alert can be
   * checked right after typing without idling the looper.
   */
  private void type(int id, String text) {
    ((EditText) screen.findViewById(id)).setText(text);
  }

  private String text(int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  @Test
  public void savedNameAndEmailReachTheBackend() {
    edit();
    type(R.id.edit_name, "Dana Renamed");
    type(R.id.edit_email_entry_1, "dana.new@shop.example");
    type(R.id.edit_email_entry_2, "dana.new@shop.example");
    screen.findViewById(R.id.save_account_button).performClick();
    // The shown email changes only after the save has come back; the stored user must keep id 1001
    // under its new address, and the old address must find no user.
    Backend.waitFor(() -> text(R.id.current_email).equals("dana.new@shop.example"));

    assertEquals("Dana Renamed", text(R.id.current_name));
    JsonObject stored = backend.server.getStore().findUserByEmail("dana.new@shop.example");
    assertEquals("1001", stored.get("id").getAsString());
    assertEquals("Dana Renamed", stored.get("name").getAsString());
    assertNull(backend.server.getStore().findUserByEmail("demo@shop.example"));
  }

  @Test
  public void mismatchedReEntryIsFlaggedAndTheEmailIsNotSent() {
    edit();
    type(R.id.edit_name, "Dana Renamed");
    type(R.id.edit_email_entry_1, "dana.new@shop.example");
    type(R.id.edit_email_entry_2, "dana.other@shop.example");
    // The mismatch alert appears while typing, before any save.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.emails_do_not_match_alert).getVisibility());

    screen.findViewById(R.id.save_account_button).performClick();
    assertEquals("The email addresses don't match.", ShadowToast.getTextOfLatestToast());
    // The other changes still go: the name is saved, the email stays.
    Backend.waitFor(() -> text(R.id.current_name).equals("Dana Renamed"));
    assertEquals("demo@shop.example", text(R.id.current_email));
    JsonObject stored = backend.server.getStore().findUserByEmail("demo@shop.example");
    assertEquals("Dana Renamed", stored.get("name").getAsString());
    assertNull(backend.server.getStore().findUserByEmail("dana.new@shop.example"));
  }

  @Test
  public void theTimeZoneShowsByItsNameAndIsPickedInTheList() {
    // The time zone is shown by its display name, not an identifier, before and during editing.
    assertEquals("Eastern Time (US & Canada)", text(R.id.current_timezone));

    edit();
    Spinner zones = screen.findViewById(R.id.timezone_edit_profile);
    assertEquals("Eastern Time (US & Canada)", zones.getSelectedItem());

    zones.setSelection(indexOf(zones, "Pacific Time (US & Canada)"));
    // The spinner's selection callback runs from the main looper, so it is idled before saving.
    shadowOf(Looper.getMainLooper()).idle();
    screen.findViewById(R.id.save_account_button).performClick();
    Backend.waitFor(() -> text(R.id.current_timezone).equals("Pacific Time (US & Canada)"));
    JsonObject stored = backend.server.getStore().findUserByEmail("demo@shop.example");
    assertEquals("Pacific Time (US & Canada)", stored.get("time_zone").getAsString());
  }

  @Test
  public void aTimeZoneLeftWithBackIsNotSavedWithALaterEdit() {
    edit();
    Spinner zones = screen.findViewById(R.id.timezone_edit_profile);
    zones.setSelection(indexOf(zones, "Pacific Time (US & Canada)"));
    shadowOf(Looper.getMainLooper()).idle();
    // Back leaves edit mode after a new zone was picked; the second edit saves only a new name,
    // and the stored zone must still be Eastern.
    screen.onBackPressed();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    edit();
    type(R.id.edit_name, "Dana Renamed");
    screen.findViewById(R.id.save_account_button).performClick();
    Backend.waitFor(() -> text(R.id.current_name).equals("Dana Renamed"));
    JsonObject stored = backend.server.getStore().findUserByEmail("demo@shop.example");
    assertEquals("Eastern Time (US & Canada)", stored.get("time_zone").getAsString());
  }

  /**
   * Position of the entry whose displayed item equals the given name; AssertionError when the
   * spinner has none.
   */
  private static int indexOf(Spinner spinner, String shown) {
    for (int i = 0; i < spinner.getCount(); i++) {
      if (shown.equals(spinner.getItemAtPosition(i))) {
        return i;
      }
    }
    throw new AssertionError(shown + " is not in the list");
  }

  @Test
  public void confirmEmailAsksTheBackendForAConfirmation() {
    // The tap shows an AlertDialogFragment under ARG_PREFIX; its positive button sends the
    // request.
    screen.findViewById(R.id.reset_password).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.ARG_PREFIX);
    dialog.getDialog().findViewById(R.id.positive_btn).performClick();

    // The request must leave one email_confirmations record for the signed-in user's email and id
    // 1001, and no password_resets record.
    Backend.waitFor(() -> !backend.server.getStore().getRecords("email_confirmations").isEmpty());
    JsonObject asked = backend.server.getStore().getRecords("email_confirmations").get(0);
    assertEquals("demo@shop.example", asked.get("email").getAsString());
    assertEquals("1001", asked.get("user_id").getAsString());
    assertTrue(backend.server.getStore().getRecords("password_resets").isEmpty());
  }
}
