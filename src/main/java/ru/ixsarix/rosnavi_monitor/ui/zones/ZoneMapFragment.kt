/*
 * Provides an interactive osmdroid map editor for the zone held in the shared ZonesViewModel,
 * either a circle with a center and a radius handle or a polygon with draggable nodes. drawZone
 * rebuilds every overlay from viewModel.geom. Marker drags then change the geometry objects in
 * place and redraw only the outline through replaceLine. Menu actions enter a Mode, and the next
 * map tap or node click finishes the action through placeZone, appendNode or deleteNode. Every
 * completed edit goes through geomModified, which serialises the geometry back into the view
 * model's fields and marks the zone as modified.
 */
package ru.ixsarix.rosnavi_monitor.ui.zones

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Overlay
import org.osmdroid.views.overlay.Polygon
import ru.ixsarix.lib.distToLine
import ru.ixsarix.lib.toVisibility
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.data.RosGeoPoint
import ru.ixsarix.rosnavi_monitor.data.ZoneInfo
import ru.ixsarix.rosnavi_monitor.databinding.FragmentZoneMapBinding
import ru.ixsarix.rosnavi_monitor.utils.OsmUtils

class ZoneMapFragment : BasicFragment("Zone.Map") {
    private lateinit var binding: FragmentZoneMapBinding
    internal lateinit var map: MapView
    private val viewModel: ZonesViewModel by activityViewModels()
    private var miSaveZone: MenuItem? = null
    enum class Action { ShowZone }
    enum class Mode { None, AppendNode, DeleteNode, PlaceZone }
    /**
     * Decides what a single map tap or a node-marker click does; it is reset to None after every
     * finished edit and when the hint message is tapped.
     */
    private var mode = Mode.None
    /**
     * Outline and marker tint; it keeps its last value when neither the edited fields nor the zone
     * supply a color.
     */
    private var color = Color.GRAY

    private var msg = ""

    /**
     * Shows or hides the hint banner; an empty string hides it.
     */
    private fun setMsg(v : String) {
        msg = v
        binding.msg.text = v
        binding.msg.visibility = v.isNotEmpty().toVisibility()
    }

    /**
     * Does nothing when the mode is unchanged. Leaving an action by switching to None also clears
     * its hint.
     */
    internal fun setMode(v: Mode) {
        if (v != mode) {
            log("mode: $mode -> $v")
            mode = v
            if (v == Mode.None)
                setMsg("")
        }
    }

