/*
 * Shows catalog groups as tabs and the selected group's catalogs as rows in an end-side drawer
 * owned by the activity, and swaps a child grid fragment to show the selected item's lots. Models
 * from BrowseViewModel reach CatalogsObserver, which builds the tabs, posts a sticky
 * OnCatalogSelected when this destination is active, replaces the grid and fills the drawer. Tab
 * taps and drawer row taps first move the view model's selection, then repeat the grid replace and
 * the redraw. The activity views found in onViewCreated must be set before the observer or the
 * menu code touches them, since they are lateinit.
 */
package com.tornerex.features.catalogs

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.databinding.DataBindingUtil
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.tornerex.R
import com.tornerex.databinding.FragmentBrowseBinding
import com.tornerex.databinding.ListItemCatalogFilterBinding
import com.tornerex.features.catalogs.event.OnCatalogSelected
import com.tornerex.features.home.NavigationFragment
import com.tornerex.models.catalogs.CatalogGroup
import com.tornerex.models.catalogs.CatalogGroupItem
import com.tornerex.base.dialog.AlertDialogFragment
import com.tornerex.utils.ErrorHandlingUtil
import org.greenrobot.eventbus.EventBus

class BrowseFragment : Fragment(), NavigationFragment {

    companion object {
    }

    /**
     * These three are found in the hosting activity's layout, not in this fragment's binding.
     */
    private lateinit var catalogFiltersBox: LinearLayout
    private lateinit var catalogsGroupTxt: TextView
    private lateinit var drawerLayout: DrawerLayout

    private lateinit var binding: FragmentBrowseBinding
    private lateinit var viewModel: BrowseViewModel

    /**
     * Each listener is held as a single instance so the same object added later can be removed in
     * onDestroyView.
     */
    private val tabsSelectedListener = TabsSelectedListener()
    private val catalogsObserver = CatalogsObserver()

    /**
     * Null until onPrepareOptionsMenu runs; until then updateFilterState changes only the drawer
     * lock.
     */
    private var filterItem: MenuItem? = null

