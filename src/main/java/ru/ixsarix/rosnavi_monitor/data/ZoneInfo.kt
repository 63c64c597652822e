/*
 * Models a map zone, either a circle or a polygon, that is read from server JSON and written back
 * as JSON or as a URL-encoded form body. ZoneInfo holds the identity and display fields and wraps
 * a Geom, whose coordinates are stored as JSON with longitude before latitude. On construction
 * ZoneInfo has the Geom recompute its bounding box, and for polygons the box midpoint as center,
 * then works out area and perimeter once; later edits to the Geom do not update those values. The
 * companion parse turns a JSON array into a list and drops entries that fail to parse or have uid
 * 0.
 */
package ru.ixsarix.rosnavi_monitor.data

import android.content.Context
import android.util.Log

import java.net.URLEncoder
import java.util.Date

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.pow

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import ru.ixsarix.lib.orZero
import ru.ixsarix.lib.safeGetStr
import ru.ixsarix.lib.toDate
import ru.ixsarix.lib.toRoundStr
import ru.ixsarix.lib.toStringUTC
import ru.ixsarix.rosnavi_monitor.R

/**
 * As a data class, equals, hashCode and copy use only the constructor parameters, so area,
 * perimeter, rect, visible and edited are left out, and geom is compared by reference because Geom
 * is not a data class.
 */
