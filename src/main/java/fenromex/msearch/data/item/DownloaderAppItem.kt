package fenromex.msearch.data.item

import androidx.annotation.Keep

/**
 * Элемент списка внешних загрузчиков.
 *
 * @property name Отображаемое название приложения.
 * @property iconRes Ресурс иконки.
 * @property packageName Имя пакета приложения.
 * @property enabled Признак доступности.
 * @property checked Признак выбора.
 */
@Keep
data class DownloaderAppItem(
  val name: String,
  val iconRes: Int,
  val packageName: String,
  var enabled: Boolean = false,
  var checked: Boolean = false
)
