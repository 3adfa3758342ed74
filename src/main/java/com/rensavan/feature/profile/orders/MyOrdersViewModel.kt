/*
 * Holds the selected orders tab as a StateFlow starting at 0, exposed read-only for the screen to
 * collect.
 */
package com.rensavan.feature.profile.orders

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 「我的订单」聚合页：私教 / 场馆 / 活动报名三段切换。
 * 选中段记在 StateFlow 中。
 */
class MyOrdersViewModel : ViewModel() {
    private val _selectedTab = MutableStateFlow(0)
    val selectedTab: StateFlow<Int> = _selectedTab.asStateFlow()
    /**
     * Out-of-range indices such as 3 or -1 are ignored, leaving the current tab unchanged.
     */
    fun selectTab(i: Int) { if (i in 0..2) _selectedTab.value = i }
}
