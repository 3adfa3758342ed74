/*
 * Runs the avatar crop editor. Image bytes handed over through AvatarEditBridge are decoded by the
 * view model, then drawn on a canvas under a round frame. The framing lives in a local
 * CropTransform state. Drag and pinch gestures, double taps and the zoom slider all rewrite it
 * through AvatarCrop helpers, so each control sees the others' changes. Tapping 完成 turns the
 * current transform into a crop rectangle and hands an encoding lambda to viewModel.submit; the
 * screen leaves once ui.done becomes true. Toast messages from the view model are held in local
 * state and cleared after a delay.
 */
package com.rensavan.feature.profile.avatar.edit

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.RotateRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import org.koin.compose.viewmodel.koinViewModel
import kotlin.math.roundToInt

/**
 * 头像裁剪页:取出主页挑好的图片([AvatarEditBridge]),拖动 / 双指缩放 / 滑杆缩放 / 旋转后,
 * 把圆框内的正方形区域编码上传并更新头像;成功后返回。没有待裁剪的图片时直接返回。
 */
@Composable
fun AvatarEditScreen(
    onBack: () -> Unit,
    viewModel: AvatarEditViewModel = koinViewModel(),
) {
    // The image, decoding, uploading and done fields of this state choose between spinner and
    // editor, enable or disable the controls, and trigger leaving.
    val ui by viewModel.ui.collectAsState()
    val toast = remember { mutableStateOf<String?>(null) }

    // The bytes are taken once; coming back to an already loaded editor keeps its image.
    LaunchedEffect(viewModel) {
        val bytes = AvatarEditBridge.take()
        // There are three cases. Fresh bytes start decoding. No bytes and no image means there is
        // nothing to edit, so the screen leaves at once. No bytes but an existing image leaves the
        // current edit untouched.
        if (bytes != null) viewModel.load(bytes) else if (viewModel.ui.value.image == null) onBack()
    }
    // ToastCollector writes each message from viewModel.toast into the local toast state, which
    // the overlay at the bottom shows.
    LaunchedEffect(viewModel) { viewModel.toast.collect(ToastCollector(toast)) }
    // Keyed on ui.done, the effect reruns only when the flag changes, and it leaves only on the
    // switch to true.
    LaunchedEffect(ui.done) { if (ui.done) onBack() }

    SbScreenScaffold(
        containerColor = Color.Black,
        topBar = {
            SbTopBar(
                title = "编辑头像",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onBack, "返回"),
                trailing = listOf(IconAction(Icons.Filled.RotateRight, rotateAction(viewModel), "旋转")),
            )
        },
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            val img = ui.image
            if (img == null) {
                // With no image, the spinner shows only while decoding. Once decoding is over and
                // there is still no image, the area stays empty.
                if (ui.decoding) CircularProgressIndicator(Modifier.align(Alignment.Center), color = SbColors.Brand.primary)
            } else {
                val imgSize = IntSize(img.width, img.height)
                // The frame size follows this box: in a 360×640dp box the frame is 312dp wide,
                // which is 936px at a density of 3.
                BoxWithConstraints(Modifier.fillMaxSize()) {
                    // The crop frame is a centered square, 24dp in from the shorter side.
                    val framePx = with(LocalDensity.current) { (minOf(maxWidth, maxHeight) - 48.dp).toPx() }
                    // Reset whenever the image (rotation) or the frame changes.
                    val transform = remember(img, framePx) { mutableStateOf(AvatarCrop.initial(imgSize, framePx)) }
                    // dragging is handed to trackTransform and is read only by the dim overlay's
                    // alpha below.
                    val dragging = remember { mutableStateOf(false) }
                    Column(Modifier.fillMaxSize()) {
                        Canvas(
                            Modifier
                                .weight(1f)
                                .fillMaxWidth()
                                .pointerInput(img, framePx) {
                                    // awaitEachGesture runs trackTransform once per pointer-down
                                    // sequence. The pointerInput keys match the remember keys of
                                    // transform, so a new image or frame restarts the handler with
                                    // fresh sizes.
                                    awaitEachGesture {
                                        trackTransform(transform, imgSize, framePx, { transform.value = it }, dragging)
                                    }
                                }
                                .pointerInput(img, framePx) {
                                    // The tap position is in canvas pixels. Subtracting the canvas
                                    // centre turns it into an offset from the frame centre; for
                                    // example, a double tap at (600, 500) on a 1080×1000 canvas
                                    // gives a focus of (60, 0).
                                    detectTapGestures(
                                        onDoubleTap = { p ->
                                            val focus = p - Offset(size.width / 2f, size.height / 2f)
                                            transform.value = AvatarCrop.doubleTap(transform.value, imgSize, framePx, focus)
                                        },
                                    )
                                },
                        ) {
                            val t = transform.value
                            // The drawn size is the source size times scale. The top-left corner
                            // is the canvas centre plus the offset, minus half that size. A
                            // 4000×3000 image at scale 0.312 is drawn at 1248×936px; with zero
                            // offset on a 1080-wide canvas, its left edge sits at 540 − 624 = −84.
                            val w = imgSize.width * t.scale
                            val h = imgSize.height * t.scale
                            drawImage(
                                image = img,
                                dstOffset = IntOffset(
                                    (center.x + t.offset.x - w / 2f).roundToInt(),
                                    (center.y + t.offset.y - h / 2f).roundToInt(),
                                ),
                                dstSize = IntSize(w.roundToInt(), h.roundToInt()),
                            )
                            // Dim everything outside the round frame; lighter while dragging.
                            val hole = Path().apply {
                                // Rect(center, radius) is a square of side framePx around the
                                // centre, so addOval yields the circle that matches the frame
                                // ring.
                                addOval(androidx.compose.ui.geometry.Rect(center, framePx / 2f))
                            }
                            // ClipOp.Difference limits drawing to the area outside the hole, so
                            // the dark rectangle leaves the cropped area at full brightness.
                            clipPath(hole, clipOp = ClipOp.Difference) {
                                drawRect(Color.Black.copy(alpha = if (dragging.value) 0.4f else 0.6f))
                            }
                            drawCircle(Color.White, radius = framePx / 2f, center = center, style = Stroke(width = 1.dp.toPx()))
                        }
                        Column(
                            Modifier.fillMaxWidth().padding(SbSpacingGenerated.lg),
                            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                        ) {
                            // The slider reads zoom back from the shared transform, so it follows
                            // pinch and double-tap changes. It writes back through withZoom within
                            // 1..MAX_ZOOM.
                            Slider(
                                value = AvatarCrop.zoomOf(transform.value, imgSize, framePx),
                                onValueChange = { z -> transform.value = AvatarCrop.withZoom(transform.value, imgSize, framePx, z) },
                                valueRange = 1f..AvatarCrop.MAX_ZOOM,
                                enabled = !ui.uploading,
                                colors = SliderDefaults.colors(thumbColor = Color.White, activeTrackColor = SbColors.Brand.primary),
                            )
                            // Both buttons are disabled while an upload runs; the top bar's back
                            // action is not tied to this flag.
                            Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md)) {
                                SbButton(
                                    text = "取消",
                                    onClick = onBack,
                                    modifier = Modifier.weight(1f),
                                    variant = SbButtonVariant.Secondary,
                                    enabled = !ui.uploading,
                                )
                                SbButton(
                                    text = "完成",
                                    onClick = {
                                        // The crop is fixed at tap time; encoding runs on the view model's worker.
                                        val rect = AvatarCrop.cropRect(transform.value, imgSize, framePx)
                                        viewModel.submit { encodeAvatar(img, rect) }
                                    },
                                    modifier = Modifier.weight(1f),
                                    enabled = !ui.uploading,
                                    loading = ui.uploading,
                                )
                            }
                        }
                    }
                }
            }

            toast.value?.let { msg ->
                Box(Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxxl)) { SbToast(msg) }
                // Because it is keyed on the message, the clear timer restarts whenever a
                // different message replaces the current one.
                LaunchedEffect(msg) { clearToastAfterDelay(toast) }
            }
        }
    }
}
