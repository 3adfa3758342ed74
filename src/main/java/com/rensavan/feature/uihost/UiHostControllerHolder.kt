/*
 * Holds the process-wide host controller, which starts as the no-op object.
 */
package com.rensavan.feature.uihost

/**
 * 由平台入口注册。未注册时为空操作。
 */
object UiHostControllerHolder {
    var controller: UiHostController = NoopUiHostController
}