    /**
     * True while this fragment is the chosen navigation destination; it decides whether a loaded
     * model also posts the sticky selection event.
     */
    private var browseSelected: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_browse, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity!! throws if the fragment is not attached at this point.
        catalogFiltersBox = activity!!.findViewById(R.id.catalog_filters)
        catalogsGroupTxt = activity!!.findViewById(R.id.catalog_group)
        drawerLayout = activity!!.findViewById(R.id.drawer_layout)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(BrowseViewModel::class.java)
        // The observer is bound to this fragment's view lifecycle, so it gets the latest model only
        // while the view is started.
        viewModel.liveData.observe(viewLifecycleOwner, catalogsObserver)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_home, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        filterItem = menu?.findItem(R.id.action_filter)
        updateFilterState()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_filter) {
            drawerLayout.openDrawer(Gravity.END)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        binding.tabs.removeOnTabSelectedListener(tabsSelectedListener)
        super.onDestroyView()
    }

    private fun updateFilterState() {
        // The filter action and the drawer follow the same test: with one catalog the action is
        // hidden and the drawer is locked closed, so it cannot be swiped open either.
        filterItem?.isVisible = viewModel.hasMultipleCatalogs()
        drawerLayout.setDrawerLockMode(if (viewModel.hasMultipleCatalogs()) {
            DrawerLayout.LOCK_MODE_UNLOCKED
        } else {
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        }, Gravity.END)
    }

    private fun showCatalogGroup(catalogGroup: CatalogGroup, selectedItem: CatalogGroupItem) {
        catalogsGroupTxt.text = catalogGroup.name

        // Old rows are cleared first so that repeated calls rebuild the list instead of appending
        // to it.
        catalogFiltersBox.removeAllViews()

        val inflater = LayoutInflater.from(activity)

        catalogGroup.catalogs?.forEach { item ->
            val isSelected = item == selectedItem
            val binding = DataBindingUtil.inflate<ListItemCatalogFilterBinding>(
                    inflater, R.layout.list_item_catalog_filter, catalogFiltersBox, true)
            // The selected row gets white text and every other row black.
            binding.catalogName.setTextColor(ContextCompat.getColor(activity!!, if (isSelected) {
                R.color.white
            } else {
                R.color.black
            }))
            binding.root.setOnClickListener(filterClickListener)
            binding.catalogName.text = item.title
            // The tag carries the row's item so the shared click listener knows which catalog was
            // tapped.
            binding.root.tag = item
        }
    }

    private val filterClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val selectedItem = view.tag as CatalogGroupItem
            // The cast fails if the view model has no selected group, so a group must already be
            // selected before any row can be clicked.
            val selectedGroup = viewModel.selectedGroup as CatalogGroup
            viewModel.setSelectedItem(selectedItem)

            childFragmentManager.beginTransaction()
                    .replace(R.id.catalog, LotsCatalogGridFragment.newInstanceForLot(selectedItem.id, selectedGroup.name, viewModel.consumePendingCatalogId() ?: -1))
                    .commitAllowingStateLoss()

            drawerLayout.closeDrawer(Gravity.END)

            // Redrawing the rows moves the white highlight to the tapped item.
            showCatalogGroup(selectedGroup, selectedItem)
        }
    }

    override fun attachNavigation(fragment: NavigationFragment) {
        if (fragment is BrowseFragment) {
            browseSelected = true
            // The catalog_id is read from the bundle stored under "extra" in the activity's
            // launching intent.
            val extras = activity?.intent?.getBundleExtra("extra")
            val catalogId = extras?.getString("catalog_id", null)

            if (catalogId == null || catalogId.isEmpty()) {
                EventBus.getDefault().postSticky(OnCatalogSelected(viewModel.selectedGroup?.name, viewModel.selectedItem?.id))
            } else {
                // getLong returns -1 when deal_lot_id is absent.
                viewModel.pendingCatalogId = extras?.getLong("deal_lot_id", -1)
                viewModel.selectedCatalogId = catalogId
                // Both keys are dropped so that later reads of this bundle no longer find them.
                extras?.remove("deal_lot_id")
                extras?.remove("catalog_id")
            }
        } else {
            browseSelected = false
            // A non-sticky event with two nulls tells subscribers that no catalog is selected
            // while another destination is shown.
            EventBus.getDefault().post(OnCatalogSelected(null, null))
        }
    }

    override fun isNavigationVisible(): Boolean {
        return true
    }

    override fun isNavigationActive(): Boolean {
        return false
    }

    private inner class CatalogsObserver : Observer<BrowseModel> {
        override fun onChanged(model: BrowseModel?) {
            handleModel(model)
        }

        private fun handleModel(model: BrowseModel?) {
            // A null model is treated as impossible and throws.
            if (model == null) {
                throw Throwable("This should not happen")
            }

            val progressBar = binding.progressBar
            // The progress bar is hidden on every result, whether success or failure.
            progressBar.visibility = View.GONE

            val catalogGroups = model.catalogGroups

            // With no groups, an ErrorResponse goes to ErrorHandlingUtil and otherwise a
            // no-results dialog is shown; no tabs or grid are built.
            if (catalogGroups.isNullOrEmpty()) {
                if (model.errorResponse != null) {
                    ErrorHandlingUtil.handleError(model.errorResponse, activity)
                } else {
                    AlertDialogFragment.newBuilder(R.string.error_no_results, R.string.error_no_catalog)
                            .setPositiveTextResId(R.string.ok)
                            .show(childFragmentManager, AlertDialogFragment.ARG_PREFIX)
                }

                return
            }

            // Once groups have loaded, the view model must hold both selections, or these casts
            // fail.
            val selectedGroup = viewModel.selectedGroup as CatalogGroup
            val selectedItem = viewModel.selectedItem as CatalogGroupItem

            catalogGroups.forEachIndexed { groupIndex, catalogGroup ->
                val tab = binding.tabs.newTab()
                tab.text = catalogGroup.name
                tab.tag = catalogGroup

                val isSelected = selectedGroup == catalogGroup
                // For groups [A, B, C] with B selected, tab B is added at index 1 already
                // selected, and a scroll to index 1 is posted.
                binding.tabs.addTab(tab, groupIndex, isSelected)
                if (isSelected) {
                    // Scroll once the tab strip has been laid out
                    binding.tabs.post {
                        binding.tabs.setScrollPosition(groupIndex, 0f, false)
                    }
                }
            }

            // A sticky post is kept by EventBus, so subscribers that register later still receive
            // the current selection.
            if (browseSelected) {
                EventBus.getDefault().postSticky(OnCatalogSelected(selectedGroup.name, selectedItem.id))
            }

            childFragmentManager.beginTransaction()
                    .replace(R.id.catalog, LotsCatalogGridFragment.newInstanceForLot(selectedItem.id, selectedGroup.name, viewModel.consumePendingCatalogId() ?: -1))
                    .commit()

            // The listener is added only after the tabs are built, so the selection made by addTab
            // does not fire onTabSelected and trigger a second grid replace.
            binding.tabs.addOnTabSelectedListener(tabsSelectedListener)

            showCatalogGroup(selectedGroup, selectedItem)
            // The filter state is refreshed here because hasMultipleCatalogs now has loaded data
            // behind it.
            updateFilterState()
        }
    }

    private inner class TabsSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // A null tab falls back to position 0; the reads below depend on the view model's
            // selection having moved first.
            viewModel.selectGroup(tab?.position ?: 0)

            val selectedGroup = viewModel.selectedGroup as CatalogGroup
            val selectedItem = viewModel.selectedItem as CatalogGroupItem

            EventBus.getDefault().postSticky(OnCatalogSelected(viewModel.selectedGroup?.name, viewModel.selectedItem?.id))

            childFragmentManager.beginTransaction()
                    .replace(R.id.catalog, LotsCatalogGridFragment.newInstanceForLot(selectedItem.id, selectedGroup.name, viewModel.consumePendingCatalogId() ?: -1))
                    .commitAllowingStateLoss()

            showCatalogGroup(selectedGroup, selectedItem)
            updateFilterState()
        }

        /**
         * Unselect and reselect are ignored, so tapping the current tab keeps the grid as it is.
         */
        override fun onTabUnselected(tab: TabLayout.Tab?) { }

        override fun onTabReselected(tab: TabLayout.Tab?) { }
    }
}
