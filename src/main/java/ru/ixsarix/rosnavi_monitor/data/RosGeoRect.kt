package ru.ixsarix.rosnavi_monitor.data

/**
 * Прямоугольник на координатной сетке (север/юг: по широте, восток/запад: по долготе)
 * @param northEast северо-восточный угол
 * @param southWest юго-западный угол
 */
data class RosGeoRect(
    val northEast: RosGeoPoint = RosGeoPoint(),
    val southWest: RosGeoPoint = RosGeoPoint()
) {

    /**
     * A rectangle counts as valid only when both corner points are valid.
     */
    fun isValid(): Boolean {
        return northEast.isValid() && southWest.isValid()
    }

    /**
     * Находится ли точка внутри прямоугольника
     * @param geoPoint точка
     */
    operator fun contains(geoPoint: RosGeoPoint): Boolean {

        // An invalid point or an invalid rectangle makes the result false rather than throwing.
        if (geoPoint.isValid() && isValid()) {
            if ((southWest.lon <= geoPoint.lon) && (geoPoint.lon <= northEast.lon)) {
                if ((southWest.lat <= geoPoint.lat) && (geoPoint.lat <= northEast.lat)) {
                    return true
                }
            }
        }
        // Reached for any point outside the bounds as well as for invalid input.
        return false
    }

    /// Ширина
    val width: Double
        get() = RosGeoPoint((northEast.lat + southWest.lat) / 2.0, northEast.lon).distanceTo(
            RosGeoPoint(
                (northEast.lat + southWest.lat) / 2.0,
                southWest.lon
            )
        )

    /// Высота
    val height: Double
        get() = RosGeoPoint(northEast.lat, (northEast.lon + southWest.lon) / 2.0).distanceTo(
            RosGeoPoint(
                southWest.lat,
                (northEast.lon + southWest.lon) / 2.0
            )
        )
}
