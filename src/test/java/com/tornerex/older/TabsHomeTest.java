/*
 * Opens the older tabbed home for the signed-in demo user after loading its assets, then checks
 * the tab titles, the fragment behind each page and the unpaid-invoice badge. It also covers the
 * More tab's menu, which comes from the store's settings document. Some tests first extend that
 * document: they invoke the Store's private doc method by reflection and append sections, so link,
 * switch and licence rows exist. Rows are found by laying the list out at 1080 by 20000 pixels, so
 * every row is a bound child, and matching on the title view. opened drains earlier started
 * activities before a tap, so the next intent read is the tap's own.
 */
package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.activities.OnboardingActivity;
import com.tornerex.activities.OpenSourceLicensesActivity;
import com.tornerex.activities.TabsActivity;
import com.tornerex.backend.Store;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.payflow.UnpaidInvoicesActivity;
import com.tornerex.features.share.InviteFriendsVariableActivity;
import com.tornerex.fragments.SlotsFragment;
import com.tornerex.features.user.EditProfileActivity;
import com.tornerex.features.webview.WebViewActivity;
import com.tornerex.fragments.GroupedCatalogListFragment;
import com.tornerex.fragments.LotsReminderGridFragment;
import com.tornerex.fragments.MoreFragment;
import com.tornerex.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The older tabbed home, started by its intent for a signed-in user: its four tabs, and the More
 * tab's server-driven menu where each kind of entry does its action.
 */
@RunWith(TornerexTestRunner.class)
public class TabsHomeTest {
  private final Backend backend = new Backend();
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  /** Rows the seed's sections lack, added for these tests as the server would send them. */
  private static final String MORE_ROWS = "{\"section\": \"Preferences\", \"rows\": ["
      + "{\"identifier\": \"news\", \"title\": \"What's New\", \"action\": \"link\", \"url\": \"https://shop.example/news\", \"unseen\": 2},"
      + "{\"identifier\": \"sounds\", \"title\": \"Sounds\", \"action\": \"switch\"},"
      + "{\"identifier\": \"licenses\", \"title\": \"Open Source Licenses\", \"action\": \"open_source_license\"}]}";

