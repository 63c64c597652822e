/*
 * Starts ConfigActivity with a map of string settings and turns its result back into a map.
 * createIntent writes each value as its own extra and lists all keys under "prefs", and
 * parseResult reads that key list from the returned intent.
 */
package ru.ixsarix.rosnavi_monitor

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class ConfigContract : ActivityResultContract<Map<String, String>, Map<String, String>>() {
    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, String> {
        // Any non-OK result code gives an empty map.
        if (resultCode != Activity.RESULT_OK) return emptyMap()
        var res = mutableMapOf<String, String>()
        intent?.let { intent1 ->
            intent1.getStringArrayExtra("prefs")?.forEach { key ->
                res[key] = intent1.getStringExtra(key) ?: ""
            }
        }
        return res
    }

    override fun createIntent(context: Context, input: Map<String, String>): Intent =
        Intent(context, ConfigActivity::class.java).apply {
            // the key list lets parseResult read the values back
            putExtra("prefs", input.keys.toTypedArray())
            input.forEach { (key, v) ->
                putExtra(key, v)
            }
        }
}
