/*
 * Holds observable screen state: a title that starts empty and a refresh counter that starts at
 * zero.
 */
package ru.ixsarix.rosnavi_monitor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
    val title = MutableLiveData("")
    val refreshObjects = MutableLiveData(0)
}
