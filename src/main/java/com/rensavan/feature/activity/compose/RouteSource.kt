package com.rensavan.feature.activity.compose

/** Route picker tabs, each with its display label. */
enum class RouteSource(val label: String) {
    MINE("我的"),
    /**
     * RoutePickerUi opens on this tab, even though MINE is declared first.
     */
    OFFICIAL("官方"),
    FAVORITE("收藏"),
}
