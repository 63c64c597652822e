/*
 * Edits a single SMS filter, with its note, conditions and actions, taken from an activity-scoped
 * view model, and writes the result back into that view model's filter list. When the view is
 * created, the current filter, or an empty one if none is set, is copied into local condition and
 * action lists. Those lists back two RecyclerView adapters and are changed only through edit
 * dialogs. After each dialog change, setMod compares the edited state with the source filter,
 * marks the section header, refreshes the list and shows the save menu item if any section
 * differs. Saving swaps the source filter for a newly built one and navigates back; deleting
 * removes it after a confirmation dialog.
 */
package ru.ixsarix.rosnavi_monitor.ui.filters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.ixsarix.lib.toVisibility
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.data.SmsFilter
import ru.ixsarix.rosnavi_monitor.data.SmsFilter.Action
import ru.ixsarix.rosnavi_monitor.data.SmsFilter.Condition
import ru.ixsarix.rosnavi_monitor.databinding.FragmentOneFilterBinding

class OneFilterFragment : BasicFragment("Filters.One") {

    private lateinit var binding : FragmentOneFilterBinding
    private val viewModel: FiltersViewModel by activityViewModels()

    /**
     * Working copies of the filter's conditions and actions. The adapters hold these same list
     * objects, so dialog edits made here appear once setMod calls notifyDataSetChanged.
     */
    private val conditions = mutableListOf<Condition>()
    private val actions = mutableListOf<Action>()
    /**
     * True when the view model had no filter; it hides the delete menu item and makes deleteFilter
     * refuse.
     */
    private var isNewFilter = false
    /**
     * The unedited filter. It is the baseline that setMod compares against and the element removed
     * from the shared list on save or delete.
     */
    private lateinit var srcFilter: SmsFilter
    /**
     * Captured in onCreateMenu and null before then, so setMod's visibility change is skipped
     * until the menu exists.
     */
    private var saveMenuItem: MenuItem? = null

    enum class ModKey { Note, Conditions, Actions}
    /**
     * One modified flag per section, all false at start; the save item is visible only while at
     * least one flag is true.
     */
    private val mod = mutableMapOf<ModKey, Boolean>(
        ModKey.Note to false,
        ModKey.Conditions to false,
        ModKey.Actions to false)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        logger.i("create view")
        binding = FragmentOneFilterBinding.inflate(layoutInflater)

        //prepare filter
        val filter = viewModel.filter.value
        logger.i("filter: $filter")
        isNewFilter = filter == null
        srcFilter = filter ?: SmsFilter(listOf(), listOf())
        viewModel.title.value = getString(if (isNewFilter) R.string.new_filter else R.string.edit_filter)

        //note
        binding.note.setText(srcFilter.note)
        binding.noteLayout.setOnClickListener {
            editNote(binding.note.text.toString())
        }

        //conditions
        conditions.addAll(srcFilter.conditions)
        // The lists are filled from srcFilter above before the adapters are attached, so the first
        // layout already shows the stored items.
        binding.conditionsList.layoutManager = LinearLayoutManager(ctx)
        binding.conditionsList.adapter = ConditionsListAdapter(ctx, conditions) { condition ->
            logger.i("click: $condition")
            editCondition(condition)
        }

        binding.addConditionButton.setOnClickListener {
            editCondition(Condition())
        }

        //actions
        actions.addAll(srcFilter.actions)
        binding.actionsList.layoutManager = LinearLayoutManager(ctx)
        binding.actionsList.adapter = ActionsListAdapter(ctx, actions) { action ->
            logger.i("click: $action")
            editAction(action)
        }

        binding.addActionButton.setOnClickListener {
            editAction(Action())
        }

