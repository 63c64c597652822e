/*
 * TrackerTestBase walks a tracker editor from MainActivity: select the object row, tap the menu
 * item, accept the request offered while no data exists, then tap again to open the editor.
 * Robolectric does not launch activities, so opened() builds the editor from the intent
 * MainActivity started for a result, and result() hands the editor's result back to MainActivity
 * by hand. result() then reads which command was sent last. ConfigTest uses this path for
 * ConfigActivity, whose sections are opened by tapping their layouts. Back leaves a section first
 * and the editor after that. Saving sends one set config command, which a later get config shows
 * again.
 */
package ru.ixsarix.rosnavi_monitor

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import ru.ixsarix.rosnavi_monitor.ui.config.ConfigActivity
import ru.ixsarix.rosnavi_monitor.ui.config.TrackerConstants

/** Helpers for the tracker editors (config, places, filters) reached from MainActivity's menu. */
abstract class TrackerTestBase : AppTestBase() {
  /**
   * Set by request or by the test, and needed by every menu, opened and result call.
   */
  lateinit var main: MainActivity
  /**
   * The intent the editor was started with; result() answers it so MainActivity matches the result
   * to its request.
   */
  lateinit var started: Intent
  /**
   * Kept so recreated() can re-create the same editor.
   */
  lateinit var editor: ActivityController<out Activity>

  /** Taps the object named so in the list, then the menu item. */
  fun menu(item: Int, name: String = "Car") {
    val list = main.findViewById<RecyclerView>(R.id.obj_list)
    (0 until list.childCount).map { list.getChildAt(it) }.first { name in texts(it) }.performClick()
    settle()
    shadowOf(main).clickMenuItem(item)
    settle()
  }

  fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
  fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
  /**
   * Each button press is followed by settle so the dialog's work has run before the next check.
   */
  fun button(which: Int) = dialog().getButton(which).performClick().also { settle() }
  fun shows(a: Activity, text: String) = texts(a.window.decorView).any { text in it }
  fun <T : View> Activity.v(id: Int) = findViewById<T>(id)
  fun Activity.tap(id: Int) = v<View>(id).performClick().also { settle() }
  fun androidx.activity.ComponentActivity.back() = onBackPressedDispatcher.onBackPressed().also { settle() }
  /**
   * The drawable resource at that compound position (left by default), or 0 when there is none.
   */
  fun led(v: TextView, i: Int = 0) = v.compoundDrawables[i]?.let { shadowOf(it).createdFromResId } ?: 0

  /** A toolbar item the user sees, tapped. */
  fun toolbarItem(a: Activity, id: Int, bar: Int = R.id.toolbar) {
    val menu = a.v<Toolbar>(bar).menu
    // The item must be visible, so a hidden item fails here instead of being run through the menu
    // anyway.
    assertTrue(menu.findItem(id).isVisible)
    menu.performIdentifierAction(id, 0)
    settle()
  }

  /** The editor MainActivity started for a result. */
  fun <T : Activity> opened(cls: Class<T>): T {
    // MainActivity may start the editor only after an answer from the client, so the test waits
    // for the start first.
    waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
    started = shadowOf(main).nextStartedActivityForResult.intent
    // The started intent is kept for result(), and the controller for recreated().
    return Robolectric.buildActivity(cls, started).setup().also { editor = it }.get()
  }

  /** The editor opened last, re-created as by a rotation (its view model kept). */
  @Suppress("UNCHECKED_CAST")
  fun <T : Activity> recreated(): T = (editor.recreate().get() as T).also { settle() }

  /** From the start: the item with no answer yet offers the request, Yes sends it. */
  fun request(item: Int, noData: Int) {
    main = startMain().get()
    menu(item)
    waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
    // Before any get config was answered, the item shows the no-data question instead of opening
    // the editor.
    assertEquals(main.getString(noData), message())
    button(AlertDialog.BUTTON_POSITIVE)
    // Yes sends the request, and the success text on the main screen shows it was answered.
    waitFor { shows(main, main.getString(R.string.success)) }
  }

  /** The request answered, the item opens the editor. */
  fun <T : Activity> first(item: Int, noData: Int, cls: Class<T>): T {
    request(item, noData)
    // With the answer in place, the same item now opens the editor.
    shadowOf(main).clickMenuItem(item)
    return opened(cls)
  }

  /** The commands screen's view-response icon of that command opens its editor. */
  fun <T : Activity> fromCommands(txt: String, cls: Class<T>): T {
    shadowOf(main).clickMenuItem(R.id.menu_obj_cmd)
    settle()
    // Main-looper tasks posted with a delay run only when the clock advances, so 200 ms are run
    // through before the list is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    row(main, R.id.cmd_list, txt).findViewById<View>(R.id.view_response).performClick()
    return opened(cls)
  }

