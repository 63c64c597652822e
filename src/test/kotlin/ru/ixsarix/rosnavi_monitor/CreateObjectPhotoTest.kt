package ru.ixsarix.rosnavi_monitor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.budiyev.android.codescanner.CodeScanner
import com.canhub.cropper.CropImageView
import com.google.android.material.navigation.NavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.ixsarix.rosnavi_monitor.data.ObjectInfo

class CreateObjectPhotoTest : ObjectsTestBase() {
  private lateinit var main: MainActivity
  /**
   * Kept so the create screen's result can be handed back to MainActivity.
   */
  private lateinit var createIntent: Intent

  /** The intent the activity started for a result that matches. */
  private fun started(a: Activity, match: (Intent) -> Boolean): Intent =
    generateSequence { shadowOf(a).nextStartedActivityForResult?.intent }.first(match)

  private fun openCreate(): CreateObjectActivity {
    main = startMain().get()
    main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_create_object, 0)
    createIntent = started(main) { it.component?.className == CreateObjectActivity::class.java.name }
    return Robolectric.buildActivity(CreateObjectActivity::class.java, createIntent).setup().get().also { settle() }
  }

  /**
   * The scanner and the camera button both need this permission; it is granted only after the
   * screen is open.
   */
  private fun grantCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

  /** Opens the scanner from the create screen; the camera decodes text. */
  private fun scan(c: CreateObjectActivity, text: String): Pair<Intent, ScanActivity> {
    c.findViewById<View>(R.id.scan_hint).performClick()
    val intent = started(c) { it.component?.className == ScanActivity::class.java.name }
    val s = Robolectric.buildActivity(ScanActivity::class.java, intent).setup().get()
    // The scanner is private, so it is read by reflection and its decode callback is called as the
    // camera would call it.
    val scanner = ScanActivity::class.java.getDeclaredField("scanner").apply { isAccessible = true }.get(s) as CodeScanner
    scanner.decodeCallback!!.onDecoded(Result(text, null, null, BarcodeFormat.QR_CODE))
    settle()
    return intent to s
  }

  private fun devices(c: CreateObjectActivity) = texts(c.findViewById<RecyclerView>(R.id.device_list))

  /** The Car's image as the API server stand-in holds it (the app's own download may be on its way). */
  private fun serverImage() = (URL("${server.url}/objects/101/image").openConnection() as HttpURLConnection).run {
    setRequestProperty("Authorization", "Bearer ${client.userInfo!!.token}")
    inputStream.use { BitmapFactory.decodeStream(it) }
  }

  private fun ok() = dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { settle() }

  @Test
  fun scanReturnsTrackerCodesOnlyAndHomeCancels() {
    val c = openCreate()
    grantCamera()
    val (_, bad) = scan(c, "hello")
    // Text that is not a tracker code shows the invalid-data message with the text, and the
    // scanner stays open.
    assertTrue(bad.getString(R.string.scan_invalid_data, "hello") in texts(bad.window.decorView))
    assertFalse(bad.isFinishing)
    shadowOf(bad).clickMenuItem(android.R.id.home)
    assertTrue(bad.isFinishing)
    assertEquals(Activity.RESULT_CANCELED, shadowOf(bad).resultCode)
    // A text with id and type is accepted: the scanner finishes with RESULT_OK and returns the raw
    // text under "text".
    val (_, good) = scan(c, "id=akwt-0042;type=1")
    assertTrue(good.isFinishing)
    assertEquals(Activity.RESULT_OK, shadowOf(good).resultCode)
    assertEquals("id=akwt-0042;type=1", shadowOf(good).resultIntent.getStringExtra("text"))
  }

  @Test
  fun scannedDeviceIsCreatedAndTheObjectListShowsIt() {
    val c = openCreate()
    grantCamera()
    val (intent, s) = scan(c, "id=akwt-0042;type=1;name=Tag")
    shadowOf(c).receiveResult(intent, Activity.RESULT_OK, shadowOf(s).resultIntent)
    settle()
    // The scanned device is listed with its id, name and available status.
    assertTrue(devices(c).containsAll(listOf("akwt-0042", "Tag", c.getString(R.string.device_status_available))))
    shadowOf(c).clickMenuItem(R.id.menu_create_object_create)
    settle()
    // For a scanned device the id is filled in and cannot be changed.
    dialog().findViewById<EditText>(R.id.id_edit)!!.let { assertEquals("akwt-0042", it.text.toString()); assertFalse(it.isEnabled) }
    ok()
    waitFor { c.getString(R.string.device_status_created) in devices(c) }
    c.onBackPressedDispatcher.onBackPressed()
    // Back returns the count of devices created, here 1.
    assertEquals(1, shadowOf(c).resultIntent.getIntExtra("created", 0))
    shadowOf(main).receiveResult(createIntent, shadowOf(c).resultCode, shadowOf(c).resultIntent)
    // Given that result, MainActivity reloads and its list shows the new object.
    waitFor { "Tag" in texts(list(main)) }
  }

  @Test
  fun aDeviceScannedTwiceIsListedOnce() {
    val c = openCreate()
    grantCamera()
    repeat(2) {
      val (intent, s) = scan(c, "id=akwt-0042;type=1;name=Tag")
      shadowOf(c).receiveResult(intent, Activity.RESULT_OK, shadowOf(s).resultIntent)
      settle()
    }
    // A second scan of the same id adds no row.
    assertEquals(1, c.findViewById<RecyclerView>(R.id.device_list).adapter!!.itemCount)
    assertEquals(1, devices(c).count { it == "akwt-0042" })
  }

  @Test
  fun deviceIdTypedByHandIsCheckedCreatedThenEditedAfterAsking() {
    val c = openCreate()
    c.findViewById<View>(R.id.manual_hint).performClick()
    settle()
    val d = dialog()
    val id = d.findViewById<EditText>(R.id.id_edit)!!
    assertTrue(id.isEnabled)
    id.setText("bad-0077")
    d.findViewById<EditText>(R.id.name_edit)!!.setText("Bike")
    ok()
    // An id not of the tracker's form is refused with an error on the field, and the dialog takes
    // the corrected id.
    assertNotNull(id.error)
    id.setText("akwt-0077")
    ok()
    waitFor { c.getString(R.string.device_status_created) in devices(c) }
    shadowOf(c).clickMenuItem(R.id.menu_create_object_create)
    settle()
    // Create on a device already created first asks, naming it; OK then opens the editing dialog.
    assertEquals(c.getString(R.string.create_object_already_created, "Bike"), dialog().findViewById<TextView>(android.R.id.message)!!.text)
    ok()
    settle()
    dialog().findViewById<EditText>(R.id.name_edit)!!.setText("Bike 2")
    ok()
    // back is pressed until the result counts the update, which comes back from the server
    waitFor { c.onBackPressedDispatcher.onBackPressed(); shadowOf(c).resultIntent.getIntExtra("updated", 0) == 1 }
    assertEquals(1, shadowOf(c).resultIntent.getIntExtra("created", 0))
  }

  @Test
  fun presenceIntentFindsNoAppAndTheScreenGoesOn() {
    // With checking on, starting an intent that no activity handles fails as on a device; the
    // screen must go on with an empty list and no local hint.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
    val c = openCreate()
    assertFalse(c.isFinishing)
    assertEquals(0, c.findViewById<RecyclerView>(R.id.device_list).adapter!!.itemCount)
    assertEquals(View.GONE, c.findViewById<View>(R.id.local_hint).visibility)
  }

  @Test
  fun photoIsPickedCroppedSavedUploadedClearedAndTakenByCamera() {
    // the GPU's texture limit, which the cropper asks EGL for (no EGL here)
    Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize").apply { isAccessible = true }.setInt(null, 2048)
    login()
    // A 40 x 40 image is uploaded for the Car before MainActivity starts, so the app has a server
    // image to download.
    code { client.postImage(ObjectInfo(101), png(40, 40), it) }
    main = startMain().get()
    waitFor { client.objectList.first { it.uid == 101 }.imageFile != null }
    tap(list(main), row(list(main), "Car"))
    shadowOf(main).clickMenuItem(R.id.menu_obj_photo)
    val intent = shadowOf(main).nextStartedActivity
    var p = Robolectric.buildActivity(PhotoActivity::class.java, intent).setup().get()
    val crop = p.findViewById<CropImageView>(R.id.image_view)
    // The cropper opens with the downloaded 40-pixel image.
    assertEquals(40, crop.wholeImageRect!!.width())
    // gallery: the picked image is cropped square, scaled to 500x500, saved and uploaded
    shadowOf(p).clickMenuItem(R.id.menu_photo_gallery)
    val pick = started(p) { it.action == Intent.ACTION_PICK }
    shadowOf(p).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png(1200, 900))))
    // A crop area 1200 wide shows the picked image has replaced the old one.
    waitFor { crop.wholeImageRect?.width() == 1200 }
    shadowOf(p).clickMenuItem(R.id.menu_photo_save)
    // Save finishes at once, and the upload goes on after.
    assertTrue(p.isFinishing)
    val saved = File(RosnaviApp.photoDir, "101.png")
    BitmapFactory.decodeFile(saved.path).let { assertEquals(500, it.width); assertEquals(500, it.height) }
    waitFor { serverImage().width == 500 && BitmapFactory.decodeFile(saved.path).width == 500 }
    pull(main.findViewById(R.id.obj_list_root))
    waitFor { (row(list(main), "Car").findViewById<ImageView>(R.id.photo_image).drawable as BitmapDrawable).bitmap.width == 500 }
    // clear, then Home asks first; OK saves: the image is deleted on the server
    p = Robolectric.buildActivity(PhotoActivity::class.java, intent).setup().get()
    shadowOf(p).clickMenuItem(R.id.menu_photo_clear)
    shadowOf(p).clickMenuItem(android.R.id.home)
    // After a clear, Home does not finish but asks first.
    assertFalse(p.isFinishing)
    ok()
    assertTrue(p.isFinishing)
    // The delete reaches the server asynchronously, so the Car is fetched again until it reports
    // no image.
    waitFor { code { client.getObject(101, it) } == 200 && !client.objectList.first { it.uid == 101 }.hasImage }
    // camera: asks for the permission, then sends the capture intent with a provider URI
    p = Robolectric.buildActivity(PhotoActivity::class.java, intent).setup().get()
    shadowOf(p).clickMenuItem(R.id.menu_photo_camera)
    val ask = shadowOf(p).lastRequestedPermission
    assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions.single())
    grantCamera()
    // Robolectric only records the permission request, so the grant and its answer are delivered
    // by hand.
    p.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    val shot = started(p) { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
    // The capture output is a content URI of the app's FileProvider, under the same authority as
    // PROVIDER_AUTHORITY.
    assertEquals("ru.ixsarix.rosnavi_monitor.provider", shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!.authority)
  }
}
