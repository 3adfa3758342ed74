/*
 * Adapts a home UI state collector to accept card-config lists, wrapping each list in a new
 * HomeUiState.
 */
package com.rensavan.feature.shell.home

import kotlinx.coroutines.flow.FlowCollector

internal class HomeUiStateCollector(
    private val collector: FlowCollector<HomeUiState>,
) : FlowCollector<List<HomeCardConfig>> {

    override suspend fun emit(value: List<HomeCardConfig>) {
        collector.emit(HomeUiState(value))
    }
}
