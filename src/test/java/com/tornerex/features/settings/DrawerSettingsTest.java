/*
 * Opens the drawer-based settings screen directly with Robolectric, drains the main looper, and
 * checks that a shown text view reads the build version. It reuses the idle and shows helpers from
 * SettingsTest.
 */
package com.tornerex.features.settings;

import static com.tornerex.features.settings.SettingsTest.idle;
import static com.tornerex.features.settings.SettingsTest.shows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The drawer's settings entry (features.catalogs.search.SettingsActivity, on the drawer base). */
@RunWith(TornerexTestRunner.class)
public class DrawerSettingsTest {
  @Rule public Backend backend = new Backend();

  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void drawersSettingsEntryShowsTheBuildVersion() {
    com.tornerex.features.catalogs.search.SettingsActivity screen = Robolectric.buildActivity(
        com.tornerex.features.catalogs.search.SettingsActivity.class,
        new Intent(app, com.tornerex.features.catalogs.search.SettingsActivity.class)).setup().get();
    // Runs queued main-thread work first, because shows only matches text that has already been
    // set on views that are shown.
    idle();

    assertTrue(shows(screen, "6.5.0"));
  }
}
