/*
 * Drives ZonesActivity: the zone list with pull-to-refresh, creating circle and polygon zones,
 * editing and deleting them, and a zone's visit history and its CSV share. Zones are created and
 * read back through client calls, and the screen is reached through MainActivity's drawer. The
 * navigation controller's current destination tells list, editor, map and history apart. Map
 * gestures are replayed as MotionEvents after the overlays are drawn once. The polygon test
 * follows the activity's ZonesViewModel geom value to check each node edit.
 */
package ru.ixsarix.rosnavi_monitor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import java.io.File
import java.time.Duration
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.ixsarix.rosnavi_monitor.data.RosGeoPoint
import ru.ixsarix.rosnavi_monitor.data.ZoneInfo
import ru.ixsarix.rosnavi_monitor.ui.zones.ZonesActivity
import ru.ixsarix.rosnavi_monitor.ui.zones.ZonesViewModel

class ZonesTest : AppTestBase() {
  /** Main, then the drawer's Zones item. */
  private fun openZones(): ZonesActivity {
    val main = startMain().get()
    main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_zones, 0)
    val a = Robolectric.buildActivity(ZonesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    // No network here: the zone map loads no tiles.
    a.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
      // The callbacks are registered recursively, so a map inside a nested fragment is also kept
      // off the network.
      override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, s: Bundle?) { v.findViewById<MapView>(R.id.map)?.setUseDataConnection(false) }
    }, true)
    settle()
    return a
  }

  /**
   * Each zone is a red circle of radius 200 with type_id 1, which the list shows as Circle.
   */
  private fun zone(name: String) = code { c ->
    client.createZone(mapOf("name" to name, "color" to "#FF0000", "type_id" to "1", "geom" to """{"center":[37.6156,55.7522],"radius":200}""")) { a, b, _ -> c(a, b) }
  }
  /**
   * The callback's third value is the zone list; waitFor is given a check on it, and the list is
   * returned once set.
   */
  private fun serverZones(): List<ZoneInfo> { var l: List<ZoneInfo>? = null; client.getZones { _, _, z -> l = z }; waitFor { l != null }; return l!! }
  private fun dest(a: ZonesActivity) = a.getNavController().currentDestination?.id
  /**
   * Fails with a null assertion if the row at i is not laid out.
   */
  private fun row(a: ZonesActivity, i: Int) = a.findViewById<RecyclerView>(R.id.zones_list).findViewHolderForAdapterPosition(i)!!.itemView
  private fun rows(a: ZonesActivity) = texts(a.findViewById(R.id.zones_list))
  private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
  private fun edit(a: ZonesActivity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
  /**
   * Reads the whole window, so snackbar messages are found too.
   */
  private fun snacks(a: ZonesActivity) = texts(a.window.decorView)

  /** Saves from the menu and waits for the list to come back. */
  private fun save(a: ZonesActivity) {
    shadowOf(a).clickMenuItem(R.id.menu_zone_save)
    waitFor { dest(a) == R.id.nav_zones_list }
    settle()
  }

  /**
   * Pulls the list down; Robolectric never ends the spinner's view animation, which is what calls
   * the refresh listener, so the listener is called as that end would.
   */
  private fun pull(v: SwipeRefreshLayout) {
    // All four events share one down time, as one gesture must.
    val t = SystemClock.uptimeMillis()
    // The finger goes down at y 10 and is dragged to 600, far past the distance that starts a
    // refresh, then lifted there.
    listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)
      .forEach { (act, y) -> v.dispatchTouchEvent(MotionEvent.obtain(t, t, act, 50f, y, 0)) }
    assertTrue(v.isRefreshing)
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(v) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
  }

  @Test fun listRefreshAndOpen() {
    login()
    zone("Home")
    val a = openZones()
    // Each zone gives two texts, its name and its type line, so one zone is two entries.
    assertEquals(listOf("Home", "Circle"), rows(a))
    // The zone colour #FF0000 tints the row icon as a red SRC_ATOP filter.
    assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), row(a, 0).findViewById<ImageView>(R.id.icon).colorFilter)
    zone("Work")
    pull(a.findViewById(R.id.zones_swipe))
    // Four texts mean both zones are listed after the refresh.
    waitFor { rows(a).size == 4 }
    row(a, 1).performClick()
    settle()
    assertEquals(R.id.nav_edit_zone, dest(a))
    assertEquals("Work", a.findViewById<EditText>(R.id.name).text.toString())
    a.onBackPressedDispatcher.onBackPressed()
    settle()
    // A long press on a row opens the zone map instead of the editor.
    row(a, 0).performLongClick()
    settle()
    assertEquals(R.id.nav_zone_map, dest(a))
  }

  @Test fun createCircleZone() {
    login()
    val a = openZones()
    shadowOf(a).clickMenuItem(R.id.zones_menu_append)
    settle()
    edit(a, R.id.name, "")
    shadowOf(a).clickMenuItem(R.id.menu_zone_save)
    // An empty name goes to the server, whose 400 error is shown while the editor stays open.
    waitFor { "Error 400: " in snacks(a) }
    assertEquals(R.id.nav_edit_zone, dest(a))
    edit(a, R.id.name, "Yard")
    a.findViewById<View>(R.id.name_layout).findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
    val swatches = ArrayList<View>()
    // The colour dialog's swatches are found by their content description.
    ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(swatches, "#00FF00", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
    swatches.single().performClick()
    edit(a, R.id.desc, "Near")
    edit(a, R.id.center_lat, "55.75")
    edit(a, R.id.center_lon, "37.61")
    edit(a, R.id.radius, "300")
    save(a)
    // The description is added to the type line, giving Circle: Near.
    assertEquals(listOf("Yard", "Circle: Near"), rows(a))
    val z = serverZones().single()
    assertEquals(listOf("#00FF00", 55.75, 37.61, 300.0), listOf(z.color, z.geom.center.lat, z.geom.center.lon, z.geom.radius))
  }

  @Test fun editAndDeleteZone() {
    login()
    zone("Home")
    val a = openZones()
    row(a, 0).performClick()
    // Six hundred milliseconds let the editor finish filling before the fields are overwritten.
    idle(600)
    edit(a, R.id.name, "Home 2")
    edit(a, R.id.radius, "500")
    save(a)
    assertEquals(listOf("Home 2", "Circle"), rows(a))
    assertEquals(500.0, serverZones().single().geom.radius, 0.0)
    row(a, 0).performClick()
    settle()
    shadowOf(a).clickMenuItem(R.id.menu_zone_delete)
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    waitFor { dest(a) == R.id.nav_zones_list }
    settle()
    assertEquals(emptyList<String>(), rows(a))
    assertTrue(serverZones().isEmpty())
  }

  /** A finger on the map at p: a tap, or a long press dragged to [to]. */
  private fun touch(map: MapView, p: Point, to: Point? = null) {
    // Robolectric draws no views: the overlays are drawn so the markers know where they are.
    map.overlayManager.onDraw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)), map)
    val t = SystemClock.uptimeMillis()
    // Each event carries the shared down time and the current uptime, so the held time counts as a
    // long press.
    fun ev(act: Int, q: Point) = map.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), act, q.x.toFloat(), q.y.toFloat(), 0))
    ev(MotionEvent.ACTION_DOWN, p)
    // Waiting 600 ms before moving turns the touch into a long press and drag rather than a tap.
    if (to != null) { idle(600); ev(MotionEvent.ACTION_MOVE, to) }
    ev(MotionEvent.ACTION_UP, to ?: p)
    // The idle lets the gesture's delayed handling finish before geom is read.
    idle(400)
  }

  @Test fun createPolygonOnMap() {
    login()
    val a = openZones()
    // A provider on the activity returns the activity's ZonesViewModel instance, so geom shows the
    // edits made in its fragments.
    val geom = ViewModelProvider(a)[ZonesViewModel::class.java].geom
    shadowOf(a).clickMenuItem(R.id.zones_menu_append)
    settle()
    edit(a, R.id.name, "Field")
    // Type index 1 is the polygon type, listed later as Polygon.
    a.findViewById<Spinner>(R.id.type).setSelection(1)
    settle()
    shadowOf(a).clickMenuItem(R.id.menu_zone_map)
    settle()
    val map = a.findViewById<MapView>(R.id.map)
    fun px(g: RosGeoPoint) = map.projection.toPixels(GeoPoint(g.lat, g.lon), null)
    // The point under the given pixel must lie within 0.01 m of g.
    fun at(x: Int, y: Int, g: RosGeoPoint) = assertEquals(0.0, (map.projection.fromPixels(x, y) as GeoPoint).distanceToAsDouble(GeoPoint(g.lat, g.lon)), 0.01)
    shadowOf(a).clickMenuItem(R.id.menu_zone_place)
    // In placing mode a tap at three quarters of the width moves the zone centre there.
    touch(map, Point(map.width * 3 / 4, map.height / 2))
    at(map.width * 3 / 4, map.height / 2, geom.value!!.center)
    shadowOf(a).clickMenuItem(R.id.menu_zone_append_node)
    touch(map, Point(map.width / 2, map.height / 2))
    // After one node is appended at the map centre, the polygon has 5 nodes.
    assertEquals(5, geom.value!!.nodes.size)
    shadowOf(a).clickMenuItem(R.id.menu_zone_delete_node)
    // Deleting the node under its own pixel leaves 4.
    touch(map, px(geom.value!!.nodes[0]))
    assertEquals(4, geom.value!!.nodes.size)
    val n = px(geom.value!!.nodes[1])
    // Dragging node 1 by 30 px each way moves it to the point under the new pixel.
    touch(map, n, Point(n.x + 30, n.y + 30))
    at(n.x + 30, n.y + 30, geom.value!!.nodes[1])
    val json = geom.value!!.toJsonString()
    // Geometry and node texts are taken before saving to compare with the reloaded zone.
    val nodes = geom.value!!.nodes.map { a.getString(R.string.node_lat_lon, it.lat, it.lon) }
    save(a)
    assertEquals(listOf("Field", "Polygon"), rows(a))
    assertEquals(json, serverZones().single().geom.toJsonString())
    // opened again from the list: its type and nodes; a new name keeps the geometry
    row(a, 0).performClick()
    idle(600)
    assertEquals(listOf("Polygon"), texts(a.findViewById(R.id.type)))
    assertEquals(nodes, texts(a.findViewById(R.id.nodes)))
    edit(a, R.id.name, "Meadow")
    save(a)
    // Renaming must keep the same geometry JSON on the server.
    serverZones().single().let { assertEquals(listOf("Meadow", json), listOf(it.name, it.geom.toJsonString())) }
  }

  /** A zone's history for a period with visits, picked in the track dialog. */
  private fun history(): ZonesActivity {
    login()
    zone("Home")
    val a = openZones()
    row(a, 0).performClick()
    settle()
    // The dialog's id_edit and name_edit fields take the start and end dates in day.month.year
    // form.
    period(a, R.id.menu_zone_history, "01.05.2024", "03.05.2024")
    waitFor { dest(a) == R.id.nav_zone_history }
    settle()
    return a
  }

  private fun period(a: ZonesActivity, item: Int, from: String, to: String) {
    shadowOf(a).clickMenuItem(item)
    settle()
    val d = ShadowDialog.getLatestDialog() as AlertDialog
    d.findViewById<EditText>(R.id.id_edit)!!.setText(from)
    d.findViewById<EditText>(R.id.name_edit)!!.setText(to)
    d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    settle()
  }

  @Test fun historyOfVisits() {
    val a = history()
    val list = a.findViewById<RecyclerView>(R.id.history_list)
    // Both objects made one visit to Home in that period.
    assertEquals(listOf("Car", "Visits: 1", "Phone", "Visits: 1"), texts(list))
    list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    settle()
    // Expanding Car shows a visit of 5 minutes with 2 points.
    assertTrue(texts(list)[2].endsWith(", 5 min") && texts(list)[3] == "Points: 2")
    list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
    settle()
    assertTrue("gps \u231655.7522,37.6156 \u00B15" in texts(list))
    // The same period a year earlier has no visits, which is reported as No data.
    period(a, R.id.zone_menu_history, "01.05.2023", "03.05.2023")
    waitFor { "No data" in snacks(a) }
  }

  @Test fun shareHistory() {
    val a = history()
    shadowOf(a).clickMenuItem(R.id.zone_menu_share)
    val chooser = shadowOf(a).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    val uri = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.single()
    // The shared zip is found in trackDir by the URI's last path segment.
    val zip = File(RosnaviApp.trackDir, uri.lastPathSegment!!)
    val csv = ZipFile(zip).use { z -> z.getInputStream(z.entries().nextElement()).reader().readLines() }
    // The header begins with a byte order mark; only the first and third fields are compared,
    // object name and minutes.
    assertEquals(listOf("\uFEFFobject;duration_min", "Car;5", "Phone;0"), csv.map { it.split(";").let { f -> "${f[0]};${f[2]}" } })
    // A file where the folder should be: the share says why it failed.
    RosnaviApp.trackDir.deleteRecursively() && RosnaviApp.trackDir.createNewFile()
    shadowOf(a).clickMenuItem(R.id.zone_menu_share)
    settle()
    // Writing the zip fails because trackDir is now a file, and the snackbar names the
    // FileNotFoundException.
    assertTrue(snacks(a).any { it.startsWith("Error FileNotFoundException: ") })
  }
}
