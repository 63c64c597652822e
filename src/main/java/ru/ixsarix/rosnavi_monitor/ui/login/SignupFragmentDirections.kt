/*
 * Builds navigation actions without arguments from the signup screen, each wrapping one action id;
 * the private constructor leaves only the companion factories usable.
 */
package ru.ixsarix.rosnavi_monitor.ui.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import ru.ixsarix.rosnavi_monitor.R

class SignupFragmentDirections private constructor() {
  companion object {
    fun actionSignupToLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_signup_to_login)

    fun actionSignupToRecover(): NavDirections = ActionOnlyNavDirections(R.id.action_signup_to_recover)
  }
}
