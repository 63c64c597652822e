package ru.ixsarix.rosnavi_monitor.utils

import android.content.Context
import org.osmdroid.config.Configuration
import org.osmdroid.views.MapView
import ru.ixsarix.lib.isDarkThemeOn
import ru.ixsarix.rosnavi_monitor.RosnaviConfig
import java.io.File

object OsmUtils {
    /**
     * Sets up osmdroid (user agent, tile cache under the app's cache folder), multi-touch, and the
     * dark tile filter in a dark theme. Zoom and centre are left to the caller.
     */
    fun initMap(context: Context, map: MapView): MapView {
        Configuration.getInstance().apply {
            load(context, context.getSharedPreferences("osmdroid", Context.MODE_PRIVATE))
            userAgentValue = context.packageName
            osmdroidBasePath = File(context.cacheDir, "osmdroid")
            osmdroidTileCache = File(osmdroidBasePath, "tiles")
        }
        map.setMultiTouchControls(true)
        if (isDarkThemeOn(context))
            map.overlayManager.tilesOverlay.setColorFilter(RosnaviConfig.DARK_MAP_FILTER)
        return map
    }
}
