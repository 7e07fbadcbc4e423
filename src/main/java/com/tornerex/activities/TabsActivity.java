/*
 * Hosts four pages in a ViewPager bound to a TabLayout, and gives each tab a custom icon-and-title
 * view tagged with a TabProperties. onCreate builds the adapter, links the pager to the tabs and
 * then replaces the tab views. Selecting a tab runs onTabSelected, which sets the toolbar title,
 * shows or hides the floating button from invoiceCount, stores currentTab and rebuilds the options
 * menu. Broadcast receivers registered while resumed switch tabs through selectTab, record invoice
 * data and set the badge on the more tab. Back presses first pop a fragment back stack, searching
 * down through visible fragments, before falling back to the default.
 */
package com.tornerex.activities;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerex.Config;
import com.tornerex.R;
import com.tornerex.assets.AssetManager;
import com.tornerex.features.catalogs.LotsCatalogGridFragment;
import com.tornerex.fragments.SlotsFragment;
import com.tornerex.features.webview.WebViewActivity;
import com.tornerex.fragments.GroupedCatalogListFragment;
import com.tornerex.fragments.LotsReminderGridFragment;
import com.tornerex.fragments.MoreFragment;
import com.tornerex.receivers.AuctionsReceiver;
import com.tornerex.receivers.CatalogReceiver;
import com.tornerex.receivers.InvoicePaymentReciever;
import com.tornerex.receivers.RefreshSettingsReciever;
import com.tornerex.receivers.RemindersReciever;
import com.tornerex.receivers.SlotReceiver;
import com.tornerex.receivers.TabsClickedReciever;
import com.tornerex.receivers.UpdateBadgeCountReceiver;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.Logger;
import com.tornerex.utils.UriGenerator;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class TabsActivity extends PubNubBoundActivity implements ViewPager.OnPageChangeListener {
    /**
     * Hidden at creation and shown only when a tab other than the first is selected while
     * invoiceCount is above zero.
     */
    private FloatingActionButton fab;
    private TabLayout tabLayout;
    private FragmentAdapter adapter;

    /**
     * Indexed by tab position in setupTabViews, together with the tabs_titles array, so both must
     * hold one entry per adapter page (four).
     */
    private static final int[] tabIcons = new int[] {
            R.drawable.ic_lot,
            R.drawable.ic_bag,
            R.drawable.ic_reminder,
            R.drawable.ic_more
    };

    /**
     * Stays null until the first tab selection; onPrepareOptionsMenu treats null the same as the
     * slots tab.
     */
    private TabProperties currentTab;
    /**
     * Written by the invoice payment receiver but read only in onTabSelected, so the floating
     * button reflects a new count only at the next tab selection.
     */
    int invoiceCount = 0;
    String firstInvoiceId;

    /**
     * These positions must match the order of addFragment calls in createAdapter: slots 0, catalog
     * 1, reminders 2, more 3.
     */
    public static int slotsTabIndex() { return 0; }
    public static int catalogTabIndex() { return 1; }
    static int remindersTabIndex() { return 2; }
    private static int moreTabIndex() { return 3; }

    /**
     * A null bundle yields an intent with no extras.
     */
    public static Intent createIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, TabsActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);


        ViewPager pager = (ViewPager)findViewById(R.id.viewpager);
        pager.setId(R.id.viewpager);
        pager.addOnPageChangeListener(this);
        // The limit equals the page count, so once created every page stays attached while
        // switching tabs and keeps its fragment state.
        pager.setOffscreenPageLimit(tabIcons.length);


        adapter = createAdapter();


        pager.setAdapter(adapter);

        // This creates the tabs from the adapter's page titles; it must run before setupTabViews,
        // which fetches each tab with getTabAt.
        tabLayout.setupWithViewPager(pager);

        setupTabViews();

        // Calling super first moves the pager to the chosen page, so onTabSelected then works on
        // the page the user now sees.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                TabsActivity.this.onTabSelected(tab);
            }
        });

        fab = (FloatingActionButton) findViewById(R.id.button_float);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtil.log("Floating pay button");
                onFloatingButtonClick();
            }
        });
        fab.setVisibility(View.GONE);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Each receiver registered here is unregistered in onPause. Keep the two lists paired, so
        // tab-switch broadcasts arrive only while the activity is resumed.
        InvoicePaymentReciever.register(this, invoicePaymentReceiver);
        RemindersReciever.register(this, remindersReceiver);
        CatalogReceiver.register(this, catalogReceiver);
        SlotReceiver.register(this, slotReceiver);
        UpdateBadgeCountReceiver.register(this, updateBadgeCountReceiver);
        AuctionsReceiver.register(this, auctionsReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        InvoicePaymentReciever.unregister(this, invoicePaymentReceiver);
        RemindersReciever.unregister(this, remindersReceiver);
        CatalogReceiver.unregister(this, catalogReceiver);
        SlotReceiver.unregister(this, slotReceiver);
        UpdateBadgeCountReceiver.unregister(this, updateBadgeCountReceiver);
        AuctionsReceiver.unregister(this, auctionsReceiver);
    }

    /**
     * The order of these calls fixes each fragment's position, and so which tab index reaches it.
     */
    private FragmentAdapter createAdapter() {
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), this);

        adapter.addFragment(new SlotsFragment());
        adapter.addFragment(new GroupedCatalogListFragment());
        adapter.addFragment(new LotsReminderGridFragment());
        adapter.addFragment(new MoreFragment());

        return adapter;
    }

    /**
     * Gives each page's tab an inflated item_tabs view with its title, icon and hidden badge, and
     * tags it with a TabProperties. For example, tab 0 is tagged isNotFirst false and tab 3 is
     * tagged isMore true.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupTabViews() {
        // The names of the tabs
        String[] titles = getResources().getStringArray(R.array.tabs_titles);

        // Loop through each tab
        for (int i = 0; i < adapter.getCount(); i++) {

            // Inflate the custom view for the tab
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Passing tabLayout without attaching lets the view get layout params from the parent;
            // setCustomView adds it later.
            View tabView = layoutInflater.inflate(R.layout.item_tabs, tabLayout, false);

            // Get a handle to the tab at this position
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            // A reference to the view that contains the text for the title
            TextView tabTitle = (TextView)tabView.findViewById(R.id.title);

            // Set the tab title
            tabTitle.setText(titles[i]);

            // Disable the invoice badge
            tabView.findViewById(R.id.invoice_badge).setVisibility(View.GONE);

            // Set the icon for this tab
            ImageView tabIcon = (ImageView)tabView.findViewById(R.id.icon);
            int icon = tabIcons[i];
            // The two-argument getDrawable exists only from API 21, so older devices use the
            // theme-less form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                tabIcon.setImageDrawable(getResources().getDrawable(icon));
            } else {
                tabIcon.setImageDrawable(getResources().getDrawable(icon, null));
            }

            // Make the tab layout tall enough for the custom tab view
            tabView.measure(0, 0);
            // Height only grows: if the params hold 48 px and a tab view measures 60 px, the
            // height becomes 60; a negative wrap or match value is also replaced by the measured
            // height.
            tabLayout.getLayoutParams().height = Math.max(tabLayout.getLayoutParams().height, tabView.getMeasuredHeight());

            // Is this not the first item?
            boolean isNotFirst = i != slotsTabIndex();

            // Is this tab the more tab?
            boolean isMore = i == moreTabIndex();

            // Set the tab configuration
            tab.setTag(new TabProperties(titles[i], i, isNotFirst, isMore));

            // Set the tab UI view
            tab.setCustomView(tabView);
        }
    }

    /**
     * Expects the menu built by super to contain action_search with a SearchView action view.
     * Returning false from submit and suggestion click lets SearchView go on with its default
     * search intent after setupToolbar runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean superReturn = super.onCreateOptionsMenu(menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                setupToolbar();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                setupToolbar();
                return false;
            }
        });

        return superReturn;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Before any tab is selected, and on the slots tab, the return policy item is shown; every
        // other tab shows search instead. This method only turns items on and never hides them.
        if (currentTab == null || (currentTab != null && currentTab.getPosition() == slotsTabIndex())) {
            // Show return policy
            MenuItem returnItem = menu.findItem(R.id.action_returnPolicy);
            if (returnItem != null) {
                returnItem.setVisible(true);
            }
        } else {
            // Show Search
            MenuItem searchItem = menu.findItem(R.id.action_search);
            if (searchItem != null) {
                searchItem.setVisible(true);
            }
        }

        // The categories item is added only on the catalog tab.
        if (currentTab != null && currentTab.getPosition() == catalogTabIndex()) {
            MenuItem artistGenreMenuItem = menu.findItem(R.id.action_categories);
            if (artistGenreMenuItem != null) {
                artistGenreMenuItem.setVisible(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the return policy item is handled here and reported as consumed; any other id
        // returns false so normal menu processing continues.
        boolean superReturn = true;
        switch (item.getItemId()) {

            case R.id.action_returnPolicy:
                // The variant flag decides which return policy URL resource is opened in the web
                // view screen.
                if (AssetManager.getInstance().getVariants().isUpdatedReturnPolicy()) {
                    startActivity(WebViewActivity.Companion.buildIntentForUrl(this,
                            getString(R.string.return_policy_url_new),
                            getString(R.string.policy_screen_title)));
                } else {
                    startActivity(WebViewActivity.Companion.buildIntentForUrl(this,
                            getString(R.string.return_policy_url),
                            getString(R.string.policy_screen_title)));
                }
                break;

            default:
                superReturn = false;

        }
        return superReturn;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        notifyInvoicesChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Reads the tab's TabProperties and gets that page's fragment from the adapter, which hands
     * back the fragment already in place. If the fragment's child back stack has entries, it finds
     * the fragment tagged with the oldest entry's name: a LotsCatalogGridFragment sets its own
     * title, and otherwise the tab title is used.
     */
    private void onTabSelected(TabLayout.Tab tab) {
        TabProperties tabProperties = (TabProperties)tab.getTag();
        if (tabProperties != null) {
            ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
            Fragment fragment = (Fragment) adapter.instantiateItem(pager, tabProperties.getPosition());
            FragmentManager fragmentManager = fragment.getChildFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                Fragment childFragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(0).getName());
                if (childFragment instanceof LotsCatalogGridFragment) {
                    ((LotsCatalogGridFragment)childFragment).updateTitle();
                } else if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(tabProperties.getTitle());
                }
            } else if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(tabProperties.getTitle());
            }

            // Show the fab if it isn't the first page and there are invoices
            if (tabProperties.isNotFirst() && invoiceCount > 0) {
                fab.setVisibility(View.VISIBLE);
            } else {
                fab.setVisibility(View.GONE);
            }
        }

        // Save the current tab for later reference
        currentTab = tabProperties;

        //Fire update request
        RefreshSettingsReciever.send(TabsActivity.this);

        // Makes the menu be rebuilt and onPrepareOptionsMenu run again, now seeing the new
        // currentTab.
        invalidateOptionsMenu();

        TabsClickedReciever.send(this, tab.getPosition());

        // Only the slots tab also asks for the auction display, with both arguments null.
        if (tab.getPosition() == slotsTabIndex()) {
            SlotReceiver.showAuction(this, null, null);
        }
    }

    /**
     * Pops the given manager's back stack if it has entries. Otherwise it searches each visible
     * fragment's child manager depth-first and stops at the first pop. False means nothing was
     * popped anywhere.
     */
    private boolean popFragmentStack(FragmentManager fragmentManager) {
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }

        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i) != null && fragmentList.get(i).isVisible()) {
                    if (popFragmentStack(fragmentList.get(i).getChildFragmentManager())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes the count into the badge of the more tab's custom view, so it relies on setupTabViews
     * having run. For example, 3 shows "3", while zero or a negative count hides the badge.
     */
    private void updateInvoiceBadge(int invoiceCount) {
        TextView badge = (TextView)tabLayout.getTabAt(moreTabIndex()).getCustomView().findViewById(R.id.invoice_badge);
        if (invoiceCount > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(String.valueOf(invoiceCount));
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Per-tab data stored as the tab's tag in setupTabViews and read back in onTabSelected.
     */
    private static class TabProperties {
        /** The title of this tab. */
        private final String title;
        /** Is this tab not the first tab? */
        private final boolean isNotFirst;
        /** Is this tab more tab? */
        private final boolean isMoreTab;
        /** The position of this tab. */
        private final int position;

        public TabProperties(String title, int position, boolean isNotFirst, boolean isMoreTab) {
            this.title = title;
            this.isNotFirst = isNotFirst;
            this.isMoreTab = isMoreTab;
            this.position = position;
        }

        public String getTitle() {
            return title;
        }
        public boolean isNotFirst() {
            return isNotFirst;
        }
        public int getPosition() {
            return position;
        }
    }

    final void onFloatingButtonClick() {
    }

    @Override
    public void onBackPressed() {
        // The default back action, such as finishing, runs only when no back stack anywhere could
        // be popped.
        if (!popFragmentStack(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    /**
     * Keeps the fragments in the order they were added. getItem returns the stored instance
     * instead of making a new one, and page titles come from the same tabs_titles array as the tab
     * views.
     */
    private static class FragmentAdapter extends FragmentStatePagerAdapter {

        private final String[] titles;
        private final List<Fragment> fragments;

        @Override
        public int getCount() {
            // Fixed at four pages, matching tabIcons and the four fragments added in
            // createAdapter.
            return 4;
        }

        public FragmentAdapter(FragmentManager fragmentManager, Context context) {

            super(fragmentManager);
            fragments = new ArrayList<Fragment>();
            titles = context.getResources().getStringArray(R.array.tabs_titles);
        }

        public void addFragment(Fragment fragment) {
            if (fragments.size() > getCount()) {
                if (Config.isDebugOrStage()) {
                    throw new RuntimeException("The tabs activity isn't setup for more than 4 tabs");
                }
            }
            fragments.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    private final InvoicePaymentReciever invoicePaymentReceiver = new InvoicePaymentReciever() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives a count of 0, which keeps the floating button hidden at the
            // next tab selection.
            invoiceCount = intent.getIntExtra("INVOICE_COUNT", 0);
            Logger.d("New invoice count is " + invoiceCount);

            firstInvoiceId = intent.getStringExtra("FIRST_INVOICE_ID");
            Logger.d("First invoice id" + firstInvoiceId);
        }
    };

    private final RemindersReciever remindersReceiver = new RemindersReciever() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reminder broadcasts switch to the reminders tab.
            selectTab(remindersTabIndex());
        }
    };

    private final CatalogReceiver catalogReceiver = new CatalogReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectTab(catalogTabIndex());
        }
    };

    private final SlotReceiver slotReceiver = new SlotReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectTab(slotsTabIndex());
        }
    };

    /**
     * Auction broadcasts go to the slots tab, just as slot broadcasts do.
     */
    private final AuctionsReceiver auctionsReceiver = new AuctionsReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectTab(slotsTabIndex());
        }
    };

    /**
     * Notifies invoice observers and then selects the tab, which runs onTabSelected through the
     * listener. Selecting the tab that is already current does not run onTabSelected again.
     */
    final void selectTab(int position) {
        notifyInvoicesChanged();
        tabLayout.getTabAt(position).select();
    }


    /**
     * The URI is the generator's content base with path "invoices"; a null observer means every
     * observer registered for it is notified.
     */
    private void notifyInvoicesChanged() {
        Uri.Builder builder = UriGenerator.newContentUriBuilder();
        builder.path("invoices");
        Uri uri = builder.build();
        getContentResolver().notifyChange(uri, null);
    }

    private final UpdateBadgeCountReceiver updateBadgeCountReceiver = new UpdateBadgeCountReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing badge_count extra gives 0, which hides the badge.
            updateInvoiceBadge(intent.getIntExtra("badge_count", 0));
        }
    };
}
