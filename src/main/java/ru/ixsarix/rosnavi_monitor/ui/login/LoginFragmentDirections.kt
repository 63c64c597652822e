/*
 * Builds navigation actions from the login screen to signup and to recovery; each carries only its
 * action id and no arguments.
 */
package ru.ixsarix.rosnavi_monitor.ui.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import ru.ixsarix.rosnavi_monitor.R

class LoginFragmentDirections private constructor() {
    companion object {
        fun actionLoginToSignup(): NavDirections = ActionOnlyNavDirections(R.id.action_login_to_signup)
        fun actionLoginToRecover(): NavDirections = ActionOnlyNavDirections(R.id.action_login_to_recover)
    }
}
