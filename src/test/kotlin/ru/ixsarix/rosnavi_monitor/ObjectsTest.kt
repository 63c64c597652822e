package ru.ixsarix.rosnavi_monitor

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListPopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.ixsarix.rosnavi_monitor.data.ObjectInfo
import ru.ixsarix.rosnavi_monitor.ui.config.TrackerConstants

/** Helpers of the object screens' tests (ObjectsTest, CreateObjectPhotoTest). */
abstract class ObjectsTestBase : AppTestBase() {
  fun list(a: MainActivity): RecyclerView = a.findViewById(R.id.obj_list)

  fun row(rv: RecyclerView, text: String): View =
    (0 until rv.childCount).map { rv.getChildAt(it) }.first { text in texts(it) }

  /** A tap as a finger gives it: down and up on the row's middle. */
  fun tap(rv: RecyclerView, v: View) {
    val t = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
      rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.left + v.width / 2f, v.top + v.height / 2f, 0))
    settle()
  }

  /** Pull to refresh: the listener a swipe down calls. */
  fun pull(srl: SwipeRefreshLayout) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
    .apply { isAccessible = true }.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

  /** A real PNG file of the given size. */
  fun png(w: Int, h: Int): File = File.createTempFile("img", ".png").also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", it) }

  fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
}

class ObjectsTest : ObjectsTestBase() {

  private fun shown(a: MainActivity, text: String) = settle().let { text in texts(a.window.decorView) }

  private fun open(name: String, menuId: Int): MainActivity {
    val a = startMain().get()
    tap(list(a), row(list(a), name))
    shadowOf(a).clickMenuItem(menuId)
    settle()
    return a
  }

  /** Moves the clock on 100 ms at a time, running what falls due, until done() holds. */
  private fun until(done: () -> Boolean) = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

  @Test
  fun objectListShowsObjectsRefreshesSelectsAndCopies() {
    val a = startMain().get()
    val rv = list(a)
    assertEquals(3, rv.adapter!!.itemCount)
    assertTrue(texts(row(rv, "Car")).containsAll(listOf("Car", "76%")))
    // no object selected yet: an object item says so and stays on the list
    shadowOf(a).clickMenuItem(R.id.menu_obj_info)
    assertTrue(shown(a, a.getString(R.string.object_uid_need)))
    assertEquals(R.id.nav_obj_list, a.navController.currentDestination!!.id)
    // pull to refresh asks the server again and shows an object added there meanwhile
    code { client.createObject(ObjectInfo(0, id = "akwt-0009", name = "Boat"), it) }
    client.objectList.removeIf { it.name == "Boat" }
    pull(a.findViewById(R.id.obj_list_root))
    waitFor { client.objectList.any { it.name == "Boat" } }
    settle()
    assertEquals(4, rv.adapter!!.itemCount)
    tap(rv, row(rv, "Phone"))
    assertEquals("Phone", a.supportActionBar!!.subtitle)
    assertTrue(row(rv, "Phone").isActivated)
    row(rv, "Watch").performLongClick()
    val clip = a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
    assertTrue(clip.startsWith("ObjectInfo{uid:103"))
    assertTrue(shown(a, a.getString(R.string.object_info_copied)))
  }

  @Test
  fun infoShowsFieldsAndSensorsFoldsAndCopiesAValue() {
    val a = open("Car", R.id.menu_obj_info)
    assertEquals(R.id.nav_obj_info, a.navController.currentDestination!!.id)
    val info = a.findViewById<RecyclerView>(R.id.info_list)
    assertTrue(texts(info).containsAll(listOf("101 / akwt-0001", "Car", "akwt / AKWT tracker")))
    val sensors = a.findViewById<RecyclerView>(R.id.sensor_list)
    assertTrue(texts(sensors).containsAll(listOf("Temperature, C", "21.5")))
    val open = sensors.layoutParams.height
    a.findViewById<View>(R.id.sensor_title).performClick()
    settle()
    assertTrue(sensors.layoutParams.height != open)
    row(info, "akwt / AKWT tracker").performLongClick()
    assertEquals("akwt / AKWT tracker", a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
  }

  @Test
  fun commandsAreSentLoggedAndViewedAndTheMapOpensTheObject() {
    val a = open("Car", R.id.menu_obj_cmd)
    val log = a.findViewById<RecyclerView>(R.id.cmd_list)
    fun send(cmd: String) {
      a.findViewById<EditText>(R.id.cmd_editor).setText(cmd)
      a.findViewById<View>(R.id.send_cmd_button).performClick()
      settle()
    }
    send("lock 30")
    send("set config tracking_period=60")
    assertTrue(shown(a, a.getString(R.string.success)))
    until { "set config tracking_period=60" in texts(log) }
    send("get stat")
    until { "get stat" in texts(log) }
    server.answer("get stat", "text/csv", "a;b".toByteArray())
    pull(a.findViewById(R.id.cmd_list_layout))
    until { "text/csv" in texts(log) }
    assertEquals(listOf("get stat", "set config tracking_period=60", "lock 30"), client.commandLog.map { it.txt })
    row(log, "set config tracking_period=60").findViewById<View>(R.id.view_command).performClick()
    val cmd = shadowOf(a).nextStartedActivity
    assertEquals("text/plain", cmd.type)
    assertEquals("set config\ntracking_period=60", a.contentResolver.openInputStream(cmd.data!!)!!.reader().readText())
    row(log, "get stat").findViewById<View>(R.id.view_response).performClick()
    waitFor { shadowOf(a).peekNextStartedActivity() != null }
    shadowOf(a).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("text/csv", it.type) }
    shadowOf(a).clickMenuItem(R.id.menu_obj_on_map)
    settle()
    val map = a.navController.currentBackStackEntry!!
    assertEquals(R.id.nav_map, map.destination.id)
    assertEquals(101, map.arguments!!.getInt("uid"))
    assertEquals(MapFragment.MapAction.OBJECT.value, map.arguments!!.getInt("action"))
  }

