/*
 * Shows the zones of the activity-scoped ZonesViewModel in a swipe-to-refresh list. onCreateView
 * wires the adapter, menu and zones observer, then starts a load. The new list comes back through
 * viewModel.zones, whose observer stops the spinner and redraws every row. The adapter keeps no
 * copy of its own and reads viewModel.zones whenever it counts or binds. A tap or long press first
 * copies the zone into the shared view model and then navigates, so the next destination finds it
 * there.
 */
package ru.ixsarix.rosnavi_monitor.ui.zones

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.data.ZoneInfo
import ru.ixsarix.rosnavi_monitor.databinding.FragmentZonesListBinding

/**
 * The zones graph's start destination: lists the zones; a tap opens the zone in the editor, a long
 * press shows it on the map.
 */
class ZonesListFragment : BasicFragment("Zones.List") {
    /**
     * Scoped to the activity, so the zone chosen here is still held after navigating to another
     * destination of the same activity.
     */
    private val viewModel: ZonesViewModel by activityViewModels()

    private lateinit var binding: FragmentZonesListBinding
    private lateinit var zonesListAdapter: ZonesListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        log("create view")
        binding = FragmentZonesListBinding.inflate(inflater, container, false)

        // The subtitle is set to an empty string so that any earlier value is replaced.
        viewModel.title.value = getString(R.string.zones_title)
        viewModel.subtitle.value = ""

        binding.zonesList.layoutManager = LinearLayoutManager(requireContext())
        zonesListAdapter = ZonesListAdapter(requireContext(), viewModel,
            { zone ->
                log("click: $zone")
                // The selection comes before navigate, so the shared view model already holds the
                // zone when the next destination starts.
                selectZone(zone)
                navController.navigate(ZonesListFragmentDirections.actionZonesListToEditZone())
            },
            { zone ->
                log("long click: $zone")
                selectZone(zone)
                navController.navigate(ZonesListFragmentDirections.actionZonesListToZoneMap(ZoneMapFragment.Action.ShowZone))
            })
        binding.zonesList.adapter = zonesListAdapter

        binding.zonesSwipe.setOnRefreshListener { refreshZonesList() }

        // menu; its append item is handled by the activity
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.zones_list_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                log("menu: ${menuItem.title}")
                // Returning false leaves the item unconsumed. The provider is tied to
                // viewLifecycleOwner at RESUMED, so the menu is added only while the view is
                // resumed and removed with it.
                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        viewModel.zones.observe(viewLifecycleOwner) {
            // Any new zones value ends the spinner started by refreshZonesList.
            binding.zonesSwipe.isRefreshing = false
            zonesListAdapter.notifyDataSetChanged()
        }

        // Runs on every view creation, so coming back to this destination reloads the list.
        refreshZonesList()
        return binding.root
    }

    /**
     * The editor and the map work on the selected zone and on a copy of its geometry, so edits
     * stay off the listed zone until they are saved.
     */
    private fun selectZone(zone: ZoneInfo) {
        viewModel.clearZone()
        viewModel.zone.value = zone
        viewModel.geom.value = ZoneInfo.Geom(zone.geom)
    }

    private fun refreshZonesList() {
        log("refresh zones")
        // Set by hand because the first load at view creation comes without a swipe. The zones
        // observer clears it.
        binding.zonesSwipe.isRefreshing = true
        viewModel.loadZones()
    }

    class ZonesListAdapter(private val context: Context, private val viewModel: ZonesViewModel,
                           val onClickListener: (ZoneInfo) -> Unit,
                           val onLongClickListener: (ZoneInfo) -> Unit) : RecyclerView.Adapter<ZonesListAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val iconView: ImageView = view.findViewById(R.id.icon)
            val nameView: TextView = view.findViewById(R.id.name)
            val infoView: TextView = view.findViewById(R.id.info)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.zone_item_layout, parent, false))
        }

        /**
         * Before the first load, a null list counts as empty.
         */
        override fun getItemCount() = viewModel.zones.value?.size ?: 0

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A position past the end of the current list binds nothing.
            viewModel.zones.value?.getOrNull(position)?.let { zone ->
                holder.itemView.setOnClickListener { onClickListener(zone) }
                holder.itemView.setOnLongClickListener { onLongClickListener(zone); true }

                holder.iconView.setImageResource(when (zone.type) {
                    ZoneInfo.Type.Circle -> R.drawable.geozone_circle_64
                    ZoneInfo.Type.Polygon -> R.drawable.geozone_polygone_64
                    else -> R.drawable.geozone_64
                })
                // The icon takes the zone's colour; a bad colour string leaves it as drawn.
                try {
                    holder.iconView.setColorFilter(Color.parseColor(zone.color))
                } catch (e: IllegalArgumentException) {
                    // Clearing matters for reused holders, which would otherwise keep the previous
                    // zone's colour.
                    holder.iconView.clearColorFilter()
                }

                holder.nameView.text = zone.name
                // For example, a zone with desc "Office" reads "<local type name>: Office", and an
                // empty desc leaves the type name alone.
                val info = StringBuilder(zone.type.toStringLocal(context))
                if (zone.desc.isNotEmpty()) info.append(": ${zone.desc}")
                holder.infoView.text = info.toString()
            }
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }
}
