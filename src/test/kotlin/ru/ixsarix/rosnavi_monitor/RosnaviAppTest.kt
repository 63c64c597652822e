/*
 * Checks RosnaviApp's process-wide pieces directly, without an activity: the uncaught-exception
 * handler, the log zip, the address cache and the share chooser from makeChooserIntent. Each is
 * reached through RosnaviApp's static members, and the cache test calls the application's onCreate
 * again to imitate a new start.
 */
package ru.ixsarix.rosnavi_monitor

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.ixsarix.lib.ExceptionHandler
import ru.ixsarix.rosnavi_monitor.utils.makeChooserIntent
import java.io.File
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class RosnaviAppTest {
  @Test
  fun crashLeavesAFileInCrashDirAndReachesThePreviousHandler() {
    // The app installs an ExceptionHandler as the default handler; the cast fails the test if
    // another handler is in place.
    val handler = Thread.getDefaultUncaughtExceptionHandler() as ExceptionHandler
    var chained: Throwable? = null
    // Swapping oldHandler for a lambda captures the throwable passed down the chain instead of
    // ending the process.
    handler.oldHandler = Thread.UncaughtExceptionHandler { _, t -> chained = t }
    val crash = IllegalStateException("boom")
    handler.uncaughtException(Thread.currentThread(), crash)
    assertEquals(crash, chained)
    // Exactly one crash file is expected, and its text must carry the exception's class and
    // message.
    assertTrue(RosnaviApp.crashDir.listFiles()!!.single().readText().contains("IllegalStateException: boom"))
  }

  @Test
  fun logZipHoldsTheLinesJustLogged() {
    // A line logged with tag Test at info level is written as I/Rosnavi.Test: followed by the
    // message.
    AppLogger("Test").i("hello zip")
    val zip = RosnaviApp.logger.zip()
    ZipFile(zip).use { z ->
      val text = z.entries().toList().joinToString { z.getInputStream(it).reader().readText() }
      assertTrue(text.contains("I/Rosnavi.Test: hello zip"))
    }
  }

  @Test
  fun addressCacheSavedIsLoadedAtNextStart() {
    RosnaviApp.getAddressCache()["N42"] = "Main st. 1"
    RosnaviApp.addressCache.save()
    val before = RosnaviApp.addressCache
    // Running onCreate again builds a new cache object, which must load the saved entry rather
    // than keep the old instance.
    ApplicationProvider.getApplicationContext<RosnaviApp>().onCreate()
    assertNotSame(before, RosnaviApp.addressCache)
    assertEquals("Main st. 1", RosnaviApp.addressCache["N42"])
  }

  @Test
  fun chooserCarriesFilesAsReadableContentUris() {
    val file = File(RosnaviApp.trackDir, "t.csv").apply { writeText("a;b") } // getUriForFile throws outside provider_paths
    val chooser = makeChooserIntent("Share", "subj", arrayOf("mailto:a@b.c"), arrayListOf("x"), arrayOf(file))
    val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    val uri = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.single()
    // The file is shared through the app's content provider authority, not as a file path.
    assertEquals("content://ru.ixsarix.rosnavi_monitor.provider", "${uri.scheme}://${uri.authority}")
    // The send intent carries the read grant so the receiving app can open the content URI.
    assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    assertEquals("a@b.c", send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
  }
}
