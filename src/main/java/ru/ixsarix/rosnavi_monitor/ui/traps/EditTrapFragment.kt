/*
 * Edits an existing trap or creates a new one for the object selected in the activity-shared
 * TrapsViewModel; a null viewModel.trap means create mode. Every widget listener funnels into
 * updateField, which records the changed API field in updFields, marks the section title red and
 * shows Save, but only once lockUpd is cleared, so pre-filling the widgets is not counted as an
 * edit. Choosing a target type rebuilds the target and condition spinners through updateTargets.
 * Save sends only the collected fields plus obj_id, and the shared saveResult value then closes
 * the screen.
 */
package ru.ixsarix.rosnavi_monitor.ui.traps

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle

import com.google.android.material.textfield.TextInputEditText

import ru.ixsarix.lib.isDarkThemeOn
import ru.ixsarix.lib.toVisibility
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.data.TrapInfo
import ru.ixsarix.rosnavi_monitor.databinding.FragmentEditTrapBinding

class EditTrapFragment : BasicFragment("Traps.Edit") {

    private lateinit var binding: FragmentEditTrapBinding
    private val viewModel: TrapsViewModel by activityViewModels()
    /**
     * Set in onCreateView when viewModel.trap is null; it hides the Delete item and makes saveTrap
     * call createTrap instead of updateTrap.
     */
    private var isNewTrap = false

    /**
     * Unknown is left out, so a type spinner position indexes this list, not
     * TrapInfo.TargetType.entries.
     */
    private val targetTypes = TrapInfo.TargetType.entries.filter{ it != TrapInfo.TargetType.Unknown }

    /**
     * Both items stay null until the menu provider inflates the menu, so every use goes through a
     * safe call.
     */
    private var saveMenuItem: MenuItem? = null
    private var deleteMenuItem: MenuItem? = null

    /**
     * targets and targetNames are kept index-parallel; targetNames is the list the target adapter
     * itself reads, so it must be changed in place and followed by notifyDataSetChanged rather
     * than replaced.
     */
    private val targets = mutableListOf<Target>()
    private val targetNames = mutableListOf<String>()
    private lateinit var targetAdapter: ArrayAdapter<String>

    /**
     * conditions and conditionNames follow the same index-parallel, in-place rule as the target
     * lists.
     */
    private val conditions = mutableListOf<Condition>()
    private val conditionNames = mutableListOf<String>()
    private lateinit var conditionAdapter: ArrayAdapter<String>

    /**
     * Lazy, because requireContext cannot be called while the fragment is being constructed.
     */
    private val redColor by lazy {
        requireContext().resources.getColorStateList(R.color.red, requireContext().theme)
    }

    /**
     * Starts true so the setSelection, setText and isChecked calls that load an existing trap do
     * not count as user edits. A new trap clears it at once, so its initial spinner callbacks
     * record the default type, target and condition, and a create request carries them.
     */
    private var lockUpd = true
    /**
     * Holds only the fields touched since the screen opened, keyed by API field name; the last
     * value per key wins, and a field changed and then changed back stays in the map.
     */
    private val updFields = mutableMapOf<String,String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        log("create view")

        binding = FragmentEditTrapBinding.inflate(inflater, container, false)
        val trap = viewModel.trap.value
        if (trap == null) {
            isNewTrap = true
            lockUpd = false
            viewModel.title.value = getString(R.string.edit_trap_new_trap)
            log("new trap")
        } else {
            viewModel.title.value = getString(R.string.edit_trap_title)
            log("upd trap: $trap")
        }

        // target type
        val typeNames = targetTypes.map{ TrapInfo.toStringLocale(it, ctx) }
        // The adapter's positions match targetTypes one-to-one, which the listener below relies
        // on.
        val typeAdapter = ArrayAdapter(ctx, R.layout.spinner_item_layout, typeNames)
        binding.targetTypeSpinner.adapter = typeAdapter
        binding.targetTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                val type = targetTypes.getOrNull(pos)
                log("change target type: $type")
                if (type == null) return

