/*
 * Shows the about screen with its version text and lets the user email the author with the app log
 * attached, chosen through a system chooser. The toolbar becomes the action bar, and its home
 * arrow closes the screen.
 */
package ru.ixsarix.rosnavi_monitor

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import ru.ixsarix.rosnavi_monitor.databinding.ActivityAboutBinding
import ru.ixsarix.rosnavi_monitor.utils.makeSendIntent

class AboutActivity: BasicActivity("About") {

    private lateinit var binding: ActivityAboutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This must come before the supportActionBar calls below, or they could find no action bar
        // and be skipped by the safe calls.
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.arrow_back_24_white)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The same version literal is repeated in the email text below, so both must change
        // together.
        binding.aboutVersion.text = resources.getString(R.string.about_version, "1.1.12.005")

        binding.aboutEmail.setOnClickListener {
            logger.i("click: write to author")
            // The log archive is built anew on each tap, before the send intent is made.
            val zip = RosnaviApp.logger.zip()

            startActivity(Intent.createChooser(
                makeSendIntent(this,
                    resources.getString(R.string.send_subject),
                    arrayOf(
                        resources.getString(R.string.send_email),
                    ),
                    arrayOf(
                        resources.getString(R.string.send_text, "1.1.12.005"),
                    ),
                    arrayOf(
                        zip
                    )
                ),
                resources.getString(R.string.send_chooser_title)
            ))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The activity finishes, but the item is still passed to super, whose result is
                // returned.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
