package ru.ixsarix.lib

import android.os.Build
import android.util.Log
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes tagged lines to logcat and to logDir/log.txt (the previous file is kept as log.old.txt once
 * it passes maxSize); log(throwable) writes a crash report into crashDir. All writes are
 * synchronized, so any thread may call it.
 */
class Logger(private val logDir: File, private val crashDir: File, private val maxSize: Long = 1_000_000) {

    private val logFile = File(logDir, "log.txt")
    private val oldFile = File(logDir, "log.old.txt")
    private val timeFmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    init {
        logDir.mkdirs()
        crashDir.mkdirs()
    }

    fun d(tag: String, msg: String) { Log.d(tag, msg); write("D", tag, msg) }
    fun i(tag: String, msg: String) { Log.i(tag, msg); write("I", tag, msg) }
    fun w(tag: String, msg: String) { Log.w(tag, msg); write("W", tag, msg) }
    fun e(tag: String, msg: String) { Log.e(tag, msg); write("E", tag, msg) }

    @Synchronized
    private fun write(level: String, tag: String, msg: String) {
        try {
            if (logFile.length() > maxSize) {
                oldFile.delete()
                logFile.renameTo(oldFile)
            }
            logFile.appendText("${timeFmt.format(Date())} $level/$tag: $msg\n")
        } catch (e: Exception) {
            Log.e(tag, "log file: ${e.message}")
        }
    }

    /** Writes a crash report (time, device, stack trace) into crashDir and the trace to the log. */
    @Synchronized
    fun log(throwable: Throwable) {
        val trace = StringWriter().also { throwable.printStackTrace(PrintWriter(it)) }.toString()
        e("Crash", trace)
        try {
            crashDir.mkdirs()
            File(crashDir, "crash_${System.currentTimeMillis()}.txt").writeText(
                "${timeFmt.format(Date())}\n${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}\n\n$trace")
        } catch (e: Exception) {
            Log.e("Crash", "crash file: ${e.message}")
        }
    }

    /** Packs the current log files into logDir/log.zip and returns it. */
    @Synchronized
    fun zip(): File = zip(File(logDir, "log.zip"), arrayOf(oldFile, logFile))
}
