/*
 * Builds the tracking settings screen and binds each control to a key held in the activity-shared
 * ConfigViewModel. Every row is shown only if its key exists. It is filled from the stored value,
 * and a listener writes each change back with putValue. Server and period fields are editors
 * backed by a preset list whose filter never narrows. A per-editor flag remembers whether its
 * dropdown is open, so a click can toggle it. Periods are shown in minutes but stored in seconds.
 */
package ru.ixsarix.rosnavi_monitor.ui.config

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Filter
import androidx.fragment.app.activityViewModels
import ru.ixsarix.lib.toStringLocale
import ru.ixsarix.lib.toVisibility
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.databinding.FragmentConfigTrackingBinding

class TrackingConfigFragment : BasicFragment("Config.Tracking") {

    companion object {
        /**
         * The eight preference keys this screen edits, each matching a key string used in
         * onCreateView.
         */
        val keys = arrayOf(
            "service_enabled",
            "use_places",
            "continuously_tracking",
            "tracking_server",
            "api_server",
            "tracking_period",
            "tracking_fast_period",
            "tracking_mode"
        )
    }

    private val viewModel: ConfigViewModel by activityViewModels()
    private lateinit var binding: FragmentConfigTrackingBinding

    /**
     * Whether each editor's dropdown is taken to be open: focus sets it true, a click flips it,
     * and any text change resets it to false.
     */
    private var trackingServerDropdown = false
    private var apiServerDropdown = false
    private var periodDropdown = false

    // Always offers the whole list, whatever text was typed
    private class LookupFilter(val data: Array<String>) : Filter() {

        /**
         * Ignores the constraint and reports the full array with its size, so the matching step
         * can never drop an entry.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            return FilterResults().apply {
                count = data.size
                values = data
            }
        }

        /**
         * Puts the full array back into the results. The adapter's data is the same array and is
         * not changed here, so the list shown stays the full preset list.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            results?.apply {
                count = data.size
                values = data
            }
        }
    }

    /**
     * Returns a new LookupFilter over the same array on every getFilter call, so the editor's
     * completion always sees every preset.
     */
    private class LookupAdapter(ctx: Context, resource: Int, val data: Array<String>) : ArrayAdapter<String>(ctx, resource, data) {

        override fun getFilter(): Filter {
            return LookupFilter(data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        logger.i("create view")

        // Inflated with the fragment's own layoutInflater and no parent container.
        binding = FragmentConfigTrackingBinding.inflate(layoutInflater)
        
        // Each switch repeats one pattern: the row is visible only when the key exists, the state
        // is read from the model, and each toggle is written straight back under the same key.
        binding.serviceLayout.visibility = viewModel.isKeyExists("service_enabled").toVisibility()
        binding.serviceSwitch.isChecked = viewModel.getBoolean("service_enabled", binding.serviceSwitch)
        binding.serviceSwitch.setOnCheckedChangeListener { _, checked ->
            viewModel.putValue("service_enabled", checked, binding.serviceSwitch)
        }

        binding.placesLayout.visibility = viewModel.isKeyExists("use_places").toVisibility()
        binding.placesSwitch.isChecked = viewModel.getBoolean("use_places", binding.placesSwitch)
        binding.placesSwitch.setOnCheckedChangeListener { _, checked ->
            viewModel.putValue("use_places", checked, binding.placesSwitch)
        }

        binding.continuousLayout.visibility = viewModel.isKeyExists("continuously_tracking").toVisibility()
        binding.continuousSwitch.isChecked =
            viewModel.getBoolean("continuously_tracking", binding.continuousSwitch)
        binding.continuousSwitch.setOnCheckedChangeListener { _, checked ->
            viewModel.putValue("continuously_tracking", checked, binding.continuousSwitch)
        }

        binding.trackingServerLayout.visibility = viewModel.isKeyExists("tracking_server").toVisibility()
        binding.trackingServerEditor.setText(
            viewModel.getString("tracking_server", binding.trackingServerTitle).let {
                // An empty stored server is shown as TrackerConstants.DEFAULT_SERVER. The text
                // watcher is only added further down, so this default is displayed but not written
                // back until the user edits the field.
                if (it.isEmpty()) TrackerConstants.DEFAULT_SERVER else it
            }
        )
        binding.trackingServerEditor.setAdapter(
            LookupAdapter(ctx, android.R.layout.simple_spinner_dropdown_item,
                resources.getStringArray(R.array.pref_tracking_servers)))
        // Gaining focus opens the dropdown and marks it open, so the next click closes it instead
        // of reopening it.
        binding.trackingServerEditor.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                trackingServerDropdown = true
                binding.trackingServerEditor.showDropDown()
            }
        }
        binding.trackingServerEditor.setOnClickListener {
            trackingServerDropdown = !trackingServerDropdown
            if (trackingServerDropdown) {
                binding.trackingServerEditor.showDropDown()
            } else {
                binding.trackingServerEditor.dismissDropDown()
            }
        }
        binding.trackingServerEditor.addTextChangedListener(object: TextWatcher {

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Runs on every edit, including a dropdown pick that replaces the text. It stores the
            // raw text, closes the list and clears the flag, so the next click opens the list
            // again.
            override fun afterTextChanged(text: Editable?) {
                viewModel.putValue("tracking_server", text.toString(), binding.trackingServerTitle)
                binding.trackingServerEditor.dismissDropDown()
                trackingServerDropdown = false
            }
        })

