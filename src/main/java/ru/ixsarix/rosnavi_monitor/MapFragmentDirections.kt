/*
 * Builds the navigation requests the map screen hands to the Navigation component. Each companion
 * factory returns a NavDirections that pairs an action id with its arguments. The object-info and
 * command actions put uid under "uid", and the track-info action sends no arguments.
 */
package ru.ixsarix.rosnavi_monitor

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class MapFragmentDirections private constructor() {
  private data class ActionNavMapToNavObjInfo(
    public val uid: Int = 0
  ) : NavDirections {
    public override val actionId: Int = R.id.action_nav_map_to_nav_obj_info

    public override val arguments: Bundle
      get() {
        // A new Bundle is built on each read, so changes made to it never reach this object.
        val result = Bundle()
        result.putInt("uid", this.uid)
        return result
      }
  }

  private data class ActionNavMapToNavObjCmd(
    public val uid: Int = 0
  ) : NavDirections {
    public override val actionId: Int = R.id.action_nav_map_to_nav_obj_cmd

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("uid", this.uid)
        return result
      }
  }

  public companion object {
    public fun actionNavMapToNavTrackInfo(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_map_to_nav_track_info)

    public fun actionNavMapToNavObjInfo(uid: Int = 0): NavDirections = ActionNavMapToNavObjInfo(uid)

    public fun actionNavMapToNavObjCmd(uid: Int = 0): NavDirections = ActionNavMapToNavObjCmd(uid)
  }
}
