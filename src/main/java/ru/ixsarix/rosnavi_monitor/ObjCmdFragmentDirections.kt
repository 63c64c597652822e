/*
 * Builds the navigation requests the command screen can issue: to object info with a uid, or back
 * to the map with a uid and an action code. Each factory returns a NavDirections whose arguments
 * getter builds a fresh Bundle keyed "uid" and, for the map, "action".
 */
package ru.ixsarix.rosnavi_monitor

import android.os.Bundle
import androidx.navigation.NavDirections

class ObjCmdFragmentDirections private constructor() {
  private data class ActionNavObjCmdToNavObjInfo(
    public val uid: Int = 0
  ) : NavDirections {
    public override val actionId: Int = R.id.action_nav_obj_cmd_to_nav_obj_info

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("uid", this.uid)
        return result
      }
  }

  private data class ActionNavObjCmdToNavMap(
    public val uid: Int = 0,
    public val action: Int = 0
  ) : NavDirections {
    public override val actionId: Int = R.id.action_nav_obj_cmd_to_nav_map

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("uid", this.uid)
        result.putInt("action", this.action)
        return result
      }
  }

  public companion object {
    public fun actionNavObjCmdToNavObjInfo(uid: Int = 0): NavDirections =
        ActionNavObjCmdToNavObjInfo(uid)

    /**
     * Omitted arguments are still sent, as 0.
     */
    public fun actionNavObjCmdToNavMap(uid: Int = 0, action: Int = 0): NavDirections =
        ActionNavObjCmdToNavMap(uid, action)
  }
}
