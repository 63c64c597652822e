/*
 * Hosts the login navigation graph and mirrors view model state on screen: title and subtitle
 * LiveData drive the toolbar, and non-empty messages appear as a Snackbar. Back presses return to
 * the login destination instead of leaving.
 */
package ru.ixsarix.rosnavi_monitor.ui.login

import android.os.Bundle
import androidx.activity.viewModels
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.snackbar.Snackbar
import ru.ixsarix.rosnavi_monitor.BasicActivity
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.databinding.ActivityLoginBinding

class LoginActivity() : BasicActivity("Login") {
    private lateinit var binding: ActivityLoginBinding
    private val viewModel: LoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        log("create")
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        getNavController(binding.navHostFragment.id)
        val navHostFragment =
            supportFragmentManager.findFragmentById(binding.navHostFragment.id) as NavHostFragment
        navController = navHostFragment.navController
        viewModel.title.value = getString(R.string.login)

        viewModel.title.observe(this) {
            binding.toolbar.title = it
        }
        viewModel.subtitle.observe(this) {
            binding.toolbar.subtitle = it
        }

        // After showing, the message is reset to empty so a re-delivered value, such as after
        // recreation, is not shown twice; the empty check skips that reset.
        viewModel.message.observe(this) {
            if (it.isEmpty()) return@observe

            Snackbar.make(binding.root, it, Snackbar.LENGTH_LONG).setAnchorView(binding.navHostFragment)
                .setTextMaxLines(10).show()
            viewModel.message.value = ""
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        log("back pressed")
        val destination = navController.currentDestination
        if (destination != null && destination.id != R.id.nav_login_fragment)
            navController.navigate(R.id.nav_login_fragment)
    }
}
