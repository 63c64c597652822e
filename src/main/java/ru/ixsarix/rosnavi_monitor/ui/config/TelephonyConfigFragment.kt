/*
 * Builds the telephony settings screen. Each row reads its starting value from the activity-scoped
 * ConfigViewModel and writes every user change straight back through putValue, passing the row's
 * view along with the key. The rows for call blocking, SMS enabling and the two quick-text lists
 * take their visibility from whether the view model reports the key as existing, while the
 * white-list row follows the SMS switch. Quick answers and quick phrases are edited in a modal
 * dialog built by editStrings, whose save callback updates both the label and the stored value. An
 * info menu item, registered for the view's lifetime, reveals a dismissible message panel whose
 * link opens another app.
 */
package ru.ixsarix.rosnavi_monitor.ui.config

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import ru.ixsarix.lib.toVisibility
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.databinding.FragmentConfigTelephonyBinding
import ru.ixsarix.rosnavi_monitor.ui.config.TrackerConstants.Companion.PREF_BLOCK_INCOMING_CALLS
import ru.ixsarix.rosnavi_monitor.ui.config.TrackerConstants.Companion.PREF_IS_SMS_ENABLED
import ru.ixsarix.rosnavi_monitor.ui.config.TrackerConstants.Companion.PREF_SMS_QUICK_ANSWERS
import ru.ixsarix.rosnavi_monitor.ui.config.TrackerConstants.Companion.PREF_SMS_QUICK_PHRASES
import ru.ixsarix.rosnavi_monitor.ui.config.TrackerConstants.Companion.PREF_SMS_WHITE_LIST

/**
 * The fragment for telephony preferences
 */
class TelephonyConfigFragment : BasicFragment("Config.Telephony") {

    /**
     * Assigned in onCreateView before any listener is attached; the listeners and menu callbacks
     * read it later, so none of them may run before the view is created.
     */
    private lateinit var binding: FragmentConfigTelephonyBinding

    /**
     * Scoped to the hosting activity, so this fragment shares one ConfigViewModel instance with
     * the other fragments of the same activity.
     */
    private val viewModel: ConfigViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        logger.i("create view")

        binding = FragmentConfigTelephonyBinding.inflate(inflater, container, false)

        // The info panel starts hidden; only the info menu item shows it, and the close button
        // hides it again.
        binding.messageLayout.visibility = View.GONE

