/*
 * Holds the state of the catalog browser. On creation it starts a catalog load through
 * BrowseLiveData and observes it until onCleared. Each non-empty result stores the groups, selects
 * the first one and maps every group to a chosen item. The selected item is looked up through the
 * selected group, and a pending selectedCatalogId can override the default selection once.
 */
package com.tornerex.features.catalogs

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import android.util.ArrayMap
import com.tornerex.models.catalogs.CatalogGroup
import com.tornerex.models.catalogs.CatalogGroupItem

class BrowseViewModel : ViewModel() {
  private var groups: List<CatalogGroup>? = null
  var selectedGroup: CatalogGroup? = null
    private set
  val groupCatalogs = ArrayMap<CatalogGroup, CatalogGroupItem>()
  val selectedItem: CatalogGroupItem?
    get() = groupCatalogs[selectedGroup]
  val liveData = BrowseLiveData()
  var pendingCatalogId: Long? = null
  var selectedCatalogId: String? = null

  private val modelObserver = Observer<BrowseModel> {
    it?.catalogGroups?.run groups@ {
      if (isNotEmpty()) {
        groups = this@groups
        selectedGroup = this@groups[0]

        this@groups.run {
          for (group in this) {
            // Defaults each group to its first catalog; a matching selectedCatalogId below
            // replaces this entry.
            groupCatalogs.put(group, group.catalogs[0])
            selectedCatalogId?.run preSelectGroup@ {
              for (item in group.catalogs) {
                if (selectedCatalogId == item.id) {
                  selectedGroup = group
                  setSelectedItem(item)
                  // Clearing the id makes the preselection apply to one load only.
                  selectedCatalogId = null
                }
              }
            }
          }
        }
      }
    }
  }

  init {
    liveData.loadCatalogs()
    // observeForever has no lifecycle owner, so the observer stays attached until onCleared
    // removes it.
    liveData.observeForever(modelObserver)
  }

  override fun onCleared() {
    super.onCleared()
    liveData.removeObserver(modelObserver)
  }

  fun hasMultipleCatalogs(): Boolean = (selectedGroup?.catalogs?.size ?: 0) > 1

  fun selectGroup(position: Int) {
    // Before any non-empty load, groups is null, so the selection becomes null.
    selectedGroup = groups?.get(position)
  }

  fun setSelectedItem(item: CatalogGroupItem) {
    groupCatalogs.put(selectedGroup, item)
  }

  /**
   * Hands out the pending id at most once, because a second call returns null.
   */
  fun consumePendingCatalogId(): Long? {
    val oldId = pendingCatalogId
    pendingCatalogId = null
    return oldId
  }
}
