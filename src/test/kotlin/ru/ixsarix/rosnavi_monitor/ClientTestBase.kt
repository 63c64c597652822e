package ru.ixsarix.rosnavi_monitor

import android.os.Looper
import androidx.core.content.FileProvider
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.ixsarix.rosnavi_monitor.stubs.ApiServerStub
import ru.ixsarix.rosnavi_monitor.ui.config.TrackerConstants

/** The app's client against the API server stand-in loaded with stubs/data/demo.json. */
@RunWith(RobolectricTestRunner::class)
abstract class ClientTestBase {
  lateinit var server: ApiServerStub
  val client get() = RosnaviApp.client

  @Before fun startServer() {
    // FileProvider keeps the roots of the first test's data folder in a static cache
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    server = ApiServerStub(File("stubs/data/demo.json"))
    RosnaviApp.getPreferences().edit().putString(TrackerConstants.PREF_API_SERVER, server.url).commit()
  }

  @After fun stopServer() = server.stop()

  /** Idles the main looper until done() holds (the client calls back there). */
  fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!done()) {
      check(System.currentTimeMillis() < end) { "no callback" }
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(5)
    }
  }

  /** Runs a (code, msg) call and returns its code. */
  fun code(call: ((Int, String) -> Unit) -> Unit): Int {
    var code: Int? = null
    call { c, _ -> code = c }
    waitFor { code != null }
    return code!!
  }

  fun login(remember: Boolean = false) = code { client.login("demo", "demo-pass", remember, it) }
}
