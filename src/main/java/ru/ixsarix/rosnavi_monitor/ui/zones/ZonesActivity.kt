/*
 * Hosts the zone screens in a navigation graph and turns view-model results into navigation,
 * dialogs and snackbar messages. onCreate binds the action bar title and subtitle to the view
 * model and shows or hides the progress bar. It also observes result, dispatches on its operation,
 * then clears it so it is not handled twice. Menu items either call the view model to save, delete
 * or request history, or move between the list, editor, map and history destinations. Back presses
 * from both the system button and the home button go through processBack.
 */
package ru.ixsarix.rosnavi_monitor.ui.zones

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.navigation.NavOptions
import java.util.Date
import ru.ixsarix.lib.toStringFmt
import ru.ixsarix.lib.toVisibility
import ru.ixsarix.rosnavi_monitor.BasicActivity
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.TrackDialogAction
import ru.ixsarix.rosnavi_monitor.TrackDialogFragment
import ru.ixsarix.rosnavi_monitor.databinding.ActivityZonesBinding
import ru.ixsarix.rosnavi_monitor.ui.zones.ZonesViewModel.Result

class ZonesActivity : BasicActivity("Zones") {
    private lateinit var binding: ActivityZonesBinding
    private val viewModel: ZonesViewModel by viewModels()

    // Hides the progress bar if no response arrives in time
    private val progressTimeout = Runnable { binding.progress.visibility = View.GONE }

    override fun onCreate(savedInstanceState: Bundle?) {
        log("create")
        super.onCreate(savedInstanceState)
        binding = ActivityZonesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        getNavController(binding.navHostFragment.id)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            show()
        }

        viewModel.title.observe(this) { supportActionBar?.title = it }
        viewModel.subtitle.observe(this) { supportActionBar?.subtitle = it }

        viewModel.progress.observe(this) {
            binding.progress.visibility = it.toVisibility()
            // Every true value posts another 30-second timeout. A later false hides the bar but
            // does not cancel the pending timeouts; only onPause removes them.
            if (it) {
                handler.postDelayed(progressTimeout, 30_000)
            }
        }

        viewModel.result.observe(this) {
            // A result of None means it was already handled and cleared at the end of this
            // observer. Skipping it keeps a redelivered value from acting again.
            if (it.operation == Result.Operation.None)
                return@observe
            log("result: ${it}")
            when (it.operation) {
                Result.Operation.RequestHistory -> {
                    if (it.code in 200..204) {
                        // History is shown directly only when it is already loaded and not empty,
                        // it belongs to the selected zone's uid, and the history screen is not
                        // already current. For example, if history is loaded for uid 5 but zone
                        // uid 7 is selected, the period dialog asks for a new range instead.
                        val showHistory = !(viewModel.history.value.isNullOrEmpty()
                                || viewModel.historyInfo.value?.uid == null)
                                && viewModel.historyInfo.value?.uid == viewModel.zone.value?.uid
                                && getNavController().currentDestination?.id != R.id.nav_zone_history
                        if (showHistory) {
                            getNavController().navigate(R.id.nav_zone_history)
                        } else {
                            TrackDialogFragment.newInstance(
                                TrackDialogAction.Period,
                                titleId = R.string.period_request_title
                            ) { _, date1: Date, date2: Date, _, _ ->
                                log("period dialog result: ${date1.toStringFmt()} .. ${date2.toStringFmt()}")
                                // Progress is raised before the request; the GetHistory branch
                                // lowers it when the answer arrives.
                                viewModel.progress.value = true
                                viewModel.getZoneHistory(date1, date2)
                            }
                                .show(supportFragmentManager, "TrackDialogFragment")
                        }
                    } else {
                        snack(getString(R.string.zone_no_uid))
                    }
                }
                Result.Operation.GetHistory -> {
                    viewModel.progress.value = false
                    // 200 opens the history screen unless it is already current, 204 means the
                    // period had no data, and any other code is reported with its message.
                    when (it.code) {
                        200 -> {
                            if (getNavController().currentDestination?.id != R.id.nav_zone_history) {
                                getNavController().navigate(R.id.nav_zone_history)
                            }
                        }
                        204 -> {
                            snack(getString(R.string.zone_history_no_data))
                        }
                        else -> {
                            snack(getString(R.string.error_code_msg, it.code, it.msg))
                        }
                    }
                }
                Result.Operation.Create, Result.Operation.Update, Result.Operation.Delete -> {
                    if (it.code in 200..204) {
                        snack(R.string.success)
                        // Clearing the zone first leaves the list with no stale selection after a
                        // create, update or delete.
                        viewModel.clearZone()
                        // Popping up to and including the existing list entry before navigating
                        // leaves a single list destination on the stack. The editor and map
                        // screens above it are dropped.
                        getNavController().navigate(
                            R.id.nav_zones_list,
                            null,
                            NavOptions.Builder()
                                .setPopUpTo(R.id.nav_zones_list, true)
                                .build()
                        )
                    } else {
                        snack(getString(R.string.error_code_msg, it.code, ""))
                    }
                }
                else -> {}
            }
            viewModel.clearResult()
        }

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { processBack() }
        })

        // The view model survives configuration changes, so this reload runs again on each
        // recreation of the activity.
        viewModel.loadZones()
    }

    override fun onResume() {
        log("resume")
        super.onResume()
    }

    override fun onPause() {
        log("pause")
        super.onPause()
        // Dropping pending timeouts means a progress bar still visible at pause stays visible
        // until the next progress value.
        handler.removeCallbacks(progressTimeout)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                log("menu: home")
                processBack()
            }
            R.id.zones_menu_append -> {
                viewModel.clearZone()
                // From the list the graph action is used; from any other destination the editor is
                // reached by its destination id.
                if (getNavController().currentDestination?.id == R.id.nav_zones_list) {
                    getNavController().navigate(R.id.action_zones_list_to_edit_zone)
                } else {
                    getNavController().navigate(R.id.nav_edit_zone)
                }
            }
            R.id.menu_zone_save -> {
                viewModel.saveZone(this, true)
            }
            R.id.menu_zone_delete -> {
                viewModel.deleteZone(this, true)
            }
            R.id.menu_zone_history -> {
                viewModel.requestZoneHistory()
            }
            R.id.menu_zone_map -> {
                getNavController().navigate(R.id.nav_zone_map)
            }
            R.id.menu_zone_editor -> {
                if (getNavController().currentDestination?.id == R.id.nav_zone_map) {
                    getNavController().navigate(R.id.action_zone_map_to_edit_zone)
                } else {
                    getNavController().navigate(R.id.nav_edit_zone)
                }
            }
        }
        // Handled items also fall through to the superclass, whose return value is passed on.
        return super.onOptionsItemSelected(menuItem)
    }

    private fun processBack() {
        // This is read before popping, because popping changes the current destination.
        val inZone = getNavController().currentDestination?.id != R.id.nav_zones_list
        val popBackStack = getNavController().popBackStack()
        log("process back: $popBackStack")
        // The activity finishes when nothing could be popped, or when the list was current. For
        // example, back on the editor above the list pops to the list and stays; back on the list
        // finishes.
        if (!popBackStack || !inZone) {
            log("  -> finish")
            finish()
        }
    }
}