        binding.message.setOnClickListener {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(getString(R.string.wear_messages_uri))
            }.let {
                // Any failure to start the viewer, such as no app handling the URI, is shown in a
                // snackbar instead of crashing; the text falls back from the localized message to
                // the plain message to a generic resource string.
                try {
                    startActivity(it)
                } catch (e: Exception) {
                    snack(e.localizedMessage ?: e.message ?: getString(R.string.error_no_app))
                }
            }
        }

        binding.messageClose.setOnClickListener { binding.messageLayout.visibility = View.GONE }

        binding.blockIncomingCallsLayout.visibility = viewModel.isKeyExists(PREF_BLOCK_INCOMING_CALLS).toVisibility()
        // The stored state is applied before the listener is attached on the next line, so loading
        // the value does not write it back to the view model.
        binding.blockIncomingCallsSwitch.isChecked = viewModel.getBoolean(PREF_BLOCK_INCOMING_CALLS, binding.blockIncomingCallsSwitch)
        binding.blockIncomingCallsSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.putValue(PREF_BLOCK_INCOMING_CALLS, isChecked, binding.blockIncomingCallsSwitch)
        }

        binding.enableSmsLayout.visibility = viewModel.isKeyExists(PREF_IS_SMS_ENABLED).toVisibility()
        binding.enableSmsSwitch.isChecked = viewModel.getBoolean(PREF_IS_SMS_ENABLED, binding.enableSmsSwitch)
        binding.enableSmsSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.putValue(PREF_IS_SMS_ENABLED, isChecked, binding.enableSmsSwitch)
            // Keeps the white-list row in step with the switch on every toggle.
            binding.smsWhiteListLayout.visibility = isChecked.toVisibility()
        }

        // Sets the starting white-list visibility, because the change listener above only fires on
        // later toggles.
        binding.smsWhiteListLayout.visibility = binding.enableSmsSwitch.isChecked.toVisibility()
        binding.smsWhiteListEditor.setText(viewModel.getString(PREF_SMS_WHITE_LIST, binding.smsWhiteListTitle))

        // Attached after setText so the initial load is not saved back; after that, every
        // keystroke stores the whole current text, untrimmed.
        binding.smsWhiteListEditor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.putValue(PREF_SMS_WHITE_LIST, s.toString(), binding.smsWhiteListTitle)
            }
        })

        binding.smsQuickAnswersLayout.visibility = viewModel.isKeyExists(PREF_SMS_QUICK_ANSWERS).toVisibility()
        binding.smsQuickAnswers.setText(viewModel.getString(PREF_SMS_QUICK_ANSWERS, binding.smsQuickAnswersTitle))
        // Opens the editor dialog with the current label text; the stored value changes only when
        // the dialog is saved.
        binding.smsQuickAnswersLayout.setOnClickListener {
            editStrings(binding.smsQuickAnswers.text.toString(), R.string.pref_sms_quick_answers, R.string.pref_sms_quick_answers_hint) {
                binding.smsQuickAnswers.setText(it)
                viewModel.putValue(PREF_SMS_QUICK_ANSWERS, it, binding.smsQuickAnswersTitle)
            }
        }

        binding.smsQuickPhrasesLayout.visibility = viewModel.isKeyExists(PREF_SMS_QUICK_PHRASES).toVisibility()
        binding.smsQuickPhrases.setText(viewModel.getString(PREF_SMS_QUICK_PHRASES, binding.smsQuickPhrasesTitle))
        binding.smsQuickPhrasesLayout.setOnClickListener {
            editStrings(binding.smsQuickPhrases.text.toString(), R.string.pref_sms_quick_phrases, R.string.pref_sms_quick_phrases_hint) {
                binding.smsQuickPhrases.setText(it)
                viewModel.putValue(PREF_SMS_QUICK_PHRASES, it, binding.smsQuickPhrasesTitle)
            }
        }

        // Registered against viewLifecycleOwner, so the provider is removed when this fragment's
        // view is destroyed and added again with each new view.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Only reveals an item that is already in the menu; if the activity's menu has no
                // such item, the null check makes this do nothing.
                menu.findItem(R.id.menu_cfg_info)?.setVisible(true)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.menu_cfg_info -> {
                        log("menu: info")
                        binding.messageLayout.visibility = View.VISIBLE
                    }
                }
                // Returns false even for the info item, so the selection is not reported as
                // consumed and other menu handlers can still act on it.
                return false
            }
        }, viewLifecycleOwner)

        return binding.root
    }

    /**
     * Shows a modal editor prefilled with text and calls cb with the trimmed text only when Save
     * is pressed; Cancel leaves everything unchanged. For example, saving "  Yes  " passes "Yes".
     */
    private fun editStrings(text: String, @StringRes title: Int, @StringRes hint: Int, cb: (String) -> Unit) {
        logger.i("edit strings")
        // Inflated without a parent because the dialog supplies its own container.
        val dialogLayout = layoutInflater.inflate(R.layout.edit_text_layout, null)
        val editor = dialogLayout.findViewById<EditText>(R.id.editor)
        editor.hint = getString(hint)
        editor.setText(text)
        AlertDialog.Builder(ctx, R.style.AlertDialog_Theme)
            .setIcon(R.drawable.editor_64)
            .setTitle(title)
            .setView(dialogLayout)
            .setPositiveButton(R.string.save) { _, _ ->
                logger.i("click: save")
                cb.invoke(editor.text.toString().trim())
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                logger.i("click: cancel")
            }
            .show()
    }

    companion object {
        /**
         * The five preference keys this screen reads and writes, in the same order as its rows.
         */
        val keys = arrayOf(
            PREF_BLOCK_INCOMING_CALLS,
            PREF_IS_SMS_ENABLED,
            PREF_SMS_WHITE_LIST,
            PREF_SMS_QUICK_ANSWERS,
            PREF_SMS_QUICK_PHRASES,
        )
    }
}
