/*
 * Lets the user edit a device's settings, which arrive as Intent extras, and hands back only the
 * values that were changed. The incoming Intent carries a "prefs" string array of keys, and each
 * key's value is a separate string extra; a section of the form is shown only when its key is
 * present. Each editor sets its own tag to 1 when the user changes it, and saving reads only the
 * tagged editors. Saving turns minute fields into seconds and returns an Intent of the same shape.
 * The server and period editors use an adapter whose filter never narrows the preset list.
 */
package ru.ixsarix.rosnavi_monitor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * All views are bound and filled in onCreate, so doFinish, reached only from the menu, can rely on
 * every lateinit editor being set, even for sections that are hidden.
 */
class ConfigActivity : AppCompatActivity() {
    private val logTag = "Rosnavi.Config"
    private val logger = RosnaviApp.getLogger()
    /**
     * Holds every key named in the "prefs" extra; a key whose string extra is absent is stored as
     * "" rather than left out, so the section for that key is still shown.
     */
    private var configData = mutableMapOf<String, String>()

    private lateinit var toolbar: Toolbar

    private lateinit var deviceIdLayout: LinearLayout
    private lateinit var deviceIdTitle: TextView
    private lateinit var deviceIdEditor: EditText
    private lateinit var deviceVersionLayout: LinearLayout
    private lateinit var deviceVersionTitle: TextView
    private lateinit var deviceVersionEditor: EditText
    private lateinit var trackingServerLayout: LinearLayout
    private lateinit var trackingServerTitle: TextView
    private lateinit var trackingServerEditor: AutoCompleteTextView
    private lateinit var apiServerLayout: LinearLayout
    private lateinit var apiServerTitle: TextView
    private lateinit var apiServerEditor: AutoCompleteTextView
    private lateinit var periodLayout: LinearLayout
    private lateinit var periodTitle: TextView
    private lateinit var periodEditor: AutoCompleteTextView
    private lateinit var fastPeriodLayout: LinearLayout
    private lateinit var fastPeriodTitle: TextView
    private lateinit var fastPeriodEditor: EditText
    private lateinit var trackingModeLayout: LinearLayout
    private lateinit var trackingModeTitle: TextView
    private lateinit var trackingModeSpinner: Spinner
    private lateinit var blockIncomingCallsLayout: LinearLayout
    private lateinit var blockIncomingCallsTitle: TextView
    private lateinit var blockIncomingCallsSpinner: Spinner

    /**
     * Set from the incoming data and copied back into the result, so the caller gets the flag back
     * with any saved changes.
     */
    private var isWatch = false
    /**
     * These three flags track whether each dropdown is meant to be open, so a click can toggle it;
     * focus and text changes also set them.
     */
    private var trackingServerDropdown = false
    private var apiServerDropdown = false
    private var periodDropDown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        log("create")
        setContentView(R.layout.activity_config)

        // Reads keys in the same layout that doFinish writes, so a result Intent can be sent back
        // in as input.
        intent?.getStringArrayExtra("prefs")?.also { keys ->
            keys.forEach {key ->
                configData[key] = intent?.getStringExtra(key) ?: ""
            }
        }

        if (configData.isEmpty()) {
            log("no data")
            finish()
        }

        log("data: $configData")

        // Any non-empty value counts as true, so "false" also sets the flag.
        isWatch = !configData["is_watch"].isNullOrEmpty()

        toolbar = findViewById(R.id.cfg_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            subtitle = configData.getOrDefault("device_name", "")
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            show()
        }

        // an edited field gets tag 1 and a red mark on its title
        deviceIdLayout = findViewById(R.id.deviceIdLayout)
        deviceIdTitle = findViewById(R.id.deviceIdTitle)
        deviceIdEditor = findViewById(R.id.deviceIdEditor)
        // A key that is absent hides its section. Such an editor never gets tag 1, so doFinish
        // never returns it.
        val deviceId = configData["device_id"]
        if (deviceId == null) deviceIdLayout.visibility = View.GONE
        else {
            // The text is set before the watcher is added, so loading the stored value does not
            // mark the field as edited.
            deviceIdEditor.setText(deviceId)
            deviceIdEditor.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    deviceIdEditor.tag = 1
                    deviceIdTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.presence_red, 0, 0, 0)
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        deviceVersionLayout = findViewById(R.id.deviceVersionLayout)
        deviceVersionTitle = findViewById(R.id.deviceVersionTitle)
        deviceVersionEditor = findViewById(R.id.deviceVersionEditor)
        // Only displays the value: no watcher is added, so doFinish never returns it.
        val deviceVersion = configData["device_version"]
        if (deviceVersion == null) deviceVersionLayout.visibility = View.GONE
        else deviceVersionEditor.setText(deviceVersion)

