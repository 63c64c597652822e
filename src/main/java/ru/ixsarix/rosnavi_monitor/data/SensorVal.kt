package ru.ixsarix.rosnavi_monitor.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Информация о значении датчика
 * @param uid идентификатор
 * @param sign код датчика
 * @param value значение датчика (хранится как строка)
 */
data class SensorVal (
    val uid: Int,
    val sign: String,
    val value: String
) {

    /**
     * Создание информации о значении датчика из JSON-объекта
     * @param json JSON-объект с данными
     */
    constructor(json: JSONObject): this(
        uid = json.optInt("uid"),
        sign = json.optString("sign"),
        value = json.optString("val")
    )

    /**
     * Преобразование в JSON-объект
     */
    fun toJSONObject(): JSONObject {
        val jData = JSONObject()
        jData.put("uid", uid)
        jData.put("sign", sign)
        // The value goes under "val", the same key the JSON constructor reads.
        jData.put("val", value)

        return jData
    }

    /**
     * Получить строковый формат
     * @return строковый формат объекта
     */
    override fun toString(): String {
        // Only sign and value are printed, under the same "Sensor" prefix that SensorInfo.toString
        // uses.
        return "Sensor{sign:$sign;val:$value}"
    }

    companion object {

        /**
         * Создание списка информации о значениях датчиков из массива JSON-объектов
         * @param sensors JSON-массив датчиков
         */
        fun parse(sensors: JSONArray?) : List<SensorVal> {
            val sensorData: MutableList<SensorVal> = mutableListOf()

            // A null array yields an empty list, never null.
            if (sensors != null) {
                for (ix in 0 until sensors.length()) {
                    // Non-object elements come back as null and are skipped.
                    val jSensor = sensors.optJSONObject(ix)
                    if (jSensor != null) {
                        // An exception for one element drops only that element.
                        try {
                            val sensor  = SensorVal(jSensor)
                            // optInt yields 0 for a missing or non-numeric "uid", so such entries
                            // are discarded.
                            if (sensor.uid != 0)
                                sensorData.add(sensor)
                        }
                        catch (_: Exception) {
                        }
                    }
                }
            }
            return sensorData
        }

        /**
         * Преобразование списка значений датчиков в массив JSON-объектов
         */
        fun toJSONArray(sensors: List<SensorVal>): JSONArray {
            val jSensors = JSONArray()
            for (sensor in sensors) {
                jSensors.put(sensor.toJSONObject())
            }
            return jSensors
        }
    }
}
