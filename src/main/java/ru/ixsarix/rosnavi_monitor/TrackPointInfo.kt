/*
 * Represents one reported track point: three timestamps, coordinates, optional altitude, accuracy,
 * speed and angle, battery level and attached sensor readings. NaN marks an absent double value.
 * The has* properties test for it, so toString, toStringFmt and distanceTo output or compute only
 * the values that are present. A point is built from a JSON object, copied from another point with
 * uid reset, or created empty. lat, lon, isParking and parkDuration are var and can change after
 * construction.
 */
package ru.ixsarix.rosnavi_monitor

import android.location.Location
import java.util.Date
import org.json.JSONObject
import ru.ixsarix.lib.safeGetStr
import ru.ixsarix.lib.toDate
import ru.ixsarix.lib.toRoundStr
import ru.ixsarix.lib.toStringDuration
import ru.ixsarix.lib.toStringFmt
import ru.ixsarix.lib.toStringLocal

data class TrackPointInfo(
    val uid: Int,
    val sysDt: Date,
    val objDt: Date,
    val gpsDt: Date,
    var lat: Double,
    var lon: Double,
    val alt: Double = Double.NaN,
    val acc: Double = Double.NaN,
    val speed: Double = Double.NaN,
    val angle: Double = Double.NaN,
    val bat: Int = 0,
    val sensors: List<SensorInfo> = listOf(),
    var isParking: Boolean = false,
    var parkDuration: Long = 0
) {
    /**
     * Missing numeric keys give NaN through optDouble and 0 through optInt, which matches the
     * defaults of the primary constructor. isParking and parkDuration are not read from JSON and
     * start as false and 0.
     */
    constructor(json: JSONObject): this(
        uid = json.optInt("uid"),
        sysDt = toDate(json.safeGetStr("sys_dt")),
        objDt = toDate(json.safeGetStr("obj_dt")),
        gpsDt = toDate(json.safeGetStr("gps_dt")),
        lat = json.optDouble("lat"),
        lon = json.optDouble("lon"),
        alt = json.optDouble("alt"),
        acc = json.optDouble("acc"),
        speed = json.optDouble("speed"),
        angle = json.optDouble("angle"),
        bat = json.optInt("bat"),
        sensors = SensorInfo.parse(json.optJSONArray("sensors"))
    )

    // the uid is not carried over to the copy
    constructor(tpi: TrackPointInfo): this(
        0,
        tpi.sysDt,
        tpi.objDt,
        tpi.gpsDt,
        tpi.lat,
        tpi.lon,
        tpi.alt,
        tpi.acc,
        tpi.speed,
        tpi.angle,
        tpi.bat,
        tpi.sensors,
        tpi.isParking,
        tpi.parkDuration
    )

    /**
     * Empty point with epoch dates and NaN coordinates, so hasLatLon is false and both distanceTo
     * forms return NaN.
     */
    constructor() : this(0, Date(0), Date(0), Date(0), Double.NaN, Double.NaN)

    /**
     * Single-line form. The position, motion and parking parts appear only when present, e.g. a
     * point with speed 0 omits both speed and angle.
     */
    override fun toString(): String {
        return StringBuilder()
            .append("TrackPointInfo{uid:$uid;bat:$bat;")
            .append("sys_dt:${toStringFmt(sysDt)};")
            .append("obj_dt:${toStringFmt(objDt)};")
            .append("gps_dt:${toStringFmt(gpsDt)};")
            .apply {
                if (hasLatLon) {
                    append("lat:$lat;lon:$lon;alt:$alt;acc:$acc;")
                }
                if (hasSpeed) {
                    append("speed:$speed;angle:$angle;")
                }
                if (isParking) {
                    append("parking:$parkDuration;")
                }
            }
            .append("}")
            .toString()
    }

    /**
     * Multi-line form with local-time dates. lat and lon pass 4 as the second toRoundStr argument,
     * and the other values use its default.
     */
    fun toStringFmt(): String {
        return StringBuilder()
            .append("TrackPointInfo {")
            .append("\n  bat: $bat")
            .append("\n  sys_dt: ${toStringLocal(sysDt)}")
            .append("\n  obj_dt: ${toStringLocal(objDt)}")
            .append("\n  gps_dt: ${toStringLocal(gpsDt)}")
            .apply {
                if (hasLatLon) {
                    append("\n  lat: ${toRoundStr(lat, 4)}")
                    append("\n  lon: ${toRoundStr(lon, 4)}")
                    append("\n  alt: ${toRoundStr(alt)}")
                    append("\n  acc: ${toRoundStr(acc)}")
                }
                if (hasSpeed) {
                    append("\n  speed: ${toRoundStr(speed)}")
                    append("\n  angle: ${toRoundStr(angle)}")
                }
                if (isParking) {
                    append("\n  parking: ${toStringDuration(parkDuration)}")
                }
            }
            .append("\n}")
            .toString()
    }

    /**
     * Converts the point to a Location used only for distance. NaN altitude and angle become 0,
     * because distanceTo checks only the coordinates.
     */
    private fun toLocation() =
        Location("").also {
            it.time = gpsDt.time
            it.latitude = lat
            it.longitude = lon
            it.accuracy = acc.toFloat()
            it.altitude = if (alt.isNaN()) 0.0 else alt
            it.speed = speed.toFloat()
            it.bearing = if (angle.isNaN()) 0f else angle.toFloat()
        }

    val hasLatLon: Boolean get() = !lat.isNaN() && !lon.isNaN()

    val hasNoLatLon: Boolean get() = lat.isNaN() || lon.isNaN()

    val hasAccuracy: Boolean get() = !acc.isNaN()

    val hasNoAccuracy: Boolean get() = acc.isNaN()

    /**
     * Zero or negative speed counts as no speed, so a stationary point hides speed and angle in
     * both string forms.
     */
    val hasSpeed: Boolean get() = !speed.isNaN() && speed > 0

    /**
     * Returns NaN if either point lacks coordinates. Otherwise it delegates to
     * Location.distanceTo, which gives meters.
     */
    fun distanceTo(dst: TrackPointInfo): Float {
        return if (hasNoLatLon || dst.hasNoLatLon)
            Float.NaN else toLocation().distanceTo(dst.toLocation())
    }

    /**
     * Works like the point-to-point form, but the target Location carries only latitude and
     * longitude.
     */
    fun distanceTo(lat: Double, lon: Double): Float {
        return if (hasNoLatLon || lat.isNaN() || lon.isNaN())
            Float.NaN else toLocation().distanceTo(Location("").also {
            it.latitude = lat
            it.longitude = lon
        })
    }
}
