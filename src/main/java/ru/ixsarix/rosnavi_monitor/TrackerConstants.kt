/*
 * Collects the preference key names for tracker settings, together with default server addresses
 * and period values kept as strings.
 */
package ru.ixsarix.rosnavi_monitor

class TrackerConstants {
    companion object {
        const val PREF_IS_WATCH = "is_watch"
        const val PREF_DEVICE_ID = "device_id"
        const val PREF_DEVICE_VERSION = "device_version"
        const val PREF_WATCH_DEVICE_ID = "watch_device_id"
        const val PREF_API_SERVER = "api_server"
        const val PREF_SERVER = "tracking_server"
        const val PREF_PERIOD = "tracking_period"
        const val PREF_FAST_PERIOD = "tracking_fast_period"
        const val PREF_TRACKING_MODE = "tracking_mode"
        const val PREF_BLOCK_INCOMING_CALLS = "block_incoming_calls"
        /**
         * These are the default addresses for the API and for the tracking endpoint.
         */
        const val DEFAULT_API_SERVER = "https://tracker.example/api/v1"
        const val DEFAULT_SERVER = "https://tracker.example/osmand"
        /**
         * The fast-period default differs between mobile and watch devices.
         */
        const val DEFAULT_PERIOD = "300"
        const val DEFAULT_FAST_PERIOD_MOBILE = "60"
        const val DEFAULT_FAST_PERIOD_WATCH = "300"
    }
}
