/*
 * Builds the argument-free navigation directions for the action leading from the places list to
 * the edit screen.
 */
package ru.ixsarix.rosnavi_monitor.ui.places

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import ru.ixsarix.rosnavi_monitor.R

class PlacesListFragmentDirections private constructor() {
  companion object {
    fun actionPlacesListToEditPlace(): NavDirections {
      return ActionOnlyNavDirections(R.id.action_placesList_to_editPlace)
    }

  }
}
