/*
 * Edits one zone's name, description, color, type and geometry, keeping every pending change in
 * the activity-scoped view model so the edits outlive a rebuilt view. onCreateView fills each
 * control from the pending field first, then from the stored zone, then from a default, and wires
 * listeners that report edits through setModified. setModified stores the key and value in the
 * view model's fields map, raises the modified flag, shows the save menu item and paints the
 * edited control red. The modLock flag keeps the initial filling from counting as edits and is
 * released shortly after the view is created. The type spinner shows the circle or polygon panel
 * and seeds missing geometry, and NodesAdapter lists the polygon's nodes.
 */
package ru.ixsarix.rosnavi_monitor.ui.zones

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.github.dhaval2404.colorpicker.MaterialColorPickerDialog
import com.github.dhaval2404.colorpicker.model.ColorShape
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.textfield.TextInputLayout
import kotlin.random.Random
import ru.ixsarix.lib.ColorFilter
import ru.ixsarix.lib.toRoundStr
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.data.RosGeoPoint
import ru.ixsarix.rosnavi_monitor.data.ZoneInfo
import ru.ixsarix.rosnavi_monitor.databinding.FragmentEditZoneBinding

class EditZoneFragment : BasicFragment("Zones.Edit") {
    /**
     * Scoped to the activity, so zone, geom, fields and modified keep their values when this
     * fragment's view is destroyed and inflated again.
     */
    private val viewModel: ZonesViewModel by activityViewModels()

    lateinit var binding: FragmentEditZoneBinding

