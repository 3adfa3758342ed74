/*
 * Dialog actions, each carrying its button text as label.
 */
package com.rensavan.feature.shell.home.workout

/** 恢复对话可执行的动作（[RecoveryDialogModel.actions] 各项）。 */
enum class RecoveryAction(val label: String) {
    CONTINUE("继续运动"),
    FINISH("结束并保存"),
    SAVE("去保存"),
    DISCARD("放弃"),
}
