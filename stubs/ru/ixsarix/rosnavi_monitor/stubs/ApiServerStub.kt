package ru.ixsarix.rosnavi_monitor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

/**
 * STAND-IN for the GPS-tracking service's API server, which commands the trackers and cannot be
 * had here. It serves, in-process on 127.0.0.1 with a free port, exactly the requests RosnaviClient
 * makes, from an in-memory store filled only by those requests and by the JSON data file the
 * caller hands it (see stubs/data/demo.json). For queued commands it also stands in for the
 * tracker: "set config|places|filters ..." is stored, "get config|places|filters" is answered at
 * once from the stored values; other commands stay unanswered until answer() gives the tracker's reply.
 *
 * Start: `val server = ApiServerStub(File("stubs/data/demo.json"))`, point the preference
 * TrackerConstants.PREF_API_SERVER at `server.url`, and `server.stop()` at the end.
 */
class ApiServerStub(data: JSONObject) {
  constructor(dataFile: File) : this(JSONObject(dataFile.readText()))

  private val users = mutableListOf<JSONObject>()       // user JSON plus "password"
  private val tokens = HashMap<String, Int>()           // token -> user uid
  private val objects = LinkedHashMap<Int, JSONObject>() // flat object records (object + last point)
  private val images = HashMap<Int, ByteArray>()
  private val tracks = HashMap<Int, MutableList<JSONObject>>()
  private val config = HashMap<Int, LinkedHashMap<String, String>>()
  private val places = HashMap<Int, LinkedHashMap<String, String>>()
  private val filters = HashMap<Int, LinkedHashMap<String, String>>()
  private val commands = mutableListOf<JSONObject>()
  private val responses = HashMap<Int, ByteArray>()
  private val addresses = HashMap<String, String>()
  private val wifi = mutableListOf<JSONObject>()
  private val zones = LinkedHashMap<Int, JSONObject>()  // zone JSON plus "user_id"
  private val traps = LinkedHashMap<Int, JSONObject>()
  private var lastUid = 1000

  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
  /** The API base URL to put into the app's preferences. */
  val url = "http://127.0.0.1:${server.address.port}/api"

  init {
    data.optJSONArray("users")?.forEachObject { users.add(it) }
    data.optJSONArray("objects")?.forEachObject { o ->
      val uid = o.getInt("uid")
      o.optJSONArray("track")?.let { t -> tracks[uid] = mutableListOf<JSONObject>().apply { t.forEachObject { add(it.put("obj_id", uid)) } } }
      config[uid] = strings(o.optJSONObject("config"))
      places[uid] = strings(o.optJSONObject("places"))
      filters[uid] = strings(o.optJSONObject("filters"))
      for (k in listOf("track", "config", "places", "filters")) o.remove(k)
      objects[uid] = o
    }
    data.optJSONObject("addresses")?.let { a -> a.keys().forEach { addresses[it] = a.getString(it) } }
    data.optJSONArray("wifi")?.forEachObject { wifi.add(it) }
    server.createContext("/api/") { ex -> synchronized(this) { handle(ex) } }
    server.start()
  }

  fun stop() = server.stop(0)

  private class Reply(val code: Int, val body: String = "", val type: String = "text/plain; charset=utf-8") {
    constructor(code: Int, json: Any) : this(code, json.toString(), "application/json")
    var bytes: ByteArray? = null
  }

  private fun handle(ex: HttpExchange) {
    val reply = try {
      val path = ex.requestURI.path.removePrefix("/api/").split("/")
      val args = form(ex.requestURI.rawQuery) + form(if (ex.requestHeaders.getFirst("Content-Type")?.startsWith("image/") == true) null
        else String(ex.requestBody.readBytes(), Charsets.UTF_8))
      route(ex, ex.requestMethod, path, args)
    } catch (e: Exception) {
      Reply(400, e.toString())
    }
    val bytes = reply.bytes ?: reply.body.toByteArray()
    ex.responseHeaders.add("Content-Type", reply.type)
    ex.sendResponseHeaders(reply.code, if (reply.code == 204 || bytes.isEmpty()) -1 else bytes.size.toLong())
    if (reply.code != 204 && bytes.isNotEmpty()) ex.responseBody.write(bytes)
    ex.close()
  }