    /**
     * The menu provider is tied to the view lifecycle and the RESUMED state, so its items exist
     * only while this map is on screen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        log("create view")
        binding = FragmentZoneMapBinding.inflate(inflater, container, false)
        viewModel.title.value = getString(R.string.edit_zone_title)
        viewModel.subtitle.value = viewModel.zone.value?.name

        binding.msg.setOnClickListener {
            binding.msg.visibility = View.GONE
            setMode(Mode.None)
        }

        map = OsmUtils.initMap(ctx, binding.map)
        // A rebuilt view gets a radius marker on its own map.
        radiusMarker = Marker(map)

        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.edit_zone_menu, menu)
                miSaveZone = menu.findItem(R.id.menu_zone_save)
                // The save item stays hidden until an edit has happened; geomModified makes it
                // visible later through the stored miSaveZone reference.
                miSaveZone?.run { isVisible = viewModel.modified.value ?: false }
                // Delete is offered only for a zone that already has a positive uid, and the same
                // test gates the history item below.
                menu.findItem(R.id.menu_zone_delete)?.run { isVisible = (viewModel.zone.value?.uid ?: 0) > 0 }
                menu.findItem(R.id.menu_zone_place)?.run { isVisible = true }
                menu.findItem(R.id.menu_zone_editor)?.run { isVisible = true }
                menu.findItem(R.id.menu_zone_map)?.run { isVisible = false }
                val zoneType = viewModel.geom.value?.type
                // Node editing applies only to polygons; a circle is edited by dragging its two
                // handles.
                menu.findItem(R.id.menu_zone_append_node)?.run { isVisible = zoneType == ZoneInfo.Type.Polygon }
                menu.findItem(R.id.menu_zone_delete_node)?.run { isVisible = zoneType == ZoneInfo.Type.Polygon }
                menu.findItem(R.id.menu_zone_history)?.run { isVisible = (viewModel.zone.value?.uid ?: 0) > 0 }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                log("menu: ${menuItem.title}")
                when (menuItem.itemId) {
                    R.id.menu_zone_append_node -> appendNode()
                    R.id.menu_zone_delete_node -> deleteNode()
                    R.id.menu_zone_place -> placeZone()
                }
                // Returning false leaves the item unconsumed, so other menu handlers still receive
                // it. The save, delete, editor and history items are not handled in this method.
                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log("view created")
        // On API 33 and later the typed getSerializable overload is used; older releases need the
        // deprecated form and a cast. The action is only logged here.
        val action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                arguments?.getSerializable("action", Action::class.java)
            else
                arguments?.getSerializable("action") as Action?
        log("action: $action")
        val zone = viewModel.zone.value
        log("zone: $zone")
        // The view has nothing to edit without a zone, so the fragment leaves the screen at once.
        if (zone == null) {
            snack(R.string.no_zone_info)
            navController.popBackStack()
            return
        }
        // Geometry that drawZone rejects, such as a polygon with fewer than three nodes, sends the
        // user to the form editor instead.
        if (!drawZone())
            navController.navigate(R.id.action_zone_map_to_edit_zone)
    }

    /**
     * Carries the position of its node in geom.nodes, so click and drag handlers can find the node
     * they refer to.
     */
    class NodeMarker(map: MapView, val index: Int) : Marker(map)

    private fun makeLine(): Polygon {
        val line = Polygon(map)
        line.setGeodesic(true)
        line.outlinePaint.color = color
        line.outlinePaint.strokeWidth = 15f
        /**
         * The listener returns true, which consumes taps on the outline so they do not reach the
         * map-event overlay below it.
         */
        line.setOnClickListener { _, _, _ -> true }
        return line
    }

    /**
     * Assumes the zone outline is overlay 0, which drawZone guarantees. A fresh Polygon is built
     * from the points and swapped into that slot.
     */
    internal fun replaceLine(points: List<GeoPoint>) {
        val line = makeLine()
        line.actualPoints.addAll(points)
        map.overlays.removeAt(0)
        map.overlays.add(0, line)
        map.invalidate()
    }

    /**
     * Compass bearing, in degrees, from the circle center to the radius handle; every full redraw
     * of a circle resets it to 135.
     */
    private var radiusMarkerAngle = 135.0
    private lateinit var radiusMarker: Marker

