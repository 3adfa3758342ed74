/*
 * Renders a three-column grid with the cover images first, then a spinner tile for each upload in
 * progress, then an add tile while fewer than nine slots are taken. Each image tile can be
 * long-pressed and dragged; the offset lives in a remembered CoverDragState, and on release that
 * state reports a from/to pair that goes to onMove. The caller owns the list, and any change to
 * covers cancels a drag that is still running.
 */
package com.rensavan.feature.activity.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceIcons
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.dashedBox

/** 封面编辑网格：长按拖动调整顺序，第一张为主封面。 */
@Composable
fun RaceCoverGrid(
    covers: List<String>,
    uploading: Int,
    onAdd: () -> Unit,
    onRemove: (Int) -> Unit,
    onMove: (Int, Int) -> Unit,
) {
    // Kept across recompositions, so one drag survives the redraws that its own movement causes.
    val drag = remember { CoverDragState() }
    val density = LocalDensity.current
    // Keyed on covers, so a reorder, removal or upload that replaces the list drops any
    // half-finished drag instead of applying it to shifted indices.
    LaunchedEffect(covers) { drag.cancel() }
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val gap = 6.dp
        // Three tiles and two gaps fill the width: at 342dp wide, each tile is (342 - 12) / 3 =
        // 110dp.
        val tile = (maxWidth - gap * 2) / 3
        // The tile size and gap in pixels are what drag.end uses to turn the drag offset into a
        // target slot.
        val stridePx = with(density) { tile.toPx() }
        val gapPx = with(density) { gap.toPx() }
        // Uploads count toward the nine-slot cap: with 7 covers and 2 uploading, no add tile is
        // shown.
        val canAdd = covers.size + uploading < 9
        // With 4 covers and 1 upload the add tile is included, giving 6 tiles in 2 rows.
        val total = covers.size + uploading + if (canAdd) 1 else 0
        // Splits the indices into rows of three; only the last row can be shorter.
        val rows = (0 until total).chunked(3)
        Column(verticalArrangement = Arrangement.spacedBy(gap)) {
            // The row holding the dragged tile gets a higher zIndex, so the lifted tile draws over
            // the rows below it and is not hidden by them.
            rows.forEach { row ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(gap),
                    modifier = Modifier.zIndex(if (row.contains(drag.from)) 1f else 0f),
                ) {
                    row.forEach { idx ->
                        val dragging = drag.from == idx
                        // Rebuilt only when this tile starts or stops being the dragged one; the
                        // block reads drag.dx and drag.dy when the layer runs instead of copying
                        // them at creation.
                        val graphicsLayerBlock: GraphicsLayerScope.() -> Unit = remember(dragging) {
                            {
                                if (dragging) {
                                    translationX = drag.dx
                                    translationY = drag.dy
                                    // Enlarges the lifted tile by 4% so it stands out from its
                                    // neighbours.
                                    scaleX = 1.04f
                                    scaleY = 1.04f
                                }
                            }
                        }
                        Box(
                            modifier = Modifier
                                .size(tile)
                                .zIndex(if (dragging) 1f else 0f)
                                .graphicsLayer(graphicsLayerBlock)
                                .then(
                                    if (idx < covers.size) {
                                        // Only cover tiles get the gesture. Keying on covers and
                                        // the pixel sizes restarts the detector when they change,
                                        // so onDragEnd never works with a stale covers.size.
                                        Modifier.pointerInput(covers, stridePx, gapPx) {
                                            // The drag moves the tile only if drag.canDrag
                                            // accepted the start. Consuming each change keeps
                                            // parents from also handling the movement. On release,
                                            // a non-null pair from drag.end is passed to onMove,
                                            // and a cancelled gesture clears the state.
                                            detectDragGesturesAfterLongPress(
                                                onDragStart = { from ->
                                                    if (drag.canDrag(idx, covers.size)) drag.start(idx)
                                                },
                                                onDrag = { change, delta ->
                                                    change.consume()
                                                    if (drag.from != null) drag.drag(delta.x, delta.y)
                                                },
                                                onDragEnd = {
                                                    drag.end(stridePx, gapPx, 3, covers.size)
                                                        ?.let { (f, t) -> onMove(f, t) }
                                                },
                                                onDragCancel = { drag.cancel() },
                                            )
                                        }
                                    } else Modifier,
                                ),
                        ) {
                            // The index picks the tile type: with 2 covers and 1 upload, indices 0
                            // and 1 are images, 2 is a spinner and 3 is the add tile.
                            when {
                                idx < covers.size -> {
                                    AsyncImage(
                                        model = covers[idx],
                                        contentDescription = null,
                                        modifier = Modifier.fillMaxSize().background(RaceColors.mapLand),
                                        contentScale = ContentScale.Crop,
                                    )
                                    // Only index 0 carries the main-cover badge, so after a move
                                    // it follows whichever image ends up first.
                                    if (idx == 0) {
                                        RaceLabel(
                                            text = "主封面",
                                            color = RaceColors.white,
                                            style = RaceText.sans(10.5f, FontWeight.Bold),
                                            modifier = Modifier.align(Alignment.BottomStart)
                                                .background(RaceColors.ink)
                                                .padding(horizontal = 6.dp, vertical = 3.dp),
                                        )
                                    }
                                    // This small corner button removes the image by its current
                                    // grid index through onRemove.
                                    Box(
                                        Modifier.align(Alignment.TopEnd).padding(4.dp).size(20.dp)
                                            .background(RaceColors.ink.copy(alpha = 0.7f))
                                            .clickable { onRemove(idx) },
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        Icon(RaceIcons.xBold, "删除", Modifier.size(12.dp), tint = RaceColors.white)
                                    }
                                }
                                // These placeholders have no pointer input, so they cannot be
                                // dragged or dropped onto.
                                idx < covers.size + uploading -> {
                                    Box(
                                        Modifier.fillMaxSize().background(RaceColors.mapLand),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        CircularProgressIndicator(
                                            Modifier.size(20.dp),
                                            strokeWidth = 2.dp,
                                            color = RaceColors.ink,
                                        )
                                    }
                                }
                                else -> {
                                    // This branch is reached only when canAdd added the extra
                                    // slot, so the add tile disappears once covers and uploads
                                    // reach nine.
                                    Column(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .dashedBox(RaceColors.ink, RaceDims.stroke)
                                            .clickable(onClick = onAdd),
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
                                    ) {
                                        Icon(RaceIcons.plus, null, Modifier.size(20.dp), tint = RaceColors.ink)
                                        RaceLabel(
                                            "添加",
                                            style = RaceText.sans(12f, FontWeight.Bold),
                                            color = RaceColors.ink,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The caption sits below the grid and is outside the row loop, so it appears even when
            // the grid holds only the add tile.
            RaceLabel(
                "第一张作为列表封面 · 长按拖动调整顺序",
                color = RaceColors.mute,
                style = RaceText.sans(11.5f),
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}
