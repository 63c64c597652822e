package ru.ixsarix.lib

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.location.Location
import android.os.Build
import android.provider.Settings
import android.view.View

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlin.math.atan
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

import org.json.JSONObject

val isEmulator : Boolean
  get() = (Build.FINGERPRINT.startsWith("google/sdk_gphone")
          || Build.FINGERPRINT.startsWith("google/sdk_gwear")
          || Build.FINGERPRINT.startsWith("generic")
          || Build.DEVICE.startsWith("generic")
          || Build.DEVICE.startsWith("emulator"))

fun isAirplaneMode(context: Context) = Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1
/**
 * The infix "and" binds tighter than "==", so the night bits are masked before the compare.
 */
fun isDarkThemeOn(context: Context) = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
/** Setup airplane (flight) mode.
 *  set 1 to switch On, 0 to switch Off
 *  @return true if the value has been written
 */
fun setAirplaneMode(context: Context, value:Int): Boolean {
  // Writing global settings needs WRITE_SECURE_SETTINGS; without it putInt throws
  // SecurityException.
  return Settings.Global.putInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, value)
}

fun Long.toStringTime(fmt: String = "HH:mm:ss") : String = SimpleDateFormat(fmt, Locale.getDefault()).format(this)
fun Long.toStringDateTime(fmt: String = "yyyy-MM-dd'T'HH:mm:ssXXX") : String= SimpleDateFormat(fmt, Locale.getDefault()).format(this)

/** convert time in millis to duration string "D.hh:mm:ss" or "hh:mm:ss" (without seconds: "D.hh:mm" or "hh:mm") */
fun Long.toStringDuration(withSeconds : Boolean = true): String {
  // 90061000 ms gives days 1, hour 25, min 1, sec 1, shown as "1.01:01:01". hour still counts
  // whole days, so the day branches print hour % 24.
  val days = this / (24*60*60*1000)
  val hour = this / (60*60*1000)
  val min = (this - hour * 60*60*1000) / (60*1000)
  val sec = (this % (60*1000) ) / 1000
  return if (withSeconds) {
    if (days == 0L) String.format(Locale.ROOT, "%02d:%02d:%02d", hour, min, sec)
    else String.format(Locale.ROOT,"%d.%02d:%02d:%02d", days, hour % 24, min, sec)
  } else {
    if (days == 0L) String.format(Locale.ROOT,"%02d:%02d", hour, min)
    else String.format(Locale.ROOT,"%d.%02d:%02d", days, hour % 24, min)
  }
}
fun Int.toStringLocale(): String {
  return String.format(Locale.getDefault(), "%d", this)
}

fun String.toDate(fmt: String = "yyyy-MM-dd'T'HH:mm:ssX") : Date {
  return try {
    // A failed parse gives the epoch, which the Date formatters below print as "NaN".
    SimpleDateFormat(fmt, Locale.getDefault()).parse(this) ?: Date(0)
  } catch (e: Exception) { Date(0) }
}

/** "3h", "1d", "10m", "" -> Duration(3h), Duration(1d), Duration(10m), Duration() */
fun String.toDuration() : Duration {
  var unit = ""
  var num = ""
  for (c in this) {
    if (c > ' ') {
      if (!c.isDigit()) { unit = "" + c; break }
      num += c
    }
  }
  // A number too large for Int parses as null, so it gives ZERO, just like an empty or zero value.
  var value = num.toIntOrNull() ?: 0
  when {
    value <= 0 -> return Duration.ZERO
    unit == "m" -> return value.minutes
    unit == "H" || unit == "h" -> return value.hours
    else -> return value.days
  }
}

/** keep only digits [0-9] of a phone, skipping separators " -+().,;",
 *  any other symbol returns the phone unchanged
 */
fun clearPhone(phone: String): String {
  // "+7 (342) 123-45-67" gives "73421234567". Any letter makes the result the input string
  // unchanged.
  val a = StringBuilder()
  for (c in phone) {
    if (c in '0'..'9') a.append(c)
    else
      if (!arrayOf(' ','-','+','(',')','.',',',';').contains(c)) return phone
  }
  return a.toString()
}

