package com.rensavan.feature.shell.home

/** 按下标取列表项并计算其 key。 */
internal fun <T> itemsIndexedKey(
    items: List<T>,
    key: (index: Int, item: T) -> Any,
): (Int) -> Any = { index -> key(index, items[index]) }
