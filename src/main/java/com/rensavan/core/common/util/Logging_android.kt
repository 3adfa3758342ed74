package com.rensavan.core.common.util

/**
 * Android binding for platformSbLog; SbLog.Platform calls this once, on first use.
 */
actual fun platformSbLog(): SbLog = AndroidSbLog()
