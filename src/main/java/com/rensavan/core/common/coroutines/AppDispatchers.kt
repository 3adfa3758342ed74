package com.rensavan.core.common.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The app's dispatchers, injected so that tests can replace them; order: main, IO, default, unconfined. */
data class AppDispatchers(
    val main: CoroutineDispatcher,
    val io: CoroutineDispatcher,
    val default: CoroutineDispatcher,
    val unconfined: CoroutineDispatcher,
)

/** The dispatcher for blocking IO (Dispatchers.IO on Android). */
fun ioDispatcher(): CoroutineDispatcher = Dispatchers.IO
