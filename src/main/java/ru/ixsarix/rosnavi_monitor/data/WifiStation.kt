/*
 * Describes one Wi-Fi network keyed by ssid plus bssid, with mutable signal level, standard code
 * and update time. Ordering, equality and hashing use only that key, so stations differing only in
 * lvl, std or upd are equal.
 */
package ru.ixsarix.rosnavi_monitor.data

import org.json.JSONObject

data class WifiStation(val ssid: String, val bssid: String, var lvl: Int = 0, var std: Int = 0, var upd: Long = System.currentTimeMillis()) : Comparable<WifiStation> {
    /**
     * Makes a separate instance, so later changes to one copy's mutable fields leave the other
     * unchanged.
     */
    constructor(ws: WifiStation) : this(ws.ssid, ws.bssid, ws.lvl, ws.std, ws.upd)
    constructor(json: JSONObject) : this(json.optString("ssid"), json.optString("bssid"), json.optInt("lvl"), json.optInt("std"), json.optLong("upd"))

    /**
     * The colon appears only with a bssid: ssid "home" and bssid "" give "home".
     */
    val uid: String
        get() = ssid + if (bssid.isEmpty()) "" else ":$bssid"

    private fun wifiStdToStr(std: Int): String {
        return when (std) {
            1 -> "legacy"
            4 -> "WiFi.4"
            5 -> "WiFi.5"
            6 -> "WiFi.6"
            7 -> "WiGig"
            8 -> "WiFi.7"
            else -> "unknown[$std]"
        }
    }

    val stds: String get() = wifiStdToStr(std)

    override fun toString(): String = "$ssid $bssid $lvl $stds"

    /**
     * With brief set, the JSON constructor reads lvl, std and upd back as 0.
     */
    fun toJson(brief: Boolean = false): JSONObject {
        val d = JSONObject()
        d.put("ssid", ssid)
        d.put("bssid", bssid)
        if (!brief) {
            d.put("lvl", lvl)
            d.put("std", std)
            d.put("upd", upd)
        }
        return d
    }

    fun toShortString(): String = ssid + "," + bssid + "," + lvl + "," + std + ";"
    /**
     * True when either name is missing, so isNotEmpty is always its opposite.
     */
    fun isEmpty(): Boolean = ssid.isEmpty() || bssid.isEmpty()
    fun isNotEmpty(): Boolean = ssid.isNotEmpty() && bssid.isNotEmpty()

    override fun compareTo(other: WifiStation): Int = uid.compareTo(other.uid)
    override fun equals(other: Any?): Boolean = other != null && other is WifiStation && compareTo(other) == 0

    // equality is by uid, so the hash must depend on uid alone
    override fun hashCode(): Int = uid.hashCode()
}
