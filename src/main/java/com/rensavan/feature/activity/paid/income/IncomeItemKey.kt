/*
 * Maps each income-line index to null, after checking that the index lies within the list.
 */
package com.rensavan.feature.activity.paid.income

import com.rensavan.feature.activity.api.dto.IncomeLineDto

// 收入明细列表项的 contentType：不区分类型，恒为 null
internal class IncomeItemKey(private val items: List<IncomeLineDto>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException if the index is outside items.
        val item = items[index]
        return null
    }
}
