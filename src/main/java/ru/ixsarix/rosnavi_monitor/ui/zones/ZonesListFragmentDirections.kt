/*
 * Builds NavDirections for the two actions that leave the zones list. The editor action carries no
 * arguments. The map action wraps a ZoneMapFragment.Action and writes it into a Bundle under the
 * key "action" when its arguments are read.
 */
package ru.ixsarix.rosnavi_monitor.ui.zones

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.ui.zones.ZoneMapFragment.Action

class ZonesListFragmentDirections private constructor() {
  private data class ActionZonesListToZoneMap(
    val action: Action
  ) : NavDirections {
    public override val actionId: Int = R.id.action_zones_list_to_zone_map

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is checked before Serializable, and enums are Serializable, so they take the
        // second branch. Any other type throws when the arguments are read, not when the
        // directions are created.
        if (Parcelable::class.java.isAssignableFrom(Action::class.java)) {
          result.putParcelable("action", this.action as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Action::class.java)) {
          result.putSerializable("action", this.action as Serializable)
        } else {
          throw UnsupportedOperationException(Action::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    public fun actionZonesListToEditZone(): NavDirections =
        ActionOnlyNavDirections(R.id.action_zones_list_to_edit_zone)

    public fun actionZonesListToZoneMap(action: Action): NavDirections =
        ActionZonesListToZoneMap(action)
  }
}
