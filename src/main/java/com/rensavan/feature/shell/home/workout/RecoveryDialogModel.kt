package com.rensavan.feature.shell.home.workout

import com.rensavan.feature.route.track.ui.DialogStat

/** 恢复对话内容模型（纯数据，可单测）。 */
data class RecoveryDialogModel(
    val title: String,
    val body: String,
    val stats: List<DialogStat>,
    val actions: List<RecoveryAction>,
    /** 放弃按钮文案。 */
    val discardLabel: String,
)
