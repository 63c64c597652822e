/*
 * Shows the traps screens for one object, picked by the obj_uid intent extra. onCreate sets up
 * navigation and the toolbar, stores the uid in the shared TrapsViewModel and loads zones into it.
 * The toolbar's home button steps back through navigation and closes the activity from the list
 * screen.
 */
package ru.ixsarix.rosnavi_monitor.ui.traps

import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import ru.ixsarix.rosnavi_monitor.BasicActivity
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.data.ObjectInfo
import ru.ixsarix.rosnavi_monitor.databinding.ActivityTrapsBinding

class TrapsActivity :BasicActivity(tag="Traps") {
    private lateinit var binding: ActivityTrapsBinding
    private val model: TrapsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        log("create")
        super.onCreate(savedInstanceState)

        binding = ActivityTrapsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        getNavController(binding.navHostFragment.id)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.let { bar ->
            bar.setHomeButtonEnabled(true)
            bar.setDisplayHomeAsUpEnabled(true)
            bar.show()
        }

        // The extra defaults to 0 when absent, so 0 means no object was given.
        var uid = intent.getIntExtra("obj_uid", 0)
        log("uid: $uid")
        // The subtitle falls back to empty when no listed object has this uid.
        val objName = getClient().getObjectList().find { it.uid == uid }?.name ?: ""
        if (uid == 0) {
            Toast.makeText(this, R.string.object_uid_need, Toast.LENGTH_LONG).show()
            finish()
        }
        model.objUid.value = uid

        binding.toolbar.subtitle = objName

        // Any change to model.title is copied into the action bar title.
        model.title.observe(this) { supportActionBar?.title = it }

        // Init data
        log("get zones")
        getClient().getZones { result, error, zones ->
            log("  [get zones] -> $result $error [${zones.size}]")
            // LiveData's postValue can be called from any thread, unlike setValue.
            model.zones.postValue(zones)
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when(menuItem.itemId) {
            android.R.id.home -> {
                log("menu: home")
                // The destination is read before popping, because after popBackStack it would
                // already name the previous screen.
                val currentDestination = getNavController().currentDestination
                val result = getNavController().popBackStack()
                if (!result || currentDestination?.id == R.id.nav_traps_list){
                    log("finish")
                    finish()
                }
            }
        }

        return super.onOptionsItemSelected(menuItem)
    }
}
