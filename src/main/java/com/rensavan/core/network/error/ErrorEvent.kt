/*
 * Pairs the raw SbError with the presentation ErrorMapper chose for it.
 */
package com.rensavan.core.network.error

import com.rensavan.core.common.error.SbError

data class ErrorEvent(
  val original: SbError,
  val presentation: ErrorPresentation,
)
