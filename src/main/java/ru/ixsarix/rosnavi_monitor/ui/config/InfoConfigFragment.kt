/*
 * Shows the device id and device version held by the activity-scoped ConfigViewModel, and copies
 * either one to the clipboard when it is tapped. Each row's visibility comes from whether the view
 * model reports its key as present. The text is read once, when the view is built.
 */
package ru.ixsarix.rosnavi_monitor.ui.config

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import ru.ixsarix.lib.toVisibility
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.databinding.FragmentConfigInfoBinding

class InfoConfigFragment : BasicFragment("Config.Info") {

    private lateinit var binding: FragmentConfigInfoBinding

    /**
     * Scoped to the host activity, so this fragment reads the same ConfigViewModel instance as the
     * other config screens.
     */
    private val viewModel: ConfigViewModel by activityViewModels()

    /**
     * Lazy, so the system service is looked up only on the first tap, after the fragment has a
     * context.
     */
    private val clipboard: ClipboardManager by lazy {
        ctx.getSystemService(ClipboardManager::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        logger.i("create view")

        binding = FragmentConfigInfoBinding.inflate(inflater, container, false)

        binding.deviceIdLayout.visibility = viewModel.isKeyExists("device_id").toVisibility()
        binding.deviceId.text = viewModel.getString("device_id", null)
        binding.deviceId.setOnClickListener {
            // Copies the text shown at click time, under the label "device id", then confirms with
            // a snackbar.
            clipboard.setPrimaryClip(ClipData(ClipData.newPlainText("device id", binding.deviceId.text)))
            snack(R.string.copied_to_clipboard)
        }
        binding.deviceVersionLayout.visibility = viewModel.isKeyExists("device_version").toVisibility()
        binding.deviceVersion.text = viewModel.getString("device_version", null)
        binding.deviceVersion.setOnClickListener {
            clipboard.setPrimaryClip(ClipData(ClipData.newPlainText("device version", binding.deviceVersion.text)))
            snack(R.string.copied_to_clipboard)
        }
        return binding.root
    }
}
