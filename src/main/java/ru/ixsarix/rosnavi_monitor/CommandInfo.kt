/*
 * Holds one command record (its ids, text, creation/send/response times, and response type and
 * size), builds it from a JSON object, and renders it as a single-line summary.
 */
package ru.ixsarix.rosnavi_monitor

import java.util.Date

import org.json.JSONObject

import ru.ixsarix.lib.safeGetStr
import ru.ixsarix.lib.toDate
import ru.ixsarix.lib.toStringLocal

data class CommandInfo(val cmdUid: Int, val objUid: Int,
                       val txt: String, val createDt: Date, val sendDt: Date,
                       val rType: String, val rSize: Int, val rDt: Date) {
    /**
     * Missing integer keys become 0 through optInt; each date string is converted with toDate.
     */
    constructor(json: JSONObject): this(json.optInt("uid"),  json.optInt("obj_id"),
        json.safeGetStr("txt"),
        json.safeGetStr("create_dt").toDate(),
        json.safeGetStr("send_dt").toDate(),
        json.safeGetStr("r_type"), json.optInt("r_size"),
        json.safeGetStr("resp_dt").toDate())

    override fun toString(): String {
        var res = "StringInfo{cmd_uid:$cmdUid; obj_uid:$objUid;"+
            " text:$txt; created:${createDt.toStringLocal()};"
        // The sent part is omitted when the send time is at or before epoch zero.
        if (sendDt.time> 0L) res += " sent:${sendDt.toStringLocal()};"
        // An empty response type hides all three response fields together.
        if (rType.isNotEmpty()) res += " r_type:$rType; r_size:$rSize; r_dt:${rDt.toStringLocal()};"
        return "$res}"
    }
}
