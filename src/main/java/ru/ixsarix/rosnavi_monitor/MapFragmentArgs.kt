/*
 * Carries two integer navigation arguments, uid and action, both defaulting to 0, and converts
 * them to and from a Bundle or a SavedStateHandle under the same keys. A value written by toBundle
 * and read back by fromBundle comes out equal, and a missing key reads as 0.
 */
package ru.ixsarix.rosnavi_monitor

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class MapFragmentArgs(
    val uid: Int = 0,
    val action: Int = 0
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("uid", this.uid)
        result.putInt("action", this.action)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("uid", this.uid)
        result.set("action", this.action)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MapFragmentArgs {
            // The class loader is set before any value is read, so the bundle unparcels with this
            // class's loader.
            bundle.classLoader = MapFragmentArgs::class.java.classLoader
            val __uid : Int
            // An absent key falls back to 0, the same as the constructor default.
            if (bundle.containsKey("uid")) {
                __uid = bundle.getInt("uid")
            } else {
                __uid = 0
            }
            val __action : Int
            if (bundle.containsKey("action")) {
                __action = bundle.getInt("action")
            } else {
                __action = 0
            }
            return MapFragmentArgs(__uid, __action)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MapFragmentArgs {
            val __uid : Int?
            if (savedStateHandle.contains("uid")) {
                __uid = savedStateHandle["uid"]
                // A key that is present but holds null is rejected, unlike an absent key, which
                // becomes 0.
                if (__uid == null) {
                    throw IllegalArgumentException("Argument \"uid\" of type integer does not support null values")
                }
            } else {
                __uid = 0
            }
            val __action : Int?
            if (savedStateHandle.contains("action")) {
                __action = savedStateHandle["action"]
                if (__action == null) {
                    throw IllegalArgumentException("Argument \"action\" of type integer does not support null values")
                }
            } else {
                __action = 0
            }
            return MapFragmentArgs(__uid, __action)
        }
    }
}