        //menu
        requireActivity().addMenuProvider(object : MenuProvider {
            // The provider is bound to the view lifecycle at RESUMED. Items are inflated only into
            // an empty menu, so a repeated onCreateMenu call does not add them twice.
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                if (menu.size() == 0) {
                    menuInflater.inflate(R.menu.filters_menu, menu)
                }
                // MenuBuilder is the appcompat menu class; enabling optional icons shows item
                // icons in the overflow.
                if (menu is MenuBuilder) {
                    menu.setOptionalIconsVisible(true)
                }

                for (i in 0 until menu.size()) {
                    val item = menu.getItem(i)
                    // Every item is hidden except delete, which shows only for an existing filter.
                    // Save therefore starts hidden and is turned on later by setMod; for a new
                    // filter nothing is visible at first.
                    item.isVisible = item.itemId == R.id.filter_menu_delete_filter && isNewFilter.not()
                    if (item.itemId == R.id.filter_menu_save_filter) saveMenuItem = item
                }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                logger.i("menu: ${menuItem.title}")
                // Returns the handler's result; any other item reports false so other providers
                // may handle it.
                return when (menuItem.itemId) {
                    R.id.filter_menu_delete_filter -> deleteFilter()
                    R.id.filter_menu_save_filter -> saveFilter()
                    else -> false
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    /**
     * Shows a dialog prefilled with the current note text. Only the positive button writes the
     * trimmed text back to the screen; the filter itself changes only when saveFilter runs.
     */
    private fun editNote(text: String) {
        logger.i("edit text")
        val layout = layoutInflater.inflate(R.layout.edit_text_layout, null)
        val editor = layout.findViewById<EditText>(R.id.editor)
        editor.minLines = 3
        editor.hint = getString(R.string.filter_note_hint)
        editor.setText(text)
        AlertDialog.Builder(ctx)
            .setIcon(R.drawable.editor_64)
            .setTitle(R.string.filter_note)
            .setView(layout)
            .setPositiveButton(R.string.save) { dialog, _ ->
                logger.i("click: save")
                val editedText = editor.text.toString().trim()
                binding.note.setText(editedText)
                setMod(ModKey.Note)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                logger.i("click: cancel")
            }
            .show()
    }

    /**
     * Recomputes one section's flag from scratch rather than just setting it, so an edit that
     * restores the original clears the mark. For example, changing the note from "a" to "b" and
     * back to "a" leaves Note false again.
     */
    private fun setMod(key: ModKey) {
        val isMod = when (key) {
            ModKey.Note -> {
                val noteText = binding.note.text.toString().trim()
                noteText != srcFilter.note
            }
            ModKey.Conditions -> {
                isModConditions()
            }
            ModKey.Actions -> {
                isModActions()
            }
        }
        logger.i("setMod($key) -> $isMod")
        mod[key] = isMod

        val labelView: TextView = when (key) {
            ModKey.Note -> binding.noteHeader
            ModKey.Conditions -> binding.conditionsHeader
            ModKey.Actions -> binding.actionsHeader
        }
        // A red LED marks a section that differs from srcFilter; gray marks an unchanged one.
        labelView.setCompoundDrawablesWithIntrinsicBounds(if (isMod) R.drawable.led_red else R.drawable.led_gray, 0, 0, 0)

        when (key) {
            // The lists were mutated in place by the dialogs, so the adapters must be told to
            // rebind.
            ModKey.Conditions -> binding.conditionsList.adapter?.notifyDataSetChanged()
            ModKey.Actions -> binding.actionsList.adapter?.notifyDataSetChanged()
            else -> {}
        }

        // Example: Note false, Conditions true, Actions false gives true, so save is shown; once
        // all three are false it hides again.
        val allMod = mod.values.any {it}
        logger.i("allMod -> $allMod")
        saveMenuItem?.isVisible = allMod
    }

    /**
     * Returns false without touching the view model when either list is empty, because a filter
     * needs at least one condition and one action. A true result is also what the menu handler
     * reports.
     */
    private fun saveFilter(): Boolean {
        logger.i("save filter")
        if (conditions.isEmpty()) {
            logger.w("  x: no conditions")
            this.snack(R.string.no_conditions)
            return false
        }
        if (actions.isEmpty()) {
            logger.w("  x: no actions")
            this.snack(R.string.no_actions)
            return false
        }

        //remove old filter
        viewModel.filters.value?.remove(srcFilter)

        //append filter
        var result = false
        // srcFilter is removed first, and the result of that removal is ignored. Only what add
        // reports decides whether the modified flag is raised and the screen is closed.
        viewModel.filters.value?.apply {
            // The new filter is built from the working lists and the trimmed note shown on screen,
            // not from srcFilter.
            val filter = SmsFilter(conditions, actions, binding.note.text.toString().trim(), true)
            result = add(filter)
        }

        logger.i("  [save filter] -> ${result}")
        if (result) {
            viewModel.isFiltersModified.value = true
            navController.popBackStack()
        }

        return result
    }

    /**
     * For an existing filter this returns true as soon as the confirmation dialog is shown,
     * whatever the user answers. The actual removal and navigation happen only in the positive
     * callback, and only when remove succeeds.
     */
    private fun deleteFilter(): Boolean {
        logger.i("delete filter")
        if (isNewFilter) {
            logger.w("  x: new filter")
            snack(R.string.error)
            return false
        }

        AlertDialog.Builder(ctx)
            .setIcon(R.drawable.recycle_bin_64)
            .setTitle(R.string.delete_filter)
            .setMessage(R.string.delete_filter_prompt)
            .setPositiveButton(R.string.yes) { dialog, _ ->
                var result = false
                viewModel.filters.value?.apply {
                    result = remove(srcFilter)
                }
                logger.i("  [delete filter] -> ${result}")
                if (result) {
                    viewModel.isFiltersModified.value = true
                    navController.popBackStack()
                }
            }
            .setNegativeButton(R.string.no) { dialog, _ ->
            }.show()

        return true
    }

    /**
     * Treats both lists as sets keyed by hash: a size difference, or any hash present on one side
     * and missing from the other, counts as modified. Example: source [A, B] against edited [B, A]
     * gives false, because order is ignored; [A, B] against [A, C] gives true.
     */
    private fun isModConditions(): Boolean {
        if (srcFilter.conditions.size != conditions.size) return true
        srcFilter.conditions.forEach { srcCondition ->
            if (conditions.none { it.hash == srcCondition.hash }) return true
        }
        conditions.forEach { condition ->
            if (srcFilter.conditions.none { it.hash == condition.hash }) return true
        }
        return false
    }

    /**
     * The same hash-based comparison as isModConditions, applied to the action lists.
     */
    private fun isModActions(): Boolean {
        if (srcFilter.actions.size != actions.size) return true
        srcFilter.actions.forEach { srcAction ->
            if (actions.none { it.hash == srcAction.hash }) return true
        }
        actions.forEach { action ->
            if (srcFilter.actions.none { it.hash == action.hash }) return true
        }
        return false
    }

    // *** CONDITIONS

    private fun editCondition(condition: Condition) {
        // Opens a dialog for an existing list entry or, from the add button, for a fresh
        // Condition() that is not in the list. Saving replaces the entry, the neutral button
        // removes it, and both paths then call setMod.
        logger.i("edit: $condition")

        val layout = layoutInflater.inflate(R.layout.edit_condition_layout, null)
        val typeSpinner = layout.findViewById<AppCompatSpinner>(R.id.type)
        val argLayout = layout.findViewById<LinearLayout>(R.id.arg_layout)
        val argEdit = layout.findViewById<EditText>(R.id.arg)

        // fill type spinner
        ArrayAdapter.createFromResource(
            ctx,
            R.array.condition_type,
            android.R.layout.simple_spinner_item,
        ).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }.also {
            typeSpinner.adapter = it
        }

        //set hints
        val hints = ctx.resources.getStringArray(R.array.condition_hints)
        val hintView = layout.findViewById<TextView>(R.id.hint)
        // The hint array is indexed by the type value; getOrNull falls back to an empty hint when
        // the index is out of range.
        hintView.text = hints.getOrNull(condition.type.value) ?: ""

        //default argument per type
        val defaults = ctx.resources.getStringArray(R.array.condition_defaults)
        // Spinner positions are read as Condition.Type values. The argument row is hidden for
        // ShortNumber, and the argument text is replaced by that type's default from the resource
        // array.
        fun onTypeSelected(position: Int) {
            logger.i("update type: $position")
            argLayout.visibility = (position != Condition.Type.ShortNumber.value).toVisibility()
            argEdit.setText(defaults.getOrNull(position))
            hintView.text = hints.getOrNull(position) ?: ""
        }

        // The order matters: selecting the type and applying its defaults comes first, and the
        // condition's own argument is written last so it overwrites the default.
        typeSpinner.setSelection(condition.type.value)
        onTypeSelected(condition.type.value)
        argEdit.setText(condition.arg)
        // ignore type selection events for a short time after setup
        var isLocked = true
        // The spinner delivers its initial selection callback after layout. Without the lock, that
        // callback would run onTypeSelected again and replace the stored argument with the type
        // default.
        handler.postDelayed({isLocked = false}, 500)
        typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (isLocked) return
                onTypeSelected(position)
            }
            // With no type selected, both the argument and the hint are cleared, leaving nothing
            // type-specific in the dialog.
            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                argEdit.setText("")
                hintView.text = ""
            }
        }

