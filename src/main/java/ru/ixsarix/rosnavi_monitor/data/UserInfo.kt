/*
 * Holds one user's profile and converts it to and from a JSONObject using the same keys both ways,
 * so toJSON output can be read back by the JSON constructor. It also derives a display name and
 * the age of the last update.
 */
package ru.ixsarix.rosnavi_monitor.data

import android.text.format.DateUtils
import org.json.JSONObject
import ru.ixsarix.lib.safeGetStr
import ru.ixsarix.lib.toStringDuration

data class UserInfo(
    val uid: Int = 0,
    val token: String,
    val login: String,
    val name: String = "",
    val email: String = "",
    val tgChatId: String = "",
    val tz: Int = 0,
    val tileSrv: Int = 0,
    val updated: Long = System.currentTimeMillis()
) {
    /**
     * Falls back to login when name is empty; for example, name "" and login "bob" give "bob".
     */
    val userName: String
        get() = if (name.isEmpty()) login else name

    /**
     * An updated value of 0, which the JSON constructor produces when the key is absent, yields
     * age 0 instead of the time since the epoch.
     */
    val updAgeMs: Long
        get() = if (updated == 0L) 0 else System.currentTimeMillis() - updated

    /**
     * Integer division truncates, so an age of 36 hours gives 1.
     */
    val updAgeDays: Int
        get() = (updAgeMs / DateUtils.DAY_IN_MILLIS).toInt()

    /**
     * Reads the keys toJSON writes; optInt and optLong return 0 for a missing key, so uid, tz,
     * tileSrv and updated default to 0 instead of throwing.
     */
    constructor(json: JSONObject) :
            this(
                json.optInt("uid"),
                json.safeGetStr("apiToken"),
                json.safeGetStr("login"),
                json.safeGetStr("name"),
                json.safeGetStr("email"),
                json.safeGetStr("t_chat_id"),
                json.optInt("tz"),
                json.optInt("tile_srv"),
                json.optLong("updated")
            )

    fun toJSON(): JSONObject = JSONObject().apply {
        put("uid", uid)
        put("apiToken", token)
        put("login", login)
        put("name", name)
        put("email", email)
        put("t_chat_id", tgChatId)
        put("tz", tz)
        put("tile_srv", tileSrv)
        put("updated", updated)
    }

    override fun toString(): String {
        return "UserInfo{uid:$uid; " +
                "token:$token; " +
                "login:$login; " +
                "name:$name; " +
                "email:$email; " +
                "tg:$tgChatId; " +
                "tz:$tz; " +
                "age:${updAgeMs.toStringDuration()}; " +
                "tile:$tileSrv}"
    }

    /**
     * Compares every field, updated included, so two profiles differing only in timestamp are
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserInfo) return false
        if (uid != other.uid) return false
        if (token != other.token) return false
        if (login != other.login) return false
        if (name != other.name) return false
        if (email != other.email) return false
        if (tgChatId != other.tgChatId) return false
        if (tz != other.tz) return false
        if (tileSrv != other.tileSrv) return false
        if (updated != other.updated) return false
        return true
    }

    /**
     * Hashes the same fields that equals compares, keeping hashes of equal objects equal.
     */
    override fun hashCode(): Int {
        var result = uid.hashCode()
        result = 31 * result + token.hashCode()
        result = 31 * result + login.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + tgChatId.hashCode()
        result = 31 * result + tz
        result = 31 * result + tileSrv
        result = 31 * result + updated.hashCode()
        return result
    }
}
