/*
 * Builds navigation requests from the object info screen: companion factories wrap the arguments
 * in private data classes, and each class pairs an actionId with an arguments getter that packs
 * the arguments into a Bundle.
 */
package ru.ixsarix.rosnavi_monitor

import android.os.Bundle
import androidx.navigation.NavDirections

class ObjInfoFragmentDirections private constructor() {
    private data class ActionNavObjInfoToNavMap(val uid: Int = 0, val action:Int = 0) : NavDirections {
        override val actionId = R.id.action_nav_obj_info_to_nav_map
        /**
         * Builds a fresh Bundle on every read, storing uid and action under those key names; both
         * default to 0 when omitted.
         */
        override val arguments: Bundle get() = Bundle().apply {
            putInt("uid", uid)
            putInt("action", action)
        }
    }

    private data class ActionNavObjInfoToNavObjCmd(val uid: Int = 0) : NavDirections {
        override val actionId = R.id.action_nav_obj_info_to_nav_obj_cmd
        override val arguments: Bundle get() = Bundle().apply {
            putInt("uid", uid)
        }
    }

    companion object {
        fun actionNavObjInfoToNavMap(uid: Int = 0,
                                     action: Int = 0
        ): NavDirections = ActionNavObjInfoToNavMap(uid, action)

        fun actionNavObjInfoToNavObjCmd(uid: Int = 0
        ): NavDirections = ActionNavObjInfoToNavObjCmd(uid)
    }
}