                // The type is stored by its numeric value as a string, as are all other ids sent
                // to the client.
                updateField(binding.targetTypeTitle, "target_type_id", type.value.toString())

                updateTargets(type)
                // A spinner whose position stays the same over its new list calls no listener, so
                // the target and condition now shown are recorded here.
                targets.getOrNull(binding.targetSpinner.selectedItemPosition)?.let { updateField(binding.targetTitle, "target_id", it.uid.toString()) }
                conditions.getOrNull(binding.conditionSpinner.selectedItemPosition)?.let { updateField(binding.conditionTitle, "condition_id", it.uid.toString()) }
                // When the chosen type is the stored trap's own type, its saved target and
                // condition are selected again, including after the user switches away and back.
                if (trap != null && trap.targetType == type) {
                    // The target spinner is skipped when the type has no targets, because
                    // updateTargets then hides its layout.
                    if (binding.targetLayout.visibility == View.VISIBLE) {
                        val idx = targets.indexOfFirst { it.uid == trap.targetId }
                        log("select target: ${trap.target} -> $idx")
                        binding.targetSpinner.setSelection(idx)
                    }

                    val idx = conditions.indexOfFirst { it.uid == trap.condition.id }
                    log("select condition: ${trap.condition.id} -> $idx")
                    binding.conditionSpinner.setSelection(idx)
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }

