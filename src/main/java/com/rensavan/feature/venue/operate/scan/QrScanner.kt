/*
 * Stand-in for the camera QR scanner: a camera is a device and there is none here. The scanned
 * text is handed over by the run or test through [QrScanSource.offer]; a scan with nothing handed
 * over ends the way a cancelled camera scan does, with no result.
 */
package com.rensavan.feature.venue.operate.scan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import java.util.concurrent.ConcurrentLinkedQueue
import org.koin.compose.koinInject

/** 扫码结果来源（相机的替身）：[offer] 交入的码按顺序被下一次扫码读出。 */
class QrScanSource {
    private val codes = ConcurrentLinkedQueue<String>()

    fun offer(code: String) {
        codes.add(code)
    }

    internal fun next(): String? = codes.poll()
}

/** 扫码控制器：[launch] 扫一次，读到内容时回调 onResult。 */
class QrScanController internal constructor(
    private val source: QrScanSource,
    private val onResult: (String) -> Unit,
) {
    /** 设备能否扫码。 */
    val supported: Boolean = true

    fun launch() {
        source.next()?.let(onResult)
    }
}

/** 记住一个扫码控制器；扫到的内容交给 [onResult]。 */
@Composable
fun rememberQrScanner(onResult: (String) -> Unit): QrScanController {
    val source = koinInject<QrScanSource>()
    val latest by rememberUpdatedState(onResult)
    return remember(source) { QrScanController(source) { latest(it) } }
}