  /** Rows of a list, each as its visible texts; the row showing a text. */
  fun rows(a: Activity, list: Int) = a.v<RecyclerView>(list).let { r -> (0 until r.childCount).map { texts(r.getChildAt(it)) } }
  fun row(a: Activity, list: Int, text: String) = a.v<RecyclerView>(list).let { r ->
    (0 until r.childCount).map { r.getChildAt(it) }.first { v -> texts(v).any { text in it } } }

  /** The editor's result goes back to MainActivity; returns the last command it sent. */
  fun result(a: Activity): String {
    // The editor's code and data reach MainActivity as the answer to the started intent, so
    // MainActivity can send the command.
    shadowOf(main).receiveResult(started, shadowOf(a).resultCode, shadowOf(a).resultIntent)
    settle()
    // Only the newest log entry is fetched, and its text is the command MainActivity sent.
    code { client.getCommandLog(101, 1, "", it) }
    return client.commandLog[0].txt
  }

  /** A new "get ..." (as the commands screen sends it), answered by the stand-in, then the item. */
  fun <T : Activity> getAgain(what: String, item: Int, cls: Class<T>): T {
    code { client.sendCommand(101, "get $what", it) }
    code { client.getCommandLog(101, 100, "get $what", it) }
    shadowOf(main).clickMenuItem(item)
    return opened(cls)
  }
}

class ConfigTest : TrackerTestBase() {
  fun firstEditor() = first(R.id.menu_obj_config, R.string.obj_cfg_no_data, ConfigActivity::class.java)
  fun getAgain() = getAgain("config", R.id.menu_obj_config, ConfigActivity::class.java)

  @Test fun getConfigOpensEditor() {
    val cfg = firstEditor()
    assertEquals("Car", cfg.binding.toolbar.subtitle)
    cfg.tap(R.id.tracking_layout)
    assertEquals("Car: Tracking", cfg.binding.toolbar.subtitle)
    assertEquals("5", cfg.v<EditText>(R.id.periodEditor).text.toString())
    assertEquals("1", cfg.v<EditText>(R.id.fastPeriodEditor).text.toString())
    assertEquals(1, cfg.v<Spinner>(R.id.trackingModeSpinner).selectedItemPosition)
    assertTrue(cfg.v<SwitchCompat>(R.id.serviceSwitch).isChecked)
  }

  @Test fun editSaveAndGetAgain() {
    var cfg = firstEditor()
    cfg.tap(R.id.tracking_layout)
    val server = cfg.v<EditText>(R.id.trackingServerEditor)
    assertEquals(TrackerConstants.DEFAULT_SERVER, server.text.toString())
    server.setText("https://gps.example/osmand")
    cfg.v<EditText>(R.id.periodEditor).setText("10")
    cfg.v<Spinner>(R.id.trackingModeSpinner).setSelection(2)
    cfg.tap(R.id.placesSwitch)
    cfg.v<EditText>(R.id.apiServerEditor).setText("https://other.example/api")
    settle()
    cfg.back()
    // After edits the tracking section's lamp is red, while the untouched telephony section stays
    // gray.
    assertEquals(R.drawable.led_red, led(cfg.v(R.id.tracking_title)))
    assertEquals(R.drawable.led_gray, led(cfg.v(R.id.telephony_title)))
    toolbarItem(cfg, R.id.menu_cfg_save)
    // Compared as a set because the order of the key=value pairs is not checked; 10 goes out as
    // tracking_period=600 and mode position 2 as tracking_mode=2.
    assertEquals(setOf("set", "config", "tracking_server=https://gps.example/osmand", "tracking_period=600",
      "tracking_mode=2", "use_places=true", "api_server=https://other.example/api"), result(cfg).split(" ").toSet())
    // The tracker's api_server is not the monitor's own
    assertEquals(this.server.url, RosnaviApp.getPreferences().getString(TrackerConstants.PREF_API_SERVER, ""))
    cfg = getAgain()
    cfg.tap(R.id.tracking_layout)
    assertEquals("https://gps.example/osmand", cfg.v<EditText>(R.id.trackingServerEditor).text.toString())
    assertEquals("10", cfg.v<EditText>(R.id.periodEditor).text.toString())
    assertEquals(2, cfg.v<Spinner>(R.id.trackingModeSpinner).selectedItemPosition)
    assertTrue(cfg.v<SwitchCompat>(R.id.placesSwitch).isChecked)
  }

  @Test fun infoCopies() {
    val cfg = firstEditor()
    cfg.tap(R.id.device_info_layout)
    assertEquals("akwt-0001", cfg.v<TextView>(R.id.device_id).text.toString())
    assertEquals("1.4", cfg.v<TextView>(R.id.device_version).text.toString())
    cfg.tap(R.id.device_id)
    val clip = cfg.getSystemService(ClipboardManager::class.java).primaryClip!!
    assertEquals("akwt-0001", clip.getItemAt(0).text.toString())
    assertTrue(shows(cfg, cfg.getString(R.string.copied_to_clipboard)))
  }

