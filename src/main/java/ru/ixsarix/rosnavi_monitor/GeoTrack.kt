/*
 * Keeps a list of track points and builds summary statistics over them: point and parking counts,
 * time spans, a bounding box with its center, and travelled distance. `updateInfo` recomputes all
 * of `info` from `points` and has to be called again after the list changes. `markParking` walks
 * neighbouring point pairs and gathers slow, close points into a temporary inner `GeoTrack` whose
 * `updateInfo` supplies a moving center and duration. When movement resumes or the list ends,
 * `markParkingDrop` inserts a parking point at the cluster center, flags the cluster's points and
 * empties the inner track.
 */
package ru.ixsarix.rosnavi_monitor

import android.location.Location
import java.util.Date
import kotlin.math.abs
import ru.ixsarix.lib.toRoundStr
import ru.ixsarix.lib.toStringDuration

class GeoTrack() {
    /**
     * Only `updateInfo` keeps `info` in step with this list; editing the list directly leaves
     * `info` stale.
     */
    val points = mutableListOf<TrackPointInfo>()

    val info: Info = Info()

    /**
     * NaN in either coordinate marks the point as unset.
     */
    data class Point(
        var lat: Double = Double.NaN,
        var lon: Double = Double.NaN
    ) {
        fun clear() {
            lat = Double.NaN
            lon = Double.NaN
        }

        fun set(p: Point) {
            lat = p.lat
            lon = p.lon
        }

        fun isNaN(): Boolean {
            return lat.isNaN() || lon.isNaN()
        }

        // Returns metres between the two coordinates via `android.location.Location.distanceTo`,
        // or NaN when either point is unset.
        fun distanceTo(dst: Point): Float {
            if (isNaN() || dst.isNaN()) return Float.NaN

            val src_loc = Location("")
            src_loc.latitude = lat
            src_loc.longitude = lon

            val dst_loc = Location("")
            dst_loc.latitude = dst.lat
            dst_loc.longitude = dst.lon

            return src_loc.distanceTo(dst_loc)
        }
    }

    /**
     * `updateInfo` fills `northEast` with the largest latitude and longitude seen and `southWest`
     * with the smallest.
     */
    data class Bounds(
        val northEast: Point = Point(),
        val southWest: Point = Point()
    ) {
        fun clear() {
            northEast.clear()
            southWest.clear()
        }

        private fun isNaN(): Boolean {
            return northEast.isNaN() || southWest.isNaN()
        }

        /** возвращает вычисленный центр */
        val centerPoint: Point
            get() {
                val res = Point()
                if (!isNaN()) {
                    // Midpoint of each axis, e.g. southWest lat 55.0 and northEast lat 55.2 give
                    // 55.1.
                    res.lat = southWest.lat + abs(northEast.lat - southWest.lat) / 2
                    res.lon = southWest.lon + abs(northEast.lon - southWest.lon) / 2
                }
                return res
            }

        /** высчитывает ширину */
        val width: Float
            get() {
                // East-west extent in metres, measured along the southern edge's latitude.
                return if (isNaN()) Float.NaN
                else Point(southWest.lat, southWest.lon)
                    .distanceTo(Point(southWest.lat, northEast.lon))
            }

        /** высчитывает высоту */
        val height: Float
            get() {
                // North-south extent in metres, measured along the western edge's longitude.
                return if (isNaN()) Float.NaN
                else Point(southWest.lat, southWest.lon)
                    .distanceTo(Point(northEast.lat, southWest.lon))
            }
    }

    /**
     * `Date(0)` serves as the unset marker for both ends.
     */
    data class MinMaxDate(
        var min: Date = Date(0),
        var max: Date = Date(0)
    ) {
        fun clear() {
            min = Date(0)
            max = Date(0)
        }

        private fun isEmpty(): Boolean {
            return min.time == 0L || max.time == 0L
        }

        val duration: Long
            get() {
                // Example: min 10:00:00 and max 10:07:00 give 420000 ms; either end unset gives 0.
                return if (isEmpty()) 0
                else max.time - min.time
            }
    }

