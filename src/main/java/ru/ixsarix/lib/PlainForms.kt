package ru.ixsarix.lib

import java.util.Date
import org.json.JSONObject

/** Plain-function forms of the Utils.kt extensions, as older callers write them. */
fun toDate(s: String) = s.toDate()
fun toStringFmt(d: Date) = d.toStringFmt()
fun toStringLocal(d: Date) = d.toStringLocal()
fun toStringUTC(d: Date) = d.toStringUTC()
fun toRoundStr(x: Float, n: Int = 0) = x.toRoundStr(n)
fun toRoundStr(x: Double, n: Int = 0) = x.toRoundStr(n)
fun toStringDuration(x: Long) = x.toStringDuration()
fun safeGetStr(json: JSONObject, key: String) = json.safeGetStr(key)
