package ru.ixsarix.rosnavi_monitor

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.ixsarix.rosnavi_monitor.ui.filters.FiltersActivity
import ru.ixsarix.rosnavi_monitor.ui.places.PlacesActivity

class PlacesFiltersTest : TrackerTestBase() {
  fun places() = first(R.id.menu_obj_places, R.string.obj_places_no_data, PlacesActivity::class.java)
  fun filters() = first(R.id.menu_obj_filters, R.string.obj_filters_no_data, FiltersActivity::class.java)

  fun placesItem(a: Activity, id: Int) = toolbarItem(a, id, R.id.places_toolbar)

  /** A tap on the map at that point, as a person's finger gives it. */
  fun tapMap(map: MapView, p: GeoPoint) {
    val pt = map.projection.toPixels(p, null)
    val t = SystemClock.uptimeMillis()
    map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt.x.toFloat(), pt.y.toFloat(), 0))
    map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pt.x.toFloat(), pt.y.toFloat(), 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    settle()
  }

  @Test fun placesListedAfterGet() {
    main = startMain().get()
    menu(R.id.menu_obj_places)
    waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
    button(AlertDialog.BUTTON_NEGATIVE)
    var pl = opened(PlacesActivity::class.java)
    assertEquals(emptyList<List<String>>(), rows(pl, R.id.places_list))
    pl.back()
    assertTrue(pl.isFinishing)
    pl = places()
    assertEquals("Car", pl.v<Toolbar>(R.id.places_toolbar).subtitle)
    assertEquals(listOf(listOf("Garage", "GarageNet")), rows(pl, R.id.places_list))
  }

  @Test fun editPlaceRefusesAndSaves() {
    val pl = places()
    row(pl, R.id.places_list, "Garage").performClick()
    settle()
    val name = pl.v<EditText>(R.id.name_text)
    assertEquals("Garage", name.text.toString())
    name.setText("")
    placesItem(pl, R.id.edit_place_save)
    assertEquals(pl.getString(R.string.place_empty_name), pl.v<TextView>(R.id.name_error).text.toString())
    name.setText("Home")
    row(pl, R.id.place_wifi, "GarageNet").performClick()
    settle()
    assertEquals(listOf(listOf("GarageNet")), rows(pl, R.id.known_wifi))
    placesItem(pl, R.id.edit_place_save)
    assertEquals(pl.getString(R.string.place_wifi_empty), pl.v<TextView>(R.id.wifi_error).text.toString())
    row(pl, R.id.known_wifi, "GarageNet").performClick()
    settle()
    placesItem(pl, R.id.edit_place_save)
    assertEquals(listOf(listOf("Home", "GarageNet")), rows(pl, R.id.places_list))
    placesItem(pl, R.id.places_menu_append)
    pl.v<EditText>(R.id.name_text).setText("Home")
    row(pl, R.id.known_wifi, "GarageNet").performClick()
    settle()
    placesItem(pl, R.id.edit_place_save)
    assertEquals(pl.getString(R.string.place_name_exist, "Home"), pl.v<TextView>(R.id.name_error).text.toString())
    pl.v<EditText>(R.id.name_text).setText("Work")
    placesItem(pl, R.id.edit_place_save)
    assertEquals(listOf(listOf("Home", "GarageNet"), listOf("Work", "GarageNet")), rows(pl, R.id.places_list))
    row(pl, R.id.places_list, "Work").performClick()
    settle()
    placesItem(pl, R.id.edit_place_delete)
    button(AlertDialog.BUTTON_POSITIVE)
    assertEquals(listOf(listOf("Home", "GarageNet")), rows(pl, R.id.places_list))
  }

  @Test fun deleteRenamedPlace() {
    val pl = places()
    placesItem(pl, R.id.places_menu_append)
    pl.v<EditText>(R.id.name_text).setText("Home")
    row(pl, R.id.known_wifi, "GarageNet").performClick()
    settle()
    placesItem(pl, R.id.edit_place_save)
    // The place being edited goes, not the other one that has the name typed
    row(pl, R.id.places_list, "Garage").performClick()
    settle()
    pl.v<EditText>(R.id.name_text).setText("Home")
    placesItem(pl, R.id.edit_place_delete)
    button(AlertDialog.BUTTON_POSITIVE)
    assertEquals(listOf(listOf("Home", "GarageNet")), rows(pl, R.id.places_list))
  }

  @Test fun placeMapOffersWifiAround() {
    val pl = places()
    // No network for map tiles: the test reaches no outside host
    shadowOf(pl.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    row(pl, R.id.places_list, "Garage").performClick()
    settle()
    placesItem(pl, R.id.edit_place_map)
    val map = pl.v<MapView>(R.id.map)
    tapMap(map, GeoPoint(55.7512, 37.6184))
    waitFor { shows(pl, pl.getString(R.string.place_wifi_not_found)) }
    tapMap(map, GeoPoint(55.7524, 37.6159))
    waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
    assertEquals("GarageNet\nCafeFree\n", message())
    button(AlertDialog.BUTTON_POSITIVE)
    assertEquals(listOf(listOf("CafeFree")), rows(pl, R.id.known_wifi))
    assertEquals(listOf(listOf("GarageNet")), rows(pl, R.id.place_wifi))
  }

  @Test fun savePlacesAndGetAgain() {
    var pl = places()
    row(pl, R.id.places_list, "Garage").performClick()
    settle()
    pl.v<EditText>(R.id.name_text).setText("Home garage")
    placesItem(pl, R.id.edit_place_save)
    pl = recreated() // a rotation keeps the edit that is not sent yet
    placesItem(pl, R.id.places_menu_save_all)
    assertEquals("set places place0={\"id\":1,\"name\":\"Home%20garage\",\"wifi\":[{\"ssid\":\"GarageNet\",\"bssid\":\"aa:bb:cc:00:00:01\"}]}",
      result(pl))
    pl = getAgain("places", R.id.menu_obj_places, PlacesActivity::class.java)
    assertEquals(listOf(listOf("Home garage", "GarageNet")), rows(pl, R.id.places_list))
  }

  @Test fun placesFromCommandsScreen() {
    request(R.id.menu_obj_places, R.string.obj_places_no_data)
    val pl = fromCommands("get places", PlacesActivity::class.java)
    row(pl, R.id.places_list, "Garage").performClick()
    settle()
    pl.v<EditText>(R.id.name_text).setText("Home garage")
    placesItem(pl, R.id.edit_place_save)
    placesItem(pl, R.id.places_menu_save_all)
    assertTrue(result(pl).startsWith("set places place0={\"id\":1,\"name\":\"Home%20garage\""))
  }

  @Test fun editOneFilter() {
    val fl = filters()
    assertEquals(listOf(listOf("Forward short numbers by e-mail", "Short number", "Forward -> E-mail")), rows(fl, R.id.filters_list))
    row(fl, R.id.filters_list, "Short number").performClick()
    settle()
    fl.tap(R.id.note_layout)
    dialog().findViewById<EditText>(R.id.editor)!!.setText("Short numbers")
    button(AlertDialog.BUTTON_POSITIVE)
    fl.tap(R.id.add_condition_button)
    dialog().findViewById<Spinner>(R.id.type)!!.setSelection(2)
    dialog().findViewById<EditText>(R.id.arg)!!.setText("code")
    button(AlertDialog.BUTTON_POSITIVE)
    assertEquals(listOf(listOf("Short number"), listOf("Template: code")), rows(fl, R.id.conditions_list))
    row(fl, R.id.conditions_list, "Short number").performClick()
    button(AlertDialog.BUTTON_NEUTRAL)
    row(fl, R.id.actions_list, "Forward").performClick()
    button(AlertDialog.BUTTON_NEUTRAL)
    toolbarItem(fl, R.id.filter_menu_save_filter)
    assertTrue(shows(fl, fl.getString(R.string.no_actions)))
    fl.tap(R.id.add_action_button)
    dialog().findViewById<Spinner>(R.id.arg)!!.setSelection(1)
    button(AlertDialog.BUTTON_POSITIVE)
    toolbarItem(fl, R.id.filter_menu_save_filter)
    assertEquals(listOf(listOf("Short numbers", "Template: code", "Delete: Chat")), rows(fl, R.id.filters_list))
    assertEquals(R.drawable.led_red, led(row(fl, R.id.filters_list, "Chat").findViewById(R.id.actions), 2))
  }

  @Test fun popupDeleteNewFilterAndSave() {
    var fl = filters()
    row(fl, R.id.filters_list, "E-mail").performLongClick()
    settle()
    val popup = shadowOf(fl.application).latestPopupWindow.contentView.let { v ->
      if (v is ListView) v else (v as ViewGroup).getChildAt(0) as ListView }
    popup.performItemClick(null, 0, 0)
    settle()
    button(AlertDialog.BUTTON_POSITIVE)
    // A rotation keeps the unsaved deletion.
    fl = recreated()
    assertEquals(emptyList<List<String>>(), rows(fl, R.id.filters_list))
    assertTrue(fl.v<Toolbar>(R.id.toolbar).menu.findItem(R.id.filter_menu_save_filter).isVisible)
    toolbarItem(fl, R.id.filter_menu_new_filter)
    fl.tap(R.id.add_condition_button)
    button(AlertDialog.BUTTON_POSITIVE)
    fl.tap(R.id.add_action_button)
    button(AlertDialog.BUTTON_POSITIVE)
    toolbarItem(fl, R.id.filter_menu_save_filter)
    assertEquals(listOf(listOf("Short number", "Delete: Message")), rows(fl, R.id.filters_list))
    toolbarItem(fl, R.id.filter_menu_save_filter)
    val sent = result(fl).split(" ")
    assertEquals(listOf("set", "filters", "filter0"), sent.take(2) + sent.drop(2).map { it.substringBefore("=") })
    fl = getAgain("filters", R.id.menu_obj_filters, FiltersActivity::class.java)
    assertEquals(listOf(listOf("Short number", "Delete: Message")), rows(fl, R.id.filters_list))
  }
}