        // target
        targetAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_layout, targetNames)
        binding.targetSpinner.adapter = targetAdapter
        binding.targetSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                val target = targets.getOrNull(pos)
                log("change target: ${target?.friendlyName} [${target?.uid}]")
                if (target == null) return

                updateField(binding.targetTitle, "target_id", target.uid.toString())
            }
            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }

        // condition
        conditionAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_layout, conditionNames)
        binding.conditionSpinner.adapter = conditionAdapter
        binding.conditionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                val condition = conditions.getOrNull(pos)
                log("change condition: ${condition?.name} [${condition?.uid}]")
                if (condition == null) return

                updateField(binding.conditionTitle, "condition_id", condition.uid.toString())
            }
            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }

        // Every keystroke overwrites the pending "value" field with the full current text.
        binding.valueEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateField(binding.valueTitle, "value", s.toString())
            }
        })

        binding.isAlarm.setOnCheckedChangeListener { _, isChecked ->
            updateField(binding.eventTitle, "is_alarm", if (isChecked) "true" else "false")
        }

        // The checkbox maps to accept_type_id "1" or "0"; loading treats any acceptTypeId above 0
        // as checked.
        binding.manualAccept.setOnCheckedChangeListener { _, isChecked ->
            updateField(binding.eventTitle, "accept_type_id", if (isChecked) "1" else "0")
        }

        binding.isEmail.setOnCheckedChangeListener { _, isChecked ->
            updateField(binding.notificationsTitle, "email", if (isChecked) "true" else "false")
        }
        binding.isTelegram.setOnCheckedChangeListener { _, isChecked ->
            updateField(binding.notificationsTitle, "telegram", if (isChecked) "true" else "false")
        }

        // subject popup
        val subjMenu = PopupMenu(ctx, binding.subjectLayout).apply {
            gravity = Gravity.END
            inflate(R.menu.trap_message_menu)
            // Returning true marks the click as handled once the placeholder has been inserted.
            setOnMenuItemClickListener { menuItem ->
                log("subject popup: ${menuItem.title}")
                insertMessageField("subject", menuItem.itemId, binding.subject)
                true
            }
        }
        // The end icon of the subject field opens the placeholder menu anchored to that field.
        binding.subjectLayout.setEndIconOnClickListener { subjMenu.show() }

        binding.subject.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                updateField(binding.notificationsTitle, "subj", text)
                // Colours are recomputed after each change, so placeholders inserted from the menu
                // or typed by hand are both highlighted.
                updateHighlight(s)
            }
        })

        // message popup
        val msgMenu = PopupMenu(ctx, binding.messageLayout).apply {
            gravity = Gravity.END
            inflate(R.menu.trap_message_menu)
            setOnMenuItemClickListener { menuItem ->
                log("message popup: ${menuItem.title}")
                insertMessageField("message", menuItem.itemId, binding.message)
                true
            }
        }
        binding.messageLayout.setEndIconOnClickListener { msgMenu.show() }

        binding.message.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                updateField(binding.notificationsTitle, "msg", text)
                updateHighlight(s)
            }
        })

        // Loading an existing trap fires the same listeners, but lockUpd is still true, so nothing
        // reaches updFields. The type spinner's callback, which fills the target and condition
        // lists, is delivered later, not during this call.
        if (trap != null) {
            val idx = targetTypes.indexOf(trap.targetType)
            binding.targetTypeSpinner.setSelection(idx)

            binding.valueEdit.setText(trap.value)

            binding.isAlarm.isChecked = trap.isAlarm
            binding.manualAccept.isChecked = trap.acceptTypeId > 0
            binding.isEmail.isChecked = trap.isEmail
            binding.isTelegram.isChecked = trap.isTelegram

            binding.subject.setText(trap.subject)
            binding.message.setText(trap.message)
        }

        // Tied to viewLifecycleOwner at RESUMED, so the items are shown only while this editor is
        // resumed and are dropped with its view.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.edit_trap_menu, menu)

                saveMenuItem = menu.findItem(R.id.edit_trap_save)
                // Save stays hidden until updateField records the first change.
                saveMenuItem?.isVisible = false

                deleteMenuItem = menu.findItem(R.id.edit_trap_delete)
                // Delete is offered only for an existing trap.
                deleteMenuItem?.isVisible = !isNewTrap
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                log("menu: ${menuItem.title}")
                when (menuItem.itemId) {
                    R.id.edit_trap_save -> saveTrap()
                    R.id.edit_trap_delete -> deleteTrap()
                }
                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // The view model is shared with the activity, so a new observer receives the last save
        // result at once. A true result is reset before it pops the screen, so no later editor
        // pops on it.
        viewModel.saveResult.observe(viewLifecycleOwner) { success ->
            if (lockUpd) return@observe

            log("save result: $success")
            if (success) { viewModel.saveResult.value = false; navController.popBackStack() }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log("view created")

        // выключаем блокировку обновлений
        handler.postDelayed({ lockUpd = false }, 500)
    }

    /**
     * Maps a popup item to its template placeholder; the coordinates item inserts two placeholders
     * joined by a comma, and any other id inserts nothing. The type argument is used only for
     * logging.
     */
    private fun insertMessageField(type: String, menuId: Int, edit: TextInputEditText) {
        val field = when (menuId) {
            R.id.trap_message_menu_object -> "{{.object}}"
            R.id.trap_message_menu_target -> "{{.target}}"
            R.id.trap_message_menu_current_value -> "{{.sval}}"
            R.id.trap_message_menu_target_value -> "{{.tval}}"
            R.id.trap_message_menu_time -> "{{.time}}"
            R.id.trap_message_menu_coordinates -> "{{.lat}},{{.lon}}"
            else -> ""
        }
        if (field.isEmpty()) return

        log("insert field to $type: $field")

        // With the field focused the text goes in at the cursor; otherwise it is appended. The
        // insert runs the field's TextWatcher, which records the change and redraws the highlight.
        val start = if (edit.isFocused)
            edit.selectionStart
        else
            edit.length()

        edit.text?.insert(start, field)
    }

    /**
     * All ForegroundColorSpans are removed first, so spans from deleted placeholders do not
     * linger. Example: in "Alarm {{.time}}" the scan finds "{{." at 6, searches from 9, finds "}}"
     * at 13 and colours 6 to 15, the whole placeholder. An opening "{{." with no closing "}}"
     * stops the scan, leaving it uncoloured.
     */
    private fun updateHighlight(text: Editable?) {
        if (text == null || text.toString().isEmpty()) return

        // ищем {{. и }} и выделяем цветом всё между ними
        val spans = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        for (span in spans)
            text.removeSpan(span)

        // Cyan on a dark theme and blue otherwise.
        val color = if (isDarkThemeOn(ctx)) Color.CYAN else Color.BLUE
        var pos = 0
        while (true) {
            val start = text.indexOf("{{.", pos)
            if (start < 0) break
            pos = start + 3

            val end = text.indexOf("}}", pos)
            if (end < 0) break
            // The next search starts at this "}}", after the placeholder just coloured.
            pos = end

            text.setSpan(ForegroundColorSpan(color), start, end + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Does nothing while lockUpd is set. Otherwise it stores the value, turns the section title
     * red as a changed-marker and reveals Save.
     */
    private fun updateField(title: TextView, key: String, value: String) {
        if (lockUpd) return

        log("update field: $key = $value")
        title.setTextColor(redColor)
        updFields[key] = value
        saveMenuItem?.isVisible = true
    }

    /**
     * Rebuilds all four target and condition lists for the given type. Zones take their targets
     * from viewModel.zones, sensors from the object in client.objectList whose uid equals
     * viewModel.objUid, and any other type gets no targets. In every case only condition entries
     * whose value is above 0 are listed.
     */
    private fun updateTargets(type: TrapInfo.TargetType) {
        targets.clear()
        targetNames.clear()
        conditions.clear()
        conditionNames.clear()

        when (type) {
            TrapInfo.TargetType.Zone -> {
                viewModel.zones.value?.forEach { targets.add(Target(it.uid, it.name)) }
                TrapInfo.ZoneCondition.entries.forEach {
                    if (it.value > 0)
                        conditions.add(Condition(it.value, TrapInfo.toStringLocale(it, requireContext())))
                }
            }
            TrapInfo.TargetType.Sensor -> {
                // If no object matches, or it has no sensors, the target list stays empty and its
                // layout is hidden below.
                val info = client.objectList.firstOrNull { it.uid == viewModel.objUid.value }
                info?.sensors?.forEach { sensor ->
                    targets.add(Target(sensor.uid, sensor.sign, sensor.getSensorName()))
                }
                TrapInfo.SensorCondition.entries.forEach {
                    if (it.value > 0)
                        conditions.add(Condition(it.value, TrapInfo.toStringLocale(it, requireContext())))
                }
            }
            else -> {
                TrapInfo.DefaultCondition.entries.forEach {
                    if (it.value > 0)
                        conditions.add(Condition(it.value, TrapInfo.toStringLocale(it, requireContext())))
                }
            }
        }

        // Names come from Target.toString, so a sensor shows its friendly name when it has one.
        targets.forEach { targetNames.add(it.toString()) }
        binding.targetLayout.visibility = targets.isNotEmpty().toVisibility()
        targetAdapter.notifyDataSetChanged()

        conditions.forEach { conditionNames.add(it.name) }
        conditionAdapter.notifyDataSetChanged()

        // The threshold value input is shown for every type except Zone.
        binding.valueLayout.visibility = (type != TrapInfo.TargetType.Zone).toVisibility()
    }

    /**
     * Asks for confirmation, then deletes the trap on the server. On success the trap is removed
     * from the cached list and the editor closes.
     */
    private fun deleteTrap() {
        val trap = viewModel.trap.value
        log("delete trap: new=$isNewTrap $trap")

        if (isNewTrap || trap == null) return // защита от дурака, на всякий случай
        // A trap without a positive server uid cannot be deleted, so the request is never sent.
        if (trap.uid <= 0) return

        val name = trap.toStringLocale(ctx)
        // The delete callback is moved to the UI thread before the snackbar and navigation are
        // touched, and is dropped once the editor has been left.
        AlertDialog.Builder(ctx, R.style.AlertDialog_Theme)
            .setIcon(R.drawable.recycle_bin_64)
            .setTitle(R.string.trap_menu_delete)
            .setMessage(getString(R.string.delete_trap_prompt, name))
            .setNegativeButton(R.string.no) { _, _ -> }
            .setPositiveButton(R.string.yes) { _, _ ->
                client.deleteTrap(trap.uid) { code, mess ->
                    activity?.runOnUiThread {
                        // Only status 204 counts as a successful delete; any other code is shown
                        // together with the server message.
                        if (code == 204) {
                            snack(getString(R.string.delete_trap_success, name))
                            viewModel.traps.value?.remove(trap)
                            navController.popBackStack()
                        } else
                            snack(getString(R.string.delete_trap_error, "$code $mess"))
                    }
                }
            }
            .show()
    }

    /**
     * Sends only the accumulated updFields plus the mandatory obj_id. A missing object uid, or a
     * missing trap uid when editing, stops with a snackbar and returns false.
     */
    private fun saveTrap(): Boolean {
        // добавляем обязательные поля
        val objId = viewModel.objUid.value ?: 0
        log("save trap, obj_id=$objId")
        if (objId == 0) {
            snack(R.string.object_uid_need)
            return false
        }
        // updFields is not cleared, so after a failed save the next attempt resends every field
        // changed so far.
        updFields["obj_id"] = objId.toString()

        if (isNewTrap) {
            log("create trap")
            client.createTrap(updFields) { code, mess, trap ->
                log("  [create trap] -> $code, $mess $trap")

                activity?.runOnUiThread {
                    if (code == 200 && trap != null) {
                        snack(getString(R.string.create_trap_success, trap.toStringLocale(ctx)))
                        viewModel.traps.value?.apply {
                            // Any cached entry with the same uid is dropped before the returned
                            // trap is appended, so the list keeps a single copy of it.
                            removeIf { it.uid == trap.uid }
                            add(trap)
                        }
                    } else
                        snack(getString(R.string.create_trap_error, "$code $mess"))

                    // The observer registered in onCreateView reacts to this and closes the editor
                    // when the code was 200.
                    viewModel.saveResult.postValue(code == 200)
                }
            }
        } else {
            // An edit needs the uid of the loaded trap, and 0 stands for none.
            val uid = viewModel.trap.value?.uid ?: 0
            log("update trap, uid=$uid")
            if (uid == 0) {
                snack(getString(R.string.object_uid_need))
                return false
            }
            client.updateTrap(uid, updFields) { code, mess, trap ->
                log("  [update trap] -> $code, $mess $trap")

                activity?.runOnUiThread {
                    if (code == 200 && trap != null) {
                        snack(getString(R.string.update_trap_success, trap.toStringLocale(ctx)))
                        viewModel.traps.value?.apply {
                            removeIf { it.uid == trap.uid }
                            add(trap)
                        }
                    } else
                        snack(getString(R.string.update_trap_error, "$code $mess"))

                    viewModel.saveResult.postValue(code == 200)
                }
            }
        }

        return true
    }

    /**
     * toString prefers friendlyName, then name, then the uid. For example, Target(5, "T1", "Temp")
     * shows "Temp", and Target(7, "", "") shows "7".
     */
    data class Target(val uid: Int, val name: String, val friendlyName: String = "") {
        override fun toString(): String {
            val name = if (friendlyName.isEmpty()) name else friendlyName
            return if (name.isEmpty()) uid.toString() else name
        }
    }

    /**
     * uid is the condition's enum value, which is what gets sent as condition_id.
     */
    data class Condition(val uid: Int, val name: String)
}
