/*
 * Shows, replaces, crops, clears and saves the image of one object, found by the uid passed in the
 * intent. A new image comes from the camera, after asking for the CAMERA permission when needed,
 * or from the gallery. Either way it lands in a temp file in photoDir and is loaded into the
 * square crop view. setTempFile deletes the previous temp file whenever it is replaced and on
 * destroy. The modified flag is set by every change and cleared by a save. Saving writes a PNG,
 * uploads it through client, and closes the screen.
 */
package ru.ixsarix.rosnavi_monitor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.graphics.scale
import androidx.core.net.toUri
import com.canhub.cropper.CropImageView
import java.io.File
import ru.ixsarix.rosnavi_monitor.data.ObjectInfo
import ru.ixsarix.rosnavi_monitor.databinding.ActivityPhotoBinding

class PhotoActivity: BasicActivity("Photo") {

    private val photoDir: File = RosnaviApp.photoDir

    private lateinit var binding: ActivityPhotoBinding
    private lateinit var objectInfo: ObjectInfo

    /**
     * Holds the latest camera or gallery image. Assign it only through setTempFile so the old file
     * gets deleted.
     */
    private var tempFile: File? = null
    /**
     * Set by clear, camera and gallery results and reset by savePhoto. Up checks it to decide
     * whether to ask about unsaved changes.
     */
    private var modified = false
    /**
     * Stays 0 when the extra is missing. It names both the saved PNG and the temp files.
     */
    private var objectUid: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        log("create")
        super.onCreate(savedInstanceState)
        binding = ActivityPhotoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.photoToolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.arrow_back_24_white)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        objectUid = intent.getIntExtra("object_uid", 0)
        // With no matching object, onCreate must return right after finish. The code below would
        // otherwise touch objectInfo before it is initialised.
        objectInfo = client.objectList.firstOrNull { it.uid == objectUid } ?: run {
            snack(R.string.object_not_found)
            finish()
            return
        }
        binding.photoToolbar.subtitle = objectInfo.name
        val imageView = binding.imageView
        // A fixed 1:1 frame means every cropped, and so every saved, image is square.
        imageView.cropShape = CropImageView.CropShape.RECTANGLE
        imageView.setAspectRatio(1, 1)
        imageView.setFixedAspectRatio(true)
        imageView.guidelines = CropImageView.Guidelines.OFF
        // An in-memory bitmap takes precedence over the stored file.
        if (objectInfo.imageBitmap != null) {
            imageView.setImageBitmap(objectInfo.imageBitmap)
        } else if (objectInfo.imageFile != null) {
            imageView.setImageUriAsync(objectInfo.imageFile!!.toUri())
        }
    }

    override fun onDestroy() {
        log("destroy")
        super.onDestroy()
        // Deletes whatever temp file is still left when the screen is destroyed.
        setTempFile(null)
    }

    override fun finish() {
        log("finish")
        super.finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.photo_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
                // On Up with unsaved changes, OK closes only if the save succeeded. No closes
                // without saving.
                android.R.id.home -> if (modified) {
                    AlertDialog.Builder(this, R.style.AlertDialog_Theme)
                        .setTitle(R.string.photo_unsaved_title)
                        .setMessage(R.string.photo_unsaved_prompt)
                        .setPositiveButton(R.string.ok) {_, _ -> if (savePhoto()) finish()}
                        .setNegativeButton(R.string.no) {_, _ -> finish()}
                        .show()
                } else {
                    finish()
                }
            R.id.menu_photo_clear -> {
                binding.imageView.clearImage()
                modified = true
            }
            R.id.menu_photo_camera -> takeImageFromCamera()
            R.id.menu_photo_gallery -> takeImageFromGallery()
            R.id.menu_photo_cancel -> finish()
            R.id.menu_photo_save -> if (savePhoto()) finish()
        }
        // The super call runs after every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun setTempFile(f: File?) {
        // Passing null only deletes the current temp file, so at most one temp file is kept.
        if (tempFile != null && tempFile!!.exists()) tempFile!!.delete()
        tempFile = f
    }

    private fun savePhoto(): Boolean {
        // For uid 42 this is photoDir/42.png, the same name on every save for that object.
        val file = File(photoDir, "${objectUid}.png").also {
            log("save cropped image -> ${it.name}")
        }

        // A null crop, as after clear, means the image is removed both locally and on the server.
        // It returns true so the caller still finishes.
        val bitmap = binding.imageView.getCroppedImage() ?: run {
            log("  null bitmap -> clear")
            objectInfo.clearImage()
            client.deleteImage(objectInfo) { code, message -> log("  -> $code $message") }
            modified = false
            return true
        }

        // The old file and the cached image are dropped before the new PNG is written.
        if (file.exists()) {
            log("  del: ${file.delete()}")
            objectInfo.clearImage()
        }
        log("  create: ${file.createNewFile()}")
        val wStream = file.outputStream()
        // Only oversized crops shrink: a 1200x1200 crop becomes 500x500, while a 400x400 one is
        // kept as is.
        try {
            (if (bitmap.width > 500 || bitmap.height > 500) bitmap.scale(500, 500) else bitmap).compress(
                Bitmap.CompressFormat.PNG, 100, wStream)
            wStream.flush()
            wStream.close()
        } catch (e: Exception) {
            log("  X: ${e.message}")
            // Returning false keeps both save paths from closing the screen.
            return false
        }
        // The upload result is only logged, so the local file counts as saved either way.
        objectInfo.imageFile = file
        log("post image ...")
        client.postImage(objectInfo, file) { code, message ->
            log("  -> $code $message")
        }
        modified = false
        return true
    }

    // при нажатии на кнопку CAMERA, сначала проверяем наличие разрешения
    // если нет, отправляем запрос и возвращаемся в вызвавшую функцию
    // когда (приложением) получено разрешение, requestPermissionLauncher запускает launchCamera()
    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        log("camera result: ${result.resultCode}")
        // The camera writes into tempFile through EXTRA_OUTPUT. The image is shown only if that
        // file exists.
        if (result.resultCode == Activity.RESULT_OK) {
            log("  file: ${tempFile?.name}")
            if (tempFile!=null && tempFile!!.exists()) {
                binding.imageView.setImageUriAsync(tempFile?.toUri())
                modified = true
            }
        }
    }

    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        granted ->
        log("  -> permission granted: $granted")
        // A denial only gets logged and the camera is not opened.
        if (granted) launchCamera()
    }

    //создаём tempFile (если существует, предыдущий удаляем) и запускаем камеру
    //метод вызывается requestPermissionLauncher
    // если разрешение было получено в результате prompt-а
    //или же непосредственно из takeImageFromCamera, если разрешение уже было

    private fun launchCamera() {
        // createTempFile adds a random part, for example photo_42_123456.jpg, so successive shots
        // never collide.
        setTempFile(File.createTempFile("photo_${objectUid}_", ".jpg", photoDir))

        // The camera app gets a content URI instead of a path. getUriForFile throws if this
        // authority or photoDir is not covered by the app's FileProvider setup.
        val uri = FileProvider.getUriForFile(
            this,
            "ru.ixsarix.rosnavi_monitor.provider",
            tempFile!!
        )
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }
        cameraLauncher.launch(intent)
    }

    //вызывается по нажатию кнопки CAMERA
    private fun takeImageFromCamera() {
        // The permission is requested only when denied; otherwise the camera opens at once.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            log("request permission: ${Manifest.permission.CAMERA}")
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            launchCamera()
        }
    }

    private val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        log("gallery result: ${result.resultCode}")
        if (result.resultCode == Activity.RESULT_OK) {
            // The picked image's content URI; a null URI is logged below and nothing changes.
            val pickedUri = result.data?.data
            log ("retrieve image: $pickedUri")
            pickedUri?.let {
                uri ->
                handler.post {
                    try {
                        // копируем выбранное изображение во временный файл
                        contentResolver.openInputStream(uri).use { inputStream ->
                            setTempFile(File.createTempFile("photo_${objectUid}_", ".jpg", photoDir))
                            tempFile!!.outputStream().buffered().use { outputStream ->
                                // A null stream throws here and is logged below, and the shown
                                // image stays unchanged. Both streams are closed on every path.
                                requireNotNull(inputStream).copyTo(outputStream)
                                outputStream.flush()
                            }
                        }
                        binding.imageView.setImageUriAsync(tempFile?.toUri())
                        modified = true
                    } catch (e: Exception) {
                        log("  X: ${e.message}")
                    }
                }
            } ?: let {
                log ("  x: null uri")
            }
        }
    }

    private fun takeImageFromGallery() {
        // Picks from shared external images; the choice comes back through galleryLauncher.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        galleryLauncher.launch(intent)
    }

}
