/*
 * Starts the app from its launcher intent through RegistrationTest.startRegistration, moves the
 * form between its modes with the shared tap, tapLink and type helpers, and checks what the form
 * shows. The validation tests submit bad input and read each field's error and focus.
 * assertNothingSent then checks that no POST beyond the start's own was sent and that no further
 * screen was started.
 */
package com.tornerex.features.registration;

import static com.tornerex.features.registration.RegistrationTest.startRegistration;
import static com.tornerex.features.registration.RegistrationTest.tap;
import static com.tornerex.features.registration.RegistrationTest.tapLink;
import static com.tornerex.features.registration.RegistrationTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import androidx.appcompat.widget.Toolbar;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the registration jobs rest on: the three modes of the form screen (3 sign in, 4 sign
 * up, 5 reset password) as the user reaches them, and the checks that stop a request before it
 * leaves.
 */
@RunWith(TornerexTestRunner.class)
public class RegistrationFormTest {
  @Rule public Backend backend = new Backend();

  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void eachModeShowsItsTitleButtonAndFields() {
    RegistrationActivity screen = start();
    // The sign-in entry is a link inside a text, so tapLink touches it instead of clicking the
    // view.
    tapLink(screen, R.id.signInTxtBtn);
    assertForm(screen, R.string.sign_in, R.string.sign_in, View.VISIBLE);

    tap(screen, R.id.forgotPasswordBtn);
    // Reset mode hides the password field and the forgotten-password button.
    assertForm(screen, R.string.lnk_forgot_password, R.string.btn_reset_password, View.GONE);

    screen.onBackPressed();
    // The test expects two back presses to lead from reset mode through sign-in mode to the start,
    // where the create-account button is tapped.
    screen.onBackPressed();
    tap(screen, R.id.createAccountBtn);
    assertForm(screen, R.string.sign_up, R.string.sign_up, View.GONE);
  }

  @Test
  public void signUpRefusesAnEmptyOrMalformedEmailWithTheFormsMessage() {
    RegistrationActivity screen = start();
    tap(screen, R.id.createAccountBtn);

    // An empty email gets the required message, not the format message.
    tap(screen, R.id.primaryBtn);
    assertEquals(app.getString(R.string.validator_required), error(screen, R.id.email));

    // A domain without a dot counts as malformed.
    type(screen, R.id.email, "kim@shop");
    tap(screen, R.id.primaryBtn);
    assertEquals(app.getString(R.string.validator_error_email), error(screen, R.id.email));

    assertNothingSent();
  }

  @Test
  public void signInAsksForAValidEmailAndAPasswordOfSixToFortyCharacters() {
    RegistrationActivity screen = start();
    tapLink(screen, R.id.signInTxtBtn);

    type(screen, R.id.email, "demo@shop.example");
    type(screen, R.id.password, "12345");
    tap(screen, R.id.primaryBtn);
    assertNull(error(screen, R.id.email));
    // Five characters is one short of the minimum; the message is formatted with the bounds 6 and
    // 40.
    assertEquals(app.getString(R.string.validator_error_length, 6, 40), error(screen, R.id.password));
    // Focus moves to the failing field so the user can correct it.
    assertTrue(screen.findViewById(R.id.password).hasFocus());

    type(screen, R.id.email, "demo");
    tap(screen, R.id.primaryBtn);
    assertEquals(app.getString(R.string.validator_error_email), error(screen, R.id.email));
    // With both fields failing again, focus lands on the email field.
    assertTrue(screen.findViewById(R.id.email).hasFocus());

    assertNothingSent();
  }

  @Test
  public void resetPasswordRefusesAMalformedEmailAndStaysOpen() {
    RegistrationActivity screen = start();
    tapLink(screen, R.id.signInTxtBtn);
    type(screen, R.id.email, "sam@shop");
    tap(screen, R.id.forgotPasswordBtn);
    tap(screen, R.id.primaryBtn);

    // Reset mode uses its own message string, not the sign-up format message.
    assertEquals(app.getString(R.string.please_enter_a_valid_email_address), error(screen, R.id.email));
    // The button text still reads reset password, so the screen stayed in reset mode.
    assertEquals(app.getString(R.string.btn_reset_password), ((Button) screen.findViewById(R.id.primaryBtn)).getText().toString());
    assertNothingSent();
  }

  private RegistrationActivity start() {
    return startRegistration(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
  }

  private void assertForm(RegistrationActivity screen, int title, int button, int passwordVisibility) {
    assertEquals(app.getString(title), ((Toolbar) screen.findViewById(R.id.toolBar)).getTitle().toString());
    assertEquals(app.getString(button), ((Button) screen.findViewById(R.id.primaryBtn)).getText().toString());
    assertEquals(passwordVisibility, screen.findViewById(R.id.password).getVisibility());
    assertEquals(passwordVisibility, screen.findViewById(R.id.forgotPasswordBtn).getVisibility());
  }

  private static String error(RegistrationActivity screen, int id) {
    CharSequence error = ((EditText) screen.findViewById(id)).getError();
    // Converts the CharSequence so that an absent error compares as null.
    return error == null ? null : error.toString();
  }

  /** Only the start's assets, app config and device profile reached the backend, and no screen opened. */
  private void assertNothingSent() {
    List<String> requests = backend.server.getStore().getRequests();
    // The request list is the failure message, so a stray POST is named when the test fails; only
    // the POST to fp/clear.png is allowed.
    assertFalse(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("POST") && !r.equals("POST fp/clear.png")));
    Intent started = shadowOf(app).getNextStartedActivity();
    assertNull(started);
  }
}
