package com.rensavan.feature.route.replay.ui

import androidx.compose.ui.graphics.Color

import com.rensavan.feature.route.replay.ReplayMember

/** 单成员回放绘制计划：成员、颜色与分段。 */
internal class MemberDraw(
    val member: ReplayMember,
    val color: Color,
    val segs: List<SegDraw>,
)
