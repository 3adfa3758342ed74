package com.rensavan.feature.shell.home

import com.rensavan.feature.route.api.dto.RouteSummaryDto
import kotlinx.coroutines.flow.FlowCollector

internal class HomeUiStateCollector(
    private val collector: FlowCollector<HomeUiState>,
) : FlowCollector<List<RouteSummaryDto>> {

    /**
     * Every list, even an empty one, becomes its own HomeUiState.
     */
    override suspend fun emit(value: List<RouteSummaryDto>) {
        collector.emit(HomeUiState(value))
    }
}