        trackingServerLayout = findViewById(R.id.trackingServerLayout)
        trackingServerTitle = findViewById(R.id.trackingServerTitle)
        trackingServerEditor = findViewById(R.id.trackingServerEditor)
        val trackingServer = configData["tracking_server"]
        if (trackingServer == null) trackingServerLayout.visibility = View.GONE
        else {
            // An empty stored value is replaced by a default address, and this is done before the
            // watcher is attached, so the default counts as unedited unless the user changes it.
            trackingServerEditor.setText(if (trackingServer.isEmpty()) "https://tracker.example/osmand" else trackingServer)
            var serverList = resources.getStringArray(R.array.pref_tracking_servers)
            // LookupAdapter keeps the whole preset list in the dropdown even after text is typed,
            // so the field works as a pick list that also accepts free input.
            trackingServerEditor.setAdapter(LookupAdapter(this@ConfigActivity, android.R.layout.simple_spinner_dropdown_item, serverList))
            // Focus always opens the list and sets the flag, so the next click on the field closes
            // it.
            trackingServerEditor.setOnFocusChangeListener { v, hasFocus -> if (hasFocus) { trackingServerDropdown = true ; trackingServerEditor.showDropDown() } }
            // Each click flips the flag and opens or closes the list. For example, focus sets it
            // to true, the first click sets it to false and hides the list, and a second click
            // shows it again.
            trackingServerEditor.setOnClickListener {
                trackingServerDropdown = !trackingServerDropdown
                if (trackingServerDropdown) trackingServerEditor.showDropDown()
                else trackingServerEditor.dismissDropDown()
            }
            trackingServerEditor.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    trackingServerEditor.tag = 1
                    trackingServerTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.presence_red, 0, 0, 0)
                    // Picking a preset also changes the text, so it lands here too: the field is
                    // marked edited and the list closes with its flag cleared.
                    trackingServerEditor.dismissDropDown()
                    trackingServerDropdown = false
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        apiServerLayout = findViewById(R.id.apiServerLayout)
        apiServerTitle = findViewById(R.id.apiServerTitle)
        apiServerEditor = findViewById(R.id.apiServerEditor)
        val apiServer = configData["api_server"]
        if (apiServer == null) apiServerLayout.visibility = View.GONE
        else {
            // Unlike the tracking server, an empty value stays empty.
            apiServerEditor.setText(if (apiServer.isEmpty()) "" else apiServer)
            var serverList = resources.getStringArray(R.array.pref_api_servers)
            apiServerEditor.setAdapter(LookupAdapter(this@ConfigActivity, android.R.layout.simple_spinner_dropdown_item, serverList))
            apiServerEditor.setOnFocusChangeListener { v, hasFocus -> if (hasFocus) { apiServerDropdown = true ; apiServerEditor.showDropDown() } }
            apiServerEditor.setOnClickListener {
                apiServerDropdown = !apiServerDropdown
                if (apiServerDropdown) apiServerEditor.showDropDown()
                else apiServerEditor.dismissDropDown()
            }
            apiServerEditor.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    apiServerEditor.tag = 1
                    apiServerTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.presence_red, 0, 0, 0)
                    apiServerEditor.dismissDropDown()
                    apiServerDropdown = false
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        periodLayout = findViewById(R.id.periodLayout)
        periodTitle = findViewById(R.id.periodTitle)
        periodEditor = findViewById(R.id.periodEditor)
        // Set up before the tracking_period check, so the adapter and listeners exist even when
        // the section ends up hidden.
        var periodList = resources.getStringArray(R.array.pref_tracking_periods)
        periodEditor.setAdapter(LookupAdapter(this@ConfigActivity, android.R.layout.simple_spinner_dropdown_item, periodList))
        periodEditor.setOnFocusChangeListener { v, hasFocus -> if (hasFocus) { periodDropDown = true ; periodEditor.showDropDown() } }
        periodEditor.setOnClickListener {
            periodDropDown = !periodDropDown
            if (periodDropDown) periodEditor.showDropDown()
            else periodEditor.dismissDropDown()
        }
        // the first number of a preset is the period, the second one the fast period
        periodEditor.setOnItemClickListener { _, _, i, _ ->
            val item = periodEditor.adapter.getItem(i) as String
            // For example, a preset "10 / 2" puts 10 in the period editor and 2 in the fast period
            // editor. A preset with a single number changes only the period, and one with no
            // digits changes nothing.
            Regex("\\d+").find(item)?.let {
                periodEditor.setText(it.value)
                // fastPeriodEditor is assigned further down in onCreate; this runs only on a
                // click, after onCreate has finished.
                it.next()?.let {
                    fastPeriodEditor.setText(it.value)
                }
            }
        }

