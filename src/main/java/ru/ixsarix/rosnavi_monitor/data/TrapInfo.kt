/*
 * Models a trap attached to an object, with a target type, a condition and a value. It builds the
 * trap from server JSON and turns it into debug text, localized labels and a URL-encoded form
 * string. The condition enum is picked from the target type: ZoneCondition for zones,
 * SensorCondition for sensors, and DefaultCondition for all other types. The companion lookups
 * turn numeric ids into enum constants and fall back to the Unknown constant of the matching enum.
 */
package ru.ixsarix.rosnavi_monitor.data

import android.content.Context
import org.json.JSONObject
import ru.ixsarix.lib.safeGetStr
import ru.ixsarix.rosnavi_monitor.R
import java.net.URLEncoder

/**
 * Every property is in the primary constructor, so equals and copy also compare and carry
 * modified, the only var. Defaults let callers build a trap from just the targeting fields.
 */
data class TrapInfo(
    val uid: Int, // ID ловушки
    val objId: Int, // ID объекта
    val targetType: TargetType, // Тип цели ловушки
    val targetId: Int, // ID цели ловушки
    val targetVid: Int, // ID сущности цели ловушки
    val target: String, // Название цели ловушки
    val condition: Condition, // Условие ловушки
    val value: String, // Значение ловушки
    val isAlarm: Boolean = false, // Режим ловушки
    val acceptTypeId: Int = 0, // Accept_type_id
    val isEmail: Boolean = false, // EMail оповещение
    val isTelegram: Boolean = false, // Telegram оповещение
    val subject: String = "", // Тема сообщения
    val message: String = "", // Текст сообщения
    var modified: Boolean = false,
) {

    /**
     * Missing numeric keys become 0 and missing flags become false. target_type_id is read a
     * second time so the condition id is looked up in the right enum. For example, condition_id 2
     * gives ZoneCondition.Exit when target_type_id is 1, but SensorCondition.Less when it is 2.
     */
    constructor(json: JSONObject) : this(
        json.optInt("uid"),
        json.optInt("obj_id"),
        toTargetType(json.optInt("target_type_id")),
        json.optInt("target_id"),
        json.optInt("target_vid"),
        json.safeGetStr("target", ""),
        toCondition(json.optInt("condition_id"), toTargetType(json.optInt("target_type_id"))),
        json.safeGetStr("val", ""),
        json.optBoolean("is_alarm"),
        json.optInt("accept_type_id"),
        json.optBoolean("email"),
        json.optBoolean("telegram"),
        json.safeGetStr("subj", ""),
        json.safeGetStr("msg", ""),
        false,
    )

    /**
     * Gives the three condition enums a shared numeric id, so toUrlString can write condition_id
     * without knowing which enum it holds.
     */
    interface Condition {
        val id: Int
    }

    /**
     * Used for every target type other than Zone and Sensor, including Unknown.
     */
    enum class DefaultCondition(val value: Int) : Condition {
        Unknown(0),
        More(1),
        Less(2),
        Equals(3);

        override val id: Int
            get() = value
    }

    enum class ZoneCondition(val value: Int) : Condition {
        Unknown(0),
        Entrance(1),
        Exit(2);

        override val id: Int
            get() = value
    }

    enum class SensorCondition(val value: Int) : Condition {
        Unknown(0),
        More(1),
        Less(2),
        Equals(3),
        NotEqual(4),
        Starts(5),
        Ends(6),
        Contains(7);

        override val id: Int
            get() = value
    }

    /**
     * An id with no matching constant is turned into Unknown by toTargetType.
     */
    enum class TargetType(val value: Int) {
        Unknown(0),
        Zone(1),
        Sensor(2),
        Timeout(3),
        Battery(4),
        Speed(5),
    }

    override fun toString() =
        "Trap{" +
            "uid:$uid" +
            ";obj:$objId" +
            ";type:$targetType" +
            "};target:$targetId:$target" +
            ";cond:$condition" +
            (if (value.isNotEmpty()) ";val:$value" else "") +
            ";alarm:$isAlarm" +
            run {
                // Lists only the channels that are switched on, so both flags give
                // ";notify:email,tg" and no flags drop the segment entirely.
                val notify = mutableListOf<String>()
                if (isEmail) notify.add("email")
                if (isTelegram) notify.add("tg")
                if (notify.isNotEmpty()) ";notify:${notify.joinToString(",")}"
                else ""
            } +
            "}"

    /**
     * Leaves out uid, object id, the alarm flag and the notification flags.
     */
    fun toShortString() =
        "Trap{" +
            "type:$targetType" +
            ";target:$targetId:$target" +
            ";cond:$condition" +
            (if (value.isNotEmpty()) ",val;$value" else "") +
            "}"

    fun toStringLocale(context: Context) =
        toStringLocale(targetType, context) + ":$target"

    /**
     * Only value, subject and message are URL-encoded with UTF-8. Ids and booleans are written
     * as-is, so booleans appear as "true" or "false". Every pair ends with '&', including the last
     * one.
     */
    fun toUrlString() =
        "uid=$uid&" +
            "obj_id=$objId&" +
            "target_type_id=${targetType.value}&" +
            "target_id=$targetId&" +
            "target_vid=$targetVid&" +
            "condition_id=${condition.id}&" +
            "value=${URLEncoder.encode(value, "UTF-8")}&" +
            "is_alarm=$isAlarm&" +
            "accept_type_id=$acceptTypeId&" +
            "email=$isEmail&" +
            "telegram=$isTelegram&" +
            "subj=${URLEncoder.encode(subject, "UTF-8")}&" +
            "msg=${URLEncoder.encode(message, "UTF-8")}&"

    companion object {

        /**
         * A null object gives a placeholder trap with zero ids, empty strings and Unknown type and
         * condition.
         */
        fun fromJson(json: JSONObject?) : TrapInfo =
            if (json != null) TrapInfo(json)
            else TrapInfo(0, 0, TargetType.Unknown, 0, 0, "", DefaultCondition.Unknown, "")

        /**
         * Scans the entries in declaration order and returns the first one whose value equals the
         * id.
         */
        fun toTargetType(targetTypeId: Int): TargetType =
            TargetType.entries.firstOrNull { it.value == targetTypeId } ?: TargetType.Unknown

        private fun toDefaultCondition(conditionId: Int): DefaultCondition =
            DefaultCondition.entries.firstOrNull { it.value == conditionId } ?: DefaultCondition.Unknown

        private fun toZoneCondition(conditionId: Int): ZoneCondition =
            ZoneCondition.entries.firstOrNull { it.value == conditionId } ?: ZoneCondition.Unknown

        private fun toSensorCondition(conditionId: Int): SensorCondition =
            SensorCondition.entries.firstOrNull { it.value == conditionId } ?: SensorCondition.Unknown

        /**
         * Timeout, Battery, Speed and Unknown all share DefaultCondition, so their ids 1 to 3 mean
         * More, Less and Equals.
         */
        fun toCondition(conditionId: Int, targetType: TargetType): Condition =
            when (targetType) {
                TargetType.Zone -> toZoneCondition(conditionId)
                TargetType.Sensor -> toSensorCondition(conditionId)
                else -> toDefaultCondition(conditionId)
            }

        /**
         * Unknown has no string resource and is shown by its enum name.
         */
        fun toStringLocale(type: TargetType, context: Context) =
            when (type) {
                TargetType.Zone -> context.getString(R.string.trap_target_zone)
                TargetType.Sensor -> context.getString(R.string.trap_target_sensor)
                TargetType.Speed -> context.getString(R.string.trap_target_speed)
                TargetType.Battery -> context.getString(R.string.trap_target_battery)
                TargetType.Timeout -> context.getString(R.string.trap_target_timeout)
                else -> type.toString()
            }

        /**
         * Each branch matches one constant, so equal ids from different enums can map to different
         * labels. SensorCondition.Contains, or any other Condition implementation, reaches else
         * and is shown by its toString.
         */
        fun toStringLocale(condition: Condition, context: Context) =
            when (condition) {
                DefaultCondition.Unknown -> context.getString(R.string.trap_condition_unknown)
                DefaultCondition.More -> context.getString(R.string.trap_condition_more)
                DefaultCondition.Less -> context.getString(R.string.trap_condition_less)
                DefaultCondition.Equals -> context.getString(R.string.trap_condition_equals)
                ZoneCondition.Unknown -> context.getString(R.string.trap_condition_unknown)
                ZoneCondition.Entrance -> context.getString(R.string.trap_condition_zone_entrance)
                ZoneCondition.Exit -> context.getString(R.string.trap_condition_zone_exit)
                SensorCondition.Unknown -> context.getString(R.string.trap_condition_unknown)
                SensorCondition.More -> context.getString(R.string.trap_condition_more)
                SensorCondition.Less -> context.getString(R.string.trap_condition_less)
                SensorCondition.Equals -> context.getString(R.string.trap_condition_equals)
                SensorCondition.NotEqual -> context.getString(R.string.trap_condition_not_equal)
                SensorCondition.Starts -> context.getString(R.string.trap_condition_starts_with)
                SensorCondition.Ends -> context.getString(R.string.trap_condition_ends_with)
                else -> condition.toString()
            }
    }
}