    /**
     * Returns false without touching the map when there is no geometry or it is invalid. Otherwise
     * it clears the map and adds overlays in a fixed order: outline at index 0, then the tap
     * overlay, then the center marker, then either the radius handle or one marker per polygon
     * node. The drag handlers rely on these indices.
     */
    private fun drawZone(zoomToBounds: Boolean = true) : Boolean {
        val geom = viewModel.geom.value
        log("draw zone: $geom")
        if (geom == null)
            return false
        if (geom.type == ZoneInfo.Type.Polygon && geom.nodes.size < 3 || geom.type == ZoneInfo.Type.Circle && !(geom.center.isValid && !geom.radius.isNaN())) {
            log("  x: bad geom")
            return false
        }

        map.overlays.clear()
        // A color already edited in the fields takes priority over the color stored on the zone.
        val tmpColor = viewModel.fields.value?.get("color") ?: viewModel.zone.value?.color
        if (!tmpColor.isNullOrEmpty())
            color = Color.parseColor(tmpColor)

        val nodeMarkIcon = ResourcesCompat.getDrawable(resources, R.drawable.node_point, ctx.theme)
        nodeMarkIcon?.setTint(color)

        val line = makeLine()
        val overlays = mutableListOf<Overlay>()

        val centerPoint = GeoPoint(geom.center.lat, geom.center.lon)
        val centerMarker = Marker(map)
        centerMarker.setPosition(centerPoint)
        centerMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
        centerMarker.setIcon(nodeMarkIcon)
        centerMarker.isDraggable = true
        centerMarker.setOnMarkerClickListener {_,_ -> true}

        // A circle is drawn as 36 points spaced 10 degrees apart, at geom.radius metres from the
        // center.
        when (geom.type) {
            ZoneInfo.Type.Circle -> {
                centerMarker.setOnMarkerDragListener(object : Marker.OnMarkerDragListener {
                    override fun onMarkerDrag(marker: Marker?) {
                        marker?.position?.run {
                            // Moving the center keeps the handle at the same bearing and distance,
                            // so the radius does not change.
                            radiusMarker.setPosition(destinationPoint(geom.radius, radiusMarkerAngle))
                            geom.center.setLatLon(latitude, longitude)
                            replaceLine((0..35).map { destinationPoint(geom.radius, it*10.0) })
                        }
                    }
                    override fun onMarkerDragEnd(marker: Marker?) {
                        geomModified()
                    }

                    override fun onMarkerDragStart(marker: Marker?) {
                    }
                })

                overlays.add(centerMarker)

                radiusMarkerAngle = 135.0
                radiusMarker.setPosition(centerMarker.position.destinationPoint(geom.radius, radiusMarkerAngle))
                radiusMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                radiusMarker.setIcon(nodeMarkIcon)
                radiusMarker.isDraggable = true
                radiusMarker.setOnMarkerClickListener {_,_ -> true}
                radiusMarker.setOnMarkerDragListener(object : Marker.OnMarkerDragListener {
                    override fun onMarkerDrag(marker: Marker?) {
                        marker?.position?.run {
                            // The radius becomes the distance in metres from the dragged handle to
                            // the stored center.
                            geom.radius = distanceToAsDouble(GeoPoint(geom.center.lat, geom.center.lon))
                            val points = (0..35).map { centerMarker.position.destinationPoint(geom.radius, it*10.0) }
                            replaceLine(points)
                        }
                    }
                    override fun onMarkerDragEnd(marker: Marker?) {
                        marker?.position?.run {
                            // Stores the handle's new bearing, so later center drags and redraws
                            // place the handle where the user left it.
                            radiusMarkerAngle = geom.center.angleTo(latitude, longitude)
                            log("new angle to radius marker: $radiusMarkerAngle")
                            geomModified()
                        }
                    }

                    override fun onMarkerDragStart(marker: Marker?) {
                    }
                })

                overlays.add(radiusMarker)

                for (i in 0..35) {
                    line.addPoint(centerMarker.position.destinationPoint(geom.radius, i*10.0))
                }
            }
            ZoneInfo.Type.Polygon -> {
                centerMarker.setOnMarkerDragListener(object : Marker.OnMarkerDragListener {
                    override fun onMarkerDrag(marker: Marker?) {
                        marker?.position?.run {
                            // The offsets are taken from centerPoint, which is updated after each
                            // step, so each callback only applies the movement since the previous
                            // one. For example, a center at 55.000 dragged to 55.001 adds 0.001 to
                            // every node's latitude, and the next step measures from 55.001.
                            val dLat = latitude - centerPoint.latitude
                            val dLon = longitude - centerPoint.longitude
                            geom.nodes.forEachIndexed { index, point ->
                                point.setLatLon(point.lat + dLat, point.lon + dLon)
                                // node markers follow the line, the events overlay and the center marker
                                (map.overlays[index + 3] as Marker?)?.position?.setCoords(point.lat, point.lon)
                            }
                            replaceLine(geom.nodes.map { GeoPoint(it.lat, it.lon) })
                            centerPoint.setCoords(latitude, longitude)
                        }
                    }

                    override fun onMarkerDragEnd(marker: Marker?) {
                        geomModified()
                    }

                    override fun onMarkerDragStart(marker: Marker?) {
                        // Resets the reference point to the marker's current spot, so a fresh drag
                        // does not reuse an old offset.
                        centerPoint.setCoords(centerMarker.position.latitude, centerMarker.position.longitude)
                    }
                })
                overlays.add(centerMarker)

                // Each node becomes a vertex of the outline and also gets a marker that remembers
                // its index.
                for ((nodeIdx, node) in geom.nodes.withIndex()) {
                    line.addPoint(GeoPoint(node.lat, node.lon))

                    val nodeMarker = NodeMarker(map, nodeIdx)
                    nodeMarker.setPosition(GeoPoint(node.lat, node.lon))
                    nodeMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                    nodeMarker.setIcon(nodeMarkIcon)
                    nodeMarker.isDraggable = true
                    nodeMarker.setOnMarkerClickListener { marker, _ ->
                        val idx = (marker as NodeMarker).index
                        log("marker click: $idx")
                        // A node click deletes that node only while delete mode is active;
                        // otherwise the click is consumed and nothing happens.
                        if (mode == Mode.DeleteNode)
                            deleteNode(idx)
                        true
                    }
                    nodeMarker.setOnMarkerDragListener(object : Marker.OnMarkerDragListener {
                        override fun onMarkerDrag(marker: Marker?) {
                            (marker as NodeMarker?)?.run {
                                this.position.run {
                                    geom.nodes.getOrNull(index)?.setLatLon(latitude, longitude)
                                    // The bounding rectangle is recomputed after each move, and
                                    // the center marker is then moved to geom.center.
                                    geom.updateRect()
                                    centerMarker.position?.setCoords(geom.center.lat, geom.center.lon)
                                    val line = map.overlays.getOrNull(0) as Polygon?
                                     if (line != null) {
                                         // The matching outline vertex is moved in place, and
                                         // replaceLine then rebuilds the polygon from the same
                                         // point list.
                                         line.actualPoints.getOrNull(index)?.setCoords(latitude, longitude)
                                         replaceLine(line.actualPoints)
                                     }
                                 }
                            }
                        }

                        override fun onMarkerDragEnd(marker: Marker?) {
                            geomModified()
                        }

                        override fun onMarkerDragStart(marker: Marker?) {
                            // Starting a node drag cancels any pending menu action.
                            setMode(Mode.None)
                        }
                    })
                    overlays.add(nodeMarker)
                 }
            }
            else -> {
                log("  x: unknown type")
            }
        }
        map.overlays.add(line)

        // map taps are handled according to the current edit mode
        val mapEventsReceiver = object : MapEventsReceiver {
            // Taps on the map finish an append or place action. Every tap is consumed, so the map
            // does not handle it further.
            override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean {
                p?.run {
                    when (mode) {
                        Mode.AppendNode -> appendNode(latitude, longitude)
                        Mode.PlaceZone -> placeZone(latitude, longitude)
                        else -> {}
                    }
                }
                return true
            }

            override fun longPressHelper(p: GeoPoint?): Boolean {
                return true
            }
        }
        val mapEventsOverlay = MapEventsOverlay(mapEventsReceiver)
        map.overlays.add(mapEventsOverlay)

        map.overlays.addAll(overlays)

        // The zoom is posted so that it runs after the map view has been laid out, with a 100
        // pixel border around the zone's rectangle. Redraws after edits skip the zoom and only
        // repaint the map.
        if (zoomToBounds) map.post {
            val r = geom.updateRect()
            log("zoom to: $r")
            val box = BoundingBox(r.northEast.lat, r.northEast.lon, r.southWest.lat, r.southWest.lon)
            map.zoomToBoundingBox(box, false, 100)
        } else map.invalidate()

        return true
    }

