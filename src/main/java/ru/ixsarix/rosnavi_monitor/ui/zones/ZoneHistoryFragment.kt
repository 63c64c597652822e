/*
 * Shows a zone's visit history as a three-level expandable list of objects, their visits and the
 * track points of each visit, and can export the visits as a zipped CSV for sharing. Each emission
 * of the shared activity view model's history LiveData goes through buildHistory, which rebuilds
 * the flat historyItems list with every parent placed before its children. updateHistoryItems then
 * hands the visible subset to HistoryAdapter, and row clicks flip visibility flags before
 * refreshing it again. The menu either asks the view model for fresh history or runs shareHistory,
 * which reads the same historyItems list.
 */
package ru.ixsarix.rosnavi_monitor.ui.zones

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.nio.charset.StandardCharsets
import java.util.Date
import kotlin.math.absoluteValue
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.DurationUnit.MILLISECONDS
import kotlin.time.toDuration
import ru.ixsarix.lib.toRoundStr
import ru.ixsarix.lib.toStringFmt
import ru.ixsarix.lib.toStringLocal
import ru.ixsarix.lib.toStringUTC
import ru.ixsarix.lib.toVisibility
import ru.ixsarix.lib.zip
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.RosnaviApp
import ru.ixsarix.rosnavi_monitor.data.ObjectInfo
import ru.ixsarix.rosnavi_monitor.data.TrackPointInfo
import ru.ixsarix.rosnavi_monitor.databinding.FragmentZoneHistoryBinding
import ru.ixsarix.rosnavi_monitor.utils.makeChooserIntent

class ZoneHistoryFragment : BasicFragment("Zone.History") {

    private lateinit var binding: FragmentZoneHistoryBinding
    private val viewModel: ZonesViewModel by activityViewModels()
    private lateinit var historyAdapter: HistoryAdapter
    private var msg: String = ""
    /**
     * Rows in display order, each parent ahead of its children. buildHistory rebuilds the list
     * from scratch; the click handler and shareHistory read it, and the adapter only ever gets a
     * filtered copy.
     */
    private val historyItems = mutableListOf<HistoryItem>()

    /**
     * Stores the text and shows the message view only when the text is non-empty, so an empty
     * string hides it.
     */
    private fun setMsg(v: String){
        msg = v
        binding.msg.text = v
        binding.msg.visibility = (v.isNotEmpty()).toVisibility()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        log("create view")
        binding = FragmentZoneHistoryBinding.inflate(inflater, container, false)

        // The subtitle starts as just the zone name; buildHistory later replaces it with the name
        // plus the history's date range.
        viewModel.title.value = getString(R.string.zone_history_title)
        viewModel.subtitle.value = viewModel.zone.value?.name

        // A result whose operation is None is skipped. Any other result is logged, reported in a
        // snackbar when its code lies outside 200..204 (a 404, for example), and then cleared
        // through the view model.
        viewModel.result.observe(viewLifecycleOwner){
            if( it.operation==ZonesViewModel.Result.Operation.None ) return@observe
            log("result: $it")
            if( it.code !in 200..204 ) snack(getString(R.string.error_code_msg, it.code, it.msg))
            viewModel.clearResult()
        }

        viewModel.history.observe(viewLifecycleOwner){
            log("history observed")
            buildHistory(it)
        }

        // Tapping the message hides it until setMsg is called again with non-empty text.
        binding.msg.setOnClickListener {
            binding.msg.visibility = GONE
        }

        historyAdapter = HistoryAdapter(ctx, { item ->
            log("click: $item")
            // A click toggles the direct children of the clicked row; rows under a hidden row hide
            // too (a parent comes before its children in the list).
            historyItems.forEach {
                // Expanding an object shows its visits, but their track points stay hidden until
                // each visit is clicked. Collapsing an object hides its visits, and in the same
                // pass their points, which come after them, find a hidden parent and hide too.
                if( it.parent==item ) it.visible = !it.visible
                else if( it.parent?.visible==false ) it.visible = false
            }
            updateHistoryItems()
        },{
            // A long click is only logged.
            log("long click: $it")
        })

        binding.historyList.adapter = historyAdapter
        binding.historyList.layoutManager = LinearLayoutManager(ctx)

        // The menu is tied to the view lifecycle at RESUMED, so its items show only while the view
        // is resumed and go away with the view. Returning false leaves the selection unconsumed,
        // so normal menu handling carries on.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.zone_history_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                log("menu: ${menuItem.title}" )
                when (menuItem.itemId) {
                    R.id.zone_menu_history -> {
                        viewModel.requestZoneHistory()
                    }
                    R.id.zone_menu_share -> {
                        shareHistory()
                    }
                }
                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log("view created")
    }

