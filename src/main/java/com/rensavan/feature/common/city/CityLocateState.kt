/*
 * Holds the located-city badge state in a StateFlow and advances it through one asynchronous
 * lookup at a time on the given scope and CityLocator. A permission denial marks it failed
 * directly.
 */
package com.rensavan.feature.common.city

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 定位状态机：
 * locating → 命中城市 / failed（拒权限 / 无定位 / 解析不出）间相变。
 */
class CityLocateState(
    private val scope: CoroutineScope,
    private val locator: CityLocator,
) {
    private val _state = MutableStateFlow(CityLocateUi())
    val state: StateFlow<CityLocateUi> = _state.asStateFlow()

    /** 设备拿得到坐标：locating → 查表 → 命中采纳 / 未命中停在 failed=true。 */
    fun locate() {
        // Drops repeat calls while a lookup is still in flight.
        if (_state.value.locating) return
        _state.update { it.copy(locating = true, failed = false) }
        scope.launch {
            // Any exception from the locator counts as no match.
            val city = runCatching { locator.locate() }.getOrNull()
            // On a miss, the previously located city is kept and failed is raised.
            _state.update { cur ->
                CityLocateUi(
                    locating = false,
                    located = city ?: cur.located,
                    failed = city == null,
                )
            }
        }
    }

    /** 拒权限 / 无定位能力：直接 failed=true。 */
    fun onPermissionDenied() {
        // A lookup already launched will later overwrite this state when it finishes.
        _state.update { it.copy(locating = false, failed = true) }
    }
}
