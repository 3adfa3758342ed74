package com.rensavan.feature.coach.list

/**
 * LazyRow `items` 的 key 槽位:按下标取出预算预设,再交给 [key] 求值。
 *
 * @param key 以 item 计算 key 的函数
 * @param items 捕获的 items 入参
 */
public class CoachBudgetItemKey(
    private val key: (BudgetPreset) -> Any,
    private val items: List<BudgetPreset>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException, so the item count must match
        // items.size.
        return key(items.get(index = index))
    }
}
