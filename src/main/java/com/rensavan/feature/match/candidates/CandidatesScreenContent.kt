/*
 * Builds the candidates screen in two parts. CandidatesScreenContent draws the page background, a
 * back button and a LazyColumn whose body is a LazyListScope lambda. candidatesScreenItems
 * produces that lambda from the load state: a spinner while idle or loading, a retry card on
 * error, and on success a header followed by either an empty card or one card per candidate. Each
 * card's invite button uses the caller's own gender and verify level, plus the view model's L2
 * flag, to choose between opening the profile, asking for KYC, or opening the invite route.
 */
package com.rensavan.feature.match.candidates

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.PersonSearch
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbCandidateCard
import com.rensavan.design.component.SbLoading
import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.auth.data.model.VerifyLevel
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.WarmEmptyCard
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.match.data.model.Candidate
import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.TargetGender
import com.rensavan.feature.match.ui.UiState
import io.ktor.http.encodeURLParameter
import kotlin.math.roundToInt

/**
 * 候选页骨架：返回按钮 + 列表；列表内容由 [candidatesScreenItems] 给出。
 */
@Composable
fun CandidatesScreenContent(
    navController: NavController,
    items: LazyListScope.() -> Unit,
) {
    Box(Modifier.fillMaxSize().background(WarmColors.page)) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            // The back button is a 38.dp circle, because a corner of 19.dp is half its size.
            Box(
                Modifier
                    .padding(start = 14.dp, top = 8.dp)
                    .size(38.dp)
                    .warmCard(19.dp)
                    .clickable { popBackStackSafely(navController) },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", Modifier.size(19.dp), tint = SbColors.Neutral.ink)
            }
            // content = items hands the whole list body to the caller's lambda, so this skeleton
            // adds no list items of its own.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = items,
            )
        }
    }
}

/**
 * 候选列表内容：加载中 / 错误（可重试）/ 降级（只开放同性）/ 空态 / 表头 + 候选卡片。
 *
 * 点卡片看档案；点「邀TA」：异性候选（申请渠道）去档案页发申请，同性候选起邀请——
 * 开了 L2 门槛且本人未到 L2 时先弹认证框（[onRequestKyc]）。昵称作 URL 参数编码，运动传枚举名。
 */
fun candidatesScreenItems(
    ui: UiState<List<Candidate>>,
    sportType: SportType,
    skillLevel: SkillLevel,
    targetGender: TargetGender,
    navController: NavController,
    viewModel: CandidatesViewModel,
    serviceOff: Boolean,
    selfGender: Gender?,
    selfLevel: VerifyLevel?,
    onRequestKyc: () -> Unit,
): LazyListScope.() -> Unit = {
    when (ui) {
        // Idle and Loading share one centered spinner item.
        UiState.Idle, UiState.Loading -> item {
            Box(Modifier.fillMaxWidth().padding(top = 64.dp), contentAlignment = Alignment.Center) { SbLoading() }
        }
        is UiState.Error -> item {
            // The state's error message is the subtitle, and the retry action calls
            // viewModel.load() again.
            WarmEmptyCard(
                title = "加载失败",
                subtitle = ui.message,
                actionLabel = "重试",
                onAction = { viewModel.load() },
                icon = Icons.Outlined.PersonSearch,
                modifier = Modifier.padding(top = 18.dp),
            )
        }
        is UiState.Success -> {
            // The header is emitted on every success, even when the list is empty, so the chosen
            // filters stay visible above the empty card.
            item { CandidatesHeader(ui, sportType, skillLevel, targetGender) }
            if (ui.data.isEmpty()) {
                item {
                    // serviceOff: the server only serves same-gender matching for now.
                    WarmEmptyCard(
                        title = if (serviceOff) "异性匹配即将开放" else "暂时没有合适的搭子",
                        subtitle = if (serviceOff) "先找同性搭子一起运动吧" else "换个运动或水平再试试",
                        actionLabel = "返回修改",
                        onAction = { popBackStackSafely(navController) },
                        icon = Icons.Outlined.PersonSearch,
                    )
                }
            } else {
                // Keying by userId keeps each card's state tied to its user across reloads;
                // LazyColumn rejects duplicate keys, so the list must not hold the same userId
                // twice.
                items(ui.data, key = { it.userId }) { c ->
                    // Opposite-gender candidates go through the application channel on the profile
                    // page; same-gender ones get an invite.
                    val isApply = selfGender != null && c.gender != selfGender
                    // candidateMetaParts supplies both the meta line text and the sameSchool flag
                    // that decides the "同校" badge below.
                    val meta = candidateMetaParts(sportType, c)
                    // percent is matchScore scaled by 100 and rounded, so 0.876 becomes 87.6 and
                    // then 88.
                    SbCandidateCard(
                        name = c.nickname ?: "搭子",
                        meta = meta.text,
                        percent = (c.matchScore * 100).roundToInt(),
                        onInvite = {
                            if (isApply) {
                                // The apply path goes to the same profile page as tapping the card
                                // itself, and the application is made from there.
                                navController.navigate("profile/view/${c.userId}")
                            } else if (viewModel.requireL2Initiate &&
                                (selfLevel?.ordinal ?: 0) < VerifyLevel.L2.ordinal
                            ) {
                                // A null level counts as ordinal 0.
                                onRequestKyc()
                            } else {
                                // Reached only for a same-gender candidate when L2 is not required
                                // or the own level's ordinal is at least L2's. The nickname is
                                // URL-encoded so characters such as & or spaces cannot break the
                                // query, a null nickname is sent as an empty string, and the sport
                                // is sent by its enum name.
                                navController.navigate(
                                    "match/invite/${c.userId}" +
                                        "?nickname=${(c.nickname ?: "").encodeURLParameter()}" +
                                        "&sports=${sportType.name}",
                                )
                            }
                        },
                        avatarUrl = c.avatarUrl,
                        inviteLabel = if (isApply) "看看TA" else "邀TA",
                        onClick = { navController.navigate("profile/view/${c.userId}") },
                        badge = if (meta.sameSchool) "同校" else null,
                    )
                }
            }
        }
    }
}
