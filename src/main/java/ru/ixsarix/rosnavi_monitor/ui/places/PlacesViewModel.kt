package ru.ixsarix.rosnavi_monitor.ui.places

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.util.ArrayList

import ru.ixsarix.rosnavi_monitor.data.WifiStation

/**
 * Хранилище данных для работы с объектами мониторинга
 */
class PlacesViewModel : ViewModel() {

  /**
   * текущий заголовок приложения
   */
  val title = MutableLiveData<String?>("")

  /**
   * Идентификатор объекта, для которого сейчас выполняется мониторинг
   */
  val objUid = MutableLiveData(0)

  /**
   * Количество сохранённых объектов при запуске приложения (null, пока файл не прочитан)
   */
  val initPlacesCount = MutableLiveData<Int?>()

  /**
   * Список доступных WiFi с описанием
   */
  val wifies = MutableLiveData<MutableList<WifiStation>>(ArrayList())

  /**
   * Список объектов
   */
  val places = MutableLiveData<MutableList<PlaceInfo>>(ArrayList())

  /**
   * Подробная информация на текущий объект
   */
  val place = MutableLiveData<PlaceInfo?>()
}
