package ru.ixsarix.rosnavi_monitor.ui.user

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class UserViewModel : ViewModel() {
    /**
     * The edited user fields by their server keys, sent as they are by the save.
     */
    val changedFields = MutableLiveData<MutableMap<String, String>>(mutableMapOf())
}
