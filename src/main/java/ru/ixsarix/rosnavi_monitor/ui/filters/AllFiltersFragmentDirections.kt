/*
 * Builds the navigation action from the all-filters screen to the single-filter screen. It packs a
 * filter hash string and an index into the arguments. Instances come only from the companion
 * factory, because the constructors are private.
 */
package ru.ixsarix.rosnavi_monitor.ui.filters

import android.os.Bundle

import androidx.navigation.NavDirections

import ru.ixsarix.rosnavi_monitor.R

class AllFiltersFragmentDirections private constructor() {
  private data class ActionAllToOneFilter(
    val filterHash: String,
    val filterIndex: Int
  ) : NavDirections {
    public override val actionId: Int = R.id.action_all_to_one_filter

    /**
     * A fresh Bundle is built on each read, with keys filter_hash and filter_index.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("filter_hash", this.filterHash)
        result.putInt("filter_index", this.filterIndex)
        return result
      }
  }

  public companion object {
    public fun actionAllToOneFilter(filterHash: String, filterIndex: Int): NavDirections =
        ActionAllToOneFilter(filterHash, filterIndex)
  }
}