  @Test
  fun theOfferedLockIsSentAndAFailedRefreshStopsTheSpinnerWithItsError() {
    val a = open("Car", R.id.menu_obj_cmd)
    val log = a.findViewById<RecyclerView>(R.id.cmd_list)
    val editor = a.findViewById<AutoCompleteTextView>(R.id.cmd_editor)
    // the user opens the suggestions and taps "lock 30"
    editor.showDropDown()
    assertTrue(editor.isPopupShowing)
    (AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(editor) as ListPopupWindow)
      .performItemClick((0 until editor.adapter.count).first { editor.adapter.getItem(it) == "lock 30" })
    assertEquals("lock 30", editor.text.toString())
    a.findViewById<View>(R.id.send_cmd_button).performClick()
    until { "lock 30" in texts(log) }
    // the server is out of reach: the spinner stops and the error shows
    RosnaviApp.getPreferences().edit().putString(TrackerConstants.PREF_API_SERVER, "http://127.0.0.1:1/api").commit()
    val srl = a.findViewById<SwipeRefreshLayout>(R.id.cmd_list_layout)
    srl.isRefreshing = true
    pull(srl)
    until { !srl.isRefreshing && texts(a.window.decorView).any { it.startsWith("Error -1") } }
  }

  @Test
  fun editCancelledLeavesTheObjectAsItWas() {
    val a = open("Car", R.id.menu_obj_edit)
    dialog().let { d ->
      d.findViewById<EditText>(R.id.name_edit)!!.setText("Truck")
      d.findViewById<EditText>(R.id.friends_edit)!!.setText("bob")
      d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
    }
    settle()
    client.objectList.first { it.uid == 101 }.let { assertEquals("Car", it.name); assertEquals("", it.usersList) }
    shadowOf(a).clickMenuItem(R.id.menu_obj_edit)
    settle()
    assertEquals("Car", dialog().findViewById<EditText>(R.id.name_edit)!!.text.toString())
  }

  @Test
  fun editSendsTheChangedNameAndColourAndRefusesAnEmptyName() {
    val a = open("Car", R.id.menu_obj_edit)
    val d = dialog()
    val id = d.findViewById<EditText>(R.id.id_edit)!!
    assertEquals("akwt-0001", id.text.toString())
    assertFalse(id.isEnabled)
    val name = d.findViewById<EditText>(R.id.name_edit)!!
    name.setText("")
    d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    assertTrue(d.isShowing)
    assertNotNull(name.error)
    name.setText("Truck")
    d.findViewById<View>(R.id.color_view)!!.performClick()
    val swatches = ArrayList<View>()
    dialog().window!!.decorView.findViewsWithText(swatches, "#00FF00", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
    swatches.single().performClick()
    d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    waitFor { "Truck" in texts(list(a)) && !d.isShowing }
    code { client.getObject(101, it) }
    client.objectList.first { it.uid == 101 }.let { assertEquals("Truck", it.name); assertEquals("#00FF00", it.trackColor) }
  }

  @Test
  fun deleteMarksRestoresAndDeletesForGood() {
    val a = open("Watch", R.id.menu_obj_delete)
    val bin = a.getString(R.string.del)
    fun answer(button: Int, done: () -> Boolean) {
      dialog().getButton(button).performClick()
      waitFor(done)
      shadowOf(a).clickMenuItem(R.id.menu_obj_delete)
      settle()
    }
    answer(AlertDialog.BUTTON_POSITIVE) { bin in texts(row(list(a), "Watch")) }
    answer(AlertDialog.BUTTON_NEGATIVE) { bin !in texts(row(list(a), "Watch")) }
    answer(AlertDialog.BUTTON_POSITIVE) { bin in texts(row(list(a), "Watch")) }
    answer(AlertDialog.BUTTON_NEUTRAL) { "Watch" !in texts(list(a)) }
    assertEquals(2, list(a).adapter!!.itemCount)
  }

  @Test
  fun photosOnTheServerAreFetchedAndShownInTheirRows() {
    login()
    code { client.postImage(ObjectInfo(102), png(20, 20), it) }
    val a = startMain().get()
    waitFor { (row(list(a), "Phone").findViewById<ImageView>(R.id.photo_image).drawable as? BitmapDrawable)?.bitmap?.width == 20 }
  }
}
