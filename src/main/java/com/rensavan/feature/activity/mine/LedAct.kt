/*
 * Lists the organizer-row actions, each pairing a display label with a button style.
 */
package com.rensavan.feature.activity.mine

import com.rensavan.feature.activity.race.RaceButtonStyle

// 主办列表 行操作
enum class LedAct(val label: String, val style: RaceButtonStyle) {
    MANAGE("报名管理", RaceButtonStyle.Ghost),
    INCOME("收入", RaceButtonStyle.Ghost),
    REVIEW("去审核", RaceButtonStyle.Ink),
}