    data class Info(
        var pointsCount: Int = 0, // кол-во всех точек
        var goodPointsCount: Int = 0, // кол-во точек, у которых есть координаты
        var parkPointsCount: Int = 0, // кол-во точек стоянки
        var parkingCount: Int = 0, // кол-во мест стоянки

        var distance: Float = Float.NaN,
        var sysTime: MinMaxDate = MinMaxDate(),
        val objTime: MinMaxDate = MinMaxDate(),
        val gpsTime: MinMaxDate = MinMaxDate(),
        val bounds: Bounds = Bounds(),
        val centerPoint: Point = Point()
    ) {
        /**
         * Resets the nested objects in place rather than replacing them.
         */
        fun clear() {
            pointsCount = 0
            goodPointsCount = 0
            parkPointsCount = 0
            parkingCount = 0

            sysTime.clear()
            objTime.clear()
            gpsTime.clear()
            distance = Float.NaN
            bounds.clear()
            centerPoint.clear()
        }

        override fun toString(): String {
            return "GeoTrackInfo{" +
                    "points_cnt:$pointsCount;" +
                    "good_cnt:$goodPointsCount;" +
                    "park_cnt:$parkPointsCount;" +
                    "sys_time:${sysTime.duration};" +
                    "obj_time:${objTime.duration};" +
                    "gps_time:${gpsTime.duration};" +
                    "center_point:${centerPoint.lat},${centerPoint.lon};" +
                    "width:${bounds.width};" +
                    "height:${bounds.height};" +
                    "}"
        }

        fun toStringFmt(): String {
            // Distance is shown in kilometres with two decimals and duration is formatted from the
            // `sysTime` span in milliseconds.
            return "GeoTrackInfo {" +
                    "\n  points: $pointsCount" +
                    "\n  parking: $parkingCount" +
                    "\n  distance: ${toRoundStr(distance / 1000, 2)}" +
                    "\n  duration: ${toStringDuration(sysTime.duration)}" +
                    "\n  center: ${toRoundStr(centerPoint.lat, 4)},${toRoundStr(centerPoint.lon, 4)}" +
                    "\n  size(WxH): ${toRoundStr(bounds.width)} x " +
                                    "${toRoundStr(bounds.height)}                " +
                    "\n}"
        }
    }

    constructor(trackList: List<TrackPointInfo>) : this() {
        points.clear()
        // Holds the given list's elements; the list itself is not kept.
        points.addAll(trackList)
    }

    private fun clear() {
        points.clear()
        info.clear()
    }

    fun updateInfo() {
        info.clear()

        info.pointsCount = points.size
        // With fewer than two points, every field except `pointsCount` keeps its cleared value.
        if (info.pointsCount < 2) return

        // Tells whether the previous good point was a parking point, so a run of parking points
        // counts as one place. For example, park, park, move, park gives `parkPointsCount` 3 and
        // `parkingCount` 2.
        var beforeParking = false
        for (point in points) {
            if (point.hasNoLatLon) continue

            info.goodPointsCount += 1
            if (point.isParking) {
                info.parkPointsCount += 1
                if (!beforeParking) info.parkingCount += 1
            }

            // A zero time means nothing has been recorded yet, so the first good point sets both
            // ends.
            if (info.gpsTime.min.time == 0L || info.gpsTime.min > point.gpsDt) info.gpsTime.min = point.gpsDt
            if (info.gpsTime.max.time == 0L || info.gpsTime.max < point.gpsDt) info.gpsTime.max = point.gpsDt

            if (info.objTime.min.time == 0L || info.objTime.min > point.objDt) info.objTime.min = point.objDt
            if (info.objTime.max.time == 0L || info.objTime.max < point.objDt) info.objTime.max = point.objDt

            if (info.sysTime.min.time == 0L || info.sysTime.min > point.sysDt) info.sysTime.min = point.sysDt
            if (info.sysTime.max.time == 0L || info.sysTime.max < point.sysDt) info.sysTime.max = point.sysDt

            // Moving points and the first parking point of a run widen the bounds.
            if (!point.isParking || !beforeParking) {
                // не включаем повторные парковочные метки в размеры
                val bounds = info.bounds
                if (bounds.northEast.lat.isNaN() || bounds.northEast.lat < point.lat)
                    bounds.northEast.lat = point.lat
                if (bounds.northEast.lon.isNaN() || bounds.northEast.lon < point.lon)
                    bounds.northEast.lon = point.lon

                if (bounds.southWest.lat.isNaN() || bounds.southWest.lat > point.lat)
                    bounds.southWest.lat = point.lat
                if (bounds.southWest.lon.isNaN() || bounds.southWest.lon > point.lon)
                    bounds.southWest.lon = point.lon
            }

            // Refreshed on every point, so after the loop it matches the final bounds' center.
            info.centerPoint.set(info.bounds.centerPoint)

            beforeParking = point.isParking
        }

        info.distance = distance()
    }

