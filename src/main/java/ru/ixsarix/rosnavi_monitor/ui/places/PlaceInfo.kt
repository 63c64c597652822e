/*
 * Holds a named place and its Wi-Fi stations, and converts it to and from JSON. A place can be
 * read from JSON, deep-copied through the copy constructor, or overwritten by update, which sets
 * the modified flag. Reading prefers the "wifi" array of objects and falls back to a plain "ssid"
 * string array only when that yields no stations. toJson writes the full form, while toShortJson
 * writes only the name and distinct SSIDs.
 */
package ru.ixsarix.rosnavi_monitor.ui.places

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.ixsarix.rosnavi_monitor.data.WifiStation

data class PlaceInfo(
    var id: Int = 0,
    var name: String = "",
    val wifi: MutableList<WifiStation> = mutableListOf(),
    var modified: Boolean = false
) {
    /**
     * Each station is copied into a new WifiStation, so editing the copy leaves the source list
     * unchanged; modified starts as false.
     */
    constructor(place: PlaceInfo): this(id = place.id, name = place.name) {
        place.wifi.forEach {
            wifi.add(WifiStation(it))
        }
    }
    constructor(json: JSONObject): this(
        id = json.optInt("id", 0),
        name = json.optString("name"),
        wifi = jsonArrayToWifiList(json.optJSONArray("wifi"), json.optJSONArray("ssid")),
        modified = false)

    companion object {
        private fun jsonArrayToWifiList(wifiArray: JSONArray?, ssidArray: JSONArray?):
            MutableList<WifiStation> {
            val result = mutableListOf<WifiStation>()
            if (wifiArray != null) {
                for (i in 0 until wifiArray.length()) {
                    wifiArray.optJSONObject(i)?.let {
                        val wifi = WifiStation(it)
                        // Stations that report themselves empty are dropped, so an array of only
                        // empty entries still triggers the ssid fallback.
                        if (wifi.isNotEmpty()) result.add(wifi)
                    }
                }
            }
            // if not defined by wifiArray, read from ssidArray
            if (result.isEmpty() && ssidArray != null) {
                for (i in 0 until ssidArray.length()) {
                    ssidArray.optString(i)?.let {
                        result.add(WifiStation(it, ""))
                    }
                }
            }
            return result
        }
    }

    fun update(place: PlaceInfo) {
        // Data class equality compares every constructor field, so an identical place leaves
        // modified untouched. The added stations are the same objects as in place, not copies.
        if (place == this) return
        this.name = place.name
        this.wifi.clear()
        this.wifi.addAll(place.wifi)
        modified = true
    }

    /**
     * Merges stations by ssid: the first occurrence is copied, and later ones with the same ssid
     * only raise that copy's std to the largest value. For example, A(std 2) and A(std 5) become
     * one A with std 5.
     */
    val uniqueWifi: List<WifiStation>
        get() = mutableListOf<WifiStation>().apply {
            this@PlaceInfo.wifi.forEach { wifiStation ->
                val existingWifi = find { it.ssid == wifiStation.ssid }
                if (existingWifi == null) add(WifiStation(wifiStation))
                else {
                    if (existingWifi.std < wifiStation.std) existingWifi.std = wifiStation.std
                }
            }
        }

    fun toJson(shortWifi: Boolean = false): JSONObject =
        JSONObject().apply {
            put("id", id)
            put("name", name)
            put("wifi", JSONArray().apply {
                wifi.forEach { put(it.toJson(shortWifi)) }
            })
        }

    @Throws(JSONException::class)
    fun toShortJson(): JSONObject = JSONObject().apply {
        put("name", name)
        val ssid = mutableListOf<String>()
        // Keeps each SSID once, in first-seen order.
        wifi.forEach { if (!ssid.contains(it.ssid)) ssid.add(it.ssid) }
        put("ssid", JSONArray().apply {
            ssid.forEach { put(it) }
        })
    }

    /**
     * A place counts as empty if either its name or its station list is empty.
     */
    fun isEmpty(): Boolean = name.isEmpty() || wifi.isEmpty()
    fun isNotEmpty(): Boolean = !this.isEmpty()

    override fun toString(): String = "$id \"$name\" [${wifi.joinToString { it.uid }}]"

}
