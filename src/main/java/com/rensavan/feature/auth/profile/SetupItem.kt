/*
 * Each unmet required item: label names it, and verb completes the single-item footer prompt.
 */
package com.rensavan.feature.auth.profile

/** 尚未填好的必填项（昵称 / 性别 / 城市 / 学校）。 */
enum class SetupItem(val label: String, val verb: String) {
    NICKNAME("昵称", "填"),
    GENDER("性别", "选"),
    CITY("常驻城市", "选"),
    SCHOOL("学校", "选"),
}
