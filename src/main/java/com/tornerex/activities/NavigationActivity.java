/*
 * Switches one content container among auctions, a grouped catalog list, a catalog lot grid and
 * reminders, driven by a NavigationMode. Static factories put a mode and optional data into an
 * intent; onPostCreate reads it, or saved state, and calls showNavigationMode. That method opens
 * one transaction, hands it to a show helper that updates navigationMode, the checked tab and
 * toolbar state, then commits it. Only the catalog grid goes on the back stack, so an empty stack
 * in onBackStackChanged means a return to the list.
 */
package com.tornerex.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.assets.AssetManager;
import com.tornerex.fragments.GroupedCatalogListFragment;
import com.tornerex.fragments.LotsReminderGridFragment;
import com.tornerex.features.catalogs.CatalogActivity;
import com.tornerex.features.catalogs.LotsCatalogGridFragment;
import com.tornerex.fragments.SlotsFragment;
import com.tornerex.features.webview.WebViewActivity;
import com.tornerex.interfaces.CatalogClickHandler;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * Registers itself as the back stack listener and as the catalog list's click handler, so both
 * feed the navigation fields below.
 */
public class NavigationActivity extends SignupActivity
    implements
        FragmentManager.OnBackStackChangedListener,
        GroupedCatalogListFragment.OnCategoriesLoadedListener,
        CatalogClickHandler.CatalogListClickHandler {

  CoordinatorLayout rootView;

  /**
   * Filled by the view injector. The show helpers check entries 0, 1 and 2 by position.
   */
  RadioButton[] navRadioButtons;

  /**
   * Null until the first showNavigationMode. Each show helper compares it with its own mode to
   * avoid re-adding a fragment that is already shown.
   */
  private NavigationMode navigationMode;
  private SlotsFragment slotsFragment;
  private String auctionName;
  private GroupedCatalogListFragment catalogListFragment;
  private LotsCatalogGridFragment catalogGridFragment;
  private LotsReminderGridFragment reminderGridFragment;
  private String catalogId;
  private String auctionId;
  private String catalogKey;
  private String catalogTitle;
  /**
   * Last category and its index from onCategorySelected. They are passed to each new grid fragment
   * and to CatalogActivity, but unlike the catalog fields they are not written to the saved state.
   */
  private String catalogFilter;
  private Integer filterIndex;
  /**
   * Set whenever a mode change starts from Catalog. The next CatalogList request consumes it and
   * reopens the catalog grid instead.
   */
  private boolean returnToCatalog;
  private boolean performanceCatalog;

  /**
   * Creates an intent to navigate to the auctions page.
   *
   * @param context used to in making the intent.
   * @param data    Optional data to be parsed.
   * @param extra   Optional extra data.
   * @return the new intent.
   */
  public static Intent createAuctionsIntent(Context context, Uri data, Bundle extra) {
    Intent intent = createIntent(context);
    // Overwrites the Auctions mode that createIntent already put in the intent.
    intent.putExtra("mode", NavigationMode.Auctions);

    putNavigationExtras(intent, data, extra);
    return intent;
  }

  /**
   * Creates an intent to navigate to the catalog list page.
   *
   * @param context used to in making the intent.
   * @param data    Optional data to be parsed.
   * @param extra   Optional extra data.
   * @return the new intent.
   */
  public static Intent createCatalogListIntent(Context context, Uri data, Bundle extra) {
    Intent intent = createIntent(context);
    intent.putExtra("mode", NavigationMode.CatalogList);

    putNavigationExtras(intent, data, extra);
    return intent;
  }

  /**
   * Creates an intent to navigate to the reminders page.
   *
   * @param context used to in making the intent.
   * @param data    Optional data to be parsed.
   * @param extra   Optional extra data.
   * @return the new intent.
   */
  public static Intent createRemindersIntent(Context context, Uri data, Bundle extra) {
    Intent intent = createIntent(context);
    intent.putExtra("mode", NavigationMode.Reminders);

    putNavigationExtras(intent, data, extra);
    return intent;
  }

  /**
   * A null argument adds no key at all, so readers see a missing extra rather than a null value.
   */
  private static void putNavigationExtras(Intent intent, Uri data, Bundle extra) {
    if (data != null) {
      intent.putExtra("data", data.toString());
    }

    if (extra != null) {
      intent.putExtra("extra", extra);
    }
  }

  /**
   * Creates an intent to the navigation activity, flagged with whether it comes from a push for a sold lot.
   *
   * @param context             used to in making the intent.
   * @param fromPushForSoldLots boolean to determine if it's a sold lot push.
   * @return the new intent.
   */
  public static Intent createSoldLotPushIntent(Context context, boolean fromPushForSoldLots) {
    Logger.d("makeIntent(3) isFromPushForSoldLot = " + fromPushForSoldLots);
    Intent intent = new Intent(context, NavigationActivity.class);
    intent.putExtra("isFromPushForSoldLot", fromPushForSoldLots);
    // Every intent built in this class passes through here, so each one carries a mode.
    intent.putExtra("mode", NavigationMode.Auctions);
    return intent;
  }

  /**
   * Creates an intent to navigate generally to the navigation activity.
   *
   * @param context used to in making the intent.
   * @return the new intent.
   * @see NavigationActivity#createSoldLotPushIntent(Context, boolean)
   */
  public static Intent createIntent(Context context) {
    return createSoldLotPushIntent(context, false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_navigation_older);
    ButterKnife.inject(this);

    // With no variants loaded, the incoming intent is forwarded to the splash screen under
    // "proxy", and this activity finishes without building any fragments.
    if (AssetManager.getInstance().getVariants() == null) {
      Intent intent = new Intent(this, SplashActivity.class);
      if (getIntent() != null) {
        intent.putExtra("proxy", getIntent());
      }
      startActivity(intent);
      finish();
    } else {
      setupToolbar();

      // Removed again in onDestroy. popCatalogBackStack also unregisters it briefly around its own
      // pop.
      getSupportFragmentManager().addOnBackStackChangedListener(this);

      if (savedInstanceState == null) {
        slotsFragment = new SlotsFragment();

        catalogListFragment = new GroupedCatalogListFragment();
        catalogListFragment.setClickHandler(this);

        reminderGridFragment = new LotsReminderGridFragment();
      } else {
        // After recreation the fragment manager has already re-attached fragments by tag. Reusing
        // them means later replace calls operate on the same instances rather than on duplicates.
        FragmentManager manager = getSupportFragmentManager();
        slotsFragment = (SlotsFragment) manager.findFragmentByTag(SlotsFragment.TAG);
        if (slotsFragment == null) {
          slotsFragment = new SlotsFragment();
        }

        catalogListFragment = (GroupedCatalogListFragment) manager.findFragmentByTag(GroupedCatalogListFragment.TAG);
        if (catalogListFragment == null) {
          catalogListFragment = new GroupedCatalogListFragment();
        }
        // The handler is set on both paths, so catalog clicks reach onCatalogClicked whether the
        // list is new or restored.
        catalogListFragment.setClickHandler(this);

        reminderGridFragment = (LotsReminderGridFragment) manager.findFragmentByTag(LotsReminderGridFragment.TAG);
        if (reminderGridFragment == null) {
          reminderGridFragment = new LotsReminderGridFragment();
        }

        // A restored catalog grid is kept for the filter action; showCatalog makes a new one.
        catalogGridFragment = (LotsCatalogGridFragment) manager.findFragmentByTag(LotsCatalogGridFragment.TAG);
      }

      // Logged-out users do not see bids or the FAB menu. onSignupReady shows them again after
      // login.
      if (!LoggedInUtils.isLoggedIn()) {
        findViewById(R.id.rlBids).setVisibility(View.GONE);
        findViewById(R.id.fab_menu).setVisibility(View.GONE);
      }

      SharedPreferencesUtil.setPendingNavigation(false);
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // On the first creation the intent must carry a "mode" extra, because showNavigationMode calls
    // name() on it.
    if (savedInstanceState == null) {
      Intent intent = getIntent();
      catalogId = intent.getStringExtra("catalog_id");
      catalogKey = intent.getStringExtra("catalog_key");
      auctionId = intent.getStringExtra("auction_id");
      catalogTitle = intent.getStringExtra("catalog_title");
      performanceCatalog = intent.getBooleanExtra("performance_catalog", false);
      auctionName = intent.getStringExtra("auction_name");
      showNavigationMode((NavigationMode) getIntent().getSerializableExtra("mode"));
    } else {
      catalogId = savedInstanceState.getString("catalog_id");
      catalogKey = savedInstanceState.getString("catalog_key");
      auctionId = savedInstanceState.getString("auction_id");
      catalogTitle = savedInstanceState.getString("catalog_title");
      auctionName = savedInstanceState.getString("auction_name");
      performanceCatalog = savedInstanceState.getBoolean("performance_catalog");
      // The mode is restored before showNavigationMode runs, so the helpers treat it as already
      // current. For example, a saved Catalog skips the list transaction, and showCatalog adds no
      // new grid.
      navigationMode = (NavigationMode) savedInstanceState.getSerializable("mode");
      showNavigationMode(navigationMode);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // catalogFilter and filterIndex are not saved.
    outState.putSerializable("mode", navigationMode);
    outState.putString("catalog_title", catalogTitle);
    outState.putString("auction_name", auctionName);
    outState.putBoolean("performance_catalog", performanceCatalog);
    outState.putString("catalog_id", catalogId);
    outState.putString("catalog_key", catalogKey);
    outState.putString("auction_id", auctionId);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    getSupportFragmentManager().removeOnBackStackChangedListener(this);

    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    FragmentManager manager = getSupportFragmentManager();
    List<Fragment> activeFragments = manager.getFragments();

    // Go through active fragments looking for:
    //   - a visible fragment.
    //   - with a child fragment on the back stack.
    // If both of these things are true, intercept the back press and force the child to pop its
    // own fragments first.
    boolean doDefaultBackPress = true;
    for (Fragment activeFragment : activeFragments) {
      if (activeFragment != null && activeFragment.isVisible()) {
        FragmentManager childFragmentManager = activeFragment.getChildFragmentManager();
        if (childFragmentManager.getBackStackEntryCount() > 0) {
          childFragmentManager.popBackStack();
          doDefaultBackPress = false;
          break;
        }
      }
    }

    // Only when no visible fragment had a child back stack does the activity pop its own stack,
    // which holds only the catalog grid, or finish.
    if (doDefaultBackPress) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Only intents that carry a mode change the screen.
    if (intent.hasExtra("mode")) {
      if (catalogListFragment instanceof GroupedCatalogListFragment) {
        Bundle args = getIntent().getBundleExtra("extra");
        if (args != null) {
          String category = args.getString("category");
          if (!TextUtils.isEmpty(category)) {
            // A visible list switches category right away. Otherwise the bundle becomes the
            // fragment's arguments.
            if (catalogListFragment.isVisible()) {
              catalogListFragment.selectCategory(category);
            } else {
              catalogListFragment.setArguments(args);
            }
          }
        }
      }
      showNavigationMode((NavigationMode) intent.getSerializableExtra("mode"));
    }
  }

  public void showNavigationMode(NavigationMode navigationMode) {
    Logger.d("Showing new navigation mode: " + navigationMode.name());
    // Example: while in Catalog the user taps Auctions, so returnToCatalog becomes true. Tapping
    // Catalogs next sees Auctions as the current mode, clears the flag, and recursively shows
    // Catalog. It returns early, so the outer transaction is never committed.
    if (this.navigationMode == NavigationMode.Catalog) {
      returnToCatalog = true;
    }

    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();

    switch (navigationMode) {
      case Auctions:
        showAuctions(transaction);
        break;
      case CatalogList:
        // Requesting CatalogList while already in Catalog does nothing. The transaction commits
        // empty and the mode stays Catalog.
        if (this.navigationMode != NavigationMode.Catalog) {
          if (returnToCatalog) {
            returnToCatalog = false;
            showNavigationMode(NavigationMode.Catalog);
            return;
          }

          showCatalogList(transaction);
        }
        break;
      case Catalog:
        if (this.navigationMode != NavigationMode.Catalog) {
          // The catalog list is committed first so it sits beneath the catalog grid.
          FragmentManager newManager = getSupportFragmentManager();
          FragmentTransaction backstackTransaction = newManager.beginTransaction();
          // showCatalogList sets navigationMode to CatalogList, so showCatalog below sees a
          // non-Catalog mode and adds a new grid.
          showCatalogList(backstackTransaction);
          backstackTransaction.commitAllowingStateLoss();
        }
        // Uses the stored catalog fields. When already in Catalog it only refreshes the FAB, the
        // up arrow and the search scope.
        showCatalog(transaction, catalogId, catalogKey, catalogTitle, performanceCatalog);
        break;
      case Reminders:
        showReminders(transaction);
        break;
      default:
        // Reached only if NavigationMode gains a value that is not handled above.
        throw new InvalidParameterException("Unknown navigation type");
    }

    // Allowing state loss lets a mode change commit even after state is saved, for example from
    // onNewIntent, at the cost of losing that transaction if the activity is recreated.
    transaction.commitAllowingStateLoss();
  }

  @Override
  public void onBackStackChanged() {
    Logger.d("Back stack count is - " + getSupportFragmentManager().getBackStackEntryCount());
    // An empty stack means the catalog grid was popped. In Catalog mode the toolbar falls back to
    // the categories title, the mode to CatalogList, and the grid reference is dropped.
    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
      switch (navigationMode) {
        case Catalog:
          getSupportActionBar().setTitle(R.string.catalog_catagories_title);
          navigationMode = NavigationMode.CatalogList;
          catalogGridFragment = null;
          break;
      }

      showHomeAsUp(false);
      setFabMenuVisible(true);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    boolean result = super.onCreateOptionsMenu(menu);

    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    SearchView searchView =
        (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

    // Ties the search view to this activity's searchable configuration.
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    searchView.setOnQueryTextListener(
        new SearchView.OnQueryTextListener() {
          @Override
          public boolean onQueryTextSubmit(String query) {
            onSearchSubmitted();
            // Returning false lets SearchView go on with its default submit handling after
            // onSearchSubmitted.
            return false;
          }

          @Override
          public boolean onQueryTextChange(String newText) {
            // Intentionally blank
            return false;
          }
        });
    searchView.setOnSuggestionListener(
        new SearchView.OnSuggestionListener() {
          @Override
          public boolean onSuggestionSelect(int position) {
            return false;
          }

          @Override
          public boolean onSuggestionClick(int position) {
            onSearchSubmitted();
            // False lets SearchView still launch the chosen suggestion.
            return false;
          }
        });
    return result;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem searchItem = menu.findItem(R.id.search);
    // Items are only switched on here, never hidden.
    if (navigationMode != NavigationMode.Auctions && searchItem != null) {
      searchItem.setVisible(true);
    }

    MenuItem policy = menu.findItem(R.id.returnPolicy);
    if (navigationMode == NavigationMode.Auctions && policy != null) {
      policy.setVisible(true);
    }

    MenuItem filter = menu.findItem(R.id.filterLots);
    if ((navigationMode == NavigationMode.CatalogList || navigationMode == NavigationMode.Catalog)
        && filter != null) {
      filter.setVisible(true);
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    boolean result = true;
    // Up acts as back only in Catalog mode, where it pops the grid.
    if (navigationMode == NavigationMode.Catalog && id == android.R.id.home) {
      onBackPressed();
    } else if (id == R.id.viewAuctions) {
      // Just pass it!
    } else if (id == R.id.returnPolicy) {
      // getVariants() is non-null here because onCreate redirects to the splash screen otherwise.
      if (AssetManager.getInstance().getVariants().isUpdatedReturnPolicy()) {
        startActivity(WebViewActivity.Companion.buildIntentForUrl(
            this, getString(R.string.url_return_v2), getString(R.string.return_policy)));
      } else {
        startActivity(WebViewActivity.Companion.buildIntentForUrl(
            this, getString(R.string.url_return), getString(R.string.return_policy)));
      }
    } else if (id == R.id.filterLots && navigationMode == NavigationMode.Catalog) {
      // The grid may be the restored instance from onCreate or one made by showCatalog. It is null
      // after the stack empties.
      if (catalogGridFragment != null) {
        catalogGridFragment.loadRefineSearch();
      }
    } else if (id == R.id.search && navigationMode == NavigationMode.CatalogList) {
      catalogListFragment.openSearch();
    }else {
    // Unhandled items are passed on, and false is returned whatever super returns.
    super.onOptionsItemSelected(item);
    result = false;
    }

    return result;
  }

  private void refreshAuctions() {
    getRestServiceManager().refreshAuctions();
  }

  /**
   * The scroll target comes from the launch intent's extra bundle. A lot id wins over an auction
   * id, and the key used is removed so the next visit does not scroll again. Example: with extras
   * auction_id "A" and lot_id "L", the first call scrolls to L and removes it, and the next call
   * scrolls to A.
   */
  private void showAuctions(FragmentTransaction fragmentTransaction) {
    boolean hasScrollTo = false;
    Bundle extra = getIntent().getBundleExtra("extra");
    String auctionId = null;
    String lotId = null;
    if (extra != null) {
      auctionId = extra.getString("auction_id");
      lotId = extra.getString("lot_id");

      // An empty string still sets hasScrollTo, but the isEmpty checks below then skip scrolling.
      if (auctionId != null || lotId != null) {
        hasScrollTo = true;
      }
    }

    // Removes a catalog grid left over from Catalog mode before the auctions replace.
    popCatalogBackStack();
    fragmentTransaction.replace(R.id.content, slotsFragment, SlotsFragment.TAG);
    if (hasScrollTo) {
      if (!TextUtils.isEmpty(lotId)) {
        slotsFragment.scrollToSlot(this, lotId);
        extra.remove("lot_id");
      } else if (!TextUtils.isEmpty(auctionId)) {
        slotsFragment.scrollToAuction(auctionId);
        extra.remove("auction_id");
      }
    }

    navigationMode = NavigationMode.Auctions;

    // Auctions are refreshed on every visit to this tab.
    refreshAuctions();

    navRadioButtons[0].setChecked(true);

    showHomeAsUp(false);
    setSearchScope(null);
  }

  @Override
  public void onCatalogClicked(
      String catalogId,
      String catalogKey,
      String catalogTitle,
      String auctionName,
      boolean performanceCatalog) {
    this.catalogId = catalogId;
    this.catalogKey = catalogKey;
    this.catalogTitle = catalogTitle;
    this.performanceCatalog = performanceCatalog;

    // The variant decides between a separate CatalogActivity, which also gets the current filter,
    // and the in-place grid shown through Catalog mode.
    if (AssetManager.getInstance().getVariants().isActivityCatalog()) {
      startActivity(
          CatalogActivity.createIntent(
              NavigationActivity.this,
              this.catalogId,
              catalogKey,
              this.catalogTitle,
              this.catalogFilter,
              this.filterIndex,
              auctionName));
    } else {
      showNavigationMode(NavigationMode.Catalog);
    }
  }

  /**
   * No action is needed for this callback here.
   */
  @Override
  public void onInitialCategorySelected() {
  }

  @Override
  public void onCategoriesReady() {
  }

  @Override
  public void onCategorySelected(String category, Integer filterIndex) {
    catalogFilter = category;
    this.filterIndex = filterIndex;
  }

  private void showCatalog(
      FragmentTransaction fragmentTransaction,
      String catalogId,
      String catalogKey,
      String catalogTitle,
      boolean performance) {
    // A key or a title is required. If both are empty the failure is only logged and the mode
    // stays as it was, which is CatalogList when arriving through showNavigationMode.
    if (!TextUtils.isEmpty(catalogKey) || !TextUtils.isEmpty(catalogTitle)) {
      if (navigationMode != NavigationMode.Catalog) {
        popCatalogBackStack();
        catalogGridFragment =
            LotsCatalogGridFragment.newInstance(catalogId, catalogKey, catalogTitle, catalogFilter,
                filterIndex, performance);

        final String backstackTag = LotsCatalogGridFragment.TAG;
        // The grid is added, not replaced, so the list stays underneath. Its back stack entry is
        // named by TAG, which popCatalogBackStack pops inclusively.
        fragmentTransaction
            .add(R.id.content, catalogGridFragment, backstackTag)
            .addToBackStack(backstackTag);
      }

      setFabMenuVisible(false);
      showHomeAsUp(true);

      navigationMode = NavigationMode.Catalog;
      setSearchScope("catalog");
    } else {
      AnalyticsUtil.logException(new RuntimeException("Catalog Info is NULL"));
    }
  }

  private void showCatalogList(FragmentTransaction fragmentTransaction) {
    // The replace is skipped when the list is already showing, but the tab, toolbar and search
    // scope are still reset.
    if (navigationMode != NavigationMode.CatalogList) {
      fragmentTransaction.replace(R.id.content, catalogListFragment, GroupedCatalogListFragment.TAG);
    }

    setFabMenuVisible(false);

    navRadioButtons[1].setChecked(true);
    showHomeAsUp(false);

    navigationMode = NavigationMode.CatalogList;
    setSearchScope("catalog");
  }

  private void showReminders(FragmentTransaction fragmentTransaction) {
    if (navigationMode != NavigationMode.Reminders) {
      // Drops any catalog grid before the reminders grid replaces the content.
      popCatalogBackStack();
      fragmentTransaction.replace(R.id.content, reminderGridFragment, LotsReminderGridFragment.TAG);
    }

    setFabMenuVisible(true);

    navRadioButtons[2].setChecked(true);
    showHomeAsUp(false);

    navigationMode = NavigationMode.Reminders;
    setSearchScope("reminders");
  }

  private void popCatalogBackStack() {
    FragmentManager manager = getSupportFragmentManager();
    // Pops only when leaving Catalog mode with a stacked grid.
    if (navigationMode == NavigationMode.Catalog && manager.getBackStackEntryCount() > 0) {
      Logger.d("Catalog pop");
      // Pop the catalog grid without notifying this activity's back stack listener.
      manager.removeOnBackStackChangedListener(NavigationActivity.this);
      manager.popBackStack(LotsCatalogGridFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      manager.addOnBackStackChangedListener(NavigationActivity.this);
    }
  }

  @SuppressWarnings("UnusedDeclaration")
  void onNavigationClick(View view) {
    switch (view.getId()) {
      case R.id.rbAuctions:
        AnalyticsUtil.trackNavigationClick("auctions");
        showNavigationMode(NavigationMode.Auctions);
        break;
      case R.id.rbCatalogs:
        AnalyticsUtil.trackNavigationClick("catalogs");
        showNavigationMode(NavigationMode.CatalogList);
        break;
      case R.id.rbReminders:
        AnalyticsUtil.trackNavigationClick("reminders");
        showNavigationMode(NavigationMode.Reminders);
        break;
      default:
        // Any other view id only logs.
        Logger.d("Unhandled click event");
    }
  }

  @Override
  protected void onSignupReady() {
    // After signup or login the user is refreshed, and the views hidden in onCreate are shown
    // again if the user is now logged in.
    restServiceManager.refreshUser();
    if (LoggedInUtils.isLoggedIn()) {
      findViewById(R.id.rlBids).setVisibility(View.VISIBLE);
      findViewById(R.id.fab_menu).setVisibility(View.VISIBLE);
    } else {
      AnalyticsUtil.log("Why did we called handleSignUpSignInSuccess and the user isn't logged in");
    }
  }

  /**
   * Stored as a Serializable in intents and saved state, where Java serializes enum constants by
   * name. Renaming a constant breaks pending intents and restored state.
   */
  public enum NavigationMode {
    Auctions,
    CatalogList,
    Catalog,
    Reminders
  }
}
