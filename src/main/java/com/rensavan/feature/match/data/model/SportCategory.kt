/*
 * Lists the nine sport categories, each with its Chinese display label.
 */
package com.rensavan.feature.match.data.model

/** 运动分类。 */
enum class SportCategory(val label: String) {
    RUNNING_CAT("跑步"),
    BALL("球类"),
    CYCLING_CAT("骑行"),
    OUTDOOR("徒步登山"),
    FITNESS_CAT("健身"),
    MINDBODY("身心"),
    TREND("新兴潮流"),
    WATER("水上"),
    SNOW("冰雪"),
}
