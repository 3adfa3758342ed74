/*
 * Renders the detail page for one route from the view model's UI state, loading it on entry and
 * choosing between a spinner, an empty or error state with retry, and the route content. The
 * actions are the top bar, a bottom-sheet menu (edit, favorite, delete), a delete confirmation
 * dialog and the pinned bottom buttons (follow-run, favorite). Guest users get the login prompt
 * instead of favoriting or starting a follow-run, and the share launcher is told login is
 * required. Deletion runs in order: the menu row opens the dialog, confirm calls vm.delete(), and
 * the screen pops itself once ui.deleted turns true.
 */
package com.rensavan.feature.route.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.track.RouteRecordViewModel
import com.rensavan.feature.route.track.RouteTracker
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * 路线详情：轨迹预览、元数据与底部操作按钮。
 *
 * - 更多菜单（底部 sheet）：编辑 / 收藏 / 删除。
 * - 「开始跟跑」：跳到跟跑记录页（带 followRouteId），用户沿线路跑。
 */
private const val CURATED_AUTHOR_UID = "01KWCURATEDSYSTEM000000001"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RouteDetailScreen(
    navController: NavController,
    vm: RouteDetailViewModel = koinViewModel(),
) {
    // The State object is kept alongside the delegated value so RouteDetailTopBar and
    // RouteDetailInfo can receive it and read the latest UI state themselves.
    val uiState = vm.ui.collectAsState()
    val ui by uiState
    // The tracker only decides whether the follow-run button appears, and the record view model is
    // only used to clear its target before navigating to the record page.
    val tracker = koinInject<RouteTracker>()
    val recordViewModel: RouteRecordViewModel = koinInject()
    var showDeleteDialog by remember { mutableStateOf(false) }
    val authStateHolder = koinInject<AuthStateHolder>()
    // Re-evaluated on every auth state emission, so the favorite, follow-run and share actions
    // switch between the login prompt and the real action as soon as the user logs in or out.
    val isGuest = authStateHolder.state.collectAsState().value is AuthState.Guest
    val loginPrompt = com.rensavan.feature.guest.ui.rememberGuestLoginPrompt(navController)
    // onNeedLogin is remembered with loginPrompt as its key, so the launcher gets the same lambda
    // across recompositions and a new one only when the prompt object changes.
    val launcher = com.rensavan.feature.share.ui.rememberShareLauncher(
        nav = navController,
        loginRequired = isGuest,
        onNeedLogin = remember(loginPrompt) { loginPrompt::show },
    )
    // 更多菜单 sheet 的显示状态
    val showAuthorMenuState = remember { mutableStateOf(false) }
    // The top bar gets showAuthorMenuState itself and can open the sheet by writing to it; this
    // delegate reads and writes that same state.
    var showAuthorMenu by showAuthorMenuState

    LoadOnEnterEffect { vm.load() }

    // Keyed on ui.deleted, so the effect reruns whenever the flag changes, and it pops the back
    // stack only when the flag is true; the initial false does nothing.
    LaunchedEffect(ui.deleted) { if (ui.deleted) navController.popBackStackSafely() }

    // 更多菜单底部 sheet：编辑 / 收藏 / 删除
    if (showAuthorMenu) {
        // Read when the sheet composes; if the route has not loaded, rid is null and the edit row
        // only closes the sheet.
        val rid = ui.route?.id
        SbBottomSheet(
            onDismiss = { showAuthorMenu = false },
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(bottom = SbSpacingGenerated.lg)) {
                // Every row sets showAuthorMenu to false before acting, so the sheet is gone
                // before navigation, the login prompt or the dialog appears.
                com.rensavan.design.component.SbSheetMenuRow(
                    icon = androidx.compose.material.icons.Icons.Filled.Edit,
                    label = "编辑",
                    onClick = {
                        showAuthorMenu = false
                        rid?.let { navController.navigate("routes/$it/edit") }
                    },
                )
                // 收藏（访客先提示登录）
                val favIcon = if (ui.isFavorited) {
                    androidx.compose.material.icons.Icons.Filled.Favorite
                } else {
                    androidx.compose.material.icons.Icons.Filled.FavoriteBorder
                }
                // Icon and label follow the current isFavorited; a guest tapping this row sees the
                // login prompt and the favorite state stays as it is.
                com.rensavan.design.component.SbSheetMenuRow(
                    icon = favIcon,
                    label = if (ui.isFavorited) "取消收藏" else "收藏",
                    onClick = {
                        showAuthorMenu = false
                        if (isGuest) loginPrompt.show() else vm.toggleFavorite()
                    },
                )
                // Deletion is never triggered from the menu directly; this row only raises the
                // confirmation dialog.
                com.rensavan.design.component.SbSheetMenuRow(
                    icon = androidx.compose.material.icons.Icons.Filled.Delete,
                    label = "删除",
                    onClick = {
                        showAuthorMenu = false
                        showDeleteDialog = true
                    },
                )
            }
        }
    }

    SbScreenScaffold(
        topBar = {
            RouteDetailTopBar(navController, uiState, launcher, isGuest, loginPrompt, vm, showAuthorMenuState)
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            // Branch order matters: the spinner shows only while loading with no route, so a
            // reload with a route already present keeps the content. With no route and no load
            // running, the empty state shows; for example an error of "timeout" gives the title
            // "加载失败" with "timeout" as body, and 重试 calls load() again.
            when {
                ui.loading && ui.route == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = SbColors.Brand.primary)
                }
                ui.route == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    SbEmptyState(title = if (ui.error != null) "加载失败" else "暂无数据", body = ui.error, actionLabel = "重试", onAction = { vm.load() })
                }
                else -> {
                    // The previous branch handles a null route. ui is a delegated read, so no
                    // smart cast applies and !! is used instead.
                    val route = ui.route!!
                    // Each path entry is read by index, with element 0 and element 1 passed to
                    // LatLng, so every entry needs at least two elements.
                    val path = route.path.map { LatLng(it[0], it[1]) }

                    Column(Modifier.fillMaxSize()) {
                        // weight(1f) gives the list all height left over after the button column,
                        // so the buttons stay pinned at the bottom while the list scrolls.
                        LazyColumn(
                            modifier = Modifier.weight(1f),
                            contentPadding = PaddingValues(SbSpacingGenerated.lg),
                            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                        ) {
                            item { RouteDetailMap(path = path, route = route) }

                            // 元数据 chips
                            item { RouteDetailInfo(route, uiState) }

                            // description
                            val desc = route.description?.takeIf { it.isNotBlank() }
                            // Null or blank descriptions add no list item at all, and the cover
                            // below follows the same rule.
                            if (desc != null) item { RouteDetailDescription(desc) }

                            // cover
                            val cover = route.coverUrl?.takeIf { it.isNotBlank() }
                            if (cover != null) item { RouteDetailCover(cover) }
                        }

                        // 底部按钮：开始跟跑 / 收藏
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
                            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                        ) {
                            // The follow-run button is added only when the tracker reports
                            // support; the favorite button below is always present.
                            if (tracker.supported) {
                                SbButton(
                                    text = "开始跟跑",
                                    onClick = {
                                        if (isGuest) loginPrompt.show()
                                        else {
                                            // 进入跟跑前清除旧目标（仅空闲时）
                                            recordViewModel.clearTargetIfIdle()
                                            // The route id goes in the followRouteId query
                                            // argument of the record route.
                                            navController.navigate("routes/record?followRouteId=${route.id}")
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    variant = SbButtonVariant.Primary,
                                )
                            }
                            // 收藏大按钮：已收藏 → Ghost；未收藏 → Secondary
                            val favLabel = if (ui.isFavorited) "已收藏" else "收藏路线"
                            // Uses the same guest check and toggleFavorite call as the sheet row,
                            // and its label and variant switch with isFavorited (Ghost when
                            // favorited, Secondary otherwise).
                            SbButton(
                                text = favLabel,
                                onClick = { if (isGuest) loginPrompt.show() else vm.toggleFavorite() },
                                modifier = Modifier.fillMaxWidth(),
                                variant = if (ui.isFavorited) SbButtonVariant.Ghost else SbButtonVariant.Secondary,
                            )
                        }
                    }
                }
            }
        }
        // 删除确认对话框
        if (showDeleteDialog) {
            // Confirm closes the dialog first, then calls vm.delete(); leaving the screen happens
            // through the ui.deleted effect, not here.
            androidx.compose.material3.AlertDialog(
                onDismissRequest = { showDeleteDialog = false },
                title = { Text("删除此路线？") },
                text = { Text("删除后无法恢复。") },
                confirmButton = {
                    androidx.compose.material3.TextButton(
                        onClick = { showDeleteDialog = false; vm.delete() },
                    ) { Text("删除", color = androidx.compose.ui.graphics.Color.Red) }
                },
                dismissButton = {
                    androidx.compose.material3.TextButton(
                        onClick = { showDeleteDialog = false },
                    ) { Text("取消") }
                },
            )
        }
    }
}

/**
 * Draws one metadata line as a 16dp icon, tinted ink3 unless tint is given, followed by the label
 * in bodyMd with ink2 color, spaced xs apart and centered vertically.
 */
@Composable
internal fun MetaRow(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    tint: androidx.compose.ui.graphics.Color = SbColors.Neutral.ink3,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null, so the icon is decorative and only the label text is exposed
        // to accessibility services.
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(16.dp))
        Text(label, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2)
    }
}
