/*
 * Holds the preference key names for tracker settings, plus default values for the server
 * addresses and tracking periods, as compile-time constants in a companion object so they can be
 * imported directly.
 */
package ru.ixsarix.rosnavi_monitor.ui.config

/**
 * Tracker constants
 */
class TrackerConstants {
    companion object {
        const val PREF_TRACKING_MODE = "tracking_mode"
        const val PREF_CONTINUOUSLY_TRACKING = "continuously_tracking"
        const val PREF_USE_PLACES = "use_places"
        const val PREF_DEVICE_NAME = "device_name"
        const val PREF_DEVICE_ID = "device_id"
        const val PREF_DEVICE_VERSION = "device_version"
        const val PREF_WATCH_DEVICE_ID = "watch_device_id"
        const val PREF_IS_WATCH = "is_watch"
        const val PREF_SERVER = "tracking_server"
        /**
         * Default for PREF_SERVER; the API server key has its own default below.
         */
        const val DEFAULT_SERVER = "https://tracker.example/osmand"
        const val PREF_API_SERVER = "api_server"
        const val DEFAULT_API_SERVER = "https://tracker.example/api/v1"
        const val PREF_PERIOD = "tracking_period"
        const val PREF_FAST_PERIOD = "tracking_fast_period"
        /**
         * Period defaults are strings, not numbers; the fast period has separate defaults for
         * mobile and watch devices.
         */
        const val DEFAULT_PERIOD = "300"
        const val DEFAULT_FAST_PERIOD_MOBILE = "60"
        const val DEFAULT_FAST_PERIOD_WATCH = "300"
        const val PREF_SERVICE_ENABLED = "service_enabled"
        const val PREF_BLOCK_INCOMING_CALLS = "block_incoming_calls"
        const val PREF_IS_SMS_ENABLED = "is_sms_enabled"
        const val PREF_SMS_WHITE_LIST = "sms_white_list"
        const val PREF_SMS_QUICK_ANSWERS = "sms_quick_answers"
        const val PREF_SMS_QUICK_PHRASES = "sms_quick_phrases"
    }
}
