/*
 * Models a bookmark tag whose fields are serialized under fixed Gson names, keeping its color as a
 * string. The string is turned into an Android color int only when asked for, and a fixed default
 * is used if parsing fails.
 */
package fenromex.msearch.data.item

import android.graphics.Color
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Пользовательская/предустановленная метка закладки. */
@Keep
data class BookmarkTag(
  @SerializedName("id") val id: String,
  @SerializedName("name") var name: String,
  @SerializedName("color") var color: String,
  @SerializedName("timestamp") var timestamp: Long,
  @SerializedName("order") var order: Int,
  @SerializedName("is_default") val isDefault: Boolean = false
) {
  /** Идентификатор предустановленной метки (id) либо общий ключ для пользовательских. */
  fun getKey(): String = if (isDefault) id else "user"

  /**
   * Color.parseColor throws IllegalArgumentException for text it cannot read, for example "red2",
   * and that case returns DEFAULT_COLOR.
   */
  fun parseColor(): Int = try {
    Color.parseColor(color)
  } catch (e: IllegalArgumentException) {
    DEFAULT_COLOR
  }

  companion object {
    const val DEFAULT_COLOR: Int = -0xEF7828

    private const val ID_ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789"
    private const val ID_LENGTH = 8

    /**
     * Preset colors are written as #AARRGGBB strings, which parseColor accepts.
     */
    val TAG_COLORS = listOf(
      "#FFD32F2F", "#FFC2185B", "#FF8E24AA", "#FF3F51B5",
      "#FF0277BD", "#FF00838F", "#FF2E7D32", "#FF558B2F",
      "#FFFFC107", "#FFF57C00", "#FFF4511E", "#FF6D4C41",
      "#FF546E7A", "#FF1F1F1F", "#FF1087D8"
    )
  }
}
