/*
 * Shows the monitored places from the activity-scoped PlacesViewModel in a RecyclerView and
 * handles taps and the options menu. A tap stores the chosen place in viewModel.place and opens
 * the edit screen. The append item clears viewModel.place before opening the edit destination. The
 * save-all item compares the current list with initPlacesCount and the modified flags. It then
 * finishes the activity, either cancelled or with the places serialized into the result intent.
 */
package ru.ixsarix.rosnavi_monitor.ui.places

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.databinding.FragmentPlacesListBinding

/**
 * Список объектов
 */
class PlacesListFragment : BasicFragment("Places.List") {

  /**
   * Адаптер для списка
   */
  class PlacesListAdapter(
    private val context: Context,

    /**
     * Список объектов
     */
    private val placesList: List<PlaceInfo>,

    /**
     * Ф-я, которая вызывается щелчком по элементу списка
     */
    val onClickListener: (PlaceInfo) -> Unit,

    /**
     * Ф-я, которая вызывается при долгом нажатии
     */
    val onLongClickListener: (PlaceInfo) -> Unit

  ) : RecyclerView.Adapter<PlacesListAdapter.ViewHolder>() {

    /**
     * The view is inflated with attachToRoot false because RecyclerView attaches item views
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      return ViewHolder(
        LayoutInflater.from(parent.context).inflate(
          R.layout.place_item_layout, parent, false
        )
      )
    }

    override fun getItemCount(): Int {
      return placesList.size
    }

    /**
     * A position outside the list leaves the holder untouched. Listeners are set again on every
     * bind, so a recycled holder always acts on the place it currently shows.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      placesList.getOrNull(position)?.let { place ->
        holder.itemView.setOnClickListener { onClickListener(place) }
        holder.itemView.setOnLongClickListener {
          onLongClickListener(place)
          // Returning true consumes the long press, so the normal click listener does not also
          // fire.
          true
        }
        // The else branch matters because holders are reused. Without clearing, a red tint left by
        // an earlier modified place would stay on an unmodified one.
        if (place.modified) holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.red))
        else holder.iconView.clearColorFilter()
        holder.nameView.text = place.name
        // joinToString uses ", " by default, so two stations with SSIDs A and B display as "A, B".
        holder.wifiView.text = place.uniqueWifi.joinToString { wifi -> wifi.ssid }
      }
    }

    /**
     * The id is simply the row position.
     */
    override fun getItemId(position: Int): Long {
      return position.toLong()
    }

    /**
     * Класс для обработки элементов списка в контейнере
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {

      /**
       * Tinted red while the bound place has unsaved modifications.
       */
      val iconView: ImageView = view.findViewById(R.id.icon)

      /**
       * Отображаемое имя
       */
      val nameView: TextView = view.findViewById(R.id.name)

      /**
       * Отображаемый список Wifi
       */
      val wifiView: TextView = view.findViewById(R.id.wifi)
    }
  }

  /**
   * Assigned in onCreateView before any use.
   */
  private lateinit var binding: FragmentPlacesListBinding

  /**
   * Общее хранилище объектов
   */
  private val viewModel: PlacesViewModel by activityViewModels()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {

    log("create view")

    binding = FragmentPlacesListBinding.inflate(inflater, container, false)

    // The title goes through the shared view model rather than being set directly on the toolbar.
    viewModel.title.value = getString(R.string.places_title)

    binding.placesList.layoutManager = LinearLayoutManager(requireContext())
    // The adapter keeps the list object held by viewModel.places at this moment. The !! throws if
    // that LiveData value is null, which does not happen with its initial empty ArrayList.
    binding.placesList.adapter = PlacesListAdapter(
      requireContext(),
      viewModel.places.value!!,
      { place: PlaceInfo ->
        log("click: $place")
        // The place must be stored before navigating so the destination can read the selection
        // from the shared view model.
        viewModel.place.value = place
        navController.navigate(R.id.action_placesList_to_editPlace)
      },
      { place: PlaceInfo -> log("long click: $place") }
    )

    // New menu style
    requireActivity().addMenuProvider(object : MenuProvider {
      override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) =
        menuInflater.inflate(R.menu.places_list_menu, menu)
      @Suppress("KotlinConstantConditions")
      override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        log("menu: ${menuItem.title}")
        when (menuItem.itemId) {
          R.id.places_menu_append -> {
            // A null selection is what distinguishes adding from editing an existing place.
            viewModel.place.value = null
            navController.navigate(R.id.nav_edit_place)
          }
          R.id.places_menu_save_all -> {
            // Example: initCount 3, currCount 3 and modCount 0 gives RESULT_CANCELED. initCount 3
            // with currCount 4, or a null initCount, gives RESULT_OK.
            val currCount = viewModel.places.value?.size ?: 0
            val modCount = viewModel.places.value?.count {it.modified} ?: 0
            val initCount = viewModel.initPlacesCount.value
            log("initCnt:$initCount, currCnt:$currCount, modCnt:$modCount")

            // Counts equal to the start and no modified flags mean nothing to save, so the
            // activity closes with RESULT_CANCELED. An empty list read with a count of 0 also
            // cancels.
            if ((initCount != null) && (currCount == initCount) && (modCount == 0)) {
              requireActivity().setResult(RESULT_CANCELED)
              requireActivity().finish()
            } else {
              log("  -> success")
              val data = Intent()
              val list = ArrayList<String>()
              // Each entry is prefixed with its index. For example, the second place becomes
              // "place1=" followed by its JSON with shortened Wi-Fi data.
              viewModel.places.value?.forEachIndexed { ix, place -> list.add("place$ix=" + place.toJson(shortWifi = true)) }
              data.putExtra("places", list.toTypedArray())
              requireActivity().setResult(RESULT_OK, data)
              requireActivity().finish()
            }
          }
          else -> {}
        }
        // Returning false reports the item as not handled, even after the activity was finished.
        return false
      }
    }, viewLifecycleOwner, Lifecycle.State.RESUMED)

    return binding.root
  }
}
