/*
 * Shows the monitored objects as a swipe-to-refresh list with single selection, and turns menu
 * commands into navigation to info, command or map screens for the selected object. The adapter is
 * given client.objectList itself, so a refresh only asks for new data by setting
 * mainViewModel.refreshObjects to 1. Redraws happen when viewModel.updatedUids emits, which also
 * stops the spinner, while a 10-second delayed task stops it if no update comes. Taps, long
 * presses and restored selection all pass through setCurrentUid, which fills the view model, the
 * currentUid field and the action bar subtitle that menu navigation then reads.
 */
package ru.ixsarix.rosnavi_monitor

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.Date
import java.util.Locale
import ru.ixsarix.lib.toStringLocal
import ru.ixsarix.rosnavi_monitor.data.ObjectInfo

class ObjListFragment: BasicFragment("ObjList") {
    private val mainViewModel: MainViewModel by activityViewModels()
    private val viewModel: ObjListViewModel by activityViewModels()
    private lateinit var objListLayout: SwipeRefreshLayout
    private lateinit var objList: RecyclerView
    private lateinit var objListAdapter: ObjListAdapter
    private var clipboard: ClipboardManager? = null
    /**
     * Uid of the selected object, 0 when nothing is selected; menu navigation refuses to act while
     * it is 0 or negative.
     */
    private var currentUid: Long = 0
    /**
     * Shared by the timeout task and the updatedUids observer, so whichever comes first hides the
     * spinner.
     */
    private val cancelRefresh: () -> Unit = { objListLayout.isRefreshing = false }
    // Same instance for posting and removing the delayed refresh cancel
    private val cancelRefreshTask = Runnable { cancelRefresh() }


    /**
     * Selection keys are the adapter's stable ids, which are object uids; getPosition finds only
     * keys whose row currently has a view holder and returns -1 for any other key.
     */
    class ObjListKeyProvider(private val recyclerView: RecyclerView): ItemKeyProvider<Long>(ItemKeyProvider.SCOPE_MAPPED) {
        override fun getKey(position: Int): Long? {
            return recyclerView.adapter?.getItemId(position)
        }

        override fun getPosition(key: Long): Int {
            return recyclerView.findViewHolderForItemId(key)?.layoutPosition ?: -1
        }
    }


    /**
     * Maps a touch point to the row under it; the cast holds because this adapter creates every
     * child's view holder.
     */
    class ObjListDetailsLookup(private val recyclerView: RecyclerView): ItemDetailsLookup<Long>() {
        override fun getItemDetails(event: MotionEvent): ItemDetails<Long>? {
            val view = recyclerView.findChildViewUnder(event.x, event.y)
            return if (view != null) {
                (recyclerView.getChildViewHolder(view) as ObjListAdapter.ViewHolder).getItemDetails()
            } else null
        }
    }


