package com.rensavan.feature.activity.compose.intro

/** 区块间距规则:q 上+14 / h 上+14/下+2 / img 上+10/下+6。 */
object BlockGap {
    /** 区块顶部外间距:q 顶部 14dp;首块(first)不加顶部留白,非首块 h 顶部 14dp;img 顶部 10dp。 */
    fun top(type: String, first: Boolean): Int = when (type) {
        "q" -> 14
        "h" -> if (first) 0 else 14
        "img" -> 10
        else -> 0
    }

    /**
     * Bottom margin: h 2dp, img 6dp, q 0. For example, h followed by img gives max(2, 10) = 10dp.
     */
    fun bottom(type: String): Int =
        when (type) { "h" -> 2; "img" -> 6; else -> 0 }

    /** 相邻两块间的实际外间距:max(bottom(prev), top(next));无前一块时按首块取 top。 */
    fun between(prevType: String?, type: String): Int =
        if (prevType == null) top(type, first = true) else maxOf(bottom(prevType), top(type, false))
}
