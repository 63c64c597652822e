/*
 * Keeps the state of one tracked object as read from server JSON: identity, owner and sharing
 * data, device details, its last track point, and its sensors, zones and alarms. The JSON
 * constructor takes only the uid and hands everything else to update, which can be called again
 * later to overwrite all the other fields. The image file and its decoded bitmap are cached
 * locally, and assigning a different file resets that cache. toJSONObject writes the data back as
 * one flat JSON object, with the last point's fields placed at the top level.
 */
package ru.ixsarix.rosnavi_monitor.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.util.Date
import org.json.JSONObject
import ru.ixsarix.lib.safeGetStr
import ru.ixsarix.lib.toDate
import ru.ixsarix.lib.toStringFmt
import ru.ixsarix.lib.toStringUTC

data class ObjectInfo(
    val uid: Int,

    /** uid собственника, ноль или юид пользователя если sharing */
    var parentId: Int = 0,

    /** Type of object */
    var typeId: Int = 0,

    /** uid пользователя-владельца */
    var userId: Int = 0,

    /** глобальный идентификатор */
    var id: String = "",

    /** имя метки/объекта */
    var name: String = "",

    /** цвет метки трека, формат '#rrggbb' */
    var trackColor: String = "#707070",

    /** адрес абонента */
    var address: String = "",

    /** удалён ли объект */
    var isDeleted: Boolean = false,

    /** момент удаления объекта */
    var delDt: Date = Date(0),

    /** является ли объект чужим */
    var isAlien: Boolean = false,

    /** csv список друзей */
    var usersList: String = "",

    var hasImage: Boolean = false,
    var imageDt: Date = Date(0),       // время сохранения файла с изображением

    /** модель телефона */
    var model: String = "",

    var hwType: String = "",

    var hwInfo: String = "",

    var swVer: String = "",

    var phone: String = "",

    var imei: String = "",

    var settings: String = "",

    var lastPoint: TrackPointInfo = TrackPointInfo(),

    var sensors: List<SensorInfo> = emptyList(),

    var zones: List<ZoneInfo> = emptyList(),

    var alarms: List<EventInfo> = emptyList(),
) {
    /**
     * uid is a val, so it is fixed here and update never changes it. A missing "uid" key gives 0
     * through optInt.
     */
    constructor(json: JSONObject) : this(uid = json.optInt("uid")) {
        update(json)
    }

    /**
     * This is worked out from delDt alone and ignores isDeleted. A del_dt at or before epoch zero
     * counts as not deleted.
     */
    val deleted get() = delDt.time > 0

    var imageFile: File? = null
        set(f) {
            // Nothing happens when the same file (equal path) is assigned again, so the cached
            // bitmap stays. A new file drops the cache and sets imageDt to its last-modified time,
            // or to 0 for null.
            if (f != field) {
                cachedImageBitmap = null
                field = f
                imageDt.time = f?.lastModified() ?: 0L
            }
        }

    private var cachedImageBitmap: Bitmap? = null
    val imageBitmap: Bitmap?
        get() {
            cachedImageBitmap?.let { return it }
            // Nothing is cached when the file is absent. decodeFile can also return null, so after
            // a miss or a failed decode the next read tries again.
            if (imageFile == null || !imageFile!!.exists()) return null
            cachedImageBitmap = BitmapFactory.decodeFile(imageFile!!.path)
            return cachedImageBitmap
        }

    var iconBitmap: Bitmap? = null

    fun hasLatLon() = lastPoint.hasLatLon

    fun update(json: JSONObject) {
        parentId = json.optInt("parent_id")
        typeId = json.optInt("type_id")
        userId = json.optInt("user_id")
        id = json.safeGetStr("id")
        name = json.safeGetStr("name")
        trackColor = json.safeGetStr("track_color")
        address = json.safeGetStr("address")
        isDeleted = json.optBoolean("is_deleted")
        delDt = json.safeGetStr("del_dt").toDate()
        isAlien = json.optBoolean("is_alien")
        usersList = json.safeGetStr("users_list")
        hasImage = json.optBoolean("has_image")
        imageDt = json.safeGetStr("image_dt").toDate()
        // This runs after imageDt is parsed. clearImage then sets that new Date's time to 0, so a
        // server that reports no image always leaves imageDt at epoch zero.
        if (!hasImage && imageFile != null) clearImage()
        model = json.safeGetStr("model")
        hwType = json.safeGetStr("hw_type")
        hwInfo = json.safeGetStr("hw_info")
        swVer = json.safeGetStr("sw_ver")
        phone = json.safeGetStr("phone")
        imei = json.safeGetStr("imei")
        settings = json.safeGetStr("settings")
        // The point is read from the same top-level object, because the point fields sit beside
        // the object fields, as toJSONObject also writes them.
        lastPoint = TrackPointInfo(json)
        sensors = SensorInfo.parse(json.optJSONArray("sensors"))
        zones = ZoneInfo.parse(json.optJSONArray("zones"))
        alarms = EventInfo.parse(json.optJSONArray("alarms"))
    }

    /**
     * settings, zones and alarms are not written, so update(toJSONObject()) leaves those empty.
     */
    fun toJSONObject(): JSONObject {
        val result = JSONObject()
        result.put("uid", uid)
        result.put("parent_id", parentId)
        result.put("type_id", typeId)
        result.put("user_id", userId)
        result.put("id", id)
        result.put("name", name)
        result.put("track_color", trackColor)
        result.put("address", address)
        result.put("is_deleted", isDeleted)
        result.put("del_dt", delDt.toStringUTC())
        result.put("is_alien", isAlien)
        result.put("users_list", usersList)
        result.put("has_image", hasImage)
        result.put("image_dt", imageDt.toStringUTC())
        result.put("model", model)
        result.put("hw_type", hwType)
        result.put("hw_info", hwInfo)
        result.put("sw_ver", swVer)
        result.put("phone", phone)
        result.put("imei", imei)
        with(lastPoint) {
            result.put("sys_dt", sysDt.toStringUTC())
            result.put("obj_dt", objDt.toStringUTC())
            result.put("gps_dt", gpsDt.toStringUTC())
            // org.json rejects NaN values, so coordinates and measurements that were never set are
            // left out rather than written.
            if (!lat.isNaN()) result.put("lat", lat)
            if (!lon.isNaN()) result.put("lon", lon)
            if (!alt.isNaN()) result.put("alt", alt)
            if (!acc.isNaN()) result.put("acc", acc)
            if (!speed.isNaN()) result.put("speed", speed)
            if (!angle.isNaN()) result.put("angle", angle)
            result.put("bat", bat)
            result.put("sensors", SensorVal.toJSONArray(sensors))
        }
        return result
    }

    /**
     * imageDt is reset in place, since the imageFile setter only does this when the file actually
     * changes. Both bitmaps are also cleared so nothing from the old image is still shown.
     */
    fun clearImage() {
        imageDt.time = 0L
        imageFile = null
        cachedImageBitmap = null
        iconBitmap = null
    }

    override fun toString(): String {
        val result = StringBuilder("ObjectInfo{uid:$uid,id:$id,name:$name,bat:${lastPoint.bat}")
        if (hwType.isNotEmpty()) result.append(",type:$hwType")
        if (usersList.isNotEmpty()) result.append(",friends:$usersList")
        if (isAlien) result.append(",alien:true")
        // Timestamps at epoch zero are the unset default and are left out of the text.
        if (lastPoint.sysDt.time > 0L) result.append(",sys_dt:${lastPoint.sysDt.toStringFmt()}")
        if (lastPoint.objDt.time > 0L) result.append(",obj_dt:${lastPoint.objDt.toStringFmt()}")
        if (lastPoint.gpsDt.time > 0L) result.append(",gps_dt:${lastPoint.gpsDt.toStringFmt()}")
        result.append("}")
        return result.toString()
    }
}
