/*
 * Hosts the user information screens: it inflates the layout, connects the toolbar to the
 * navigation graph and makes the Up button close the activity once no destination is left to go up
 * to.
 */
package ru.ixsarix.rosnavi_monitor.ui.user

import android.os.Bundle
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import ru.ixsarix.rosnavi_monitor.BasicActivity
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.databinding.ActivityUserBinding

class UserActivity: BasicActivity("User") {
    // Данные
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var binding: ActivityUserBinding

    // Инициализация активности
    override fun onCreate(savedInstanceState: Bundle?) {
        log("create")
        super.onCreate(savedInstanceState)
        // Интерфейс
        binding = ActivityUserBinding.inflate(layoutInflater).also {
            setContentView(it.root)
            // The navigation controller is looked up by the nav host fragment's id only after
            // setContentView, so the fragment is already in the view tree.
            getNavController(it.userNavHostFragment.id)
        }

        val graph = getNavController().graph
        // The graph's start destination becomes the top-level destination, and the fallback
        // listener returning false makes navigateUp report failure there.
        appBarConfiguration = AppBarConfiguration.Builder(graph)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false}
            .build()

        // Загрузка контроллера и конфигурации
        setSupportActionBar(binding.toolbar)
        setupActionBarWithNavController(getNavController(), appBarConfiguration)
        supportActionBar?.run {
            title = getString(R.string.user_info_title)
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            show()
        }
    }


    // Обработчики интерфейса
    override fun onSupportNavigateUp(): Boolean {
        // Example: on a nested destination navigateUp returns true; on the start destination both
        // calls can return false, and the activity then finishes.
        val result = getNavController().navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
        log("navigate up: $result")
        if (!result) {
            log("  -> finish")
            finish()
        }
        return result
    }

}
