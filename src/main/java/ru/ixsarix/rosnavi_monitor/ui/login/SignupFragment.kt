/*
 * Shows a signup form, checks locally that the entered user name is an email address, sends it
 * through client.signup and turns the asynchronous reply into a user message. State lives in a
 * LoginViewModel scoped to the activity, so userName, subtitle and message are shared with the
 * other screens of that activity. The network callback posts a Result into signupResult, and the
 * observer maps its code to text, then resets signupResult to null.
 */
package ru.ixsarix.rosnavi_monitor.ui.login

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.databinding.FragmentSignupBinding

class SignupFragment : BasicFragment("Login.Signup") {

    private lateinit var binding: FragmentSignupBinding
    private val viewModel: LoginViewModel by activityViewModels()
    private lateinit var clipboard: ClipboardManager


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        log("create view")

        binding = FragmentSignupBinding.inflate(inflater, container, false)
        clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        viewModel.subtitle.value = getString(R.string.login_signup)
        // Prefills the field with any name already stored in the shared view model.
        viewModel.userName.value?.let { userName -> binding.userName.setText(userName) }

        binding.signupButton.setOnClickListener { doSignup() }
        binding.recoverLabel.setOnClickListener { navToRecover() }
        binding.loginLabel.setOnClickListener { navToLogin() }

        viewModel.signupResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                log("signup result: " + result)
                // For example, code 409 yields the user-exists text, while 500 falls to the else
                // branch, which formats the code and server message.
                viewModel.message.value = when (result.code) {
                    204 -> {
                        // The success message is still set after navigating, because message
                        // belongs to the activity-scoped view model.
                        navToLogin()
                        getString(R.string.login_signup_success)
                    }
                    409 ->
                        getString(R.string.login_signup_user_exists)
                    else ->
                        getString(R.string.error_code_msg, result.code, result.msg)

                }
                // Clearing consumes the result; the observer then receives null and skips it, so a
                // recreated view does not navigate or show the message again.
                viewModel.signupResult.value = null
            }
        }

        return binding.root
    }


    private fun navToLogin() {
        navController.navigate(SignupFragmentDirections.actionSignupToLogin())
    }

    private fun navToRecover() {
        navController.navigate(SignupFragmentDirections.actionSignupToRecover())
    }

    private fun doSignup() {
        val userName = binding.userName.text.toString()
        log("signup(%s)".format(userName))
        if (userName.isEmpty()) {
            log("  x: empty user name")
            binding.userLayout.error = getString(R.string.login_empty_user_name)
            return
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(userName).matches()) {
            log("  x: invalid email")
            binding.userLayout.error = getString(R.string.login_invalid_email)
            return
        }

        log("user ok, signup")
        // Removes any error left by an earlier failed attempt.
        binding.userLayout.error = null
        viewModel.userName.value = userName

        client.signup(userName) { status, msg ->
            val code = status.toInt()
            log("  [signup] -> %d, %s".format(code, msg))
            // postValue accepts calls from any thread, so delivery does not depend on which thread
            // runs the callback.
            viewModel.signupResult.postValue(LoginViewModel.Result(code, msg, userName))
        }
    }
}
