package com.tornerex.features.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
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
    User user = new User();
    user.setId("1001");
    user.setName("Dana Demo");
    user.setEmail("demo@shop.example");
    user.setCountry("United States");
    user.setTimezone("America/New_York");
    user.setSecret("demo-secret-0001");
    UserManager.storeUser(user, true);
    // As the drawer's Profile entry starts it.
    Intent intent = EditProfileActivity.newIntent(RuntimeEnvironment.getApplication());
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    screen = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
    Backend.waitFor(() -> screen.findViewById(R.id.profile_scrollview).getVisibility() == View.VISIBLE);
    screen.findViewById(R.id.edit_account_button).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Backend.waitFor(() -> screen.findViewById(R.id.edit_name).getVisibility() == View.VISIBLE);
  }

  private void type(int id, String text) {
    ((EditText) screen.findViewById(id)).setText(text);
  }

  private String text(int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  @Test
  public void savedNameAndEmailReachTheBackend() {
    type(R.id.edit_name, "Dana Renamed");
    type(R.id.edit_email_entry_1, "dana.new@shop.example");
    type(R.id.edit_email_entry_2, "dana.new@shop.example");
    screen.findViewById(R.id.save_account_button).performClick();
    Backend.waitFor(() -> text(R.id.current_email).equals("dana.new@shop.example"));

    assertEquals("Dana Renamed", text(R.id.current_name));
    JsonObject stored = backend.server.getStore().findUserByEmail("dana.new@shop.example");
    assertEquals("1001", stored.get("id").getAsString());
    assertEquals("Dana Renamed", stored.get("name").getAsString());
    assertNull(backend.server.getStore().findUserByEmail("demo@shop.example"));
  }

  @Test
  public void mismatchedReEntryIsFlaggedAndTheEmailIsNotSent() {
    type(R.id.edit_name, "Dana Renamed");
    type(R.id.edit_email_entry_1, "dana.new@shop.example");
    type(R.id.edit_email_entry_2, "dana.other@shop.example");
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
}