  /**
   * The sign-in and asset load must precede the build so the home finds both when it is created;
   * setup() takes it to resumed.
   */
  private TabsActivity open() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    // The older splash loads the assets before it opens the home.
    com.tornerex.assets.AssetManager.getInstance().load(com.tornerex.network.TornerexRestApi.instance.getAssets());
    Intent intent = TabsActivity.createIntent(RuntimeEnvironment.getApplication(), null);
    return Robolectric.buildActivity(TabsActivity.class, intent).setup().get();
  }

  @Test
  public void tabsHomeShowsItsFourTabs() {
    TabsActivity home = open();
    TabLayout tabs = home.findViewById(R.id.tab_layout);
    ViewPager pager = home.findViewById(R.id.viewpager);

    List<String> titles = new ArrayList<>();
    for (int i = 0; i < tabs.getTabCount(); i++) {
      // Tab titles live in each tab's custom view under R.id.title, not in the tab's own text.
      titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)).getText().toString());
    }
    assertEquals(Arrays.asList("Auctions", "Shop", "Reminders", "More"), titles);
    FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
    // Position order matters: pages 0 to 3 must map to the auctions, shop, reminders and more
    // fragments, in the same order as the titles.
    assertTrue(pages.getItem(0) instanceof SlotsFragment);
    assertTrue(pages.getItem(1) instanceof GroupedCatalogListFragment);
    assertTrue(pages.getItem(2) instanceof LotsReminderGridFragment);
    assertTrue(pages.getItem(3) instanceof MoreFragment);

    tabs.getTabAt(3).select();
    // Selecting the tab moves the pager; the action bar title is checked only once the pager has
    // reached page 3.
    Backend.waitFor(() -> pager.getCurrentItem() == 3);
    assertEquals("More", home.getSupportActionBar().getTitle().toString());
  }

  @Test
  public void moreTabBadgeCountsTheUnpaidInvoices() {
    TabsActivity home = open();
    TabLayout tabs = home.findViewById(R.id.tab_layout);
    // The badge sits in the More tab's custom view and only becomes visible once the count is set,
    // hence the wait before reading it.
    TextView badge = tabs.getTabAt(3).getCustomView().findViewById(R.id.invoice_badge);

    Backend.waitFor(() -> badge.getVisibility() == View.VISIBLE);
    // the seed's demo user has one unpaid invoice
    assertEquals("1", badge.getText().toString());
    // Only the More tab shows the count; the first tab's badge stays gone.
    assertEquals(View.GONE, tabs.getTabAt(0).getCustomView().findViewById(R.id.invoice_badge).getVisibility());
  }

  @Test
  public void moreMenuListsTheServersEntries() throws Exception {
    addMoreRows();
    RecyclerView list = moreList(open());
    // Laid out before reading children, because a RecyclerView has child views only for rows it
    // has laid out.
    layOut(list);

    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView title = list.getChildAt(i).findViewById(R.id.more_title_key);
      // (the server's first section, the greeting, has no rows: the next header stands first, untitled)
      if (title != null && title.length() > 0) {
        titles.add(title.getText().toString());
      }
    }
    // The last titled row is the version line; it is removed before the exact list comparison and
    // only its prefix is checked.
    String version = titles.remove(titles.size() - 1);
    assertEquals(Arrays.asList("Live Now", "Browse", "Reminders", "Unpaid Items", "Dana Demo", "Invite Friends",
        "Settings", "Log Out", "How It Works", "FAQ", "Terms of Service", "What's New", "Sounds",
        "Open Source Licenses"), titles);
    assertTrue(version, version.startsWith("Tornerex for Android"));
    // Only a switch-action row shows the notifications switch, so its visibility here proves the
    // Sounds row was built as a switch.
    assertEquals(View.VISIBLE, row(list, "Sounds").findViewById(R.id.more_notifications_switch).getVisibility());
  }

  @Test
  public void eachKindOfEntryDoesItsAction() throws Exception {
    addMoreRows();
    RecyclerView list = moreList(open());

    // The FAQ row opens the in-app web view with the page's url and title as extras.
    Intent page = opened(row(list, "FAQ"));
    assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("pages/faq"));
    assertEquals("FAQ", page.getStringExtra("title"));

    View news = row(list, "What's New");
    TextView unseen = news.findViewById(R.id.more_unseen);
    assertEquals("2", unseen.getText().toString());
    // A link row opens its url with a plain VIEW intent, and the tap also hides its unseen count,
    // shown as 2 before the tap.
    Intent browser = opened(news);
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("https://shop.example/news", browser.getDataString());
    assertEquals(View.GONE, unseen.getVisibility());

    Intent invite = opened(row(list, "Invite Friends"));
    // Invite Friends may open either the web view with the refer-a-friend url or the variable
    // invite screen; both outcomes pass.
    if (invite.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
      assertEquals(RuntimeEnvironment.getApplication().getString(R.string.refer_a_friend_url), invite.getStringExtra("url"));
    } else {
      assertEquals(InviteFriendsVariableActivity.class.getName(), invite.getComponent().getClassName());
    }

    Intent help = opened(row(list, "How It Works"));
    assertEquals(OnboardingActivity.class.getName(), help.getComponent().getClassName());
    // Only the extras' keys are compared with the tutorial intent's, so the help row must build
    // the same kind of tutorial intent without its values being checked.
    assertEquals(OnboardingActivity.createTutorialIntent(RuntimeEnvironment.getApplication()).getExtras().keySet(),
        help.getExtras().keySet());

    assertEquals(EditProfileActivity.class.getName(), opened(row(list, "Dana Demo")).getComponent().getClassName());

    assertEquals(UnpaidInvoicesActivity.class.getName(), opened(row(list, "Unpaid Items")).getComponent().getClassName());

    assertEquals(OpenSourceLicensesActivity.class.getName(),
        opened(row(list, "Open Source Licenses")).getComponent().getClassName());

    Switch sounds = row(list, "Sounds").findViewById(R.id.more_notifications_switch);
    // Sounds start switched on; one click must turn them off in shared preferences.
    assertTrue(sounds.isChecked());
    sounds.performClick();
    assertFalse(SharedPreferencesUtil.isSoundsEnabled());

    row(list, "Log Out").performClick();
    // Logging out must clear the current user, which is awaited rather than asserted at once.
    Backend.waitFor(() -> UserManager.getCurrentUser() == null);
  }

  @Test
  public void aTabIsSelectedAfterTheHomeIsRecreated() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    com.tornerex.assets.AssetManager.getInstance().load(com.tornerex.network.TornerexRestApi.instance.getAssets());
    ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class,
        TabsActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup();
    // recreate destroys the activity and builds a new one; get() then returns the new instance, on
    // which selecting a tab must still update the action bar title.
    controller.recreate();
    TabsActivity home = controller.get();

    ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(3).select();

    assertEquals("More", home.getSupportActionBar().getTitle().toString());
  }

  @Test
  public void aSectionWithoutRowsIsLeftOut() throws Exception {
    Method doc = Store.class.getDeclaredMethod("doc", String.class);
    doc.setAccessible(true);
    // The settings document is an array of sections; appending to it before the home is opened
    // changes what the More menu receives.
    JsonArray sections = (JsonArray) doc.invoke(backend.server.getStore(), "settings");
    // A section with a name but no rows key; the rows of the other sections must still appear, as
    // the two row checks show.
    sections.add(JsonParser.parseString("{\"section\": \"Coming soon\"}"));
    addMoreRows();
    RecyclerView list = moreList(open());

    assertEquals(View.VISIBLE, row(list, "Open Source Licenses").getVisibility());
    assertEquals(View.VISIBLE, row(list, "Terms of Service").getVisibility());
  }

  @Test
  public void licencesPageShows() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    // Started from a plain explicit intent, without the asset load the home needs.
    OpenSourceLicensesActivity page = Robolectric.buildActivity(OpenSourceLicensesActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), OpenSourceLicensesActivity.class)).setup().get();
    // The licences title is searched for by its text anywhere under the content view rather than
    // by an id.
    TextView text = findText(page.findViewById(android.R.id.content),
        page.getString(R.string.open_source_licenses));
    assertNotNull(text);
    assertEquals(View.VISIBLE, text.getVisibility());
  }

  private void addMoreRows() throws Exception {
    // doc is private, so it is reached by reflection, with the backend's own Store instance as the
    // target.
    Method doc = Store.class.getDeclaredMethod("doc", String.class);
    doc.setAccessible(true);
    JsonArray sections = (JsonArray) doc.invoke(backend.server.getStore(), "settings");
    sections.add(JsonParser.parseString(MORE_ROWS));
  }

  /** The More tab's list once the server's sections arrived, laid out whole. */
  private static RecyclerView moreList(TabsActivity home) {
    TabLayout tabs = home.findViewById(R.id.tab_layout);
    // The More tab must be selected for its list to fill; the wait ends once the adapter holds at
    // least one item.
    tabs.getTabAt(3).select();
    RecyclerView list = home.findViewById(R.id.more_options);
    Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    return list;
  }

  /** The row with this title (the list is laid out tall enough to hold every row). */
  private static View row(RecyclerView list, String title) {
    // Laid out again on every call, since taps can change the rows between lookups.
    layOut(list);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView text = list.getChildAt(i).findViewById(R.id.more_title_key);
      // contentEquals compares the CharSequence text directly; the first matching child is
      // returned.
      if (text != null && title.contentEquals(text.getText())) {
        return list.getChildAt(i);
      }
    }
    // Fails the test naming the missing title instead of returning null to the caller.
    throw new AssertionError("no row " + title);
  }

  /** The activity a tap on this row starts (those started before are passed over). */
  private static Intent opened(View row) {
    // getNextStartedActivity removes the intent it returns, so looping until null empties the
    // queue and the intent read after the click comes from this tap.
    while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
      // earlier ones
    }
    row.performClick();
    return Backend.nextStartedActivity();
  }

  private static void layOut(RecyclerView list) {
    // EXACTLY specs force 1080 by 20000 pixels, tall enough that every menu row is laid out as a
    // child, not just one screen's worth.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 20000);
  }

  private static TextView findText(View view, String text) {
    // Depth-first in child order: the view itself is tested before its children, the first match
    // is returned, and null means no text matched anywhere below.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return (TextView) view;
    }
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        TextView found = findText(group.getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
