/*
 * Builds and installs host controllers; registration replaces the holder's single global value.
 */
package com.rensavan.feature.uihost

/**
 * 仅提供版本展示的控制器，其余能力委托给空实现。
 */
fun versionOnlyUiHostController(
    versionName: String,
    versionCode: Int,
): UiHostController =
    object : UiHostController by NoopUiHostController {
        // For example, versionName "2.1" with code 21 gives "2.1 (21)", while other members fall
        // back to no-op behaviour.
        override fun versionLabel(): String = "$versionName ($versionCode)"
    }

/**
 * 注册全局宿主控制器，覆盖之前的注册。
 */
fun registerUiHostController(controller: UiHostController) {
    UiHostControllerHolder.controller = controller
}
