/*
 * Stores home card configs; callers read once or observe a flow, both nullable.
 */
package com.rensavan.feature.shell.home

import kotlinx.coroutines.flow.Flow

interface HomeCardsCache {
    fun observe(): Flow<List<HomeCardConfig>?>
    suspend fun read(): List<HomeCardConfig>?
    suspend fun write(cards: List<HomeCardConfig>)
}