        AlertDialog.Builder(ctx)
            .setIcon(R.drawable.editor_64)
            .setTitle(R.string.filter_condition)
            .setView(layout)
            .setPositiveButton(R.string.save) { dialog, _ ->
                logger.i("click: save")
                // The type comes from the spinner position through fromInt and the argument is
                // trimmed; an out-of-range position is expected to yield Unknown, which the next
                // check rejects.
                val newCondition = Condition(
                    Condition.Type.fromInt(typeSpinner.selectedItemPosition),
                    argEdit.text.toString().trim())
                logger.i("  -> $newCondition")
                if (newCondition.type == Condition.Type.Unknown) {
                    logger.w("  x: unknown condition type")
                    this.snack(R.string.condition_unknown)
                } else if (conditions.find { it.hash ==  newCondition.hash } != null) {
                    logger.w("  x: condition exists")
                    this.snack(R.string.condition_exists)
                } else {
                    // Removing the old entry and then appending moves an edited condition to the
                    // end of the list. For a new Condition() the remove finds nothing and is only
                    // logged.
                    logger.i("  remove old: ${conditions.remove(condition)}")
                    val result = conditions.add(newCondition)
                    logger.i("  append: $result")
                    if (result) setMod(ModKey.Conditions)
                }
            }
            .setNeutralButton(R.string.delete) { dialog, _ ->
                logger.i("click: delete")
                // Removal uses the list's equality on the object passed in, so a fresh Condition()
                // from the add button has nothing to remove and only logs a failure.
                if (conditions.remove(condition)) {
                    logger.i("  - removed")
                    setMod(ModKey.Conditions)
                } else {
                    logger.w("  x: remove failed")
                }
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                logger.i("click: cancel")
            }
            .show()
    }

    // *** ACTIONS

    private fun editAction(action: Action) {
        // The action counterpart of editCondition. The argument here is an index into a spinner
        // whose choices depend on the selected action type, not free text.
        logger.i("edit: $action")

        val layout = layoutInflater.inflate(R.layout.edit_action_layout, null)
        val typeSpinner = layout.findViewById<AppCompatSpinner>(R.id.type)
        val argLabel = layout.findViewById<TextView>(R.id.arg_label)
        val argSpinner = layout.findViewById<AppCompatSpinner>(R.id.arg)
        val hint = layout.findViewById<TextView>(R.id.hint)
        val hints = ctx.resources.getStringArray(R.array.action_hints)
        val labels = ctx.resources.getStringArray(R.array.action_labels)

        // create type spinner
        ArrayAdapter.createFromResource(
            ctx,
            R.array.action_type,
            android.R.layout.simple_spinner_item
        ).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }.also {
            typeSpinner.adapter = it
        }

        // The argument spinner gets a new adapter on every type change: Delete and Forward each
        // have their own choice array, and any other position uses the unknown array. Replacing
        // the adapter resets the argument selection.
        fun onTypeSelected(position: Int) {
            val argAdapter = ArrayAdapter.createFromResource(
                ctx,
                if (position == Action.Type.Delete.value) R.array.action_type_delete
                else if (position == Action.Type.Forward.value) R.array.action_type_forward
                else R.array.action_type_unknown,
                android.R.layout.simple_spinner_item
            )
            argAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            argSpinner.adapter = argAdapter
            argLabel.text = labels.getOrNull(position) ?: ""
            hint.text = hints.getOrNull(position) ?: ""
        }

        // The argument index can only be selected after onTypeSelected has installed the adapter
        // for that type, so these three calls must stay in this order.
        typeSpinner.setSelection(action.type.value)
        onTypeSelected(action.type.value)
        argSpinner.setSelection(action.arg)
        var isLocked = true
        handler.postDelayed({isLocked = false}, 500)
        typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (isLocked) return
                onTypeSelected(position)
            }
            // Passing -1 loads the unknown choice list, and getOrNull blanks the label and hint.
            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                if (isLocked) return
                onTypeSelected(-1)
            }
        }

        AlertDialog.Builder(ctx)
            .setIcon(R.drawable.editor_64)
            .setTitle(R.string.filter_action)
            .setView(layout)
            .setPositiveButton(R.string.save) { dialog, _ ->
                logger.i("click: save")
                // The stored argument is the selected position in the argument spinner, which is
                // paired with the type chosen when saving.
                val newAction = Action(
                    Action.Type.fromInt(typeSpinner.selectedItemPosition),
                    argSpinner.selectedItemPosition)
                logger.i("  -> $newAction")
                if (newAction.type == Action.Type.Unknown) {
                    logger.i("  x: bad type")
                    this.snack(R.string.action_unknown)
                } else if (actions.find { it.hash ==  newAction.hash } != null) {
                    logger.w("  x: already exists")
                    this.snack(R.string.action_exists)
                } else {
                    // As with conditions, the edited action is removed and then appended, so it
                    // moves to the end of the list.
                    logger.i("  remove old: ${actions.remove(action)}")
                    val result = actions.add(newAction)
                    logger.i("  append: $result")
                    if (result) setMod(ModKey.Actions)
                }
            }
            .setNeutralButton(R.string.delete) { dialog, _ ->
                logger.i("click: delete")
                if (actions.remove(action)) {
                    logger.i("  - removed")
                    setMod(ModKey.Actions)
                } else {
                    logger.w("  x: remove failed")
                }
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                logger.i("click: cancel")
            }
            .show()
    }

    /**
     * Renders the shared condition list by reference, so it reflects the fragment's edits once
     * notified. Each row's click passes the bound Condition object back, and editCondition later
     * removes that object by equality.
     */
    class ConditionsListAdapter(
            val context: Context,
            private val list: List<Condition>,
            val onClickListener: (condition: Condition) -> Unit
        ) : RecyclerView.Adapter<ConditionsListAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val conditionView: TextView = view.findViewById(R.id.condition)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.condition_item_layout, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A position beyond the list leaves the holder unbound instead of throwing.
            val condition = list.getOrNull(position) ?: return
            holder.itemView.setOnClickListener {
                onClickListener(condition)
            }
            holder.conditionView.text = Condition.toLocalString(context, condition)
        }

        override fun getItemId(position: Int) = position.toLong()
    }

    /**
     * The same row binding as ConditionsListAdapter, applied to actions, with each click reporting
     * the bound Action.
     */
    class ActionsListAdapter(
            val context: Context,
            private val list: List<Action>,
            val onClickListener: (action: Action) -> Unit
        ) : RecyclerView.Adapter<ActionsListAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val actionView: TextView = view.findViewById(R.id.action)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.action_item_layout, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A position beyond the list leaves the holder unbound instead of throwing.
            val action = list.getOrNull(position) ?: return
            holder.itemView.setOnClickListener {
                onClickListener(action)
            }
            holder.actionView.setText(Action.toLocalString(context, action))
        }

        override fun getItemId(position: Int) = position.toLong()
    }
}
