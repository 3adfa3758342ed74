/*
 * Builds the display data for the record composer: the sport picker tabs, the duration presets and
 * labels, and a one-line summary. composerSummary relies on durationLabel for the duration text
 * and on sportLabelOf for the sport name. It then joins whichever fields are present with " · ".
 */
package com.rensavan.feature.profile.records.compose

import com.rensavan.feature.match.data.model.SportCategory
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.category
import com.rensavan.feature.match.data.model.sportLabelOf
import com.rensavan.feature.profile.records.data.model.RecordVisibility

/**
 * These ten sports fill the first tab. Each one also reappears under its own category tab, because
 * those tabs filter every SportType entry by category.
 */
internal val QUICK_SPORTS: List<SportType> = listOf(
    SportType.RUNNING,
    SportType.CYCLING, SportType.BASKETBALL, SportType.BADMINTON,
    SportType.TENNIS, SportType.SWIMMING, SportType.HIKING,
    SportType.FITNESS, SportType.FOOTBALL, SportType.YOGA,
)

// 选运动弹窗的分类页签：首项「常用」，其后按 SportCategory 逐类列出对应运动。
internal fun composerSportTabs(): List<Pair<String, List<SportType>>> =
    listOf("常用" to QUICK_SPORTS) +
        SportCategory.entries.map { c -> c.label to SportType.entries.filter { it.category() == c } }

// 时长快捷选项（分钟），与 SbDurationPicker 的预设一致；其余时长走「自定义」。
internal val DURATION_PRESETS: List<Int> = listOf(30, 45, 60, 90, 120)

// 时长标签：整小时显示「x小时」，半小时的整数倍显示「x.5小时」，其余显示「x分钟」。
internal fun durationLabel(minutes: Int): String = when {
    // Whole hours are shown as hours, for example 120 becomes "2小时".
    minutes >= 60 && minutes % 60 == 0 -> "${minutes / 60}小时"
    // This branch gets multiples of 30 that are not multiples of 60, for example 90 gives 90/60 =
    // 1 and then "1.5小时". Values under 60, such as 30, skip it and show as minutes.
    minutes >= 60 && minutes % 30 == 0 -> "${minutes / 60}.5小时"
    else -> "${minutes}分钟"
}

// 未填写项不渲染，不显示占位文字。
internal fun composerSummary(
    sportType: String?,
    durationMinutes: Int?,
    location: String?,
    visibility: RecordVisibility,
): String = listOfNotNull(
    sportType?.let { sportLabelOf(it) },
    durationMinutes?.let { durationLabel(it) },
    location?.takeIf { it.isNotBlank() },
    if (visibility == RecordVisibility.SELF_ONLY) "仅自己可见" else "公开",
).joinToString(" · ")
