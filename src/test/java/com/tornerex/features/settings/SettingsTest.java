/*
 * Reaches the settings and debug screens the way the app does. A signed-in user is stored, the
 * splash activity starts home, and NavigationModule.handleAction starts the screen. Each next
 * activity is built from the intent that Backend.nextStartedActivity reports for the previous
 * step. The debug test checks an environment change from four sides: the restart intent, the
 * cleared user, THConfig, and the stored preference. The view helpers walk the window's decor view
 * recursively; idle and shows are also used by DrawerSettingsTest.
 */
package com.tornerex.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.THConfig;
import com.tornerex.THConfigurationType;
import com.tornerex.TornerexTestRunner;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.home.NavigationActivity;
import com.tornerex.features.splash.SplashActivity;
import com.tornerex.react.NavigationModule;
import com.tornerex.utils.SharedPreferencesUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings and debug screens as React Native's Navigation module opens them from home, against
 * the backend stand-in.
 */
@RunWith(TornerexTestRunner.class)
public class SettingsTest {
  @Rule public Backend backend = new Backend();

  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void settingsActionShowsTheBuildVersionAndCode() {
    SettingsActivity screen = open("settings", SettingsActivity.class);

    assertTrue(shows(screen, app.getString(R.string.settings_build_version)));
    assertTrue(shows(screen, "6.5.0"));
    assertTrue(shows(screen, "1106"));
  }

  @Test
  public void debugActionSwitchesTheEnvironmentLogsOutAndRestartsAtSplash() {
    DebugActivity screen = open("debug", DebugActivity.class);
    // Assumes the first fragment is the preference fragment; the cast fails if another fragment is
    // added ahead of it.
    PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager().getFragments().get(0);
    ListPreference env = fragment.findPreference("env");

    // The user taps the environment row and picks "Staging" in its list.
    tapRow(screen, app.getString(R.string.debug_environment));
    // Tapping the row shows the list preference's dialog as a DialogFragment, which
    // environmentDialog looks up among the fragment's siblings.
    AlertDialog dialog = (AlertDialog) environmentDialog(screen).getDialog();
    ListView list = dialog.getListView();
    // The click below uses index 1 too, so this check ensures it picks "Staging" and not whatever
    // entry is at that index.
    assertEquals("Staging", list.getAdapter().getItem(1).toString());
    // Goes through the list's item click listener as a tap would; idle lets the resulting logout
    // and restart run before the checks.
    list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
    idle();

    Intent restart = Backend.nextStartedActivity();
    assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    // A set FLAG_ACTIVITY_CLEAR_TASK means the restarted splash replaces the whole back stack
    // instead of stacking on the debug screen.
    assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    assertNull(UserManager.getCurrentUser());
    assertEquals(THConfigurationType.STAGING, THConfig.INSTANCE.getType());
    assertEquals("STAGING", SharedPreferencesUtil.INSTANCE.getPreferences().getString("env", null));
    assertEquals("STAGING", env.getValue());
    // The stand-in's property points every environment at it; without it the chosen one is used.
    System.clearProperty("tornerex.baseUrl");
    assertEquals("https://staging.shop.example", THConfig.INSTANCE.getBaseUrl());
  }

  // ---- the program's start and the user's taps ----

  /** Home for a signed-in user, then the Navigation module's action as JavaScript calls it. */
  private <T extends androidx.appcompat.app.AppCompatActivity> T open(String action, Class<T> type) {
    // With a user stored, splash has to start NavigationActivity; the assertion below fails
    // otherwise.
    User user = new User();
    user.setId("1");
    user.setSecret("demo-secret-0001");
    UserManager.storeUser(user, true);
    Robolectric.buildActivity(SplashActivity.class,
        app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    Intent home = Backend.nextStartedActivity();
    assertEquals(NavigationActivity.class.getName(), home.getComponent().getClassName());
    Robolectric.buildActivity(NavigationActivity.class, home).setup();

    // Only the action name is given; the other three arguments are passed as null.
    new NavigationModule(new ReactApplicationContext(app)).handleAction(action, null, null, null);

    Intent next = Backend.nextStartedActivity();
    assertEquals(type.getName(), next.getComponent().getClassName());
    // Built from the started intent, so the screen receives any extras the module put on it.
    T screen = Robolectric.buildActivity(type, next).setup().get();
    idle();
    return screen;
  }

  /**
   * Searches the parent fragment manager of the preference fragment and returns the first
   * DialogFragment there; the test fails if there is none.
   */
  private static DialogFragment environmentDialog(DebugActivity screen) {
    for (Fragment f : screen.getSupportFragmentManager().getFragments().get(0).getParentFragmentManager().getFragments()) {
      if (f instanceof DialogFragment) {
        return (DialogFragment) f;
      }
    }
    throw new AssertionError("no environment dialog");
  }

  /**
   * Runs every main-looper task that is due now, so posted UI updates happen before assertions
   * read views.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Taps the preference row that shows the title. */
  static void tapRow(androidx.appcompat.app.AppCompatActivity screen, String title) {
    // A null row means no preference row shows that exact title; the test fails rather than
    // clicking nothing.
    View row = findRow(screen.getWindow().getDecorView(), title);
    assertFalse(row == null);
    row.performClick();
    idle();
  }

  /**
   * Depth-first search over the view tree. A direct child of a RecyclerView is returned when any
   * shown TextView inside it holds the title, so the whole row gets the click, not the title's
   * text view. Returns null when nothing matches.
   */
  private static View findRow(View view, String title) {
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View child = group.getChildAt(i);
        if (group instanceof RecyclerView && find(child, title)) {
          return child;
        }
        View row = findRow(child, title);
        if (row != null) {
          return row;
        }
      }
    }
    return null;
  }

  /** Whether a shown text view under the view holds the text. */
  static boolean shows(androidx.appcompat.app.AppCompatActivity screen, String text) {
    return find(screen.getWindow().getDecorView(), text);
  }

  /**
   * A match needs a TextView that is shown (itself and all ancestors visible) and whose text
   * equals the string exactly. A view is checked before its children, and the first hit returns
   * true.
   */
  private static boolean find(View view, String text) {
    if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
      return true;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        if (find(group.getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }
}
