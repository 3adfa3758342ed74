package com.rensavan.core.common.util

/**
 * Cross-platform logger. Offers a no-op default and a lazily created
 * platform-specific implementation.
 */
interface SbLog {
    /**
     * Every level takes a tag, a message and an optional throwable that defaults to null.
     */
    fun d(tag: String, msg: String, t: Throwable? = null)
    fun i(tag: String, msg: String, t: Throwable? = null)
    fun w(tag: String, msg: String, t: Throwable? = null)
    fun e(tag: String, msg: String, t: Throwable? = null)

    companion object {
        /** Logger that discards everything. */
        val noOp: SbLog = NoOpSbLog()

        /** Platform-bound logger, created on first use. */
        val platform: SbLog by lazy { platformSbLog() }
    }
}
