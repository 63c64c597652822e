/*
 * Exposes shared constants: the dark map colour filter, taken from ColorFilter.dim.
 */
package ru.ixsarix.rosnavi_monitor

import android.graphics.ColorMatrixColorFilter
import ru.ixsarix.lib.ColorFilter

class RosnaviConfig {
    companion object {
        val DARK_MAP_FILTER: ColorMatrixColorFilter = ColorFilter.dim
    }
}
