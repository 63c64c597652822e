/*
 * Carries the one-filter screen's two navigation arguments, a filter hash string and an index. It
 * converts them to and from a Bundle or a SavedStateHandle under the keys filter_hash and
 * filter_index. Both readers require both keys and throw IllegalArgumentException when one is
 * absent or the hash is null, so callers must pass both.
 */
package ru.ixsarix.rosnavi_monitor.ui.filters

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class OneFilterFragmentArgs(
  val filterHash: String,
  val filterIndex: Int,
) : NavArgs {
  /**
   * Writes the same keys that fromBundle reads, so fromBundle(args.toBundle()) equals args.
   */
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("filter_hash", this.filterHash)
    result.putInt("filter_index", this.filterIndex)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("filter_hash", this.filterHash)
    result.set("filter_index", this.filterIndex)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): OneFilterFragmentArgs {
      // Sets the loader the bundle uses if it must unparcel its contents.
      bundle.classLoader = OneFilterFragmentArgs::class.java.classLoader
      val __filterHash : String?
      if (bundle.containsKey("filter_hash")) {
        __filterHash = bundle.getString("filter_hash")
        if (__filterHash == null) {
          throw IllegalArgumentException("Argument \"filter_hash\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"filter_hash\" is missing and does not have an android:defaultValue")
      }
      val __filterIndex : Int
      if (bundle.containsKey("filter_index")) {
        // An int needs no null check here, since getInt cannot return null.
        __filterIndex = bundle.getInt("filter_index")
      } else {
        throw IllegalArgumentException("Required argument \"filter_index\" is missing and does not have an android:defaultValue")
      }
      return OneFilterFragmentArgs(__filterHash, __filterIndex)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): OneFilterFragmentArgs {
      val __filterHash : String?
      if (savedStateHandle.contains("filter_hash")) {
        __filterHash = savedStateHandle["filter_hash"]
        if (__filterHash == null) {
          throw IllegalArgumentException("Argument \"filter_hash\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"filter_hash\" is missing and does not have an android:defaultValue")
      }
      // Unlike the bundle path, the handle stores a boxed value, so a stored null index is
      // possible and is rejected.
      val __filterIndex : Int?
      if (savedStateHandle.contains("filter_index")) {
        __filterIndex = savedStateHandle["filter_index"]
        if (__filterIndex == null) {
          throw IllegalArgumentException("Argument \"filter_index\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"filter_index\" is missing and does not have an android:defaultValue")
      }
      return OneFilterFragmentArgs(__filterHash, __filterIndex)
    }
  }
}
