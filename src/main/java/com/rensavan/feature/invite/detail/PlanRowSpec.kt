package com.rensavan.feature.invite.detail

import androidx.compose.ui.graphics.vector.ImageVector
import com.rensavan.feature.common.warm.WarmTone

// 方案详情中一行的规格;[onClick] 可选,点击该行时触发。
internal class PlanRowSpec(
    val tone: WarmTone,
    val icon: ImageVector,
    val label: String,
    val value: String,
    val sub: String? = null,
    val onClick: (() -> Unit)? = null,
)
