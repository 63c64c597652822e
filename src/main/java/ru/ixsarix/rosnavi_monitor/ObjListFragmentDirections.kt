/*
 * Builds navigation requests from the object list screen to the map, object info, command and
 * track info destinations. Each companion factory wraps its arguments in a private data class
 * whose arguments getter packs them into a new Bundle. The track info route carries no arguments,
 * so it uses ActionOnlyNavDirections with just the action id.
 */
package ru.ixsarix.rosnavi_monitor

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The private constructor leaves the companion factories as the only way to get these directions.
 */
class ObjListFragmentDirections private constructor() {
    private data class ActionNavObjListToNavMap(val uid: Int = 0, val action:Int = 0) : NavDirections {
        override val actionId = R.id.action_nav_obj_list_to_nav_map
        /**
         * Only the map route sends action alongside uid; every argument defaults to 0 when the
         * caller omits it.
         */
        override val arguments: Bundle get() = Bundle().apply {
            putInt("uid", uid)
            putInt("action", action)
        }
    }

    private data class ActionNavObjListToNavObjInfo(val uid: Int = 0): NavDirections {
        override val actionId = R.id.action_nav_obj_list_to_nav_obj_info
        override val arguments: Bundle get() = Bundle().apply {
            putInt("uid", uid)
        }
    }

    private data class ActionNavObjListToNavObjCmd(val uid: Int = 0) : NavDirections {
        override val actionId = R.id.action_nav_obj_list_to_nav_obj_cmd
        override val arguments: Bundle get() = Bundle().apply {
            putInt("uid", uid)
        }
    }

    companion object {
        fun actionNavObjListToNavMap(uid: Int = 0,
                                     action: Int = 0
        ): NavDirections = ActionNavObjListToNavMap(uid, action)

        fun actionNavObjListToNavObjInfo(uid: Int = 0
        ): NavDirections = ActionNavObjListToNavObjInfo(uid)

        fun actionNavObjListToNavObjCmd(uid: Int = 0
        ): NavDirections = ActionNavObjListToNavObjCmd(uid)

        fun actionNavObjListToNavTrackInfo(): NavDirections = ActionOnlyNavDirections(R.id.action_nav_obj_list_to_nav_track_info)
    }
}
