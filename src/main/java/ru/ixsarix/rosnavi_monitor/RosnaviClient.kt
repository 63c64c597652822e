package ru.ixsarix.rosnavi_monitor

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject
import ru.ixsarix.lib.toStringUTC
import ru.ixsarix.rosnavi_monitor.data.CommandInfo
import ru.ixsarix.rosnavi_monitor.data.ObjectInfo
import ru.ixsarix.rosnavi_monitor.data.TrackPointInfo
import ru.ixsarix.rosnavi_monitor.data.TrapInfo
import ru.ixsarix.rosnavi_monitor.data.UserInfo
import ru.ixsarix.rosnavi_monitor.data.WifiStation
import ru.ixsarix.rosnavi_monitor.data.ZoneInfo
import ru.ixsarix.rosnavi_monitor.ui.config.TrackerConstants

/**
 * Client of the tracking service's API server. Requests are form-encoded, answers are JSON; the
 * session token goes in the Authorization header. Network work runs on a worker thread, every
 * callback runs on the main thread with (HTTP code or -1 on a transport failure, body text or
 * reason), after the cached lists have been changed in place.
 */
class RosnaviClient(private val prefs: SharedPreferences, private val photoDir: File) {
  private val main = Handler(Looper.getMainLooper())
  private val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "client").apply { isDaemon = true } }

  /**
   * The signed-in user, restored from the preferences when it was remembered; null when logged
   * out. Callers write both userInfo and getUserInfo() (objectList likewise), hence the JVM names.
   */
  @get:JvmName("userInfoValue")
  var userInfo: UserInfo? = prefs.getString(PREF_USER, null)?.let { UserInfo(JSONObject(it)) }
    private set
  fun getUserInfo(): UserInfo? = userInfo

  /** One long-lived list, safe to iterate from the photo timer thread. */
  @JvmField val objectList = CopyOnWriteArrayList<ObjectInfo>()
  fun getObjectList(): List<ObjectInfo> = objectList
  private val objectJson = HashMap<Int, String>()
  private val imageBusy = ConcurrentHashMap.newKeySet<Int>()
  private val imageFailed = ConcurrentHashMap<Int, Long>()

  /** The last log read by getCommandLog, newest first. */
  val commandLog = mutableListOf<CommandInfo>()
  /** The last track read by getTrack. */
  val trackList = mutableListOf<TrackPointInfo>()
  private lateinit var respDir: File

  fun isLoggedIn() = userInfo?.token?.isNotEmpty() == true

  // --- session and user

  fun login(login: String, password: String, remember: Boolean, cb: (Int, String) -> Unit) =
    request("POST", "login", mapOf("login" to login, "password" to password), auth = false, cb = cb) { r ->
      if (r.code in 200..299) {
        userInfo = UserInfo(JSONObject(r.text)).copy(updated = System.currentTimeMillis())
        if (remember) prefs.edit().putString(PREF_USER, userInfo!!.toJSON().toString()).apply()
        else prefs.edit().remove(PREF_USER).apply()
      }
    }

  /** Local only: drops the session and the cached lists. */
  fun logout() {
    userInfo = null
    prefs.edit().remove(PREF_USER).apply()
    objectList.clear()
    objectJson.clear()
    commandLog.clear()
    trackList.clear()
  }

  fun signup(email: String, cb: (Int, String) -> Unit) =
    request("POST", "signup", mapOf("login" to email), auth = false, cb = cb)

  fun recover(email: String, cb: (Int, String) -> Unit) =
    request("POST", "recover", mapOf("login" to email), auth = false, cb = cb)

  fun updateUser(fields: Map<String, String>, cb: (UInt, String) -> Unit) =
    request("PUT", "user", fields, cb = { code, msg -> cb(code.toUInt(), msg) }) { r ->
      val old = userInfo
      if (r.code == 200 && old != null) {
        userInfo = UserInfo(JSONObject(r.text)).copy(token = old.token, updated = old.updated)
        if (prefs.contains(PREF_USER)) prefs.edit().putString(PREF_USER, userInfo!!.toJSON().toString()).apply()
      }
    }

  // --- objects

  /** changedUids lists the objects whose data changed; it is empty when objects came or went. */
  fun getObjects(cb: (Int, String, List<Int>) -> Unit) {
    val changed = mutableListOf<Int>()
    request("GET", "objects", cb = { code, msg -> cb(code, msg, changed) }) { r ->
      if (r.code != 200 && r.code != 204) return@request
      val arr = if (r.code == 200) JSONArray(r.text) else JSONArray()
      var moved = false
      val seen = HashSet<Int>()
      for (i in 0 until arr.length()) {
        val json = arr.getJSONObject(i)
        val uid = json.optInt("uid")
        val text = json.toString()
        seen.add(uid)
        if (putObject(json)) moved = true else if (objectJson[uid] != text) changed.add(uid)
        objectJson[uid] = text
      }
      if (objectList.removeIf { it.uid !in seen }) moved = true
      if (moved) changed.clear()
    }
  }

  fun getObject(uid: Int, cb: (Int, String) -> Unit) =
    request("GET", "objects/$uid", cb = cb) { r -> if (r.code == 200) putObject(JSONObject(r.text)) }

  fun createObject(obj: ObjectInfo, cb: (Int, String) -> Unit) =
    request("POST", "objects", mapOf("id" to obj.id, "name" to obj.name, "track_color" to obj.trackColor,
      "users_list" to obj.usersList), cb = cb) { r -> if (r.code == 200) putObject(JSONObject(r.text)) }

  fun updateObject(uid: Int, fields: Map<String, String>, cb: (Int, String) -> Unit) =
    request("PUT", "objects/$uid", fields, cb = cb) { r -> if (r.code == 200) putObject(JSONObject(r.text)) }

  fun deleteObject(uid: Int, cb: (Int, String) -> Unit) =
    request("DELETE", "objects/$uid", cb = cb) { r -> if (r.code in 200..204) objectList.removeIf { it.uid == uid } }

  /**
   * Saves photoDir/<uid>.png; an object whose image failed is not asked for again until its image_dt changes.
   * The file is written on the main thread and only while the object has none, so a photo that
   * PhotoActivity saved meanwhile is not overwritten by the server's older image.
   */
  fun getImage(obj: ObjectInfo, cb: (Int, String) -> Unit) {
    if (imageFailed[obj.uid] == obj.imageDt.time || !imageBusy.add(obj.uid)) return
    val file = File(photoDir, "${obj.uid}.png")
    request("GET", "objects/${obj.uid}/image", cb = cb) { r ->
      imageBusy.remove(obj.uid)
      if (r.code != 200) imageFailed[obj.uid] = obj.imageDt.time
      else if (obj.imageFile == null) obj.imageFile = file.also { it.writeBytes(r.body) }
    }
  }

  fun postImage(obj: ObjectInfo, file: File, cb: (Int, String) -> Unit) =
    request("PUT", "objects/${obj.uid}/image", body = file, cb = cb)

  fun deleteImage(obj: ObjectInfo, cb: (Int, String) -> Unit) =
    request("DELETE", "objects/${obj.uid}/image", cb = cb)

  // --- commands

  fun sendCommand(uid: Int, text: String, cb: (Int, String) -> Unit) =
    request("POST", "objects/$uid/commands", mapOf("txt" to text), cb = cb)

  fun getCommandLog(uid: Int, limit: Int, filter: String = "", cb: (Int, String) -> Unit) =
    request("GET", "objects/$uid/commands?limit=$limit&txt=${enc(filter)}", cb = cb) { r ->
      if (r.code == 200) commandLog.apply { clear(); addAll(list(r) { CommandInfo(it) }) }
    }

  fun setResponseDir(dir: File) { respDir = dir }

  /** type is the MIME type of the response, file the body saved into the response folder. */
  fun getCommandResponse(cmdUid: Int, cb: (Int, String, String?, File?) -> Unit) {
    var file: File? = null
    var type: String? = null
    request("GET", "commands/$cmdUid/response", cb = { code, msg -> cb(code, msg, type, file) }, work = { r ->
      type = r.type
      if (r.code == 200) file = File(respDir, "resp_$cmdUid").apply { writeBytes(r.body) }
    })
  }

  // --- tracks and addresses

  fun getTrack(uid: Int, from: Date, to: Date, sensors: Int, cb: (Int, String, Int) -> Unit) {
    var points = emptyList<TrackPointInfo>()
    request("GET", "objects/$uid/track?from=${enc(from.toStringUTC())}&to=${enc(to.toStringUTC())}&sensors=$sensors",
      cb = { code, msg -> cb(code, msg, points.size) }, work = { r -> points = list(r) { TrackPointInfo(it) } }) { r ->
      if (r.code == 200 || r.code == 204) trackList.apply { clear(); addAll(points) }
    }
  }

  fun osmLookup(ids: List<String>, cb: (Int, String, Map<String, String>?) -> Unit) {
    var map: Map<String, String>? = null
    request("GET", "osm/lookup?ids=${enc(ids.distinct().joinToString(","))}", cb = { code, msg -> cb(code, msg, map) },
      work = { r -> if (r.code == 200) JSONObject(r.text).let { j -> map = j.keys().asSequence().associateWith { j.getString(it) } } })
  }

  // --- zones, traps and Wi-Fi

  fun getZones(cb: (Int, String, MutableList<ZoneInfo>) -> Unit) = fetch("zones", { ZoneInfo.parse(it).toMutableList() }, cb)

  fun createZone(fields: Map<String, String>, cb: (Int, String, ZoneInfo?) -> Unit) =
    save("POST", "zones", fields, { ZoneInfo(it) }, cb)

  fun updateZone(uid: Int, fields: Map<String, String>, cb: (Int, String, ZoneInfo?) -> Unit) =
    save("PUT", "zones/$uid", fields, { ZoneInfo(it) }, cb)

  fun deleteZone(uid: Int, cb: (Int, String) -> Unit) = request("DELETE", "zones/$uid", cb = cb)

  fun getZoneHistory(uid: Int, from: Date, to: Date, cb: (Int, String, List<TrackPointInfo>) -> Unit) =
    fetch("zones/$uid/history?from=${enc(from.toStringUTC())}&to=${enc(to.toStringUTC())}",
      { a -> List(a.length()) { TrackPointInfo(a.getJSONObject(it)) } }, cb)

  fun getTraps(objUid: Int, cb: (Int, String, List<TrapInfo>) -> Unit) =
    fetch("objects/$objUid/traps", { a -> List(a.length()) { TrapInfo(a.getJSONObject(it)) } }, cb)

  fun createTrap(fields: Map<String, String>, cb: (Int, String, TrapInfo?) -> Unit) =
    save("POST", "traps", fields, { TrapInfo(it) }, cb)

  fun updateTrap(uid: Int, fields: Map<String, String>, cb: (Int, String, TrapInfo?) -> Unit) =
    save("PUT", "traps/$uid", fields, { TrapInfo(it) }, cb)

  fun deleteTrap(uid: Int, cb: (Int, String) -> Unit) = request("DELETE", "traps/$uid", cb = cb)

  fun getWifi(lat1: Double, lon1: Double, lat2: Double, lon2: Double, cb: (Int, String, List<WifiStation>) -> Unit) =
    fetch("wifi?lat1=$lat1&lon1=$lon1&lat2=$lat2&lon2=$lon2", { a -> List(a.length()) { WifiStation(a.getJSONObject(it)) } }, cb)

  // --- transport

  private class Resp(val code: Int, val msg: String, val body: ByteArray = ByteArray(0), val type: String? = null) {
    val text get() = String(body, Charsets.UTF_8)
  }

  /** Adds the object to objectList or updates the listed one; true when it was added. */
  private fun putObject(json: JSONObject): Boolean {
    val obj = objectList.find { it.uid == json.optInt("uid") }
    obj?.update(json) ?: objectList.add(ObjectInfo(json))
    return obj == null
  }

  private fun <T> list(r: Resp, make: (JSONObject) -> T): List<T> =
    if (r.code != 200) emptyList() else JSONArray(r.text).let { a -> List(a.length()) { make(a.getJSONObject(it)) } }

  private fun <T> fetch(path: String, make: (JSONArray) -> T, cb: (Int, String, T) -> Unit) {
    var res = make(JSONArray())
    request("GET", path, cb = { code, msg -> cb(code, msg, res) }, work = { r -> if (r.code == 200) res = make(JSONArray(r.text)) })
  }

  private fun <T> save(method: String, path: String, fields: Map<String, String>, make: (JSONObject) -> T, cb: (Int, String, T?) -> Unit) {
    var res: T? = null
    request(method, path, fields, cb = { code, msg -> cb(code, msg, res) }, work = { r ->
      if (r.code == 200) res = try { make(JSONObject(r.text)) } catch (e: Exception) { null }
    })
  }

  /**
   * Runs the request on a worker, then work(resp) there, then done(resp) and cb on the main
   * thread. A failure of the transport or of work gives code -1 with the exception text.
   */
  private fun request(
    method: String, path: String, form: Map<String, String>? = null, body: File? = null, auth: Boolean = true,
    cb: (Int, String) -> Unit, work: (Resp) -> Unit = {}, done: (Resp) -> Unit = {},
  ) {
    pool.execute {
      val r = try { call(method, path, form, body, auth).also(work) } catch (e: Exception) { Resp(-1, e.message ?: e.javaClass.name) }
      main.post {
        val res = try { done(r); r } catch (e: Exception) { Resp(-1, e.message ?: e.javaClass.name) }
        cb(res.code, res.msg)
      }
    }
  }

  private fun call(method: String, path: String, form: Map<String, String>?, body: File?, auth: Boolean): Resp {
    val base = (prefs.getString(TrackerConstants.PREF_API_SERVER, null) ?: TrackerConstants.DEFAULT_API_SERVER).trimEnd('/')
    val c = URL("$base/$path").openConnection() as HttpURLConnection
    try {
      c.requestMethod = method
      c.connectTimeout = 15000
      c.readTimeout = 30000
      if (auth) c.setRequestProperty("Authorization", "Bearer ${userInfo?.token ?: ""}")
      val data = form?.entries?.joinToString("&") { "${enc(it.key)}=${enc(it.value)}" }?.toByteArray() ?: body?.readBytes()
      if (data != null) {
        c.doOutput = true
        c.setRequestProperty("Content-Type", if (form != null) "application/x-www-form-urlencoded; charset=UTF-8" else "image/png")
        c.outputStream.use { it.write(data) }
      }
      val code = c.responseCode
      val bytes = (if (code >= 400) c.errorStream else c.inputStream)?.use { it.readBytes() } ?: ByteArray(0)
      val type = c.contentType?.substringBefore(';')?.trim()
      val text = type == null || type.startsWith("text/")
      return Resp(code, if (!text || bytes.isEmpty()) c.responseMessage ?: "" else String(bytes, Charsets.UTF_8), bytes, type)
    } finally {
      c.disconnect()
    }
  }

  private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

  companion object {
    private const val PREF_USER = "user_info"
  }
}
