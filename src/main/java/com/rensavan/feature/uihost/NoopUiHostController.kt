/*
 * Provides a fixed, do-nothing host controller: the labels are constant strings, and both host
 * operations return without any effect.
 */
package com.rensavan.feature.uihost

/**
 * 默认空实现：未注入任何宿主壳时使用。
 */
object NoopUiHostController : UiHostController {
    override fun platformLabel(): String = "noop"

    override fun versionLabel(): String = "—"

    override fun snapshot(): String = "（当前平台无宿主层诊断实现）"

    override fun rebuildRootAfterOperatorLogin() {}

    override fun refreshWindowAttachment() {}
}
