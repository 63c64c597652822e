/*
 * Shows the track points of the selected object in a list, in one of five modes: a full dump of
 * every point, or a condensed list that keeps a row only where the address, place sensor, zones or
 * events value changes. The mode and uid live in the activity-scoped TrackInfoViewModel. Writing
 * the mode property, or a nonzero refresh signal, calls setupMode, which rebuilds TrackPointInfo
 * items from client.trackList and hands them to TrackInfoAdapter. The adapter binds each point
 * into a row whose detail lines depend on the mode. A SelectionTracker fed by
 * TrackInfoDetailsLookup keeps at most one selected row, and the menu switches modes, shows totals
 * or exports the displayed list as a zipped CSV.
 */
package ru.ixsarix.rosnavi_monitor

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StableIdKeyProvider
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.util.Date
import kotlin.math.abs
import ru.ixsarix.lib.toRoundStr
import ru.ixsarix.lib.toStringDuration
import ru.ixsarix.lib.toStringFmt
import ru.ixsarix.lib.toStringLocal
import ru.ixsarix.lib.toVisibility
import ru.ixsarix.lib.zip
import ru.ixsarix.rosnavi_monitor.data.TrackInfo
import ru.ixsarix.rosnavi_monitor.data.TrackPointInfo
import ru.ixsarix.rosnavi_monitor.databinding.FragmentTrackInfoBinding
import ru.ixsarix.rosnavi_monitor.databinding.TrackDumpItemLayoutBinding
import ru.ixsarix.rosnavi_monitor.utils.makeChooserIntent

class TrackInfoFragment : BasicFragment("TrackInfo") {

