package ru.ixsarix.rosnavi_monitor.ui.places

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * Each input entry becomes a string extra of PlacesActivity. The result is the "places" array
 * of "place<n>=<json>" lines, or null when the places were not saved.
 */
class PlacesContract : ActivityResultContract<Map<String, String>, List<String>?>() {
    override fun createIntent(context: Context, input: Map<String, String>): Intent {
        return Intent(context, PlacesActivity::class.java).apply {
            input.forEach { (k, v) ->
                putExtra(k, v)
            }
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<String>? {
        if (resultCode == Activity.RESULT_OK) {
            return intent?.getStringArrayExtra("places")?.toList()
        }
        return null
    }
}
