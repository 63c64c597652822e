/*
 * Holds state that the traps screens share through one activity-scoped instance: the title, the
 * object uid used for fetching, the loaded traps and zones, the selected trap and a save result.
 */
package ru.ixsarix.rosnavi_monitor.ui.traps

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.ixsarix.rosnavi_monitor.data.TrapInfo
import ru.ixsarix.rosnavi_monitor.data.ZoneInfo

class TrapsViewModel : ViewModel() {
    val title = MutableLiveData<String>("")
    val objUid = MutableLiveData<Int>(0)

    val traps = MutableLiveData<MutableList<TrapInfo>>()
    /**
     * The list screen writes null here when opening the editor through its append menu item.
     */
    val trap = MutableLiveData<TrapInfo?>()
    val zones = MutableLiveData<MutableList<ZoneInfo>>()

    val saveResult = MutableLiveData<Boolean>()
}
