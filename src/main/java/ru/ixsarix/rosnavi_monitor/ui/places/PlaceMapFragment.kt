/*
 * Shows a map where tapping a point asks the server for Wi-Fi stations near it. After the user
 * confirms, the stations are appended to the shared view model's list and the screen returns to
 * the previous one. onCreateView sets up the map and centers it on the coordinates passed by the
 * place editor. It also installs an overlay that turns single taps into requests. Server results
 * are posted to the handler before any snackbar or dialog is shown.
 */
package ru.ixsarix.rosnavi_monitor.ui.places

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import ru.ixsarix.lib.toVisibility
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.data.RosGeoPoint
import ru.ixsarix.rosnavi_monitor.data.WifiStation
import ru.ixsarix.rosnavi_monitor.databinding.FragmentPlaceMapBinding
import ru.ixsarix.rosnavi_monitor.utils.OsmUtils

class PlaceMapFragment : BasicFragment("Place.Map") {
  private lateinit var binding: FragmentPlaceMapBinding
  private val viewModel: PlacesViewModel by activityViewModels()
  private lateinit var map: MapView

  private var msg = ""
  /**
   * Keeps msg and the banner text in step, and hides the banner whenever the text is empty.
   */
  private fun setMsg(value: String) {
    msg = value
    binding.msg.text = value
    binding.msg.visibility = msg.isNotEmpty().toVisibility()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    log("create view")

    binding = FragmentPlaceMapBinding.inflate(inflater, container, false)

    viewModel.title.value = getString(R.string.places_title)
    // Tapping the banner only hides it; msg keeps its value.
    binding.msg.setOnClickListener { binding.msg.visibility = View.GONE }

    // OSMDroid ('map' is a MapView element in a layout document)
    map = OsmUtils.initMap(ctx, binding.map)
    map.controller.setZoom(16.0)
    // set initial coordinates to the map center (if defined)
    val initialLat: Float? = arguments?.getFloat("initial_lat")
    val initialLon: Float? = arguments?.getFloat("initial_lon")
    if (initialLat != null && initialLon != null) {
      log("initial coordinates: $initialLat,$initialLon")
      map.controller.setCenter(GeoPoint(initialLat.toDouble(), initialLon.toDouble()))
    }

    // This code is used to detect map clicks
    val mapClickOverlay = MapEventsOverlay(object : MapEventsReceiver {
      // Each confirmed tap clears the banner and starts a new request; returning true consumes the
      // event.
      override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean {
        setMsg("")
        log("click: $p")
        // import wifi hotspots from the selected area
        if (p != null) requestWifi(p.latitude, p.longitude)
        return true
      }

      override fun longPressHelper(p: GeoPoint?): Boolean {
        log("long click: $p")
        return true
      }
    })
    map.overlays.add(mapClickOverlay)

    return binding.root
  }

  private fun requestWifi(lat: Double, lon: Double) {
    // Requests a box of plus or minus 0.001 degrees around the tap. A tap at 55.750,37.620 gives
    // corners 55.749,37.619 and 55.751,37.621; the log shows the corner-to-corner distance.
    val p1 = RosGeoPoint(lat-0.001, lon-0.001)
    val p2 = RosGeoPoint(lat+0.001, lon+0.001)
    log("request wifi for area: ${p1.distanceTo(p2)} meters")
    client.getWifi(p1.lat, p1.lon, p2.lat, p2.lon) { code, msg, list ->
      log("  -> $code $msg [${list.size}]")
      handler.post {
        // 200 carries stations, 204 means none were found, and any other code is shown with its
        // message.
        when (code) {
          200 -> processWifi(list)
          204 -> snack(R.string.place_wifi_not_found)
          else -> snack(getString(R.string.error_code_msg, code, msg))
        }
      }
    }
  }

  private fun processWifi(list: List<WifiStation>) {
    // An empty list with code 200 is reported the same way as 204.
    if (list.isEmpty()) {
      snack(R.string.place_wifi_not_found)
      return
    }
    // print what will be loaded to the user
    val b = StringBuilder()
    // Lists at most ten SSIDs, indices 0 to 9. At index 9 it adds how many remain and leaves
    // through the labeled run. With 14 stations, ten names are followed by "+4 ..."; with exactly
    // 10 there is no suffix.
    run loop@{
      list.forEachIndexed { index, wifiStation ->
        b.append(wifiStation.ssid).append("\n")
        if (index >= 9) {
          // count of stations not listed above
          val rest = list.size - index - 1
          if (rest > 0) b.append("+$rest ...")
          return@loop
        }
      }
    }
    AlertDialog.Builder(ctx, R.style.AlertDialog_Theme)
      .setIcon(R.drawable.wifi)
      .setTitle(R.string.place_wifi)
      .setMessage(b.toString())
      // answer YES
      .setPositiveButton(R.string.use) { _, _ ->
        viewModel.wifies.value?.addAll(list)
        // The fetched stations, duplicates included, go into the list held by the shared view
        // model; if that holds null, nothing is added before returning.
        navController.popBackStack()
      }
      // answer NO
      .setNegativeButton(R.string.no) { _, _ -> }
      .show()
  }
}