    /**
     * Adds up the legs between neighbouring good points where both ends are non-parking. It stays
     * NaN if there is no such leg, e.g. for A, B(parking), C.
     */
    private fun distance(): Float {
        var res = Float.NaN
        var prev: TrackPointInfo? = null
        for (point in points) {
            if (point.hasNoLatLon) continue

            if (prev != null && prev.isParking == false && point.isParking == false) {
                val dist = point.distanceTo(prev)
                if (res.isNaN()) res = dist else res += dist
            }
            prev = point
        }
        return res
    }

    fun markParking() {
        var moveCount = 0
        var parkingStart = -1

        val track = GeoTrack()
        // index of the current point; an inserted parking point moves the rest on by one
        var i = 0
        // Pre-increment starts the loop at index 1, so `points[i-1]` always exists.
        while (++i < points.size) {
            val point = points[i]
            val prev = points[i-1]
            // Pairs with a missing coordinate neither extend a cluster nor count as movement.
            if (point.hasNoLatLon || prev.hasNoLatLon) continue

            // растояние в метрах до предыдущей точки, а начиная с 3 точек стоянки - до её центра
            val dist = if (track.points.size < 3) point.distanceTo(prev)
                else point.distanceTo(track.info.centerPoint.lat, track.info.centerPoint.lon)

            // если не задана точность в сигнале, то будем считать что она 1км
            val accuracy =
                if (point.hasAccuracy && prev.hasAccuracy) maxOf(point.acc, prev.acc)
                else 1000.0

            // не движется
            val isNoMove = (point.speed.isNaN() || point.speed < 3.0)
            // в пределах погрешности
            if ((dist < accuracy) and (isNoMove)) {
                // A negative parkingStart means no cluster is open. It then records the index of the
                // pair's earlier point.
                if (parkingStart < 0) {
                    // первая точка стоянки
                    parkingStart = i-1
                    // The pair's earlier point opens the cluster, so a new cluster starts with two
                    // points.
                    track.points.add(TrackPointInfo(prev))
                }
                track.points.add(TrackPointInfo(point))
                // Recomputed so the next pair can measure against the updated center and
                // `markParkingDrop` sees current counts and times.
                track.updateInfo()

                // A single moving pair is tolerated; only two in a row close the cluster.
                moveCount = 0
            } else {
                moveCount += 1
                if (moveCount >= 2 && parkingStart >= 0) {
                    val size = points.size
                    // May insert one point at `parkingStart`, which shifts every later point.
                    markParkingDrop(parkingStart, track)
                    // Adds 0 or 1 so that `i` stays on the same point after an insertion.
                    i += points.size - size
                    parkingStart = -1
                    moveCount = 0
                }
            }

        }

        // проверка на последней точке
        markParkingDrop(parkingStart, track) // after border loop
    }

    /**
     * Closes the open cluster: it records a parking point only if the inner track has at least 3
     * points spanning at least 5 minutes of `sysTime`.
     */
    private fun markParkingDrop(parkingStart: Int, track: GeoTrack) {
        try {
            // Negative means no cluster is open, which is the usual case for the call after the
            // loop.
            if (parkingStart < 0) return // не маркировалась стоянка

            // не надо помечать то, что меньше 3 точек или меньше 5 минут
            if (track.info.pointsCount < 3) return
            // 5 minutes is 300000 ms; for example, 4 points across 4 minutes (240000 ms) are
            // skipped.
            if (track.info.sysTime.duration < 5 * 60 * 1000) return

            // копия первой точки стоянки
            var point = TrackPointInfo(points[parkingStart])
            // переносим её в центр стоянки
            point.lat = track.info.centerPoint.lat
            point.lon = track.info.centerPoint.lon
            // The new point sits at the cluster center, carries the cluster duration and is
            // inserted ahead of the cluster's first point.
            point.isParking = true
            point.parkDuration = track.info.sysTime.duration
            points.add(parkingStart, point)

            for (point in points) {
                // Selection goes by the cluster's `objDt` range, not by index, so any point in the
                // whole list whose `objDt` falls inside that range is flagged.
                if (point.objDt >= track.info.objTime.min && point.objDt <= track.info.objTime.max) {
                    point.isParking = true
                    point.parkDuration = track.info.sysTime.duration
                }
            }

        } finally {
            // Runs on every path, early returns included, so the next cluster starts from an empty
            // inner track.
            track.clear()
        }
    }
}
