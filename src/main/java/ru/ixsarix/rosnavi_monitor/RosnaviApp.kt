package ru.ixsarix.rosnavi_monitor

import android.app.Application
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import ru.ixsarix.lib.AddressCache
import ru.ixsarix.lib.ExceptionHandler
import ru.ixsarix.lib.Logger
import java.io.File

/**
 * The application: builds the shared logger, crash handler, folders, address cache, preferences
 * and API client once, and serves them statically. Callers use both `RosnaviApp.logger` and
 * `RosnaviApp.getLogger()` (the same for client and addressCache), so those properties keep other
 * JVM getter names.
 */
class RosnaviApp : Application() {

    companion object {
        const val appTag = "Rosnavi"

        lateinit var app: RosnaviApp
            private set

        @get:JvmName("loggerField")
        lateinit var logger: Logger
            private set
        @get:JvmName("clientField")
        lateinit var client: RosnaviClient
            private set
        @get:JvmName("addressCacheField")
        lateinit var addressCache: AddressCache
            private set

        lateinit var crashDir: File
            private set
        lateinit var photoDir: File
            private set
        lateinit var trackDir: File
            private set
        private lateinit var respDir: File
        private lateinit var preferences: SharedPreferences

        fun getLogger(): Logger = logger
        fun getClient(): RosnaviClient = client
        fun getAddressCache(): AddressCache = addressCache
        fun getPreferences(): SharedPreferences = preferences
        fun getRespDir(): File = respDir
        fun isDebug(): Boolean = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        // The logger comes first: every AppLogger reads it.
        crashDir = File(filesDir, "crash")
        logger = Logger(File(filesDir, "log"), crashDir)
        // Built before it is installed, so it chains to the previous handler.
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler(logger))
        // All folders lie under res/xml/provider_paths.xml.
        photoDir = File(filesDir, "photos").apply { mkdirs() }
        respDir = File(cacheDir, "resp").apply { mkdirs() }
        trackDir = File(cacheDir, "tracks").apply { mkdirs() }
        addressCache = AddressCache(filesDir, "address_cache.json", logger)
        addressCache.load()
        preferences = getSharedPreferences(packageName + "_preferences", MODE_PRIVATE)
        client = RosnaviClient(preferences, photoDir)
    }
}
