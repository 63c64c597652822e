/*
 * Lists devices from three sources (a presence action started on open, a camera scan and manual
 * entry) and lets the user create a server object for a device or edit the one that already
 * exists. The activity's `devices` list is handed to the adapter as the same list object, so each
 * append shows up after `notifyDataSetChanged`. The adapter marks a row as created when
 * `getClient().objectList` holds an entry with the same id. A single-choice `SelectionTracker`,
 * keyed by device id, keeps `currentId` up to date. `createObject` uses `currentId` to open either
 * the create dialog (id 1) or the edit dialog (id 2), and `onObjectInfoDialogResult` sends the
 * request and counts successes for the result that `doFinish` returns.
 */
package ru.ixsarix.rosnavi_monitor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

import ru.ixsarix.rosnavi_monitor.data.ObjectInfo
import ru.ixsarix.rosnavi_monitor.databinding.ActivityCreateObjectBinding

class CreateObjectActivity : BasicActivity("CreateObject"), ObjectInfoDialogFragment.ResultListener {

    /**
     * Binds `Device` rows and colours each status by whether `objects` already has an entry with
     * the same id; `tracker` is set after construction, once the tracker is built.
     */
    class DeviceListAdapter(
        val devices: List<Device>,
        private val objects: List<ObjectInfo>,
        private val onClickListener: OnClickListener,
        private val onLongClickListener: OnLongClickListener
    ) :
        RecyclerView.Adapter<DeviceListAdapter.ViewHolder>() {

        init {
            // The selection tracker built in `onCreate` relies on stable ids; here they are just
            // positions, while selection itself is keyed by the id string.
            this.setHasStableIds(true)
        }

        /**
         * Stays null until `onCreate` builds the tracker; a null tracker makes every row render as
         * unselected.
         */
        var tracker: SelectionTracker<String>? = null

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.dev_list_item_layout, viewGroup, false)
            return ViewHolder(v)
        }

        override fun getItemCount() = devices.size

        override fun onBindViewHolder(
            viewHolder: ViewHolder, position: Int
        ) {
            val item = devices[position]
            viewHolder.itemView.setOnClickListener { onClickListener.onClick(item) }
            viewHolder.itemView.setOnLongClickListener { onLongClickListener.onLongClick(item) }

            // The activated state carries the selection highlight, so each rebind brings it back
            // in line with the tracker.
            viewHolder.rootLayout.isActivated = tracker?.isSelected(item.id) ?: false

            viewHolder.idView.text = item.id
            viewHolder.typeView.text = viewHolder.itemView.resources.getString(item.getTypeTextId())
            viewHolder.srcView.text = viewHolder.itemView.resources.getString(item.getSrcTextId())
            // The match is by id only. For example, a device "akwt-7" with object "Car" shows
            // "Car" in green as created, while an unknown id keeps the device name in blue as
            // available.
            val obj = objects.firstOrNull { it.id == item.id }
            if (obj != null) {
                viewHolder.nameView.text = obj.name
                viewHolder.statusView.text =
                    viewHolder.itemView.resources.getString(R.string.device_status_created)
                viewHolder.statusView.setBackgroundResource(R.drawable.item_frame_green)
            } else {
                viewHolder.nameView.text = item.name
                viewHolder.statusView.text =
                    viewHolder.itemView.resources.getString(R.string.device_status_available)
                viewHolder.statusView.setBackgroundResource(R.drawable.item_frame_blue)
            }
        }

        fun getItem(position: Int): Device {
            return devices[position]
        }

        /**
         * Position ids stay valid only while rows keep their order; the shown code only ever
         * appends to `devices`.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        class OnClickListener(val clickListener: (device: Device) -> Unit) {
            fun onClick(device: Device) = clickListener(device)
        }

        class OnLongClickListener(val longClickListener: (device: Device) -> Boolean) {
            fun onLongClick(device: Device) = longClickListener(device)
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val rootLayout: ConstraintLayout = view.findViewById(R.id.obj_list_item_root)
            val idView: TextView = view.findViewById(R.id.dev_id)
            val typeView: TextView = view.findViewById(R.id.dev_type)
            val srcView: TextView = view.findViewById(R.id.dev_src)
            val nameView: TextView = view.findViewById(R.id.dev_name)
            val statusView: TextView = view.findViewById(R.id.dev_status)

            /**
             * Reads the key back from `idView`, which `onBindViewHolder` filled with `item.id`, so
             * it agrees with `DeviceListKeyProvider.getKey`.
             */
            fun getItemDetails(): ItemDetailsLookup.ItemDetails<String> =
                object : ItemDetailsLookup.ItemDetails<String>() {
                    override fun getPosition(): Int = absoluteAdapterPosition
                    override fun getSelectionKey(): String = idView.getText().toString()
                }

        }

    }

    /**
     * Maps positions to device ids in both directions through the adapter's list; `getPosition`
     * searches linearly and returns `NO_POSITION` for an id that is not listed.
     */
    class DeviceListKeyProvider(private val recyclerView: RecyclerView) :
        ItemKeyProvider<String>(ItemKeyProvider.SCOPE_CACHED) {
        override fun getKey(position: Int): String =
            (recyclerView.adapter as DeviceListAdapter).getItem(position).id

        override fun getPosition(key: String): Int {
            (recyclerView.adapter as DeviceListAdapter).devices.forEachIndexed { i, o ->
                if (o.id == key) return i
            }
            return RecyclerView.NO_POSITION
        }

    }

    class DeviceListDetailsLookup(private val recyclerView: RecyclerView) :
        ItemDetailsLookup<String>() {
        /**
         * Gives the tracker the details of the row under the touch point, or null when the touch
         * is between or outside rows.
         */
        override fun getItemDetails(event: MotionEvent): ItemDetails<String>? {
            recyclerView.findChildViewUnder(event.x, event.y)?.let { view ->
                return (recyclerView.getChildViewHolder(view) as DeviceListAdapter.ViewHolder)
                    .getItemDetails()
            }
            return null
        }
    }

    /**
     * `src` 0, 1 and 2 map to the local, manual and scan labels, and `type` 0 and 1 to mobile and
     * watch; the default -1, or any other value, falls through to the unknown labels.
     */
    data class Device(
        val id: String, val src: Int = -1, val type: Int = -1, var name: String = ""
    ) {
        fun getSrcTextId(): Int {
            return when (src) {
                0 -> R.string.device_src_local
                1 -> R.string.device_src_manual
                2 -> R.string.device_src_scan
                else -> R.string.device_src_unknown
            }
        }

        fun getTypeTextId(): Int {
            return when (type) {
                0 -> R.string.device_type_mobile
                1 -> R.string.device_type_watch
                else -> R.string.device_type_unknown
            }
        }
    }

    private lateinit var binding: ActivityCreateObjectBinding
    private lateinit var adapter: DeviceListAdapter

    /**
     * Number of create and update requests that got code 200; `doFinish` turns them into the
     * activity result.
     */
    private var createdCnt = 0
    private var updatedCnt = 0

    /**
     * Id of the selected device, or empty when nothing is selected; the click listener, the
     * selection observer and instance-state restore all write it.
     */
    private var currentId = ""
    private val devices = mutableListOf<Device>()

    // -------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        log("create")
        super.onCreate(savedInstanceState)

        binding = ActivityCreateObjectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Pads left, top and right for the system bars but leaves the bottom at 0.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val sys = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(
                left = sys.left, top = sys.top, right = sys.right, bottom = 0
            )
            insets
        }

        setSupportActionBar(binding.createObjectToolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.arrow_back_24_white)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.deviceList.layoutManager = LinearLayoutManager(this)
        val recyclerView = binding.deviceList
        // A tap selects its device only while nothing is selected, so it never replaces an
        // existing choice. The long-click handler returns true, which consumes the event without
        // doing anything else.
        adapter = DeviceListAdapter(
            devices,
            getClient().objectList
            ,
            DeviceListAdapter.OnClickListener({ device ->
                if (adapter.tracker?.hasSelection() != true) {
                    adapter.tracker?.select(device.id)
                    currentId = device.id
                }
            }),
            DeviceListAdapter.OnLongClickListener({ device ->
                true
            })
        )
        binding.deviceList.adapter = adapter
        // The single-anything predicate allows at most one selected id, and string storage lets
        // the tracker keep that id as a plain string.
        adapter.tracker = SelectionTracker.Builder(
            "DeviceListSelection",
            recyclerView,
            DeviceListKeyProvider(recyclerView),
            DeviceListDetailsLookup(recyclerView),
            StorageStrategy.createStringStorage()
        ).withSelectionPredicate(SelectionPredicates.createSelectSingleAnything()).build()
        adapter.tracker?.addObserver(object : SelectionTracker.SelectionObserver<String>() {
            override fun onSelectionChanged() {
                super.onSelectionChanged()
                // Takes the only selected key, or "" after the selection is cleared, so
                // `createObject` always sees the current choice.
                currentId = adapter.tracker?.selection?.firstOrNull() ?: ""
                log("select: $currentId")
            }
        })

        // On a fresh instance `currentId` is empty, so the id saved under "selection" is used
        // instead. Selecting it also runs the observer, which sets `currentId` again.
        val restoreId = if (currentId.isEmpty()) {
            savedInstanceState?.getString("selection") ?: ""
        } else currentId
        log("restore selection: $restoreId")
        if (restoreId.isNotEmpty()) adapter.tracker?.select(restoreId)

        binding.scanHint.setOnClickListener { scanObject() }
        binding.manualHint.setOnClickListener { createObject() }

        log("launch presence action ...")
        // Starts whatever handles this implicit action; a launch exception is only logged, and the
        // list then stays empty until a scan or a manual entry adds a device.
        try {
            val intent = Intent("WearTrackerPresenceAction")
            wearTrackerPresenceLauncher.launch(intent)
        } catch (ex: Exception) {
            log("  X: ${ex.message}")
        }

        // Back presses go through `doFinish`, so the result always carries the counts.
        onBackPressedDispatcher.addCallback {
            doFinish("back")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        log("save selection: $currentId")
        // The key matches the one `onCreate` reads when restoring.
        outState.putString("selection", currentId)
    }

    override fun onPause() {
        log("pause")
        super.onPause()
    }

    override fun onResume() {
        log("resume")
        super.onResume()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.create_object_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                doFinish("home")
            }

            R.id.menu_create_object_create -> {
                createObject()
            }

            R.id.menu_create_object_scan -> {
                scanObject()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // -------------------------------------------------------------------------------

    private val wearTrackerPresenceLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            log("  -> ${result.resultCode}")
            // One successful result can add two local devices: a mobile named after `model`, and a
            // watch named with the watch label. A blank id or `watchId` skips that device.
            if (result.resultCode != RESULT_OK) return@registerForActivityResult
            val data = result.data ?: return@registerForActivityResult
            val id = data.getStringExtra("id") ?: ""
            val model = data.getStringExtra("model") ?: ""
            val watchId = data.getStringExtra("watchId") ?: ""
            log("  -> id:$id model:$model watchId:$watchId")

            if (id.isNotEmpty()) devices.add(Device(id, 0, 0, model))
            if (watchId.isNotEmpty()) devices.add(
                Device(
                    watchId, type = 1, src = 0,
                    name = resources.getString(R.string.device_type_watch)
                )
            )
            // Newly added local devices with no object yet make the local hint visible.
            updateLocalHint()
            adapter.notifyDataSetChanged()
        }

    private val scanActivityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            log("scan result: ${result.resultCode}")
            if (result.resultCode != RESULT_OK) return@registerForActivityResult

            // Any OK scan result hides the hint, whether or not its text yields a device.
            binding.scanHint.visibility = View.GONE

            val text = result.data?.getStringExtra("text") ?: ""
            log("scan text: $text")
            // scanned text is a list of key=value pairs separated by ';'
            var uid = ""
            var type = -1
            var name = ""
            // For example, "id=akwt-1;type=1;name=W" gives uid "akwt-1", type 1 and name "W".
            // Parts without '=' are skipped, a non-numeric type becomes -1, and a value that
            // contains '=' keeps only the text before its second '='.
            for (part in text.split(";")) {
                val p = part.split("=")
                if (p.size < 2) continue
                when (p[0]) {
                    "id" -> uid = p[1]
                    "type" -> type = p[1].toIntOrNull() ?: -1
                    "name" -> name = p[1]
                }
            }

            // Only ids with the "akwt-" prefix are added, with src 2, once; a listed id is selected
            // again. Any other text is ignored, although the scan hint was already hidden above.
            if (uid.startsWith("akwt-")) {
                if (devices.none { it.id == uid }) devices.add(Device(uid, 2, type, name))
                adapter.notifyDataSetChanged()
                // Selecting the id runs the observer, which makes it `currentId` for a following
                // create.
                adapter.tracker?.select(uid)
            }
        }

    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        log("  -> permission granted: $isGranted")
        // A denial is only logged; the scanner opens only after a grant.
        if (isGranted) {
            scanActivityLauncher.launch(Intent(this, ScanActivity::class.java))
        }
    }

    // -------------------------------------------------------------------------------

    private fun doFinish(src: String) {
        // For example, created=0 and updated=0 give `RESULT_CANCELED` with no data, while
        // created=1 gives `RESULT_OK` with "created"=1 and "updated"=0.
        logger.i("doFinish($src): created=$createdCnt updated=$updatedCnt")
        if (createdCnt <= 0 && updatedCnt <= 0)
            setResult(RESULT_CANCELED)
        else {
            val intent = Intent().apply {
                putExtra("created", createdCnt)
                putExtra("updated", updatedCnt)
            }
            setResult(RESULT_OK, intent)
        }
        finish()
    }

    // -------------------------------------------------------------------------------

    private fun updateLocalHint() {
        // Counts local-source devices that have no object yet. With a phone already created and a
        // watch not created the count is 1, so the hint is shown; with both created it is hidden.
        var localCnt = 0
        devices.forEach {
            if (it.src == 0) {
                val obj = getClient().objectList.firstOrNull { obj -> obj.id == it.id }
                if (obj == null) localCnt++
            }
        }
        binding.localHint.visibility = if (localCnt > 0) View.VISIBLE else View.GONE
    }

    private fun scanObject() {
        // Asks for the camera permission only when it is denied; `requestPermissionLauncher` opens
        // the scanner after a grant.
        if (checkSelfPermission(Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_DENIED
        ) {
            log("request permission: android.permission.CAMERA")
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            scanActivityLauncher.launch(Intent(this, ScanActivity::class.java))
        }
    }

    private fun createObject() {
        // With no selection, the create dialog opens with a blank id and a true last argument. A
        // selected device without an object opens it prefilled with its id and name. An existing
        // object first asks for confirmation, then opens dialog 2 with the object's uid.
        val obj = if (currentId.length != 0)
            getClient().objectList.firstOrNull { obj -> obj.id == currentId }
        else null;
        if (obj == null) {
            val dev = devices.firstOrNull { dev -> dev.id == currentId }
            val objInfo = ObjectInfo(uid = 0, id = currentId, name = dev?.name ?: "")
            ObjectInfoDialogFragment.newInstance(
                1,
                resources.getString(R.string.create_object_title),
                objInfo, currentId.length == 0
            )
                .show(supportFragmentManager, "ObjectInfoDialogFragment")
        } else {
            AlertDialog.Builder(this, R.style.AlertDialog_Theme)
                .setTitle(R.string.create_object_title)
                .setMessage(
                    resources.getString(
                        R.string.create_object_already_created,
                        obj.name
                    )
                )
                .setPositiveButton(
                    R.string.yes
                ) { dialog, which ->
                    ObjectInfoDialogFragment.newInstance(
                        2, resources.getString(R.string.edit_object_title),
                        obj.uid, false
                    )
                        .show(supportFragmentManager, "ObjectInfoDialogFragment")
                }
                .setNegativeButton(
                    R.string.no
                ) { dialog, which ->
                }
                .show()
        }
    }

    // -------------------------------------------------------------------------------

    override fun onObjectInfoDialogResult(
        dialogId: Int,
        objectInfo: ObjectInfo, modifiedFields: Map<String, String>
    ) {
        log("ObjectInfoDialogResult[$dialogId]: $modifiedFields")

        // Dialog ids 1 and 2 match the ids passed to `newInstance` in `createObject`.
        when (dialogId) {
            1 -> {
                binding.manualHint.visibility = View.GONE
                log("create object: $objectInfo")
                val dev = devices.firstOrNull { dev -> dev.id == objectInfo.id }
                if (dev == null) {
                    // A manual entry whose id is not listed becomes a manual-source device and is
                    // selected; its row appears when `onClientResult` refreshes the list.
                    devices.add(Device(objectInfo.id, 1, name = objectInfo.name))
                    adapter.tracker?.select(objectInfo.id)
                }
                // The request is sent even when the device already existed; only code 200 counts
                // as created.
                getClient().createObject(objectInfo) { code, msg ->
                    if (code == 200) createdCnt++
                    onClientResult(code, msg)
                }
            }

            2 -> {
                binding.manualHint.visibility = View.GONE
                // An edit with no changed fields sends no request and leaves `updatedCnt`
                // unchanged.
                if (modifiedFields.isNotEmpty()) {
                    log("update object: $modifiedFields")
                    getClient().updateObject(objectInfo.uid, modifiedFields) { code, msg ->
                        if (code == 200) updatedCnt++
                        onClientResult(code, msg)
                    }
                }
            }

            else -> {
                log("  -> unknown dialog id [$dialogId]")
            }
        }
    }

    private fun onClientResult(code: Int, msg: String) {
        // Runs on the UI thread whatever thread the client callback uses. It shows "code msg" and
        // rebinds all rows, so statuses and the local hint follow `objectList` as it then stands.
        runOnUiThread {
            Snackbar.make(
                this, binding.root, "$code $msg",
                BaseTransientBottomBar.LENGTH_LONG
            ).show()
            updateLocalHint()
            adapter.notifyDataSetChanged()
        }
    }
}
