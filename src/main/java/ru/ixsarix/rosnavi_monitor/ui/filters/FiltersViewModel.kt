/*
 * Holds the state shared by the filters activity and its screens: the toolbar title, the loaded
 * filter list, the current filter and a modified flag.
 */
package ru.ixsarix.rosnavi_monitor.ui.filters

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.ixsarix.rosnavi_monitor.data.SmsFilter

class FiltersViewModel : ViewModel() {
    val title = MutableLiveData<String>()
    val filters = MutableLiveData<MutableList<SmsFilter>>()
    val filter = MutableLiveData<SmsFilter>()

    val isFiltersModified = MutableLiveData<Boolean>(false)
}
