/*
 * Shows the details of one tracked object as two lists: labelled info fields built from the
 * matching entry in client.objectList, and a collapsible list of that object's sensors.
 * onCreateView takes the uid from the navigation arguments, falling back to the activity-scoped
 * view model, writes it back to the view model and wires both RecyclerViews with single-selection
 * trackers. Observers set up in onCreate rebuild the fields whenever the uid changes and turn a
 * menu choice into navigation to the command or map screen. A long press on any row copies its
 * value to the clipboard and confirms with a snackbar.
 */
package ru.ixsarix.rosnavi_monitor

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StableIdKeyProvider
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.ixsarix.lib.toRoundStr
import ru.ixsarix.lib.toStringLocal
import ru.ixsarix.rosnavi_monitor.data.ObjectInfo
import ru.ixsarix.rosnavi_monitor.data.SensorInfo

/**
 * UI: object info screen
 */
class ObjInfoFragment : BasicFragment("ObjInfo") {
    /**
     * Scoped to the activity, so uid, id and menuItemId are shared with any other fragment of the
     * same activity that uses this view model.
     */
    private val viewModel: ObjInfoViewModel by activityViewModels()
    private val args: ObjInfoFragmentArgs by navArgs()
    /**
     * This same list instance is handed to ObjInfoAdapter, so updateInfoFields clears and refills
     * it in place. Assigning a new list here would leave the adapter showing the old one.
     */
    private val infoFields: MutableList<ObjInfoField> = mutableListOf()
    private lateinit var clipboard: ClipboardManager
    private lateinit var infoList: RecyclerView
    private lateinit var infoAdapter: ObjInfoAdapter
    private lateinit var sensorList: RecyclerView
    private lateinit var sensorAdapter: SensorInfoAdapter
    private lateinit var sensorTitle: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        log("create")
        super.onCreate(savedInstanceState)
        clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Registered before any view exists, so this can run before onCreateView; that is why each
        // adapter is checked with isInitialized before it is notified. If no object has the uid,
        // the previous fields stay as they are.
        viewModel.uid.observe(this) {
            log("update uid: $it")
            val oi = client.objectList.find { o -> o.uid == it }
            if (oi != null) {
                updateInfoFields(oi)
                if (this::infoAdapter.isInitialized) {
                    infoAdapter.notifyDataSetChanged()
                }
                if (this::sensorAdapter.isInitialized) {
                    sensorAdapter.notifyDataSetChanged()
                }
            } else log("  -> object info not found")
        }
        viewModel.menuItemId.observe(this) {
            // Zero means no pending menu action. The value is reset to 0 only after a non-zero uid
            // is confirmed, so one menu choice produces at most one navigation even if the
            // observer is called again with the same value.
            if (it != 0) {
                log("navigate to: $it")
                // A uid that is still null counts as zero, and then the menu id is left
                // unconsumed.
                val uid = viewModel.uid.value ?: 0
                if (uid == 0) {
                    log("  -> zero uid")
                    return@observe
                }
                viewModel.menuItemId.value = 0
                when (it) {
                    R.id.menu_obj_cmd -> {
                        val action = ObjInfoFragmentDirections.actionNavObjInfoToNavObjCmd(uid)
                        navController.navigate(action)
                    }

                    R.id.menu_obj_on_map -> {
                        // The map screen is opened with the OBJECT action so it can tell that the
                        // uid names an object.
                        val action = ObjInfoFragmentDirections.actionNavObjInfoToNavMap(uid, MapFragment.MapAction.OBJECT.value)
                        navController.navigate(action)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        log("create view")
        // navArgs throws when the arguments are missing or unusable, and then the last uid from
        // the view model is reused; that value may itself be null.
        val uid = try { args.uid } catch (e: Exception) { viewModel.uid.value }
        // Setting the uid here also notifies the uid observer from onCreate if it has already
        // started.
        viewModel.uid.value = uid
        // A null result makes updateInfoFields clear the list, so the screen shows no fields.
        val oi = client.objectList.find { it.uid == uid }
        updateInfoFields(oi)
        val v = inflater.inflate(R.layout.fragment_obj_info, container, false)

        // object info list
        infoList = v.findViewById(R.id.info_list)
        infoList.layoutManager = LinearLayoutManager(context)
        // A tap selects the row only when nothing is selected yet. The position becomes the key
        // directly, because getItemId returns the position as the stable id.
        val infoClickListener = ObjInfoAdapter.OnClickListener {
            val selection = infoAdapter.tracker?.hasSelection() ?: false
            if (!selection) {
                infoAdapter.tracker?.select(it.toLong())
            }
        }
        val infoLongClickListener = ObjInfoAdapter.OnLongClickListener {
            log("long click: $it")
            // The adapter position indexes infoFields directly, because that list is the adapter's
            // data. The field's sign becomes the clip label.
            val f = infoFields[it]
            clipboard.setPrimaryClip(ClipData.newPlainText(f.sign, f.value))
            snack(getString(R.string.obj_info_value_copied, f.sign))
            true
        }
        infoAdapter = ObjInfoAdapter(infoFields, infoClickListener, infoLongClickListener)
        infoList.adapter = infoAdapter
        // StableIdKeyProvider works only because the adapter calls setHasStableIds(true); its keys
        // are the row positions.
        val infoKeyProvider: ItemKeyProvider<Long> = StableIdKeyProvider(infoList)
        val infoDetailsLookup: ItemDetailsLookup<Long> = ObjInfoDetailsLookup(infoList)
        val infoStorageStrategy = StorageStrategy.createLongStorage()
        // The tracker is attached after the adapter is created. Until then onBindViewHolder sees
        // null and draws every row as not selected.
        infoAdapter.tracker = SelectionTracker.Builder<Long>(
            "ObjInfoSelection",
            infoList,
            infoKeyProvider,
            infoDetailsLookup,
            infoStorageStrategy
        ).withSelectionPredicate(SelectionPredicates.createSelectSingleAnything()).build()
        infoAdapter.tracker?.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
            override fun onSelectionChanged() {
                super.onSelectionChanged()
                log("select: ${infoAdapter.tracker?.selection}")
            }
        })

        // sensor info list
        sensorTitle = v.findViewById(R.id.sensor_title)
        // A height of 0 is the collapsed state set by showSensorList, so each tap on the title
        // flips between collapsed and expanded.
        sensorTitle.setOnClickListener {
            showSensorList(sensorList.height == 0)
        }
        sensorList = v.findViewById(R.id.sensor_list)
        sensorList.layoutManager = LinearLayoutManager(context)
        // The sensor list is taken once, when the view is created, and handed to the adapter. A
        // missing object gives an empty list.
        val sensors: List<SensorInfo> = oi?.sensors ?: emptyList()
        val sensClickListener = SensorInfoAdapter.OnClickListener {
            val selection = sensorAdapter.tracker?.hasSelection() ?: false
            if (!selection) {
                sensorAdapter.tracker?.select(it.toLong())
            }
        }
        val sensLongClickListener = SensorInfoAdapter.OnLongClickListener {
            log("sensor long click: $it")
            // The row is read from the adapter's own sensors list, the same list it was drawn
            // from.
            val s = sensorAdapter.sensors[it]
            clipboard.setPrimaryClip(ClipData.newPlainText(s.sign, s.value))
            snack(getString(R.string.obj_info_value_copied, s.sign))
            true
        }
        sensorAdapter = SensorInfoAdapter(sensors, sensClickListener, sensLongClickListener)
        sensorList.adapter = sensorAdapter
        val sensorKeyProvider: ItemKeyProvider<Long> = StableIdKeyProvider(sensorList)
        val sensorDetailsLookup: ItemDetailsLookup<Long> = SensorInfoDetailsLookup(sensorList)
        val sensorStorageStrategy = StorageStrategy.createLongStorage()
        sensorAdapter.tracker = SelectionTracker.Builder<Long>(
            "SensorInfoSelection",
            sensorList,
            sensorKeyProvider,
            sensorDetailsLookup,
            sensorStorageStrategy
        ).withSelectionPredicate(SelectionPredicates.createSelectSingleAnything()).build()
        sensorAdapter.tracker?.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
            override fun onSelectionChanged() {
                super.onSelectionChanged()
                log("select: ${sensorAdapter.tracker?.selection}")
            }
        })

