package com.rensavan.feature.route.finish

import com.rensavan.feature.route.bind.BindTarget

/** 输入框 placeholder（按选中绑定类型，未绑定不引导组队） */
fun finishTextPlaceholder(target: BindTarget?): String = when (target?.kind) {
    null -> "说说这次运动…"
    "INVITE" -> "说说这次搭子运动…（可选）"
    else -> "说说这次组队…（可选）"
}

internal fun FinishUiState.unlockedTarget(): FinishUiState {
    val t = target ?: return copy(targetLocked = false)
    // The current target goes first and distinct() drops any equal candidate, so it stays
    // selectable once unlocked.
    val merged = (listOf(t) + candidates).distinct()
    return copy(candidates = merged, targetLocked = false)
}

internal fun FinishUiState.syncSquare(): FinishUiState =
    if (inSquare && !squareEligible) copy(inSquare = false) else this
