/*
 * Replacement for qrose (io.github.alexzhirkevich:qrose, QR code painter; the Android artifact is
 * not served): encodes with zxing and paints the modules. Only the members the app calls.
 */
package io.github.alexzhirkevich.qrose.options

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** How much of the code may be damaged and still read. */
enum class QrErrorCorrectionLevel(internal val zxing: ErrorCorrectionLevel) {
    /** The painter's choice: low, the smallest code. */
    Auto(ErrorCorrectionLevel.L),
    Medium(ErrorCorrectionLevel.M),
}
