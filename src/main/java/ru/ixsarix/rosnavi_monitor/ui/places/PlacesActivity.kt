/*
 * Hosts the places screens and fills the shared PlacesViewModel from a text file named by the
 * intent's "places_file" extra. Each usable line has a key starting with place, wifi or vifi, then
 * an equals sign and a JSON object. Place lines become PlaceInfo entries and the other lines
 * become WifiStation entries; blank, malformed or empty entries are logged and skipped. Places are
 * then numbered, and their wifi lists are swapped for matching loaded stations. The up button pops
 * the navigation back stack and finishes the activity when it leaves the list or has nothing to
 * pop.
 */
package ru.ixsarix.rosnavi_monitor.ui.places

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import ru.ixsarix.rosnavi_monitor.BasicActivity
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.data.WifiStation
import ru.ixsarix.rosnavi_monitor.databinding.ActivityPlacesBinding

class PlacesActivity : BasicActivity("Places") {
    private lateinit var binding: ActivityPlacesBinding
    private val viewModel: PlacesViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        log("create")
        super.onCreate(savedInstanceState)

        binding = ActivityPlacesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        getNavController(binding.navHostFragment.id)

        // Pads the root by the system bar insets so content stays clear of the bars; returning the
        // insets unconsumed lets child views receive them as well.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        setSupportActionBar(binding.placesToolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.places_title))
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.show()
        }

        // Fragments can set the toolbar title through the view model; if title already holds a
        // value, it replaces places_title as soon as the observer is attached.
        viewModel.title.observe(this) { supportActionBar?.setTitle(it) }

        // The view model outlives recreation of the activity: its lists then hold the user's
        // unsaved edits and are kept, and the file is read only into a new view model.
        val loaded = viewModel.initPlacesCount.value != null
        // The lists are made non-null first so that the later ?.add calls always take effect; when
        // nothing has been loaded yet, they are emptied before parsing.
        if (viewModel.wifies.value == null) {
            viewModel.wifies.value = arrayListOf()
        }
        if (!loaded) viewModel.wifies.value?.clear()

        if (viewModel.places.value == null) {
            viewModel.places.value = arrayListOf()
        }
        if (!loaded) viewModel.places.value?.clear()

        // A missing or non-numeric obj_uid extra leaves objUid null.
        viewModel.objUid.value = intent.getStringExtra("obj_uid")?.toIntOrNull()

        binding.placesToolbar.subtitle = intent.getStringExtra("obj_name") ?: ""
        // objUid and the subtitle are refreshed on every creation, but the file is parsed only
        // once.
        if (loaded) return

        val filePath = intent.getStringExtra("places_file")
        log("get places: ${filePath}")
        if (filePath != null) {
            val list = Files.readAllLines(File(filePath).toPath())
            log("  read: ${list.size}")
            list.forEach { line ->
                if (line.trim().isEmpty()) {
                    return@forEach
                }

                // With limit = 2 the line is split only at the first '=', so an '=' inside the
                // JSON stays in the value; for example, place1={"a":"x=y"} gives key place1 and
                // value {"a":"x=y"}.
                val parts = line.split("=", limit = 2)
                // The brace check is only textual, so JSONObject can still reject the value below.
                if (parts.size < 2
                    || !(parts[0].startsWith("place")
                            || parts[0].startsWith("wifi")
                            || parts[0].startsWith("vifi"))
                    || !parts[1].startsWith("{") || !parts[1].endsWith("}")) {
                    log("  x: ${line}")
                    return@forEach
                }

                val key = parts[0]
                val value = parts[1]

                val json: JSONObject
                try {
                    json = JSONObject(value)
                } catch (e: Exception) {
                    log("  X: ${e.message}")
                    return@forEach
                }

                // Only keys starting with "place" build places; "wifi" and "vifi" keys both build
                // stations.
                if (key.startsWith("place")) {
                    val placeInfo = PlaceInfo(json)
                    if (placeInfo.isEmpty()) {
                        log("  x: ${placeInfo}")
                        return@forEach
                    }
                    log("  ${key}: ${placeInfo}")
                    viewModel.places.value?.add(placeInfo)
                } else {
                    val wifiStation = WifiStation(json)
                    if (wifiStation.isEmpty()) {
                        log("  x: ${wifiStation}")
                        return@forEach
                    }
                    log("  ${key}: ${wifiStation}")
                    viewModel.wifies.value?.add(wifiStation)
                }
            }
        }

        // Ids are 1-based positions in file order; for example, the third loaded place gets id 3.
        viewModel.places.value?.forEachIndexed { index, placeInfo ->
            placeInfo.id = index + 1

            val names = placeInfo.wifi.map { wifi -> wifi.ssid }

            // replace the place's wifi entries with the loaded stations of the same ssid, without duplicates
            val actual = ArrayList<WifiStation>()
            // Stations are matched by ssid against every loaded station, so one named ssid can
            // bring in several stations that share it; == decides what counts as a repeat.
            viewModel.wifies.value
                ?.filter { wifi -> names.contains(wifi.ssid) }
                ?.forEach { wifi ->
                    if (actual.firstOrNull { station -> station == wifi } == null) {
                        actual.add(wifi)
                    }
                }
            // If no loaded station matches, the place keeps its own wifi entries unchanged.
            if (actual.isNotEmpty()) {
                placeInfo.wifi.clear()
                placeInfo.wifi.addAll(actual)
                log("  @ ${placeInfo}")
            }
        }

        log("  wifies: ${viewModel.wifies.value?.size}")
        log("  places: ${viewModel.places.value?.size}")

        // Setting the count last marks the view model as loaded, which the loaded check near the
        // top of onCreate relies on.
        viewModel.initPlacesCount.value = viewModel.places.value?.size
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            log("menu: home")
            // The destination is captured before popping, because popBackStack changes it.
            val last = getNavController().currentDestination
            // The activity finishes when there was nothing to pop or the screen just left was the
            // places list; otherwise up only navigates back, and in either case the item is still
            // passed to super.
            if (!getNavController().popBackStack()
                || last != null && last.id == R.id.nav_places_list) {
                log("finish")
                this.finish()
            }
        }

        return super.onOptionsItemSelected(menuItem)
    }
}
