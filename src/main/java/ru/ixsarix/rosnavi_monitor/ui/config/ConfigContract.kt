/*
 * Typed launcher for ConfigActivity that sends the input map as a "keys" string array plus one
 * string extra per key, and reads the result back in the same layout.
 */
package ru.ixsarix.rosnavi_monitor.ui.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class ConfigContract : ActivityResultContract<Map<String, String>, Map<String, String>>() {
    override fun createIntent(context: Context, input: Map<String, String>): Intent {
        return Intent(context, ConfigActivity::class.java).apply {
            putExtra("keys", input.keys.toTypedArray())
            input.forEach { (k, v) ->
                putExtra(k, v)
            }
        }
    }

    /**
     * Any result code other than OK, such as a cancelled or backed-out exit, yields an empty map.
     * A listed key with no extra reads as an empty string.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, String> {
        if (resultCode == Activity.RESULT_OK) {
            val result = mutableMapOf<String, String>()
            intent?.getStringArrayExtra("keys")?.forEach { key ->
                result[key] = intent.getStringExtra(key) ?: ""
            }
            return result
        }
        return emptyMap()
    }
}
