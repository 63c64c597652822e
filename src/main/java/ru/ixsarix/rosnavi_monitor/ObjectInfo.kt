/*
 * Holds one tracked object's record: identity, ownership, hardware details and its last track
 * point, read from a JSON object and written back to one. update refreshes every field in place,
 * then rebuilds lastPoint from the same JSON, and toJSONObject writes lastPoint's fields at the
 * top level rather than nesting them. An image cache sits outside the data-class properties:
 * setImageFile swaps the file and drops the decoded bitmap, getImageBitmap decodes lazily on
 * demand, and clearImage resets all of it.
 */
package ru.ixsarix.rosnavi_monitor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.util.Date
import org.json.JSONObject
import ru.ixsarix.lib.safeGetStr
import ru.ixsarix.lib.toDate
import ru.ixsarix.lib.toStringFmt
import ru.ixsarix.lib.toStringUTC

/**
 * Only uid is fixed after construction; every other property is a var so update can refresh the
 * same instance instead of replacing it.
 */
data class ObjectInfo(
    val uid: Int,

    var parentId: Int = 0,
    var typeId: Int = 0,
    var userId: Int = 0,
    var id: String = "",
    var name: String = "",
    var trackColor: String = "#707070",
    var address: String = "",
    var isDeleted: Boolean = false,
    var delDt: Date = Date(0),
    var isAlien: Boolean = false,
    var usersList: String = "",

    var hasImage: Boolean = false,
    var imageDt: Date = Date(0),

    var model: String = "",
    var hwType: String = "",
    var hwInfo: String = "",
    var swVer: String = "",
    var phone: String = "",
    var imei: String = "",

    var lastPoint: TrackPointInfo = TrackPointInfo()
)
{
    // cached image state, not part of equals/hashCode/copy
    private var imageBitmap: Bitmap? = null
    private var imageFile: File? = null
    var iconBitmap: Bitmap? = null

    /**
     * uid is read here with optInt, so a missing key gives 0, and all remaining fields are filled
     * by update.
     */
    constructor(json: JSONObject) : this(
        uid = json.optInt("uid")
    ) { update(json) }

    fun update(json: JSONObject) {
        parentId = json.optInt("parent_id")
        typeId = json.optInt("type_id")
        userId = json.optInt("user_id")
        id = json.optString("id")
        name = json.safeGetStr("name")
        trackColor = json.safeGetStr("track_color")
        address = json.safeGetStr("address")
        isDeleted = json.optBoolean("is_deleted")
        delDt = json.safeGetStr("del_dt").toDate()
        isAlien = json.optBoolean("is_alien")
        usersList = json.safeGetStr("users_list")
        hasImage = json.optBoolean("has_image")
        imageDt = json.safeGetStr("image_dt").toDate()
        // When the JSON reports no image but a file is still attached, the cache is dropped;
        // clearImage also sets imageDt to 0, overriding the value parsed just above.
        if (!hasImage && imageFile!=null)
            clearImage()
        model = json.safeGetStr("model")
        hwType = json.safeGetStr("hw_type")
        hwInfo = json.safeGetStr("hw_info")
        swVer = json.safeGetStr("sw_ver")
        phone = json.safeGetStr("phone")
        imei = json.safeGetStr("imei")

        // The point is rebuilt from the same flat JSON object, matching the top-level layout that
        // toJSONObject writes.
        lastPoint = TrackPointInfo(json)
    }

    /**
     * This depends on delDt, not on the isDeleted flag: the default Date(0) gives false, and any
     * date after the epoch gives true.
     */
    val deleted: Boolean
        get() {
            return delDt.time > 0
        }

    fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("uid", uid)
            put("parent_id", parentId)
            put("type_id", typeId)
            put("user_id", userId)
            put("id", id)
            put("name", name)
            put("track_color", trackColor)
            put("address", address)
            put("is_deleted", isDeleted)
            put("del_dt", delDt.toStringUTC())
            put("is_alien", isAlien)
            put("users_list", usersList)
            put("has_image", hasImage)
            put("image_dt", imageDt.toStringUTC())
            put("model", model)
            put("hw_type", hwType)
            put("hw_info", hwInfo)
            put("sw_ver", swVer)
            put("phone", phone)
            put("imei", imei)

            // Point fields go into the same object as the object fields, and NaN values are left
            // out because JSONObject.put throws JSONException for a NaN double.
            lastPoint.run {
                put("sys_dt", sysDt.toStringUTC())
                put("obj_dt", objDt.toStringUTC())
                put("gps_dt", gpsDt.toStringUTC())
                if (!lat.isNaN()) put("lat", lat)
                if (!lon.isNaN()) put("lon", lon)
                if (!alt.isNaN()) put("alt", alt)
                if (!acc.isNaN()) put("acc", acc)
                if (!speed.isNaN()) put("speed", speed)
                if (!angle.isNaN()) put("angle", angle)
                put("bat", bat)
                put("sensors", SensorInfo.toJSONArray(sensors))
            }
        }
    }

    fun hasLatLon(): Boolean {
        return lastPoint.hasLatLon
    }

    fun getImageFile(): File? {
        return imageFile
    }
    /**
     * Files are compared with File equality, so the same path counts as no change; otherwise the
     * cached bitmap is discarded and imageDt is set in place to the file's modification time, or 0
     * for null.
     */
    fun setImageFile(file: File?) {
        if (file != imageFile) {
            imageBitmap = null
            imageFile = file
            imageDt.time = file?.lastModified() ?: 0
        }
    }
    /**
     * A decoded bitmap is cached; if decodeFile returns null for an unreadable file, nothing is
     * cached and the next call decodes again.
     */
    fun getImageBitmap(): Bitmap? {
        if (imageBitmap != null)
            return imageBitmap
        else if (imageFile != null && imageFile?.exists() == true) {
            val bitmap = BitmapFactory.decodeFile(imageFile?.path)
            imageBitmap = bitmap
            return bitmap
        }
        return null
    }
    /**
     * setImageFile only resets state when a file was attached, so the explicit resets here also
     * cover the case where no file was set, and the icon is cleared too.
     */
    fun clearImage() {
        imageDt.time = 0
        setImageFile(null)
        imageBitmap = null
        iconBitmap = null
    }

    /**
     * id, name and battery always appear; the other parts appear only when non-empty or true, and
     * dates only when they are after the epoch.
     */
    override fun toString(): String {
        val sb = StringBuilder("ObjectInfo{")
        sb.append("id:").append(id)
            .append(";name:").append(name)
            .append(";bat:").append(lastPoint.bat).append(";")
        if (hwType.isNotEmpty()) sb.append("type:").append(hwType).append(";")
        if (model.isNotEmpty()) sb.append("model:").append(model).append(";")
        if (trackColor.isNotEmpty()) sb.append("track_color:").append(trackColor).append(";")
        if (usersList.isNotEmpty()) sb.append("users_list:").append(usersList).append(";")
        if (isAlien) sb.append("alien:true;")
        if (lastPoint.sysDt.time>0) sb.append("sys_dt:").append(lastPoint.sysDt.toStringFmt()).append(";")
        if (lastPoint.objDt.time>0) sb.append("obj_dt:").append(lastPoint.objDt.toStringFmt()).append(";")
        if (lastPoint.gpsDt.time>0) sb.append("gps_dt:").append(lastPoint.gpsDt.toStringFmt()).append(";")
        sb.append("}")
        return sb.toString()
    }
}