    /**
     * Groups the points per object into visits and appends rows in order: object, visit, that
     * visit's points, next visit, and so on.
     */
    private fun buildHistory(history: List<TrackPointInfo>) {
        log("build history: ${history.size} points")
        historyItems.clear()
        val z = viewModel.zone.value
        val date1 = viewModel.historyInfo.value?.date1
        val date2 = viewModel.historyInfo.value?.date2
        viewModel.subtitle.value = "${z?.name}: ${date1?.toStringFmt("dd.MM.yyyy")} .. ${date2?.toStringFmt("dd.MM.yyyy")}"

        val oHist = mutableMapOf<Int, HistoryItem>()   // object id to structure
        val oVisit = mutableMapOf<Int, HistoryItem>() // object id to last structure

        // The object id is zero-padded to 8 digits and the time to 12, so the sort groups each
        // object's points and puts them in time order. For example, object 12 at time 5000 gives
        // "00000012-000000005000".
        for (ti in history.sortedBy { "%08d-%012d".format(it.objId, it.objDt.time) }) {
            var itemObj = oHist[ti.objId]
            if (itemObj == null) {    //create obj entry
                // If an object is missing from client.objectList, its point is skipped. Because no
                // entry is stored for it, every later point of that object looks it up again and
                // logs again.
                val obj = client.objectList.find { it.uid == ti.objId }
                if (obj == null) {
                    log("  x: object #${ti.objId} not found")
                    continue
                }
                // Object rows start visible, while visit and point rows keep the default
                // visible=false, so the list opens collapsed to objects.
                itemObj = HistoryItem(level = 0, visible = true, obj = obj)
                oHist[ti.objId] = itemObj
                historyItems.add(itemObj)
            }

            var itemVisit = oVisit[ti.objId]
            // A new visit starts at an object's first point or when the gap since the current
            // visit's end is over one hour. If a visit ends at 10:00, a point at 10:59 extends it
            // and a point at 11:01 opens a new one; a gap of exactly 60 minutes stays in the same
            // visit.
            if (itemVisit == null || (ti.objDt.time - (itemVisit.visit?.end?.time ?: 0L)).toDuration(MILLISECONDS)>1.hours) { //create visit
                itemVisit = HistoryItem(level = 1, parent = itemObj, visit = VisitInfo(ti.objId, ti.objDt, ti.objDt))
                oVisit[ti.objId] = itemVisit
                historyItems.add(itemVisit)
                itemObj.children++
            }
            // The points arrive in ascending time order, so the end becomes the visit's latest
            // point. The visit's children counts its points, and the object's children counts its
            // visits.
            itemVisit.visit?.end = ti.objDt         //update visit end time
            itemVisit.children++

            historyItems.add(HistoryItem(level = 2, parent = itemVisit, trackPoint = ti))
        }

        log("  -> ${oHist.size} objects")
        updateHistoryItems()
    }

