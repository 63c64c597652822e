/*
 * Wraps the list-to-edit action id in a NavDirections without arguments, for passing to
 * NavController.navigate.
 */
package ru.ixsarix.rosnavi_monitor.ui.traps

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import ru.ixsarix.rosnavi_monitor.R

class TrapsListFragmentDirections private constructor() {
    companion object {
        fun actionTrapsListToEditTrap(): NavDirections = ActionOnlyNavDirections(R.id.action_trapsList_to_editTrap)
    }
}
