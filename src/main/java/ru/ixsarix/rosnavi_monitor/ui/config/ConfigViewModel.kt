/*
 * Holds the settings being edited: sourceData keeps the values the activity was opened with, and
 * modifiedData keeps only the keys whose new value differs from them. isModified mirrors whether
 * modifiedData has any entry. Readers take a modified value over the source one, and writers go
 * through putVal, which adds or drops the override and then reassigns isModified. The getInt,
 * getBoolean, getString and putValue methods accept an optional view and set its left drawable to
 * a red or gray LED by the key's modified state.
 */
package ru.ixsarix.rosnavi_monitor.ui.config

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.ixsarix.rosnavi_monitor.AppLogger
import ru.ixsarix.rosnavi_monitor.R

@Suppress("PropertyName")
class ConfigViewModel: ViewModel() {
    private val logger = AppLogger("Config.ViewModel")

    val subtitle = MutableLiveData<String?>("")

    /**
     * Both maps are changed in place, so their observers are not notified; isModified is the
     * observable signal.
     */
    val sourceData = MutableLiveData<MutableMap<String, String>>(mutableMapOf())
    val modifiedData = MutableLiveData<MutableMap<String, String>>(mutableMapOf())
    val isModified = MutableLiveData(false)

    fun isWatch(): Boolean = getBoolean("is_watch", null)

    fun getDeviceName(): String = getString("device_name", null)

    fun isKeyExists(key: String): Boolean = sourceData.value?.get(key) != null

    /**
     * A key absent from sourceData never counts as modified here, even after putVal stored it. Its
     * LED stays gray while isModified can be true.
     */
    private fun isKeyModified(key: String): Boolean = (sourceData.value?.get(key) != null) &&
            (modifiedData.value?.get(key) != null) && (modifiedData.value?.get(key) != sourceData.value?.get(key))

    fun isKeysModified(keys: Array<String>): Boolean {
        keys.forEach { key ->
            if (isKeyModified(key)) {
                return true
            }
        }
        return false
    }

    /**
     * Keeps the same map instances and empties them.
     */
    fun clear() {
        logger.i("clear")
        sourceData.value?.clear()
        modifiedData.value?.clear()
        isModified.value = false
    }

    fun getInt(key: String, valView: TextView?, default: Int = 0): Int {
        valView?.let { updateView(key, it) }
        // A stored value that is not an integer, such as "abc", returns default.
        return (modifiedData.value?.get(key) ?: sourceData.value?.get(key))?.toIntOrNull() ?: default
    }

    fun getBoolean(key: String, sw: SwitchCompat?): Boolean {
        sw?.let { updateView(key, it) }
        // toBooleanStrictOrNull accepts only the exact strings "true" and "false", so anything
        // else, such as "1", reads as false.
        return (modifiedData.value?.get(key) ?: sourceData.value?.get(key))?.toBooleanStrictOrNull() ?: false
    }

    fun getString(key: String, valView: EditText?): String {
        valView?.let { updateView(key, it) }
        modifiedData.value?.get(key)?.let { return@getString it }
        sourceData.value?.get(key)?.let { return@getString it }
        return ""
    }

    fun getString(key: String, valView: TextView?): String {
        valView?.let { updateView(key, it) }
        modifiedData.value?.get(key)?.let { return@getString it }
        sourceData.value?.get(key)?.let { return@getString it }
        return ""
    }

    private fun putVal(key: String, newVal: String) {
        val current = sourceData.value?.get(key)
        logger.i("put($key): $current -> $newVal")
        // Setting a key back to its source value removes the override. With source x="5", putting
        // 6 stores x="6", and putting 5 again drops it, so isModified can turn false.
        if (newVal != current) {
            modifiedData.value?.set(key, newVal)
        } else {
            modifiedData.value?.remove(key)
        }
        isModified.value = modifiedData.value?.isNotEmpty() == true
    }

    /**
     * The view is refreshed after putVal so that its LED shows the state the new value produced.
     */
    fun putValue(key: String, value: Int, valView: TextView?) {
        putVal(key, "$value")
        valView?.let { updateView(key, it) }
    }

    fun putValue(key: String, value: Boolean, sw: SwitchCompat?) {
        putVal(key, "$value")
        sw?.let { updateView(key, it) }
    }

    fun putValue(key: String, value: String, valView: EditText?) {
        putVal(key, value)
        valView?.let { updateView(key, it) }
    }

    fun putValue(key: String, value: String, valView: TextView?) {
        putVal(key, value)
        valView?.let { updateView(key, it) }
    }

    private fun updateView(key: String, sw: SwitchCompat) {
        sw.setCompoundDrawablesWithIntrinsicBounds(
            if (isKeyModified(key)) R.drawable.led_red else R.drawable.led_gray, 0, 0, 0
        )
    }

    private fun updateView(key: String, valView: EditText) {
        valView.setCompoundDrawablesWithIntrinsicBounds(
            if (isKeyModified(key)) R.drawable.led_red else R.drawable.led_gray, 0, 0, 0
        )
    }

    private fun updateView(key: String, valView: TextView) {
        valView.setCompoundDrawablesWithIntrinsicBounds(
            if (isKeyModified(key)) R.drawable.led_red else R.drawable.led_gray, 0, 0, 0
        )
    }

    /**
     * Here the caller decides the state and can keep a right-side drawable. Passing 0 for the top
     * and bottom removes any drawable there.
     */
    fun updateView(modified: Boolean, valView: TextView, rightDrawable: Int = 0) {
        valView.setCompoundDrawablesWithIntrinsicBounds(
            if (modified) R.drawable.led_red else R.drawable.led_gray, 0, rightDrawable, 0
        )
    }
}
