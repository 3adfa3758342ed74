package com.rensavan.feature.coach.list

/**
 * LazyRow `items` 的 contentType 槽位:按下标取出预算预设,再交给 [contentType] 求值。
 *
 * @param contentType 以 item 计算 contentType 的函数
 * @param items 捕获的 items 入参
 */
public class CoachBudgetItemContentType(
    private val contentType: (BudgetPreset) -> Any?,
    private val items: List<BudgetPreset>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        // Reads items when called, so the count given to items() must not exceed items.size.
        return contentType(items.get(index = index))
    }
}