    /**
     * Called without coordinates, it only shows the hint and waits for a map tap. Called with
     * coordinates, it moves the center there and shifts every node by the same offset, so the
     * shape and size stay the same.
     */
    private fun placeZone(lat : Double = Double.NaN, lon : Double = Double.NaN) {
        log("place zone: $lat, $lon")
        if (lat.isNaN() || lon.isNaN()) {
            setMsg(getString(R.string.zone_place_message))
            setMode(Mode.PlaceZone)
            return
        }
        setMode(Mode.None)
        val geom = viewModel.geom.value
        // Geometry without a center cannot be moved, so the tap is ignored after the mode has
        // already been reset.
        if (geom == null || !geom.hasCenter) {
            log("  x: bad geom $geom")
            return
        }
        val dLat = lat - geom.center.lat
        val dLon = lon - geom.center.lon
        log("dLat=${dLat}, dLon=${dLon}")
        geom.center.setLatLon(lat, lon)
        geom.nodes.forEach { node ->
            node.setLatLon(node.lat + dLat, node.lon + dLon)
        }
        geomModified()
        drawZone(false)
    }

    /**
     * Called without coordinates, it arms append mode. A tap then inserts a node into the polygon
     * edge nearest to the tapped point.
     */
    private fun appendNode(lat : Double = Double.NaN, lon : Double = Double.NaN) {
        log("append node: $lat, $lon")
        if (lat.isNaN() || lon.isNaN()) {
            setMsg(getString(R.string.zone_append_node_message))
            setMode(Mode.AppendNode)
            return
        }
        // Guards against a tap arriving after the mode has changed.
        if (mode != Mode.AppendNode) {
            log("  x: mode:$mode != AppendNode")
            return
        }
        val geom = viewModel.geom.value
        if (geom == null || geom.type != ZoneInfo.Type.Polygon) {
            log("  x: bad geom $geom")
            return
        }

        val point = RosGeoPoint(lat, lon)
        var minDelta = Double.MAX_VALUE
        var minDeltaIdx = 0

        geom.nodes.lastIndex.let {
            for (i in 0..it) {
                val pt1 = geom.nodes[i]
                // Edge i joins node i to the node before it, and edge 0 wraps around from the last
                // node to the first.
                val pt2 = geom.nodes[if (i == 0) geom.nodes.lastIndex else i-1]
                val d = distToLine(point.lon, point.lat, pt1.lon, pt1.lat, pt2.lon, pt2.lat)
                log("  $i: $pt1 -- $pt2 -> $d")
                if (d < minDelta) {
                    minDelta = d
                    minDeltaIdx = i
                }
            }
        }
        log("  -> min: $minDeltaIdx $minDelta")

        // Inserting at index i places the point between nodes i-1 and i. For example, with four
        // nodes and the edge between nodes 3 and 0 nearest, i is 0 and the new point becomes the
        // first node, which still lies between the last node and the old first node.
        geom.nodes.add(minDeltaIdx, point)
        geomModified()
        drawZone(false)
    }

