package ru.ixsarix.rosnavi_monitor

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.ixsarix.lib.toDate
import ru.ixsarix.lib.urlDecode
import ru.ixsarix.lib.urlEncode
import ru.ixsarix.rosnavi_monitor.data.TrackPointInfo
import ru.ixsarix.rosnavi_monitor.data.TrapInfo
import ru.ixsarix.rosnavi_monitor.data.WifiStation
import ru.ixsarix.rosnavi_monitor.data.ZoneInfo

class ClientTrackerZonesTest : ClientTestBase() {
  /** Runs a (code, msg, value) call and returns code and value. */
  private fun <T> get(call: ((Int, String, T) -> Unit) -> Unit): Pair<Int, T> {
    var res: Pair<Int, T>? = null
    call { c, _, v -> res = c to v }
    waitFor { res != null }
    return res!!
  }

  @Test fun sendCommandAndReadLog() {
    login()
    assertEquals(200, code { client.sendCommand(101, "get status", it) })
    // cb is passed by name so the third argument, which later calls set to a command text, keeps
    // its default.
    assertEquals(200, code { client.getCommandLog(101, 10, cb = it) })
    assertEquals("get status", client.commandLog[0].txt)
    // This entry reads a response time of 0, whereas the answered get config below has both rSize
    // and rDt above 0.
    assertEquals(0L, client.commandLog[0].rDt.time)
  }

  @Test fun setThenGetConfig() {
    login()
    code { client.sendCommand(101, "set config device_name=${"My car".urlEncode()}", it) }
    code { client.sendCommand(101, "get config", it) }
    code { client.getCommandLog(101, 100, "get config", it) }
    val cmd = client.commandLog.first { it.txt == "get config" }
    assertTrue(cmd.rSize > 0 && cmd.rDt.time > 0)
    // Command responses are written out as files, and their folder is set before the response is
    // asked for.
    client.setResponseDir(RosnaviApp.getRespDir())
    // The response callback has four arguments, so type and file are paired to fit get's single
    // value.
    val (code, resp) = get { cb -> client.getCommandResponse(cmd.cmdUid) { c, m, type, file -> cb(c, m, type to file) } }
    assertEquals(200 to "text/plain", code to resp.first)
    // Each line is key=value, split at the first "=" only, so a value that holds "=" stays whole.
    val lines = Files.readAllLines(resp.second!!.toPath()).associate { it.split("=", limit = 2).let { p -> p[0] to p[1].urlDecode() } }
    assertEquals("My car", lines["device_name"])
    assertEquals("300", lines["tracking_period"])
  }

  @Test fun loadTrackAndEmptyPeriod() {
    login()
    val (code, count) = get { client.getTrack(101, "2024-05-01T10:00:00Z".toDate(), "2024-05-01T10:10:00Z".toDate(), 1, it) }
    // Three points of object 101 fall in the ten-minute window; a window with none gives 204 and
    // clears trackList.
    assertEquals(200 to 3, code to count)
    assertEquals(listOf(101, 101, 101), client.trackList.map { it.objId })
    assertEquals("W1001", client.trackList[0].osmId)
    assertEquals(204, get { client.getTrack(101, "2023-01-01T00:00:00Z".toDate(), "2023-01-02T00:00:00Z".toDate(), 0, it) }.first)
    assertTrue(client.trackList.isEmpty())
  }

  @Test fun lookUpAddresses() {
    login()
    // The repeated W1001 and the unknown X9 leave one entry: repeats collapse and unknown ids are
    // left out.
    val (code, map) = get { client.osmLookup(listOf("W1001", "W1001", "X9"), it) }
    assertEquals(200 to mapOf("W1001" to "Red Square, 1, Moscow"), code to map)
  }

  /**
   * Creates a zone with fixed name, colour and empty description and returns it, failing if the
   * answer holds none; type "1" comes back as a circle.
   */
  private fun zone(geom: String, type: String) = get<ZoneInfo?> { client.createZone(mapOf("name" to "Z", "desc" to "", "color" to "#ff0000", "type_id" to type, "geom" to geom), it) }.second!!

  @Test fun createListUpdateDeleteZone() {
    login()
    val z = zone("""{"center":[37.6156,55.7522],"radius":200}""", "1")
    assertEquals(ZoneInfo.Type.Circle, z.type)
    assertEquals(listOf(z.uid), get<MutableList<ZoneInfo>> { client.getZones(it) }.second.map { it.uid })
    val (code, upd) = get<ZoneInfo?> { client.updateZone(z.uid, mapOf("name" to "Home"), it) }
    assertEquals(200 to "Home", code to upd?.name)
    assertEquals(204, code { client.deleteZone(z.uid, it) })
    assertTrue(get<MutableList<ZoneInfo>> { client.getZones(it) }.second.isEmpty())
  }

  @Test fun zoneHistoryInsideAndOutside() {
    login()
    val from = "2024-05-01T00:00:00Z".toDate()
    val to = "2024-05-03T00:00:00Z".toDate()
    val near = zone("""{"center":[37.6156,55.7522],"radius":200}""", "1")
    val (code, points) = get<List<TrackPointInfo>> { client.getZoneHistory(near.uid, from, to, it) }
    // Within the window, points 1 and 2 of object 101 and point 5 of object 102 lie in the
    // 200-radius circle; the far triangle holds none and gives 204.
    assertEquals(200 to listOf(1 to 101, 2 to 101, 5 to 102), code to points.map { it.uid to it.objId })
    val far = zone("[[30.0,59.0],[30.1,59.0],[30.1,59.1]]", "2")
    assertEquals(204, get<List<TrackPointInfo>> { client.getZoneHistory(far.uid, from, to, it) }.first)
  }

  @Test fun createUpdateListDeleteTrap() {
    login()
    val fields = mapOf("obj_id" to "101", "target_type_id" to "4", "condition_id" to "2", "value" to "20",
      "is_alarm" to "true", "accept_type_id" to "1", "email" to "true", "telegram" to "false", "subj" to "Low", "msg" to "{{.object}}")
    val trap = get<TrapInfo?> { client.createTrap(fields, it) }.second!!
    assertEquals("20", trap.value)
    val (code, upd) = get<TrapInfo?> { client.updateTrap(trap.uid, mapOf("obj_id" to "101", "value" to "15"), it) }
    assertEquals(200 to "15", code to upd?.value)
    // After the update the trap list for object 101 holds the one trap with its new value 15.
    assertEquals(listOf("15"), get<List<TrapInfo>> { client.getTraps(101, it) }.second.map { it.value })
    assertEquals(204, code { client.deleteTrap(trap.uid, it) })
    // After the delete, asking with 0 returns an empty list.
    assertTrue(get<List<TrapInfo>> { client.getTraps(0, it) }.second.isEmpty())
  }

  @Test fun wifiInBoxAndEmptyBox() {
    login()
    val (code, list) = get<List<WifiStation>> { client.getWifi(55.7512, 37.6146, 55.7532, 37.6166, it) }
    // Two stations lie in the small box, answered in this order; a box with none gives 204.
    assertEquals(200 to listOf("GarageNet", "CafeFree"), code to list.map { it.ssid })
    assertEquals(204, get<List<WifiStation>> { client.getWifi(10.0, 10.0, 10.1, 10.1, it) }.first)
  }
}