    /**
     * App-wide cache that turns an osmId into an address string; a miss gives null, which the code
     * below replaces with an empty string.
     */
    private val addressCache = RosnaviApp.addressCache
    private val mainViewModel: MainViewModel by activityViewModels()
    private val mapViewModel: MapViewModel by activityViewModels()
    private val viewModel: TrackInfoViewModel by activityViewModels()
    private lateinit var binding: FragmentTrackInfoBinding
    private lateinit var clipboard: ClipboardManager
    private lateinit var adapter: TrackInfoAdapter
    /**
     * Assigning updates the banner text and shows the banner only for a non-empty value; binding
     * must already be inflated, so this is only assigned from setupMode and later.
     */
    private var message: String = ""
        set(v) {
            field = v
            binding.message.text = v
            binding.message.visibility = (v.isNotEmpty()).toVisibility()
        }
    /**
     * Reading falls back to Dump when the LiveData holds null; writing stores the value in the
     * view model and rebuilds the list at once, because setupMode reads the mode back from the
     * view model.
     */
    private var mode: TrackInfoMode
        get() = viewModel.mode.value ?: TrackInfoMode.Dump
        set(m) {
            viewModel.mode.value = m
            setupMode()
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        log("create view")
        binding = FragmentTrackInfoBinding.inflate(inflater, container, false)
        clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Tied to viewLifecycleOwner at RESUMED, so the items appear only while the view is
        // resumed and go away with it; onCreateMenu clears the menu first so only this fragment's
        // items are shown.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menu.clear()
                menuInflater.inflate(R.menu.track_info_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                log("menu: ${menuItem.title}")
                when (menuItem.itemId) {
                    R.id.track_info_address -> mode = TrackInfoMode.Addresses
                    R.id.track_info_dump -> mode = TrackInfoMode.Dump
                    R.id.track_info_events -> mode = TrackInfoMode.Events
                    R.id.track_info_map -> {
                        // Hands the current object's uid to the map view model before navigating,
                        // so the map opens on the same object.
                        mapViewModel.uid.value = viewModel.uid.value
                        navController.navigate(R.id.nav_map)
                    }
                    R.id.track_info_places -> mode = TrackInfoMode.Places
                    R.id.track_info_request -> {
                        TrackDialogFragment.newInstance(TrackDialogAction.Info, true)
                            .show(requireActivity().supportFragmentManager, "TrackDialogFragment")
                    }
                    R.id.track_info_share -> shareTrack()
                    R.id.track_info_totals -> updateTotals()
                    R.id.track_info_zones -> mode = TrackInfoMode.Zones
                }
                // Every item returns false, so the selection is not reported as consumed to the
                // menu host.
                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
        binding.list.layoutManager = LinearLayoutManager(context)
        // A tap selects the tapped row only while nothing is selected yet. A long tap copies the
        // point's toString() text to the clipboard and returns true to consume the event.
        adapter = TrackInfoAdapter(ctx,
            onClickListener = { position ->
                if (adapter.tracker?.hasSelection() != true) {
                    adapter.tracker?.select(position.toLong())
                }
            },
            onLongClickListener = { position ->
                val item = adapter.list!![position]
                val clip = ClipData.newPlainText("Track Point", item.toString())
                clipboard.setPrimaryClip(clip)
                snack(R.string.track_point_copied)
                true
            }
        )
        binding.list.adapter = adapter
        // Built after the adapter is attached, because the key provider works on that adapter's
        // stable ids; keys are positions as Longs, and the single-anything predicate allows at
        // most one selected row.
        adapter.tracker = SelectionTracker.Builder(
            "TrackInfoSelection", binding.list,
            StableIdKeyProvider(binding.list),
            TrackInfoDetailsLookup(binding.list),
            StorageStrategy.createLongStorage()
        ).withSelectionPredicate(SelectionPredicates.createSelectSingleAnything()).build()
        adapter.tracker?.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
            override fun onSelectionChanged() {
                super.onSelectionChanged()
                log("select: ${adapter.tracker?.selection}")
            }
        })
        // Tapping the banner or the totals hides it; hidden totals are not recomputed at the end
        // of setupMode.
        binding.message.setOnClickListener { binding.message.visibility = View.GONE }
        binding.totals.setOnClickListener { binding.totals.visibility = View.GONE }
        // Null or any nonzero value counts as a request. Resetting to 0 first makes the observer's
        // next call, for that 0, do nothing, so each request rebuilds the list once.
        viewModel.refresh.observe(viewLifecycleOwner) {
            log("refresh: $it")
            if (it == null || it != 0) {
                viewModel.refresh.value = 0
                setupMode()
            }
        }
        // Initial build; it must come after the adapter is created, since setupMode returns early
        // without one.
        setupMode()
        return binding.root
    }

    // вывод общей информации по треку
    private fun updateTotals() {
        // Totals are built from the displayed list, so in the condensed modes they cover only the
        // rows that were kept.
        if (adapter.list.isNullOrEmpty()) {
            binding.totals.visibility = View.GONE
            return
        }
        adapter.list?.also { list ->
            val trackInfo = TrackInfo(list)
            trackInfo.updateInfo()
            binding.totals.text = trackInfo.info.toStringFmt()
            binding.totals.visibility = View.VISIBLE
        }
    }

    // сохранить и передать трек
    @Suppress("SpellCheckingInspection")
    private fun shareTrack() {
        log("share track")
        if (!::adapter.isInitialized) {
            log("  x: adapter is not initialized")
            return
        }
        if (adapter.list.isNullOrEmpty()) {
            snack(R.string.object_no_track_data)
            return
        }
        val mode = viewModel.mode.value
        val uid = viewModel.uid.value
        log("  uid=$uid, mode=$mode")
        // Without a mode nothing is exported and no message is shown.
        if (mode == null) return
        // Takes objDt of the first item only; it supplies the date part of the file name.
        var dt: Date? = null
        val lines = StringBuilder()
        adapter.list?.forEach { item ->
            if (dt == null) dt = item.objDt
            // Dump mode: the header from toCsv(true) is added once while the builder is still
            // empty, then each item adds its own CSV row.
            if (mode == TrackInfoMode.Dump) {
                if (lines.isEmpty()) {
                    lines.append(item.toCsv(true))
                }
                lines.append(item.toCsv())
            } else {
                // Condensed modes: a fixed semicolon header whose last named column follows the
                // mode, and rows whose address field holds that mode's value (setupMode stores it
                // there); dur_s is parkDuration in seconds, e.g. 420000 ms gives 420, and 0 for
                // rows not marked as parking.
                if (lines.isEmpty()) {
                    val valueName = when(mode) {
                        TrackInfoMode.Addresses -> "address"
                        TrackInfoMode.Places -> "place"
                        TrackInfoMode.Zones -> "zone"
                        TrackInfoMode.Events -> "event"
                        else -> "?"
                    }
                    lines.append("uid;sys_dt;obj_dt;bat;dur_s;$valueName;\n")
                }
                val dur = if (item.isParking) item.parkDuration / 1000L else 0L
                lines.append(
                    "${item.uid};${item.sysDt.toStringLocal()};${item.objDt.toStringLocal()};" +
                            "${item.bat};$dur;${item.address};\n"
                )
            }
        }
        try {
            val dir = RosnaviApp.trackDir
            // Creates only the single trackDir level when it is missing and logs whether mkdir
            // succeeded.
            if (!dir.exists()) log("mkdir(${dir.name}): ${dir.mkdir()}")
            // Uses the name of the object whose uid matches, else the uid as text, which is "null"
            // for a null uid.
            val objectName = client.objectList.find { it.uid == uid }?.name ?: uid.toString()
            var prefix = "track_$objectName"
            // The name becomes track_<object>_<yyyy_MM_dd> when a first item exists; the CSV and
            // the zip share this prefix.
            dt?.also { prefix += "_" + it.toStringFmt("yyyy_MM_dd") }
            val file = File(dir, "$prefix.csv")
            log("save file: $file")
            // The leading byte order mark lets spreadsheet programs recognise the UTF-8 text.
            file.writeText("\ufeff${lines}", Charsets.UTF_8)
            val zip = zip(File(dir, "$prefix.zip"), arrayOf(file))
            val login = client.userInfo?.login ?: ""
            // The recipient is the login when it contains "@", else the user's email, else an
            // empty string.
            val recipient = if (login.contains("@")) login else client.userInfo?.email ?: ""
            startActivity(
                makeChooserIntent("Share track", prefix, arrayOf(recipient),
                    arrayListOf(prefix), arrayOf(zip))
            )
        } catch (ex: Exception) {
            log("  X: ${ex.message}")
            snack(getString(R.string.error_code_msg, ex.javaClass.simpleName, ex.message))
            return
        }
    }

    // настройка представления
    private fun setupMode() {
        // Called from onCreateView, the mode setter and the refresh observer; it returns early
        // without a mode or before the adapter exists, and uid defaults to 0 here but is only
        // logged.
        val mode = viewModel.mode.value
        val uid = viewModel.uid.value ?: 0
        log("setup mode: $mode, uid: $uid")
        if (mode == null) {
            log("  x: mode not specified")
            return
        }
        if (!::adapter.isInitialized) {
            log("  x: adapter not initialized")
            return
        }
        // Cleared first so only messages from this rebuild stay on screen.
        message = ""
        mainViewModel.title.value = getString(R.string.track_info_title) +
            ": " + mode.toStringLocale(ctx)
        adapter.mode = mode
        val list = mutableListOf<TrackPointInfo>()
        when (mode) {
            // Every track point is kept, with its cached address or an empty string.
            TrackInfoMode.Dump -> {
                client.trackList.forEach { item ->
                    val trackPoint = TrackPointInfo(item, true)
                    val address = addressCache.getAddress(item.osmId) ?: ""
                    trackPoint.address = address
                    list.add(trackPoint)
                }
            }
            TrackInfoMode.Addresses, TrackInfoMode.Events, TrackInfoMode.Places,
            TrackInfoMode.Zones -> {
                // Holds the previous point's value, including an empty one, so that equal
                // consecutive values collapse into one row.
                var compValue = ""
                client.trackList.forEach { item ->
                    val trackPoint = TrackPointInfo(item, true)
                    // A place value that starts with "~" counts as empty; zones are joined by ", "
                    // and events by spaces.
                    val value = when(mode) {
                        TrackInfoMode.Addresses -> addressCache.getAddress(trackPoint.osmId) ?: ""
                        TrackInfoMode.Places -> {
                            val strValue = trackPoint.sensors.find { it.sign == "place" }?.value ?: ""
                            if (strValue.startsWith("~")) "" else strValue
                       }
                        TrackInfoMode.Zones -> {
                            trackPoint.zones.joinToString(", ") { it.name }
                        }
                        TrackInfoMode.Events -> {
                            trackPoint.events.joinToString(" ") { it.toShortString() }
                        }
                        else -> ""
                    }
                    // Points with an empty value add no row, yet they still reset compValue, so
                    // the same value after such a gap starts a new row.
                    if (value.isNotEmpty()) {
                        // A repeat adds no row; it marks the run's first row as parking once the
                        // gap from that row reaches 5 minutes. E.g. values A at 10:00, 10:03 and
                        // 10:12: 3 minutes does not mark it, 12 minutes sets parkDuration to
                        // 720000 ms, and later repeats overwrite it with the longer gap.
                        if (value == compValue) {
                            list.lastOrNull()?.also { prev ->
                                val dur = trackPoint.objDt.time - prev.objDt.time
                                if (dur >= 5 * 60 * 1000L) {
                                    prev.isParking = true
                                    prev.parkDuration = dur
                                }
                            }
                        } else {
                            // The mode's value goes into the address field, which is what the
                            // row's address line and the CSV column show.
                            trackPoint.address = value
                            list.add(trackPoint)
                        }
                    }
                    compValue = value
                }
                // Only Places, Zones and Events get the extended no-data text; an empty Addresses
                // list gets the generic one below.
                if (list.isEmpty() && listOf(
                        TrackInfoMode.Places,
                        TrackInfoMode.Zones, TrackInfoMode.Events
                ).contains(mode)) {
                    message = getString(R.string.track_info_no_data_ext)
                }
            }
        }
        // adapter.mode was set above, so the rebind that this setter triggers already uses the new
        // mode.
        adapter.list = list
        if (list.isEmpty() && message.isEmpty())
            message = getString(R.string.track_info_no_data, mode)
        // Totals are recomputed only while the panel is visible, so they match the new list.
        if (binding.totals.visibility == View.VISIBLE) {
            updateTotals()
        }
    }

    // адаптер списка записей трека
    class TrackInfoAdapter(
        private val context: Context,
        private val onClickListener: (Int) -> Unit,
        private val onLongClickListener: (Int) -> Boolean
    ) : RecyclerView.Adapter<TrackInfoAdapter.TrackInfoHolder>() {
        /**
         * Stable ids are required by StableIdKeyProvider; since they equal positions, a selection
         * key refers to a position and, after the list is replaced, to whatever item now sits
         * there.
         */
        init { setHasStableIds(true) }

        var tracker: SelectionTracker<Long>? = null
        var mode: TrackInfoMode = TrackInfoMode.Dump

        /**
         * Replacing the list rebinds all rows; there is no item-level diffing.
         */
        @SuppressLint("NotifyDataSetChanged")
        var list: List<TrackPointInfo>? = null
            set(v) {
                field = v
                notifyDataSetChanged()
            }

        override fun getItemId(position: Int) = position.toLong()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackInfoHolder {
            val binding = TrackDumpItemLayoutBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
            return TrackInfoHolder(binding)
        }

        override fun getItemCount() = list?.size ?: 0

        class TrackInfoHolder(val binding: TrackDumpItemLayoutBinding) :
            RecyclerView.ViewHolder(binding.root) {

            // вернуть детали для генерации ключа выбора
            fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> =
                object : ItemDetailsLookup.ItemDetails<Long>() {
                    // Used by TrackInfoDetailsLookup; the key is the holder's itemId, which is its
                    // position.
                    override fun getPosition() = absoluteAdapterPosition
                    override fun getSelectionKey() = itemId
                }
        }

        override fun onBindViewHolder(holder: TrackInfoHolder, position: Int) {
            holder.itemView.apply {
                list?.also { list ->
                    val item = list.getOrNull(position) ?: return@also
                    // The listeners capture the bind-time position, which the fragment uses to
                    // select a row or index the list.
                    setOnClickListener { onClickListener(position) }
                    setOnLongClickListener { onLongClickListener(position) }
                    // The activated state mirrors the tracker, so a rebind keeps the selected row
                    // marked.
                    holder.binding.root.isActivated =
                        tracker?.isSelected(getItemId(position)) == true

                    // Days are compared as whole multiples of 86400000 ms since the epoch, i.e.
                    // UTC days rather than local days.
                    val dayLong = 24 * 60 * 60 * 1000
                    // sysDt is always shown; objDt is added with full date when the two fall on
                    // different day numbers, as HH:mm only when they differ by over one minute on
                    // the same day, and not at all otherwise.
                    var time = item.sysDt.toStringFmt("dd.MM.yyyy HH:mm")
                    val delay = abs(item.objDt.time - item.sysDt.time)
                    if (item.sysDt.time / dayLong != item.objDt.time / dayLong) {
                        time = "$time / ${item.objDt.toStringFmt("dd.MM.yyyy HH:mm")}"
                    } else if (delay > 60 * 1000L) {
                        time = "$time / ${item.objDt.toStringFmt("HH:mm")}"
                    }
                    holder.binding.time.text = time
                    holder.binding.parking.visibility = item.isParking.toVisibility()
                    if (item.isParking)
                        holder.binding.parking.text = item.parkDuration.toStringDuration(false)

                    // A negative level hides the battery line. The ranges share their ends and the
                    // first match wins, so 75 shows the 100 icon, 50 the 50 icon, 25 the 25 icon,
                    // and 0 or above 100 the 0 icon.
                    if (item.bat >= 0) {
                        holder.binding.battery.visibility = View.VISIBLE
                        holder.binding.battery.text = "${item.bat}%"
                        holder.binding.battery.setCompoundDrawablesWithIntrinsicBounds(
                            when (item.bat) {
                                in 75..100 -> R.drawable.battery_24_100
                                in 50..75 -> R.drawable.battery_24_50
                                in 25..50 -> R.drawable.battery_24_25
                                in 1..25 -> R.drawable.battery_24_5
                                else -> R.drawable.battery_24_0
                            }, 0, 0, 0
                        )
                    } else {
                        holder.binding.battery.visibility = View.GONE
                    }

                    // Only Dump rows with src at least 0 and coordinates get a location line. src
                    // 0 shows "gps:" with the GPS time (full local time when its day differs from
                    // sysDt), other sources their getSrcString() text, then 4-digit coordinates
                    // and any altitude, speed, angle and accuracy rounded to whole numbers.
                    var location = if (mode != TrackInfoMode.Dump || item.src < 0 ||
                        !item.hasLatLon) ""
                    else {
                        (if (item.src == 0) {
                            "gps: " + (if (item.gpsDt.time / dayLong != item.sysDt.time / dayLong)
                                item.gpsDt.toStringLocal()
                            else item.gpsDt.toStringFmt("HH:mm"))
                        } else "${item.getSrcString()}:") +
                                " ⌖${item.lat.toRoundStr(4)},${item.lon.toRoundStr(4)}" +
                                (if (item.hasAltitude) " ↑${item.alt.toRoundStr(0)}" else "") +
                                (if (item.hasSpeed) " ↯${item.speed.toRoundStr(0)}" else "") +
                                (if (item.hasAngle) " ↗${item.angle.toRoundStr(0)}" else "") +
                                if (item.hasAccuracy) " ±${item.acc.toRoundStr(0)}" else ""
                    }
                    location = location.trim()
                    holder.binding.location.text = location
                    holder.binding.location.visibility =
                        (location.isNotEmpty()).toVisibility()

                    val address = item.address
                    holder.binding.address.text = address
                    holder.binding.address.visibility =
                        (address.isNotEmpty()).toVisibility()

                    // One builder is reused for the sensors, zones and events lines and cleared
                    // before each; each line's visibility follows the builder, so in the condensed
                    // modes all three are hidden and their old text is left untouched.
                    val strBuilder = StringBuilder()

                    strBuilder.clear()
                    if (mode == TrackInfoMode.Dump) {
                        item.sensors.forEach { sensor ->
                            if (strBuilder.isNotEmpty()) strBuilder.append(" ")
                            // Sensors appear as sign:value pairs separated by spaces.
                            strBuilder.append("${sensor.sign}:${sensor.value}")
                        }
                        holder.binding.sensors.text = strBuilder.toString()
                    }
                    holder.binding.sensors.visibility = (strBuilder.isNotEmpty()).toVisibility()

                    strBuilder.clear()
                    if (mode == TrackInfoMode.Dump) {
                        item.zones.forEach { zone ->
                            if (strBuilder.isNotEmpty()) strBuilder.append(" ")
                            strBuilder.append(zone.name)
                        }
                        holder.binding.zones.text =
                            this@TrackInfoAdapter.context.getString(R.string.track_info_zone_template,
                                strBuilder.toString())
                    }
                    holder.binding.zones.visibility = (strBuilder.isNotEmpty()).toVisibility()

                    strBuilder.clear()
                    if (mode == TrackInfoMode.Dump) {
                        item.events.forEach { event ->
                            if (strBuilder.isNotEmpty()) strBuilder.append(" ")
                            // Events are listed by uid only, whereas the Events mode value uses
                            // toShortString().
                            strBuilder.append(event.uid)
                        }
                        holder.binding.events.text =
                            this@TrackInfoAdapter.context.getString(R.string.track_info_event_template,
                                strBuilder.toString())
                    }
                    holder.binding.events.visibility = (strBuilder.isNotEmpty()).toVisibility()

                } // list?.also
            } // itemView.apply
        } // fun onBindViewHolder()
    } // class TrackInfoAdapter

    // определить детали для элемента записи трека
    class TrackInfoDetailsLookup(private val recyclerView: RecyclerView) :
        ItemDetailsLookup<Long>() {

        override fun getItemDetails(event: MotionEvent): ItemDetails<Long>? {
            // Touches outside any row give null, so the tracker ignores them.
            val view = recyclerView.findChildViewUnder(event.x, event.y) ?: return null
            // The cast holds because onCreateViewHolder only creates TrackInfoHolder instances.
            return with(recyclerView.getChildViewHolder(view)) {
                (this as TrackInfoAdapter.TrackInfoHolder).getItemDetails()
            }
        }
    } // class TrackInfoDetailsLookup
} // class TrackInfoFragment
