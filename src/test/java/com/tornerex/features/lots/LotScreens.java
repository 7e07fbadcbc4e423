package com.tornerex.features.lots;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornerex.Backend;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** What the lot screen tests share: the signed-in demo user, view texts, the backend's view. */
public final class LotScreens {
  static final String SECRET = "demo-secret-0001";

  private LotScreens() {}

  /** The seed's demo user, signed in (as an admin when asked: admins see the report link). */
  static void signIn(boolean admin) {
    User user = new User();
    user.setId("1001");
    user.setSecret(SECRET);
    user.setCountry("US");
    user.setAdmin(admin);
    UserManager.storeUser(user, true);
  }

  /**
   * Backend.waitFor, with the clock moving on: Picasso hands finished images over after a delay
   * on its own thread, which runs on the test's clock.
   */
  public static void waitWithClock(java.util.function.BooleanSupplier condition) {
    Backend.waitFor(() -> {
      org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
      return condition.getAsBoolean();
    });
  }

  static String text(Activity activity, int id) {
    return text(activity.getWindow().getDecorView(), id);
  }

  static String text(View root, int id) {
    View view = root.findViewById(id);
    return view instanceof TextView ? ((TextView) view).getText().toString() : "";
  }

  /** Whether a text view on the activity's screen shows the text. */
  static boolean findText(Activity activity, String text) {
    return findText(activity.getWindow().getDecorView(), text);
  }

  /** Whether a dialog or view of one of the fragments shows the text. */
  static boolean findText(java.util.List<androidx.fragment.app.Fragment> fragments, String text) {
    for (androidx.fragment.app.Fragment fragment : fragments) {
      if (findText(fragment, text)) {
        return true;
      }
    }
    return false;
  }

  static boolean findText(androidx.fragment.app.Fragment fragment, String text) {
    if (fragment instanceof androidx.fragment.app.DialogFragment
        && ((androidx.fragment.app.DialogFragment) fragment).getDialog() != null) {
      android.view.Window window = ((androidx.fragment.app.DialogFragment) fragment).getDialog().getWindow();
      if (window != null && findText(window.getDecorView(), text)) {
        return true;
      }
    }
    return fragment != null && fragment.getView() != null && findText(fragment.getView(), text);
  }

  private static boolean findText(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return true;
    }
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        if (findText(group.getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  /** The lot as the backend shows it to the demo user. */
  static JsonObject backendLot(Backend backend, long lotId) {
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(backend.server.getBaseUrl() + "lots/" + lotId + ".json").openConnection();
      c.setRequestProperty("X-User-Secret", SECRET);
      try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
        return JsonParser.parseString(s.next()).getAsJsonObject();
      }
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }
}
