/*
 * Hosts the filter-editing navigation screens and fills their shared view model on first creation.
 * Each line of the file named by the filters_file extra becomes an SmsFilter in the list when its
 * key starts with filter and its value is braced JSON. The toolbar title follows the view model's
 * title. Both Back and the Up button pop the navigation back stack, and the activity finishes once
 * nothing is left to pop.
 */
package ru.ixsarix.rosnavi_monitor.ui.filters

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import ru.ixsarix.rosnavi_monitor.BasicActivity
import ru.ixsarix.rosnavi_monitor.data.SmsFilter
import ru.ixsarix.rosnavi_monitor.databinding.ActivityFiltersBinding

class FiltersActivity : BasicActivity("Filters") {
    private lateinit var binding: ActivityFiltersBinding
    private val viewModel: FiltersViewModel by viewModels<FiltersViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.i("create")
        super.onCreate(savedInstanceState)

        binding = ActivityFiltersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Setup navigation
        getNavController(binding.fragmentContainer.id)

        // Add toolbar with back button

        setSupportActionBar(binding.toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
        }

        // The callback is enabled from the start, so every system Back press goes through
        // processBackAction rather than the default finish.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                processBackAction("back")
            }
        })

        viewModel.title.observe(this) { title ->
            binding.toolbar.title = title
        }

        val filtersFile = intent.getStringExtra("filters_file")

        // The view model outlives a recreated activity (a rotation) and keeps the edited list, so
        // the file is read only into a new one, whose list is still unset.
        if (viewModel.filters.value != null) return
        // The list is set before reading, so the check above sees a list even when no file is
        // given or no line parses.
        viewModel.filters.value = mutableListOf()

        log("filters file: ${filtersFile}")
        if (filtersFile != null) {
            // A missing or unreadable file throws out of onCreate; only per-line parse errors are
            // caught below.
            val lines = Files.readAllLines(File(filtersFile).toPath())
            for (l in lines) {
                // limit = 2 keeps any '=' inside the JSON, so filter1={"t":"a=b"} gives k filter1
                // and the whole object as v. A line with no '=' gets an empty v and fails the
                // brace check.
                val (k, v) = l.split("=", limit = 2)
                        .let { Pair(it.getOrElse(0) { "" }, it.getOrElse(1) { "" }) }
                if (k.startsWith("filter")
                        && v.startsWith("{")
                        && v.endsWith("}")) {
                    try {
                        val f = SmsFilter.fromJson(JSONObject(v))
                        log("  ${f}")
                        // A line that parses as JSON but yields a null filter is logged and
                        // dropped without an error entry.
                        if (f != null)
                            viewModel.filters.value?.add(f)
                    } catch (e: Exception) {
                        err("  x: ${v}")
                    }
                }
            }
        }

        // The flag is reset after loading so the freshly read list counts as unedited; a recreated
        // activity returns before this line and keeps the flag it had.
        viewModel.isFiltersModified.value = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            processBackAction("home")
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun processBackAction(src: String): Boolean {
        // popBackStack returns false on the start destination, and that case closes the activity.
        val ok = getNavController().popBackStack()
        logger.i("do back (${src}): $ok")

        if (!ok) {
            logger.i("  -> finish");
            // Default behaviour
            finish()
        }

        return ok
    }
}
