package com.rensavan.feature.uihost

/**
 * 承载当前 App 的顶层宿主控制器：对公共 UI 暴露「诊断 / 运营登录后重挂载」等端无关能力。
 *
 * 不同平台可注入不同实现。
 */
interface UiHostController {
    fun platformLabel(): String

    /** 当前平台展示用版本短串。 */
    fun versionLabel(): String

    /**
     * Free-form diagnostic text; the no-op implementation returns a fixed placeholder message.
     */
    fun snapshot(): String

    /**
     * 运营登录后重建宿主根布局；不支持的平台可为空操作。
     */
    fun rebuildRootAfterOperatorLogin()

    /**
     * 刷新由宿主提供的窗口附着；不支持的平台可为空操作。
     */
    fun refreshWindowAttachment()
}