    /**
     * Stable ids are turned on so the uid-based ids from getItemId can serve as selection keys;
     * tracker is set after construction, and until then no row is drawn as selected.
     */
    class ObjListAdapter(
        private val objList: List<ObjectInfo>,
        private val onClickListener: OnClickListener,
        private val onLongClickListener: OnLongClickListener
    ): RecyclerView.Adapter<ObjListAdapter.ViewHolder>() {
        var tracker: SelectionTracker<Long>? = null

        init { setHasStableIds(true) }

        class OnClickListener(val clickListener: (oi: ObjectInfo) -> Unit) {
            fun onClick(oi: ObjectInfo) = clickListener(oi)
        }

        class OnLongClickListener(val longClickListener: (oi: ObjectInfo) -> Boolean) {
            fun onLongClick(oi: ObjectInfo): Boolean = longClickListener(oi)
        }

        class ViewHolder(listItemView: View): RecyclerView.ViewHolder(listItemView) {
            var uid: Int = 0
            val rootLayout: ConstraintLayout = listItemView.findViewById(R.id.obj_list_item_root)
            val photoView: ImageView = listItemView.findViewById(R.id.photo_image)
            val nameView: TextView = listItemView.findViewById(R.id.sign)
            val batteryView: TextView = listItemView.findViewById(R.id.battery)
            val sysDateView: TextView = listItemView.findViewById(R.id.sys_date)
            val objDateView: TextView = listItemView.findViewById(R.id.obj_date)
            val ageView: TextView = listItemView.findViewById(R.id.age)

            /**
             * Gives the tracker the row's adapter position and its stable id as the selection key.
             */
            fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> {
                return object : ItemDetailsLookup.ItemDetails<Long>() {
                    override fun getPosition(): Int = absoluteAdapterPosition

                    override fun getSelectionKey(): Long? = itemId
                }
            }
        }

        override fun getItemId(position: Int): Long {
            // Positions outside the list give 0, which onSelectionChanged ignores because it needs
            // a key above 0.
            return objList.getOrNull(position)?.uid?.toLong()?: 0L
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.obj_list_item_layout, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = objList.size

        /**
         * The click handlers capture the object bound at this position, so they act on the row as
         * it was at its last bind.
         */
        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val oi = objList[position]

            viewHolder.itemView.setOnClickListener {
                onClickListener.onClick(oi)
            }
            viewHolder.itemView.setOnLongClickListener {
                onLongClickListener.onLongClick(oi)
            }

            viewHolder.uid = oi.uid
            // The activated state follows the tracker, so rebinding after a notify refreshes how
            // the selection is shown.
            viewHolder.rootLayout.isActivated = tracker?.isSelected(getItemId(position)) ?: false
            if (oi.imageBitmap != null) {
                viewHolder.photoView.setImageBitmap(oi.imageBitmap)
            } else {
                viewHolder.photoView.setImageResource(R.drawable.photo_64)
            }
            viewHolder.nameView.text = oi.name

            viewHolder.sysDateView.text = oi.lastPoint.sysDt.toStringLocal()
            viewHolder.objDateView.text = ""

            // Stays -1 when there is no timestamp, which also forces the empty battery icon
            // further down.
            val age: Long
            val deltaMs = Date().time - oi.lastPoint.sysDt.time
            if (oi.lastPoint.sysDt.time == 0L) {
                viewHolder.ageView.setText(R.string.nan)
                viewHolder.ageView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.clock_empty, 0, 0, 0)
                age = -1L
            } else {
                // Whole minutes since the last point, e.g. 5,400,000 ms gives 90, shown as "1h";
                // 3000 gives "2d". A timestamp in the future gives a negative age, which falls to
                // the days branch and shows e.g. "0d".
                age = deltaMs / 60000
                viewHolder.ageView.text =
                    if (age in 0..<60) "${age}m"
                    else if (age in 60..<1440) "${age/60}h"
                    else "${age/1440}d"

                // The ranges overlap at 15, 30 and 60, and when takes the first match, so 15 is
                // green, 30 blue and 60 yellow; ages above 3600 or below 0 get the empty clock.
                viewHolder.ageView.setCompoundDrawablesWithIntrinsicBounds(
                    when (age) {
                        in  0..<16 -> R.drawable.clock_green
                        in 15..<31 -> R.drawable.clock_blue
                        in 30..<61 -> R.drawable.clock_yellow
                        in 60..<3601 -> R.drawable.clock_red
                        else -> R.drawable.clock_empty
                    },
                    0, 0, 0)
            }

            // Deleted objects show a bin icon and text in place of battery data.
            if (oi.deleted) {
                viewHolder.batteryView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recycle_bin_24, 0,0,0)
                viewHolder.batteryView.setText(R.string.del)
            } else {
                viewHolder.batteryView.text = String.format(Locale.ROOT,"%d%%", oi.lastPoint.bat)

                // The battery level is drawn only for ages 0 to 3600 minutes; otherwise the empty
                // icon is used. Overlaps resolve to the first range, so 75 gives the full icon, 50
                // the half and 25 the quarter; 0, negatives and values over 100 get the empty
                // icon.
                viewHolder.batteryView.setCompoundDrawablesWithIntrinsicBounds(
                    if (age in 0L..3600L) when (oi.lastPoint.bat) {
                        in 75..<101 -> R.drawable.battery_24_100
                        in 50..<76 -> R.drawable.battery_24_50
                        in 25..<51 -> R.drawable.battery_24_25
                        in  1..<26 -> R.drawable.battery_24_5
                        else -> R.drawable.battery_24_0
                    } else R.drawable.battery_24_0,
                    0, 0, 0)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        log("create")
        super.onCreate(savedInstanceState)
        // Enabled empty callback: back press does nothing on this screen
        requireActivity().onBackPressedDispatcher.addCallback(this) {}

        clipboard = requireActivity().getSystemService(ClipboardManager::class.java)

        // Any value other than 0, null included, is reset to 0 before refreshing, so one request
        // runs once and the 0 it writes back is ignored.
        viewModel.refreshObjects.observe(this) {
            log("need refresh: $it")
            if (it == null || it != 0) {
                viewModel.refreshObjects.value = 0
                refreshObjects()
            }
        }
        // An empty set redraws every row; otherwise each uid is looked up in the shared list, and
        // uids not found are skipped. Either way the spinner stops and the pending timeout is
        // removed.
        viewModel.updatedUids.observe(this) {
            log("update uids: $it")
            if (it.isEmpty()) {
                // update all uids
                objList.adapter?.notifyDataSetChanged()
            } else {
                // update only uids from it
                it.forEach { uid ->
                    val i = client.objectList.indexOfFirst { oi -> oi.uid == uid }
                    if (i >= 0) objList.adapter?.notifyItemChanged(i)
                }
            }
            cancelRefresh()
            handler.removeCallbacks(cancelRefreshTask)
        }
        // With no selection the request is dropped and the value is left as it was; with one, it
        // is reset to 0 before navigating.
        viewModel.menuItemId.observe(this) {
            log("navigate to: $it")
            if (it == null || it != 0) {
                val uid = currentUid.toInt()
                if (uid <= 0) {
                    log("  -> null selection")
                    return@observe
                }
                viewModel.menuItemId.value = 0

                // Menu ids other than these three give null, and no navigation happens.
                val action = when (it) {
                    R.id.menu_obj_info -> {
                        ObjListFragmentDirections.actionNavObjListToNavObjInfo(uid)
                    }

                    R.id.menu_obj_cmd -> {
                        ObjListFragmentDirections.actionNavObjListToNavObjCmd(uid)
                    }

                    R.id.menu_obj_on_map -> {
                        ObjListFragmentDirections.actionNavObjListToNavMap(uid, MapFragment.MapAction.OBJECT.value)
                    }

                    else -> null
                }
                if (action != null) navController.navigate(action)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        log("create view")

        val contentView = inflater.inflate(R.layout.fragment_obj_list, container, false)
        objListLayout = contentView.findViewById(R.id.obj_list_root)
        // Pulling down sends the same refresh request as the refreshObjects observer.
        objListLayout.setOnRefreshListener { refreshObjects() }

        objList = contentView.findViewById<RecyclerView>(R.id.obj_list).also { rc ->
            rc.layoutManager = LinearLayoutManager(context)

            // A tap selects the row only while nothing is selected yet.
            val onClickListener = ObjListAdapter.OnClickListener { oi ->
                if (objListAdapter.tracker == null || !objListAdapter.tracker!!.hasSelection())
                    objListAdapter.tracker?.select(oi.uid.toLong())
            }
            // A long press makes the object current directly, copies its text form to the
            // clipboard and returns true to consume the event.
            val onLongClickListener = ObjListAdapter.OnLongClickListener { oi ->
                log("long click: ${oi.uid}")
                setCurrentUid(oi.uid.toLong())
                clipboard?.setPrimaryClip(ClipData.newPlainText(
                    "Object Info",
                    oi.toString()))
                snack(R.string.object_info_copied)
                true
            }
            // The list is shared, not copied; changes reach the screen only through the notify
            // calls in the updatedUids observer.
            objListAdapter = ObjListAdapter(client.objectList, onClickListener, onLongClickListener)
            rc.adapter = objListAdapter

            val keyProvider = ObjListKeyProvider(rc)
            val detailsLookup = ObjListDetailsLookup(rc)
            val storageStrategy = StorageStrategy.createLongStorage()

            // Allows at most one selected row, with Long keys so they can be stored in saved
            // state.
            objListAdapter.tracker = SelectionTracker.Builder(
                "ObjListSelection",
                rc, keyProvider, detailsLookup,
                storageStrategy
            ).withSelectionPredicate(
                SelectionPredicates.createSelectSingleAnything()
            ).build()

            objListAdapter.tracker?.addObserver(
                object : SelectionTracker.SelectionObserver<Long>() {
                    override fun onSelectionChanged() {
                        super.onSelectionChanged()
                        // Only keys above 0 become current; clearing the selection leaves
                        // currentUid unchanged.
                        if ((objListAdapter.tracker?.selection?.firstOrNull() ?: 0L) > 0) {
                            val tracker = objListAdapter.tracker!!
                            setCurrentUid(tracker.selection.first())
                            log("select: $currentUid")
                        }
                    }
                }
            )

            // Restores the selection kept in the view model after the view is recreated; it is
            // posted to the handler so it runs after onCreateView has returned.
            val uid = viewModel.currentUid.value ?: 0
            log("restore selection: $uid")
            if (uid > 0) {
                handler.post {
                    objListAdapter.tracker?.select(uid.toLong())
                }
            }
        }

        return contentView
    }

    override fun onPause() {
        log("pause")
        super.onPause()
    }

    override fun onResume() {
        log("resume")
        super.onResume()
    }

    /**
     * A uid of 0, or one missing from the list, sets currentId and the subtitle to empty strings;
     * the cast requires the host to be an AppCompatActivity.
     */
    private fun setCurrentUid(uid: Long) {
        viewModel.currentUid.value = uid.toInt()

        val oi = if (uid != 0L) {
            client.objectList.firstOrNull { it.uid == uid.toInt() }
        } else null

        viewModel.currentId.value = oi?.id ?: ""
        currentUid = uid
        (activity as AppCompatActivity).supportActionBar?.subtitle = oi?.name ?: ""
    }

    /**
     * Shows the spinner and requests data through mainViewModel, then schedules a 10,000 ms
     * timeout that hides the spinner if no updatedUids emission arrives first.
     */
    private fun refreshObjects() {
        log("refresh objects ...")
        objListLayout.isRefreshing = true
        mainViewModel.refreshObjects.value = 1
        handler.postDelayed(cancelRefreshTask, 10000)
    }
}
