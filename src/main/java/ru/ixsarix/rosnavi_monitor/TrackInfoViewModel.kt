/*
 * Holds observable track info state: uid and refresh start at 0, mode starts at Dump.
 */
package ru.ixsarix.rosnavi_monitor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TrackInfoViewModel : ViewModel() {
    val uid = MutableLiveData(0)
    val mode = MutableLiveData(TrackInfoMode.Dump)
    val refresh = MutableLiveData(0)

}
