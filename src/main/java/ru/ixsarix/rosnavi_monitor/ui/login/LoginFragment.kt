/*
 * Shows the login form and contact links, and finishes the hosting activity once a login attempt
 * succeeds. doLogin checks that both fields are filled, stores the name in the activity-scoped
 * LoginViewModel, and calls client.login, whose callback posts a Result into loginResult. The
 * observer registered in onCreateView reads that Result: a 2xx code finishes the activity with
 * that code, and any other code copies msg into message. The observer then clears loginResult.
 * Opening this view while the client is logged in logs it out but keeps its login name in the
 * field.
 */
package ru.ixsarix.rosnavi_monitor.ui.login

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.databinding.FragmentLoginBinding
import ru.ixsarix.rosnavi_monitor.utils.makeSendIntent
import java.io.File

class LoginFragment : BasicFragment("Login.Login") {
    private lateinit var binding: FragmentLoginBinding
    /**
     * activityViewModels gives every fragment of the same activity one shared LoginViewModel, so
     * userName and loginResult outlive navigation to signup or recovery and back.
     */
    private val viewModel: LoginViewModel by activityViewModels()
    private lateinit var clipboard: ClipboardManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        log("create view")
        binding = FragmentLoginBinding.inflate(inflater, container, false)
        clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Пытаемся сохранить данные предыдущего пользователя
        if (client.isLoggedIn()) {
            val userInfo = client.userInfo
            val userName = userInfo?.login ?: ""
            binding.userName.setText(userName)
            // Whenever the client was logged in, reaching this screen ends that session; the login
            // name is read first so it can still be prefilled.
            client.logout()
        } else {
            // Otherwise the name typed in an earlier attempt within this activity is restored.
            if (viewModel.userName.value != null)
                binding.userName.setText(viewModel.userName.value)
        }

        viewModel.subtitle.value = getString(R.string.login_login)

        binding.loginButton.setOnClickListener { doLogin() }
        binding.signupLabel.setOnClickListener { navToSignup() }
        binding.recoverLabel.setOnClickListener { navToRecover() }

        binding.telegramLabel.setOnClickListener { openUri(R.string.telegram_uri) }
        binding.telegramLabel.setOnLongClickListener { copyToClipboard("uri", R.string.telegram_uri) }
        binding.emailLabel.setOnClickListener { sendEmail() }
        binding.emailLabel.setOnLongClickListener { copyToClipboard("email", R.string.email_uri) }

        // The observer is bound to the view's lifecycle, so it stops when the view is destroyed
        // while the ViewModel keeps its value.
        viewModel.loginResult.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            log("login result: $result")
            // Any code from 200 through 299 counts as success: 204 finishes the activity with
            // result code 204, while 401 leaves the screen open and shows msg.
            if (result.code in 200..299) {
                log("  -> ${client.userInfo}")
                requireActivity().setResult(result.code)
                requireActivity().finish()
            } else {
                // Show result
                viewModel.message.value = result.msg
            }
            // Clearing consumes the result, because LiveData hands its last value to a new
            // observer and a recreated view would otherwise act on it again; the null check above
            // ignores this reset.
            viewModel.loginResult.value = null
        }

        return binding.root
    }

    private fun doLogin() {
        val name: String = binding.userName.text.toString()
        val password: String = binding.passwordPrompt.text.toString()
        // The name is checked first, so with both fields empty only the name field shows an error.
        if (name.isEmpty()) {
            binding.userName.error = getString(R.string.login_empty_user_name)
            return
        }
        if (password.isEmpty()) {
            binding.passwordPrompt.error = resources.getString(R.string.login_empty_password)
            return
        }
        val rememberMe = binding.rememberCheckbox.isChecked
        log("login(" + name + ", ***, " + rememberMe + ")")

        // The name is stored before the request so a recreated view can prefill it.
        viewModel.userName.value = name
        client.login(name, password, rememberMe) {
            code, msg ->
            log("  [login] -> $code $msg")
            // postValue can be called from any thread, so the Result reaches the observer
            // whichever thread the callback runs on.
            viewModel.loginResult.postValue(
                LoginViewModel.Result(code = code, msg = msg, value = name)
            )
        }
    }

    private fun navToSignup() {
        navController.navigate(LoginFragmentDirections.actionLoginToSignup())
    }

    private fun navToRecover() {
        navController.navigate(LoginFragmentDirections.actionLoginToRecover())
    }

    private fun sendEmail() {
        logger.i("click: write to author")

        // Подготавливаем лог
        val logFile: File? = logger.logger.zip()

        // Показываем диалог выбора почтового клиента и передаем
        // письмо в выбранный клиент для отправки получателю
        startActivity(Intent.createChooser(
            makeSendIntent(
                ctx, resources.getString(R.string.login_subject),
                arrayOf(resources.getString(R.string.send_email)),
                arrayOf(resources.getString(R.string.send_text, "1.1.12.005")),
                arrayOf(logFile)
            ),
            resources.getString(R.string.send_chooser_title)
        ))
    }

    /**
     * type becomes the clip label; getText keeps any styling the resource text has.
     */
    private fun copyToClipboard(type: String, resId: Int): Boolean {
        val uri = resources.getText(resId)
        log("copy: $type $uri")

        val clip = ClipData.newPlainText(type, uri)
        clipboard.setPrimaryClip(clip)

        snack(R.string.copied_to_clipboard)
        // Prevent call click listener
        return true
    }

    private fun openUri(resId: Int) {
        val uri = resources.getString(resId)
        log("open: " + uri)

        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }

    private fun doPasswordRecovery() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.recovery_uri))))
    }
}
