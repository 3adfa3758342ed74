/*
 * Renders the "my venues" list by reading the view model's state and choosing one of four bodies
 * inside a shell scaffold that has a back action. The spinner and error bodies show only while the
 * venue list is empty, so a reload or failure over venues that are already loaded keeps the list
 * on screen. All navigation goes to the caller's lambdas, each given a venue id, while retry goes
 * back to the view model's load. The compose lambda is shared: null starts a new venue, and an id
 * opens an existing one.
 */
package com.rensavan.feature.venue.manage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbFab
import com.rensavan.design.component.SbVenueCard
import com.rensavan.design.generated.SbSpacingGenerated

/**
 * 我的场馆页面：按加载中、加载失败、空列表和场馆列表四种状态渲染内容。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MyVenuesScreen(
    onCourts: (String) -> Unit,
    onPricing: (String) -> Unit,
    onGrid: (String) -> Unit,
    onDynamic: (String) -> Unit,
    onCompose: (String?) -> Unit,
    onBack: () -> Unit,
    vm: MyVenuesViewModel = hiltViewModel(),
) {
    // Subscribes to the view model's state, so each new state runs the branch selection below
    // again.
    val uiState by vm.uiState.collectAsState()
    ShellScaffoldBody(
        title = "我的场馆",
        hasIcon = false,
        onBack = onBack,
    ) { pad ->
        when {
            // Branch order matters: with loading true and, say, three venues already present, this
            // test fails and so do the next two, so the list stays visible instead of a spinner.
            uiState.loading && uiState.venues.isEmpty() -> {
                val boxModifier = Modifier
                    .fillMaxSize()
                    .padding(pad)
                val contentAlignment = Alignment.Center
                val modifier = boxModifier
                val propagateMinConstraints = false
                Box(
                    modifier = modifier,
                    contentAlignment = contentAlignment,
                    propagateMinConstraints = propagateMinConstraints
                ) {
                    CircularProgressIndicator(color = SbColors.Brand.primary)
                }
            }

            // An error replaces the screen only when nothing is loaded; its message becomes the
            // description, and the retry action calls load on the view model.
            uiState.error != null && uiState.venues.isEmpty() -> {
                val boxModifier = Modifier
                    .fillMaxSize()
                    .padding(pad)
                val contentAlignment = Alignment.Center
                val modifier = boxModifier
                val propagateMinConstraints = false
                Box(
                    modifier = modifier,
                    contentAlignment = contentAlignment,
                    propagateMinConstraints = propagateMinConstraints
                ) {
                    SbEmptyState(
                        title = "加载失败",
                        description = uiState.error,
                        actionLabel = "重试",
                        onAction = { vm.load() },
                    )
                }
            }

            // Reached with an empty list, the loading flag off and no error; the action calls the
            // compose lambda with null to start a new venue.
            uiState.venues.isEmpty() -> {
                val boxModifier = Modifier
                    .fillMaxSize()
                    .padding(pad)
                val contentAlignment = Alignment.Center
                val modifier = boxModifier
                val propagateMinConstraints = false
                Box(
                    modifier = modifier,
                    contentAlignment = contentAlignment,
                    propagateMinConstraints = propagateMinConstraints
                ) {
                    SbEmptyState(
                        title = "暂无场馆",
                        description = "发布你的第一个场馆，吸引运动达人来约！",
                        actionLabel = "发布场馆",
                        onAction = { onCompose(null) },
                    )
                }
            }

            else -> {
                // The scaffold padding is applied to the modifier and the lg spacing is added as
                // content padding, so rows clear the scaffold's bars and also get an inset.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(pad),
                    contentPadding = PaddingValues(SbSpacingGenerated.lg),
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                ) {
                    // A fixed first row above the venues, so the publish action appears at the
                    // head of the list and scrolls with it.
                    item {
                        SbFab(
                            modifier = Modifier.fillMaxWidth(),
                            icon = Icons.Outlined.Add,
                            label = "发布新场馆",
                            subtitle = "定义地址、提供规范、可选图片，提交后由平台审核（至少一条营业时间）",
                            onClick = { onCompose(null) },
                        )
                    }
                    // Keys rows by venue id so Compose keeps each row's state as the list changes;
                    // LazyColumn throws if two venues share an id.
                    items(
                        items = uiState.venues,
                        key = { it.id },
                    ) { venue ->
                        val cover = venue.images.firstOrNull()?.url
                        // The cover is the first image's url, or null when the venue has no
                        // images; tapping the card calls the compose lambda with this venue's id.
                        SbVenueCard(
                            name = venue.name,
                            address = venue.address,
                            tag = venueStatusHint(venue.status),
                            coverImageUrl = cover,
                            onClick = { onCompose(venue.id) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Four actions per venue, each passing the same id to a different
                        // navigation lambda; FlowRow wraps them onto more lines when the width
                        // runs short.
                        FlowRow(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                        ) {
                            TextButton(onClick = { onCourts(venue.id) }) { Text("场地") }
                            TextButton(onClick = { onPricing(venue.id) }) { Text("价格") }
                            TextButton(onClick = { onGrid(venue.id) }) { Text("场地矩阵") }
                            TextButton(onClick = { onDynamic(venue.id) }) { Text("访问控制") }
                        }
                    }
                }
            }
        }
    }
}