/** replace spaces and control characters with %XX (space to %20) */
fun String.urlEncode() : String {
  val s = StringBuilder()
  for (c in this)
    if (c > ' ') s.append(c)
    else {
      s.append(String.format("%%%02X", c.code))
    }
  return s.toString()
}
fun String.urlDecode() : String {
  return this.replace( Regex("""%([0-9a-fA-F]{2})""")  ) { matchResult -> matchResult.groupValues[1].toInt(16).toChar().toString() }
}

/** cut the string to maxLength (50 default) and add suffix ("…" default) */
fun String.crop(maxLength:Int = 50, suffix: String = "…"): String = if (length>maxLength) substring(0,maxLength)+suffix else this

fun Date.toStringFmt(fmt: String = "yyyy-MM-dd'T'HH:mm:ssX"): String {
  // time 0 is the "no date" marker from toDate, not a real instant.
  if (this.time == 0L) return "NaN"
  return SimpleDateFormat(fmt, Locale.getDefault()).format(this)
}
/** return string from date  (shortDate, shortTime) in system locale*/
fun Date.toStringLocal(): String {
  if (this.time == 0L) return "NaN"
  return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(this)
}

/** return UTC formatted time */
fun Date.toStringUTC() : String {
  val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.getDefault())
  sdf.timeZone = TimeZone.getTimeZone("UTC")
  if (this.time == 0L) return "NaN"
  return sdf.format(this)
}

/**
 * Start of the day in the default time zone; expand gives its last millisecond.
 */
fun Date.trim() : Date {
  val calendar = Calendar.getInstance()
  calendar.time = this
  calendar.set(Calendar.MILLISECOND, 0)
  calendar.set(Calendar.SECOND, 0)
  calendar.set(Calendar.MINUTE, 0)
  calendar.set(Calendar.HOUR_OF_DAY, 0)
  return calendar.time
}
fun Date.expand() : Date {
  val calendar = Calendar.getInstance()
  calendar.time = this
  calendar.set(Calendar.MILLISECOND, 999)
  calendar.set(Calendar.SECOND, 59)
  calendar.set(Calendar.MINUTE, 59)
  calendar.set(Calendar.HOUR_OF_DAY, 23)
  return calendar.time
}
fun ZonedDateTime.toStringFmt(fmt:String = "dd.MM.yyyy HH:mm:ss") : String
  = DateTimeFormatter.ofPattern(fmt).format(this)

/** convert float to string value with decimal point fractional digits */
fun Float.toRoundStr(n:Int=0) : String {
  if (this.isNaN()) return "NaN"
  // With n = 2, 3.14159 becomes 314.159, rounds to 314, and 314 / 100.0 prints as "3.14".
  var scale = 1.0
  for (i in 1..n) scale *= 10
  return String.format(Locale.ROOT, "%." + n + "f", (this * scale).roundToInt() / scale)
}
/** convert double to string value with decimal point fractional digits */
fun Double.toRoundStr(n:Int=0) : String {
  if (this.isNaN()) return "NaN"
  var scale = 1.0
  for (i in 1..n) scale *= 10
  return String.format(Locale.ROOT, "%." + n + "f", (this * scale).roundToInt() / scale)
}

/** convert double to x (0.0 default) if NaN */
fun Double.orZero(x:Double = 0.0) : Double = if (this.isNaN()) x else this

