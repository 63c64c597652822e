package ru.ixsarix.rosnavi_monitor

import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.ixsarix.rosnavi_monitor.data.ObjectInfo

class ClientSessionObjectsTest : ClientTestBase() {
  @Test fun loginWithGoodAndWrongPassword() {
    // A wrong password yields 401 and leaves the client logged out.
    assertEquals(401, code { client.login("demo", "wrong", false, it) })
    assertFalse(client.isLoggedIn())
    assertEquals(200, login())
    assertTrue(client.isLoggedIn())
    assertEquals("Demo User", client.userInfo?.userName)
    // Age 0 days and an update time within the last minute show the user info was fetched by this
    // very login.
    assertEquals(0, client.userInfo?.updAgeDays)
    assertTrue(client.userInfo!!.updated > System.currentTimeMillis() - 60000)
  }

  @Test fun rememberedSessionSurvivesNewClient() {
    login(remember = true)
    // A remembered login lives in the preferences, so a second client built over the same
    // preferences and photo folder reads an equal userInfo; a login without remember leaves that
    // second client with null.
    assertEquals(client.userInfo, RosnaviClient(RosnaviApp.getPreferences(), RosnaviApp.photoDir).userInfo)
    login(remember = false)
    assertNull(RosnaviClient(RosnaviApp.getPreferences(), RosnaviApp.photoDir).userInfo)
  }

  @Test fun signupTwice() {
    assertEquals(204, code { client.signup("new@example.org", it) })
    assertEquals(409, code { client.signup("new@example.org", it) })
  }

  @Test fun recoverKnownAndUnknownUser() {
    assertEquals(204, code { client.recover("demo@example.org", it) })
    assertEquals(406, code { client.recover("nobody@example.org", it) })
  }

  @Test fun updateProfileNameAndTz() {
    login()
    var code: UInt? = null
    // This callback hands over a UInt code rather than the Int that code() expects, so the test
    // keeps its own variable; tz is sent as text and read back as the Int -12600.
    client.updateUser(mapOf("name" to "Ann", "tz" to "-12600")) { c, _ -> code = c }
    waitFor { code != null }
    assertEquals(200u, code)
    assertEquals("Ann", client.userInfo?.name)
    assertEquals(-12600, client.userInfo?.tz)
  }

  /**
   * Returns the status and the uid list the callback hands over: empty on the first load, and
   * [101] after object 101 was renamed on the server.
   */
  private fun refresh(): Pair<Int, List<Int>> {
    var res: Pair<Int, List<Int>>? = null
    client.getObjects { c, _, uids -> res = c to uids }
    waitFor { res != null }
    return res!!
  }

  @Test fun refreshObjects() {
    login()
    assertEquals(200 to listOf<Int>(), refresh())
    assertEquals(listOf("Car", "Phone", "Watch"), client.objectList.map { it.name })
    assertEquals(55.7512, client.objectList[0].lastPoint.lat, 1e-9)
    val car = client.objectList[0]
    code { client.updateObject(101, mapOf("name" to "Van"), it) }
    assertEquals(200 to listOf(101), refresh())
    // Same instance, not just equal: refresh updated the Car in place.
    assertTrue(car === client.objectList[0])
    client.logout()
    assertTrue(client.objectList.isEmpty())
    // After logout the local list is empty and the server refuses the refresh with 406.
    assertEquals(406, refresh().first)
  }

  @Test fun createUpdateDeleteObject() {
    login()
    refresh()
    assertEquals(200, code { client.createObject(ObjectInfo(0, id = "akwt-0009", name = "Bike"), it) })
    val bike = client.objectList.last()
    assertEquals("Bike", bike.name)
    // is_deleted goes as "1" or "0" and flips deleted on the very object taken from the list
    // before.
    assertEquals(200, code { client.updateObject(bike.uid, mapOf("is_deleted" to "1"), it) })
    assertTrue(bike.deleted)
    assertEquals(200, code { client.updateObject(bike.uid, mapOf("is_deleted" to "0"), it) })
    assertFalse(bike.deleted)
    assertEquals(204, code { client.deleteObject(bike.uid, it) })
    // The delete drops the object locally, and the refresh that follows still gives 3, so the
    // server dropped it too.
    assertEquals(3, client.objectList.size)
    assertEquals(200, refresh().first)
    assertEquals(3, client.objectList.size)
  }

  @Test fun uploadDownloadDeletePhoto() {
    login()
    refresh()
    val car = client.objectList[0]
    val png = File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
    assertEquals(204, code { client.postImage(car, png, it) })
    refresh()
    assertTrue(car.hasImage)
    assertEquals(200, code { client.getImage(car, it) })
    // The download lands in the photo folder as "<uid>.png", here 101.png.
    assertEquals(File(RosnaviApp.photoDir, "101.png"), car.imageFile)
    assertArrayEquals(byteArrayOf(1, 2, 3), car.imageFile!!.readBytes())
    // a photo saved here while the server's older image is on its way is kept
    car.clearImage()
    var got: Int? = null
    client.getImage(car) { c, _ -> got = c }
    // The callback runs only when waitFor idles the main looper, so this local file is sure to be
    // assigned while the download is still pending.
    car.imageFile = File(RosnaviApp.photoDir, "101.png").apply { writeBytes(byteArrayOf(4, 5)) }
    waitFor { got != null }
    assertArrayEquals(byteArrayOf(4, 5), car.imageFile!!.readBytes())
    car.clearImage()
    // The local file is cleared before the server copy is deleted; the refresh then reports no
    // image.
    assertEquals(204, code { client.deleteImage(car, it) })
    refresh()
    assertFalse(car.hasImage)
  }
}
