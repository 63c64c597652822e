/*
 * Converts the object-info screen's uid argument to and from a Bundle or SavedStateHandle under
 * the key "uid". A missing key reads as 0 from either source. A Bundle value is read with getInt,
 * so a non-int entry also gives 0.
 */
package ru.ixsarix.rosnavi_monitor

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ObjInfoFragmentArgs(
  val uid: Int = 0
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("uid", this.uid)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("uid", this.uid)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ObjInfoFragmentArgs {
      bundle.classLoader = ObjInfoFragmentArgs::class.java.classLoader
      val __uid : Int
      if (bundle.containsKey("uid")) {
        __uid = bundle.getInt("uid")
      } else {
        __uid = 0
      }
      return ObjInfoFragmentArgs(__uid)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ObjInfoFragmentArgs {
      val __uid : Int?
      if (savedStateHandle.contains("uid")) {
        __uid = savedStateHandle["uid"]
        // contains is true for a key stored with a null value, so such a null is rejected here
        // instead of becoming 0.
        if (__uid == null) {
          throw IllegalArgumentException("Argument \"uid\" of type integer does not support null values")
        }
      } else {
        __uid = 0
      }
      return ObjInfoFragmentArgs(__uid)
    }
  }
}