/** angle of the line from (0,0) to (x,y) in degrees: axis X = 0, axis Y = 90, within [0, 360) */
fun angleOfLine(x: Double, y: Double): Double {
  // The origin has no direction, so it gives NaN.
  if (x == 0.0) return if (y > 0.0) 90.0 else if (y < 0.0) 270.0 else Double.NaN
  var a = atan(y / x)
  a = a * 180.0 / Math.PI
  // x = -1, y = 1: atan gives -45°, and +180 gives 135. x = 1, y = -1: -45 + 360 gives 315.
  return  a + (if (x < 0.0) 180.0 else if (y < 0.0) 360.0 else 0.0)
}
/** distance from point P(x,y) to the segment P1(x1,y1) - P2(x2,y2) */
fun distToLine(x: Double, y: Double, x1: Double, y1: Double,x2: Double,y2: Double): Double {
  val a = x2 - x1
  val b = y2 - y1
  // t is the projection of P on the line as a fraction of P1→P2. Clamping it to [0, 1] measures to
  // the nearest endpoint when the foot lies outside the segment. A segment of one point gives NaN,
  // which counts as 0: the distance to that point.
  var t = ((x - x1) * a + (y - y1) * b) / (a.pow(2) + b.pow(2))
  when {
    t.isNaN() || t < 0 -> t = 0.0
    t > 1 -> t = 1.0
  }
  return hypot(x1 - x + a * t, y1 - y + b * t)
}

/** convert location to JSONobject */
fun Location.toJSON() : JSONObject {
  val obj = JSONObject()
  obj.put("time", time)             // long date
  obj.put("lat", latitude)          // double, широта
  obj.put("lon", longitude)         // double, longitude
  obj.put("acc", accuracy)          // radius, meters
  // Altitude is written only with vertical accuracy, and read back only with it.
  if (hasVerticalAccuracy()) {
    obj.put("alt", altitude)        // :: altitude in meters
    obj.put("vacc", verticalAccuracyMeters)
  }
  obj.put("speed", speed)           // :: speed in meter/sek
  obj.put("angle", bearing)         // :: compass bearing of movement
  return obj
}
/** fill location from JSONobject */
fun Location.assignJSON(json: JSONObject?) {
  if (json == null) return
  time = json.optLong("time", 0)
  latitude = json.optDouble("lat",0.0)
  longitude = json.optDouble("lon", 0.0)
  accuracy = json.optDouble("acc", 0.0).toFloat()
  if (json.has("vacc")) {
    altitude = json.optDouble("alt",0.0)
    verticalAccuracyMeters = json.optDouble("vacc", 0.0).toFloat()
  }
  speed = json.optDouble("speed", 0.0).toFloat()
  bearing = json.optDouble("angle", 0.0).toFloat()
}

/** pack source files into the zip archive */
fun zip(zipFile: File, srcFiles: Array<File>): File {
  ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { out ->
    val data = ByteArray(4096)
    for (fi in srcFiles) {
      // Missing files are skipped without error.
      if (!fi.exists()) continue
      BufferedInputStream(FileInputStream(fi), 4096).use { origin ->
        val entry = ZipEntry(fi.name)
        out.putNextEntry(entry)
        while (true) {
          val count = origin.read(data, 0, 4096)
          if (count == -1) break
          out.write(data, 0, count)
        }
      }
    }
  }
  return zipFile
}

/** get boolean value from string prefs, avoiding error
 * @return def on error */
fun SharedPreferences.safeGetBool(key: String, def: Boolean = false) : Boolean {
  // Values are stored as strings. A value of another type makes getString throw, and that gives
  // def. Any text but "true" (any case) reads as false.
  try { return this.getString(key, def.toString())?.toBoolean() ?: def } catch (e: Exception) {}
  return def
}
fun SharedPreferences.safeGetInt(key: String, def: Int=0) : Int {
  try { return this.getString(key,"")?.toIntOrNull() ?: def } catch (e: Exception) {}
  return def
}

/** get string value from json, skip "null", avoiding error */
fun JSONObject.safeGetStr(key: String, def: String="") : String {
  // A JSON null comes back from optString as the text "null" and is mapped to def.
  return (this.optString(key) ?: def).let { if (it == "null") def else it }
}
@JvmName("safeGetStrOf") fun safeGetStr(json: JSONObject, key: String, def: String="") : String = json.safeGetStr(key, def)
fun JSONObject.safeGetLong(key: String, def:Long=0) : Long {
  // A stored 0 is indistinguishable from a missing key and returns def.
  return this.optLong(key).let { if (it == 0L) def else it }
}

fun Boolean.toVisibility() = if (this) View.VISIBLE else View.GONE
