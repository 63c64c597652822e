/*
 * Keeps an in-memory map from OSM id strings to address text and saves it to a UTF-8 JSON array
 * file, recording for each entry how often and when it was last read. Callers run load() to
 * replace the map with the file's contents, then getAddress/putAddress (or the index operators),
 * then save() to write it back. The modified flag shows whether any put changed the map since the
 * last clear, load or successful save. Load and save errors are only logged.
 */
package ru.ixsarix.lib

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

class AddressCache(baseDir: File, fileName: String, private val logger: Logger) {

    private val cacheFile = File(baseDir, fileName)
    private val cacheMap = HashMap<String, AddressCacheItem>()

    /**
     * Only putAddress sets this, when it adds an entry or changes an address; the read counters
     * that getAddress updates never set it.
     */
    var modified = false
        private set

    var logTag = "AddressCache"

    /**
     * An empty id returns null without a lookup; a hit bumps readCount and stamps lastRead with
     * the current epoch milliseconds.
     */
    fun getAddress(osmId: String): String? {
        if (osmId.isEmpty()) return null
        val item = cacheMap[osmId]
        return item?.let {
            it.readCount++
            it.lastRead = System.currentTimeMillis()
            it.address
        }
    }

    operator fun get(osmId: String): String? = getAddress(osmId)

    fun putAddress(osmId: String, address: String) {
        var item = cacheMap[osmId]
        // Re-putting the same address keeps the current flag and statistics; a new address resets
        // readCount and lastRead to zero.
        modified = when {
            item != null -> if (item.address != address) {
                    item.address = address
                    item.readCount = 0
                    item.lastRead = 0
                    true
                } else
                    modified
            else -> {
                item = AddressCacheItem(osmId, address)
                cacheMap[osmId] = item
                true
            }
        }
    }

    operator fun set(osmId: String, address: String) {
        putAddress(osmId, address)
    }

    fun clear() {
        cacheMap.clear()
        modified = false
    }

    fun load() {
        // Clearing first means a missing or unreadable file leaves an empty, unmodified cache.
        clear()
        logger.d(logTag, "load from ${cacheFile.name} ...")
        try {
            BufferedReader(InputStreamReader(FileInputStream(cacheFile), Charsets.UTF_8)).use { reader ->
                val json = JSONArray(reader.readText())
                (0 until json.length()).forEach { idx ->
                    val item = AddressCacheItem(json[idx] as JSONObject)
                    // Missing keys read as empty strings, so such entries are dropped; for a
                    // duplicate id, the later array element wins.
                    if (item.osmId.isNotEmpty() && item.address.isNotEmpty())
                        cacheMap[item.osmId] = item
                }
            }
            logger.d(logTag, "  -> ${cacheMap.size}")
        }
        catch (e: Exception) {
            // Entries added before a parse failure, such as a non-object element, stay in the map.
            logger.d(logTag, "  X: ${e.message}")
        }
    }

    fun save() {
        logger.d(logTag, "save ${cacheMap.size} items to ${cacheFile.name} ...")
        try {
            var cnt = 0
            val json = JSONArray()
            // Empty ids or addresses are accepted by putAddress, but this filter leaves them out
            // of the file, so cnt can be below cacheMap.size.
            cacheMap.values.forEach { item ->
                if (item.osmId.isNotEmpty() && item.address.isNotEmpty()) {
                    json.put(item.toJson())
                    ++cnt
                }
            }
            BufferedWriter(OutputStreamWriter(FileOutputStream(cacheFile), Charsets.UTF_8)).use {
                it.write(json.toString())
            }
            logger.d(logTag, "  -> $cnt")
            // Reached only after the write completes; on an exception the flag stays set.
            modified = false
        }
        catch (e: Exception) {
            logger.d(logTag, "  X: ${e.message}")
        }
    }

    data class AddressCacheItem(
        val osmId: String,
        var address: String,
        var readCount: Int = 0,
        var lastRead: Long = 0
    ) {
        /**
         * The opt getters turn absent keys into "" or 0.
         */
        constructor(json: JSONObject) : this(
            json.optString("osm_id"),
            json.optString("address"),
            json.optInt("read_count"),
            json.optLong("last_read")
        )

        fun toJson() : JSONObject {
            val json = JSONObject()
            json.put("osm_id", osmId)
            json.put("address", address)
            json.put("read_count", readCount)
            json.put("last_read", lastRead)
            return json
        }
    }
}
