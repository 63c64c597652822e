/*
 * Moves the command screen's uid argument between a typed value and a Bundle or SavedStateHandle,
 * always under the key "uid". Both readers fall back to 0 when the key is absent, which matches
 * the constructor default. The SavedStateHandle reader throws IllegalArgumentException if "uid"
 * holds null.
 */
package ru.ixsarix.rosnavi_monitor

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ObjCmdFragmentArgs(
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
    fun fromBundle(bundle: Bundle): ObjCmdFragmentArgs {
      bundle.classLoader = ObjCmdFragmentArgs::class.java.classLoader
      val __uid : Int
      if (bundle.containsKey("uid")) {
        // Bundle.getInt also yields 0 when "uid" holds a non-int value.
        __uid = bundle.getInt("uid")
      } else {
        __uid = 0
      }
      return ObjCmdFragmentArgs(__uid)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ObjCmdFragmentArgs {
      val __uid : Int?
      if (savedStateHandle.contains("uid")) {
        __uid = savedStateHandle["uid"]
        if (__uid == null) {
          throw IllegalArgumentException("Argument \"uid\" of type integer does not support null values")
        }
      } else {
        __uid = 0
      }
      return ObjCmdFragmentArgs(__uid)
    }
  }
}
