/*
 * Holds one object command record parsed from JSON, and prints it as a summary whose send and
 * response parts appear only when present.
 */
package ru.ixsarix.rosnavi_monitor.data

import java.util.Date

import org.json.JSONObject

import ru.ixsarix.lib.safeGetStr
import ru.ixsarix.lib.toDate
import ru.ixsarix.lib.toStringLocal

/**
 * Информация об объекстых коммандах
 */
data class CommandInfo(
    val cmdUid: Int,
    val objUid: Int,
    val txt: String,
    val createDt: Date,
    val sendDt: Date,
    val rType: String,
    val rSize: Int,
    val rDt: Date,
) {
    /**
     * Создание экземпляра данных с помощью json-объекта
     */
    constructor(json: JSONObject) : this(
        json.optInt("uid"),
        json.optInt("obj_id"),
        safeGetStr(json, "txt"),
        safeGetStr(json, "create_dt").toDate(),
        safeGetStr(json, "send_dt").toDate(),
        safeGetStr(json, "r_type"),
        json.optInt("r_size"),
        safeGetStr(json, "resp_dt").toDate()
    )

    override fun toString(): String {
        var s =
            "CommandInfo{cmd_uid:" + cmdUid + "; obj_uid:" + objUid + "; text:" + txt + "; created:" + createDt.toStringLocal() +
                    ";"
        // A send time at or before the epoch (time <= 0) is treated as not sent and left out.
        if (sendDt.time > 0) {
            s += " sent:" + sendDt.toStringLocal() + ";"
        }
        // The response part depends on rType alone: when it is empty, rSize and rDt are skipped
        // even if set.
        if (rType.isNotEmpty()) {
            s += " r_type:" + rType + "; r_size:" + rSize + "; r_dt:" + rDt.toStringLocal() + ";"
        }
        s += "}"
        return s
    }
}
