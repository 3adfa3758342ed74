/*
 * Draws the square board inside a constrained box. The users from the UI state, plus the optional
 * current user, become (user, isSelf) pairs. Their ids seed an initial layout, and
 * driftNodesPerFrame then updates that layout state for as long as the pairs stay the same.
 * Depending on loading, error and emptiness, it shows a spinner, a retry card, an empty-state
 * card, or one clickable node per pair. An optional entrance can be overlaid at the bottom end.
 */
package com.rensavan.feature.square.board

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.WarmEmptyCard
import com.rensavan.feature.square.SquareUiState
import com.rensavan.feature.square.SquareViewModel
import com.rensavan.feature.square.data.model.SquareUser
import com.rensavan.feature.square.drift.seedNodes

/** 广场画板区域内容：加载、出错、空态，或按漂移布局摆放的用户节点。 */
class SquareBoardBoxContent(
    private val showSheEntrance: Boolean,
    private val sheCollapsed: Boolean,
    private val onOpenShe: () -> Unit,
    private val onToggleSheCollapse: () -> Unit,
    private val uiState: State<SquareUiState>,
    private val vm: SquareViewModel,
    private val onPost: () -> Unit,
    private val onOpenSelf: () -> Unit,
    private val onOpenUser: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val density = LocalDensity.current
        // These pixel sizes feed seeding and drifting, but the remember and LaunchedEffect below
        // are keyed only on presentation, so a resize alone neither reseeds nor restarts the
        // drift.
        val boardWidthPx = with(density) { scope.maxWidth.toPx() }
        val boardHeightPx = with(density) { scope.maxHeight.toPx() }
        val nodeSizePx = with(density) { NODE_BOX.toPx() }

        val users = uiState.value.items
        val me = uiState.value.me
        val presentation = remember(users, me) {
            // The self pair is appended last, so indices 0 until users.size line up with
            // nodeSizes, which is built from users only.
            users.map { it to false } + (me?.let { listOf(it to true) } ?: emptyList())
        }
        val nodeSizes = remember(users) {
            squareNodeSizes(users.map { it.distanceM })
        }
        // 以用户 id 计算种子，同一批用户得到同样的初始布局
        val layoutNodes = remember(presentation) {
            // The hash depends on order: for ids a and b it is (17*31 + hash(a))*31 + hash(b), so
            // the same users in a different order give a different seed.
            val seed = presentation.fold(17) { acc, (u, _) -> acc * 31 + u.userId.hashCode() }
            mutableStateOf(seedNodes(presentation.size, boardWidthPx, boardHeightPx, nodeSizePx, seed))
        }

        // The effect restarts, and the previous one is cancelled, whenever the list of pairs
        // changes.
        LaunchedEffect(presentation) {
            driftNodesPerFrame(layoutNodes, boardWidthPx, boardHeightPx, nodeSizePx)
        }

        when {
            // The spinner replaces the board only when nothing is shown yet, so existing nodes
            // stay visible during a reload.
            uiState.value.loading && presentation.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = WarmColors.primary)
            }
            // Like the spinner, the error card appears only when there are no pairs; with nodes
            // present, the error is not shown here.
            uiState.value.error != null && presentation.isEmpty() -> Box(Modifier.fillMaxSize().padding(horizontal = 22.dp), contentAlignment = Alignment.Center) {
                WarmEmptyCard("加载失败", uiState.value.error.orEmpty(), "重试", { vm.load() }, Icons.Filled.Refresh)
            }
            presentation.isEmpty() -> Box(Modifier.fillMaxSize().padding(horizontal = 22.dp), contentAlignment = Alignment.Center) {
                WarmEmptyCard(
                    "广场还没有其他搭子",
                    "发一条带图动态并勾选「同时展示到广场」，就能在这里亮相，让附近的搭子发现你",
                    "去发布一条动态",
                    onPost,
                    Icons.Outlined.Explore,
                )
            }
            else -> presentation.forEachIndexed { index, (user, isMe) ->
                val node = layoutNodes.value.getOrNull(index) ?: return@forEachIndexed
                // If the layout list has no entry at this index, that user is skipped.
                SquareNode(
                    user = user,
                    isSelf = isMe,
                    size = if (isMe) 62.dp else (nodeSizes.getOrNull(index)
                        ?: SQUARE_NODE_SIZES[1]).dp,
                    modifier = Modifier.offset { IntOffset(node.x.toInt(), node.y.toInt()) },
                    onClick = {
                        if (isMe) onOpenSelf() else onOpenUser(user.userId)
                    },
                )
            }
        }

        // The entrance is drawn after, and so above, whichever branch ran.
        if (showSheEntrance) {
            SheSocietyEntrance(
                show = sheCollapsed,
                onOpen = onOpenShe,
                onToggle = onToggleSheCollapse,
                modifier = with(scope) { Modifier.align(Alignment.BottomEnd) },
            )
        }
    }
}
