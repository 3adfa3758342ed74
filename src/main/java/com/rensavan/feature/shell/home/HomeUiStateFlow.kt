/*
 * Turns a flow of card-config lists into a flow of home UI states, one state per emitted list.
 * Each collect call starts a fresh collection of the source.
 */
package com.rensavan.feature.shell.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HomeUiStateFlow(
    private val source: Flow<List<HomeCardConfig>>,
) : Flow<HomeUiState> {

    override suspend fun collect(collector: FlowCollector<HomeUiState>) {
        source.collect(HomeUiStateCollector(collector))
    }
}
