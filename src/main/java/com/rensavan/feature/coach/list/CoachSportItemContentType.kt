package com.rensavan.feature.coach.list

/**
 * LazyRow `items` 的 contentType 槽位:按下标取出 item,再交给 [contentType] 求值。
 *
 * @param contentType 以 item 计算 contentType 的函数
 * @param items 捕获的 items 入参
 */
public class CoachSportItemContentType(
    private val contentType: (Pair<String?, String>) -> Any?,
    private val items: List<Pair<String?, String>>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        // Reads items when called, so the count given to items() must not exceed items.size.
        return contentType(items.get(index = index))
    }
}