        fastPeriodLayout = findViewById(R.id.fastPeriodLayout)
        fastPeriodTitle = findViewById(R.id.fastPeriodTitle)
        fastPeriodEditor = findViewById(R.id.fastPeriodEditor)
        val trackingPeriod = configData["tracking_period"]
        // Both period sections depend only on tracking_period; a missing tracking_fast_period key
        // still shows the fast period with a default.
        if (trackingPeriod == null) {
            periodLayout.visibility = View.GONE
            fastPeriodLayout.visibility = View.GONE
        } else {
            // Stored values are seconds. An empty or non-numeric value becomes 300, which shows as
            // 5 minutes.
            val trackingPeriodValue = (if (trackingPeriod.isEmpty()) "300" else trackingPeriod).toIntOrNull() ?: 300
            // Integer division drops the leftover seconds, so 90 shows as 1 and would be saved as
            // 60 if the field is later edited.
            periodEditor.setText((trackingPeriodValue / 60).toString())
            periodEditor.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    periodEditor.tag = 1
                    periodTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.presence_red, 0, 0, 0)
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            val trackingFastPeriod = configData["tracking_fast_period"]
            // A missing or non-numeric value becomes 60 seconds, shown as 1 minute.
            val trackingFastPeriodValue = if (trackingFastPeriod == null) 60 else trackingFastPeriod.toIntOrNull() ?: 60
            fastPeriodEditor.setText((trackingFastPeriodValue / 60).toString())
            fastPeriodEditor.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    fastPeriodEditor.tag = 1
                    fastPeriodTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.presence_red, 0, 0, 0)
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        trackingModeLayout = findViewById(R.id.trackingModeLayout)
        trackingModeTitle = findViewById(R.id.trackingModeTitle)
        trackingModeSpinner = findViewById(R.id.trackingModeSpinner)
        val trackingMode = configData["tracking_mode"]
        // A missing or non-numeric mode hides the spinner. The number is used directly as the item
        // position, so it must fall within the pref_tracking_modes array.
        val trackingModeValue = trackingMode?.toIntOrNull()
        if (trackingModeValue == null) trackingModeLayout.visibility = View.GONE
        else {
            val items = resources.getStringArray(R.array.pref_tracking_modes)
            trackingModeSpinner.adapter = ArrayAdapter(this, R.layout.spinner_item_layout, items)
            // The listener is added before setSelection so that the first callback, which reports
            // the stored position, compares equal and leaves the field unmarked.
            trackingModeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                    // A change is flagged only when the position differs from the stored mode.
                    // Once tagged, the field stays marked even if the user selects the original
                    // item again.
                    if (trackingModeValue != p2) {
                        trackingModeSpinner.tag = 1
                        trackingModeTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.presence_red, 0, 0, 0)
                    }
                }
                override fun onNothingSelected(p0: AdapterView<*>?) {}
            }
            trackingModeSpinner.setSelection(trackingModeValue)
        }

        blockIncomingCallsLayout = findViewById(R.id.blockIncomingCallsLayout)
        blockIncomingCallsTitle = findViewById(R.id.blockIncomingCallsTitle)
        blockIncomingCallsSpinner =  findViewById(R.id.blockIncomingCallsSpinner)
        // Only exactly "true" or "false" is accepted; any other text, such as "TRUE" or "yes",
        // hides the section.
        val blockIncomingCalls = configData["block_incoming_calls"]?.toBooleanStrictOrNull()
        if (blockIncomingCalls == null) blockIncomingCallsLayout.visibility = View.GONE
        else {
            val values = resources.getStringArray(R.array.pref_block_incoming_calls_values)
            blockIncomingCallsSpinner.adapter = ArrayAdapter(this, R.layout.spinner_item_layout, values)
            blockIncomingCallsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                    // Position 0 means false and any later position means true. A change is
                    // flagged only when the selection differs from the stored boolean.
                    if ((p2 > 0) != blockIncomingCalls) {
                        blockIncomingCallsSpinner.tag = 1
                        blockIncomingCallsTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.presence_red, 0, 0, 0)
                    }
                }
                override fun onNothingSelected(p0: AdapterView<*>?) {}
            }
            // Maps the stored boolean onto the spinner: false selects position 0 and true selects
            // position 1.
            blockIncomingCallsSpinner.setSelection(if (blockIncomingCalls) 1 else 0)
        }
    }

    override fun onResume() {
        super.onResume()
        log("resume")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.config_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Closing or going up discards edits without setting a result, so the caller sees
            // Android's default canceled result.
            android.R.id.home, R.id.menu_cfg_close -> finish()
            R.id.menu_cfg_save -> { doFinish() }
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(menuItem)
    }

    // returns only the edited values; periods are entered in minutes and stored in seconds
    private fun doFinish() {
        log("finish")
        var res = mutableMapOf<String, String>()

        // The tag is compared with the Int 1 that the watchers and listeners store; an untouched
        // tag is null and never matches.
        if (deviceIdEditor.tag == 1) res["device_id"] = deviceIdEditor.text.toString()
        if (trackingServerEditor.tag == 1) res["tracking_server"] = trackingServerEditor.text.toString()
        if (apiServerEditor.tag == 1) res["api_server"] = apiServerEditor.text.toString()
        // Minutes become seconds: "7" is saved as "420". A blank or non-numeric entry falls back
        // to 5 minutes, saved as "300".
        if (periodEditor.tag == 1) res["tracking_period"] = ((periodEditor.text.toString().toIntOrNull() ?: 5) * 60).toString()
        // A blank or non-numeric fast period falls back to 1 minute, saved as "60".
        if (fastPeriodEditor.tag == 1) res["tracking_fast_period"] = ((fastPeriodEditor.text.toString().toIntOrNull() ?: 1) * 60).toString()
        // Stores the spinner position as the mode number, the reverse of the setSelection call in
        // onCreate.
        if (trackingModeSpinner.tag == 1) res["tracking_mode"] = trackingModeSpinner.selectedItemPosition.toString()
        // Saved as "true" for any position above 0, otherwise "false", which is the text format
        // toBooleanStrictOrNull reads back.
        if (blockIncomingCallsSpinner.tag == 1) res["block_incoming_calls"] = (blockIncomingCallsSpinner.selectedItemPosition > 0).toString()

        // When nothing was edited, no result is set, so saving then behaves like closing.
        if (!res.isEmpty()) {
            var iRes = Intent()
            // Added after the empty check, so the watch flag alone never causes a result to be
            // sent.
            if (isWatch) res["is_watch"] = "true"
            // Lists the keys first, including is_watch when it was set, so the receiver can read
            // each value by name as onCreate does.
            iRes.putExtra("prefs", res.keys.toTypedArray())
            res.forEach { (k, v) ->
                iRes.putExtra(k, v)
            }
            setResult(Activity.RESULT_OK, iRes)
        }

        // Called in both branches, so the screen closes whether or not anything was returned.
        finish()
    }

    /**
     * All messages go to the shared logger at debug level under this screen's tag.
     */
    private fun log(str: String) {
        logger.d(logTag, str)
    }

    // always offers the whole list, whatever has been typed
    private class LookupFilter(val data: Array<String>) : Filter() {
        /**
         * Ignores the typed constraint and always reports the full array with its size.
         */
        override fun performFiltering(p0: CharSequence?): FilterResults? {
            val fr = FilterResults()
            fr.count = data.size
            fr.values = data
            return fr
        }

        /**
         * Writes the full array back into the results it is given and does not change the
         * adapter's own list.
         */
        override fun publishResults(p0: CharSequence?, p1: FilterResults?) {
            p1?.let {
                it.count = data.size
                it.values = data
            }
        }
    }

    /**
     * Only the filter is replaced; the adapter's own list still comes from ArrayAdapter, built on
     * the same array.
     */
    private class LookupAdapter(ctx: Context, resource: Int, val data: Array<String>) : ArrayAdapter<String>(ctx, resource, data) {
        override fun getFilter(): Filter {
            return LookupFilter(data)
        }
    }
}
