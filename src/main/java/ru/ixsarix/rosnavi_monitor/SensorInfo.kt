/*
 * Holds one sensor reading and converts it to and from JSON under the keys uid, sign, name, unit,
 * val, obj_dt and sys_dt. parse reads an array into SensorInfo objects, and toJSONObject and
 * toJSONArray write them back, with dates written through toStringUTC.
 */
package ru.ixsarix.rosnavi_monitor

import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import ru.ixsarix.lib.safeGetStr
import ru.ixsarix.lib.toDate
import ru.ixsarix.lib.toStringFmt
import ru.ixsarix.lib.toStringUTC

class SensorInfo(
    val uid: Int,
    val sign: String,
    val name: String,
    val unit: String,
    val value: String,
    val objDt: Date,
    val sysDt: Date
) {
    /**
     * Falls back to sign when name is empty, e.g. name "" with sign "t1" gives "t1".
     */
    val sensorName: String
    get() {
        return if (name.isEmpty()) sign else name
    }

    fun toJSONObject(): JSONObject =
        JSONObject()
            .put("uid", uid)
            .put("sign", sign)
            .put("name", name)
            .put("unit", unit)
            .put("val", value)
            .put("obj_dt", toStringUTC(objDt))
            .put("sys_dt", toStringUTC(sysDt))

    override fun toString(): String {
        return "SensorInfo{sign: $sign; name: $name; unit: $unit; value: $value; sys_dt: ${toStringFmt(sysDt)}}"
    }

    companion object {
        /**
         * A null array gives an empty list. Elements that are not JSON objects are skipped because
         * optJSONObject returns null for them. Missing uid reads as 0, and missing string keys
         * read through optString as empty.
         */
        fun parse(sensors: JSONArray?): List<SensorInfo> {
            val sensorsInfo = ArrayList<SensorInfo>()
            sensors?.let {
                for (i in 0 until it.length()) {
                    // A failure while building one entry drops only that entry, and the loop goes
                    // on with the next index.
                    try {
                        it.optJSONObject(i)?.let { json ->
                            sensorsInfo += SensorInfo(
                                json.optInt("uid"),
                                json.optString("sign"),
                                json.optString("name"),
                                json.safeGetStr("unit"),
                                json.optString("val"),
                                toDate(json.optString("obj_dt")),
                                toDate(json.optString("sys_dt"))
                            )
                        }
                    } catch (ex: Exception) {
                        // malformed entries are skipped
                    }
                }
            }
            return sensorsInfo
        }

        /**
         * Elements keep the list order, and an empty list gives an empty array.
         */
        fun toJSONArray(sensors: List<SensorInfo>): JSONArray {
            val array = JSONArray()
            sensors.forEach { array.put(it.toJSONObject()) }
            return array
        }
    }
}
