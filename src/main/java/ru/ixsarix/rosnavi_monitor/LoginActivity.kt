/*
 * Login screen that takes a user name and password and passes them to the shared client. On a
 * reply from 200 to 299 it returns that code as the activity result and closes; any other reply
 * shows in a snackbar. If a session already exists when the screen opens, it prefills the user
 * name from that session and logs out first. Underlined labels open the sign-up, recovery or
 * Telegram link or an email draft, and long presses copy the link or address to the clipboard.
 */
package ru.ixsarix.rosnavi_monitor

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar

import ru.ixsarix.lib.makeMailIntent
import ru.ixsarix.rosnavi_monitor.databinding.ActivityLoginBinding

class LoginActivity : AppCompatActivity() {
    private val logTag = "Rosnavi.Login"
    private lateinit var binding: ActivityLoginBinding
    /**
     * Logger, client and preferences are fetched from the application object when the activity
     * instance is built, before onCreate runs.
     */
    private val logger = RosnaviApp.getLogger()
    private val client = RosnaviApp.getClient()
    private val preferences = RosnaviApp.getPreferences()
    /**
     * Assigned in onCreate, so copyToClipboard depends on onCreate having run first.
     */
    private lateinit var clipboard: ClipboardManager

    override fun onCreate(savedInstanceState: Bundle?) {
        log("create")
        super.onCreate(savedInstanceState)
        clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (client.isLoggedIn()) {
            // Prefill the user name from the current session, then log out
            val userInfo = client.getUserInfo()
            // Missing user info leaves the field empty rather than failing.
            val login = userInfo?.login ?: ""
            binding.userPrompt.setText(login)
            client.logout()
        }

        binding.loginButton.setOnClickListener { doLogin() }

        // Local extension that copies the label's current text into a SpannableString with one
        // UnderlineSpan over its full length, then sets it back, so the label keeps its text but
        // looks like a link.
        fun TextView.underlineText() {
            val textString = SpannableString(text)
            textString.setSpan(UnderlineSpan(), 0, textString.length, 0)
            text = textString
        }

        binding.signupLabel.apply {
            underlineText()
            setOnClickListener { openUri(R.string.signup_uri) }
        }

        binding.recoveryLabel.apply {
            underlineText()
            setOnClickListener { openUri(R.string.recovery_uri) }
            // The listener returns copyToClipboard's true, which marks the long press as consumed.
            setOnLongClickListener { copyToClipboard("uri", R.string.recovery_uri) }
        }
        binding.telegramLabel.apply {
            underlineText()
            setOnClickListener { openUri(R.string.telegram_uri) }
            setOnLongClickListener { copyToClipboard("uri", R.string.telegram_uri) }
        }
        binding.emailLabel.apply {
            underlineText()
            setOnClickListener { sendEmail() }
            setOnLongClickListener { copyToClipboard("email", R.string.email_uri) }
        }
    }

    /**
     * Checks the fields in order, so an empty password is flagged only once a name is present. The
     * log line shows the name and remember flag but masks the password.
     */
    private fun doLogin() {
        val login = binding.userPrompt.text.toString()
        val password = binding.passwordPrompt.text.toString()
        if (login.isEmpty()) {
            binding.userPrompt.error = resources.getString(R.string.login_empty_user_name)
        } else if (password.isEmpty()) {
            binding.passwordPrompt.error = resources.getString(R.string.login_empty_password)
        } else if (!login.isEmpty() && !password.isEmpty()) {
            log("login($login, ***, ${binding.rememberCheckbox.isChecked})")
            client.login(login, password, binding.rememberCheckbox.isChecked) { code, text ->
                log("  -> $code $text")
                // Example: 204 becomes the activity result and closes the screen, while 401 shows
                // the code and text in a snackbar above the login button, wrapped to at most three
                // lines.
                if (code in 200..299) {
                    log("  -> ${client.getUserInfo()}")
                    setResult(code)
                    finish()
                } else {
                    val snackbar = Snackbar.make(binding.root, "$code $text", Snackbar.LENGTH_LONG)
                    snackbar.setAnchorView(binding.loginButton)
                        .setTextMaxLines(3)
                        .show()
                }
            }
        }
    }

    /**
     * Addresses the draft to the email_uri string with the login subject and an empty body.
     * resolveActivity confirms that some app can handle the intent before starting it; otherwise a
     * toast reports that no mail app exists.
     */
    private fun sendEmail() {
        val subject = resources.getString(R.string.login_subject)
        val email = resources.getString(R.string.email_uri)
        val sendIntent =  makeMailIntent(this, subject, arrayOf(email), "")
        if (sendIntent.resolveActivity(packageManager) != null) {
            startActivity(sendIntent)
        } else {
            Toast.makeText(this,
                resources.getText(R.string.about_no_mail_app),
                Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Always returns true so that long-click listeners can return it directly. The label names the
     * clip and is logged together with the copied text.
     */
    private fun copyToClipboard(label:String, textId: Int): Boolean {
        val text = resources.getText(textId)
        log("copy: $label $text")
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this,
            R.string.copied_to_clipboard,
            Toast.LENGTH_LONG)
            .show()
        return true
    }

    /**
     * Parses the string resource as a URI and starts an ACTION_VIEW intent, letting the system
     * pick the app.
     */
    private fun openUri(uriId:Int) {
        val uri = resources.getString(uriId)
        log("open: $uri")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        startActivity(intent)
    }

    private fun doPasswordRecovery() {
        val recoveryUri = resources.getString(R.string.recovery_uri)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(recoveryUri)))
    }

    /**
     * All messages go through the shared logger's d method under the Rosnavi.Login tag.
     */
    private fun log(msg: String) {
        logger.d(logTag, msg)
    }
}
