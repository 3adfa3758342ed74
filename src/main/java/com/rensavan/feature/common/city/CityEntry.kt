/*
 * City table row whose index letter and abbreviation are derived from its pinyin.
 */
package com.rensavan.feature.common.city

/**
 * 城市表条目：拼音全拼 + 缩写 + 首拼索引 + 热门。
 */
data class CityEntry(
    val name: String,
    val pinyin: String,
    val lat: Double,
    val lng: Double,
    val hot: Boolean = false,
) {
    val initial: Char get() = pinyin.first().uppercaseChar()
    /**
     * Takes each space-separated syllable's first letter, e.g. "bei jing" gives "bj".
     */
    val abbr: String get() = pinyin.split(' ').joinToString("") { it.take(1) }
}
