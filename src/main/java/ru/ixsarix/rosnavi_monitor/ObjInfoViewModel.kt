package ru.ixsarix.rosnavi_monitor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ObjInfoViewModel : ViewModel() {
    val uid = MutableLiveData<Int>() // LiveData для хранения UID объекта
    val id = MutableLiveData<String>() // LiveData для хранения ID объекта
    val menuItemId = MutableLiveData<Int>()

    /**
     * Zero or negative, including the default -1, keeps the current uid but still re-notifies
     * observers.
     */
    fun updateUid(value: Int = -1) {
        uid.value = if (value > 0) value else uid.value
    }

    fun menuSelect(itemId: Int) {
        menuItemId.value = itemId
    }
}
