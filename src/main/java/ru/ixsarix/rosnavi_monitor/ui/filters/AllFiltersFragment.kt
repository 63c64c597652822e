/*
 * Shows the editable list of SMS filters held in an activity-scoped FiltersViewModel. Tapping a
 * row stores that filter in the view model and opens the single-filter screen. A long press offers
 * a popup delete with confirmation. A toolbar menu creates a new filter, or, once the list has
 * been modified, returns every filter as JSON strings to the calling activity and finishes it. The
 * adapter works directly on the view model's mutable list, so edits there show after a notify.
 */
package ru.ixsarix.rosnavi_monitor.ui.filters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.ixsarix.lib.toVisibility
import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.data.SmsFilter
import ru.ixsarix.rosnavi_monitor.databinding.FragmentAllFiltersBinding

class AllFiltersFragment : BasicFragment("Filters.All") {

    /**
     * Shared with the activity, so the filter list, selected filter and modified flag survive
     * moving between this screen and the single-filter screen.
     */
    private val viewModel: FiltersViewModel by activityViewModels()
    private lateinit var binding: FragmentAllFiltersBinding

    override fun onCreateView(
	inflater: LayoutInflater,
	container: ViewGroup?,
	savedInstanceState: Bundle?
    ): View?
    {
	logger.i("create view")

	binding = FragmentAllFiltersBinding.inflate(layoutInflater)

	viewModel.title.value = getString(R.string.filters)

	binding.filtersList.layoutManager = LinearLayoutManager(ctx)
	// The adapter keeps a reference to the view model's list, not a copy. The list must already be
	// non-null when the view is created.
	binding.filtersList.adapter = FilterListAdapter(ctx, viewModel.filters.value!!,
	    { _, filter ->
		logger.i("click: $filter")
		
		viewModel.filter.value = filter
		navController.navigate(R.id.action_all_to_one_filter)
	    },
	    { view, filter ->
		logger.i("long click: $filter")

		val menu = PopupMenu(ContextThemeWrapper(ctx, R.style.Popup_Theme), view)
		menu.inflate(R.menu.filters_popup)
		menu.setForceShowIcon(true)

		menu.setOnMenuItemClickListener { item ->
		    logger.i("popup: ${item.title} -> $filter")

		    // Only the delete item does anything. Any other item just closes the popup.
		    if (item.itemId == R.id.filters_popup_delete_filter) {
			AlertDialog.Builder(ctx)
			    .setIcon(R.drawable.icon_question)
			    .setTitle(R.string.delete_filter)
			    .setMessage(R.string.delete_filter_prompt)
			    .setNegativeButton(R.string.no) { _, _ ->
			    }
			    .setPositiveButton(R.string.yes) { _, _ ->
				val ok = viewModel.filters.value?.remove(filter) == true
				logger.i("  [delete filter] -> $ok")
				// ok is true only when the list really held the filter. Raising the flag and
				// invalidating the menu makes onCreateMenu run again and reveal the save item.
				if (ok) {
				    viewModel.isFiltersModified.value = true
				    binding.filtersList.adapter?.notifyDataSetChanged()
				    requireActivity().invalidateMenu()
				}
				snack(if (ok) R.string.success else R.string.error)
			    }
			    .show()
		    }

		    menu.dismiss()
		    true
		}
		menu.show()
	    }
	)

	// Tied to viewLifecycleOwner and RESUMED, so the items show only while this screen is resumed
	// and the provider is removed with the view.
	requireActivity().addMenuProvider(object : MenuProvider {
	    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
		// Inflates only into an empty menu, so items are not added a second time.
		if (menu.size() == 0) {
		    menuInflater.inflate(R.menu.filters_menu, menu)
		}
		if (menu is MenuBuilder) {
		    menu.setOptionalIconsVisible(true)
		}
		for (i in 0 until menu.size()) {
		    val item = menu.getItem(i)
		    // New is always shown. Save shows only after a change. Any other item in the menu is
		    // hidden.
		    item.isVisible = when (item.itemId) {
			R.id.filter_menu_new_filter -> true
			R.id.filter_menu_save_filter -> viewModel.isFiltersModified.value == true
			else -> false
		    }
		}
	    }

	    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
		logger.i("menu: ${menuItem.title}")
		return when(menuItem.itemId) {
		    R.id.filter_menu_new_filter -> {
			// Clearing the selected filter before navigating makes the editor open with no filter
			// selected.
			viewModel.filter.value = null
			navController.navigate(R.id.action_all_to_one_filter)
			true
		    }
		    R.id.filter_menu_save_filter -> {
			// Each filter becomes one JSON string. The array is returned under the "filters" extra
			// with RESULT_OK. If the list is null, an empty array is sent.
			val jsons = ArrayList<String>()
			viewModel.filters.value?.forEach { jsons.add(it.toJson().toString()) }

			val intent = Intent()
			intent.putExtra("filters", jsons.toTypedArray())
			val activity = activity
			if (activity != null) {
			    activity.setResult(Activity.RESULT_OK, intent)
			    activity.finish()
			} else {
			    log("  x: activity is null")
			}
			true
		    }
		    else -> false
		}
	    }
	}, viewLifecycleOwner, Lifecycle.State.RESUMED)

	return binding.root
    }

    class FilterListAdapter(
	val context: Context,
	val filterList: MutableList<SmsFilter>,
	val onClickListener: (Int, SmsFilter) -> Unit,
	val onLongClickListener: (View, SmsFilter) -> Unit,
    ) : RecyclerView.Adapter<FilterListAdapter.ViewHolder>()
    {
	class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
	    val noteView: TextView = view.findViewById(R.id.note)
	    val conditionsView: TextView = view.findViewById(R.id.conditions)
	    val actionsView: TextView = view.findViewById(R.id.actions)
	}

	override fun onCreateViewHolder(
	    parent: ViewGroup,
	    viewType: Int
	): ViewHolder {
	    val view = LayoutInflater.from(parent.context)
		.inflate(R.layout.filter_item_layout, parent, false)
	    return ViewHolder(view)
	}

	override fun getItemCount() = filterList.size

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
	    // An out-of-range position leaves the holder unbound instead of throwing.
	    val filter = filterList.getOrNull(position) ?: return

	    // The lambdas capture this position and filter at bind time.
	    holder.itemView.setOnClickListener { onClickListener(position, filter) }
	    holder.itemView.setOnLongClickListener { onLongClickListener(holder.itemView, filter); true }

	    holder.noteView.visibility = (filter.note.isNotEmpty()).toVisibility()
	    holder.noteView.text = filter.note
	    holder.conditionsView.text = filter.conditions.joinToString(", ") {
		SmsFilter.Condition.toLocalString(context, it)
	    }
	    holder.actionsView.text = filter.actions.joinToString(", ") {
		SmsFilter.Action.toLocalString(context, it)
	    }
	    // red led marks a filter with unsaved changes
	    val icon = if (filter.isModified) R.drawable.led_red else 0

	    // Passing 0 clears any led left on a recycled holder.
	    holder.actionsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
	}

	/**
	 * Ids equal positions, so every row after a removed filter gets a new id.
	 */
	override fun getItemId(position: Int) = position.toLong()
    }
}
