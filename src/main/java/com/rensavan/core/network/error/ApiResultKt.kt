/*
 * Wraps a block in a Result and turns any failure into an SbErrorException through mapThrowable,
 * then logs its code and message to DiagRecorder. sbApi also publishes the SbError to an
 * ErrorEventBus after logging.
 */
@file:JvmName("ApiResultKt")

package com.rensavan.core.network.error

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.common.error.SbError
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.ktor.SbHttpException

/**
 * Always throws. SbErrorException passes through unchanged, SbHttpException is unwrapped to its
 * error, and any other throwable becomes NETWORK_UNAVAILABLE carrying its message or fixed
 * fallback text.
 */
fun mapThrowable(e: Throwable): Nothing =
  when (e) {
    is SbErrorException -> throw e
    is SbHttpException -> throw SbErrorException(e.error)
    else -> throw SbErrorException(SbError("NETWORK_UNAVAILABLE", e.message ?: "网络不可用"))
  }

/** 本地操作（非网络）统一包装：异常统一映射为 SbErrorException 并记录诊断。 */
inline fun <T : Any> sbLocal(block: () -> T): Result<T> =
  runCatching { block() }
    .recoverCatching { mapThrowable(it) }
    .onFailure {
      (it as? SbErrorException)?.let { err -> DiagRecorder.err(err.error.code, err.error.message) }
    }

/**
 * Emission happens only after the error has been recorded.
 */
inline fun <T : Any> sbApi(
  bus: ErrorEventBus,
  block: () -> T,
): Result<T> =
  runCatching { block() }
    .recoverCatching { mapThrowable(it) }
    .onFailure {
      (it as? SbErrorException)?.let { err -> DiagRecorder.err(err.error.code, err.error.message) }
    }
    .onFailure { (it as? SbErrorException)?.let { err -> bus.emit(err.error) } }