    /**
     * One-entry tint applied to the hint or text of a control once it holds an unsaved edit.
     */
    val redColor = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(Color.RED))

    /**
     * Receives the polygon's node list from the polygon branch of the type spinner's selection
     * listener.
     */
    lateinit var nodesAdapter: NodesAdapter

    /**
     * Null until the menu has been created; until then setModified cannot reveal it, and
     * onCreateMenu sets its visibility from the modified flag instead.
     */
    private var saveMenuItem: MenuItem? = null

    /**
     * Chooses which geometry value modifyGeom writes; All is accepted but writes nothing.
     */
    enum class GeomElement {
        All,
        CenterLat,
        CenterLon,
        Radius
    }

    // Suppresses change tracking while the view is being filled
    private var modLock = true

    /**
     * While unlocked, records value under key (name, desc, color, type_id or geom) and marks the
     * zone modified. Only a TextView or TextInputLayout is recolored; callers pass null for color
     * and geometry changes that have no single control.
     */
    fun setModified(v: View?, key: String, value: String) {
        if (!modLock) {
            saveMenuItem?.isVisible = true
            viewModel.fields.value?.put(key, value)
            viewModel.modified.value = true
            log("modified: $key -> $value")
            if (v is TextView)
                v.setTextColor(redColor)
            else if (v is TextInputLayout) {
                v.setHintTextColor(redColor)
                v.setDefaultHintTextColor(redColor)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        log("create view")

        binding = FragmentEditZoneBinding.inflate(inflater, container, false)
        // A view rebuilt from the back stack is filled under the lock again.
        modLock = true

        viewModel.title.value = getString(R.string.edit_zone_title)
        viewModel.subtitle.value = viewModel.zone.value?.name ?: getString(R.string.edit_zone_new)

        // Running pairwise average over objects that have coordinates, newest first, so older
        // points weigh more: latitudes 10, 20, 30 from newest to oldest give 10, then 15, then
        // 22.5.
        val defPoint = RosGeoPoint()
        client.objectList
            .sortedByDescending { it.lastPoint.sysDt }.forEach {
                if (it.lastPoint.hasLatLon) {
                    if (defPoint.lat.isNaN())
                        defPoint.lat = it.lastPoint.lat
                    else
                        defPoint.lat = (defPoint.lat + it.lastPoint.lat)/2
                    if (defPoint.lon.isNaN())
                        defPoint.lon = it.lastPoint.lon
                    else
                        defPoint.lon = (defPoint.lon + it.lastPoint.lon)/2
                }
            }
        // Fixed fallback position used when no object reported a valid location.
        if (!defPoint.isValid())
            defPoint.setLatLon(57.998767, 56.275769)

        // For a new zone the lock opens at once, so the name and description setText calls below
        // already count as edits and the save item shows before the user types anything.
        if (viewModel.zone.value == null) {
            log("create zone")
            modLock = false
            val defColor = ColorFilter.stdColors[Random.nextInt(ColorFilter.stdColors.size)]
            log("defPoint:$defPoint, defColor:$defColor")
            // A uid of 0 keeps the delete and history menu items hidden for this unsaved zone.
            viewModel.zone.value =
                ZoneInfo(0, 0,
                    getString(R.string.edit_zone_new),
                    type = ZoneInfo.Type.Circle,
                    geom = ZoneInfo.Geom(ZoneInfo.Type.Circle, defPoint, 100.0),
                    color = defColor)
            viewModel.fields.value?.put("color", defColor)
        }

        // geom is taken from the zone only when the view model has none yet; afterwards the
        // working geometry survives view rebuilds.
        if (viewModel.geom.value == null)
            viewModel.geom.value = viewModel.zone.value?.geom ?: ZoneInfo.Geom()

        // Precedence: a pending color edit, then the zone's stored color, then a random standard
        // color. An empty result falls back to gray below.
        val initColor = (viewModel.fields.value?.get("color")
            ?: viewModel.zone.value?.color
            ?: ColorFilter.stdColors[Random.nextInt(ColorFilter.stdColors.size)]
                )
        val initColorInt = if (initColor.isNotEmpty())
            Color.parseColor(initColor)
        else
            Color.GRAY
        binding.nameLayout.setEndIconTintList(ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(initColorInt)))

        // The picker starts from the zone's stored color, not from a pending edit. A chosen color
        // retints the icon and is recorded under "color".
        binding.nameLayout.setEndIconOnClickListener {
            log("select color")
            MaterialColorPickerDialog
                .Builder(getCtx())
                .setTitle(R.string.zone_color)
                .setColorShape(ColorShape.SQAURE)
                .setColors(ColorFilter.stdColors)
                .setDefaultColor(viewModel.zone.value?.color ?: "")
                .setColorListener { color, colorHex ->
                    // Handle Color Selection
                    log("color selected: $colorHex")
                    binding.nameLayout.setEndIconTintList(ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(Color.parseColor(colorHex))))
                    setModified(null, "color", colorHex)
                }
                .show()
        }

        with(binding.name) {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    setModified(binding.nameLayout,"name", s.toString())
                }
                override fun afterTextChanged(s: Editable?) {}
            })
            // A pending edit wins over the stored name. Because setText runs under the lock, the
            // red hint for an existing pending edit is set here by hand.
            val initText = viewModel.fields.value?.get("name")
                ?: viewModel.zone.value?.name
                ?: getString(R.string.edit_zone_new)
            setText(initText)
            if (viewModel.fields.value?.get("name") != null) {
                binding.nameLayout.setHintTextColor(redColor)
                binding.nameLayout.setDefaultHintTextColor(redColor)
            }
        }

        with(binding.desc) {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    setModified(binding.descLayout,"desc", s.toString())
                }
                override fun afterTextChanged(s: Editable?) {}
            })
            // Same precedence as the name, with an empty description as the last fallback.
            val initText = viewModel.fields.value?.get("desc")
                ?: viewModel.zone.value?.desc
                ?: ""
            setText(initText)
            if (viewModel.fields.value?.get("desc") != null) {
                binding.descLayout.setHintTextColor(redColor)
                binding.descLayout.setDefaultHintTextColor(redColor)
            }
        }

        // Unknown is never offered, so spinner positions index into typeItems rather than into all
        // enum entries.
        val typeItems = ZoneInfo.Type.entries.filter { it != ZoneInfo.Type.Unknown }
        with(binding.type) {
            adapter = ArrayAdapter(getCtx(), R.layout.spinner_item_layout,
                typeItems.map { it.toStringLocal(getCtx()) }
            )

            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val zoneType = typeItems.getOrNull(position)
                    log("type selected: $zoneType")
                    // Changing the type changes the working geometry itself. A circle missing a
                    // center or radius gets a fixed point and 100 before the whole geometry is
                    // recorded under "geom".
                    if (viewModel.zone.value != null && zoneType != null) {
                        setModified(
                            binding.typeHint,
                            "type_id",
                            zoneType.value.toString()
                        )
                        if (viewModel.fields.value?.get("type_id") != null) {
                            binding.typeHint.setTextColor(redColor)
                        }

                        viewModel.geom.value?.also { g ->
                            g.type = zoneType
                            if (zoneType == ZoneInfo.Type.Circle) {
                                if (!g.hasCenter)
                                    g.center = RosGeoPoint(57.998767, 56.275769)
                                if (g.radius.isNaN())
                                    g.radius = 100.0
                            }
                            setModified(null, "geom", g.toJsonString())
                        }

                        // Only the panel for the selected type stays visible. The circle fields
                        // are filled with coordinates rounded to four places and the radius to a
                        // whole number.
                        with(binding.circleLayout) {
                            visibility =
                                if (zoneType == ZoneInfo.Type.Circle) View.VISIBLE else View.GONE
                            if (visibility == View.VISIBLE) {
                                if (viewModel.fields.value?.get("geom") != null) {
                                    binding.circleHint.setTextColor(redColor)
                                }
                                val c = viewModel.geom.value?.center ?: RosGeoPoint()
                                binding.centerLat.setText(c.lat.toRoundStr(4))
                                binding.centerLon.setText(c.lon.toRoundStr(4))
                                // A NaN radius is shown as 100, matching the default given above.
                                val r = (viewModel.geom.value?.radius ?: Double.NaN)
                                    .let { if (it.isNaN()) 100.0 else it }
                                binding.radius.setText(r.toRoundStr(0))
                            }
                        }

                        with(binding.polygonLayout) {
                            visibility =
                                if (zoneType == ZoneInfo.Type.Polygon) View.VISIBLE else View.GONE
                            if (visibility == View.VISIBLE) {
                                if (viewModel.fields.value?.get("geom") != null) {
                                    binding.polygoneHint.setTextColor(redColor)
                                }
                                // A polygon without nodes is seeded with four nodes at the radius
                                // from the center, one for each listed angle, and the new geometry
                                // is recorded. The adapter then shows the same list instance.
                                viewModel.geom.value?.also { g ->
                                    if (!g.center.isValid())
                                        g.center = defPoint
                                    if (g.radius.isNaN())
                                        g.radius = 100.0
                                    if (g.nodes.isEmpty()) {
                                        listOf(45.0, 135.0, 225.0, 315.0).forEach {
                                            g.nodes.add(g.center.offsetTo(g.radius, it))
                                        }
                                        viewModel.geom.value?.updateRect()
                                        setModified(null, "geom", g.toJsonString())
                                    }
                                    nodesAdapter.nodes = g.nodes
                                }
                            }
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        // Shows the type stored in the working geometry; the listener above then fills the
        // matching panel.
        binding.type.setSelection(typeItems.indexOf(viewModel.geom.value?.type))
        if (viewModel.fields.value?.get("type_id") != null) {
            binding.typeHint.setTextColor(redColor)
        }

        // The center and radius fields all pass through modifyGeom. Edits in any of them mark the
        // circle hint red.
        with(binding.centerLat) {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val value = s?.toString()?.toDoubleOrNull()
                    modifyGeom(GeomElement.CenterLat, value, binding.circleHint)
                }
                override fun afterTextChanged(s: Editable?) {}
            })
        }

        with(binding.centerLon) {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val value = s?.toString()?.toDoubleOrNull()
                    modifyGeom(GeomElement.CenterLon, value, binding.circleHint)
                }
                override fun afterTextChanged(s: Editable?) {}
            })
        }

        with(binding.radius) {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val value = s.toString().toDoubleOrNull()
                    modifyGeom(GeomElement.Radius, value, binding.circleHint)
                }
                override fun afterTextChanged(s: Editable?) {}
            })
        }

        // Node entries flow left to right and wrap onto new rows.
        binding.nodes.layoutManager = FlexboxLayoutManager(getCtx()).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
        }

        // Node taps are only logged here.
        nodesAdapter = NodesAdapter(getCtx(),
            { node -> log("click: $node") },
            { node -> log("long click: $node") }
        )

        binding.nodes.adapter = nodesAdapter

        // Tied to the view lifecycle at RESUMED, so the menu exists only while this view is
        // resumed. Delete and history appear only for a stored zone with uid above 0.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.edit_zone_menu, menu)
                saveMenuItem = menu.findItem(R.id.menu_zone_save)

                saveMenuItem?.isVisible = (viewModel.modified.value == true)
                menu.findItem(R.id.menu_zone_delete)?.isVisible = (viewModel.zone.value?.uid ?: 0) > 0
                menu.findItem(R.id.menu_zone_place)?.isVisible = false
                menu.findItem(R.id.menu_zone_map)?.isVisible = true
                menu.findItem(R.id.menu_zone_editor)?.isVisible = false

                menu.findItem(R.id.menu_zone_append_node)?.isVisible = false
                menu.findItem(R.id.menu_zone_delete_node)?.isVisible = false

                menu.findItem(R.id.menu_zone_history)?.isVisible = ((viewModel.zone.value?.uid ?: 0) > 0)
            }

            // Returns false for every item, so no menu action is consumed by this provider.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean { return false }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    /**
     * Callbacks triggered by filling the view, such as the spinner selection and text watchers,
     * run under the lock. Edit tracking starts 500 ms after the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        log("view created")
        super.onViewCreated(view, savedInstanceState)
        handler.postDelayed({
            modLock = false
        }, 500)
    }

    /**
     * Parses nothing itself; it receives an already converted number or null. For example, a
     * radius of "0" or "-5" is ignored, while a latitude of "-5" is written to the center.
     */
    private fun modifyGeom(element: GeomElement, value: Double?, v: View?) {
        log("modify geom: $element -> $value")
        // Only numbers are applied, and a radius only above zero; the center takes any sign. NaN,
        // empty or partial input such as "-" leaves geom unchanged and is not marked modified.
        if (value != null &&
            !value.isNaN() && (value > 0.0 || element == GeomElement.CenterLat || element == GeomElement.CenterLon)) {
            viewModel.geom.value?.also { g ->
                when (element) {
                    GeomElement.All -> { }
                    GeomElement.CenterLat -> { g.center.lat = value }
                    GeomElement.CenterLon -> { g.center.lon = value }
                    GeomElement.Radius -> { g.radius = value }
                }
                log("  -> true")
                setModified(v, "geom", g.toJsonString())
            }
        }
    }

    /**
     * Shows each polygon node as formatted latitude and longitude text and forwards taps and long
     * presses to the given callbacks.
     */
    class NodesAdapter(
        val context: Context,
        val onClickListener: (RosGeoPoint) -> Unit,
        val onLongClickListener: (RosGeoPoint) -> Unit)
        : RecyclerView.Adapter<NodesAdapter.ViewHolder>() {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val textView: TextView = view.findViewById(R.id.text)
        }

        /**
         * Assigning a list redraws everything. The list is held by reference, so adding to it in
         * place shows nothing until it is assigned again.
         */
        var nodes: List<RosGeoPoint>? = null
            set(lst) {
                field = lst
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.zone_node_layout, parent, false))

        override fun getItemCount(): Int = nodes?.size ?: 0

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Positions beyond the list bind nothing.
            nodes?.getOrNull(position)?.also { node ->
                holder.itemView.setOnClickListener { onClickListener(node) }
                // Returning true marks the long press as handled, so no ordinary click follows it.
                holder.itemView.setOnLongClickListener {
                    onLongClickListener(node)
                    true
                }

                holder.textView.text = context.getString(R.string.node_lat_lon, node.lat, node.lon)
            }
        }

        override fun getItemId(position: Int): Long = position.toLong()
    }
}