        // This row is wired only if the inflated layout already shows it, and its visibility is
        // then further limited to when the key exists. If the layout hides it, the editor gets no
        // adapter and no listeners.
        if (binding.apiServerLayout.visibility == View.VISIBLE) {
            binding.apiServerLayout.visibility = viewModel.isKeyExists("api_server").toVisibility()
            binding.apiServerEditor.setText(viewModel.getString("api_server", binding.apiServerTitle))
            binding.apiServerEditor.setAdapter(
                LookupAdapter(ctx, android.R.layout.simple_spinner_dropdown_item,
                    resources.getStringArray(R.array.pref_api_servers))
            )
            binding.apiServerEditor.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    apiServerDropdown = true
                    binding.apiServerEditor.showDropDown()
                }
            }
            binding.apiServerEditor.setOnClickListener {
                apiServerDropdown = !apiServerDropdown
                if (apiServerDropdown) {
                    binding.apiServerEditor.showDropDown()
                } else {
                    binding.apiServerEditor.dismissDropDown()
                }
            }
            binding.apiServerEditor.addTextChangedListener(object: TextWatcher {

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(text: Editable?) {
                    viewModel.putValue("api_server", text.toString(), binding.apiServerTitle)
                    binding.apiServerEditor.dismissDropDown()
                    apiServerDropdown = false
                }
            })
        }

        // The period adapter and click handling are attached before the visibility check, so they
        // are set even when the period row stays hidden.
        binding.periodEditor.setAdapter(
            LookupAdapter(ctx, android.R.layout.simple_spinner_dropdown_item,
                resources.getStringArray(R.array.pref_tracking_periods)))
        binding.periodEditor.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                periodDropdown = true
                binding.periodEditor.showDropDown()
            }
        }
        binding.periodEditor.setOnClickListener {
            periodDropdown = !periodDropdown
            if (periodDropdown) {
                binding.periodEditor.showDropDown()
            } else {
                binding.periodEditor.dismissDropDown()
            }
        }
        // A preset holds the period and, optionally, the fast period
        binding.periodEditor.setOnItemClickListener { _, _, i, _ ->
            val s = binding.periodEditor.adapter.getItem(i) as String
            // Takes the first run of digits as the period and the next run, if any, as the fast
            // period. For example, a preset such as "15 / 2" sets 15 and 2, a preset with one
            // number leaves the fast editor unchanged, and one with no digits changes nothing.
            // Each setText fires the watchers below, which store the values in seconds.
            val periodMatch = """\d+""".toRegex().find(s, 0)
            if (periodMatch != null) {
                binding.periodEditor.setText(periodMatch.value)
                val fastPeriodMatch = periodMatch.next()
                if (fastPeriodMatch != null) {
                    binding.fastPeriodEditor.setText(fastPeriodMatch.value)
                }
            }
        }
        // Only tracking_period is checked, and the fast period row simply follows it.
        binding.periodLayout.visibility = viewModel.isKeyExists("tracking_period").toVisibility()
        binding.fastPeriodLayout.visibility = binding.periodLayout.visibility
        if (binding.periodLayout.visibility == View.VISIBLE) {
            // The stored value is in seconds, with a default of 300, which shows as 5. Integer
            // division drops any remainder, so 90 s shows as 1.
            val tp = viewModel.getInt("tracking_period", binding.periodTitle, 300) / 60
            binding.periodEditor.setText(tp.toStringLocale())
            // Added after the initial setText, so filling the field does not write back. Text "10"
            // stores 600. Empty or non-numeric text falls back to 5 minutes and stores 300.
            binding.periodEditor.addTextChangedListener(object: TextWatcher {

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(text: Editable?) {
                    viewModel.putValue("tracking_period",
                        (text.toString().toIntOrNull() ?: 5) * 60,
                        binding.periodTitle)
                }
            })
            // The default is 60 s, which shows as 1. Empty or non-numeric input stores 300, the
            // same fallback as the main period.
            val tfp = viewModel.getInt("tracking_fast_period", binding.fastPeriodTitle, 60) / 60
            binding.fastPeriodEditor.setText(tfp.toStringLocale())
            binding.fastPeriodEditor.addTextChangedListener(object: TextWatcher {

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(text: Editable?) {
                    viewModel.putValue("tracking_fast_period",
                        (text.toString().toIntOrNull() ?: 5) * 60,
                        binding.fastPeriodTitle)
                }
            })
        }

        // The mode is stored as the spinner position, so the order of pref_tracking_modes defines
        // what each stored number means.
        binding.trackingModeLayout.visibility = viewModel.isKeyExists("tracking_mode").toVisibility()
        binding.trackingModeSpinner.adapter = ArrayAdapter(ctx, R.layout.spinner_item_layout,
            resources.getStringArray(R.array.pref_tracking_modes))
        // Called with no fallback argument, so what an absent value selects depends on getInt's
        // own default.
        binding.trackingModeSpinner.setSelection(viewModel.getInt("tracking_mode", binding.trackingModeTitle))
        binding.trackingModeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            // Writes the selected index, not the label text.
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) =
                viewModel.putValue("tracking_mode", p2, binding.trackingModeTitle)

            // Clearing the selection leaves the stored mode unchanged.
            override fun onNothingSelected(p0: AdapterView<*>?): Unit = Unit
        }

        return binding.root
    }

}
