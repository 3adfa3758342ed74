package com.rensavan.core.common.util

/**
 * Android binding for platformSbLog; SbLog.platform calls this once, on first use.
 */
fun platformSbLog(): SbLog = AndroidSbLog()
