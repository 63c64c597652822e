/*
 * Drives the profile, about, support and crash-report screens under Robolectric, starting from
 * AppTestBase's MainActivity and the client it exposes. Small helpers wait for texts, tap drawer
 * items and unwrap the chooser intents that an activity started. With them each test can check
 * both what a screen shows and what it hands to a mail app. The profile test edits fields and
 * recreates the activity to check that edits survive, then checks the saved values through
 * client.userInfo and MainActivity's header. The crash tests feed an exception to the installed
 * ExceptionHandler before MainActivity starts, then answer the dialog it shows.
 */
package ru.ixsarix.rosnavi_monitor

import android.app.Activity
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import ru.ixsarix.lib.ExceptionHandler
import ru.ixsarix.rosnavi_monitor.ui.user.UserActivity

class ProfileAboutTest : AppTestBase() {
  /**
   * Each time waitFor evaluates the condition, the main looper first runs 100 ms on, so posted and
   * delayed work can put its text on screen before every given string is looked for in the window.
   */
  private fun Activity.sees(vararg s: String) =
    waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); texts(window.decorView).containsAll(s.toList()) }
  private fun Activity.edit(id: Int) = findViewById<EditText>(id)
  /**
   * Flags 0 fire the item's action as a tap would, without opening the drawer.
   */
  private fun drawer(a: Activity, id: Int) = a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)

  /** The send intent inside the chooser(s) that the activity started last, and its files' names. */
  private fun sent(a: Activity): Pair<Intent, List<String?>> {
    // nextStartedActivity takes the next unread started intent, so calling this twice checks two
    // different starts.
    var i = shadowOf(a).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, i.action)
    // Choosers can wrap choosers, so EXTRA_INTENT is unwrapped until a plain send intent remains;
    // a chooser without one fails the test on the null assertion.
    while (i.action == Intent.ACTION_CHOOSER) i = i.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    return i to i.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.map { it.lastPathSegment }
  }

  @Test fun profile() {
    val main = startMain()
    main.get().findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.logo).performClick()
    // The intent the logo tap started is used to build UserActivity, so the screen gets the same
    // extras it would in the app.
    var ctl = Robolectric.buildActivity(UserActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
    val token = client.userInfo!!.token
    ctl.get().sees("Profile", "demo", token, "Demo User", "demo@example.org", "+03:00")
    ctl.get().findViewById<View>(R.id.api_token).performClick()
    // Tapping the token field copies the token to the system clipboard as the first clip item.
    assertEquals(token, RosnaviApp.app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    settle()
    // A name of only a space passes here but is rejected at save with the empty-name error.
    ctl.get().edit(R.id.name).setText(" ")
    ctl.get().edit(R.id.tz).setText("-03:30")
    val save = ctl.get().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.user_menu_save)
    assertTrue(save.isVisible)
    // After the time zone is edited, its hint is expected to be drawn in the app's red colour.
    assertEquals(RosnaviApp.app.getColor(R.color.red), ctl.get().findViewById<TextInputLayout>(R.id.tz_layout).defaultHintTextColor!!.defaultColor)
    // recreate returns a controller for a new activity instance, so ctl is replaced and the typed
    // time zone must come back from saved state.
    ctl = ctl.recreate()
    settle()
    assertEquals("-03:30", ctl.get().edit(R.id.tz).text.toString())
    shadowOf(ctl.get()).clickMenuItem(R.id.user_menu_save)
    assertEquals("The name is empty", ctl.get().findViewById<TextInputLayout>(R.id.name_layout).error)
    ctl.get().edit(R.id.name).setText("Ann")
    shadowOf(ctl.get()).clickMenuItem(R.id.user_menu_save)
    ctl.get().sees("success")
    assertTrue(ctl.get().isFinishing)
    // The offset is stored in seconds: -03:30 is -(3 × 3600 + 30 × 60) = -12600.
    assertEquals(-12600, client.userInfo!!.tz)
    assertEquals("demo@example.org", client.userInfo!!.email)
    // Pausing and resuming main makes it read the profile again, so its header shows the new name.
    main.pause().resume()
    assertEquals("Ann", main.get().findViewById<TextView>(R.id.user_name).text)
    // A UserActivity started without an intent still shows the saved name and zone, so they come
    // from stored user data.
    Robolectric.buildActivity(UserActivity::class.java).setup().get().sees("Ann", "-03:30")
  }

  @Test fun profileNeedsLogin() {
    val main = startMain(loggedIn = false).get()
    // Startup logged out opens the login screen first; taking it here lets the last check see that
    // the name tap starts nothing else.
    shadowOf(main).nextStartedActivity // the login screen
    main.findViewById<View>(R.id.user_name).performClick()
    main.sees("Not logged in")
    assertNull(shadowOf(main).nextStartedActivity)
  }

  @Test fun aboutMailsTheLog() {
    val main = startMain().get()
    drawer(main, R.id.nav_about)
    val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    about.sees("Version 1.1.12.005")
    about.findViewById<View>(R.id.about_email).performClick()
    val (send, files) = sent(about)
    assertEquals("Rosnavi monitor 1.1.12.005: the log is attached.", send.getStringExtra(Intent.EXTRA_TEXT))
    assertEquals(listOf("log.zip"), files)
  }

  @Test fun supportMailsTheLog() {
    val main = startMain().get()
    drawer(main, R.id.nav_support)
    val (send, files) = sent(main)
    assertEquals("support@tracker.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    assertEquals("Rosnavi monitor 1.1.12.005: the log is attached.", send.getStringExtra(Intent.EXTRA_TEXT))
    assertEquals(listOf("log.zip"), files)
  }

  /**
   * Replaces the chained previous handler with a no-op so the test run survives the crash, then
   * reports one and starts MainActivity, which should show the crash dialog; answer is the dialog
   * button index to tap.
   */
  private fun crashThenStart(answer: Int): ActivityController<MainActivity> {
    val handler = Thread.getDefaultUncaughtExceptionHandler() as ExceptionHandler
    handler.oldHandler = Thread.UncaughtExceptionHandler { _, _ -> }
    handler.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
    val main = startMain()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    assertTrue(dialog.isShowing)
    dialog.getButton(answer).performClick()
    settle()
    return main
  }

  @Test fun crashReportSentOrDropped() {
    val main = crashThenStart(DialogInterface.BUTTON_POSITIVE)
    val crash = RosnaviApp.crashDir.listFiles()!!.single()
    // The positive answer mails the one crash file left in crashDir as the single attachment.
    assertEquals(listOf(crash.name), sent(main.get()).second)
    main.pause().resume()
    // Ten seconds of idling after resume give the app time to delete a crash file that was already
    // sent.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    assertFalse(crash.exists())
    // The negative answer drops the report, so within a second crashDir is left empty.
    crashThenStart(DialogInterface.BUTTON_NEGATIVE)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    assertTrue(RosnaviApp.crashDir.listFiles()!!.isEmpty())
  }
}
