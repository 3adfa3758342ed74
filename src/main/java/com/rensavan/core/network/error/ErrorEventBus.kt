/*
 * Hot broadcast of mapped errors. emit never suspends, because it calls tryEmit on a flow with an
 * extra buffer.
 */
package com.rensavan.core.network.error

import com.rensavan.core.common.error.SbError

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 错误事件总线。[emit] 将 SbError 映射为 [ErrorPresentation] 后发到 [events]，
 * UI 层订阅 [events] 进行展示。
 */
class ErrorEventBus(
  private val mapper: ErrorMapper,
) {
  /**
   * Has no replay, so errors emitted while nothing collects are lost. Once 8 events are buffered
   * for slow collectors, the oldest is dropped.
   */
  private val _events =
    MutableSharedFlow<ErrorEvent>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
  val events: SharedFlow<ErrorEvent> = _events.asSharedFlow()

  fun emit(error: SbError) {
    _events.tryEmit(ErrorEvent(error, mapper.map(error)))
  }
}
