/*
 * Hosts a navigation graph of configuration screens that edit a flat map of string settings, and
 * returns the changed entries to its caller. On first creation it reads a "keys" array, plus one
 * string extra per key, from the launching intent into ConfigViewModel.sourceData. Screens record
 * their changes in that shared view model, whose isModified flag drives the save menu item. Back
 * navigation first pops screens and, at the start screen, asks whether to keep unsaved edits.
 * Saving packs only the changed entries into a result intent with the same keys-plus-extras layout
 * that ConfigContract reads.
 */
package ru.ixsarix.rosnavi_monitor.ui.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import ru.ixsarix.rosnavi_monitor.BasicActivity
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.databinding.ActivityConfigBinding

@Suppress("PropertyName")
class ConfigActivity : BasicActivity(LOG_TAG) {
    /**
     * Scoped to this activity by viewModels(), so any fragment that asks for it with activity
     * scope sees the same maps.
     */
    private val viewModel: ConfigViewModel by viewModels()

    lateinit var binding: ActivityConfigBinding

    /**
     * Both items stay null until the menu is created, so every update to them uses safe calls, and
     * onCreateMenu applies their visibility again.
     */
    private var saveMenuItem: MenuItem? = null
    private var infoMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        log("create")
        super.onCreate(savedInstanceState)
        binding = ActivityConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)
        getNavController(binding.navHostFragment.id)
        // Each destination change rebuilds the subtitle: device name "X" and label "Telephony"
        // give "X: Telephony". It also shows the info item only on the telephony screen.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            log("navigate to: ${destination.label}")
            binding.toolbar.subtitle = "${viewModel.getDeviceName()}: ${destination.label}"
            infoMenuItem?.isVisible = destination.id == R.id.nav_telephony_config
        }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.run {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            show()
        }
        // The view model outlives a re-created activity (a rotation) and keeps the edits, so the
        // intent's values are loaded only into an empty one.
        if (viewModel.sourceData.value.isNullOrEmpty()) {
            viewModel.clear()
            // Every name in the "keys" array becomes an entry, and a name with no string extra
            // maps to an empty string.
            val keys = intent.getStringArrayExtra("keys")
            val data = mutableMapOf<String, String>()
            keys?.forEach { key ->
                data[key] = intent.getStringExtra(key) ?: ""
            }
            if (data.isEmpty()) {
                log("  x: no data")
                finish()
            }
            log("data: $data")
            viewModel.sourceData.value = data
        }

        viewModel.subtitle.observe(this) {
            binding.toolbar.subtitle = it
        }
        // This observer fires only when isModified is assigned, which putVal and clear do after
        // changing the maps in place.
        viewModel.isModified.observe(this) {
            logger.i("isModified: $it")
            saveMenuItem?.isVisible = it
        }
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                processBack()
            }
        })
        addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.config_menu, menu)
                saveMenuItem = menu.findItem(R.id.menu_cfg_save)
                // The observer may have fired before the menu existed, so the current flag is
                // applied here as well.
                saveMenuItem?.isVisible = viewModel.isModified.value == true
                infoMenuItem = menu.findItem(R.id.menu_cfg_info)
                infoMenuItem?.isVisible = false
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    // The toolbar's up arrow takes the same path as the system back button.
                    android.R.id.home -> {
                        processBack()
                    }
                    R.id.menu_cfg_save -> {
                        doFinish()
                    }
                }
                return false
            }
        })
    }

    override fun onResume() {
        super.onResume()
        log("resume")
    }

    /**
     * Pops one screen if it can, so back leaves the activity only when the start screen is
     * showing, and then only after a prompt if any value differs from its source.
     */
    private fun processBack() {
        val popped = navController.popBackStack()
        log("pop back stack: $popped")
        if (!popped) {
            if (viewModel.isModified.value == true) {
                log("  -> has modified, prompt for save")
                // Save returns the result, Do not save finishes with no result, and Cancel just
                // closes the dialog and stays on the screen.
                AlertDialog.Builder(this, R.style.AlertDialog_Theme)
                    .setIcon(R.drawable.icon_question)
                    .setTitle(R.string.pref_title)
                    .setMessage(R.string.pref_save_prompt)
                    .setPositiveButton(R.string.save) { _, _ ->
                        logger.i("click: save")
                        doFinish()
                    }
                    .setNegativeButton(R.string.do_not_save) { _, _ ->
                        logger.i("click: do not save")
                        finish()
                    }
                    .setNeutralButton(R.string.cancel) { _, _ ->
                        logger.i("click: cancel")
                    }
                    .show()
                return
            }
            log("  -> finish")
            finish()
        }
    }

    /**
     * Only modified entries are returned. With source {a=1, b=2} and b changed to 3, the result
     * holds keys [b] with b="3", plus is_watch="true" when the source marks a watch. With nothing
     * modified, no result is set, so the caller gets the default cancelled result, which
     * ConfigContract turns into an empty map.
     */
    private fun doFinish() {
        log("finish")
        val result = mutableMapOf<String, String>()
        viewModel.modifiedData.value?.forEach { (key, value) ->
            log("  $key -> $value")
            result[key] = value
        }
        if (result.isNotEmpty()) {
            val intent = Intent()
            if (viewModel.isWatch()) {
                result["is_watch"] = "true"
            }
            intent.putExtra("keys", result.keys.toTypedArray())
            result.forEach { (k, v) ->
                intent.putExtra(k, v)
            }
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    companion object {
        private const val LOG_TAG: String = "Config"
    }
}
