package com.rensavan.feature.shell.home

/** 按下标取列表项并计算其 contentType；默认无类型（null）。 */
internal fun <T> itemsIndexedContentType(
    items: List<T>,
    contentType: (index: Int, item: T) -> Any? = { _, _ -> null },
): (Int) -> Any? = { index -> contentType(index, items[index]) }
