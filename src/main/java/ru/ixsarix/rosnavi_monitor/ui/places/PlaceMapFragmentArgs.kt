/*
 * Holds the two float coordinates that a place-map destination expects. It converts them to and
 * from a Bundle or a SavedStateHandle under the keys "initial_lat" and "initial_lon". Each writer
 * and its matching reader use the same keys, so a value written by one reads back through the
 * other. Both readers require both keys and throw IllegalArgumentException when either key is
 * absent.
 */
package ru.ixsarix.rosnavi_monitor.ui.places

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PlaceMapFragmentArgs(
    val initialLat: Float,
    val initialLon: Float
) : NavArgs {
    /**
     * Both coordinates are stored as primitive floats, which is the form fromBundle reads back
     * with getFloat.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putFloat("initial_lat", this.initialLat)
        result.putFloat("initial_lon", this.initialLon)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["initial_lat"] = this.initialLat
        result["initial_lon"] = this.initialLon
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PlaceMapFragmentArgs {
            // The class loader is set before any read, so the bundle unparcels with this class's
            // loader.
            bundle.classLoader = PlaceMapFragmentArgs::class.java.classLoader
            val initialLat: Float
            // Latitude is checked before longitude, so when both keys are missing the error names
            // initial_lat.
            if (bundle.containsKey("initial_lat")) {
                initialLat = bundle.getFloat("initial_lat")
                val initialLon: Float
                if (bundle.containsKey("initial_lon")) {
                    initialLon = bundle.getFloat("initial_lon")
                    return PlaceMapFragmentArgs(initialLat, initialLon)
                } else {
                    throw IllegalArgumentException("Required argument \"initial_lon\" is missing and does not have an android:defaultValue")
                }
            } else {
                throw IllegalArgumentException("Required argument \"initial_lat\" is missing and does not have an android:defaultValue")
            }
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PlaceMapFragmentArgs {
            // Unlike fromBundle, this reader also rejects a key that is present but mapped to
            // null, not only a missing key.
            if (savedStateHandle.contains("initial_lat")) {
                val initialLat = savedStateHandle.get<Float?>("initial_lat")
                    ?: throw IllegalArgumentException("Argument \"initial_lat\" of type float does not support null values")
                if (savedStateHandle.contains("initial_lon")) {
                    val initialLon = savedStateHandle.get<Float?>("initial_lon")
                        ?: throw IllegalArgumentException("Argument \"initial_lon\" of type float does not support null values")
                    return PlaceMapFragmentArgs(initialLat, initialLon)
                } else {
                    throw IllegalArgumentException("Required argument \"initial_lon\" is missing and does not have an android:defaultValue")
                }
            } else {
                throw IllegalArgumentException("Required argument \"initial_lat\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
