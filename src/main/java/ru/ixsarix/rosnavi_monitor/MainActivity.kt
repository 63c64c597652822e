/*
 * Hosts the app's navigation graph and drawer, keeps the server's object list fresh, and turns
 * toolbar and drawer choices into client requests and screen changes. On each resume it deals with
 * leftover crash files, checks the login state and, when logged in, refreshes objects and starts a
 * 60 s refresh timer. refreshObjects passes the uids that changed to the view model of whichever
 * destination is showing, and may start a 1 s photo poll that stops itself once no image is
 * pending. The config, places and filters menus share one flow: find the last matching "get ..."
 * command, offer to send one, report how long an answer has been pending, or download the response
 * and open an editor contract. The editor's result comes back as a "set ..." command. onPause
 * cancels both timers and saves the address cache, so the timers live only while the activity is
 * resumed.
 */
package ru.ixsarix.rosnavi_monitor

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.activity.viewModels
import androidx.core.view.GravityCompat
import androidx.lifecycle.Lifecycle
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.util.Date
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import ru.ixsarix.lib.toStringFmt
import ru.ixsarix.lib.urlDecode
import ru.ixsarix.lib.urlEncode
import ru.ixsarix.rosnavi_monitor.MapFragment.MapAction
import ru.ixsarix.rosnavi_monitor.data.CommandInfo
import ru.ixsarix.rosnavi_monitor.data.ObjectInfo
import ru.ixsarix.rosnavi_monitor.databinding.ActivityMainBinding
import ru.ixsarix.rosnavi_monitor.ui.config.ConfigContract
import ru.ixsarix.rosnavi_monitor.ui.filters.FiltersContract
import ru.ixsarix.rosnavi_monitor.ui.login.LoginActivity
import ru.ixsarix.rosnavi_monitor.ui.places.PlacesContract
import ru.ixsarix.rosnavi_monitor.ui.traps.TrapsActivity
import ru.ixsarix.rosnavi_monitor.ui.user.UserActivity
import ru.ixsarix.rosnavi_monitor.ui.zones.ZonesActivity
import ru.ixsarix.rosnavi_monitor.utils.makeChooserIntent

/**
 * Implements both dialog listeners, so TrackDialogFragment reports the chosen period through
 * onTrackDialogResult and ObjectInfoDialogFragment reports edited fields through
 * onObjectInfoDialogResult.
 */
