package ru.ixsarix.rosnavi_monitor.data

import android.location.Location
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import ru.ixsarix.lib.toRoundStr

/**
 * Mean Earth radius in meters, used only by the spherical math in offsetTo.
 */
const val EARTH_RADIUS = 6371009

/**
 * NaN defaults mark a point with no coordinates yet; see isValid.
 */
data class RosGeoPoint(var lat: Double = Double.NaN, var lon: Double = Double.NaN) {
    constructor(point: RosGeoPoint): this(point.lat, point.lon)

    fun setLatLon(newLat: Double, newLon: Double) {
        lat = newLat
        lon = newLon
    }

    @get:JvmName("isValidValue")
    val isValid: Boolean
        get() = !lon.isNaN() && !lat.isNaN()
    fun isValid() = isValid

    fun toLocation(): Location {
        val res = Location("")
        res.latitude = lat
        res.longitude = lon
        return res
    }

    /**
     * distance in meters
     * @param gp
     */
    fun distanceTo(gp: RosGeoPoint): Double = if (isValid && gp.isValid) toLocation().distanceTo(gp.toLocation()).toDouble() else Double.NaN

    /**
     * угол от текущей точки this на точку gp
     * @param gp
     */
    fun angleTo(gp: RosGeoPoint): Double = angleTo(gp.lat, gp.lon)

    /**
     * угол от текущей точки this на точку {aLat, aLon}
     * @param aLat
     * @param aLon
     */
    fun angleTo(aLat: Double, aLon: Double): Double {
        //расчитываем смещение
        val lt = RosGeoPoint(aLat, lon)
        // North-south leg, measured along this point's meridian, with a negative sign when the
        // target is south.
        val dy = distanceTo(lt) * (if (aLat < lat) -1 else +1)
        lt.setLatLon(lat, aLon)
        // East-west leg, measured at this point's latitude, with a negative sign when the target
        // is west.
        val dx = distanceTo(lt) * (if (aLon < lon) -1 else +1)
        // Result is a bearing clockwise from north in [0, 360). The same point gives NaN.
        if (dy == 0.0) {
            return if (dx > 0) {
                90.0
            } else if (dx < 0) {
                270.0
            } else Double.NaN
        }
        var res = atan(dx / dy) * 180.0 / Math.PI
        // Moves atan's (-90, 90) range into the right quadrant. For example, dy=-100 and dx=100
        // gives -45 + 180 = 135, which is south-east.
        res += if (dy < 0) 180.0 else if (dy > 0 && dx < 0) 360.0 else 0.0
        return res
    }

    /**
     * Coordinates of new point, offset from this-one by distance in direction heading
     * @param distance Distance from this-point (meter)
     * @param heading Heading (degrees)
     * @return Coordinates
     */
    fun offsetTo(distance: Double, heading: Double): RosGeoPoint {
        // Angular distance on a sphere. For example, 111195 m with heading 0 moves about 1 degree
        // of latitude north.
        val radDist = distance / EARTH_RADIUS
        val radBearing = Math.toRadians(heading)
        val fromLatRad = Math.toRadians(lat)
        val fromLonRad = Math.toRadians(lon)
        val cosDistance = cos(radDist)
        val sinDistance = sin(radDist)
        val sinFromLatRad = sin(fromLatRad)
        val cosFromLatRad = cos(fromLatRad)
        val sinLat = cosDistance * sinFromLatRad + sinDistance * cosFromLatRad * cos(radBearing)
        val dLon = atan2(
            sinDistance * cosFromLatRad * sin(radBearing),
            cosDistance - sinFromLatRad * sinLat
        )
        // Longitude is not wrapped, so the result may fall outside -180..180.
        return RosGeoPoint(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLonRad + dLon))
    }

    override fun toString(): String {
        return "{${lat.toRoundStr(6)},${lon.toRoundStr(6)}}"
    }
}