    /**
     * The geometry check runs before the index check, so a polygon with only three nodes shows a
     * message and never enters delete mode.
     */
    private fun deleteNode(index : Int = -1) {
        val geom = viewModel.geom.value
        if (geom == null || geom.type != ZoneInfo.Type.Polygon || geom.nodes.size <= 3) {
            log("  x: bad geom $geom")
            snack(R.string.zone_no_nodes_for_deletion)
            return
        }
        // The default -1 means "ask the user": it arms delete mode so the next node click supplies
        // the index.
        if (index < 0) {
            setMsg(getString(R.string.zone_delete_node_message))
            setMode(Mode.DeleteNode)
            return
        }
        if (index > geom.nodes.lastIndex) {
            snack(getString(R.string.zone_bad_node_for_deletion, index))
            return
        }
        geom.nodes.removeAt(index)
        geomModified()
        drawZone(false)
    }

    /**
     * Ends the current action, then recomputes the rectangle and writes the geometry as JSON into
     * fields["geom"]. It then flags the zone as modified and shows the save item, if the menu has
     * been created.
     */
    internal fun geomModified()
    {
        setMode(Mode.None)
        viewModel.geom.value?.run {
            updateRect()
            log("geom modified: $this")
            val fields = viewModel.fields.value
            if (fields != null)
                fields["geom"] = this.toJsonString()
            viewModel.modified.value = true
            miSaveZone?.isVisible = true
        }
    }

}