class MainActivity : BasicActivity("Main"),
    TrackDialogFragment.ResultListener,
    ObjectInfoDialogFragment.ResultListener {

    private lateinit var binding: ActivityMainBinding
    private lateinit var appBarConfiguration: AppBarConfiguration

    /**
     * The drawer header views are bound in onCreate and filled in onResume. They are lateinit, so
     * nothing may touch them before onCreate has run.
     */
    private lateinit var hdrLogo: ImageView
    private lateinit var hdrUserName: TextView
    private lateinit var hdrUserInfo: TextView

    /**
     * Created in each onResume while logged in, and cancelled and nulled in onPause. At most one
     * refresh timer therefore runs, and only while the activity is resumed.
     */
    private var refreshTimer: Timer? = null

    /**
     * The folder that command responses are downloaded into. It is created on first use by
     * configObject, editPlaces or editFilters, just before client.setResponseDir is called.
     */
    private val respDir = RosnaviApp.getRespDir()
    /**
     * Filled by refreshAddressCache after a track loads. onPause writes it out only when its
     * modified flag is set.
     */
    private val addressCache = RosnaviApp.getAddressCache()

    /**
     * Set once the user chooses to send crash files. From then on, onResume deletes any remaining
     * crash files after 10 s instead of asking again. The flag belongs to this activity instance
     * only.
     */
    private var crashSent: Boolean = false
    /**
     * One-shot switch. The first successful refresh that finds an empty object list clears it and
     * opens CreateObjectActivity, so later empty refreshes do not open that screen again.
     */
    private var autoCreateObject = true

    /**
     * The 1 s image poll. It is started by refreshObjects, cancelled by refreshObjectPhotos when
     * nothing is pending, and cancelled again in onPause.
     */
    private var photoTimer: Timer? = null

    /**
     * Each view model is scoped to this activity. This class talks to the screens only by writing
     * their LiveData (uid, updatedUids, refresh, refreshObjects) or by calling doAction and
     * menuSelect.
     */
    private val mainViewModel: MainViewModel by viewModels()
    private val objListViewModel: ObjListViewModel by viewModels()
    private val objInfoViewModel: ObjInfoViewModel by viewModels()
    private val objCmdViewModel: ObjCmdViewModel by viewModels()
    private val mapViewModel: MapViewModel by viewModels()
    private val trackInfoViewModel: TrackInfoViewModel by viewModels()

    /**
     * The result code is ignored. Whatever the login screen returns, the list view model's
     * refreshObjects flag is set to 1. The next onResume then checks the login state again.
     */
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        log("login result: $result")
        objListViewModel.refreshObjects.value = 1
    }

    /**
     * A missing extra counts as -1. The object list is reloaded only when at least one object was
     * reported as created or updated.
     */
    private val createObjectLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val created = result.data?.getIntExtra("created", -1) ?: -1
            val updated = result.data?.getIntExtra("updated", -1) ?: -1
            log("create object result: OK created=$created updated=$updated")
            if (created > 0 || updated > 0) {
                refreshObjects("create/update")
            }
        } else {
            log("create object result: ${result.resultCode}")
        }
    }

    /**
     * Receives the settings the config editor changed and sends them to the device as one command.
     * Each pair except is_watch is added as " key=encodedValue". For example, {"period" to "30",
     * "is_watch" to "1"} sends "set config period=30".
     */
    private val configResult = registerForActivityResult(ConfigContract()) { upd ->
        log("config result: $upd")
        // A null or empty map means the editor changed nothing, so no command is sent.
        if (upd != null && upd.isNotEmpty()) {
            val uid = currentUid
            // currentUid falls back to 0 when no object is selected. Every command path checks for
            // it before calling the client.
            if (uid == 0) {
                log("  -> zero uid")
            } else {
                val cmd = StringBuilder()
                for ((key, value) in upd) {
                    if (key == "is_watch") continue
                    cmd.append(" ${key}=${value.urlEncode()}")
                }
                // The builder can be empty even when upd was not, because is_watch is the only key
                // left out.
                if (cmd.isNotEmpty()) {
                    val s = "set config$cmd"
                    log("  -> $s")
                    client.sendCommand(uid, s) { code, msg ->
                        log("  -> $code $msg")
                    }
                } else {
                    log("  -> nothing updates")
                }
            }
        }
    }

    /**
     * Rules are URL-encoded and added in order, with no key names. A non-null but empty list still
     * sends the bare command "set places".
     */
    private val placesResult = registerForActivityResult(PlacesContract()) { rules ->
        log("places result: ${rules?.size}")
        if (rules != null) {
            val uid = currentUid
            if (uid == 0) {
                log("  -> zero uid")
            } else {
                val cmd = StringBuilder("set places")
                for (rule in rules) {
                    log("  $rule")
                    cmd.append(" ${rule.urlEncode()}")
                }
                log("  -> $cmd")
                client.sendCommand(uid, cmd.toString()) { code, msg ->
                    log("  -> $code $msg")
                }
            }
        } else {
            log("  -> nothing updates")
        }
    }

    /**
     * Each rule gets a key taken from its position in the list. For two rules r0 and r1 the
     * command becomes "set filters filter0=<r0> filter1=<r1>".
     */
    private val filtersResult = registerForActivityResult(FiltersContract()) { rules ->
        log("filters result: ${rules?.size}")
        if (rules != null) {
            val uid = currentUid
            if (uid == 0) {
                log("  -> zero uid")
            } else {
                val cmd = StringBuilder("set filters")
                for ((i, rule) in rules.withIndex()) {
                    log("  $i: $rule")
                    cmd.append(" filter$i=${rule.urlEncode()}")
                }
                log("  -> $cmd")
                client.sendCommand(uid, cmd.toString()) { code, msg ->
                    log("  -> $code $msg")
                }
            }
        } else {
            log("  -> nothing updates")
        }
    }

    /**
     * Time of the last refresh answered with 200 or 204. It stays 0 until then, so the age check
     * in onResume always passes on the first resume.
     */
    private var lastRefreshObjectsTime = 0L

    /**
     * Measured on the wall clock, so a change of the device clock shifts the age too.
     */
    private fun getLastRefreshObjectsAge(): Duration = (System.currentTimeMillis() - lastRefreshObjectsTime).milliseconds

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        log("create")
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        getNavController(binding.navHostFragment.id)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        // nav_login and nav_obj_list are top-level destinations. On them the toolbar shows the
        // drawer button instead of an up arrow.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_login, R.id.nav_obj_list
            ), binding.drawerLayout
        )
        setupActionBarWithNavController(navController, appBarConfiguration)
        binding.navView.setupWithNavController(navController)

        // This replaces the item listener that setupWithNavController installed. Drawer clicks
        // therefore go through onDrawerClick, whose else branch does the navigation by hand.
        binding.navView.setNavigationItemSelectedListener { item: MenuItem ->
            onDrawerClick(item)
        }

        val hdr = binding.navView.getHeaderView(0)
        hdrLogo = hdr.findViewById(R.id.logo)
        hdrUserName = hdr.findViewById(R.id.user_name)
        hdrUserInfo = hdr.findViewById(R.id.user_info)

        // The logo, the user name and the info line all lead to the same handler.
        hdrLogo.setOnClickListener { onLogoClick() }
        hdrUserName.setOnClickListener { onLogoClick() }
        hdrUserInfo.setOnClickListener { onLogoClick() }

        // An empty title is ignored, so the toolbar keeps the title it showed before.
        mainViewModel.title.observe(this) { title: String ->
            if (title.isNotEmpty()) {
                binding.toolbar.title = title
            }
        }

        // Any value other than 0, null included, starts a refresh. The value is reset to 0 first,
        // so the same value delivered again to a new observer does not refresh twice.
        mainViewModel.refreshObjects.observe(this) { refresh: Int? ->
            log("refresh objects: $refresh")
            if (refresh != 0) {
                mainViewModel.refreshObjects.value = 0
                refreshObjects(
                    "from obj list"
                )
            }
        }

        // If the graph left no valid current destination, the object list is opened by hand.
        if (navController.currentDestination == null || navController.currentDestination!!.id == 0) {
            navController.navigate(R.id.nav_obj_list)
        }

        // On the list screen, raise the same refresh flag that the login result sets.
        if (navController.currentDestination?.id == R.id.nav_obj_list) {
            objListViewModel.refreshObjects.value = 1
        }

        // Back never pops the stack here. processBackAction either finishes the activity from the
        // list or jumps to the list from any other destination.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    processBackAction("back")
                }
            }
        )
    }

    override fun onResume() {
        log("resume")
        super.onResume()

        // listFiles returns null when the crash folder is missing or cannot be read. Both that and
        // an empty folder skip the prompt.
        val crashFiles = RosnaviApp.crashDir.listFiles()
        if (crashFiles != null && crashFiles.isNotEmpty()) {
            if (crashSent) {
                // The user already chose to send these files during this activity's life, so they
                // are removed after 10 s without asking.
                deleteCrashFiles(crashFiles, 10000) // delay for 10 sec
            } else {
                log("prompt for send crash files")
                AlertDialog.Builder(this, R.style.AlertDialog_Theme)
                    .setIcon(R.drawable.icon_error)
                    .setTitle(R.string.crash_title)
                    .setMessage(R.string.crash_message)
                    .setNegativeButton(R.string.no) { _, _ ->
                        deleteCrashFiles(crashFiles)
                    }
                    .setPositiveButton(R.string.yes) { _, _ ->
                        val subject = getString(R.string.crash_title)
                        val text = getString(R.string.crash_title)
                        val chooserIntent = makeChooserIntent(
                            subject, text, arrayOf(getString(R.string.send_email)), arrayListOf(getString(R.string.send_text, "1.1.12.005")), crashFiles
                        )
                        startActivity(
                            Intent.createChooser(chooserIntent, resources.getString(R.string.send_chooser_title))
                        )
                        crashSent = true
                    }
                    .show()
            }
        }

        // Only one of the two drawer entries, login or logout, is visible at a time, chosen by the
        // current login state.
        val loggedIn = client.isLoggedIn()
        binding.navView.menu.findItem(R.id.nav_login)?.isVisible = !loggedIn
        binding.navView.menu.findItem(R.id.nav_logout)?.isVisible = loggedIn
        if (loggedIn) {
            log("logged in")
            hdrUserName.text = client.userInfo?.userName
            hdrUserInfo.text = resources.getString(R.string.nav_user_age, client.userInfo?.updAgeDays)

            // Refreshes at once only when the last success is more than 60 s old. After a 20 s
            // pause, for example, the data is left as is until the timer fires.
            if (getLastRefreshObjectsAge() > 60.seconds) {
                refreshObjects(
                    "resume"
                )
            }

            // A non-daemon timer whose first run comes 60 s after resume and then every 60 s. Its
            // task runs on the timer's thread, so refreshObjects starts there and moves its UI
            // work onto the main thread through runOnUiThread.
            val timer = fixedRateTimer("refresh", false, 60000, 60000) {
                refreshObjects("timer")
            }
            refreshTimer = timer
        } else {
            // While logged out, every resume opens the login screen again. loginLauncher then asks
            // for a refresh when the user returns.
            loginLauncher.launch(
                Intent(this, LoginActivity::class.java)
            )
            hdrUserName.text = resources.getString(R.string.login_first)
            hdrUserInfo.text = ""
        }
    }

    override fun onPause() {
        log("pause")
        super.onPause()

        // Both timers are stopped so no requests are made while paused. The photo poll starts
        // again only after the next successful refresh.
        refreshTimer?.cancel()
        refreshTimer = null

        photoTimer?.cancel()
        photoTimer = null

        if (addressCache.modified) {
            addressCache.save()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.objects_menu, menu)
        return true
    }

    /**
     * The object selected on the list, or 0 when none is selected.
     */
    private val currentUid: Int
        get() = objListViewModel.currentUid.value ?: 0

    /**
     * The sensors flag is sent as 1 or 0. On code 200 two tasks are posted: the address lookup
     * after 10 ms, then the display after 500 ms. TrackDialogAction.Info opens the track info
     * screen and every other action shows the track on the map.
     */
    override fun onTrackDialogResult(
        action: TrackDialogAction,
        date1: Date,
        date2: Date,
        markup: Boolean,
        sensors: Boolean,
    ) {
        log("track dialog result: ${date1.toStringFmt()} .. ${date2.toStringFmt()} markup=$markup")
        val uid = currentUid
        // Unlike the other paths, this one also refuses negative uids, because it tests for values
        // greater than 0.
        if (uid > 0) {
            log("  -> $uid")
            log("request track: ${date1.toStringFmt()} .. ${date2.toStringFmt()}")
            client.getTrack(uid, date1, date2, if (sensors) 1 else 0) { code, message, count ->
                log("  -> $code $message $count")
                runOnUiThread {
                    if (code == 200) {
                        handler.postDelayed({ refreshAddressCache() }, 10)
                        handler.postDelayed({
                            when (action) {
                                TrackDialogAction.Info -> {
                                    infoTrack()
                                }
                                else -> {
                                    showTrack(markup)
                                }
                            }
                        }, 500)
                    } else {
                        // Any code other than 200, an empty answer included, ends in the same "no
                        // track data" message.
                        snack(R.string.object_no_track_data)
                    }
                }
            }
        } else {
            log("  -> empty id")
        }
    }

    /**
     * The loaded track counts for the selected object only if its first point carries that uid.
     * Otherwise the user is told there is no data. The map is opened when it is not already
     * showing, and the action then chooses drawing with or without markup.
     */
    private fun showTrack(markup: Boolean) {
        val uid = currentUid
        if (uid == 0) {
            snack(R.string.object_uid_need)
        } else {
            if (client.trackList.isEmpty() || client.trackList.firstOrNull()?.objId != uid) {
                snack(R.string.object_no_track_data)
            } else {
                if (navController.currentDestination?.id != R.id.nav_map) {
                    navController.navigate(R.id.nav_map)
                }
                mapViewModel.doAction(
                    if (markup) MapAction.TRACK else MapAction.TRACK_WITHOUT_MARKUP,
                    uid,
                )
            }
        }
    }

    /**
     * Sets the uid before switching screens. If the track info screen is already showing, its
     * refresh flag is raised instead of navigating again.
     */
    private fun infoTrack() {
        val uid = currentUid
        if (uid == 0) {
            snack(R.string.object_uid_need)
        } else {
            if (client.trackList.isEmpty() || client.trackList.firstOrNull()?.objId != uid) {
                snack(R.string.object_no_track_data)
            } else {
                trackInfoViewModel.uid.value = uid
                // Navigating to the destination that is already showing would stack a second copy,
                // so the existing screen is refreshed instead.
                if (navController.currentDestination?.id == R.id.nav_track_info) {
                    trackInfoViewModel.refresh.value = 1
                } else {
                    navController.navigate(R.id.nav_track_info)
                }
            }
        }
    }

    /**
     * Gathers the osmIds of track points that have none cached and looks them all up in a single
     * request. Points with an empty osmId are skipped. Results go into the cache, which onPause
     * saves. On failure only the code is logged and the cache is left unchanged.
     */
    private fun refreshAddressCache() {
        log("refresh address cache ...")
        val ids = mutableListOf<String>()
        for (track in client.trackList) {
            if (track.osmId.isNotEmpty() && addressCache.get(track.osmId) == null) {
                ids.add(track.osmId)
            }
        }
        if (ids.isNotEmpty()) {
            log("  -> lookup for ${ids.size} osm_ids")
            client.osmLookup(ids) { code, msg, results ->
                if (code == 200 && results != null) {
                    for ((id, address) in results) {
                        addressCache.set(id, address)
                        log("  $id -> $address")
                    }
                } else {
                    log("  -> $code $msg")
                }
            }
        } else {
            log("  -> nothing")
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Lets the navigation controller handle up first, using the same top-level set as the
        // toolbar, and falls back to the default behaviour.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * Deletion is posted to the handler after delayMs (1 s by default, 10 s from onResume) rather
     * than run at once. Each file's delete result is logged, and a failed delete leaves that file
     * for the next resume.
     */
    private fun deleteCrashFiles(crashFiles: Array<File>, delayMs: Long = 1000) {
        handler.postDelayed({
            log("delete crash files ...")
            for (file in crashFiles) {
                val deleted = file.delete()
                log("  $file -> $deleted")
            }
        }, delayMs
        )
    }

    /**
     * Only codes 200 and 204 count as success. 406 ends a session: it logs the client out and opens
     * the login screen (logged out, onResume has opened it already).
     * Other codes leave the screens unchanged and keep the previous refresh time.
     */
    private fun refreshObjects(
        src: String,
    ) {
        log("refresh objects [$src] ...")
        client.getObjects { code, msg, changedUids ->
            log("  -> $code $msg $changedUids")
            // 204 counts as success as well. Both codes update the refresh time and the current
            // screen.
            if (code == 200 || code == 204) {
                runOnUiThread {
                    lastRefreshObjectsTime = System.currentTimeMillis()
                    // The automatic create screen takes the place of the screen update for that
                    // one refresh. Clearing the flag first makes sure it opens only once.
                    if (autoCreateObject && client.objectList.isEmpty()) {
                        autoCreateObject = false
                        createObject()
                    } else when (navController.currentDestination?.id) {
                        R.id.nav_obj_list -> {
                            // The list screen gets the changed uids exactly as the client returned
                            // them, even when the list is empty.
                            objListViewModel.updatedUids.value = changedUids
                        }
                        R.id.nav_obj_info -> {
                            // The info screen treats an empty changed list as "anything may have
                            // changed" and reloads. It also reloads when its own uid is in the
                            // list.
                            if (changedUids.isEmpty() || changedUids.contains(objInfoViewModel.uid.value)) {
                                objInfoViewModel.updateUid()
                            }
                        }
                        R.id.nav_map -> {
                            // The map updates only when its object is among the changed uids. An
                            // empty list leaves it untouched.
                            if (changedUids.contains(mapViewModel.uid.value)) {
                                mapViewModel.doAction(MapAction.UPDATE_OBJECT)
                            }
                        }
                        else -> {}
                    }
                    // Starts the 1 s photo poll only if none is running and the activity is resumed
                    // (onPause stops it; a refresh after resume starts it again), first tick without
                    // delay. refreshObjectPhotos cancels it once no object is waiting for an image.
                    if (photoTimer == null && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        log("start photo timer")
                        photoTimer = fixedRateTimer("photos", false, 0, 1000) {
                            refreshObjectPhotos()
                        }
                    }
                }
            } else if (code == 406 && client.isLoggedIn()) {
                client.logout()
                loginLauncher.launch(Intent(this, LoginActivity::class.java))
            }
        }
    }

    /**
     * Reloads one object after an edit, restore or mark. Only the list and info screens are told.
     * The list gets a single-item uid list, and the info screen reloads only if it shows this uid.
     */
    private fun refreshObject(uid: Int) {
        log("refresh object [$uid] ...")
        client.getObject(uid) { code, msg ->
            log("  [refresh object] -> $code $msg")
            if (code == 200) {
                runOnUiThread {
                    when (navController.currentDestination?.id) {
                        R.id.nav_obj_list -> {
                            objListViewModel.updatedUids.value = listOf(uid)
                        }
                        R.id.nav_obj_info -> {
                            if (objInfoViewModel.uid.value == uid) {
                                objInfoViewModel.updateUid() // refresh info view
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Asks for the image of every object that has one but no local file yet, on each call. An
     * image still pending is therefore requested again on the next tick. The return value is the
     * uid of the last pending object, or 0 when none is pending. For example, with object 5
     * pending and object 9 already loaded, it requests image 5, returns 5 and the poll keeps
     * running.
     */
    fun refreshObjectPhotos(): Int {
        var waitingUid = 0
        for (obj in client.objectList) {
            if (obj.hasImage && obj.imageFile == null) {
                waitingUid = obj.uid
                client.getImage(obj) { code, _ ->
                    if (code == 200) {
                        runOnUiThread {
                            objListViewModel.updatedUids.value = listOf(obj.uid)
                        }
                    }
                }
            }
        }
        // Once no object is pending, the poll ends itself. refreshObjects can start it again
        // later.
        if (waitingUid == 0 && photoTimer != null) {
            log("stop photo timer")
            photoTimer?.cancel()
            photoTimer = null
        }
        return waitingUid
    }

    private fun createObject() {
        log("launch create object")
        createObjectLauncher.launch(
            Intent(this, CreateObjectActivity::class.java)
        )
    }

    /**
     * Deletion has two stages. An object not yet marked is marked with is_deleted=1. A marked
     * object can be restored with is_deleted=0 or removed for good. All three requests share one
     * result handler.
     */
    private fun deleteObject(uid: Int) {
        log("delete object [$uid]")
        val info = client.objectList.find { it.uid == uid }
        if (info == null) {
            log("  -> object not found")
            snack(R.string.object_not_found)
        } else {
            // Any code from 200 to 204 counts as success. 204 sends an empty updatedUids list and
            // 200 reloads the object. Codes 201 to 203 show success but change no screen.
            val handler = { code: Int, msg: String ->
                runOnUiThread {
                    if (code in 200..204) {
                        snack(R.string.success)
                        when (code) {
                            204 -> objListViewModel.updatedUids.value = listOf()
                            200 -> refreshObject(uid)
                            else -> {}
                        }
                    } else {
                        val error = getString(R.string.error_code_msg, code, msg)
                        snack(error)
                    }
                }
            }
            // In this dialog the positive button only closes it. Restore sits on the negative
            // button and permanent deletion on the neutral one.
            if (info.deleted) {
                AlertDialog.Builder(this, R.style.AlertDialog_Theme)
                    .setIcon(R.drawable.recycle_bin_64)
                    .setTitle(R.string.delete_object_title)
                    .setMessage(
                        resources.getString(R.string.delete_object_already_marked, info.name)
                    )
                    .setPositiveButton(R.string.cancel) { _, _ -> }
                    .setNegativeButton(R.string.delete_object_restore) { _, _ ->
                        client.updateObject(uid, mapOf("is_deleted" to "0"), handler)
                    }
                    .setNeutralButton(R.string.delete_object_permanently) { _, _ ->
                        client.deleteObject(uid, handler)
                    }.show()
            } else {
                AlertDialog.Builder(this, R.style.AlertDialog_Theme)
                    .setIcon(R.drawable.recycle_bin_64)
                    .setTitle(R.string.delete_object_title)
                    .setMessage(
                        resources.getString(R.string.delete_object_prompt, info.name)
                    )
                    .setNegativeButton(R.string.no) { _, _ -> }
                    .setPositiveButton(R.string.yes) { _, _ ->
                        client.updateObject(uid, mapOf("is_deleted" to "1"), handler)
                    }.show()
            }
        }
    }

    private fun editObject(uid: Int) {
        log("edit object [$uid]")
        val obj = client.objectList.find { it.uid == uid }
        // An uid not found in the local list does nothing, without any message.
        if (obj != null) {
            ObjectInfoDialogFragment.newInstance(
                0,
                resources.getString(R.string.edit_object_title),
                obj.uid,
            ).show(supportFragmentManager, "ObjectInfoDialogFragment")
        }
    }

    private fun photoObject(uid: Int) {
        val intent = Intent(this, PhotoActivity::class.java)
        intent.putExtra("object_uid", uid)
        startActivity(intent)
    }

    /**
     * An empty change map sends no request. Only code 200 counts as success here, then the object
     * is reloaded so the local copy matches the server.
     */
    override fun onObjectInfoDialogResult(
        dialogId: Int,
        objectInfo: ObjectInfo,
        modifiedFields: Map<String, String>) {
        log("ObjectInfoDialogResult[$dialogId]: $modifiedFields")
        if (modifiedFields.isEmpty()) return
        log("update object: $modifiedFields")
        client.updateObject(objectInfo.uid, modifiedFields) { code, msg ->
            runOnUiThread {
                if (code == 200) {
                    snack(R.string.success)
                    refreshObject(objectInfo.uid) // update local
                } else {
                    val error = getString(R.string.error_code_msg, code, msg)
                    snack(error)
                }
            }
        }
    }

    /**
     * Handles three cases. With no "get config" command on record it offers to send one. If one
     * was sent but has no answer it shows how long it has been waiting. If the answer exists it
     * downloads the response and opens the config editor, whose result goes to configResult.
     */
    private fun configObject(ci: CommandInfo?) {
        log("config object: $ci")
        if (ci == null) {
            log("  -> no config data")
            AlertDialog.Builder(this, R.style.AlertDialog_Theme)
                .setIcon(R.drawable.icon_warning)
                .setTitle(R.string.menu_obj_config)
                .setMessage(R.string.obj_cfg_no_data)
                .setPositiveButton(R.string.yes) { _, _ ->
                    log("  -> send configuration request")
                    // The uid is read when the button is tapped, not when the dialog opened.
                    val uid = currentUid
                    if (uid == 0) {
                        log("  X: no uid")
                    } else client.sendCommand(uid, "get config") { code, msg ->
                        log("  -> $code $msg")
                        runOnUiThread {
                            if (code == 200) {
                                snack(R.string.success)
                            } else {
                                val error = getString(R.string.error_code_msg, code, msg)
                                snack(error)
                            }
                        }
                    }

                }
                .setNegativeButton(R.string.no) { _, _ -> }
                .show()
        } else if (ci.rDt.time == 0L) {
            log("  -> no config answer")
            val nowTime = System.currentTimeMillis()
            // If the command was never sent, the wait is counted from when it was created. Integer
            // division rounds down: 90 s shows 1 minute and 59 s shows 0.
            val sendTime = if (ci.sendDt.time == 0L) ci.createDt else ci.sendDt
            val delayMinutes = (nowTime - sendTime.time) / 60000
            AlertDialog.Builder(this, R.style.AlertDialog_Theme)
                .setIcon(R.drawable.info_64)
                .setTitle(R.string.menu_obj_config)
                .setMessage(
                    resources.getString(R.string.obj_cfg_no_answer, delayMinutes)
                )
                .setPositiveButton(R.string.ok) { _, _ -> }
                .show()
        } else {
            log("view response: $ci")
            // The command text must start with "get config", and a response of zero bytes is
            // refused.
            if (ci.txt.startsWith("get config") == false) {
                log("  X: wrong command")
            } else if (ci.rDt.time == 0L) {
                log("  X: no response")
            } else if (ci.rSize == 0) {
                log("  X: no response data")
            } else {
                if (!respDir.exists()) {
                    respDir.mkdir().let { log("mkdir $respDir: $it") }
                }
                // The folder is set on the client before every download.
                client.setResponseDir(respDir)
                log("get response ...")
                client.getCommandResponse(ci.cmdUid) { code, msg, type, file ->
                    log("  -> $code $msg")
                    if (code == 200 && file != null) {
                        log("  -> $type ${file.length()} ${file.name}")
                        val uid = currentUid
                        // The object name comes from the uid selected when the answer arrives and
                        // is added as device_name. A device_name line in the file replaces it.
                        val objName = client.objectList.find { it.uid == uid }?.name ?: ""
                        val upd = mutableMapOf("device_name" to objName)
                        // Each line is split at the first "=" only, so "a=b=c" gives key "a" and
                        // value "b=c". Lines without "=" and lines with an empty key are skipped.
                        // Values are URL-decoded.
                        for (line in Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                            if (!line.contains("=")) continue
                            val parts = line.split("=", limit = 2)
                            val key = parts[0]
                            val value = parts[1]
                            if (key.isNotEmpty()) {
                                upd[key] = value.urlDecode()
                            }
                        }
                        configResult.launch(upd)
                    }
                }
            }
        }
    }

    /**
     * Works like configObject but for "get places". Declining the request still opens the places
     * editor, with only the object's uid and name. A downloaded answer also passes its receive
     * time in milliseconds and the file path.
     */
    private fun editPlaces(ci: CommandInfo?) {
        log("edit places: $ci")
        if (ci == null) {
            log("  -> no places data")
            AlertDialog.Builder(this, R.style.AlertDialog_Theme)
                .setIcon(R.drawable.icon_question)
                .setTitle(R.string.menu_obj_places)
                .setMessage(R.string.obj_places_no_data)
                .setPositiveButton(R.string.yes) { _, _ ->
                    log("  -> send places request")
                    val uid = currentUid
                    if (uid == 0) {
                        log("  X: no uid")
                    } else client.sendCommand(uid, "get places") { code, msg ->
                        log("  -> $code $msg")
                        runOnUiThread {
                            if (code == 200) {
                                snack(R.string.success)
                            } else {
                                val error = getString(R.string.error_code_msg, code, msg)
                                snack(error)
                            }
                        }
                    }

                }
                .setNegativeButton(R.string.no) { _, _ ->
                    val uid = currentUid
                    val info = client.objectList.find { it.uid == uid }
                    // With no object found for the uid, obj_uid becomes the text "null" and
                    // obj_name becomes empty.
                    placesResult.launch(
                        mapOf("obj_uid" to "${info?.uid}", "obj_name" to (info?.name ?: ""))
                    )
                }
                .show()
        } else if (ci.rDt.time == 0L) {
            log("  -> no places answer")
            val nowTime = System.currentTimeMillis()
            val sendTime = if (ci.sendDt.time == 0L) ci.createDt else ci.sendDt
            val delayMinutes = (nowTime - sendTime.time) / 60000
            AlertDialog.Builder(this, R.style.AlertDialog_Theme)
                .setIcon(R.drawable.info_64)
                .setTitle(R.string.menu_obj_places)
                .setMessage(
                    resources.getString(R.string.obj_places_no_answer, delayMinutes)
                )
                .setPositiveButton(R.string.ok) { _, _ -> }
                .show()
        } else {
            log("view response: $ci")
            if (ci.txt.startsWith("get places") == false) {
                log("  X: wrong command")
            } else if (ci.rDt.time == 0L) {
                log("  X: no response")
            } else if (ci.rSize == 0) {
                log("  X: no response data")
            } else {
                if (!respDir.exists()) {
                    respDir.mkdir().let { log("mkdir $respDir: $it") }
                }
                client.setResponseDir(respDir)
                log("get response ...")
                client.getCommandResponse(ci.cmdUid) { code, msg, type, file ->
                    log("  -> $code $msg")
                    if (code == 200 && file != null) {
                        log("  -> $type ${file.length()} ${file.name}")
                        val uid = currentUid
                        val info = client.objectList.find { it.uid == uid }
                        // places_time is the answer time in epoch milliseconds as text, and
                        // places_file is the local path of the downloaded response.
                        placesResult.launch(
                            mapOf(
                                "obj_uid" to info?.uid.toString(),
                                "obj_name" to (info?.name ?: ""),
                                "places_time" to ci.rDt.time.toString(),
                                "places_file" to file.toString(),
                            )
                        )
                    }
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun editFilters(ci: CommandInfo?) {
        log("edit filters: $ci")
        if (ci == null) {
            log("  -> no filters data")
            AlertDialog.Builder(this, R.style.AlertDialog_Theme)
                .setIcon(R.drawable.icon_question)
                .setTitle(R.string.menu_obj_filters)
                .setMessage(R.string.obj_filters_no_data)
                .setPositiveButton(R.string.yes) { _, _ ->
                    log("  -> send filters request")
                    val uid = currentUid
                    if (uid == 0) {
                        log("  X: no uid")
                    } else client.sendCommand(uid, "get filters") { code, msg ->
                        log("  -> $code $msg")
                        runOnUiThread {
                            if (code == 200) {
                                snack(R.string.success)
                            } else {
                                val error = getString(R.string.error_code_msg, code, msg)
                                snack(error)
                            }
                        }
                    }

                }
                .setNegativeButton(R.string.no) { _, _ ->
                    val uid = currentUid
                    val info = client.objectList.find { it.uid == uid }
                    filtersResult.launch(
                        mapOf("obj_uid" to "${info?.uid}", "obj_name" to (info?.name ?: ""))
                    )
                }
                .show()
        } else if (ci.rDt.time == 0L) {
            log("  -> no filters answer")
            val nowTime = System.currentTimeMillis()
            val sendTime = if (ci.sendDt.time == 0L) ci.createDt else ci.sendDt
            // Minutes since the command was sent, or since it was created if it was never sent,
            // rounded down.
            val delayMinutes = (nowTime - sendTime.time) / 60000
            AlertDialog.Builder(this, R.style.AlertDialog_Theme)
                .setIcon(R.drawable.info_64)
                .setTitle(R.string.menu_obj_filters)
                .setMessage(getString(R.string.obj_filters_no_answer, delayMinutes))
                .setPositiveButton(R.string.ok) { _, _ -> }
                .show()
        } else {
            log("view response: $ci")
            if (ci.txt.startsWith("get filters") == false) {
                log("  X: wrong command")
            } else if (ci.rDt.time == 0L) {
                log("  X: no response")
            } else if (ci.rSize == 0) {
                log("  X: no response data")
            } else {
                if (!respDir.exists()) {
                    respDir.mkdir().let { log("mkdir $respDir: $it") }
                }
                client.setResponseDir(respDir)
                log("get response ...")
                client.getCommandResponse(ci.cmdUid) { code, msg, type, file ->
                    log("  -> $code $msg")
                    if (code == 200 && file != null) {
                        log("  -> $type ${file.length()} ${file.name}")
                        val uid = currentUid
                        val info = client.objectList.find { it.uid == uid }
                        // The editor result comes back through filtersResult, which sends the
                        // edited rules as a "set filters" command.
                        filtersResult.launch(
                            mapOf(
                                "obj_uid" to info?.uid.toString(),
                                "obj_name" to (info?.name ?: ""),
                                "filters_time" to ci.rDt.time.toString(),
                                "filters_file" to file.toString(),
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * On the list, a system back finishes the activity and returns true, while the toolbar home
     * button returns false and does nothing. On any other destination both open the list and
     * return true.
     */
    private fun processBackAction(src: String): Boolean {
        log("back[$src]")
        if (navController.currentDestination?.id == R.id.nav_obj_list) {
            if (src != "home") {
                log("finish")
                finish()
            }
            return (src != "home")
        } else {
            log("navigate to obj list")
            navController.navigate(R.id.nav_obj_list)
            return true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        log("select menu: ${item.title}")
        // Home is handled before the uid check, so it works even when no object is selected.
        if (item.itemId == android.R.id.home) {
            return processBackAction("home")
        }
        val uid = currentUid
        // Every other item, including those passed on to the screens' view models, needs a
        // selected object. Without one a message is shown and false is returned.
        if (uid == 0) {
            snack(R.string.object_uid_need)
            return false
        }
        when (item.itemId) {
            R.id.menu_obj_delete -> deleteObject(uid)
            R.id.menu_obj_edit -> editObject(uid)
            R.id.menu_obj_photo -> photoObject(uid)
            R.id.menu_obj_config -> {
                // Looks in the cached command log for a command whose text is exactly "get
                // config". If none is found, the log for this uid is fetched first and searched
                // again. configObject receives the result, possibly null.
                var ci = client.commandLog.firstOrNull { it.objUid == uid && it.txt == "get config" }
                if (ci == null) {
                    client.getCommandLog(uid, 100, "get config") { code, msg ->
                        runOnUiThread {
                            // Codes 200 to 204 all count as a usable log.
                            if (200 <= code && code < 205) {
                                ci = client.commandLog.firstOrNull {
                                    it.objUid == uid && it.txt == "get config"
                                }
                                configObject(ci)
                            } else {
                                val error = getString(R.string.error_code_msg, code, msg)
                                snack(error)
                            }
                        }
                    }
                } else {
                    configObject(ci)
                }
            }
            R.id.menu_obj_places -> {
                var ci = client.commandLog.firstOrNull { it.objUid == uid && it.txt == "get places" }
                if (ci == null) {
                    client.getCommandLog(uid, 100, "get places") { code, msg ->
                        runOnUiThread {
                            if (200 <= code && code < 205) {
                                ci = client.commandLog.firstOrNull {
                                    it.objUid == uid && it.txt == "get places"
                                }
                                editPlaces(ci)
                            } else {
                                val error = getString(R.string.error_code_msg, code, msg)
                                snack(error)
                            }
                        }
                    }
                } else {
                    editPlaces(ci)
                }
            }
            R.id.menu_obj_filters -> {
                var ci = client.commandLog.firstOrNull { it.objUid == uid && it.txt == "get filters" }
                if (ci == null) {
                    client.getCommandLog(uid, 100, "get filters") { code, msg ->
                        runOnUiThread {
                            if (200 <= code && code < 205) {
                                ci = client.commandLog.firstOrNull {
                                    it.objUid == uid && it.txt == "get filters"
                                }
                                editFilters(ci)
                            } else {
                                val error = getString(R.string.error_code_msg, code, msg)
                                snack(error)
                            }
                        }
                    }
                } else {
                    editFilters(ci)
                }
            }
            R.id.menu_obj_traps -> {
                startActivity(
                    Intent(this, TrapsActivity::class.java)
                        .apply { putExtra("obj_uid", uid) }
                )
            }
            // The period dialog shows the track info when opened from the track info screen, and
            // the map in all other cases.
            R.id.menu_request_track -> {
                val tda = when (navController.currentDestination?.id) {
                    R.id.nav_track_info -> TrackDialogAction.Info
                    else -> TrackDialogAction.Show
                }
                TrackDialogFragment.newInstance(tda, false, R.string.track_dialog_title)
                    .show(supportFragmentManager, "TrackDialogFragment")
            }
            R.id.menu_show_track -> {
                // A new period is asked for only when the loaded track is missing or belongs to
                // another object. Otherwise the loaded track is shown with markup.
                if (client.trackList.isEmpty() || client.trackList.firstOrNull()?.objId != uid) {
                    TrackDialogFragment.newInstance(TrackDialogAction.Show, false, R.string.track_dialog_title)
                        .show(supportFragmentManager, "TrackDialogFragment")
                } else {
                    showTrack(true)
                }
            }
            R.id.menu_track_info -> {
                if (client.trackList.isEmpty() || client.trackList.firstOrNull()?.objId != uid) {
                    TrackDialogFragment.newInstance(TrackDialogAction.Info, false, R.string.track_dialog_title)
                        .show(supportFragmentManager, "TrackDialogFragment")
                } else {
                    infoTrack()
                }
            }
            else -> {
                // Items not handled above go to the view model of the current screen. On any other
                // destination they are ignored.
                when (navController.currentDestination?.id) {
                    R.id.nav_obj_list -> objListViewModel.menuSelect(item.itemId)
                    R.id.nav_obj_info -> objInfoViewModel.menuSelect(item.itemId)
                    R.id.nav_obj_cmd -> objCmdViewModel.menuSelect(item.itemId)
                    R.id.nav_map -> mapViewModel.menuSelect(item.itemId)
                }
            }
        }

        // Items handled above also return the default result rather than true.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Login and logout both open the login screen. Other items are used as destination ids for
     * navigation. The drawer is closed and true is returned in every case.
     */
    private fun onDrawerClick(item: MenuItem): Boolean {
        log("drawer: ${item.title}")
        when (item.itemId) {
            R.id.nav_about -> {
                startActivity(Intent(this, AboutActivity::class.java))
            }
            R.id.nav_create_object -> {
                if (client.isLoggedIn()) {
                    createObject()
                } else {
                    snack(R.string.login_first)
                }
            }
            R.id.nav_login, R.id.nav_logout -> {
                loginLauncher.launch(
                    Intent(this, LoginActivity::class.java)
                )
            }
            R.id.nav_support -> {
                sendLetter()
            }
            R.id.nav_zones -> {
                startActivity(Intent(this, ZonesActivity::class.java))
            }
            else -> {
                navController.navigate(item.itemId)
            }
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * The user screen is shown only when logged in, and the drawer closes only in that case.
     */
    private fun onLogoClick() {
        log("click: logo")
        if (client.isLoggedIn()) {
            startActivity(
                Intent(this, UserActivity::class.java)
            )
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            log("  x: not logged in")
            snack(R.string.user_not_logged_in)
        }
    }

    /**
     * Attaches a single zip of the log files to a mail intent. Unlike the crash flow, this intent
     * is started without Intent.createChooser. If the start throws, for example because no app can
     * take the intent, the message is logged and nothing else happens.
     */
    private fun sendLetter() {
        log("Send logs ...")
        val logFiles = ArrayList<File>()
        logFiles.add(logger.logger.zip())
        val chooserIntent = makeChooserIntent(
            getString(R.string.send_chooser_title), getString(R.string.send_subject),
            arrayOf(getString(R.string.email_uri)),
            arrayListOf(getString(R.string.send_text, "1.1.12.005")),
            logFiles.toTypedArray()
        )
        try {
            startActivity(chooserIntent)
            log("  [send logs] ok")
        } catch (e: Exception) {
            err("  X: ${e.message}")
        }
    }

}
