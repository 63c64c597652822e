/*
 * Builds the navigation action from the place editor to the map screen. It packs the starting
 * latitude and longitude as floats in the arguments bundle.
 */
package ru.ixsarix.rosnavi_monitor.ui.places

import android.os.Bundle
import androidx.navigation.NavDirections
import ru.ixsarix.rosnavi_monitor.R

class EditPlaceFragmentDirections private constructor() {
  private data class ActionEditPlaceToPlaceMap(
    val initialLat: Float,
    val initialLon: Float,
  ) : NavDirections {
    override val actionId: Int = R.id.action_editPlace_to_placeMap

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // These keys must match the ones the map fragment reads back from its arguments.
        result.putFloat("initial_lat", this.initialLat)
        result.putFloat("initial_lon", this.initialLon)
        return result
      }
  }

  companion object {
    fun actionEditPlaceToPlaceMap(initialLat: Float, initialLon: Float): NavDirections =
        ActionEditPlaceToPlaceMap(initialLat, initialLon)
  }
}