  private fun route(ex: HttpExchange, method: String, p: List<String>, a: Map<String, String>): Reply {
    when ("$method ${p[0]}") {
      "POST login" -> {
        val user = users.find { it.optString("login") == a["login"] && it.optString("password") == a["password"] }
          ?: return Reply(401, "Wrong login or password")
        val token = UUID.randomUUID().toString()
        tokens[token] = user.getInt("uid")
        return Reply(200, userJson(user).put("apiToken", token))
      }
      "POST signup" -> {
        val login = a["login"] ?: ""
        if (login.isEmpty()) return Reply(400, "No login")
        if (users.any { it.optString("login") == login }) return Reply(409, "User exists")
        users.add(JSONObject().put("uid", ++lastUid).put("login", login).put("email", login).put("password", newPassword(login)))
        return Reply(204)
      }
      "POST recover" -> {
        val user = users.find { it.optString("login") == a["login"] || it.optString("email") == a["login"] }
          ?: return Reply(406, "User not found")
        user.put("password", newPassword(user.getString("login")))
        return Reply(204)
      }
    }
    val user = tokens[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
      ?.let { uid -> users.find { it.getInt("uid") == uid } } ?: return Reply(406, "Invalid token")
    val userUid = user.getInt("uid")
    val id = p.getOrNull(1)?.toIntOrNull() ?: 0
    val obj = if (p[0] == "objects" && id != 0) objects[id]?.takeIf { it.optInt("user_id") == userUid }
      ?: return Reply(404, "No object $id") else null
    val sub = p.drop(1).joinToString("") { if (it.toIntOrNull() != null) "/{id}" else "/$it" }
    return when ("$method ${p[0]}$sub") {
      "PUT user" -> {
        for ((k, v) in a) when (k) {
          "name", "email", "t_chat_id", "password" -> user.put(k, v)
          "tz" -> user.put("tz", v.toIntOrNull() ?: return Reply(400, "Bad tz: $v"))
        }
        Reply(200, userJson(user))
      }
      "GET objects" -> objects.values.filter { it.optInt("user_id") == userUid }
        .let { if (it.isEmpty()) Reply(204) else Reply(200, JSONArray(it)) }
      "GET objects/{id}" -> Reply(200, obj!!)
      "POST objects" -> {
        val o = JSONObject().put("uid", ++lastUid).put("user_id", userUid)
        for (k in listOf("id", "name", "track_color", "users_list")) o.put(k, a[k] ?: "")
        objects[o.getInt("uid")] = o
        Reply(200, o)
      }
      "PUT objects/{id}" -> {
        for (k in listOf("id", "name", "track_color", "users_list")) a[k]?.let { obj!!.put(k, it) }
        a["is_deleted"]?.let { d ->
          val deleted = d == "1" || d == "true"
          obj!!.put("is_deleted", deleted)
          if (deleted) obj.put("del_dt", utc(Date())) else obj.remove("del_dt")
        }
        Reply(200, obj!!)
      }
      "DELETE objects/{id}" -> { objects.remove(id); images.remove(id); Reply(204) }
      "GET objects/{id}/image" -> images[id]?.let { Reply(200, type = "image/png").apply { bytes = it } } ?: Reply(404, "No image")
      "PUT objects/{id}/image" -> {
        images[id] = ex.requestBody.readBytes()
        obj!!.put("has_image", true).put("image_dt", utc(Date()))
        Reply(204)
      }
      "DELETE objects/{id}/image" -> { images.remove(id); obj!!.put("has_image", false).remove("image_dt"); Reply(204) }
      "POST objects/{id}/commands" -> Reply(200, command(id, a["txt"] ?: ""))
      "GET objects/{id}/commands" -> Reply(200, JSONArray(commands.filter { it.getInt("obj_id") == id && a["txt"].let { t -> t.isNullOrEmpty() || t == it.getString("txt") } }
        .reversed().take(a["limit"]?.toIntOrNull() ?: 100)))
      "GET commands/{id}/response" -> {
        val cmd = commands.find { it.getInt("uid") == id && objects[it.getInt("obj_id")]?.optInt("user_id") == userUid }
        val body = responses[id]
        if (cmd == null || body == null) Reply(404, "No response") else Reply(200, type = cmd.getString("r_type")).apply { bytes = body }
      }
      "GET objects/{id}/track" -> {
        val from = date(a["from"]); val to = date(a["to"])
        points(id, from, to) { true }.map { if (a["sensors"] == "1") it else JSONObject(it.toString()).apply { remove("sensors") } }
          .let { if (it.isEmpty()) Reply(204) else Reply(200, JSONArray(it)) }
      }
      "GET osm/lookup" -> Reply(200, JSONObject().apply {
        (a["ids"] ?: "").split(",").forEach { i -> addresses[i]?.let { put(i, it) } } })
      "GET zones" -> Reply(200, JSONArray(zones.values.filter { it.getInt("user_id") == userUid }))
      "POST zones", "PUT zones/{id}" -> {
        val z = if (id == 0) JSONObject().put("uid", ++lastUid).put("vid", 0).put("user_id", userUid)
          else zones[id]?.takeIf { it.getInt("user_id") == userUid } ?: return Reply(404, "No zone $id")
        if ((a["name"] ?: z.optString("name")).isBlank()) return Reply(400, "Zone name is empty")
        if (!goodGeom(a["geom"] ?: z.optString("geom"))) return Reply(400, "Bad zone geometry")
        for (k in listOf("name", "desc", "color", "geom")) a[k]?.let { z.put(k, it) }
        a["type_id"]?.let { z.put("type_id", it.toInt()) }
        z.put("vid", z.getInt("vid") + 1)
        zones[z.getInt("uid")] = z
        Reply(200, z)
      }
      "DELETE zones/{id}" -> { zones.remove(id); Reply(204) }
      "GET zones/{id}/history" -> {
        val z = zones[id]?.takeIf { it.getInt("user_id") == userUid } ?: return Reply(404, "No zone $id")
        val from = date(a["from"]); val to = date(a["to"])
        objects.values.filter { it.optInt("user_id") == userUid }
          .flatMap { o -> points(o.getInt("uid"), from, to) { inZone(z, it.getDouble("lat"), it.getDouble("lon")) } }
          .let { if (it.isEmpty()) Reply(204) else Reply(200, JSONArray(it)) }
      }
      // With no object (uid 0) the traps of all the user's objects.
      "GET objects/{id}/traps" -> Reply(200, JSONArray(traps.values.filter {
        it.getInt("obj_id") == id || id == 0 && objects[it.getInt("obj_id")]?.optInt("user_id") == userUid }))
      "POST traps", "PUT traps/{id}" -> {
        val t = if (id == 0) JSONObject().put("uid", ++lastUid) else traps[id] ?: return Reply(404, "No trap $id")
        for ((k, v) in a) when (k) {
          "obj_id", "target_type_id", "target_id", "target_vid", "condition_id", "accept_type_id" -> t.put(k, v.toInt())
          "is_alarm", "email", "telegram" -> t.put(k, v == "true" || v == "1")
          "value" -> t.put("val", v)
          "subj", "msg" -> t.put(k, v)
        }
        if (objects[t.optInt("obj_id")]?.optInt("user_id") != userUid) return Reply(404, "No object ${t.optInt("obj_id")}")
        t.put("target", if (t.optInt("target_type_id") == 1) zones[t.optInt("target_id")]?.optString("name") ?: "" else "")
        traps[t.getInt("uid")] = t
        Reply(200, t)
      }
      "DELETE traps/{id}" -> { traps.remove(id); Reply(204) }
      "GET wifi" -> {
        val lat = a.getValue("lat1").toDouble()..a.getValue("lat2").toDouble()
        val lon = a.getValue("lon1").toDouble()..a.getValue("lon2").toDouble()
        wifi.filter { it.getDouble("lat") in lat && it.getDouble("lon") in lon }
          .let { if (it.isEmpty()) Reply(204) else Reply(200, JSONArray(it)) }
      }
      else -> Reply(404, "Unknown request: $method ${p.joinToString("/")}")
    }
  }

  /** Queues a command; as the tracker, stores "set" values and answers "get" at once. */
  private fun command(objUid: Int, txt: String): JSONObject {
    val cmd = JSONObject().put("uid", ++lastUid).put("obj_id", objUid).put("txt", txt).put("create_dt", utc(Date()))
    commands.add(cmd)
    val words = txt.split(" ").filter { it.isNotEmpty() }
    val isConfig = words.getOrNull(1) == "config"
    val store = when (words.getOrNull(1)) {
      "config" -> config
      "places" -> places
      "filters" -> filters
      else -> return cmd
    }.getOrPut(objUid) { LinkedHashMap() }
    when (words[0]) {
      "set" -> {
        // Places and filters are replaced as a whole (Wi-Fi lines aside); config keys are merged.
        if (!isConfig) store.keys.removeAll { !it.startsWith("wifi") }
        for (w in words.drop(2)) decode(w).split("=", limit = 2).let { store[it[0]] = it.getOrElse(1) { "" } }
        cmd.put("send_dt", utc(Date()))
      }
      "get" -> {
        val body = store.entries.joinToString("\n") { (k, v) -> "$k=${if (isConfig) v.replace(Regex("[\\x00- ]")) { "%%%02X".format(it.value[0].code) } else v}" }
        responses[cmd.getInt("uid")] = body.toByteArray()
        cmd.put("send_dt", utc(Date())).put("resp_dt", utc(Date())).put("r_type", "text/plain").put("r_size", body.toByteArray().size)
      }
    }
    return cmd
  }

  /** As the tracker, later: answers the last queued command with this text by a body of the given MIME type. */
  fun answer(txt: String, type: String, body: ByteArray) = synchronized(this) {
    val cmd = commands.last { it.getString("txt") == txt }
    responses[cmd.getInt("uid")] = body
    cmd.put("send_dt", utc(Date())).put("resp_dt", utc(Date())).put("r_type", type).put("r_size", body.size)
  }

  /** Points of an object within [from, to] (by gps_dt) that pass the test. */
  private fun points(objUid: Int, from: Date, to: Date, test: (JSONObject) -> Boolean) =
    (tracks[objUid] ?: emptyList()).filter { date(it.optString("gps_dt")).time in from.time..to.time && test(it) }

  /** A zone's geometry as the service takes it: a circle with a centre and a radius over 0, or 3 nodes or more. */
  private fun goodGeom(geom: String) = try {
    if (geom.startsWith("{")) JSONObject(geom).let { it.getJSONArray("center").length() == 2 && it.getDouble("radius") > 0 }
    else JSONArray(geom).length() >= 3
  } catch (e: Exception) { false }

  /** Circle {"center":[lon,lat],"radius":m} or polygon [[lon,lat],...]. */
  private fun inZone(z: JSONObject, lat: Double, lon: Double): Boolean {
    val geom = z.optString("geom")
    if (geom.startsWith("{")) {
      val g = JSONObject(geom)
      val c = g.getJSONArray("center")
      return metres(lat, lon, c.getDouble(1), c.getDouble(0)) <= g.getDouble("radius")
    }
    val n = JSONArray(geom)
    var inside = false
    var j = n.length() - 1
    for (i in 0 until n.length()) {
      val (xi, yi) = n.getJSONArray(i).let { it.getDouble(0) to it.getDouble(1) }
      val (xj, yj) = n.getJSONArray(j).let { it.getDouble(0) to it.getDouble(1) }
      if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside
      j = i
    }
    return inside
  }

  private fun metres(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val r = Math.PI / 180
    val h = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lon2 - lon1) * r / 2).pow(2)
    return 2 * 6371000 * asin(sqrt(h))
  }

  private fun newPassword(login: String) = UUID.randomUUID().toString().take(8).also {
    println("ApiServerStub: password of $login is $it")
  }

  private fun userJson(u: JSONObject) = JSONObject(u.toString()).apply { remove("password") }

  /** lib's urlEncode writes spaces and control characters as %XX; any %XX is decoded back. */
  private fun decode(s: String) = s.replace(Regex("%([0-9a-fA-F]{2})")) { it.groupValues[1].toInt(16).toChar().toString() }

  private fun form(s: String?): Map<String, String> = if (s.isNullOrEmpty()) emptyMap() else
    s.split("&").filter { it.isNotEmpty() }.associate { kv ->
      kv.split("=", limit = 2).let { URLDecoder.decode(it[0], "UTF-8") to URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
    }

  private fun strings(o: JSONObject?) = LinkedHashMap<String, String>().apply {
    o?.keys()?.forEach { k -> put(k, o.get(k).toString()) }
  }

  private fun JSONArray.forEachObject(f: (JSONObject) -> Unit) { for (i in 0 until length()) f(getJSONObject(i)) }

  private fun fmt() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
  private fun utc(d: Date) = fmt().format(d)
  private fun date(s: String?) = try { fmt().parse(s ?: "") ?: Date(0) } catch (e: Exception) { Date(0) }
}
