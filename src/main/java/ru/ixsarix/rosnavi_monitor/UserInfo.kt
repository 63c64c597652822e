/*
 * Holds one user's account record, loads it from and saves it to JSON under the same keys, and
 * derives a display name and the age of the last update.
 */
package ru.ixsarix.rosnavi_monitor

import org.json.JSONObject
import ru.ixsarix.lib.safeGetStr
import ru.ixsarix.lib.toStringDuration

data class UserInfo(
    val uid: Int = 0,
    val token: String,
    val login: String,
    val name: String = "",
    val email: String = "",
    val tz: Int = 0,
    val updated: Long = System.currentTimeMillis()) {
    /**
     * A missing "updated" key reads as 0 here, unlike the primary constructor's default of the
     * current time.
     */
    constructor(json: JSONObject) : this(
        json.optInt("uid"),
        json.safeGetStr("apiToken"),
        json.safeGetStr("login"),
        json.safeGetStr("name"),
        json.safeGetStr("email"),
        json.optInt("tz", 0),
        json.optLong("updated")
    )

    val userName
        get() = if (name.isEmpty()) login else name

    /**
     * Age in milliseconds, or 0 when no update time is set.
     */
    val updAgeMs
        get() = if (updated == 0L) 0L else System.currentTimeMillis() - updated

    /**
     * Integer division truncates, so 36 hours (129,600,000 ms) gives 1 day.
     */
    val updAgeDays
        get() = (updAgeMs / (1000 * 60 * 60 * 24)).toInt()

    /**
     * Keys match those the JSON constructor reads, so this output loads back into an equal record.
     */
    fun toJSON(): JSONObject {
        return JSONObject().apply {
            put("uid", uid)
            put("apiToken", token)
            put("login", login)
            put("name", name)
            put("email", email)
            put("tz", tz)
            put("updated", updated)
        }
    }

    override fun toString(): String {
        return "UserInfo{" +
                "uid:$uid; " +
                "token:$token; " +
                "login:$login; " +
                "name:$name; " +
                "email:$email; " +
                "tz:$tz; " +
                "age:${updAgeMs.toStringDuration()}}"
    }
}