data class ZoneInfo(
    val uid: Int,
    val vid: Int,
    val name: String,
    val desc: String = "",
    val type: Type,
    val geom: Geom = Geom(),
    val color: String = "#808080",
    val isDel: Boolean = false,
    val delDt: Date = Date(0),
) {
    var area: Double = 0.0 // Площадь зоны в кв. метрах
        private set
    var perimeter: Double = 0.0 // Периметр зоны в метрах
        private set

    var visible = false
    var edited = false

    /**
     * Snapshot taken in init; it keeps the box computed at construction even if geom changes
     * afterwards.
     */
    var rect: RosGeoRect = RosGeoRect()  // updateRect()
        private set

    init {
        updateRect()
    }

    // копия зоны; геометрия общая с исходной
    constructor(zi: ZoneInfo) : this(
        zi.uid,
        zi.vid,
        zi.name,
        zi.desc,
        zi.type,
        zi.geom,
        zi.color,
        zi.isDel,
        zi.delDt,
    )

    /**
     * getInt throws when uid or vid is missing, and a type_id that matches no Type becomes
     * Unknown; the check below rejects a zone whose declared type differs from the shape found in
     * geom, e.g. type_id 1 with a bracketed polygon string.
     */
    @Throws(Exception::class)
    constructor(json: JSONObject) : this(
        uid = json.getInt("uid"),
        vid = json.getInt("vid"),
        name = json.safeGetStr("name"),
        desc = json.safeGetStr("desc"),
        type = json.optInt("type_id").toZoneType(),
        geom = Geom(json.safeGetStr("geom")),
        color = json.safeGetStr("color"),
        isDel = json.optBoolean("is_deleted"),
        delDt = json.safeGetStr("del_dt").toDate(),
    ) {
        // Проверим целостность данных в зоне
        if (type != geom.type) throw Exception("ZoneInfo: geom.type != zone.type [${geom.type} != $type]")
    }

    override fun toString(): String {
        return "Zone{uid:$uid,name:$name,type:$type}"
    }

    private fun updateRect() {
        rect = geom.updateRect()
        when (type) {
            Type.Circle -> {
                // Circle measures come straight from the radius in metres; e.g. radius 100 gives
                // an area of about 31416 m² and a perimeter of about 628 m.
                area = PI * geom.radius.pow(2)
                perimeter = 2 * PI * geom.radius
            }

            Type.Polygon -> {
                perimeter = 0.0
                var sum = 0.0
                // With fewer than three nodes, sum and perimeter stay at zero, so such a polygon
                // reports area 0.
                if (geom.nodes.size > 2) {
                    geom.nodes.forEachIndexed { i, p2 ->
                        val p1 = geom.nodes[if (i > 0) i - 1 else geom.nodes.lastIndex]
                        perimeter += p1.distanceTo(p2)
                        // x is approximated by the distance from the point to the prime meridian
                        // along its own latitude, and y by the distance to the equator along its
                        // meridian, both in metres.
                        val dX =
                            p1.distanceTo(RosGeoPoint(p1.lat, 0.0)) - p2.distanceTo(
                                RosGeoPoint(
                                    p2.lat,
                                    0.0
                                )
                            )
                        val dY =
                            p1.distanceTo(RosGeoPoint(0.0, p1.lon)) + p2.distanceTo(
                                RosGeoPoint(
                                    0.0,
                                    p2.lon
                                )
                            )
                        // Trapezoid form of the shoelace formula, (x1 - x2)·(y1 + y2) per edge;
                        // e.g. a square (0,0),(10,0),(10,10),(0,10) in metres gets 200 only from
                        // the last edge, which is halved to 100 m².
                        sum += dX * dY
                    }
                }
                area = abs(sum) / 2
            }

            else -> {
            }
        }
    }

    fun toUrlString(): String {
        // Builds a form body with each free-text value URL-encoded and a trailing ampersand; vid,
        // isDel and delDt are not sent.
        return "uid=$uid&type_id=${type.value}&name=${URLEncoder.encode(name, "UTF-8")}&desc=${
            URLEncoder.encode(
                desc,
                "UTF-8"
            )
        }&color=${URLEncoder.encode(color, "UTF-8")}&geom=${URLEncoder.encode(geom.toJsonString(), "UTF-8")}&"
    }

    /**
     * Writes uid, name, desc, type_id, geom as a JSON string, color and del_dt; vid and is_deleted
     * are not written.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("uid", uid)
        json.put("name", name)
        json.put("desc", desc)
        json.put("type_id", type.value)
        // геометрия
        json.put("geom", geom.toJsonString())
        // визуальные параметры
        json.put("color", color)
        // дата удаления
        json.put("del_dt", delDt.toStringUTC())
        return json
    }

    /**
     * value is the numeric type_id used in JSON and in the URL body.
     */
    enum class Type(val value: Int) {
        Unknown(0),
        Circle(1),
        Polygon(2);

        fun toStringLocal(context: Context): String {
            return when (this) {
                Circle -> context.getString(R.string.zone_type_circle)
                Polygon -> context.getString(R.string.zone_type_polygon)
                Unknown -> context.getString(R.string.zone_type_unknown)
            }
        }
    }

    /**
     * Mutable shape: a circle uses center and radius, a polygon uses nodes in order, and for
     * polygons updateRect also rewrites center.
     */
    class Geom(
        var type: Type = Type.Unknown,
        var center: RosGeoPoint = RosGeoPoint(),
        var radius: Double = Double.NaN, // м
        val nodes: MutableList<RosGeoPoint> = mutableListOf(),
    ) {
        var rect: RosGeoRect = RosGeoRect()  // updateRect()
            private set

        /**
         * This runs before any secondary constructor body, so after Geom(String) or Geom(Geom) the
         * rect still describes the geometry as it was before the body filled it in; ZoneInfo's
         * init recomputes it.
         */
        init {
            updateRect()
        }

        @Throws(JSONException::class)
        constructor(geom: String) : this() {
            // A string starting with { is read as a circle {"center":[lon,lat],"radius":r}, and
            // one starting with [ as a polygon of [lon,lat] pairs; anything else stays Unknown
            // with no nodes, and malformed JSON after the first character throws JSONException.
            if (geom.startsWith('{')) {
                // Circle
                type = Type.Circle
                JSONObject(geom).also { j ->
                    j.optJSONArray("center")?.also { jc ->
                        center = RosGeoPoint(jc.optDouble(1), jc.optDouble(0))
                    }
                    radius = j.optDouble("radius")
                }
            } else if (geom.startsWith('[')) {
                // Polygon
                type = Type.Polygon
                JSONArray(geom).also { j ->
                    for (i in 0 until j.length()) {
                        // Entries that are not arrays are skipped; a missing or non-numeric
                        // coordinate becomes NaN through optDouble.
                        j.optJSONArray(i)?.also { jk ->
                            nodes.add(RosGeoPoint(jk.optDouble(1), jk.optDouble(0)))
                        }
                    }
                }
            }
        }

        constructor(geom: Geom) : this(
            type = geom.type,
            center = RosGeoPoint(geom.center),
            radius = geom.radius,
        ) {
            // The new list holds the same RosGeoPoint objects as the source, so editing a node in
            // place affects both Geoms.
            nodes.addAll(geom.nodes)
        }

        // перевод в строку геометрии JSON
        fun toJsonString(): String {
            // Writes the same lon-first layout the String constructor reads; an Unknown geometry
            // gives an empty string.
            return when (type) {
                Type.Circle -> {
                    JSONObject().also { j ->
                        j.put("center", JSONArray().also { c ->
                            c.put(center.lon.orZero())
                            c.put(center.lat.orZero())
                        })
                        j.put("radius", radius.orZero())
                    }.toString()
                }

                Type.Polygon -> {
                    JSONArray().also { j ->
                        nodes.forEach { p ->
                            j.put(JSONArray().also { n ->
                                n.put(p.lon.orZero())
                                n.put(p.lat.orZero())
                            })
                        }
                    }.toString()
                }

                else -> ""
            }
        }

        /*
         проверка, заполнен ли центр зоны
        */
        val hasCenter: Boolean
            get() = !center.lat.isNaN() && !center.lon.isNaN()

        /*
         Функция обновления габаритов зоны
         Так же определяет центр для полигонов
        */
        fun updateRect(): RosGeoRect {
            var northEast = RosGeoPoint()  // Точка правого верхнего угла
            var southWest = RosGeoPoint()  // Точка левого нижнего угла
            when (type) {
                Type.Circle -> {
                    // Offsetting the center by r·√2 at bearings 45 and 225 reaches the corners of
                    // the square around the circle; e.g. radius 100 m puts each corner 141.42 m
                    // away.
                    northEast = center.offsetTo(radius * 1.4142, 45.0)
                    southWest = center.offsetTo(radius * 1.4142, 225.0)
                }

                Type.Polygon -> {
                    // A NaN coordinate counts as not yet set, so the first node fills both corners
                    // and later nodes only widen them.
                    nodes.forEach { node ->
                        if (northEast.lat.isNaN() || northEast.lat < node.lat) northEast.lat = node.lat
                        if (northEast.lon.isNaN() || northEast.lon < node.lon) northEast.lon = node.lon
                        if (southWest.lat.isNaN() || southWest.lat > node.lat) southWest.lat = node.lat
                        if (southWest.lon.isNaN() || southWest.lon > node.lon) southWest.lon = node.lon
                    }
                }

                else -> {
                }
            }
            rect = RosGeoRect(northEast, southWest)
            // Polygons get their center moved to the box midpoint, e.g. latitudes 55.0 to 56.0
            // give 55.5; this changes the center object in place, and every ZoneInfo sharing this
            // Geom sees the change.
            if (rect.isValid() && type != Type.Circle) {
                center.lat = southWest.lat + (northEast.lat - southWest.lat) / 2
                center.lon = southWest.lon + (northEast.lon - southWest.lon) / 2
            }
            return rect
        }

        override fun toString(): String {
            val sb: StringBuilder = StringBuilder("Geom{type:$type,")
            when (type) {
                Type.Circle -> {
                    sb.append("center:$center,radius:${radius.toRoundStr(0)}")
                }

                Type.Polygon -> {
                    sb.append("nodes:[")
                    sb.append(nodes.joinToString(",") { node -> node.toString() })
                    sb.append("]")
                }

                else -> {}
            }
            sb.append("}")
            return sb.toString()
        }
    }

    companion object {
        fun Int.toZoneType(): Type {
            // Any number without a matching entry, such as 7, maps to Unknown.
            return Type.entries.find { it.value == this } ?: Type.Unknown
        }

        /**
         * A null array gives an empty list; entries that are not objects, zones with uid 0 and
         * entries whose constructor throws are skipped, and those that throw are logged with the
         * exception message.
         */
        fun parse(zones: JSONArray?): List<ZoneInfo> {
            val rv = mutableListOf<ZoneInfo>()
            zones?.also { jz ->
                for (i in 0 until jz.length()) {
                    jz.optJSONObject(i)?.also { jzi ->
                        try {
                            ZoneInfo(jzi).also { z ->
                                if (z.uid != 0) rv.add(z)
                            }
                        } catch (e: Exception) {
                            Log.e("Rosnavi.Zone", e.message ?: "")
                        }
                    }
                }
            }
            return rv
        }
    }

}
