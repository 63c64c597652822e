/*
 * Holds the zone list, the selected zone with its editable fields, and the selected zone's track
 * history as LiveData for the zones screens. Each operation reports its outcome through the single
 * result LiveData as an Operation tag, a numeric code and a message. Checks that fail without a
 * request set result.value directly, while client callbacks use postValue, which delivers to
 * observers on the main thread. Save, delete and history calls act on whatever zone.value holds
 * when they run, so a zone must be selected first.
 */
package ru.ixsarix.rosnavi_monitor.ui.zones

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Date
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.RosnaviApp
import ru.ixsarix.rosnavi_monitor.data.TrackPointInfo
import ru.ixsarix.rosnavi_monitor.data.ZoneInfo

class ZonesViewModel : ViewModel()
{
    // access
    private val logger = RosnaviApp.getLogger()
    private val client = RosnaviApp.getClient()

    // tag
    val tag = RosnaviApp.appTag + ".Zones.ViewModel"

    // logger helper
    private fun log(msg: String) =
        logger.i(tag, msg)

    // data space
    val title = MutableLiveData<String>("")     // view title cache
    val subtitle = MutableLiveData<String>("")  // view subtitle cache
    val progress = MutableLiveData<Boolean>(false)
    val zones = MutableLiveData<List<ZoneInfo>>()
    val zone = MutableLiveData<ZoneInfo>()
    val geom = MutableLiveData<ZoneInfo.Geom>()
    val history = MutableLiveData<List<TrackPointInfo>>()
    val historyInfo = MutableLiveData<HistoryInfo>()

    /**
     * Editors fill this map in place; saveZone sends it whole to the client as the zone's data.
     */
    val fields = MutableLiveData<MutableMap<String,String>>(mutableMapOf())
    val modified = MutableLiveData<Boolean>(false)

    val result = MutableLiveData<Result>()

    // reset result to an empty one
    fun clearResult()
    {
        // Operation None with code 0 and an empty message is the neutral state observers see until
        // the next operation reports.
        result.value = Result()
    }

    fun loadZones()
    {
        log("get zones")
        client.getZones { code, msg, list ->
            log("  [get zones] -> $code $msg [${list.size}]")
            // The list is posted whatever the code; code and message only reach the log.
            zones.postValue(list)
        }
    }

    // clear zone
    fun clearZone()
    {
        // Direct value assignment here means clearZone must be called on the main thread.
        zone.value = null
        geom.value = null
        // The map is emptied in place and not replaced, so fields observers are not notified of
        // the change.
        fields.value?.clear()
        modified.value = false
    }

    // zone save
    fun saveZone(context: Context? = null, prompt: Boolean = false)
    {
        val uzone = zone.value
        log("save zone: $uzone")

        // With no zone selected, nothing is sent and no result is posted.
        if(uzone == null)
            return

        val ufields = fields.value
        if(ufields == null) {
            log(" x: no fields data")
            return
        }

        // A uid of 0 marks a zone not yet stored on the server, so it is created; any other uid is
        // updated in place.
        if(uzone.uid == 0) {

            // create zone
            log("create zone")
            client.createZone(ufields) { code, msg, info ->
                log("  [create zone] -> $code $msg $info")
                result.postValue(Result(Result.Operation.Create, code, msg))
            }

        } else {

            // update zone
            log("update zone: uid=${uzone.uid}")
            client.updateZone(uzone.uid, ufields) { code, msg, info ->
                log("  [update zone] -> $code $msg $info")
                result.postValue(Result(Result.Operation.Update, code, msg))
            }
        }
    }

    // zone delete
    fun deleteZone(context: Context? = null, prompt: Boolean = false)
    {
        // get zone
        val uzone = zone.value
        log("delete zone (prompt=${prompt}): $uzone")

        // check current zone
        if(uzone == null || uzone.uid == 0) {
            // A missing or unsaved zone has nothing to delete, so Delete with 204 is reported at
            // once without calling the client.
            result.value = Result(Result.Operation.Delete, 204)
            return
        }

        // request user
        if(prompt) {

            // request confirmation
            log("  -> prompt")

            // Without a context no dialog can be built; the call ends with no result posted.
            if(context == null) {
                log("  x: context is null")
                return
            }

            val builder = AlertDialog.Builder(context, R.style.AlertDialog_Theme)
            builder.setIcon(R.drawable.recycle_bin_64)
            builder.setTitle(R.string.delete_zone_title)
            builder.setMessage(context.getString(
                R.string.delete_zone_prompt,
                uzone.name))
            builder.setPositiveButton(R.string.yes) { _, _ ->
                log("  -> yes")
                // Confirming re-enters deleteZone without a prompt, which reads zone.value again
                // at the moment of the tap.
                deleteZone(null, false) }
            builder.setNegativeButton(R.string.no) { _, _ ->
                log("  -> no") }
            // Choosing No posts no result, so observers see no change.
            builder.show()

        } else {

            // delete it
            log("  -> delete")
            client.deleteZone(uzone.uid) { code, msg ->
                log("  -> $code $msg")
                result.postValue(Result(Result.Operation.Delete, code, msg))
            }
        }
    }

    // history request
    fun requestZoneHistory()
    {
        // No request is made here: a missing or unsaved zone yields 403, otherwise 204 tells the
        // view it may ask for dates.
        val uzone = zone.value
        log("request zone history: $uzone")

        // check current zone
        result.value = Result(Result.Operation.RequestHistory,
            if(uzone == null || uzone.uid == 0) 403 else 204)
    }

    // history data
    data class HistoryInfo(val uid: Int, val date1: Date, val date2: Date)

    // history get
    fun getZoneHistory(date1: Date, date2: Date)
    {
        val uzone = zone.value
        log("request zone history: $uzone")
        /**
         * Falls back to 0 so a missing zone and an unsaved zone are rejected by the same check
         * below.
         */
        val uid = uzone?.uid ?: 0

        log("query zone history: $uid")
        if(uzone == null || uid == 0) {
            log("  x: no uid")
            result.value = Result(Result.Operation.GetHistory, 403, "No zone or uid")
            return
        }

        /**
         * For example, 200 with 5 points sets historyInfo, history and result 200; 200 with none
         * gives 204 "No data"; 204 gives 204 "No data"; 500 gives 500 "Error".
         */
        client.getZoneHistory(uid, date1, date2) { code, msg, list ->
            log("  -> $code $msg [${list.size}]")

            // A 200 reply with an empty list counts as 204, no data; other codes get the "Error"
            // message.
            if (code == 200 && list.isNotEmpty()) {
                // post success
                historyInfo.postValue(HistoryInfo(uid, date1, date2))
                history.postValue(list)
                result.postValue(Result(Result.Operation.GetHistory, 200))
            } else {
                // request fail
                result.postValue(Result(Result.Operation.GetHistory, if(code == 200) 204 else code,
                    if(code == 200 || code == 204) "No data" else "Error"))
            }
        }
    }

    // task result
    class Result(val operation: Operation = Operation.None, val code: Int = 0, val msg: String = "")
    {
        /**
         * The tag tells one result observer which call produced the code, since all operations
         * share the same LiveData.
         */
        enum class Operation { None, Create, Update, Delete, RequestHistory, GetHistory }

        override fun toString(): String =
            "Result{op:$operation,code:$code,msg:${msg}}"
    }
}
