/*
 * Drives TrapsActivity for object 101: listing, creating, editing, deleting and retyping traps,
 * and leaving the editor before the server answers. Traps and zones are set up with client calls
 * wrapped in AppTestBase's code helper. The screen is reached through MainActivity's object list
 * and menu, and results are checked both in the list rows and by reading the traps back with
 * client.getTraps. The navigation controller's current destination tells the list from the editor,
 * and tests wait on it after each save or delete.
 */
package ru.ixsarix.rosnavi_monitor

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.ixsarix.rosnavi_monitor.data.TrapInfo
import ru.ixsarix.rosnavi_monitor.ui.traps.TrapsActivity

class TrapsTest : AppTestBase() {
  /** Main with an object selected by a tap in its list, then the Traps menu item. */
  private fun openTraps(): TrapsActivity {
    val main = startMain().get()
    // Finding the row by item id 101 relies on the list's stable ids; the tap selects that object
    // for the Traps menu item.
    main.findViewById<RecyclerView>(R.id.obj_list).findViewHolderForItemId(101)!!.itemView.performClick()
    settle()
    shadowOf(main).clickMenuItem(R.id.menu_obj_traps)
    return Robolectric.buildActivity(TrapsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get().also { settle() }
  }

  /**
   * Adds obj_id 101 to the given fields and passes the callback's first two values to code's
   * continuation.
   */
  private fun trap(fields: Map<String, String>) = code { c -> client.createTrap(fields + ("obj_id" to "101")) { a, b, _ -> c(a, b) } }
  /**
   * The callback's third value is the trap list; waitFor is given a check on it, and the result is
   * read back once it is set.
   */
  private fun serverTraps(): List<TrapInfo> { var l: List<TrapInfo>? = null; client.getTraps(101) { _, _, t -> l = t }; waitFor { l != null }; return l!! }
  private fun dest(a: TrapsActivity) = a.getNavController().currentDestination?.id
  private fun rows(a: Activity) = texts(a.findViewById(R.id.traps_list))
  private fun <T : View> Activity.v(id: Int) = findViewById<T>(id)

  /** Taps the trap's row, then lets the editor's fill lock run out. */
  private fun openRow(a: TrapsActivity) {
    a.findViewById<RecyclerView>(R.id.traps_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    // Six hundred milliseconds of clock let the editor's fill lock expire before fields are
    // changed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
  }

  @Test fun openShowsObjectTraps() {
    val main = startMain().get()
    shadowOf(main).clickMenuItem(R.id.menu_obj_traps)
    // With no object picked, the Traps item starts no activity.
    assertNull(shadowOf(main).nextStartedActivity)
    // The trap is created after the first MainActivity so it already exists when the screen opened
    // next loads its list.
    trap(mapOf("target_type_id" to "5", "condition_id" to "1", "value" to "90"))
    val a = openTraps()
    assertEquals("Car", a.supportActionBar?.subtitle)
    // Target type 5 with condition 1 and value 90 is expected to render as Speed, More than 90.
    assertEquals(listOf("Speed", "More than 90"), rows(a))
  }

  @Test fun createZoneTrap() {
    login()
    code { c -> client.createZone(mapOf("name" to "Home", "type_id" to "1", "geom" to """{"center":[37.6,55.7],"radius":200}""")) { a, b, _ -> c(a, b) } }
    val a = openTraps()
    shadowOf(a).clickMenuItem(R.id.traps_menu_append)
    settle()
    a.v<Spinner>(R.id.target_type_spinner).setSelection(1)
    settle()
    // Switching the target type to index 1 refills the target list, whose first entry becomes
    // Temperature.
    assertEquals("Temperature", a.v<Spinner>(R.id.target_spinner).adapter.getItem(0))
    a.v<Spinner>(R.id.target_type_spinner).setSelection(0)
    settle()
    // Target type index 0, a zone, hides the value field, as zone conditions take no number.
    assertEquals(View.GONE, a.v<View>(R.id.value_layout).visibility)
    // Condition index 1 for a zone trap is saved as ZoneCondition.Exit.
    a.v<Spinner>(R.id.condition_spinner).setSelection(1)
    a.v<CompoundButton>(R.id.is_alarm).performClick()
    a.v<CompoundButton>(R.id.is_email).performClick()
    // The subject field's end icon opens a popup list; its first item puts the {{.object}}
    // template into the subject.
    a.v<View>(R.id.subject_layout).findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
    val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    (popup.contentView as ListView).performItemClick(null, 0, 0)
    a.v<EditText>(R.id.message).setText("Left")
    settle()
    shadowOf(a).clickMenuItem(R.id.edit_trap_save)
    // A successful save returns the navigation to the list.
    waitFor { dest(a) == R.id.nav_traps_list }
    settle()
    assertEquals(listOf("Zone: Home", "Exit"), rows(a))
    val t = serverTraps().single()
    // Condition, both alarm and e-mail switches, subject template and message are all read back
    // from the server.
    assertEquals(listOf(TrapInfo.ZoneCondition.Exit, true, true, "{{.object}}", "Left"), listOf(t.condition, t.isAlarm, t.isEmail, t.subject, t.message))
  }

  @Test fun editTrapValue() {
    login()
    trap(mapOf("target_type_id" to "5", "condition_id" to "1", "value" to "90"))
    val a = openTraps()
    openRow(a)
    // Only the value changes; the row later shows More than 120.
    a.v<EditText>(R.id.value_edit).setText("120")
    shadowOf(a).clickMenuItem(R.id.edit_trap_save)
    waitFor { dest(a) == R.id.nav_traps_list }
    settle()
    assertEquals(listOf("Speed", "More than 120"), rows(a))
    // A new trap's editor stays open after that save.
    shadowOf(a).clickMenuItem(R.id.traps_menu_append)
    settle()
    assertEquals(R.id.nav_edit_trap, dest(a))
  }

  @Test fun deleteTrap() {
    login()
    trap(mapOf("target_type_id" to "4", "condition_id" to "2", "value" to "20"))
    val a = openTraps()
    openRow(a)
    shadowOf(a).clickMenuItem(R.id.edit_trap_delete)
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    waitFor { dest(a) == R.id.nav_traps_list }
    settle()
    assertEquals(emptyList<String>(), rows(a))
    assertTrue(serverTraps().isEmpty())
  }

  /** A sensor trap turned into a zone trap takes the zone that the target list shows. */
  @Test fun changeTargetType() {
    login()
    code { c -> client.createZone(mapOf("name" to "Home", "type_id" to "1", "geom" to """{"center":[37.6,55.7],"radius":200}""")) { a, b, _ -> c(a, b) } }
    // A sensor trap of type 2 with target 1 and limit 30, later retyped to a zone.
    trap(mapOf("target_type_id" to "2", "target_id" to "1", "condition_id" to "1", "value" to "30"))
    val a = openTraps()
    openRow(a)
    // Index 0 makes it a zone trap; the target it saves with is the Home zone in the target list.
    a.v<Spinner>(R.id.target_type_spinner).setSelection(0)
    settle()
    shadowOf(a).clickMenuItem(R.id.edit_trap_save)
    waitFor { dest(a) == R.id.nav_traps_list }
    settle()
    assertEquals("Zone: Home", rows(a).first())
  }

  /** Back pressed before the server answers a save or a delete: the change is made and the app goes on. */
  @Test fun leaveBeforeAnswer() {
    login()
    trap(mapOf("target_type_id" to "5", "condition_id" to "1", "value" to "90"))
    val a = openTraps()
    openRow(a)
    a.v<EditText>(R.id.value_edit).setText("120")
    shadowOf(a).clickMenuItem(R.id.edit_trap_save)
    // Back is pressed right after save, before the answer arrives, yet the server still ends with
    // value 120.
    a.onBackPressedDispatcher.onBackPressed()
    settle()
    assertEquals(R.id.nav_traps_list, dest(a))
    assertEquals("120", serverTraps().single().value)
    openRow(a)
    shadowOf(a).clickMenuItem(R.id.edit_trap_delete)
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    // The same for delete: leaving at once must not stop the trap from being removed.
    a.onBackPressedDispatcher.onBackPressed()
    settle()
    assertTrue(serverTraps().isEmpty())
  }
}
