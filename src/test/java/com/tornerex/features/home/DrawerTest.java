/*
 * Opens the search screen with a stored user and checks its navigation drawer, whose entries come
 * from the server. item searches the drawer menu by title, going into sub-menus as well. The test
 * waits until the Settings entry and the toolbar's unpaid count exist, then checks the count text
 * and the greeting. It then fires each entry in turn and checks the next activity that the screen
 * started.
 */
package com.tornerex.features.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.navigation.NavigationView;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.catalogs.search.SearchActivity;
import com.tornerex.features.catalogs.search.SettingsActivity;
import com.tornerex.features.payflow.UnpaidInvoicesActivity;
import com.tornerex.features.share.InviteFriendsVariableActivity;
import com.tornerex.features.user.EditProfileActivity;
import com.tornerex.features.webview.WebViewActivity;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The drawer of the drawer screens, filled from the server's sections. */
@RunWith(TornerexTestRunner.class)
public class DrawerTest {
  @Rule public Backend backend = new Backend();

  /**
   * Searches depth first and checks an item before its sub-menu. Returns the first item with a
   * matching title, or null when none matches.
   */
  private static MenuItem item(Menu menu, String title) {
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (title.equals(String.valueOf(item.getTitle()))) {
        return item;
      }
      if (item.hasSubMenu()) {
        MenuItem found = item(item.getSubMenu(), title);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void eachEntryOpensItsScreenAndTheUnpaidCountShows() {
    User user = new User();
    user.setId("1001");
    user.setName("Dana Demo");
    user.setSecret("demo-secret-0001");
    UserManager.storeUser(user, true);
    SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
    NavigationView drawer = screen.findViewById(R.id.nav_view);
    Toolbar toolbar = screen.findViewById(R.id.toolbar);
    // Waits for both the Settings entry and the visible count before any assertion.
    Backend.waitFor(() -> item(drawer.getMenu(), "Settings") != null
        && toolbar.getMenu().findItem(R.id.action_cancellable_purchase_count_down).isVisible());

    // With one unpaid invoice, the count reads in the singular.
    assertEquals("1 unpaid item", toolbar.getMenu().findItem(R.id.action_cancellable_purchase_count_down).getTitle().toString());
    assertTrue(((TextView) drawer.getHeaderView(0).findViewById(R.id.greetings_text)).getText().toString().contains("Dana Demo"));

    // The LinkedHashMap keeps the order in which entries are tapped. FAQ and How It Works both
    // open WebViewActivity, so FAQ's url is also checked.
    Map<String, Class<?>> screens = new LinkedHashMap<>();
    screens.put("Unpaid Items", UnpaidInvoicesActivity.class);
    screens.put("Profile", EditProfileActivity.class);
    screens.put("Invite Friends", InviteFriendsVariableActivity.class);
    screens.put("Settings", SettingsActivity.class);
    screens.put("FAQ", WebViewActivity.class);
    screens.put("How It Works", WebViewActivity.class);
    screens.put("Browse", NavigationActivity.class);
    for (Map.Entry<String, Class<?>> entry : screens.entrySet()) {
      // performIdentifierAction runs the item's action as a tap would, with flags set to 0.
      drawer.getMenu().performIdentifierAction(item(drawer.getMenu(), entry.getKey()).getItemId(), 0);
      // getNextStartedActivity also removes the intent it returns, so each pass of the loop sees
      // only the screen that its own entry started.
      Intent opened = shadowOf(screen).getNextStartedActivity();
      // The entry title is the failure message, which names the entry that opened the wrong
      // screen.
      assertEquals(entry.getKey(), entry.getValue().getName(), opened.getComponent().getClassName());
      if (entry.getKey().equals("FAQ")) {
        assertTrue(opened.getStringExtra("url").endsWith("pages/faq"));
      }
    }
  }
}
