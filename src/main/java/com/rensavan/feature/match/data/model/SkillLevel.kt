package com.rensavan.feature.match.data.model

/** 技能等级（入门 / 进阶 / 高级，3 档）。 */
enum class SkillLevel(val label: String) {
    /**
     * Declared lowest to highest, so ordinal and compareTo rank skill.
     */
    BEGINNER("入门"),
    INTERMEDIATE("进阶"),
    ADVANCED("高级"),
}
