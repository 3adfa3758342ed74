/*
 * Gives the three outcomes of parseActivityCapacity, so callers branch on type.
 */
package com.rensavan.feature.activity.compose

/** 容量解析结果：空=不限；2..200=具体人数；其余=非法。 */
sealed interface CapacityParse {
    object Unlimited : CapacityParse
    data class Value(val n: Int) : CapacityParse
    object Invalid : CapacityParse
}
