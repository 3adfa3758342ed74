/*
 * Implements every SbLog level as a no-op returning Unit, ignoring tag, message and throwable.
 */
package com.rensavan.core.common.util

/** Logger that discards everything; backs [SbLog.noOp]. */
class NoOpSbLog : SbLog {
    override fun d(tag: String, msg: String, t: Throwable?) = Unit
    override fun i(tag: String, msg: String, t: Throwable?) = Unit
    override fun w(tag: String, msg: String, t: Throwable?) = Unit
    override fun e(tag: String, msg: String, t: Throwable?) = Unit
}
