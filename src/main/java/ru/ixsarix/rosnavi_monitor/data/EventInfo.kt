package ru.ixsarix.rosnavi_monitor.data

import java.util.Date
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject
import ru.ixsarix.lib.toDate
import ru.ixsarix.lib.toRoundStr
import ru.ixsarix.lib.toStringFmt

/**
 * One alarm event, with an alarm part (h-prefixed fields) and a check-from-center part (c-prefixed
 * fields).
 */
data class EventInfo(
    val uid: Int,
    // ID ТС
    val objId: Int,
    // ID ловушки
    val trapId: Int,
    // VID ловушки
    val trapVid: Int,
    // Краткое описание ловушки
    val trap: TrapInfo,
    // Точка тревоги (hacked)
    val hPointId: Int,
    // Точка вернувшегося объекта (вернувшегося или через центр)
    val cPointId: Int,
    // Метка времени, когда мы приняли SOS
    val acceptDt: Date,
    // Сообщние от диспетчера, когда он принял SOS
    val acceptMsg: String,
    // Метка времени, когда сработали датчики *на объекте* (если с центра, то время прихода с центра)
    val hObjDt: Date,
    // Метка времени, когда GPS-трекер определил местоположение при возвращении тревоги
    val hGpsDt: Date,
    // Метка времени, когда сообщение было отправлено трекером
    val hSysDt: Date,
    // Широта в момент тревоги *на объекте*
    val hLat: Double,
    // Долгота в момент тревоги *на объекте*
    val hLon: Double,
    // Скорость в км/ч в момент тревоги *на объекте*
    val hSpeed: Double,
    // Напряжение бортовой сети для тревоги *на объекте*
    val hBat: Int,
    // Строка с данными от АТ с тревоги (срабатывание)
    val hSVal: String,
    // Метка времени, когда диспетчер произвел проверку местоположения *на объекте - с центра*
    val cObjDt: Date,
    // Метка времени, когда GPS-трекер определил местоположение при возвращении тревоги *с центра*
    val cGpsDt: Date,
    // Метка времени, когда сообщение было отправлено трекером *с центра*
    val cSysDt: Date,
    // Широта в момент проверки ситуации *с центра*
    val cLat: Double,
    // Долгота в момент проверки ситуации *с центра*
    val cLon: Double,
    // Скорость в км/ч в момент проверки ситуации *с центра*
    val cSpeed: Double,
    // Напряжение бортовой сети *с центра*
    val cBat: Int,
    // Строка с данными от АТ с тревоги *с центра*
    val cSVal: String
) {
    companion object {
        /**
         * A null array gives an empty list. Non-object items, entries that throw while parsing and
         * entries with uid 0 are dropped, so the result may be shorter than the input.
         */
        fun parse(events: JSONArray?): List<EventInfo> {
            val res = mutableListOf<EventInfo>()
            if (events != null) {
                for (i in 0 until events.length()) {
                    val obj = events.optJSONObject(i)
                    if (obj != null) {
                        try {
                            val e = EventInfo(obj)
                            // optInt gives 0 for a missing or non-numeric "uid", so 0 marks an
                            // entry without a usable id.
                            if (e.uid != 0)
                                res.add(e)
                        } catch (e: Exception) {
                            // malformed entries are skipped
                        }
                    }
                }
            }
            return res
        }
    }

    override fun toString(): String {
        // The accept part is shown only when acceptDt is after the epoch. The message is appended
        // only when it is non-empty.
        val acceptStr = if (acceptDt.time > 0) ";accept:${acceptDt.toStringFmt()}${if (acceptMsg.isNotEmpty()) "->$acceptMsg" else ""}" else ""
        return "Event{uid:$uid;obj:$objId;${trap.toShortString()};dt:${hObjDt.toStringFmt()};lat:${hLat.toRoundStr(4)};lon:${hLon.toRoundStr(4)}${acceptStr}}"
    }

    fun toShortString(): String {
        return "Event{obj:$objId;trap:$trapId;dt:${hObjDt.toStringFmt()}}"
    }

    /**
     * Missing keys do not throw here: optInt gives 0, optString gives "" and optDouble gives NaN.
     * A missing h_bat or c_bat gives 0, as roundToInt would throw on NaN.
     */
    constructor(json: JSONObject) : this(
        uid = json.optInt("uid"),
        objId = json.optInt("obj_id"),
        trapId = json.optInt("trap_id"),
        trapVid = json.optInt("trap_vid"),
        trap = TrapInfo.fromJson(json.optJSONObject("trap")),
        hPointId = json.optInt("h_point_id"),
        cPointId = json.optInt("c_point_id"),
        acceptDt = json.optString("accept_dt").toDate(),
        acceptMsg = json.optString("accept_msg"),
        hObjDt = json.optString("h_obj_dt").toDate(),
        hGpsDt = json.optString("h_gps_dt").toDate(),
        hSysDt = json.optString("h_sys_dt").toDate(),
        hLat = json.optDouble("h_lat"),
        hLon = json.optDouble("h_lon"),
        hSpeed = json.optDouble("h_speed"),
        hBat = json.optDouble("h_bat", 0.0).roundToInt(),
        hSVal = json.optString("h_s_val"),
        cObjDt = json.optString("c_obj_dt").toDate(),
        cGpsDt = json.optString("c_gps_dt").toDate(),
        cSysDt = json.optString("c_sys_dt").toDate(),
        cLat = json.optDouble("c_lat"),
        cLon = json.optDouble("c_lon"),
        cSpeed = json.optDouble("c_speed"),
        cBat = json.optDouble("c_bat", 0.0).roundToInt(),
        cSVal = json.optString("c_s_val")
    )
}
