/*
 * Chooses what the group square tab shows from two feature-off flags and the user's gender and
 * verify level. The square view model's flag is checked first. When it is off, only female users
 * at L2 or above reach the group list, and that list falls back to SquareScreen when the group
 * flag is also off. When the square is on, the board screen receives route-string navigation
 * callbacks, a persisted collapse preference and a guest check for posting.
 */
package com.rensavan.feature.group.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.navigation.NavController
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.data.she.SheEntranceStore
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.auth.data.model.VerifyLevel
import com.rensavan.feature.guest.ui.rememberGuestLoginPrompt
import com.rensavan.feature.shell.square.SquareScreen
import com.rensavan.feature.square.SquareViewModel
import com.rensavan.feature.square.board.SquareBoardScreen
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * 群广场 Tab 入口：
 *  1. 广场灰度关：男 / 未认证 → SquareScreen 占位；
 *     女 + ≥ L2（已认证）→ GroupListScreen「群聊」列表（群功能 featureOff 时回退到 SquareScreen）。
 *  2. 广场已开 → SquareBoardScreen 广场画布。
 */
@Composable
fun GroupSquareTab(navController: NavController) {
    // 群仅女性 + 已认证（≥ L2）可见。
    val authRepo = koinInject<AuthRepository>()
    val gender by authRepo.gender.collectAsState()
    val verifyLevelState by authRepo.verifyLevel.collectAsState()
    // A null verify level counts as L0, so it never passes the L2 check; for example, FEMALE with
    // a null level gives false.
    val isFemaleVerified =
        gender == Gender.FEMALE &&
            (verifyLevelState ?: VerifyLevel.L0) >=
                VerifyLevel.L2

    // 先探 square 模块的灰度开关。
    val squareVm: SquareViewModel = koinViewModel()
    val squareState by squareVm.ui.collectAsState()
    if (squareState.featureOff) {
        // 广场整体灰度关 → 已认证且群功能 on 时展现「群聊」列表，否则显示 SquareScreen 占位。
        if (!isFemaleVerified) {
            SquareScreen()
            return
        }
        // The group view model is requested only on this branch, after both the square flag and
        // the verification checks have sent every other case to SquareScreen.
        val groupVm: GroupListViewModel = koinViewModel()
        val groupState by groupVm.ui.collectAsState()
        if (groupState.featureOff) {
            SquareScreen()
            return
        }
        // Only the name is encoded. For example, id 7, name "a b" and count 3 become
        // groups/7/detail?name=a%20b&memberCount=3.
        GroupListScreen(
            model = groupVm,
            onOpenDetail = { id, name, count ->
                // 名字、人数随 query 一并传给 detail，名字做 URL 编码。
                navController.navigate(
                    "groups/$id/detail" +
                        "?name=${name.encodeURLParameter()}" +
                        "&memberCount=$count",
                )
            },
            // 需要认证时跳转 KYC 入口。
            onGoKyc = { navController.navigate("kyc/verify") },
        )
        return
    }

    // Square 模块已开：进入广场画布（SquareBoardScreen）。
    val store = koinInject<SheEntranceStore>()
    val scope = rememberCoroutineScope()
    // 「她专属」粘性折叠偏好：进入时读一次落定，用户切换即落盘。
    var sheCollapsed by remember { mutableStateOf(false) }
    // The value stays false until the store read finishes, so the entrance can appear expanded for
    // the first frames. The Unit key runs the read once per entry into composition.
    LaunchedEffect(Unit) { sheCollapsed = store.collapsed() }
    // 游客可看广场，发帖时拉起登录提示。
    val authStateHolder = koinInject<AuthStateHolder>()
    val authState by authStateHolder.state.collectAsState()
    // Only AuthState.Guest counts as a guest, and every other state lets onPost open the compose
    // route.
    val isGuest = authState is AuthState.Guest
    val guestPrompt = rememberGuestLoginPrompt(navController)
    // The toggle flips local state at once and writes the captured next value in the background,
    // so the UI does not wait on the store.
    SquareBoardScreen(
        vm = squareVm,
        showSheEntrance = isFemaleVerified,
        sheCollapsed = sheCollapsed,
        onToggleSheCollapse = {
            val next = !sheCollapsed
            sheCollapsed = next
            scope.launch { store.setCollapsed(next) }
        },
        // 广场画布 → 他人公开页，带 scope=square。
        onOpenUser = { uid ->
            navController.navigate("profile/view/$uid?scope=square")
        },
        onOpenShe = { navController.navigate("groups/list") },
        onPost = {
            if (!isGuest) navController.navigate("profile/records/compose/new")
            else guestPrompt.show()
        },
        // 进入用户自己的资料预览。
        onOpenSelf = { navController.navigate("profile/me/preview") },
    )
}
