package com.rensavan.feature.auth.profile

import java.util.concurrent.CancellationException

/** 执行 block，除取消外的异常一律吞掉。 */
private suspend fun silently(block: () -> Unit) {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (_: Throwable) {
        // 失败静默忽略
    }
}