    /**
     * Needs a zone and a built history. Only visit rows are exported, one CSV line each, and the
     * object name comes from the visit's parent row.
     */
    private fun shareHistory() {
        log("share history")
        val zone = viewModel.zone.value
        if( zone==null ) {
            log("  x: no zone")
            snack(R.string.no_zone_info)
            return
        }
        if( historyItems.isEmpty() ){
            log("  x: no data")
            snack(getString(R.string.zone_history_no_data))
            return
        }
        // Semicolon-separated, and every line, the header included, ends with a semicolon.
        val history = StringBuilder("object;begin;duration_min;\n")
        historyItems.forEach { t ->
            (t.obj ?: t.parent?.obj)?.let { obj ->
                if (t.visit != null) {
                    // Duration is cut down to whole minutes, so a single-point visit exports 0.
                    history.append("${obj.name};${t.visit.start.toStringLocal()};${t.visit.duration.inWholeMinutes};\n")
                }
            }
        }
        try {
            val path = RosnaviApp.trackDir
            // The result of mkdir is only logged. If the directory can't be created, the write
            // below throws and the catch handles it.
            if( !path.exists()) log("mkdir(${path.name}): ${path.mkdir()}")
            val hInfo = viewModel.historyInfo.value
            var name = "history_${zone.name}"
            if( hInfo!=null )
                // The name takes the form history_<zone>_<date1>_<date2>.csv, or
                // history_<zone>.csv when there is no history info.
                name += "_${hInfo.date1.toStringFmt("yyyy-MM-dd")}_${hInfo.date2.toStringFmt("yyyy-MM-dd")}"
            name += ".csv"
            val csv = File(path, name)
            log("save file: $csv")
            // The leading byte order mark marks the file as UTF-8 for spreadsheet programs.
            csv.writeText("\uFEFF$history", StandardCharsets.UTF_8)
            log("  -> ${csv.length()}")

            // Only the text after the last dot is swapped, so a dotted zone name keeps its dots:
            // "history_A.b.csv" becomes "history_A.b.zip".
            val zip = zip(File(path, name.split(".").let { it.subList(0,it.size-1).joinToString(".") + ".zip" }), arrayOf(csv))
            log("zip file: ${zip.name} [${zip.length()}]")

            // The recipient is the login when it contains "@". Otherwise it is the user's email,
            // or an empty string when neither is known.
            var email = client.userInfo?.login ?: ""
            if( !email.contains("@") ) email = client.userInfo?.email ?: ""
            val to = arrayOf(email)
            val subj = arrayListOf(getString(R.string.zone_history_title) + " " + zone.name)
            if( hInfo!=null ){
                // Keeps only the text before the first space of each local date string. When both
                // dates give the same text, it appears once.
                val d1 = hInfo.date1.toStringLocal().substringBefore(" ")
                val d2 = hInfo.date2.toStringLocal().substringBefore(" ")
                subj.add(if(d1==d2) d1 else "$d1 ... $d2")
            }
            // The body repeats the subject parts joined with spaces.
            val body = subj.joinToString(" ")
            makeChooserIntent("Share history", body, to, subj, arrayOf(zip)).also {
                startActivity(it)
            }
        } catch (e: Exception) {
            log("  X: ${e.message}")
            snack(getString(R.string.error_code_msg, e.javaClass.simpleName, e.message))
        }
    }

    private fun updateHistoryItems() {
        // The adapter's setter calls notifyDataSetChanged, so every visibility change rebinds the
        // whole list.
        historyAdapter.items = historyItems.filter{it.visible}
    }

    //================================================================================================================//

    data class VisitInfo(val objId: Int, val start: Date, var end: Date) {
        /**
         * Time from the first to the last point of the visit, which is zero for a visit with a
         * single point.
         */
        val duration: Duration
            get() = (end.time - start.time).toDuration(MILLISECONDS)

        override fun toString(): String {
            return "Visit{obj:$objId,start:${start.toStringUTC()},dur:${duration.inWholeMinutes}}"
        }
    }

    /**
     * Level 0 is an object, 1 a visit and 2 a track point. buildHistory sets exactly one of obj,
     * visit or trackPoint to match the level. children counts visits for an object row and points
     * for a visit row.
     */
    data class HistoryItem(
        val level: Int = 0,
        val parent: HistoryItem? = null,
        var visible: Boolean = false,
        var children: Int = 0,
        val obj: ObjectInfo? = null,
        val visit: VisitInfo? = null,
        val trackPoint: TrackPointInfo? = null,
    ) {
        override fun toString(): String {
            val str = StringBuilder("History{lvl:$level,child:$children}")
            obj?.let { str.append(", obj:${it.uid}") }
            visit?.let { str.append(", $it") }
            trackPoint?.let { str.append(", ${it.toShortString()}") }
            return str.append("}").toString()
        }
    }

    /**
     * Draws the three row kinds from a single layout, picking the content by which of obj, visit
     * or trackPoint is set.
     */
    class HistoryAdapter(
        private val context: Context,
        val onClickListener: (HistoryItem) -> Unit,
        val onLongClickListener: (HistoryItem) -> Unit,
    ) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

