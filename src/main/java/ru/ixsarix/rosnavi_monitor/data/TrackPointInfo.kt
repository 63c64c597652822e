/*
 * Holds one track point of a monitored object (time stamps, coordinates, motion, battery,
 * coordinate source, sensor values, events, zones, parking state and address), built from a JSON
 * object, copied from another point or left at defaults. Missing numeric readings are kept as NaN,
 * and the has* properties read those NaNs to decide which parts toString, toShortString and
 * toStringFmt print. toCsv writes a header or a data row with columns in the same order. Distances
 * are measured by turning points into android.location.Location objects and using their
 * distanceTo.
 */
package ru.ixsarix.rosnavi_monitor.data

import android.location.Location
import java.util.Date
import org.json.JSONObject
import ru.ixsarix.lib.safeGetStr
import ru.ixsarix.lib.toDate
import ru.ixsarix.lib.toRoundStr
import ru.ixsarix.lib.toStringDuration
import ru.ixsarix.lib.toStringLocal

/**
 * Трек точка - местоположение объекта, сенсоров, событий и зон
 */
data class TrackPointInfo(
    val uid: Int,
    val objId: Int,
    val osmId: String,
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
    val src: Int = 0, // источник координат: 0 - gps, 1 - bs (базовые станции), 2 - wifi (точки доступа), 3 - place
    val sensors: List<SensorVal> = listOf(),
    val events: List<EventInfo> = listOf(),
    val zones: List<ZoneInfo> = listOf(),
    var isParking: Boolean = false,
    var parkDuration: Long = 0L,
    var address: String = ""
) {
    /**
     * Создать объект из JSON с полями uid, obj_id, osm_id, sys_dt, obj_dt, gps_dt, lat, lon, alt, acc, speed, angle, bat, crd_src, sensors, events, zones
     */
    constructor(json: JSONObject): this(
        json.optInt("uid"),
        json.optInt("obj_id"),
        json.safeGetStr("osm_id"),
        json.safeGetStr("sys_dt").toDate(),
        json.safeGetStr("obj_dt").toDate(),
        json.safeGetStr("gps_dt").toDate(),
        json.optDouble("lat"),
        json.optDouble("lon"),
        json.optDouble("alt"),
        json.optDouble("acc"),
        json.optDouble("speed"),
        json.optDouble("angle"),
        json.optInt("bat", -1),
        json.optInt("crd_src", 0),
        SensorVal.parse(json.optJSONArray("sensors")),
        EventInfo.parse(json.optJSONArray("events")),
        ZoneInfo.parse(json.optJSONArray("zones"))
    )

    /**
     * Конструктор
     * @param assignUid - присвоить исходный uid
     */
    constructor(tpi: TrackPointInfo, assignUid: Boolean = false): this(
        if (assignUid) tpi.uid else 0,
        tpi.objId,
        tpi.osmId,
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
        tpi.src,
        tpi.sensors,
        tpi.events,
        tpi.zones,
        tpi.isParking,
        tpi.parkDuration,
        tpi.address
    )

    /**
     * Создает экземпляр со значением атрибутов по умолчанию
     */
    constructor() : this(0, 0, "", Date(0), Date(0), Date(0),
                         Double.NaN, Double.NaN)

    /**
     * Вывести данные в формате CSV
     */
    fun toCsv(
        isHeader: Boolean = false,
        prefix: String = "",
        separator: String = ";",
        postfix: String = "\n"
    ): String {
        // The prefix goes first for both the header and the data row, so prefix and separator must
        // be the same in both calls for the columns to line up.
        val str = StringBuilder("").append(prefix)

        // The header and the row both have 16 columns in the same order: uid, sys_dt, obj_dt, bat,
        // src, gps_dt, lat, lon, alt, acc, speed, angle, park, sensors, events, zones. Each
        // column, the last one too, ends with the separator.
        if (isHeader) {
            str.append("uid${separator}sys_dt${separator}obj_dt${separator}bat${separator}src${separator}")
            str.append("gps_dt${separator}lat${separator}lon${separator}alt${separator}acc${separator}speed${separator}angle${separator}")
            str.append("park${separator}sensors${separator}events${separator}zones${separator}")
        } else {
            // Numbers go out in raw Kotlin form, so a missing altitude shows as NaN, not as an
            // empty field.
            str.append("$uid${separator}${sysDt.toStringLocal()}${separator}${objDt.toStringLocal()}${separator}${bat}${separator}${src}${separator}")
            str.append("${gpsDt.toStringLocal()}${separator}${lat}${separator}${lon}${separator}${alt}${separator}${acc}${separator}${speed}${separator}${angle}${separator}")
            // A non-parking point gets '-' here, and a parking one gets its duration, for example
            // 600000 with ';' gives "600000;".
            str.append("${if (isParking) parkDuration else '-'}${separator}")
            // List items are joined with ',', so the separator must not be ',' or readers can't
            // split the columns. Two sensors come out as e.g. "t:21.5,v:12;".
            str.append(sensors.joinToString(",") { "${it.sign}:${it.value}" }).append(separator)
            str.append(events.joinToString(",") { "${it.objId}:${it.trapId}" }).append(separator)
            str.append(zones.joinToString(",") { it.name }).append(separator)
        }

        // The postfix closes the record; with the defaults a row ends in ";\n".
        return str.append(postfix).toString()
    }
    /**
     * Получить информацию
     */
    override fun toString(): String {
        val str = java.lang.StringBuilder("TrackPoint")
        str.append("{bat:${bat};sys_dt:${sysDt.toStringLocal()};obj_dt:${objDt.toStringLocal()};")

        // Coordinates are printed only when both are set and non-zero, because hasLatLon counts
        // 0.0 as missing. Altitude and accuracy are nested under this check.
        if (hasLatLon) {
            // Source 0 (gps) shows the GPS time. Any other source shows its code as "src=N", with
            // '=' rather than ':'.
            if (src == 0) {
                str.append("gps_dt:${gpsDt.toStringLocal()};")
            } else {
                str.append("src=${src};")
            }
            str.append("lat:${lat};lon:${lon};")
            if (hasAltitude) {
                str.append("alt:${alt};")
            }
            if (hasAccuracy) {
                str.append("acc:${acc};")
            }
        }
        // hasSpeed is false for a speed of 0, so a stationary point also leaves out its angle.
        if (hasSpeed) {
            str.append("speed:${speed};angle:${angle};")
        }
        if (isParking) {
            str.append("parking:${parkDuration.toStringDuration()};")
        }
        // Each list item is followed by a comma, so two zones give "Zones{A,B,};", with a comma
        // before the brace.
        if (sensors.isNotEmpty()) {
            str.append("Sensors{")
            sensors.forEach { sensor ->
                str.append("${sensor.sign}:${sensor.value},")
            }
            str.append("};")
        }
        if (events.isNotEmpty()) {
            str.append("Events{")
            events.forEach { event ->
                str.append("${event.objId}:${event.trap.toShortString()},")
            }
            str.append("};")
        }
        if (zones.isNotEmpty()) {
            str.append("Zones{")
            zones.forEach { zone ->
                str.append("${zone.name},")
            }
            str.append("};")
        }

        // Closes the brace opened after "TrackPoint", giving e.g. "TrackPoint{bat:80;...;}".
        return str.append("}").toString()
    }

    /**
     * Получить краткую информацию о данных
     */
    fun toShortString(): String {
        // Has the same leading fields and coordinate and speed rules as toString, but leaves out
        // parking, sensors, events and zones.
        val str = java.lang.StringBuilder("TrackPoint")
        str.append("{bat:${bat};sys_dt:${sysDt.toStringLocal()};obj_dt:${objDt.toStringLocal()};")

        if (hasLatLon) {
            if (src == 0) {
                str.append("gps_dt:${gpsDt.toStringLocal()};")
            } else {
                str.append("src=${src};")
            }
            str.append("lat:${lat};lon:${lon};")
            if (hasAltitude) {
                str.append("alt:${alt};")
            }
            if (hasAccuracy) {
                str.append("acc:${acc};")
            }
        }
        if (hasSpeed) {
            str.append("speed:${speed};angle:${angle};")
        }

        return str.append("}").toString()
    }

    /**
     * Получить данные в виде многострочника
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun toStringFmt(): String {
        val str = java.lang.StringBuilder("TrackPoint {\n")
        str.append("  bat: ${bat}\n")
        str.append("  sys_dt: ${sysDt.toStringLocal()}\n")
        str.append("  obj_dt: ${objDt.toStringLocal()}\n")
        // The GPS time is always printed here, whatever the source, unlike the one-line forms.
        str.append("  gps_dt: ${gpsDt.toStringLocal()}\n")

        // Once coordinates are present, alt and acc are printed without the
        // hasAltitude/hasAccuracy checks that toString uses.
        if (hasLatLon) {
            str.append("  src: ${getSrcString()}\n")
            // Coordinates are rounded to 4 decimal places; the other values use toRoundStr's
            // default.
            str.append("  lat: ${lat.toRoundStr(4)}\n")
            str.append("  lon: ${lon.toRoundStr(4)}\n")
            str.append("  alt: ${alt.toRoundStr()}\n")
            str.append("  acc: ${acc.toRoundStr()}\n")
        }
        if (hasSpeed) {
            str.append("  speed: ${speed.toRoundStr()}\n")
            str.append("  angle: ${angle.toRoundStr()}\n")
        }
        if (isParking) {
            str.append("  parking: ${parkDuration.toStringDuration()}\n")
        }

        return str.append("}").toString()
    }

    /**
     * Получить имя источника координат
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun getSrcString() = when(src) {
        // The codes match the src comment in the constructor; any other value, e.g. 5, becomes
        // "unknown(5)".
        0 -> "gps"
        1 -> "bs"
        2 -> "wifi"
        3 -> "place"
        else -> "unknown($src)"
    }

    /**
     * Создать Location
     */
    private fun toLocation() = Location("").apply {
        // The fix time comes from gpsDt, not sysDt or objDt.
        time = this@TrackPointInfo.gpsDt.time
        latitude = this@TrackPointInfo.lat
        longitude = this@TrackPointInfo.lon
        // Accuracy and speed are converted to Float with no NaN check, so a missing value stays
        // NaN in the Location.
        accuracy = this@TrackPointInfo.acc.toFloat()
        // Missing altitude and bearing are replaced with 0, so these fields always hold numbers.
        altitude = if (this@TrackPointInfo.alt.isNaN()) 0.0 else this@TrackPointInfo.alt
        speed = this@TrackPointInfo.speed.toFloat()
        bearing = if (this@TrackPointInfo.angle.isNaN()) 0f else this@TrackPointInfo.angle.toFloat()
    }
    /**
     * Проверить, заданы ли координаты
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val hasLatLon get() = !(lat.isNaN() || lat == 0.0 || lon.isNaN() || lon == 0.0)
    /**
     * Проверить, не заданы ли координаты
     */
    val hasNoLatLon get() = lat.isNaN() || lon.isNaN()
    /**
     * Проверить, задана ли точность определения координаты
     */
    val hasAccuracy get() = !acc.isNaN()
    /**
     * Проверить, не задана ли точность определения координаты
     */
    @Suppress("unused")
    val hasNoAccuracy get() = acc.isNaN()
    /**
     * Проверить, задана ли скорость
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val hasSpeed get() = !speed.isNaN() && speed > 0
    /**
     * Проверить, задан ли угол направления
     */
    val hasAngle get() = !angle.isNaN()
    /**
     * Проверить, задана ли высота
     */
    val hasAltitude get() = !alt.isNaN()

    /**
     * Получить дистанцию до dst
     * @return Float.NaN, если координаты одной из точек не заданы
     */
    fun distanceTo(dst: TrackPointInfo) =
            if (hasNoLatLon || dst.hasNoLatLon) Float.NaN else toLocation().distanceTo(dst.toLocation())
    /**
     * Получить дистанцию до координат lat, lon
     * @return Float.NaN, если координаты не заданы
     */
    fun distanceTo(lat: Double, lon: Double) =
            if (hasNoLatLon || lat.isNaN() || lon.isNaN()) Float.NaN else toLocation().distanceTo(Location("").apply {
                // Inside apply, lat and lon resolve to this function's parameters, not to the
                // point's own properties; only these two fields are set on the target.
                latitude = lat
                longitude = lon
            })
}
