/*
 * Holds the command screen's observable uid and chosen menu item; menuSelect must run on the main
 * thread.
 */
package ru.ixsarix.rosnavi_monitor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ObjCmdViewModel : ViewModel() {
  val uid = MutableLiveData<Int>()

  val menuItemId = MutableLiveData<Int>()

  fun menuSelect(itemId: Int) {
    this.menuItemId.value = itemId
  }
}
