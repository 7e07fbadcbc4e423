/*
 * Shows one catalog group as a vertical list and routes taps on its entries. newInstance packs the
 * group's items, category name and position into the arguments; onViewCreated binds the
 * RecyclerView, and onActivityCreated, which runs after it, reads the arguments back and fills the
 * nested adapter. A tap either pushes a grid fragment onto the main container, when the tabs-v2
 * variant is on, or forwards the item to the click handler set through setClickHandler. The
 * fragment's catalogCategory and categoryPosition fields are shared with the adapter, which reads
 * them at click time.
 */
package com.tornerex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tornerex.R;
import com.tornerex.assets.AssetManager;
import com.tornerex.interfaces.CatalogClickHandler;
import com.tornerex.features.catalogs.LotsCatalogGridFragment;
import com.tornerex.features.catalogs.widget.CatalogsListItemView;
import com.tornerex.models.catalogs.CatalogGroup;
import com.tornerex.models.catalogs.CatalogGroupItem;
import com.tornerex.widgets.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CatalogsFragment extends BaseFragment {

  public static final String TAG = CatalogsFragment.class.getName();
  /**
   * Argument keys are prefixed with the class name so they do not clash with keys other fragments
   * put in the same bundle.
   */
  public static final String CATALOG_CATEGORY_ARG = TAG + "arg.catalog_category";
  public static final String CATEGORY_POSITION_ARG = TAG + "arg.category_position";
  public static final String GROUP_ITEMS_ARG = TAG + ".arg.catalog_group_items";

  @InjectView(android.R.id.list) RecyclerView recyclerView;
  private CatalogGroupAdapter adapter;

  /**
   * Optional; read only on the non-tabs-v2 tap path, where a null handler makes taps do nothing.
   */
  CatalogClickHandler.CatalogListClickHandler clickHandler;
  /**
   * Set in onActivityCreated from the arguments and read by the adapter when it builds the grid
   * fragment for a tapped item.
   */
  String catalogCategory;
  Integer categoryPosition;

  public CatalogsFragment() {
    // Required empty public constructor
  }

  /**
   * Copies the group's catalogs into a new ArrayList so they can be stored as a parcelable list;
   * the fragment is rebuilt from these arguments after recreation, which is why the empty public
   * constructor is kept.
   */
  public static CatalogsFragment newInstance(CatalogGroup items, String category, Integer categoryPosition) {
    CatalogsFragment fragment = new CatalogsFragment();

    Bundle args = new Bundle();
    args.putInt(CATEGORY_POSITION_ARG, categoryPosition);
    args.putString(CATALOG_CATEGORY_ARG, category);
    args.putParcelableArrayList(GROUP_ITEMS_ARG, new ArrayList<Parcelable>(items.getCatalogs()));
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_catalogs, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fills the @InjectView field; recyclerView stays null until this runs, so onActivityCreated
    // relies on it having happened first.
    ButterKnife.inject(this, view);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Bundle args = getArguments();
    catalogCategory = args.getString(CATALOG_CATEGORY_ARG);
    ArrayList<CatalogGroupItem> items = args.getParcelableArrayList(GROUP_ITEMS_ARG);
    categoryPosition = args.getInt(CATEGORY_POSITION_ARG);

    // Reuses an existing adapter, so a second pass through here only replaces its items instead of
    // creating a new adapter.
    if (adapter == null) {
      adapter = new CatalogGroupAdapter(CatalogsFragment.this, getActivity());
    }

    adapter.setItems(items);
    recyclerView.setAdapter(adapter);
    recyclerView.setHasFixedSize(true);
    // The spacing is given as an integer resource id, handed to SpacesItemDecoration together with
    // the activity.
    recyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), R.integer.tabs_grid_spacing));
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
  }

  public void setClickHandler(CatalogClickHandler.CatalogListClickHandler clickHandler) {
    this.clickHandler = clickHandler;
  }

  /**
   * Sets the action bar title while the activity is still alive.
   */
  public void setActionBarTitle() {
    // Also called from a back stack listener that can fire after the fragment is detached, when
    // getActivity() returns null.
    AppCompatActivity activity = ((AppCompatActivity) getActivity());
    if (activity != null && !activity.isFinishing() && activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().setTitle(R.string.empty);
    }
  }

  /**
   * Holds its own copy of the items; the fragment reference gives the click listener access to the
   * category fields, the click handler and the fragment manager.
   */
  static class CatalogGroupAdapter extends RecyclerView.Adapter<CatalogsFragment.CatalogViewHolder> {

    private final CatalogsFragment fragment;
    private final List<CatalogGroupItem> items;
    private final LayoutInflater inflater;

    public CatalogGroupAdapter(CatalogsFragment catalogsFragment, Context activity) {
      super();
      this.items = new ArrayList<>();
      this.fragment = catalogsFragment;
      inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override public CatalogsFragment.CatalogViewHolder onCreateViewHolder(ViewGroup parent,
                                                                           int viewType) {
      return new CatalogViewHolder(inflater.inflate(R.layout.listitem_catalogs, parent, false));
    }

    @Override public void onBindViewHolder(CatalogsFragment.CatalogViewHolder holder,
                                           final int position) {
      // Final so the click listener created below captures the entry bound at this position.
      final CatalogGroupItem item = getItem(position);
      holder.listItemView.setCatalogGroupItem(item);
      holder.listItemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The variant is checked at tap time, not bind time, so whatever AssetManager reports at
          // that moment decides the path.
          if (AssetManager.getInstance().getVariants().isTabsV2()) {
            final String tag = LotsCatalogGridFragment.TAG;
            final LotsCatalogGridFragment lotsFragment = LotsCatalogGridFragment.newInstance(item.getId(),
                                                                              item.getKey(),
                                                                              item.getTitle(),
                                                                              fragment.catalogCategory,
                                                                              fragment.categoryPosition,
                                                                              item.isPerformancedBased());
            final FragmentManager fragmentManager = fragment.getFragmentManager();
            // add, not replace, keeps this list under the grid fragment, and addToBackStack lets
            // Back pop the grid and return here.
            fragmentManager.beginTransaction()
                           .add(R.id.main_container, lotsFragment, tag)
                           .addToBackStack(tag)
                           .commit();
            // A new listener is registered on each tap; each removes itself once the back stack is
            // empty, e.g. after the user backs out of the single pushed grid, count 1 to 0, and
            // then resets the title.
            fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
              @Override
              public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                  fragmentManager.removeOnBackStackChangedListener(this);
                  fragment.setActionBarTitle();
                }
              }
            });
          } else {
            if (fragment.clickHandler != null) {
              // The category argument is passed as null on this path.
              fragment.clickHandler.onCatalogClicked(item.getId(), item.getKey(), item.getTitle(), null, item.isPerformancedBased());
            }
          }
        }
      });
    }

    @Override public int getItemCount() {
      return items.size();
    }

    public CatalogGroupItem getItem(int i) {
      return items.get(i);
    }

    /**
     * Replaces the contents in place, so the caller's list is copied rather than kept;
     * notifyDataSetChanged then rebinds every row.
     */
    public void setItems(List<CatalogGroupItem> items) {
      synchronized (this.items) {
        this.items.clear();
        this.items.addAll(items);
      }
      notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(CatalogsFragment.CatalogViewHolder holder) {
      super.onViewRecycled(holder);
      // Clears the row's images when the holder is recycled, before it is bound to another item.
      holder.listItemView.clearImages();
    }
  }

  static class CatalogViewHolder extends RecyclerView.ViewHolder {
    CatalogsListItemView listItemView;

    public CatalogViewHolder(View itemView) {
      super(itemView);
      // The cast assumes the root view of listitem_catalogs is a CatalogsListItemView; any other
      // root throws ClassCastException here.
      listItemView = (CatalogsListItemView) itemView;
    }
  }
}
