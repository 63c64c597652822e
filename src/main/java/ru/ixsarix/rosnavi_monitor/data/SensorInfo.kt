package ru.ixsarix.rosnavi_monitor.data

import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

import ru.ixsarix.lib.safeGetStr
import ru.ixsarix.lib.toDate
import ru.ixsarix.lib.toStringFmt
import ru.ixsarix.lib.toStringUTC

/**
 * Информация о датчике
 * @param uid идентификатор
 * @param sign код датчика
 * @param name наименование датчика
 * @param unit единица измерения
 * @param value значение датчика (хранится как string)
 * @param objDt дата датчика
 * @param sysDt системное время обновления данных датчика
 */
data class SensorInfo (
    val uid: Int,
    val sign: String,
    val name: String,
    val unit: String,
    val value: String,
    val objDt: Date,
    val sysDt: Date
) {

    /**
     * Создание информации о датчике из JSON объекта
     * @param json JSON-объект с данными
     */
    constructor(json: JSONObject): this(
        uid = json.optInt("uid"),
        sign = json.optString("sign"),
        name = json.optString("name"),
        unit = json.safeGetStr("unit"),
        value = json.optString("val"),
        objDt = json.optString("obj_dt").toDate(),
        sysDt = json.optString("sys_dt").toDate()
    )

    /**
     * Получить наименование датчика, при отсутствии - код
     * @return Наименование, если оно не пустое, в иначе - код датчика
     */
    fun getSensorName() = if (name.isEmpty()) sign else name

    /**
     * Преобразовать в JSON-объект
     */
    fun toJSONObject():JSONObject {
        // Keys mirror those read by the JSON constructor, including "val" for value, so
        // toJSONArray output uses the same names that parse expects.
        val jData = JSONObject()
        jData.put("uid", uid)
        jData.put("sign", sign)
        jData.put("name", name)
        jData.put("unit", unit)
        jData.put("val", value)
        jData.put("obj_dt", objDt.toStringUTC())
        jData.put("sys_dt", sysDt.toStringUTC())

        return jData
    }

    /**
     * Получить строковый формат
     * @return строковый формат объекта
     */
    override fun toString(): String {
        // uid is left out, and dates use toStringFmt here, not the UTC form written to JSON.
        return "Sensor{sign:$sign;name:$name;unit:$unit;val:$value;" +
                "obj_dt:${objDt.toStringFmt()};sys_dt:${sysDt.toStringFmt()}}"
    }

    companion object {
        /**
         * Создание списка информации о датчиках из массива JSON-объектов
         * @param sensors JSON-массив датчиков
         */
        fun parse (sensors: JSONArray?) : List<SensorInfo> {
            val result: MutableList<SensorInfo> = mutableListOf()

            // A null array yields an empty list, never null.
            if (sensors != null) {

                for (ix in 0 until sensors.length()) {
                    // Elements that are not JSON objects come back as null and are skipped.
                    val jSensor = sensors.optJSONObject(ix)
                    if (jSensor != null) {
                        // A failure building one sensor drops only that element, and the rest of
                        // the array is still read.
                        try {
                            val sensor  = SensorInfo(jSensor)

                            // optInt gives 0 when "uid" is missing or not a number, so 0 marks an
                            // entry to discard.
                            if (sensor.uid != 0)
                                result.add(sensor)
                        }
                        catch (_: Exception) {
                        }
                    }
                }
            }
            return result
        }

        /**
         * Преобразование списка информации о датчиках в JSON-массив
         */
        fun toJSONArray(sensors: List<SensorInfo>): JSONArray {
            val jSensors = JSONArray()
            for (sensor in sensors) {
                jSensors.put(sensor.toJSONObject())
            }
            return jSensors
        }
    }
}