  @Test fun telephonyEditsAndRoundTrip() {
    var cfg = firstEditor()
    cfg.tap(R.id.telephony_layout)
    assertEquals(View.GONE, cfg.v<View>(R.id.smsWhiteListLayout).visibility)
    cfg.tap(R.id.enableSmsSwitch)
    // The white list shows only once SMS is enabled.
    assertEquals(View.VISIBLE, cfg.v<View>(R.id.smsWhiteListLayout).visibility)
    cfg.tap(R.id.blockIncomingCallsSwitch)
    cfg.v<EditText>(R.id.smsWhiteListEditor).setText("+70000000002, +70000000003")
    cfg.tap(R.id.smsQuickAnswersLayout)
    // The quick answers are typed one per line in the dialog's editor, and the line break is kept
    // in the section's text.
    dialog().findViewById<EditText>(R.id.editor)!!.setText("Yes\nCall you later")
    button(AlertDialog.BUTTON_POSITIVE)
    assertEquals("Yes\nCall you later", cfg.v<TextView>(R.id.smsQuickAnswers).text.toString())
    // Back on the screen, the info item and Save still show
    cfg.back()
    cfg.tap(R.id.telephony_layout)
    toolbarItem(cfg, R.id.menu_cfg_info)
    assertEquals(View.VISIBLE, cfg.v<View>(R.id.message_layout).visibility)
    cfg.tap(R.id.message)
    // A fragment starts activities through startActivityForResult
    assertEquals(Uri.parse(cfg.getString(R.string.wear_messages_uri)), shadowOf(cfg).nextStartedActivityForResult.intent.data)
    toolbarItem(cfg, R.id.menu_cfg_save)
    result(cfg)
    cfg = getAgain()
    cfg.tap(R.id.telephony_layout)
    assertEquals("Yes\nCall you later", cfg.v<TextView>(R.id.smsQuickAnswers).text.toString())
    // The white list comes back exactly as typed, commas and spaces included.
    assertEquals("+70000000002, +70000000003", cfg.v<EditText>(R.id.smsWhiteListEditor).text.toString())
    assertTrue(cfg.v<SwitchCompat>(R.id.blockIncomingCallsSwitch).isChecked)
  }

  @Test fun backAsksOnlyWithEdits() {
    var cfg = firstEditor()
    cfg.tap(R.id.tracking_layout)
    // One edit is made, then the first back leaves the section and the second back asks about the
    // editor.
    cfg.tap(R.id.serviceSwitch)
    cfg.back()
    cfg.back()
    assertEquals(listOf("Save", "Don't save", "Cancel"), listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
      AlertDialog.BUTTON_NEUTRAL).map { dialog().getButton(it).text.toString() })
    // Cancel keeps the editor open with its edits.
    button(AlertDialog.BUTTON_NEUTRAL)
    assertFalse(cfg.isFinishing)
    cfg.back()
    // Don't save finishes without a set, so the last command is still the get config.
    button(AlertDialog.BUTTON_NEGATIVE)
    assertTrue(cfg.isFinishing)
    assertEquals("get config", result(cfg))
    shadowOf(main).clickMenuItem(R.id.menu_obj_config)
    cfg = opened(ConfigActivity::class.java)
    // Opened again with no edits, back finishes at once without asking.
    cfg.back()
    assertTrue(cfg.isFinishing)
    assertEquals("get config", result(cfg))
  }

  @Test fun fromCommandsScreen() {
    request(R.id.menu_obj_config, R.string.obj_cfg_no_data)
    val cfg = fromCommands("get config", ConfigActivity::class.java)
    cfg.tap(R.id.telephony_layout)
    assertEquals("On my way", cfg.v<TextView>(R.id.smsQuickPhrases).text.toString())
    cfg.tap(R.id.smsQuickPhrasesLayout)
    dialog().findViewById<EditText>(R.id.editor)!!.setText("See you soon")
    button(AlertDialog.BUTTON_POSITIVE)
    toolbarItem(cfg, R.id.menu_cfg_save)
    // Only the changed key is sent, its space encoded as %20.
    assertEquals("set config sms_quick_phrases=See%20you%20soon", result(cfg))
  }

  @Test fun editsKeptWhenRecreated() {
    var cfg = firstEditor()
    cfg.tap(R.id.tracking_layout)
    cfg.v<EditText>(R.id.periodEditor).setText("10")
    settle()
    cfg.back()
    // The rotation keeps the edit: the lamp stays red, and Save still sends the period as 600.
    cfg = recreated()
    assertEquals(R.drawable.led_red, led(cfg.v(R.id.tracking_title)))
    toolbarItem(cfg, R.id.menu_cfg_save)
    assertEquals("set config tracking_period=600", result(cfg))
  }
}
