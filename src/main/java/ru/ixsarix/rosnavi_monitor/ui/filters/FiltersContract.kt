package ru.ixsarix.rosnavi_monitor.ui.filters

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * Each input entry becomes a string extra of FiltersActivity. The result is the "filters" array
 * of filter JSONs, or null when the filters were not saved.
 */
class FiltersContract : ActivityResultContract<Map<String, String>, List<String>?>() {
    override fun createIntent(context: Context, input: Map<String, String>): Intent {
        return Intent(context, FiltersActivity::class.java).apply {
            input.forEach { (k, v) ->
                putExtra(k, v)
            }
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<String>? {
        if (resultCode == Activity.RESULT_OK) {
            return intent?.getStringArrayExtra("filters")?.toList()
        }
        return null
    }
}
