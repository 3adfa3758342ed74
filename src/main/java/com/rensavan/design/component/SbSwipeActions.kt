/*
 * Builds a row that reveals trailing actions by dragging the content left. The actions Row sits
 * underneath, and the content Box above it is shifted by an Animatable offset in pixels. Drag
 * deltas snap the offset, and releasing the drag or calling close animates it with the medium
 * motion spec.
 */
package com.rensavan.design.component

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import com.rensavan.design.generated.SbMotionGenerated
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * 左滑露出操作按钮的列表行。actions 排在行尾、总宽 menuWidth，收到 close 回调用于收起；
 * content 需自带不透明底色以盖住未展开的按钮。松手时滑过一半即展开，否则收回。
 */
@Composable
fun SbSwipeActions(
    menuWidth: Dp,
    actions: @Composable RowScope.(close: () -> Unit) -> Unit,
    content: @Composable () -> Unit,
) {
    // The menu width is turned into pixels with the current density, because the drag deltas and
    // the offset are in pixels.
    val menuPx = with(LocalDensity.current) { menuWidth.toPx() }
    // The offset survives recomposition and starts at 0, closed; it is not reset when menuWidth
    // changes.
    val offsetX = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // close runs in the composition's scope, so an action's click handler can call it without a
    // coroutine of its own.
    val close: () -> Unit = { scope.launch { offsetX.animateTo(0f, SbMotionGenerated.medium) } }
    // The actions are declared first so they are drawn beneath the content.
    Box(modifier = Modifier.fillMaxWidth()) {
        // matchParentSize sizes the action row from the content, so actions can fill its height.
        Row(
            modifier = Modifier.matchParentSize(),
            horizontalArrangement = Arrangement.End,
        ) {
            actions(close)
        }
        // Example: menuWidth 80dp at density 2 gives menuPx 160; released at -90 it opens to -160,
        // and released at -70 it closes back to 0.
        Box(
            modifier = Modifier
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                .draggable(
                    orientation = Orientation.Horizontal,
                    state = rememberDraggableState { delta ->
                        // The row moves only between fully closed (0) and fully open (-menuPx).
                        scope.launch { offsetX.snapTo((offsetX.value + delta).coerceIn(-menuPx, 0f)) }
                    },
                    onDragStopped = {
                        val target = if (offsetX.value < -menuPx / 2) -menuPx else 0f
                        offsetX.animateTo(target, SbMotionGenerated.medium)
                    },
                ),
        ) {
            content()
        }
    }
}
