/*
 * Replacement for qrose (io.github.alexzhirkevich:qrose, QR code painter; the Android artifact is
 * not served): encodes with zxing and paints the modules. Only the members the app calls.
 */
package io.github.alexzhirkevich.qrose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.encoder.Encoder
import io.github.alexzhirkevich.qrose.options.QrErrorCorrectionLevel
import io.github.alexzhirkevich.qrose.options.QrOptionsBuilderScope

/**
 * Paints the QR code of [data]: dark modules in black on nothing, the code scaled to the smaller
 * side of the area and centred in it. Its intrinsic size is unspecified, so it fills its bounds.
 */
class QrCodePainter(
    data: String,
    errorCorrectionLevel: QrErrorCorrectionLevel = QrErrorCorrectionLevel.Auto,
) : Painter() {
    private val modules: Array<BooleanArray> = run {
        val matrix = Encoder.encode(data, errorCorrectionLevel.zxing, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")).matrix
        Array(matrix.height) { y -> BooleanArray(matrix.width) { x -> matrix.get(x, y).toInt() == 1 } }
    }

    override val intrinsicSize: Size = Size.Unspecified

    override fun DrawScope.onDraw() {
        val n = modules.size
        val side = minOf(size.width, size.height)
        val cell = side / n
        val left = (size.width - side) / 2
        val top = (size.height - side) / 2
        for (y in 0 until n) {
            for (x in 0 until n) {
                if (modules[y][x]) {
                    drawRect(Color.Black, Offset(left + x * cell, top + y * cell), Size(cell, cell))
                }
            }
        }
    }
}

/** The QR painter of [data], remembered until [data] changes; [builder] sets its options. */
@Composable
fun rememberQrCodePainter(data: String, builder: QrOptionsBuilderScope.() -> Unit = {}): QrCodePainter =
    remember(data) {
        QrCodePainter(data, QrOptionsBuilderScope().apply(builder).errorCorrectionLevel)
    }
