/*
 * Replacement for qrose (io.github.alexzhirkevich:qrose, QR code painter; the Android artifact is
 * not served): encodes with zxing and paints the modules. Only the members the app calls.
 */
package io.github.alexzhirkevich.qrose.options

/** The options a caller of rememberQrCodePainter may set. */
class QrOptionsBuilderScope {
    var errorCorrectionLevel: QrErrorCorrectionLevel = QrErrorCorrectionLevel.Auto
}
