/*
 * Runs the password-recovery screen: it checks the typed email, sends it through the shared client
 * and reacts to the server's answer. It shares LoginViewModel with its activity. It fills the
 * field from userName, writes subtitle and message there, and observes recoverResult. The client
 * callback posts a result, the observer turns its code into a message and then sets recoverResult
 * back to null.
 */
package ru.ixsarix.rosnavi_monitor.ui.login

import android.content.ClipboardManager
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.databinding.FragmentRecoverBinding

class RecoverFragment : BasicFragment("Login.Recover") {
    private lateinit var binding: FragmentRecoverBinding
    private lateinit var clipboard: ClipboardManager
    private val viewModel: LoginViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        log("create view")

        binding = FragmentRecoverBinding.inflate(inflater, container, false)
        clipboard = ctx.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager

        viewModel.subtitle.value = getString(R.string.login_recover)

        // The field is filled only when a name is already stored, for example one typed on another
        // login screen.
        viewModel.userName.value?.let {
            binding.userName.setText(viewModel.userName.value)
        }

        binding.recoverButton.setOnClickListener { doRecover() }
        binding.signupLabel.setOnClickListener { navToSignup() }
        binding.loginLabel.setOnClickListener { navToLogin() }

        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed.
        viewModel.recoverResult.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            log("recover result: $it")
            // A 204 goes back to login and reports success, and a 406 reports an unknown user. Any
            // other code, such as 500, shows the code and server text through a format string.
            val msg = when (it.code) {
                204 -> {
                    navToLogin()
                    getString(R.string.login_recover_success)
                }
                406 -> getString(R.string.login_recover_user_not_found)
                else -> getString(R.string.error_code_msg, it.code, it.msg)

            }
            viewModel.message.value = msg
            // Resetting to null means a result is shown only once, and the check above skips this
            // null update.
            viewModel.recoverResult.value = null
        }

        return binding.root
    }

    private fun navToLogin() = navController
        .navigate(RecoverFragmentDirections.actionRecoverToLogin())
    private fun navToSignup() = navController
        .navigate(RecoverFragmentDirections.actionRecoverToSignup())

    private fun doRecover() {
        log("recover(${binding.userName.text})")
        val name = binding.userName.text.toString()

        // The empty check runs first, so "" gets the empty-name error and "bob" gets the
        // invalid-email error.
        if (name.isEmpty()) {
            log("  x: empty user name")
            binding.userLayout.error = getString(R.string.login_empty_user_name)
            return
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(name).matches()) {
            log("  x: invalid email")
            binding.userLayout.error = getString(R.string.login_invalid_email)
            return
        }

        log("user ok, recover")
        binding.userLayout.error = null
        viewModel.userName.value = name

        client.recover(name) { code, msg ->
            log("  [recover] -> $code, $msg")
            // postValue hands the result to the main thread, whichever thread the callback runs
            // on.
            viewModel.recoverResult.postValue(LoginViewModel.Result(code, msg, name))
        }
    }
}
