/*
 * Builds the recover screen's two navigation actions, to signup and to login, each carrying only
 * an action id with no arguments.
 */
package ru.ixsarix.rosnavi_monitor.ui.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import ru.ixsarix.rosnavi_monitor.R

class RecoverFragmentDirections private constructor() {
    companion object {
        fun actionRecoverToSignup(): NavDirections = ActionOnlyNavDirections(R.id.action_recover_to_signup)

        fun actionRecoverToLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_recover_to_login)
    }
}
