/*
 * Lists three route difficulty levels, each with a Chinese display label.
 */
package com.rensavan.feature.route.data.model

/** 路线难度等级。 */
enum class RouteDifficulty(val label: String) {
    EASY("入门"),
    MEDIUM("进阶"),
    HARD("高难")
}
