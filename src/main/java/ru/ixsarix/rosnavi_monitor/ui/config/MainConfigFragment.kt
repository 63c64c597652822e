/*
 * Builds the top config menu from the shared ConfigViewModel. It sets the subtitle to the device
 * name and marks the tracking and telephony entries with updateView, based on whether any of that
 * screen's keys are modified. Tapping an entry opens the info, tracking or telephony screen. All
 * of this runs in onCreateView, so the marks are worked out again each time the view is rebuilt,
 * such as after returning from a sub-screen.
 */
package ru.ixsarix.rosnavi_monitor.ui.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.databinding.FragmentConfigMainBinding

class MainConfigFragment : BasicFragment(
    "Config.Main"
) {

    private lateinit var binding: FragmentConfigMainBinding

    private val viewModel: ConfigViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        logger.i("create view")

        binding = FragmentConfigMainBinding.inflate(inflater, container, false)
        // Gives the shared subtitle holder the device name each time this menu view is built.
        viewModel.subtitle.value = viewModel.getDeviceName()

        binding.deviceInfoLayout.setOnClickListener {
            navController.navigate(R.id.nav_info_config)
        }

        // Uses the key list of TrackingConfigFragment, so a changed key on that screen changes
        // this entry's title view and icon.
        val trackingChanged = viewModel.isKeysModified(TrackingConfigFragment.keys)
        viewModel.updateView(
            trackingChanged,
            binding.trackingTitle,
            R.drawable.track_32
        )
        binding.trackingLayout.setOnClickListener {
            navController.navigate(R.id.nav_tracking_config)
        }

        // Does the same check for the telephony entry, using TelephonyConfigFragment's key list.
        val telephonyChanged = viewModel.isKeysModified(TelephonyConfigFragment.keys)
        viewModel.updateView(
            telephonyChanged,
            binding.telephonyTitle,
            R.drawable.phone_sms_32
        )
        binding.telephonyLayout.setOnClickListener {
            navController.navigate(R.id.nav_telephony_config)
        }

        return binding.root
    }
}
