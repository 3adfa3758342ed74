/*
 * Calls loadOlder on the view model for each emitted zero and ignores every other value, so
 * repeated zeros trigger repeated loads.
 */
package com.rensavan.feature.group.detail

import kotlinx.coroutines.flow.FlowCollector

internal class LoadOlderCollector(private val vm: GroupDetailViewModel) : FlowCollector<Int> {
    override suspend fun emit(it: Int) {
        if (it == 0) vm.loadOlder()
    }
}