        /**
         * Null until the fragment assigns a list, and getItemCount reports 0 while it is null.
         */
        var items: List<HistoryItem>? = null
            set(v) {
                field = v
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.zone_history_item_layout, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = items?.size ?: 0

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // getOrNull leaves the holder unchanged if the position is out of range.
            items?.getOrNull(position)?.let { item ->
                holder.itemView.setOnClickListener { onClickListener(item) }
                holder.itemView.setOnLongClickListener {
                    onLongClickListener(item)
                    true
                }

                var lp = holder.rootLayout.layoutParams as RecyclerView.LayoutParams
                // xdpi is horizontal pixels per inch, so each level indents by 0.2 inch. At 400
                // xdpi, a level 2 row gets 160 px.
                lp.marginStart = (item.level * context.resources.displayMetrics.xdpi * 0.2).toInt()
                holder.rootLayout.layoutParams = lp

                item.obj?.let { obj ->
                    holder.photoCard.visibility = VISIBLE
                    // Falls back to a built-in drawable when the object has no bitmap.
                    if( obj.imageBitmap!=null ) holder.photo.setImageBitmap(obj.imageBitmap)
                    else holder.photo.setImageResource(R.drawable.photo_64)

                    holder.sign.text = obj.name
                    holder.info.text = context.getString(R.string.zone_object_info, item.children)
                } ?: run{
                    // Holders are reused, so the photo card has to be hidden again for visit and
                    // point rows.
                    holder.photoCard.visibility = GONE

                    item.visit?.let { visit ->
                        var sign = visit.start.toStringLocal()
                        // A single-point visit shows only its start time, with no duration.
                        if( visit.end>visit.start )
                            sign += ", " + context.getString(R.string.zone_visit_duration_minutes, visit.duration.inWholeMinutes)
                        holder.sign.text = sign
                        holder.info.text = context.getString(R.string.zone_visit_info, item.children)
                    }

                    item.trackPoint?.let { trackPoint ->
                        var info = ""
                        // A negative src or missing coordinates shows the no-data text. src 0 is
                        // labelled "gps", and other values use getSrcString.
                        if (trackPoint.src < 0 || !trackPoint.hasLatLon)
                            info += context.getString(R.string.no_data)
                        else {
                            info += (if (trackPoint.src == 0) "gps" else trackPoint.getSrcString())
                            info += " \u2316${trackPoint.lat.toRoundStr(4)},${trackPoint.lon.toRoundStr(4)}"
                            if (trackPoint.hasSpeed) info += " \u21AF${trackPoint.speed.toRoundStr(0)}"
                            if (trackPoint.hasAccuracy) info += " \u00B1${trackPoint.acc.toRoundStr(0)}"
                        }

                        // Dividing by 86,400,000 ms gives a UTC day number. If the system time and
                        // object time fall on different UTC days, the full object time is
                        // appended; otherwise only its HH:mm is added, and only when the two
                        // differ by more than a minute. For example, 23:59:30 against 00:00:10 the
                        // next day shows in full.
                        var tim = trackPoint.sysDt.toStringLocal()
                        val diff = (trackPoint.objDt.time - trackPoint.sysDt.time).absoluteValue
                        if (trackPoint.sysDt.time / 86400_000L != trackPoint.objDt.time / 86400_000L)
                            tim += " / ${trackPoint.objDt.toStringLocal()}"
                        else if (diff > 60_000L) tim += " / ${trackPoint.objDt.toStringFmt("HH:mm")}"
                        holder.sign.text = tim
                        holder.info.text = info
                    }
                }

            }
        }

        /**
         * Looks up the row's views once per inflated layout, so binding does no findViewById
         * calls.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val rootLayout: LinearLayout = view.findViewById(R.id.root_layout)
            val photoCard: CardView = view.findViewById(R.id.photo_card)
            val photo: ImageView = view.findViewById(R.id.photo_image)
            val sign: TextView = view.findViewById(R.id.sign)
            val info: TextView = view.findViewById(R.id.info)
        }

        override fun getItemId(position: Int): Long {  // position serves as the item id
            return position.toLong()
        }
    }

}
