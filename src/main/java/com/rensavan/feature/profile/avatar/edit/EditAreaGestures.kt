/*
 * Runs one pan-and-pinch gesture on the crop area. Each pointer event zooms the latest transform
 * about the centroid and then pans it through AvatarCrop. The clamped result goes back to latest
 * and to onTransform. dragging stays true from the first movement until every pointer lifts.
 */
package com.rensavan.feature.profile.avatar.edit

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.unit.IntSize

/** Pan and pinch-zoom for the crop area. [latest] holds the current transform during the gesture. */
internal suspend fun AwaitPointerEventScope.trackTransform(
    latest: MutableState<CropTransform>,
    imgSize: IntSize,
    framePx: Float,
    onTransform: (CropTransform) -> Unit,
    dragging: MutableState<Boolean>,
) {
    // Starts even if the down event was already consumed.
    awaitFirstDown(requireUnconsumed = false)
    // The centroid is in layout coordinates, so subtracting the area's center gives the
    // frame-local offset that zoomAround expects.
    val center = Offset(size.width / 2f, size.height / 2f)
    do {
        val event = awaitPointerEvent()
        val zoom = event.calculateZoom()
        val pan = event.calculatePan()
        if (zoom != 1f || pan != Offset.Zero) {
            dragging.value = true
            var next = latest.value
            val centroid = event.calculateCentroid(useCurrent = false)
            if (zoom != 1f && centroid != Offset.Unspecified) {
                next = AvatarCrop.zoomAround(next, imgSize, framePx, zoom, centroid - center)
            }
            next = AvatarCrop.pan(next, imgSize, framePx, pan)
            latest.value = next
            onTransform(next)
            // Moved changes are consumed so parent scroll handlers do not also act on the drag.
            event.changes.forEach { if (it.positionChanged()) it.consume() }
        }
    } while (event.changes.any { it.pressed })
    dragging.value = false
}
