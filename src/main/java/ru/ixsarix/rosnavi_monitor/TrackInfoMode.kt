/*
 * Lists track info modes with integer codes 1 to 5 and maps each to its localized label.
 */
package ru.ixsarix.rosnavi_monitor

import android.content.Context

enum class TrackInfoMode(val value: Int) {
    Dump(1),
    Addresses(2),
    Places(3),
    Zones(4),
    Events(5);

    /**
     * A new constant needs a matching branch here, since the when has no else.
     */
    fun toStringLocale(context: Context) = context.getString(
        when (this) {
            Dump -> R.string.track_info_dump
            Addresses -> R.string.track_info_addresses
            Places -> R.string.track_info_places
            Zones -> R.string.track_info_zones
            Events -> R.string.track_info_events
        }
    )

    companion object
}
