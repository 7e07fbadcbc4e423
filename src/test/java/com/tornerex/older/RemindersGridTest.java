package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.assets.AssetManager;
import com.tornerex.fragments.LotsReminderGridFragment;
import com.tornerex.network.TornerexRestApi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older home's reminders page: the user's reminders grouped under their headers, or the empty state. */
@RunWith(TornerexTestRunner.class)
public class RemindersGridTest {
  public final Backend backend = new Backend();
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  /** The older home opened on its reminders page, as its reminders intent opens it for a signed-in user. */
  private View openReminders(String email) {
    OlderGeneration.signIn(backend, email);
    // The older splash loads the assets before it opens the home.
    AssetManager.getInstance().load(TornerexRestApi.instance.getAssets());
    NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class,
        NavigationActivity.createRemindersIntent(RuntimeEnvironment.getApplication(), null, null)).setup().get();
    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(LotsReminderGridFragment.TAG);
    return fragment.getView();
  }

  /** What the grid shows, in order: a header's text, or a card's lot title. */
  private static List<String> shown(RecyclerView list) {
    List<String> out = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      out.add(child instanceof TextView ? ((TextView) child).getText().toString()
          : ((TextView) child.findViewById(R.id.lot_title)).getText().toString());
    }
    return out;
  }

  @Test
  public void theGridShowsTheUsersRemindersUnderTheirHeaders() {
    View view = openReminders("demo@shop.example");
    RecyclerView list = view.findViewById(android.R.id.list);

    Backend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);

    // The seed user's reminders (lots 106 and 109) both come up later: one header, then their cards.
    List<String> shown = shown(list);
    assertEquals("Coming up", shown.get(0));
    assertEquals(new HashSet<>(Arrays.asList("Mechanical Keyboard", "Smart Fitness Band")),
        new HashSet<>(shown.subList(1, 3)));
    assertEquals(View.GONE, view.findViewById(R.id.reminders_empty_view).getVisibility());
    assertEquals(View.GONE, view.findViewById(R.id.progress).getVisibility());
    assertTrue(backend.server.getStore().getRequests().stream()
        .anyMatch(r -> r.startsWith("GET alerts.json") && r.contains("group=1") && !r.matches(".*[?&]page=.*")));
  }

  @Test
  public void aUserWithoutRemindersSeesTheEmptyState() {
    View view = openReminders("sam@shop.example");
    View empty = view.findViewById(R.id.reminders_empty_view);

    Backend.waitFor(() -> empty.getVisibility() == View.VISIBLE);

    assertEquals(View.GONE, view.findViewById(R.id.progress).getVisibility());
    assertEquals(View.GONE, view.findViewById(android.R.id.list).getVisibility());
    assertTrue(view.findViewById(R.id.browse_catalogs_button).isShown());
  }
}
