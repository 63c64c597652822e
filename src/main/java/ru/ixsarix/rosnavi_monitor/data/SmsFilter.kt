package ru.ixsarix.rosnavi_monitor.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import ru.ixsarix.lib.toDuration
import ru.ixsarix.rosnavi_monitor.AppLogger
import ru.ixsarix.rosnavi_monitor.R

/**
 * SMS filter: a set of conditions and the actions applied to matching messages.
 *
 * @property conditions List of conditions
 * @property actions List of actions
 * @property note String
 * @property isModified Boolean
 */
class SmsFilter(
    val conditions: List<Condition>,
    val actions: List<Action>,
    val note: String = "",
    var isModified: Boolean = false,
) : Comparable<SmsFilter> {
    private val logger = AppLogger("SmsFilter")

    /**
     * Action applied by the filter.
     *
     * @property type Type
     * @property arg Int
     * @property hash String
     */
    class Action(val type: Type = Type.Delete, val arg: Int = 0) {
        /**
         * Action type.
         *
         * @property value Int
         */
        enum class Type(val value: Int) {
            Unknown(-1), Delete(0), Forward(1);

            companion object {
                /**
                 * Values with no matching entry become Unknown instead of throwing. Unknown is
                 * also what an unrecognised type in stored JSON turns into.
                 */
                fun fromInt(value: Int) = Type.entries.firstOrNull { it.value == value } ?: Unknown
            }
        }

        /**
         * Delete action argument.
         *
         * @property value Int
         */
        enum class TypeDelete(val value: Int) {
            Unknown(-1), Message(0), Chat(1);

            companion object {
                fun fromInt(value: Int) =
                    TypeDelete.entries.firstOrNull { it.value == value } ?: Unknown
            }
        }

        /**
         * Forward action argument.
         *
         * @property value Int
         */
        enum class TypeForward(val value: Int) {
            Unknown(-1), Email(0), Telegram(1);

            companion object {
                fun fromInt(value: Int) =
                    TypeForward.entries.firstOrNull { it.value == value } ?: Unknown
            }
        }

        companion object {
            private var actionType: Array<String> = arrayOf()
            private var actionTypeDelete: Array<String> = arrayOf()
            private var actionTypeForward: Array<String> = arrayOf()

            /**
             * Parses Action from parsed json data.
             *
             * @param json JSON to parse from.
             * @return parsed action or null.
             */
            fun fromJson(json: JSONObject?): Action? {
                if (json == null) return null

                // optInt returns 0 for a missing or non-numeric key, so a bare {} parses as Delete
                // with arg 0, which is Message.
                return Action(
                    Type.fromInt(json.optInt("type")),
                    json.optInt("arg"),
                )
            }

            fun getActionType(): Array<String> {
                return actionType
            }

            fun setActionType(names: Array<String>) {
                actionType = names
            }

            fun getActionTypeDelete(): Array<String> {
                return actionTypeDelete
            }

            fun setActionTypeDelete(names: Array<String>) {
                actionTypeDelete = names
            }

            fun getActionTypeForward(): Array<String> {
                return actionTypeForward
            }

            fun setActionTypeForward(names: Array<String>) {
                actionTypeForward = names
            }

            /**
             * Builds a localized description of the action.
             * @param action Action to describe.
             * @return string representation.
             */
            fun toLocalString(context: Context, action: Action): String {
                // The arrays are loaded from resources only while empty and then kept for all
                // later calls. An empty resource array is re-read on every call.
                if (getActionType().isEmpty()) {
                    setActionType(context.resources.getStringArray(R.array.action_type))
                }
                if (getActionTypeDelete().isEmpty()) {
                    setActionTypeDelete(context.resources.getStringArray(R.array.action_type_delete))
                }
                if (getActionTypeForward().isEmpty()) {
                    setActionTypeForward(context.resources.getStringArray(R.array.action_type_forward))
                }
                // Unknown has value -1, which makes getOrNull return null, so the text falls back
                // to the hash. The arrays are indexed by the enum values, so their order must
                // match.
                return getActionType().getOrNull(action.type.value)?.let { name ->
                    when (action.type) {
                        // An arg outside the array leaves an empty suffix, for example "name: ".
                        Type.Delete -> "$name: " + (getActionTypeDelete().getOrNull(action.arg)
                            ?: "")

                        Type.Forward -> "$name -> " + (getActionTypeForward().getOrNull(action.arg)
                            ?: "")

                        else -> name
                    }
                } ?: action.hash
            }
        }

        /**
         * Hash for action.
         */
        val hash: String by lazy {
            val arg = when (type) {
                // Uses enum names rather than ints, so an unrecognised arg shows as Unknown in the
                // hash.
                Type.Delete -> ":${TypeDelete.fromInt(arg)}"
                Type.Forward -> "->${TypeForward.fromInt(arg)}"
                else -> ""
            }
            "{$type$arg}"
        }

        override fun toString(): String {
            return "Action$hash"
        }

        /**
         * Composes JSON according to the set parameters.
         *
         * @return JSONObject
         */
        fun toJson(): JSONObject {
            return JSONObject().apply {
                put("type", type.value)
                put("arg", arg)
            }
        }
    }

    /**
     * Condition checked by the filter.
     *
     * @property type Type
     * @property arg String
     * @property hash String
     */
    class Condition(val type: Type = Type.ShortNumber, val arg: String = "") {
        /**
         * Condition type.
         *
         * @property value Int
         */
        enum class Type(val value: Int) {
            Unknown(-1), ShortNumber(0), Age(1), Template(2);

            companion object {
                fun fromInt(value: Int) = Type.entries.firstOrNull { it.value == value } ?: Unknown
            }
        }

        companion object {
            private var conditionType: Array<String> = arrayOf()

            /**
             * Parses Condition from parsed json data.
             *
             * @param json JSON to parse from.
             * @return parsed condition or null.
             */
            fun fromJson(json: JSONObject?): Condition? {
                if (json == null) return null

                // A missing type becomes 0, which is ShortNumber, and a missing arg becomes an
                // empty string.
                return Condition(
                    Type.fromInt(json.optInt("type")),
                    json.optString("arg"),
                )
            }

            fun getConditionType(): Array<String> {
                return conditionType
            }

            fun setConditionType(names: Array<String>) {
                conditionType = names
            }

            fun toLocalString(context: Context, condition: Condition): String {
                if (getConditionType().isEmpty()) {
                    setConditionType(context.resources.getStringArray(R.array.condition_type))
                }
                return getConditionType().getOrNull(condition.type.value)?.let { name ->
                    when (condition.type) {
                        Type.Age -> "$name >= ${condition.arg}"
                        Type.Template -> "$name: ${condition.arg}"
                        else -> name
                    }
                } ?: condition.hash
            }
        }

        /**
         * Hash for condition.
         */
        val hash: String by lazy {
            val arg = when (type) {
                Type.Age -> ">=${arg.toDuration()}"
                // The whole arg is kept, and the ellipsis is always appended after it.
                Type.Template -> ":$arg…"
                else -> ""
            }
            "{$type$arg}"
        }

        override fun toString(): String {
            return "Condition$hash"
        }

        /**
         * Composes JSON according to the set parameters.
         *
         * @return JSONObject
         */
        fun toJson(): JSONObject {
            return JSONObject().apply {
                put("type", type.value)
                put("arg", arg)
            }
        }
    }

    /**
     * Hash for filter, built from the condition hashes.
     */
    val hash: String by lazy { conditions.joinToString(separator = "") { it.hash } }

    /**
     * Check if the filter is empty.
     */
    fun isEmpty(): Boolean {
        // True when either list is empty, because a filter needs at least one condition to match
        // and one action to apply.
        return conditions.isEmpty() || actions.isEmpty()
    }

    override fun compareTo(other: SmsFilter): Int {
        // Ordering uses only the condition hash, so two filters that differ only in actions or
        // note compare as 0.
        return hash.compareTo(other.hash)
    }

    override fun toString(): String {
        return "SmsFilter{$conditions, $actions}"
    }

    fun getJsonFileName(): String {
        // Actions and note are not part of the hash, so filters with the same conditions map to
        // the same file name. Example: conditions ShortNumber and Template "abc" give hash
        // "{ShortNumber}{Template:abc…}" and file "ShortNumber_Template:abc….json".
        return "${hash.replace("}{", "_").replace("{", "").replace("}", "")}.json"
    }

    /**
     * Composes JSON according to the set parameters.
     *
     * @return JSONObject
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("conditions", JSONArray(conditions.map { it.toJson() }))
            put("actions", JSONArray(actions.map { it.toJson() }))
            put("note", note)
        }
    }

    companion object {
        private val logger = AppLogger("SmsFilter")

        /**
         * Parses SmsFilter from parsed json data.
         *
         * @param json JSON to parse from.
         * @return parsed SmsFilter or null.
         */
        fun fromJson(json: JSONObject): SmsFilter? {
            val conditions: MutableList<Condition> = mutableListOf()
            json.optJSONArray("conditions")?.let {
                val length = it.length()
                for (i in 0..<length) {
                    // optJSONObject returns null for entries that are not objects, and fromJson
                    // then skips them instead of failing the whole filter.
                    Condition.fromJson(it.optJSONObject(i))?.let { condition ->
                        conditions.add(condition)
                    }
                }
            }
            val actions: MutableList<Action> = mutableListOf()
            json.optJSONArray("actions")?.let {
                val length = it.length()
                for (i in 0..<length) {
                    Action.fromJson(it.optJSONObject(i))?.let { action ->
                        actions.add(action)
                    }
                }
            }
            val note = json.optString("note")
            // A filter with no valid conditions or no valid actions is rejected, so a parsed
            // filter is never isEmpty(). A missing note becomes an empty string.
            return if (conditions.isNotEmpty() && actions.isNotEmpty()) {
                SmsFilter(conditions, actions, note)
            } else null
        }
    }
}
