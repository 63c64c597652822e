/*
 * Exercises the login flows: starting logged out, logging in, signing up, recovering a password,
 * logging out from the drawer and starting with a remembered session. MainActivity is started
 * through AppTestBase, and the LoginActivity it launches for a result is rebuilt from that intent.
 * When login succeeds, the result is handed back by hand with receiveResult, as the system would
 * on finish. Helpers read the drawer menu and header texts, and sees waits for the texts and then
 * for any snackbar to leave before the next step.
 */
package ru.ixsarix.rosnavi_monitor

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.ixsarix.rosnavi_monitor.ui.login.LoginActivity

class StartLoginTest : AppTestBase() {
  /**
   * Reads the texts of the whole window, so snackbar messages count too.
   */
  private fun Activity.texts() = texts(window.decorView)
  /**
   * Lets the clock run on too, until the texts show and then until the snackbar has slid out, as a
   * reader waits: material's SnackbarManager holds one queued behind another only weakly, so a GC
   * can drop it.
   */
  private fun Activity.sees(vararg s: String) {
    waitFor { next(); texts().containsAll(s.toList()) }
    waitFor { next(); !window.decorView.hasSnackbar() }
  }
  /**
   * Walks the view tree depth first and stops at the first snackbar layout found.
   */
  private fun View.hasSnackbar(): Boolean =
    this is Snackbar.SnackbarLayout || this is ViewGroup && (0 until childCount).any { getChildAt(it).hasSnackbar() }
  /**
   * Each step lets the main looper and its clock run 100 ms.
   */
  private fun next() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
  private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
  /**
   * Settling after the tap lets posted work from the click run before the next check.
   */
  private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); settle() }
  private fun drawer(a: Activity) = a.findViewById<NavigationView>(R.id.nav_view).menu
  private fun header(a: Activity) = texts(a.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0))

  /** The login screen that MainActivity opened last. */
  private fun openedLogin(main: Activity) = shadowOf(main).nextStartedActivityForResult.let {
    // Fails early if MainActivity's last request for a result was not the login screen.
    assertEquals(LoginActivity::class.java.name, it.intent.component?.className)
    Robolectric.buildActivity(LoginActivity::class.java, it.intent).setup().get()
  }

  @Test fun startLoggedOutOpensLogin() {
    val main = startMain(loggedIn = false).get()
    assertTrue(drawer(main).findItem(R.id.nav_login).isVisible)
    assertFalse(drawer(main).findItem(R.id.nav_logout).isVisible)
    // Logged out, the drawer header shows only the prompt to log in.
    assertEquals(listOf("Log in first"), header(main))
    assertTrue(openedLogin(main).texts().contains("Remember me"))
    assertNull(shadowOf(main).nextStartedActivityForResult) // once, though the list's request without a session got 406
  }

  @Test fun logIn() {
    val ctl = startMain(loggedIn = false)
    val login = openedLogin(ctl.get())
    login.type(R.id.user_name, "demo")
    login.click(R.id.login_button)
    // An empty password is caught on the form, so no server message appears.
    assertEquals("Enter the password", login.findViewById<EditText>(R.id.password_prompt).error)
    assertFalse(login.texts().contains("Wrong login or password"))
    login.type(R.id.password_prompt, "bad")
    login.click(R.id.login_button)
    login.sees("Wrong login or password")
    login.type(R.id.password_prompt, "demo-pass")
    login.click(R.id.login_button)
    waitFor { login.isFinishing }
    // Hands LoginActivity's result code back to MainActivity with no data, as a finish would
    // deliver it.
    shadowOf(ctl.get()).receiveResult(login.intent, shadowOf(login).resultCode, null)
    // Pausing and resuming makes MainActivity read the new session and fill its header.
    ctl.pause().resume()
    assertEquals(listOf("Demo User", "Updated 0 days ago"), header(ctl.get()))
    ctl.get().sees("Car", "Watch")
  }

  @Test fun signUpAndRecover() {
    val login = openedLogin(startMain(loggedIn = false).get())
    // The lambda reads the field error afresh each time it is called.
    val layout = { login.findViewById<TextInputLayout>(R.id.user_layout).error }
    login.click(R.id.signup_label)
    login.type(R.id.user_name, "newbie")
    login.click(R.id.signup_button)
    // A plain user name is refused on sign-up because the field needs an e-mail address.
    assertEquals("Invalid e-mail address", layout())
    login.type(R.id.user_name, "new@example.org")
    login.click(R.id.signup_button)
    // After a sign-up succeeds, the login form comes back, shown by its Remember me text.
    login.sees("Signed up: the password was sent by e-mail", "Remember me")
    login.click(R.id.signup_label)
    // The field still holds the address just signed up, so a second sign-up meets the existing
    // user.
    login.click(R.id.signup_button)
    login.sees("user exists")
    login.click(R.id.recover_label)
    login.type(R.id.user_name, "nobody@example.org")
    login.click(R.id.recover_button)
    login.sees("user not found")
    login.type(R.id.user_name, "demo@example.org")
    login.click(R.id.recover_button)
    login.sees("A new password was sent by e-mail", "Remember me")
  }

  @Test fun logOutFromDrawer() {
    val main = startMain().get()
    drawer(main).performIdentifierAction(R.id.nav_logout, 0)
    val login = openedLogin(main)
    // After logout the login form is prefilled with the last user name while the client holds no
    // session.
    assertEquals("demo", login.findViewById<EditText>(R.id.user_name).text.toString())
    assertFalse(client.isLoggedIn())
  }

  @Test fun rememberedSessionStartsLoggedIn() {
    login(remember = true)
    ApplicationProvider.getApplicationContext<RosnaviApp>().onCreate() // a new start of the app
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The object list loading shows that the remembered session was used without a login screen.
    waitFor { client.objectList.isNotEmpty() }
    assertNull(shadowOf(main).nextStartedActivity)
    assertEquals("Demo User", header(main)[0])
  }
}
