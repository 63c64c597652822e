/*
 * Shows one tracked object on an osmdroid map, either as a live marker with a trailing line or as
 * a full track of points with one marker per point. Requests arrive from the navigation arguments
 * once the view exists, from the uid, action and menuItemId values of an activity-scoped view
 * model, and from the clear button. The action and menu values are reset to their neutral value as
 * soon as they are read, so each request runs once. The marker, its tail and the list of track
 * overlays are kept in fields, so later calls update or remove exactly what earlier calls put on
 * the map. Object and track data are read from client.objectList and client.trackList.
 */
package ru.ixsarix.rosnavi_monitor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs

import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Overlay
import org.osmdroid.views.overlay.Polyline
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow

import ru.ixsarix.lib.toRoundStr
import ru.ixsarix.lib.toStringDuration
import ru.ixsarix.lib.toStringLocal
import ru.ixsarix.rosnavi_monitor.data.TrackInfo
import ru.ixsarix.rosnavi_monitor.utils.OsmUtils

class MapFragment : BasicFragment("Map") {

    /**
     * The numeric value lets a navigation argument carry the action as an Int, which onViewCreated
     * compares with these values. NULL means no pending request and is written back after each
     * observed action.
     */
    enum class MapAction(val value: Int) {
        NULL(0),
        OBJECT(1),
        UPDATE_OBJECT(2),
        TRACK(3),
        TRACK_WITHOUT_MARKUP(4)
    }

    private val viewModel: MapViewModel by activityViewModels()
    private val args: MapFragmentArgs by navArgs()

    /**
     * Uid of the object the map is working on; 0 means none is chosen. showObject, showTrack and
     * the menu navigation all look the object up by this value.
     */
    private var currentUid = 0

    private lateinit var map: MapView

    private lateinit var clearButton: ImageView


    /**
     * Turns a track point's osmId into address text for the point snippets in showTrack.
     */
    private val addressCache = RosnaviApp.getAddressCache()

    /**
     * A null marker means the object is not shown; the OBJECT action and the on-map menu item
     * check this to decide whether to show or hide it.
     */
    private var objectMarker:Marker? = null
    /**
     * Created only on a later showObject call while the marker already exists, so the tail starts
     * from the marker's earlier position.
     */
    private var objectTail: Polyline? = null
    /**
     * Holds the track line plus every point marker from the last showTrack, so clearTrack removes
     * exactly that set.
     */
    private var trackOverlay: List<Overlay>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When another object is selected, the old object's marker and tail are removed, so they
        // never remain under the new uid.
        val uidObserver = Observer<Int?> { newUid ->
            if (currentUid != newUid || newUid == null) {
                log("currentUid: ${currentUid} -> ${newUid}")
                currentUid = newUid!!
                clearObject()
            }
        }
        viewModel.uid.observe(this, uidObserver)

        val actionObserver = Observer<MapAction?> {
            if (it == MapAction.NULL) {
                return@Observer
            }
            // Resetting to NULL first makes the observer fire again and return early above.
            // LiveData gives its last value to any observer that becomes active, so without the
            // reset a recreated fragment would replay the old action.
            viewModel.action.value = MapAction.NULL
            log("action: ${it}")
            when (it) {
                // OBJECT toggles the marker: it hides the marker if it is shown and shows it
                // otherwise.
                MapAction.OBJECT -> {
                    log("action: object")
                    if (objectMarker != null) {
                        clearObject()
                    }
                    else {
                        showObject()
                    }
                }
                // UPDATE_OBJECT only refreshes a marker that is already shown, so a periodic
                // update never brings back a marker the user hid.
                MapAction.UPDATE_OBJECT -> {
                    log("action: update object")
                    if (objectMarker != null) {
                        showObject()
                    }
                }
                MapAction.TRACK -> {
                    log("action: track")
                    showTrack(true)
                }
                MapAction.TRACK_WITHOUT_MARKUP -> {
                    log("action: track without markup")
                    showTrack(false)
                }
                else -> log("unknown action: $it")
            }
        }
        viewModel.action.observe(this, actionObserver)

