package ru.ixsarix.rosnavi_monitor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, `mvn -q test -Dtest=StartAppTest`: the API server stand-in with
 * stubs/data/demo.json, the app's API setting pointed at it (ClientTestBase), the user demo logged
 * in and remembered, then MainActivity, the launcher, started under Robolectric. Prints the texts
 * that the screen shows and saves it to target/start-screen.png; then the same with the drawer
 * open (target/start-drawer.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartAppTest : AppTestBase() {
  @Test fun start() {
    val main = startMain().get()
    val screen = main.window.decorView
    waitFor { texts(screen).contains("Watch") }
    show(screen, "start-screen")
    main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
    settle()
    show(screen, "start-drawer")
  }

  private fun show(v: View, name: String) {
    println("$name: " + texts(v).joinToString(" | "))
    val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
    v.draw(Canvas(bitmap))
    File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
  }
}
