package com.rensavan.feature.shell.main

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** One-shot request that the main shell's tab host should switch to a given tab id. */
object PendingMainTabStore {
    private val _tab = MutableStateFlow<String?>(null)
    val tab: StateFlow<String?> = _tab.asStateFlow()

    fun request(tabId: String) {
        _tab.value = tabId
    }

    /**
     * Call after switching: StateFlow replays its current value to new collectors, and request
     * overwrites any unconsumed id.
     */
    fun consume() {
        _tab.value = null
    }
}