        // The list starts expanded only when the object's last point has sensor readings. With no
        // object it starts collapsed.
        val showSens = oi?.lastPoint?.sensors?.isNotEmpty() ?: false
        showSensorList(showSens)

        return v
    }

    override fun onResume() {
        log("resume")
        super.onResume()
    }

    /**
     * Publishes oi?.id to the view model (null when there is no object), then rebuilds the fields
     * in a fixed order. Ten fields are always present, and the optional ones are appended after
     * them. For example, with NaN altitude, a valid speed, not deleted and no zones: 10 + 2
     * speed/angle + 1 address = 13 rows.
     */
    private fun updateInfoFields(oi: ObjectInfo?) {
        viewModel.id.value = oi?.id
        infoFields.clear()
        oi?.let {
            infoFields.addAll(listOf(
                ObjInfoField(
                    sign = getString(R.string.obj_info_sign_id),
                    value = "${oi.uid} / ${oi.id}"
                ),
                ObjInfoField(
                    sign = getString(R.string.obj_info_sign_name),
                    value = oi.name
                ),
                ObjInfoField(
                    sign = "${getString(R.string.obj_info_sign_hw_type)} / ${getString(R.string.obj_info_sign_model)}",
                    value = "${oi.hwType} / ${oi.model}"
                ),
                ObjInfoField(
                    sign = getString(R.string.obj_info_sign_settings),
                    value = oi.settings
                ),
                ObjInfoField(
                    sign = getString(R.string.obj_info_sign_sw_version),
                    value = oi.swVer
                ),
                ObjInfoField(
                    sign = getString(R.string.obj_info_sign_battery),
                    value = "${oi.lastPoint.bat}"
                ),
                ObjInfoField(
                    sign = getString(R.string.obj_info_sign_sys_dt),
                    value = oi.lastPoint.sysDt.toStringLocal()
                ),
                ObjInfoField(
                    sign = getString(R.string.obj_info_sign_obj_dt),
                    value = oi.lastPoint.objDt.toStringLocal()
                ),
                ObjInfoField(
                    sign = getString(R.string.obj_info_sign_gps_dt),
                    value = oi.lastPoint.gpsDt.toStringLocal()
                ),
                ObjInfoField(
                    sign = getString(R.string.obj_info_sign_lat_lon),
                    value = "${oi.lastPoint.lat.toRoundStr(4)}, ${oi.lastPoint.lon.toRoundStr(4)}"
                )
            ))
            // A NaN altitude marks a missing value, and the row is then left out.
            if (!oi.lastPoint.alt.isNaN())
                infoFields.add(ObjInfoField(
                    sign = getString(R.string.obj_info_sign_alt),
                    value = oi.lastPoint.alt.toRoundStr()
                ))
            // Speed and angle are added or skipped together, and only speed is tested for NaN.
            if (!oi.lastPoint.speed.isNaN()) infoFields.addAll(listOf(
                ObjInfoField(
                    sign = getString(R.string.obj_info_sign_speed),
                    value = oi.lastPoint.speed.toRoundStr()
                ),
                ObjInfoField(
                    sign = getString(R.string.obj_info_sign_angle),
                    value = oi.lastPoint.angle.toRoundStr()
                )
            ))
            infoFields.add(ObjInfoField(
                sign = getString(R.string.obj_info_sign_address),
                value = oi.address
            ))
            if (oi.deleted)
                infoFields.add(ObjInfoField(
                    sign = getString(R.string.obj_info_sign_deleted),
                    value = oi.delDt.toStringLocal()
                ))
            // Zone names are joined with a bare comma, so zones A and B show as "A,B".
            if (oi.zones.isNotEmpty())
                infoFields.add(ObjInfoField(
                    sign = getString(R.string.obj_info_sign_zone),
                    value = oi.zones.joinToString(",") { z -> z.name }
                ))
        }
    }

    /**
     * Collapses the list by giving it a height of 0 instead of hiding it, which is the state the
     * title click checks for. The params are copied into LinearLayout.LayoutParams, so this
     * expects the list's parent to be a LinearLayout. The arrow on the title's right side points
     * down when expanded and up when collapsed.
     */
    private fun showSensorList(show: Boolean) {
        val lp = sensorList.layoutParams
        val newParams: ViewGroup.LayoutParams = LinearLayout.LayoutParams(lp)
        newParams.height = if (show) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        sensorList.layoutParams = newParams
        val res = if (show) android.R.drawable.arrow_down_float else android.R.drawable.arrow_up_float
        sensorTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0)
    }


    /**
     * Shows the info fields as sign/value rows. It reads the list it was given, so changes reach
     * the screen only after notifyDataSetChanged.
     */
    class ObjInfoAdapter(private val infoList: List<ObjInfoField>,
                         private val onClickListener: OnClickListener,
                         private val onLongClickListener: OnLongClickListener
        ) : RecyclerView.Adapter<ObjInfoAdapter.ViewHolder>() {
        /**
         * Set by the fragment after construction, and read on every bind to draw the selected
         * state.
         */
        var tracker: SelectionTracker<Long>? = null

        init {
            // Required by StableIdKeyProvider; getItemId makes each row's id equal to its
            // position.
            setHasStableIds(true)
        }

        /** adapter parent interface **/

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.obj_info_item_layout, viewGroup, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val field = infoList[position]
            // The click handlers capture the position the row was bound at and pass it to the
            // fragment's lambdas.
            viewHolder.itemView.setOnClickListener { onClickListener.onClick(position) }
            viewHolder.itemView.setOnLongClickListener { onLongClickListener.onLongClick(position) }
            // The activated state drives the row's selected look, and it is recomputed on every
            // bind because holders are reused.
            viewHolder.rootLayout.isActivated = tracker?.isSelected(this.getItemId(position)) ?: false
            viewHolder.signView.text = field.sign
            viewHolder.valueView.text = field.value
        }

        override fun getItemCount(): Int {
            return infoList.size
        }

        /**
         * The position serves as the id and as the selection key. A selection therefore follows
         * the row index, not its content, and stays on the same index after the fields are
         * rebuilt.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /** supported interface **/

        class OnClickListener(val clickListener: (position: Int) -> Unit) {
            fun onClick(position: Int) = clickListener(position)
        }

        class OnLongClickListener(val longClickListener: (position: Int) -> Boolean) {
            fun onLongClick(position: Int) = longClickListener(position)
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val rootLayout: LinearLayout = view.findViewById(R.id.obj_info_item_root)
            val signView: TextView = view.findViewById(R.id.sign)
            val valueView: TextView = view.findViewById(R.id.value)

            /**
             * Called by ObjInfoDetailsLookup so the selection library can map a touched row to its
             * position and key, which is the position-based item id.
             */
            fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> =
                object : ItemDetailsLookup.ItemDetails<Long>() {
                    override fun getPosition(): Int = absoluteAdapterPosition
                    override fun getSelectionKey(): Long? = itemId
                }
        }
    }

    /**
     * Returns null when the touch falls outside any row, and the selection library then ignores
     * the touch. The cast expects every child of this list to be an ObjInfoAdapter.ViewHolder.
     */
    class ObjInfoDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<Long>() {
        override fun getItemDetails(event: MotionEvent): ItemDetails<Long>? =
            recyclerView.findChildViewUnder(event.x, event.y)?.let {
                    view -> (recyclerView.getChildViewHolder(view) as ObjInfoAdapter.ViewHolder).getItemDetails()
            }
    }

    /**
     * Defaults to empty strings, so a field can be created without a sign or a value.
     */
    data class ObjInfoField(val sign: String = "", val value: String = "")





    /**
     * Same structure as ObjInfoAdapter, but for sensors. sensors is public because the fragment's
     * long-click handler reads rows from it.
     */
    class SensorInfoAdapter(val sensors: List<SensorInfo>,
                            private val onClickListener: OnClickListener,
                            private val onLongClickListener: OnLongClickListener
        ) : RecyclerView.Adapter<SensorInfoAdapter.ViewHolder>() {
        var tracker: SelectionTracker<Long>? = null

        init {
            setHasStableIds(true)
        }

        /** adapter parent interface **/

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.sensor_info_item_layout, viewGroup, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val sinf = sensors[position]
            viewHolder.itemView.setOnClickListener { onClickListener.onClick(position) }
            viewHolder.itemView.setOnLongClickListener { onLongClickListener.onLongClick(position) }
            viewHolder.rootLayout.isActivated = tracker?.isSelected(this.getItemId(position)) ?: false
            // The sensor name is used when it is non-empty, otherwise the sign. The unit is
            // appended after a comma: empty name, sign "t" and unit "C" give "t, C".
            val nm = if (sinf.getSensorName().isNotEmpty()) sinf.getSensorName() else sinf.sign
            val name = if (sinf.unit.isNotEmpty()) "$nm, ${sinf.unit}" else nm
            viewHolder.nameView.text = name
            viewHolder.valueView.text = sinf.value
            // A sensor with an empty value has its value view removed from the layout instead of
            // showing a blank line.
            viewHolder.valueView.visibility = if (sinf.value.isNotEmpty()) View.VISIBLE else View.GONE
            // Cleared on every bind because holders are reused, so a recycled row never keeps old
            // text in this view.
            viewHolder.objDtView.text = ""
            viewHolder.sysDtView.text = sinf.sysDt.toStringLocal()
        }

        override fun getItemCount(): Int {
            return sensors.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /** supported interface **/

        class OnClickListener(val clickListener: (position: Int) -> Unit) {
            fun onClick(position: Int) = clickListener(position)
        }

        class OnLongClickListener(val longClickListener: (position: Int) -> Boolean) {
            fun onLongClick(position: Int) = longClickListener(position)
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val rootLayout: LinearLayout = view.findViewById(R.id.sensor_info_item_root)
            val nameView: TextView = view.findViewById(R.id.sign)
            val valueView: TextView = view.findViewById(R.id.value)
            val sysDtView: TextView = view.findViewById(R.id.sys_dt)
            val objDtView: TextView = view.findViewById(R.id.obj_dt)

            fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> =
                object : ItemDetailsLookup.ItemDetails<Long>() {
                    override fun getPosition(): Int = absoluteAdapterPosition
                    override fun getSelectionKey(): Long? = itemId
                }
        }
    }

    /**
     * Maps a touch to the sensor row under it, and returns null outside any row. The cast expects
     * every child of this list to be a SensorInfoAdapter.ViewHolder.
     */
    class SensorInfoDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<Long>() {
        override fun getItemDetails(event: MotionEvent): ItemDetails<Long>? =
            recyclerView.findChildViewUnder(event.x, event.y)?.let {
                    view -> (recyclerView.getChildViewHolder(view) as SensorInfoAdapter.ViewHolder).getItemDetails()
            }
    }
}
