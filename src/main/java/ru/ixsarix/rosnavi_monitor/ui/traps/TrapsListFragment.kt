/*
 * Shows the traps of the object held in the shared TrapsViewModel as a scrolling list, and fetches
 * them from the client each time the view is created. The fragment and its nested adapter both
 * read the activity-scoped view model. Fetch results are posted into traps, and every change to
 * traps or zones hides the progress indicator and rebinds all rows from the current list. Tapping
 * a row stores that trap in the view model before navigating, while the append menu item stores
 * null first. The progress indicator hides itself after ten seconds if no list update arrives.
 */
package ru.ixsarix.rosnavi_monitor.ui.traps

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.ixsarix.lib.toVisibility
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.data.TrapInfo
import ru.ixsarix.rosnavi_monitor.data.ZoneInfo
import ru.ixsarix.rosnavi_monitor.databinding.FragmentTrapsListBinding

class TrapsListFragment : BasicFragment("Traps.List") {
    /**
     * Scoped to the activity, so trap, traps and zones written here stay visible to other
     * fragments hosted by the same activity.
     */
    private val viewModel: TrapsViewModel by activityViewModels()

    private lateinit var binding: FragmentTrapsListBinding
    private lateinit var trapsListAdapter: TrapsListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        log("create view")
        binding = FragmentTrapsListBinding.inflate(inflater, container, false)

        viewModel.title.value = getString(R.string.traps_title)

        binding.trapsList.layoutManager = LinearLayoutManager(requireContext())
        trapsListAdapter = TrapsListAdapter(requireContext(), viewModel,
            { trap ->
                log("click: $trap")
                // The trap is set before navigating so it is already in place when the destination
                // reads the shared model.
                viewModel.trap.value = trap
                navController.navigate(R.id.action_trapsList_to_editTrap)
            },
            { trap ->
                log("long click: $trap")
            })

        binding.trapsList.adapter = trapsListAdapter

        // menu
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.traps_list_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                log("menu: ${menuItem.title}")
                when (menuItem.itemId) {
                    R.id.traps_menu_append -> {
                        // Storing null means no existing trap is selected when the edit
                        // destination opens from the menu.
                        viewModel.trap.value = null
                        navController.navigate(R.id.nav_edit_trap)
                    }
                }
                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // Both sources trigger the same rebind because a zone trap's icon depends on the zones
        // list as well as the traps list.
        viewModel.traps.observe(viewLifecycleOwner) {
            updateTrapsList()
        }

        viewModel.zones.observe(viewLifecycleOwner) {
            updateTrapsList()
        }

        refreshTrapsList()
        return binding.root
    }

    /**
     * Kept as one Runnable instance so removeCallbacks can cancel the same Runnable that postDelayed
     * queued.
     */
    private val cancelProgress = Runnable {
        // Also run directly by updateTrapsList to hide the indicator at once.
        binding.progress.visibility = View.GONE
    }

    private fun refreshTrapsList() {
        log("refresh traps")
        binding.progress.visibility = View.VISIBLE
        // If no update arrives within 10000 ms, the indicator is hidden anyway.
        handler.postDelayed(cancelProgress, 10000)
        // A null objUid falls back to 0. The returned list is posted whatever resCode says.
        client.getTraps(viewModel.objUid.value ?: 0) { resCode, resMsg, traps ->
            log("  [refresh traps] -> $resCode $resMsg [${traps.size}]")
            // postValue can be called from any thread and delivers on the main thread; the copy
            // gives the view model its own mutable list.
            viewModel.traps.postValue(traps.toMutableList())
        }
    }

    private fun updateTrapsList() {
        log("update traps")
        // Removing the pending timeout first keeps a stale Runnable from firing after the list has
        // already arrived.
        handler.removeCallbacks(cancelProgress)
        cancelProgress.run()
        // There are no per-item change notifications, so every visible row is rebound from the
        // current traps value.
        trapsListAdapter.notifyDataSetChanged()
    }

    /**
     * Holds no list of its own: the count and every row are read from viewModel.traps at the
     * moment they are asked for.
     */
    class TrapsListAdapter(private val context:Context, private val viewModel:TrapsViewModel,
                           val onClickListener: (TrapInfo) -> Unit,
                           val onLongClickListener: (TrapInfo) -> Unit) : RecyclerView.Adapter<TrapsListAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val iconView: ImageView = view.findViewById(R.id.icon)
            val nameView: TextView = view.findViewById(R.id.name)
            val infoView: TextView = view.findViewById(R.id.info)
            val alarmIcon: ImageView = view.findViewById(R.id.icon_alarm)
            val mailIcon: ImageView = view.findViewById(R.id.icon_mail)
            val telegramIcon: ImageView = view.findViewById(R.id.icon_telegram)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.trap_item_layout, parent, false))
        }

        override fun getItemCount() = viewModel.traps.value?.size ?: 0

        private fun getStr(id: Int): String {
            return context.getString(id)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // getOrNull skips binding when position is past the end of the current list.
            viewModel.traps.value?.getOrNull(position)?.let {
                trap ->
                holder.itemView.setOnClickListener { onClickListener(trap) }
                holder.itemView.setOnLongClickListener { onLongClickListener(trap); true }

                // For example, a Zone trap whose targetId matches a zone with Circle geometry gets
                // the circle icon; if no zone matches or zones is null, it gets the plain geozone
                // icon.
                val iconId = when (trap.targetType) {
                    TrapInfo.TargetType.Speed -> R.drawable.speed_64
                    TrapInfo.TargetType.Battery -> R.drawable.battery_64
                    TrapInfo.TargetType.Zone -> viewModel.zones.value?.find { it.uid == trap.targetId }?.let {
                        if (it.geom.type == ZoneInfo.Type.Circle) R.drawable.geozone_circle_64
                        else if (it.geom.type == ZoneInfo.Type.Polygon) R.drawable.geozone_polygone_64
                        else R.drawable.geozone_64
                    } ?: R.drawable.geozone_64
                    TrapInfo.TargetType.Timeout -> R.drawable.timeout_64
                    TrapInfo.TargetType.Sensor -> R.drawable.sensor_64
                    else -> R.drawable.trap_64
                }

                holder.iconView.setImageResource(iconId)
                // Holders are recycled, so the filter must be cleared explicitly or a red tint
                // would carry over to an unmodified trap.
                if (trap.modified) holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.red))
                else holder.iconView.clearColorFilter()


                // The result is the localized target type, followed by ": " and the target only
                // when the target is non-empty.
                val name = StringBuilder(TrapInfo.toStringLocale(trap.targetType, context))
                if (trap.target.isNotEmpty()) name.append(": ${trap.target}")
                holder.nameView.text = name.toString()

                // Built the same way: the localized condition, then a space and the value when the
                // value is non-empty.
                val info = StringBuilder(TrapInfo.toStringLocale(trap.condition, context))
                if (trap.value.isNotEmpty()) info.append(" ${trap.value}")
                holder.infoView.text = info.toString()

                holder.alarmIcon.visibility = trap.isAlarm.toVisibility()
                holder.mailIcon.visibility = trap.isEmail.toVisibility()
                holder.telegramIcon.visibility = trap.isTelegram.toVisibility()
            }
        }

        /**
         * The id is just the position, so it changes whenever items shift.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }
}
