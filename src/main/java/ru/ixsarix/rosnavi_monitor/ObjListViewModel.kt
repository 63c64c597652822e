/*
 * Holds LiveData for observers: menuSelect publishes the chosen menu item id, and refreshObjects
 * starts at 0 rather than holding no value.
 */
package ru.ixsarix.rosnavi_monitor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ObjListViewModel : ViewModel() {
    val updatedUids = MutableLiveData<List<Int>>()
    val menuItemId = MutableLiveData<Int>()
    val currentUid = MutableLiveData<Int>()
    val currentId = MutableLiveData<String>()
    val refreshObjects = MutableLiveData(0)

    fun menuSelect(itemId: Int) {
        menuItemId.value = itemId
    }
}
