/*
 * Screen for creating a new place or editing an existing one: its name and its list of Wi-Fi
 * stations. onCreateView copies the view model's selected place into the fragment's own PlaceInfo,
 * or starts a new one when none is selected. It then fills two flexbox lists: the place's stations
 * and the other known stations. Clicking a chip in either list moves the station to the other list
 * by changing both backing lists and notifying both adapters. The menu saves through savePlace,
 * opens the map, or deletes the place from the shared list, and edits reach the view model only on
 * save or delete.
 */
package ru.ixsarix.rosnavi_monitor.ui.places

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.data.WifiStation
import ru.ixsarix.rosnavi_monitor.databinding.FragmentEditPlaceBinding

class EditPlaceFragment : BasicFragment("Places.Edit") {

    // --------------------------------------------------------------------------------------------

    class WifiAdapter(
        private val wifiList: MutableList<WifiStation>,
        private val isKnown: Boolean,
        val onClickListener: (WifiStation) -> Unit,
        val onLongClickListener: (WifiStation) -> Unit) : RecyclerView.Adapter<WifiAdapter.ViewHolder>() {

        /**
         * Holds the three views of one chip, looked up by id in label_item_layout.
         */
        class ViewHolder(view: android.view.View): RecyclerView.ViewHolder(view) {
            val startIconView: android.widget.ImageView = view.findViewById(R.id.start_icon)
            val textView: android.widget.TextView = view.findViewById(R.id.text)
            val endIconView: android.widget.ImageView = view.findViewById(R.id.end_icon)
        }

        /**
         * The item is inflated with attachToRoot false because RecyclerView attaches the holder's
         * view itself.
         */
        override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): EditPlaceFragment.WifiAdapter.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.label_item_layout, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return wifiList.size
        }

        /**
         * getOrNull skips binding for a position past the end of the list. The listeners are set
         * again on each bind, so they always capture the station now shown at this position.
         */
        override fun onBindViewHolder(holder: EditPlaceFragment.WifiAdapter.ViewHolder, position: Int) {
            val ws = wifiList.getOrNull(position) ?: return
            holder.itemView.setOnClickListener { onClickListener(ws) }
            holder.itemView.setOnLongClickListener {
                onLongClickListener(ws)
                true // consume the event
            }
            // Standards 4 to 7 get their own icon, and any other value, such as 0 or 8, gets the
            // generic wifi icon.
            holder.startIconView.setImageResource(
                if (ws.std == 4) R.drawable.wifi_4
                else if (ws.std == 5) R.drawable.wifi_5
                else if (ws.std == 6) R.drawable.wifi_6
                else if (ws.std == 7) R.drawable.wifi_7
                else R.drawable.wifi)
            holder.textView.text = ws.ssid
            // The known list (isKnown true) shows a plus, because a click adds the station to the
            // place, and the place list shows a cancel icon, because a click removes it.
            holder.endIconView.setImageResource(
                if (isKnown) R.drawable.plus
                else         R.drawable.cancel)
        }

        /**
         * The id equals the position, so after a removal the remaining items take new ids.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    // --------------------------------------------------------------------------------------------

    private lateinit var binding: FragmentEditPlaceBinding   // экранные элементы

    /**
     * The view model is scoped to the activity, so this fragment and the map screen it opens share
     * the same place, station and title data.
     */
    private val viewModel: PlacesViewModel by activityViewModels()  // общая информация

    /**
     * Working copy that all edits change, and savePlace reads it.
     */
    private val place = PlaceInfo()                      // редактируемое место (или новое)
    private var isNewPlace = false                       // признак редактирования / нового

    /**
     * Rebuilt on each onCreateView from the view model's stations, minus the SSIDs already in
     * place.wifi.
     */
    private val knownWifi: MutableList<WifiStation> = mutableListOf()
                                                         // список WiFi, не привязанных
                                                         // к редактируемому месту

    private var nameError = ""                           // ошибка по имени места
    /**
     * An empty message hides the error view, and any other text shows it; the other two setters
     * follow the same rule.
     */
    private fun setNameError(msg: String) {
        nameError = msg
        binding.nameError.text = msg
        binding.nameError.visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
    }

    private var wifiError = ""                           // ошибка по списку wifi
    private fun setWifiError(msg: String) {
        wifiError = msg
        binding.wifiError.text = msg
        binding.wifiError.visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
    }

    private var knownError = ""                          // ошибка по списку известных
    private fun setKnownError(msg: String) {
        knownError = msg
        binding.knownError.text = msg
        binding.knownError.visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
    }

    private lateinit var placeWifiAdapter: WifiAdapter   // адаптеры для списков WiFi
    private lateinit var knownWifiAdapter: WifiAdapter

    // --------------------------------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        log("create view")

        // исходные данные

        binding = FragmentEditPlaceBinding.inflate(inflater, container, false)

        // A null selected place means add mode, so the fixed new-place name and title are used and
        // the id keeps its default.
        if (viewModel.place.value == null) {
            // добавление нового места
            isNewPlace = true
            place.name = getString(R.string.edit_place_new_name)
            viewModel.title.value = getString(R.string.edit_place_new_place)
            log("new: " + place)
        } else {
            // правка только названия и списка wifi
            place.id = viewModel.place.value!!.id
            place.name = viewModel.place.value!!.name
            // The stations go into the fragment's own list once, with its first view, so changes to
            // it outlive a view rebuilt after the map and stay out of the view model until save.
            if (!::placeWifiAdapter.isInitialized) place.wifi.addAll(viewModel.place.value!!.uniqueWifi)
            // The title shows the name as loaded, and it does not follow later typing.
            viewModel.title.value = place.name
            log("upd: " + place)
        }

        // добавляем обработчик меню

        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.edit_place_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                log("menu: " + menuItem.title)
                when (menuItem.itemId) {

                    // On a validation failure savePlace returns false, so the screen stays open
                    // with its error shown.
                    R.id.edit_place_save -> if (savePlace()) navController.popBackStack()

                    R.id.edit_place_map -> {
                        // The object is matched by objUid; when objUid is null or no object
                        // matches, obj is null.
                        val obj = client.objectList.firstOrNull {
                            viewModel.objUid.value != null && it.uid == viewModel.objUid.value }
                        val args = Bundle()
                        // With no object or no last point, fixed default coordinates are passed to
                        // the map instead.
                        args.putFloat("initial_lat", obj?.lastPoint?.lat?.toFloat() ?: 58.0103f)
                        args.putFloat("initial_lon", obj?.lastPoint?.lon?.toFloat() ?: 56.2276f)
                        navController.navigate(R.id.action_editPlace_to_placeMap, args)
                    }

                    R.id.edit_place_delete -> {
                        // Only an existing place with a non-empty name can be deleted; in add mode
                        // this item does nothing.
                        if (!isNewPlace && place.name.isNotEmpty()) {
                            androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.AlertDialog_Theme)
                                .setTitle(R.string.places_menu_delete)
                                .setMessage(getString(R.string.delete_place_prompt, place.name))
                                .setNegativeButton(R.string.no) { _, _ -> }
                                .setPositiveButton(R.string.yes) { _, _ ->
                                    val idx = viewModel.places.value?.indexOfFirst { it.id == place.id } ?: -1  // ищем место по id (название могло быть изменено)
                                    // The place may already be gone from the shared list, so a
                                    // missing id only shows a message and the screen stays open.
                                    if (idx >= 0) {
                                        viewModel.places.value?.removeAt(idx)
                                        snack(getString(R.string.delete_place_success, place.name))
                                        navController.popBackStack()
                                    } else {
                                        snack(getString(R.string.delete_place_not_found, place.name))
                                    }
                            }.show()
                        }
                    }
                }
                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // название места

        binding.nameText.setText(place.name)
        // Each change clears the name error and writes the text straight into place.name, which
        // savePlace checks later.
        binding.nameText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(text: Editable?) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                setNameError("")
                place.name = text.toString()
            }
        })

        // wifi точки для места

        binding.placeWifi.layoutManager =
            FlexboxLayoutManager(requireContext()).apply {
                // Chips run in rows and wrap onto the next line when a row is full.
                flexDirection = FlexDirection.ROW
                flexWrap = FlexWrap.WRAP
            }
        // The adapter works on place.wifi itself, so removals here change what savePlace will
        // store.
        placeWifiAdapter =
            WifiAdapter(place.wifi, false, { ws ->
                log("remove wifi: " + ws)
                // удаляем эту wifi из списка места
                val idx = place.wifi.indexOf(ws)
                // The index is taken before removal so that the adapter is told which exact row
                // went away.
                if (idx >= 0) {
                    place.wifi.removeAt(idx)
                    placeWifiAdapter.notifyItemRemoved(idx)
                }
                // если такой wifi нет в списке известных, добавляем его там
                val found = knownWifi.firstOrNull { it.ssid == ws.ssid }
                // A removed station goes back to the known list only if no known entry has the
                // same SSID, which stops duplicate chips.
                if (found == null) {
                    knownWifi.add(ws)
                    setKnownError("")
                    // The station was appended, so its row is the list's new lastIndex.
                    knownWifiAdapter.notifyItemInserted(knownWifi.lastIndex)
                }
                                },                     // кнопка для удаления
                { })             // нечего делать по длительному нажатию

        binding.placeWifi.adapter = placeWifiAdapter

        // список известных wifi точек

        binding.knownWifi.layoutManager =
            FlexboxLayoutManager(requireContext()).apply {
                flexDirection = FlexDirection.ROW
                flexWrap = FlexWrap.WRAP
            }
        // Cleared first because the view can be built again, for example after returning from the
        // map, and the list must not grow twice.
        knownWifi.clear()
        // Stations are merged by SSID. An SSID already in place.wifi is skipped, and a repeated
        // SSID keeps a single chip.
        viewModel.wifies.value?.forEach {
            val dupl = knownWifi.firstOrNull { ws -> ws.ssid == it.ssid }
                                                         // дубль по SSID уже есть в списке?
            if (dupl == null) {
                val match = place.wifi.firstOrNull { ws -> ws.ssid == it.ssid }
                if (match == null) knownWifi.add(WifiStation(it))
            } else {
                // пока что берем самый максимальный из всех возможных
                if (dupl.std < it.std) {
                    // The duplicate takes the higher standard together with that reading's level;
                    // for example, SSID "A" seen with std 5 and then std 6 ends as std 6.
                    dupl.std = it.std
                    dupl.lvl = it.lvl
                }
            }
        }
        // The known list is empty when every SSID is already in the place or the view model has no
        // stations.
        if (knownWifi.isEmpty()) {
            setKnownError(getString(R.string.place_known_empty))
        }
                                          // TODO -- сортировку по std/ssid

        knownWifiAdapter =
            WifiAdapter(knownWifi, true, { ws ->
                log("add wifi: " + ws)
                // Hides the wifi error view directly; the wifiError field is left as it was.
                binding.wifiError.visibility = View.GONE
                // добавляем wifi в список места
                val match = place.wifi.firstOrNull { it.ssid == ws.ssid }
                // An SSID already in the place is not added twice, but the chip is still removed
                // from the known list below.
                if (match == null) {
                    place.wifi.add(ws)
                    placeWifiAdapter.notifyItemInserted(place.wifi.lastIndex)
                }   // удаляем эту wifi из списка известных
                // indexOf finds this station in the known list; if it is missing, the list and the
                // adapter are left unchanged.
                val idx = knownWifi.indexOf(ws)
                if (idx >= 0) {
                    knownWifi.removeAt(idx)
                    knownWifiAdapter.notifyItemRemoved(idx)
                }
                },                     // кнопка для добавления
                { })             // нечего делать по длительному нажатию
        // Both adapters exist by now, and each click callback notifies both of them.
        binding.knownWifi.adapter = knownWifiAdapter

        // The root of the inflated binding becomes the fragment's view.
        return binding.root
    }

    // --------------------------------------------------------------------------------------------

    // добавление/изменение текущего места

    private fun savePlace(): Boolean {
        log("save place")
        // проверяем исходные данные

        when {
            // The checks run in order, and the first one that fails shows its error and stops the
            // save.
            place.name.isEmpty() -> {
                log("  x: empty name")
                setNameError(getString(R.string.place_empty_name))
                return false
            }
            // The unique-name check runs only in add mode and compares exact names.
            isNewPlace &&
            viewModel.places.value?.firstOrNull { it.name == place.name } != null -> {
                log("  x: name exists [" + place.name + "]")
                setNameError(getString(R.string.place_name_exist, place.name))
                return false
            }
            // A place must keep at least one station.
            place.wifi.isEmpty() -> {
                log("  x: wifi list empty")
                setWifiError(getString(R.string.place_wifi_empty))
                return false
            }
        }

        // собираем полный список точек с дополнительной информацией (из списка всех известных)

        val updatePlace = PlaceInfo(place.id, place.name)
        // For each SSID in the place, every view model station with that SSID is added unless an
        // == equal one is already there. For example, "A" seen as std 5 and as std 6 stores both
        // entries.
        place.wifi.forEach {
            viewModel.wifies.value?.forEach { w ->
                if (it.ssid == w.ssid) {
                    if (updatePlace.wifi.none { found -> found == w }) updatePlace.wifi.add(w)
                }
            }   // обновляем поля в старом месте или добавляем новое место в глобальный список
        }

        // existingPlace is the matching place itself, looked up by id. When an edited place is no
        // longer in the list, it is added again as a new place with a fresh id.
        val existingPlace = viewModel.places.value?.firstOrNull { it.id == updatePlace.id }
        // The else branch also covers add mode, where the new id is one more than the highest id
        // in the list: ids 1 and 4 give 5, and an empty list gives 1.
        if (!isNewPlace && existingPlace != null) {

            // обновляем существующее место

            log("  upd: " + updatePlace)
            // The stored entry is updated in place, so anything holding the shared list sees the
            // change.
            existingPlace.update(updatePlace)

        } else {

            // добавляем новое место

            updatePlace.id = (viewModel.places.value?.maxOfOrNull { it.id } ?: 0) + 1
            // The place is added straight into the shared list, which is the same list the menu's
            // delete searches by id.
            log("  new: " + updatePlace)
            viewModel.places.value?.add(updatePlace)
        }

        // всё хорошо, можно закрывать эту панель и переключиться на список

        return true
    }
}
