/*
 * Immutable holder for four numeric values, each defaulting to zero.
 */
package fenromex.msearch.data.item

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming these members.
 */
@Keep
class AdStatistics(
    val id: Int = 0, // ID рекламы
    val type: Int = 0,
    val operation: Int = 0,
    val timestamp: Long = 0,
)
