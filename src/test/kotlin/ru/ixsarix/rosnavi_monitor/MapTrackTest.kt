package ru.ixsarix.rosnavi_monitor

import android.app.DatePickerDialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.zip.ZipFile
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.ixsarix.rosnavi_monitor.stubs.ApiServerStub
import ru.ixsarix.rosnavi_monitor.ui.config.TrackerConstants

/** Map and tracks from the app's start: Car 101 selected in the list, then its menu. */
class MapTrackTest : AppTestBase() {
  lateinit var activity: MainActivity
  private val map get() = activity.findViewById<MapView>(R.id.map)
  private val list get() = activity.findViewById<RecyclerView>(R.id.list)
  private fun markers() = map.overlays.filterIsInstance<Marker>()
  private fun shown() = texts(activity.window.decorView)

  // osmdroid fetches no tiles while no network is up
  @Before fun offline() = shadowOf(RosnaviApp.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

  private fun startWithCar() = startMain().also {
    activity = it.get()
    activity.findViewById<RecyclerView>(R.id.obj_list).findViewHolderForAdapterPosition(
      client.objectList.indexOfFirst { it.uid == 101 })!!.itemView.performClick()
    settle()
  }

  /** Lets 600 ms pass on the main looper while the client's answers come in. */
  private fun later() = repeat(6) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); settle() }

  private fun menu(id: Int) { shadowOf(activity).clickMenuItem(id); later() }

  private fun pickDate(dialog: AlertDialog, id: Int, day: Int) {
    dialog.findViewById<EditText>(id)!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 4, day); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
  }

  /** The track dialog opened by the menu item, with the period picked as 30.04.2024 .. 01.05.2024, OK'd. */
  private fun requestTrack(item: Int, doNotMarkup: Boolean = false) {
    menu(item)
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    pickDate(dialog, R.id.id_edit, 0)
    pickDate(dialog, R.id.name_edit, 1)
    dialog.findViewById<CheckBox>(R.id.do_not_markup_checkbox)!!.isChecked = doNotMarkup
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    later()
  }

  /** The stand-in's data with Car driving on after 10:15 (moving points without osm id): parked at 10:15-10:25, again at 10:40-10:50. */
  private fun serveParkedCar() {
    server.stop()
    val data = JSONObject(File("stubs/data/demo.json").readText())
    val track = data.getJSONArray("objects").getJSONObject(0).getJSONArray("track")
    listOf(20 to 0.0, 25 to 0.0, 30 to 0.01, 35 to 0.02, 40 to 0.03, 45 to 0.03, 50 to 0.03).forEach { (m, d) ->
      val t = "2024-05-01T10:$m:00Z"
      track.put(JSONObject(track.getJSONObject(3).toString()).put("sys_dt", t).put("obj_dt", t).put("gps_dt", t)
        .put("lat", 55.7512 + d).put("speed", if (m in 30..35) 30 else 0).put("osm_id", if (m in 30..35) "" else "W1004"))
    }
    server = ApiServerStub(data)
    RosnaviApp.getPreferences().edit().putString(TrackerConstants.PREF_API_SERVER, server.url).commit()
  }

  @Test
  fun onMapShowsTheObjectWithItsBubbleAndClearEmptiesTheMap() {
    startWithCar()
    menu(R.id.menu_obj_on_map)
    val car = markers().single()
    assertEquals(55.7512 to 37.6184, car.position.latitude to car.position.longitude)
    car.showInfoWindow()
    val bubble = texts(car.infoWindow.view)
    assertEquals("Car", bubble[0])
    assertTrue(bubble[1], bubble[1].contains("Battery: 76%") && bubble[1].contains("55.7512"))
    activity.findViewById<View>(R.id.map_clear).performClick()
    assertTrue(map.overlays.isEmpty())
  }

  @Test
  fun previousWeekRunsFromMondayToSundayWhereWeeksStartOnSunday() {
    startWithCar()
    menu(R.id.menu_request_track)
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    val locale = Locale.getDefault()
    try {
      Locale.setDefault(Locale.US)
      dialog.findViewById<TextView>(R.id.pre_week_button)!!.performClick()
    } finally { Locale.setDefault(locale) }
    val (from, to) = listOf(R.id.id_edit, R.id.name_edit).map { SimpleDateFormat("dd.MM.yyyy").parse(dialog.findViewById<EditText>(it)!!.text.toString())!! }
    assertEquals(Calendar.MONDAY, Calendar.getInstance().apply { time = from }.get(Calendar.DAY_OF_WEEK))
    assertEquals(6 * 86400000.0, (to.time - from.time).toDouble(), 3600000.0)
  }

  @Test
  fun requestedPeriodIsRememberedAndMarkupDecidesTheParkingMarks() {
    serveParkedCar()
    startWithCar()
    menu(R.id.menu_request_track)
    var dialog = ShadowDialog.getLatestDialog() as AlertDialog
    dialog.findViewById<TextView>(R.id.yesterday_button)!!.performClick()
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    later()
    assertTrue(shown().contains("No track data"))
    val yesterday = SimpleDateFormat("dd.MM.yyyy").format(Date(System.currentTimeMillis() - 86400000))
    menu(R.id.menu_request_track)
    dialog = ShadowDialog.getLatestDialog() as AlertDialog
    assertEquals(yesterday, dialog.findViewById<EditText>(R.id.id_edit)!!.text.toString())
    dialog.dismiss()

    requestTrack(R.id.menu_request_track)
    assertEquals(listOf("Parking", "Parking"), markers().mapNotNull { Regex("Parking").find(it.snippet)?.value })
    assertEquals(7, markers().size)
    requestTrack(R.id.menu_request_track, doNotMarkup = true)
    assertEquals(11, markers().size)
    assertTrue(markers().none { it.snippet.contains("Parking") })
    map.overlays.filterIsInstance<Polyline>().single().infoWindow.view.findViewById<View>(R.id.bubble_info_button).performClick()
    later()
    assertEquals(11, list.adapter!!.itemCount)
  }

  @Test
  fun trackInfoListsEachModeTotalsItAndCopiesThePointShown() {
    serveParkedCar()
    startWithCar()
    requestTrack(R.id.menu_track_info)
    assertEquals(11, list.adapter!!.itemCount)
    menu(R.id.track_info_address)
    val rows = (list.adapter as TrackInfoFragment.TrackInfoAdapter).list!!
    assertEquals(5, rows.size)
    assertTrue(texts(list).contains("Red Square, 1, Moscow"))
    list.scrollToPosition(4); settle()
    list.findViewHolderForAdapterPosition(4)!!.itemView.performLongClick()
    val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
    assertEquals(rows[4].toString(), clip)
    menu(R.id.track_info_totals)
    val totals = activity.findViewById<TextView>(R.id.totals).text
    assertTrue(totals.toString(), totals.contains("points: 5") && totals.contains("parking: 2"))
    menu(R.id.track_info_places)
    assertTrue(shown().contains("No data: request the track with sensors"))
  }

  @Test
  fun shareTrackOffersTheZippedCsvToTheUsersMail() {
    startWithCar()
    requestTrack(R.id.menu_track_info)
    val csv = File(RosnaviApp.trackDir, "track_Car_2024_05_01.csv").apply { mkdirs() }
    menu(R.id.track_info_share)
    assertTrue(shown().any { it.startsWith("Error FileNotFoundException: ") })
    csv.delete()
    menu(R.id.track_info_share)
    val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    assertEquals("demo@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    val uri = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.single()
    assertEquals("content://ru.ixsarix.rosnavi_monitor.provider", "${uri.scheme}://${uri.authority}")
    ZipFile(File(RosnaviApp.trackDir, uri.lastPathSegment!!)).use { z ->
      assertEquals(5, z.getInputStream(z.getEntry(csv.name)).reader().readLines().size)
    }
  }

  @Test
  fun addressesLookedUpShowInTheBubbleAndAreKeptForTheNextStart() {
    val ctl = startWithCar()
    requestTrack(R.id.menu_request_track)
    assertTrue(markers().first().snippet.contains("Address: Red Square, 1, Moscow"))
    ctl.pause()
    RosnaviApp.app.onCreate()
    assertEquals("Ilyinka St, 9, Moscow", RosnaviApp.addressCache["W1004"])
  }
}
