/*
 * Holds a list of track points and derives summary statistics from them: point counts, parking
 * counts, time ranges, a bounding box with its centre, and travelled distance. The statistics in
 * `info` reflect `points` only after `updateInfo` has run, which rebuilds them from scratch on
 * each call. `markParking` walks consecutive point pairs to detect stops. It uses a second
 * `TrackInfo` as a scratch accumulator whose `updateInfo` supplies the stop's centre, point count
 * and duration. When a stop qualifies, it inserts a synthetic parking point into `points` and
 * flags the points that fall within the stop's time range.
 */
package ru.ixsarix.rosnavi_monitor.data

import android.location.Location
import java.util.Date
import ru.ixsarix.lib.toRoundStr
import ru.ixsarix.lib.toStringDuration
import kotlin.math.abs
import kotlin.math.max
import kotlin.time.Duration.Companion.minutes
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class TrackInfo() {
    /**
     * A lat/lon rectangle in which NaN coordinates mean "not yet set"; `updateInfo` widens the
     * corners point by point.
     */
    data class Bounds(
        val northEast: Point = Point(),
        val southWest: Point = Point(),
    ) {
        fun clear() {
            northEast.clear()
            southWest.clear()
        }

        /**
         * One NaN coordinate in either corner is enough to make the rectangle unusable.
         */
        private fun isNaN(): Boolean = northEast.isNaN() || southWest.isNaN()

        /**
         * Returns a new Point at the arithmetic midpoint of each axis, for example latitudes 55.0
         * and 55.2 give 55.1; while any corner is unset the result stays NaN.
         */
        val centerPoint: Point
            get() {
                return Point().apply {
                    if (!this@Bounds.isNaN()) {
                        lat = southWest.lat + abs(northEast.lat - southWest.lat) / 2
                        lon = southWest.lon + abs(northEast.lon - southWest.lon) / 2
                    }
                }
            }

        /**
         * @return ширина прямоугольника в метрах
         */
        val width: Float
            get() {
                if (isNaN()) return Float.NaN
                val pSW = Point(southWest.lat, southWest.lon)
                // Width is measured along the southern edge, from the south-west corner to the
                // same latitude at the eastern longitude.
                val pSE = Point(southWest.lat, northEast.lon)
                return pSW.distanceTo(pSE)
            }

        /**
         * @return высота прямоугольника в метрах
         */
        val height: Float
            get() {
                if (isNaN()) return Float.NaN
                val pSW = Point(southWest.lat, southWest.lon)
                // Height is measured along the western edge, from the south-west corner to the
                // northern latitude at the same longitude.
                val pNW = Point(northEast.lat, southWest.lon)
                return pSW.distanceTo(pNW)
            }
    }

    /**
     * A mutable coordinate pair in which NaN marks an empty point, so `clear` and `isNaN` work as
     * reset and emptiness check.
     */
    data class Point(
        var lat: Double = Double.NaN,
        var lon: Double = Double.NaN,
    ) {
        fun clear() {
            lat = Double.NaN; lon = Double.NaN
        }

        fun set(p: Point) {
            lat = p.lat; lon = p.lon
        }

        fun isNaN() = lat.isNaN() || lon.isNaN()

        /**
         * @return расстояние между точками в м
         */
        fun distanceTo(dst: Point): Float {
            // Any missing coordinate makes the distance NaN, which callers check before formatting
            // or summing.
            if (this.isNaN() || dst.isNaN()) return Float.NaN
            val locFrom = Location("").apply {
                latitude = this@Point.lat; longitude = this@Point.lon
            }
            val locTo = Location("").apply { latitude = dst.lat; longitude = dst.lon }
            // Android's `Location.distanceTo` returns the distance in metres as a Float.
            return locFrom.distanceTo(locTo)
        }
    }

    /**
     * Aggregated track statistics filled by `TrackInfo.updateInfo`; the MinMaxDate, Bounds and
     * Point members are mutated in place rather than replaced.
     */
    data class Info(
        /** количество точек в треке */
        var pointsCount: Int = 0,
        /** количество точек с координатами в треке */
        var goodPointsCount: Int = 0,
        /** количество точек парковки в треке */
        var parkPointsCount: Int = 0,
        /** количество парковок в поездке */
        var parkingCount: Int = 0,
        /** дистанция поездки в м */
        var distance: Float = Float.NaN,
        /** marks system time */
        var sysTime: MinMaxDate = MinMaxDate(),
        /** marks obj time */
        val objTime: MinMaxDate = MinMaxDate(),
        /** marks gps time */
        val gpsTime: MinMaxDate = MinMaxDate(),

        val bounds: Bounds = Bounds(),
        /** точка центра поездки */
        val centerPoint: Point = Point(),
    ) {
        /**
         * `distance` is not reset here; `updateInfo` overwrites it at the end of each full pass.
         */
        fun clear() {
            pointsCount = 0
            goodPointsCount = 0
            parkPointsCount = 0
            parkingCount = 0
            sysTime.clear()
            objTime.clear()
            gpsTime.clear()
            bounds.clear()
            centerPoint.clear()
        }

        /**
         * The durations are printed as raw millisecond counts, and width and height are in metres,
         * possibly NaN.
         */
        override fun toString(): String {
            var ret = "GeoTrackInfo{"
            ret += "points_cnt:$pointsCount;"
            ret += "good_cnt:$goodPointsCount;"
            ret += "park_cnt:$parkPointsCount;"
            ret += "sys_time:${sysTime.duration};"
            ret += "obj_time:${objTime.duration};"
            ret += "gps_time:${gpsTime.duration};"
            ret += "center_point:${centerPoint.lat},${centerPoint.lon};"
            ret += "width:${bounds.width};"
            ret += "height:${bounds.height};"
            ret += "}"
            return ret
        }

        fun toStringFmt(): String {
            val sb = StringBuilder("GeoTrackInfo {")

            sb.append("\n  points: $pointsCount")
            sb.append("\n  parking: $parkingCount")
            if (!distance.isNaN()) {
                // Metres are converted to kilometres, so 12345 m becomes 12.345 before rounding to
                // two places.
                val km = distance / 1000
                sb.append("\n  distance: ${km.toRoundStr(2)}")
            }
            sb.append("\n  duration: ${sysTime.duration.toStringDuration()}")
            if (!centerPoint.isNaN()) sb.append(
                "\n  center: ${
                    centerPoint.lat.toRoundStr(4)
                },${
                    centerPoint.lon.toRoundStr(4)
                }"
            )
            // The size line appears only when both edges could be measured, which means the bounds
            // were fully set.
            if (!bounds.width.isNaN() && !bounds.height.isNaN()) sb.append(
                "\n  size(WxH): ${
                    bounds.width.toRoundStr()
                } x ${
                    bounds.height.toRoundStr()
                }"
            )

            sb.append("\n}")

            return sb.toString()
        }
    }

    /**
     * A time range in which `Date(0)` serves as the "unset" marker for either end.
     */
    data class MinMaxDate(
        var min: Date = Date(0),
        var max: Date = Date(0),
    ) {
        fun clear() {
            min = Date(0); max = Date(0)
        }

        /**
         * A range counts as empty when either end is still the epoch marker, even if the other end
         * is set.
         */
        private fun isEmpty() : Boolean = min.time == 0L || max.time == 0L

        /**
         * минимальная дата равна 0 или максимальная дата равна 0
         * то возвращает 0
         */
        val duration: Long
            get() {
                // Gives milliseconds, for example a minimum of 1000 and a maximum of 61000 yield
                // 60000.
                if (isEmpty()) return 0
                return max.time - min.time
            }
    }

    /**
     * The track's points in order; `markParking` may insert extra points into this list.
     */
    val points = mutableListOf<TrackPointInfo>()
    val info = Info()

    /**
     * Copies the references from `trackList` into this instance's own list, so later insertions do
     * not change the caller's list.
     */
    constructor(trackList: List<TrackPointInfo>) : this() {
        this.points.clear(); this.points.addAll(trackList)
    }

    /**
     * Used by `markParking` to reset its scratch instance between stops.
     */
    private fun clear() {
        points.clear()
        info.clear()
    }

    /**
     * Rebuilds `info` from `points`, skipping points without coordinates; `prevPoint` is always
     * the last point that had coordinates.
     */
    fun updateInfo() {
        info.clear()
        info.pointsCount = points.size
        // With zero or one point only the count is set, plus one parking if the single point is a
        // parking point; time ranges, bounds and distance are left untouched.
        if (info.pointsCount < 2) {
            val p = points.firstOrNull()
            if (p != null && p.isParking) info.parkingCount += 1
            return
        }
        var prevPoint : TrackPointInfo? = null
        points.forEach { p: TrackPointInfo ->
            // если точка без координат
            // то пропускаю
            if (p.hasNoLatLon) return@forEach

            // This count includes only points that have coordinates.
            info.goodPointsCount++
            if (p.isParking) {
                // A parking point opens a new parking when it is the first good point, when it
                // follows a moving point, or when it comes more than 10 minutes of object time
                // after a previous parking point.
                info.parkPointsCount++
                if (prevPoint == null) {
                    info.parkingCount++
                } else {
                    // The gap uses object time, for example parking points 15 minutes apart count
                    // as two separate parkings.
                    val dr = (p.objDt.time - prevPoint!!.objDt.time).toDuration(
                        DurationUnit.MILLISECONDS
                    )
                    if (prevPoint!!.isParking) {
                        if (dr > 10.minutes) info.parkingCount++
                    } else info.parkingCount++
                }
            }

            // Because 0 means "unset", a point whose time is exactly the epoch cannot hold a bound
            // and is replaced by the next point.
            if (info.gpsTime.min.time == 0L || info.gpsTime.min > p.gpsDt) info.gpsTime.min =
                p.gpsDt
            if (info.gpsTime.max.time == 0L || info.gpsTime.max < p.gpsDt) info.gpsTime.max =
                p.gpsDt

            if (info.objTime.min.time == 0L || info.objTime.min > p.objDt) info.objTime.min =
                p.objDt
            if (info.objTime.max.time == 0L || info.objTime.max < p.objDt) info.objTime.max =
                p.objDt

            if (info.sysTime.min.time == 0L || info.sysTime.min > p.sysDt) info.sysTime.min =
                p.sysDt
            if (info.sysTime.max.time == 0L || info.sysTime.max < p.sysDt) info.sysTime.max =
                p.sysDt

            // высчитываем границы для точек которые не отмечены как 'парковочная',
            // или для первой 'парковочной' точки после НЕ 'парковочной'
            if (!p.isParking || (prevPoint != null && !prevPoint!!.isParking)) {
                // Only moving points, plus a parking point directly after a moving one, widen the
                // bounds, so repeated stop positions do not stretch them; a parking point that is
                // the first good point is excluded.
                info.bounds.apply {
                    if (northEast.lat.isNaN() || northEast.lat < p.lat) northEast.lat = p.lat
                    if (northEast.lon.isNaN() || northEast.lon < p.lon) northEast.lon = p.lon

                    if (southWest.lat.isNaN() || southWest.lat > p.lat) southWest.lat = p.lat
                    if (southWest.lon.isNaN() || southWest.lon > p.lon) southWest.lon = p.lon
                }
            }
            // The centre is recomputed after every point, so it ends at the centre of the final
            // bounds.
            info.centerPoint.set(info.bounds.centerPoint)

            prevPoint = p
        }

        // Distance is computed in a separate pass after the statistics loop.
        info.distance = getDistance()
    }

    /**
     * Sums the segments between consecutive points that have coordinates and are both non-parking;
     * it stays NaN when no such segment exists.
     */
    private fun getDistance() : Float {
        var ret = Float.NaN
        var prevPoint : TrackPointInfo? = null
        points.forEach { p: TrackPointInfo ->
            if (p.hasNoLatLon) return@forEach

            // A segment touching a parking point is skipped, so for moving points A, B and C with
            // legs of 100 m and 50 m the total is 150 m, but if B is parking both legs are
            // dropped.
            if (!(prevPoint == null || (prevPoint!!.isParking || p.isParking))) {
                val d = p.distanceTo(prevPoint!!)
                // The first counted segment replaces the NaN start value, because adding to NaN
                // would keep NaN.
                if (ret.isNaN()) ret = d else ret += d
            }

            prevPoint = p
        }
        // This value is in metres, as returned by the point-to-point distance.
        return ret
    }

    /**
     * отмечаем точки парковки
     */
    fun markParking() {
        // точки которые будут добавляться в парковку
        val parkingTmp = TrackInfo()
        // индекс точки которая 'Старт' этой парковки
        var startParkIdx: Int = -1

        // index of the current point; an inserted parking point moves the rest on by one
        var i = 0
        // количество подряд идущих точек, прервавших стоянку
        var slowMovePointsCounter = 0

        /**
         * помечаем точки данными о парковке
         */
        fun createParking() {
            // The finally block resets the scratch state even when the stop is rejected or an
            // exception is thrown, so the next stop starts empty.
            try {
                // если начальной точки парковки нет или в парковке меньше трёх точек
                // то ничего не делаем
                // если продолжительность парковки меньше 5 минут
                // то ничего не делаем
                if (startParkIdx < 0 ||
                    parkingTmp.info.pointsCount < 3 ||
                    parkingTmp.info.sysTime.duration < 5.minutes.inWholeMilliseconds
                ) return
                // создаю точку парковки между start и end по sys_duration
                val pp = TrackPointInfo(points[startParkIdx])
                // The synthetic point copies the start point's data but takes the scratch centre
                // as its position and the stop's system-time length as its duration.
                pp.lat = parkingTmp.info.centerPoint.lat
                pp.lon = parkingTmp.info.centerPoint.lon
                pp.isParking = true
                pp.parkDuration = parkingTmp.info.sysTime.duration
                // добавляем точку в основную коллекцию по startParkIdx
                points.add(startParkIdx, pp); i++
                // засекаем все точки, время объекта которых попадает в границы
                // времени указанное в parking
                for (point in points) {
                    // Every point in the list, including the inserted one, is flagged when its
                    // object time falls inside the stop's object-time range.
                    if (!(point.objDt >= parkingTmp.info.objTime.min && point.objDt <= parkingTmp.info.objTime.max)) continue
                    point.isParking = true; point.parkDuration = pp.parkDuration
                }
            } finally {
                // `clear` also empties the scratch list, which lets the main loop detect a new
                // stop from the `startParkIdx < 0` check.
                parkingTmp.clear()
                startParkIdx = -1
            }
        }

        // точку из трека сопоставляем с точками в 'паркинге' для детектирования
        // останавливается ли устройcтво на самом деле или продолжает движение
        while (++i < points.size) {
            // `i` starts at 0 and is pre-incremented, so the first pair compared is points 1 and
            // 0.
            val current = points[i]
            val prev = points[i - 1]

            // точки без координат не учитываем
            if (current.hasNoLatLon || prev.hasNoLatLon) continue

            // дистанция
            val distBetweenPoints =
                if (parkingTmp.points.size < 3) current.distanceTo(prev) else
                    current.distanceTo(
                        parkingTmp.info.centerPoint.lat,
                        parkingTmp.info.centerPoint.lon
                    )

            // A missing speed counts as stopped; the units of `speed` are not defined here.
            val isStopPointByGps = current.speed.isNaN() || current.speed < 3

            // порог расстояния: наибольшая погрешность двух точек, иначе 1000 м
            val farthestPointParking =
                if (current.hasAccuracy && prev.hasAccuracy)
                    // Example: accuracies of 12 and 30 give a 30 m threshold; if either point
                    // lacks accuracy the threshold is 1000 m.
                    max(current.acc, prev.acc)
                else 1000.0

            // Until the scratch stop holds three points, proximity is judged against the previous
            // point; after that it is judged against the stop's centre.
            if (distBetweenPoints < farthestPointParking && isStopPointByGps) {
                // метка точки в начало парковки
                if (startParkIdx < 0) {
                    // The stop starts at the previous point, so that point is copied into the
                    // scratch list before the current one.
                    startParkIdx = i - 1; parkingTmp.points.add(TrackPointInfo(prev))
                }

                // обновляем инфу в 'парковке' (границы, дистанция, центр...)
                parkingTmp.points.add(TrackPointInfo(current))
                // Recomputing the scratch statistics each time keeps its centre, count and
                // duration current for the next comparison and for `createParking`.
                parkingTmp.updateInfo()
            } else if (++slowMovePointsCounter < 2 || startParkIdx < 0)
                continue
            else {
                // движение возобновилось, закрываем парковку
                createParking()
            }

            // This reset runs only after a stop point or after closing a stop; the `continue`
            // branch bypasses it.
            slowMovePointsCounter = 0
        }

        // для последней точки
        createParking()
    }
}
