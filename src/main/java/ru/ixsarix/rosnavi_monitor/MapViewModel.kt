/*
 * Holds the map screen's observable state: the selected uid, the requested action and the chosen
 * menu item.
 */
package ru.ixsarix.rosnavi_monitor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MapViewModel : ViewModel() {
  val uid = MutableLiveData<Int>()

  val action = MutableLiveData<MapFragment.MapAction>()

  val menuItemId = MutableLiveData<Int>()

  fun doAction(act: MapFragment.MapAction, actUid: Int = -1) {
    // Non-positive or unchanged uids are skipped, and uid is set before action, so action
    // observers already read the new uid.
    if (actUid > 0 && actUid != uid.value) uid.value = actUid
    action.value = act
  }

  fun menuSelect(itemId: Int) {
    this.menuItemId.value = itemId
  }
}