        // Same once-only pattern as the action observer, with 0 as the neutral value. Only the
        // info and command items set navDir; the on-map item toggles the marker the way OBJECT
        // does.
        viewModel.menuItemId.observe(this) { it ->
            if (it == 0) {
                return@observe
            }

            viewModel.menuItemId.value = 0
            var navDir: NavDirections? = null
            when (it) {
                R.id.menu_obj_info -> {
                    log("navigate to: obj_info($currentUid)")
                    navDir = MapFragmentDirections.actionNavMapToNavObjInfo(currentUid)
                }
                R.id.menu_obj_cmd -> {
                    log("navigate to: obj_cmd($currentUid)")
                    navDir = MapFragmentDirections.actionNavMapToNavObjCmd(currentUid)
                }
                R.id.menu_obj_on_map -> {
                    if (objectMarker != null) {
                        log("clear object market")
                        clearObject()
                    } else {
                        log("show object market")
                        showObject()
                    }
                }
            }
            if (navDir != null) {
                navController.navigate(navDir)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        log("create view")
        val view = inflater.inflate(R.layout.fragment_map, container, false)

        clearButton = view.findViewById(R.id.map_clear)
        // Removes both the object and the track and redraws. map is assigned a few lines below,
        // before any click can occur.
        clearButton.setOnClickListener {
            clearObject()
            clearTrack()
            map.invalidate()
        }
        // Builds the map on this view's R.id.map; zoom 16 is the starting level until showObject
        // or showTrack recenters it.
        map = OsmUtils.initMap(requireContext(), view.findViewById(R.id.map))
        map.controller.setZoom(16.0)
        // The markers of an earlier view belong to its map, so the new map starts without them.
        objectMarker = null
        objectTail = null

        return view
    }

    /**
     * Picks the uid from the arguments, or else from the view model; if both give 0, nothing is
     * drawn.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        log("view created")
        super.onViewCreated(view, savedInstanceState)

        try {
            var action = args.action
            var uid = args.uid
            if (uid == 0) {
                uid = viewModel.uid.value ?: 0
            }
            log("  uid: ${uid}")

            if (uid == 0) {
                log("  -> no uid")
                return
            }
            // currentUid is set before the view model is updated. When the uid observer later
            // receives the same value, it sees no change and does not clear the object.
            currentUid = uid

            // notify other about new uid
            if (viewModel.uid.value == null || uid != viewModel.uid.value) {
                viewModel.uid.value = uid
            }

            // Any other action value, including 0, falls back to showing the track when one is
            // loaded and the object otherwise.
            if (action == MapAction.OBJECT.value) {
                log("  -> action: OBJECT")
                showObject()
            } else if (action == MapAction.UPDATE_OBJECT.value) {
                log("  -> action: UPDATE OBJECT")
                if (objectMarker != null) {
                    showObject()
                }
            } else if (action == MapAction.TRACK.value) {
                log("  -> action: TRACK")
                showTrack(true)
            } else if (action == MapAction.TRACK_WITHOUT_MARKUP.value) {
                log("  -> action: TRACK_WITHOUT_MARKUP")
                showTrack(false)
            } else {
                log("  action: unknown($action)")
                if (client.trackList.isNotEmpty()) {
                    log("  default action: show track")
                    showTrack(false)
                } else {
                    log("  default action: show object")
                    showObject()
                }
            }
        } catch (ex:Exception) {
            // Any exception ends the setup early; it is only logged, so the map stays as far as it
            // got.
            log("  -> X: ${ex.message}")
        }
    }

    override fun onResume() {
        log("resume")
        super.onResume()
        // map is lateinit, and this check avoids touching it before onCreateView has assigned it.
        if (::map.isInitialized) {
            map.onResume()
        }
    }

    override fun onPause() {
        log("pause")
        super.onPause()
        if (::map.isInitialized) {
            map.onPause()
        }
        // Drops a pending showObject retry so it cannot run while the fragment is paused.
        handler.removeCallbacks(showObjectTask)
    }

    /**
     * Both fields go back to null, so the next showObject starts again with a fresh marker and no
     * tail.
     */
    private fun clearObject() {
        log("clear object")
        if (objectMarker != null) {
            map.overlays.remove(objectMarker)
            objectMarker = null
        }
        if (objectTail != null) {
            map.overlays.remove(objectTail)
            objectTail = null
        }
        map.invalidate()
    }

    // kept as one instance so that it can be removed from the handler
    private val showObjectTask = Runnable { showObject(true) }

    /**
     * A non-repeated call made while the object list is still empty posts one retry after 1000 ms
     * with repeated set. The retry never posts another, so each call waits for the list at most
     * once. The object is found by currentUid; without coordinates nothing changes. The first
     * successful call creates the marker, the second creates the tail, and later calls extend the
     * tail.
     */
    private fun showObject(repeated:Boolean = false) {
        log("show object: ${currentUid}")

        if (currentUid != 0 && client.objectList.isEmpty() && !repeated) { // wait for object list
            log("i'll bee back")
            handler.postDelayed(showObjectTask, 1000)
            return
        }

        val objInfo = client.objectList.firstOrNull { it.uid == currentUid }
        log("  -> ${objInfo}")

        if (objInfo == null || !objInfo.hasLatLon()) {
            log("  x: no coordinates")
            return
        }

        if (objectMarker == null)  {
            objectMarker = Marker(map)
            map.overlays.add(objectMarker)
        }
        else if (objectTail == null) {
            objectTail = Polyline(map)
            objectTail?.let {
                it.isGeodesic = true
                // A non-empty trackColor is parsed by Color.parseColor; otherwise the theme colour
                // purple_500 is used.
                it.getOutlinePaint().color = if (objInfo.trackColor.isNotEmpty()) Color.parseColor(objInfo.trackColor) else resources.getColor(R.color.purple_500, context?.theme)
                it.getOutlinePaint().strokeWidth = 10.0f
                map.overlays.add(objectTail)
                it.addPoint(objectMarker!!.position)
            }
        }

        val pos = GeoPoint(objInfo.lastPoint.lat, objInfo.lastPoint.lon)
        pos.altitude = objInfo.lastPoint.alt
        // Recenters only when the new position is off screen, so a view the user panned is kept
        // while the object stays visible.
        if (!map.boundingBox.contains(pos)) {
            map.controller.setCenter(pos)
        }

        // marker icon
        val markerIcon = BitmapFactory.decodeResource(resources, R.drawable.marker_64) // get marker bitmap
        // The decoded resource is immutable, so a mutable ARGB copy is drawn on while markerIcon
        // stays as the plain background.
        val markerIconWithImage = markerIcon.copy(Bitmap.Config.ARGB_8888, true) // copy to be able to modify
        if (objInfo.imageBitmap != null) {
            if (objInfo.iconBitmap == null) {
                // cache bitamp for circle-shaped image
                objInfo.iconBitmap = Bitmap.createScaledBitmap(objInfo.imageBitmap!!, markerIcon.width, markerIcon.width, true)
                val circleCanvas = Canvas(objInfo.iconBitmap!!)
                val maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.marker_64_mask)
                val paint = Paint()
                // DST_IN keeps the image's pixels only where the mask is opaque, cutting the image
                // to the mask's shape. The result stays cached on objInfo for later calls.
                paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_IN))
                circleCanvas.drawBitmap(maskBitmap, 0f, 0f, paint)
            }
            val canvas = Canvas(markerIconWithImage) // put image into marker background
            val paint = Paint()
            // DST_OVER paints new pixels only beneath what is already there, so the image shows
            // only through the transparent parts of the marker background.
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_OVER))
            canvas.drawBitmap(objInfo.iconBitmap!!, 0f, 0f, paint) // draw image
            canvas.drawBitmap(markerIcon, 0f, 0f, paint) // draw back marker
        }

        objectMarker!!.position = pos
        // Horizontally centred with the anchor at the bottom edge, so the icon's lower tip sits on
        // the position.
        objectMarker!!.setAnchor(Marker.ANCHOR_CENTER, 1.0f)
        objectMarker!!.textLabelFontSize = 48
        objectMarker!!.setTitle(objInfo.name)
        // Battery and both timestamps come first. Then comes the parking duration, or the
        // coordinates, labelled with the source string when src > 0 and otherwise with GPS time,
        // accuracy and altitude. The place sensor value and the address are added only when they
        // are non-empty.
        var snippet = getString(R.string.track_point_base_template, objInfo.lastPoint.bat, objInfo.lastPoint.sysDt.toStringLocal(), objInfo.lastPoint.objDt.toStringLocal())
        if (objInfo.lastPoint.isParking) {
            snippet += getString(R.string.track_point_park_template, objInfo.lastPoint.parkDuration.toStringDuration())
        } else if (objInfo.lastPoint.hasLatLon) {
            snippet += if (objInfo.lastPoint.src > 0) {
                getString(R.string.track_point_coord_template, objInfo.lastPoint.getSrcString(), objInfo.lastPoint.lat.toRoundStr(6), objInfo.lastPoint.lon.toRoundStr(6))
            } else {
                getString(R.string.track_point_latlon_template, objInfo.lastPoint.gpsDt.toStringLocal(), objInfo.lastPoint.lat.toRoundStr(6), objInfo.lastPoint.lon.toRoundStr(6), objInfo.lastPoint.acc.toRoundStr(), objInfo.lastPoint.alt.toRoundStr())
            }
        }
        val sensor = objInfo.lastPoint.sensors.firstOrNull { it.sign == "place" }
        if (sensor != null && sensor.value.isNotEmpty()) {
            snippet += getString(R.string.object_place_template, sensor.value)
        }
        if (objInfo.address.isNotEmpty()) {
            snippet += getString(R.string.object_addr_template, objInfo.address)
        }

        objectMarker!!.snippet = snippet
        objectMarker!!.icon = BitmapDrawable(resources, markerIconWithImage)
        // A new info window is attached on every call, with its info and dump buttons hidden.
        objectMarker!!.setInfoWindow(MarkerInfoWindow(R.layout.marker_bubble, map))
        objectMarker!!.infoWindow.getView().findViewById<ImageView>(R.id.bubble_info_button)?.visibility = View.GONE
        objectMarker!!.infoWindow.getView().findViewById<ImageView>(R.id.bubble_dump_button)?.visibility = View.GONE

        // add tail point
        objectTail?.let {
            val lastPoint = it.actualPoints.lastOrNull()
            // Adds a tail point only when the object has moved more than 10 m from the last one.
            // An update 6 m away moves the marker but leaves the tail unchanged.
            if (lastPoint == null || lastPoint.distanceToAsDouble(pos) > 10) {  // 10 meters
                it.addPoint(pos)
            }
        }

        map.invalidate()
    }

    private fun clearTrack() {
        trackOverlay?.let {
            log("clear track: ${it.size}")
            // Nulling the field makes a second call do nothing.
            map.overlays.removeAll(it)
            trackOverlay = null
        }
    }

    private fun showTrack(markup: Boolean) {
        clearTrack()

        log("show track: markup=$markup")

        if (client.trackList.isEmpty()) {
            log("  -> no track")
            return
        }

        val objInfo = client.objectList.firstOrNull { it.uid == currentUid }

        // Keeps points that have coordinates and either a source above 0, or source 0 with a GPS
        // time after the epoch.
        val trackInfo = TrackInfo(client.trackList.filter { it.hasLatLon && ((it.src == 0 && it.gpsDt.time > 0) || it.src > 0) })
        if (markup) {
            // markParking runs before updateInfo, so the summary is computed over the points after
            // parking has been marked.
            trackInfo.markParking()
        }
        trackInfo.updateInfo()

        val trackLine = Polyline(map)
        trackLine.setGeodesic(true)
        // The object's trackColor is used when it is set; otherwise the theme colour teal_700.
        trackLine.getOutlinePaint().setColor(if (objInfo != null && objInfo.trackColor.isNotEmpty()) Color.parseColor(objInfo.trackColor) else resources.getColor(R.color.teal_700, context?.theme))
        trackLine.getOutlinePaint().strokeWidth = 15.0f
        trackLine.title = resources.getString(R.string.track_info_title)
        trackLine.snippet = resources.getString(R.string.track_info_template, trackInfo.info.pointsCount, trackInfo.info.objTime.duration.toStringDuration(), trackInfo.info.distance.toRoundStr(),
                trackInfo.info.centerPoint.lat.toRoundStr(6), trackInfo.info.centerPoint.lon.toRoundStr(6),
                trackInfo.info.bounds.width.toRoundStr(), trackInfo.info.bounds.height.toRoundStr())
        trackLine.setInfoWindow(BasicInfoWindow(R.layout.marker_bubble, map))  // use basic info window
        trackLine.infoWindow.getView().findViewById<ImageButton>(R.id.bubble_info_button)?.let {
            it.visibility = View.VISIBLE
            // Closes the bubble before leaving for the track info screen.
            it.setOnClickListener {
                trackLine.infoWindow.close()
                navController.navigate(R.id.nav_track_info)
            }
        }

        // The list starts with the line alone, so a count of 1 inside the loop means no point
        // marker exists yet and the current point is the first.
        var addedOverlays:MutableList<Overlay> = mutableListOf(trackLine)
        var wasParking = false
        for (point in trackInfo.points) {
            // A parking point is drawn only when the previous drawn point was not parking.
            // wasParking changes only for drawn points, so the point kinds parking, parking,
            // moving, parking draw the first, third and fourth.
            if (point.hasLatLon && (!wasParking || !point.isParking)) {
                val geoPoint = GeoPoint(point.lat, point.lon)
                trackLine.addPoint(geoPoint)

                // point marker
                val curPoint = Marker(map)
                curPoint.setPosition(geoPoint)
                curPoint.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                // point icon
                curPoint.icon = ResourcesCompat.getDrawable(resources, if (addedOverlays.count() == 1) { // first point
                                                if (point.isParking) R.drawable.track_point_green_parking else R.drawable.track_point_green_flag
                                            } else {
                                                if (point.isParking) {
                                                    R.drawable.track_point_parking
                                                } else {
                                                    // 45° sectors centred on multiples of 45 choose an
                                                    // arrow, with the highlight variant when osmId is
                                                    // set. Since the first matching range wins, a
                                                    // boundary such as 22.5 takes the earlier sector.
                                                    // Angles outside 0..360 get a plain dot, blue or
                                                    // navy when src > 0.
                                                    when (point.angle) {
                                                        in 0.0..22.5 -> if (point.osmId.isNotEmpty()) R.drawable.track_point_0_hightlight else R.drawable.track_point_0
                                                        in 22.5..67.5 -> if (point.osmId.isEmpty()) R.drawable.track_point_45 else R.drawable.track_point_45_highlight
                                                        in 67.5..112.5 -> if (point.osmId.isEmpty()) R.drawable.track_point_90 else R.drawable.track_point_90_highlight
                                                        in 112.5..157.5 -> if (point.osmId.isEmpty()) R.drawable.track_point_135 else R.drawable.track_point_135_highlight
                                                        in 157.5..202.5 -> if (point.osmId.isEmpty()) R.drawable.track_point_180 else R.drawable.track_point_180_highlight
                                                        in 202.5..247.5 -> if (point.osmId.isEmpty()) R.drawable.track_point_225 else R.drawable.track_point_225_highlight
                                                        in 247.5..292.5 -> if (point.osmId.isEmpty()) R.drawable.track_point_270 else R.drawable.track_point_270_highlight
                                                        in 292.5..337.5 -> if (point.osmId.isEmpty()) R.drawable.track_point_315 else R.drawable.track_point_315_highlight
                                                        in 337.5..360.0 -> if (point.osmId.isEmpty()) R.drawable.track_point_0 else R.drawable.track_point_0_hightlight
                                                        else ->
                                                            if ((point.osmId.isNotEmpty())) {
                                                                if (point.src > 0) R.drawable.track_point_blue else R.drawable.track_point_clean_highlight
                                                            }
                                                            else {
                                                                if (point.src > 0) R.drawable.track_point_navy else R.drawable.track_point_clean
                                                            }
                                                    }
                                                }
                                            }, context?.theme)
                // point info
                curPoint.title = getString(R.string.track_point_title)
                var snippet = getString(R.string.track_point_base_template, point.bat, point.sysDt.toStringLocal(), point.objDt.toStringLocal())
                if (point.isParking) {
                    snippet += getString(R.string.track_point_park_template, point.parkDuration.toStringDuration())
                } else {
                    if (point.hasLatLon) {
                        if (point.src > 0) {
                            snippet += getString(R.string.track_point_coord_template, point.getSrcString(), point.lat.toRoundStr(6), point.lon.toRoundStr(6))
                        } else {
                            snippet += getString(R.string.track_point_latlon_template, point.gpsDt.toStringLocal(), point.lat.toRoundStr(6), point.lon.toRoundStr(6), point.acc.toRoundStr(), point.alt.toRoundStr())
                        }
                    }
                    if (point.hasSpeed) {
                        snippet += getString(R.string.track_point_speed_template, point.speed.toRoundStr(), point.angle.toRoundStr())
                    }
                }
                if (point.osmId.isNotEmpty()) {
                    // Looks up the address text for this point's osmId.
                    snippet += getString(R.string.track_point_address_template, addressCache.get(point.osmId))
                }
                point.sensors.firstOrNull { it.sign == "place" }?.let {
                    snippet += getString(R.string.track_point_place_template, it.value)
                }

                // Trimming removes whitespace the templates leave at the start or end.
                curPoint.snippet = snippet.trim()
                curPoint.setInfoWindow(MarkerInfoWindow(R.layout.marker_bubble, map))
                addedOverlays.add(curPoint)
                wasParking = point.isParking
            }
        }

        // change last flag icon
        if (addedOverlays.count() > 1) {
            val lastPOI = addedOverlays.last() as Marker
            lastPOI.icon = ResourcesCompat.getDrawable(resources, if (trackInfo.points.last().isParking) R.drawable.track_point_red_parking else R.drawable.track_point_red_flag, ctx.theme)
        }

        // Recorded before adding, so the next clearTrack or clear button removes this exact set,
        // even when no point was drawn.
        trackOverlay = addedOverlays

        map.overlays.addAll(addedOverlays)

        // With no drawn points, the user is told so and the map shows the object's own position
        // instead, if it has one.
        if (trackLine.actualPoints.isEmpty()) {
            log("  x: track has no points")
            snack(R.string.track_has_no_points)

            objInfo?.let {
                if (it.hasLatLon()) {
                    showObject()
                }
            }

            return
        }

        // Posted to the map's queue, so the framing runs after the current setup. A track at least
        // 10 m wide and high is fitted with a 30% margin (scale 1.3). Smaller tracks, such as one
        // 500 m wide and 5 m high, are centred at zoom 16 instead.
        map.post {
            if (trackInfo.info.bounds.width > 10.0f && trackInfo.info.bounds.height > 10.0f) { // meters
                val normalized = BoundingBox(trackInfo.info.bounds.northEast.lat, trackInfo.info.bounds.northEast.lon, trackInfo.info.bounds.southWest.lat, trackInfo.info.bounds.southWest.lon)
                map.zoomToBoundingBox(normalized.increaseByScale(1.3f), false)
            } else {
                val centreMap = GeoPoint(trackInfo.info.bounds.centerPoint.lat, trackInfo.info.bounds.centerPoint.lon) // center the map on the track
                map.controller.setCenter(centreMap)
                map.controller.setZoom(16.0)
            }
        }
    }
}
