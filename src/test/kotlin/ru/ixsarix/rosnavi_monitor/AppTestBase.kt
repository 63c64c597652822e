package ru.ixsarix.rosnavi_monitor

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app as its host starts it: MainActivity, the launcher, against the API server stand-in. */
abstract class AppTestBase : ClientTestBase() {
  /** Material's SnackbarManager is one per process: a snackbar that the last test left current would queue this test's first one. */
  @Before fun forgetSnackbars() {
    val manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
    listOf("currentSnackbar", "nextSnackbar").forEach { manager.javaClass.getDeclaredField(it).apply { isAccessible = true }.set(manager, null) }
  }

  /** Starts MainActivity, logged in (remembered session) unless told otherwise, and lets it settle. */
  fun startMain(loggedIn: Boolean = true): ActivityController<MainActivity> {
    if (loggedIn) login(remember = true)
    val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
    if (loggedIn) waitFor { client.objectList.isNotEmpty() }
    settle()
    return ctl
  }

  /** Runs what the main looper has and gives the client's workers time to answer. */
  fun settle(rounds: Int = 10) = repeat(rounds) {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(20)
  }

  /** Every visible text under a view, in layout order. */
  fun texts(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> emptyList()
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    v is TextView && v.text.isNotEmpty() -> listOf(v.text.toString())
    else -> emptyList()
  }
}
