/*
 * Shows catalog groups as tabbed, swipeable pages and loads the group list once through the rest
 * service. It also reacts to category and catalog requests broadcast through CatalogReceiver.
 * createView either starts the group request or, when groups are already held, wires the pager at
 * once; onServiceStarted reorders the groups, indexes them by name, wires the pager and picks a
 * page. Page selection records the current category, which the search and refine actions read. A
 * refine request runs as an Rx subscription whose result opens the refine screen, and the receiver
 * is registered only between onResume and onPause.
 */
package com.tornerex.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.tornerex.R;
import com.tornerex.activities.NavigationActivity;
import com.tornerex.activities.RefineActivity;
import com.tornerex.features.catalogs.LotsCatalogGridFragment;
import com.tornerex.features.catalogs.search.SearchActivity;
import com.tornerex.interfaces.CatalogClickHandler;
import com.tornerex.models.catalogs.CatalogGroup;
import com.tornerex.models.SearchResultV2;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.receivers.CatalogReceiver;
import com.tornerex.utils.AnalyticsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupedCatalogListFragment extends BaseFragment implements CatalogClickHandler, Observer<SearchResultV2> {
   public static final String TAG = GroupedCatalogListFragment.class.getName();

   /**
    * Static, so every instance shares it: while one group request is in flight, a newly created
    * view skips issuing another, and the service callbacks clear it on success or error.
    */
   private static boolean catalogLoading = false;

   ViewPager catalogPager;

   PagerSlidingTabStrip tabStrip;

   ProgressBar spinner;

   CatalogClickHandler.CatalogListClickHandler clickHandler;

   // groups from the api response
   ArrayList<CatalogGroup> catalogGroups;

   /**
    * Index of the last selected page, handed to each page fragment the adapter creates.
    */
   Integer currentPosition = 0;

   private Subscription subscription;

   private CatalogPagerAdapter pagerAdapter;

   GroupedCatalogListFragment.OnCategoriesLoadedListener categoriesListener;

   // Category selected when the fragment is created
   private String initialCategory;

   // Current category name
   String currentCategory;

   /**
    * Maps each group name to its pager index after the reorder in onServiceStarted; selectCategory
    * looks names up here.
    */
   private Map<String, Integer> categoryPositions = new HashMap<>();

   /**
    * Without a url name it switches to the named category tab; otherwise it pushes a catalog grid
    * for that url name onto this fragment's child back stack.
    */
   private CatalogReceiver catalogReceiver = new CatalogReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         String urlName = intent.getStringExtra(CatalogReceiver.EXTRA_URL_NAME);
         String categoryName = intent.getStringExtra(CatalogReceiver.EXTRA_CATEGORY);
         if (TextUtils.isEmpty(urlName)) {
            if (!TextUtils.isEmpty(categoryName)) {
               selectCategory(categoryName);
            }
         } else {
            String grid = LotsCatalogGridFragment.TAG;
            LotsCatalogGridFragment fragment = LotsCatalogGridFragment.newInstance(urlName, null, null, null, null, false);
            // Added and put on the back stack rather than replacing anything, so back removes the
            // grid again.
            getChildFragmentManager().beginTransaction().add(R.id.no_animation, fragment, grid).addToBackStack(grid).commit();
         }
      }
   };

   /**
    * Set when setupViewPager runs and cleared only by a page selection made while no listener is
    * attached; see onPageSelected.
    */
   boolean pagerReady;

   @Override
   public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_grouped_catalog_list, container, false);
      ButterKnife.inject(this, rootView);
      setHasOptionsMenu(true);
      if (getArguments() != null) {
         initialCategory = getArguments().getString("category");
      }

      // With no groups the adapter starts empty (getCount is 0) until onServiceStarted fills
      // catalogGroups; with groups kept from an earlier view, the pager is wired straight away.
      if (catalogGroups == null) {
         pagerAdapter = new CatalogPagerAdapter(getChildFragmentManager());
         catalogPager.setAdapter(pagerAdapter);
         // Only issue the request when none is pending, so recreating the view while a load runs
         // does not start a second one.
         if (!catalogLoading) {
            catalogLoading = true;
            getRestServiceManager().getCatalogGroups();
            showSpinner();
         }
         catalogPager.setId(R.id.catalog_pager);
      } else {
         pagerAdapter = new CatalogPagerAdapter(getChildFragmentManager());
         catalogPager.setAdapter(pagerAdapter);
         setupViewPager();
      }
      return rootView;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      if (getActivity() instanceof NavigationActivity) {
         setActionBarTitle();
      }
   }

   @Override
   public void onResume() {
      // Reapplies the initial category on each resume; before groups load this returns early, and
      // onServiceStarted applies it instead.
      super.onResume();
      selectCategory(initialCategory);
      CatalogReceiver.register(getContext(), catalogReceiver);
   }

   @Override
   public void onPause() {
      // Unregisters the receiver registered in onResume, so broadcasts are handled only while
      // resumed.
      super.onPause();
      CatalogReceiver.unregister(getContext(), catalogReceiver);
   }

   @Override
   public void onDestroyView() {
      // Cancels any refine search still running, so its callbacks do not touch views that are
      // gone.
      if (subscription != null) {
         subscription.unsubscribe();
         subscription = null;
      }
      super.onDestroyView();
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // A host that does not implement OnCategoriesLoadedListener is only logged; the listener is
      // not set here, and the null checks then skip calls to it.
      try {
         categoriesListener = (GroupedCatalogListFragment.OnCategoriesLoadedListener) context;
      } catch (ClassCastException e) {
         AnalyticsUtil.logException(e);
      }
   }

   @Override
   public void onServiceStarted(UUID id, String action, Parcelable bundleData) {
      catalogLoading = false;
      switch (action) {
         case "get_catalog_groups":
            catalogGroups = ((Bundle) bundleData).getParcelableArrayList("catalog_groups");
            // Move the last group to the front of the list
            if (catalogGroups != null && catalogGroups.size() > 0) {
               // Example: groups A, B, C become C, A, B, so below C maps to 0, A to 1 and B to 2.
               final CatalogGroup catalogGroup = catalogGroups.get(catalogGroups.size() - 1);
               catalogGroups.remove(catalogGroup);
               catalogGroups.add(0, catalogGroup);
            }
            // Rebuilt from scratch so the positions match the reordered list.
            categoryPositions.clear();
            for (int i = 0; catalogGroups != null && i < catalogGroups.size(); i++) {
               categoryPositions.put(catalogGroups.get(i).getName(), i);
            }

            setupViewPager();
            if (!TextUtils.isEmpty(initialCategory)) {
               // if there is a category selected, load it in the ViewPager
               selectCategory(initialCategory);
            } else if (catalogGroups != null && catalogGroups.size() > 1) {
               // With no requested category and at least two groups, index 1 is shown, which after
               // the move is the group that came first in the response.
               catalogPager.setCurrentItem(1);
            }
            break;
         default:
            break;
      }
   }

   @Override
   public void onServiceError(UUID id, String action, Parcelable bundleData) {
      // Clears the loading flag so a later view can request again; only group errors are passed to
      // the base handler.
      catalogLoading = false;
      switch (action) {
         case "get_catalog_groups":
            super.onServiceError(id, action, bundleData);
            break;
         default:
            break;
      }
   }

   @Override
   public void onCompleted() {
      // Drops the finished subscription so onDestroyView has nothing left to cancel.
      if (subscription != null) {
         subscription.unsubscribe();
      }
      subscription = null;
   }

   @Override
   public void onError(Throwable e) {
      // Hides the spinner shown by loadRefineFacets and reports the failure with a toast.
      if (subscription != null) {
         subscription.unsubscribe();
      }
      subscription = null;
      hideSpinner();

      Toast.makeText(getActivity(), R.string.msg_error_refine_facets, Toast.LENGTH_SHORT).show();
   }

   @Override
   public void onNext(SearchResultV2 searchResultV2) {
      // Opens the refine screen with the returned facets and text for the current category.
      hideSpinner();

      startActivity(RefineActivity.createNavigationIntent(getActivity(), false, searchResultV2.getFacets(), currentCategory, searchResultV2.getText()));
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Search and refine are consumed here and other items go to the base class; after search
      // opens, the menu is rebuilt only while the activity is still alive.
      boolean handled = true;
      switch (item.getItemId()) {
         case R.id.action_search:
            openSearch();
            if (getActivity() != null && !getActivity().isFinishing()) {
               getActivity().invalidateOptionsMenu();
            }
            break;
         case R.id.action_refine:
            loadRefineFacets();
            break;
         default:
            handled = super.onOptionsItemSelected(item);
            break;
      }
      return handled;
   }

   public void setActionBarTitle() {
      AppCompatActivity activity = (AppCompatActivity) getActivity();
      if (activity != null && !activity.isFinishing() && activity.getSupportActionBar() != null) {
         activity.getSupportActionBar().setTitle(R.string.catalog_nav_item);
      }
   }

   /**
    * Requests facets for currentCategory, which page selection sets. The work runs on the io
    * scheduler and the result arrives on the main thread in onNext or onError. The new
    * subscription replaces the field, so onDestroyView cancels only the latest one.
    */
   public void loadRefineFacets() {
      HashMap<String, String> params = new HashMap<>();
      params.put("navigation_category", currentCategory);

      subscription = TornerexRestApi.instance.searchWithParametersFromRx(params)
                                      .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this);

      showSpinner();
   }

   /**
    * Start the SearchActivity
    */
   public void openSearch() {
      Intent intent = new Intent(getActivity(), SearchActivity.class);
      intent.putExtra("category", currentCategory);
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
   }

   /**
    * Attaches the tab strip to the pager and styles it with normal-weight 14sp text converted to
    * whole pixels. It then installs the selection listener, refreshes the pages, hides the spinner
    * and tells the listener the categories are ready.
    */
   private void setupViewPager() {
      pagerReady = true;
      tabStrip.setViewPager(catalogPager);
      tabStrip.setTypeface(null, Typeface.NORMAL);
      tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                                                           getResources().getDisplayMetrics()));
      tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageScrollStateChanged(int state) {
         }

         @Override
         public void onPageSelected(int position) {
            // Records the page and its group name. onInitialCategorySelected fires only when
            // pagerReady is false, which happens only after an earlier selection made while no
            // listener was attached.
            currentPosition = position;
            currentCategory = catalogGroups.get(position).getName();
            if (categoriesListener != null) {
               categoriesListener.onCategorySelected(currentCategory, position);
               if (!pagerReady) {
                  categoriesListener.onInitialCategorySelected();
               }
            } else {
               pagerReady = false;
            }
         }
      });

      // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every page
      // from the current groups.
      pagerAdapter.notifyDataSetChanged();
      hideSpinner();
      if (categoriesListener != null) {
         categoriesListener.onCategoriesReady();
      }
   }

   private void showSpinner() {
      spinner.setVisibility(View.VISIBLE);
   }

   private void hideSpinner() {
      spinner.setVisibility(View.GONE);
   }

   /**
    * Does nothing before groups load. The name is upper-cased before lookup, so "art" finds a
    * group named "ART" but not one named "Art"; an unknown name is logged instead of moving the
    * pager.
    */
   public void selectCategory(String category) {
      if (TextUtils.isEmpty(category) || catalogGroups == null || categoryPositions == null) {
         return;
      }

      Integer catPos = categoryPositions.get(category.toUpperCase());
      if (catPos != null && catPos >= 0) {
         catalogPager.setCurrentItem(catPos);
      } else {
         AnalyticsUtil.logException(new Exception("Category is " + category));
      }
   }

   public void setClickHandler(CatalogClickHandler.CatalogListClickHandler clickHandler) {
      this.clickHandler = clickHandler;
   }

   public interface OnCategoriesLoadedListener {
      void onCategoriesReady();

      void onCategorySelected(String category, Integer position);

      void onInitialCategorySelected();
   }

   /**
    * FragmentPagerAdapter for the catalogs.
    */
   class CatalogPagerAdapter extends FragmentPagerAdapter
         implements CatalogClickHandler.CatalogListClickHandler {
      public CatalogPagerAdapter(FragmentManager fm) {
         super(fm);
      }

      @Override
      public Fragment getItem(int position) {
         // Each page gets its group plus the category and position current when it is created, and
         // takes this adapter as its click handler so clicks reach the outer handler.
         CatalogsFragment fragment = null;
         if (catalogGroups != null) {
            fragment = CatalogsFragment.newInstance(catalogGroups.get(position), currentCategory,
               currentPosition);
            fragment.setClickHandler(this);
         }

         return fragment;
      }

      @Override
      public int getItemPosition(Object object) {
         return PagerAdapter.POSITION_NONE;
      }

      @Override
      public CharSequence getPageTitle(int position) {
         // Titles are the group names; with no groups an empty title is returned and the case is
         // logged.
         CharSequence title = "";
         if (catalogGroups != null) {
            title = catalogGroups.get(position).getName();
         } else {
            AnalyticsUtil.logException(new RuntimeException("No title for catalog"));
         }
         return title;
      }

      @Override
      public int getCount() {
         return catalogGroups != null ? catalogGroups.size() : 0;
      }

      @Override
      public void onCatalogClicked(String id, String urlName, String longName, String categoryId, boolean showCategories) {
         // Forwards page clicks to the handler set through setClickHandler, and drops them when
         // none is set.
         if (clickHandler != null) {
            clickHandler.onCatalogClicked(id, urlName, longName, categoryId, showCategories);
         }
      }
   }
}
