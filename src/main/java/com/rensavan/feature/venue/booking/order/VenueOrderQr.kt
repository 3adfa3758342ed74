/*
 * Renders the given string as a QR code image through the qrose painter, labelled for
 * accessibility as the redemption code.
 */
package com.rensavan.feature.venue.booking.order

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.github.alexzhirkevich.qrose.rememberQrCodePainter

@Composable
fun QrImage(content: String, modifier: Modifier = Modifier) {
    val painter = rememberQrCodePainter(content)
    Image(painter = painter, contentDescription = "核销二维码", modifier = modifier)
}
