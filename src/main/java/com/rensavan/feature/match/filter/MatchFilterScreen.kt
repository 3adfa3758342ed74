/*
 * Lets the user pick a sport, a skill level and who they want to match with, then opens the
 * candidate list for that choice. All selections live in FilterViewModel: the screen reads them
 * from its state flow and sends each tap back through the select methods, so it keeps no copy of
 * its own. A separate needPreferences stream shows a toast and may open the preferences screen.
 * The bottom bar builds its summary from matchSummary and enables the start button through
 * canMatch. A local timer clears the toast later.
 */
package com.rensavan.feature.match.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbToast
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.WarmGradientButton
import com.rensavan.feature.common.warm.WarmOption
import com.rensavan.feature.common.warm.WarmOptionRow
import com.rensavan.feature.common.warm.WarmStepHeader
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportCategory
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.TargetGender
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/**
 * The same labels feed both the step-03 options and the bottom summary, so the two always read
 * alike. The when is exhaustive over the enum, so adding a TargetGender entry will not compile
 * until it gets a label here.
 */
fun targetGenderLabel(t: TargetGender): String = when (t) {
    TargetGender.SAME -> "同性"
    TargetGender.OPPOSITE -> "异性"
    TargetGender.ANY -> "不限"
}

/** Summary parts for the bottom bar, or null until both sport and level are chosen. */
fun matchSummary(sport: SportType?, level: SkillLevel?, target: TargetGender): List<String>? =
    if (sport != null && level != null) listOf(sport.label, level.label, targetGenderLabel(target)) else null

/**
 * initialSport goes to the view model once, through applyInitialSport. initialCategory goes
 * straight to the sport picker on every composition. The view model comes from Koin unless a
 * caller passes one in.
 */
@Composable
fun MatchFilterScreen(
    navController: NavController,
    initialSport: SportType? = null,
    initialCategory: SportCategory? = null,
    viewModel: FilterViewModel = koinViewModel(),
) {
    // Every recomposition reads selections from this collected state, so a change in the view
    // model redraws the highlighted options and the summary.
    val state by viewModel.state.collectAsState()
    // Held with remember, so it survives recomposition but resets when the screen leaves
    // composition. Null means no toast is shown.
    val toastMsg = remember { mutableStateOf<String?>(null) }

    // The Unit key starts this collector once per entry into composition. collect suspends for as
    // long as the screen stays composed and is cancelled when it leaves.
    LaunchedEffect(Unit) {
        viewModel.needPreferences.collect {
            toastMsg.value = "请先设置运动偏好"
            // Navigates only while this screen's entry is on top, so a repeat emission does not
            // push a second preferences screen over the first. The toast is still set either way.
            // The entry's route is the registered pattern, so its query part is left out.
            if (navController.currentBackStackEntry?.destination?.route?.substringBefore('?') == "match/filter") {
                navController.navigate("match/preferences")
            }
        }
    }
    // Keyed on Unit, so the preference check runs once per entry into composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.checkPreferences() }
    // A null initialSport is passed through as is, so the view model decides what no argument
    // means.
    LaunchedEffect(Unit) { viewModel.applyInitialSport(initialSport) }

    RaceTheme {
        Box(Modifier.fillMaxSize().background(WarmColors.page)) {
            // The bottom bar is drawn over this column in the same Box. The 120dp bottom padding
            // lets the last option row scroll clear of it.
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .statusBarsPadding()
                    .navigationBarsPadding()
                    .padding(bottom = 120.dp),
            ) {
                // back button
                Box(
                    Modifier
                        .padding(start = 14.dp, top = 8.dp)
                        .size(38.dp)
                        .warmCard(19.dp)
                        .clickable { popBackStackSafely(navController) },
                    contentAlignment = Alignment.Center,
                ) {
                    // The back icon carries a spoken description. The settings icon further down
                    // passes null because its text label sits right beside it.
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        "返回",
                        Modifier.size(19.dp),
                        tint = SbColors.Neutral.ink,
                    )
                }

                // headline
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, end = 20.dp, top = 14.dp, bottom = 4.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // weight(1f) takes the leftover width, which pushes the preferences chip to
                    // the right edge.
                    Column(Modifier.weight(1f)) {
                        Text(
                            "找搭子",
                            style = RaceText.heavy(32f, -0.03f, 1.05f),
                            color = SbColors.Neutral.ink,
                        )
                        Text(
                            "1:1 智能匹配 · 三步找到同频的人",
                            Modifier.padding(top = 7.dp),
                            color = SbColors.Neutral.ink3,
                            fontSize = 12.5.sp,
                        )
                    }
                    // Unlike the needPreferences handler, this chip navigates without checking the
                    // back stack, so every tap pushes the preferences route.
                    Row(
                        Modifier
                            .padding(bottom = 2.dp)
                            .height(34.dp)
                            .warmCard(17.dp)
                            .clickable { navController.navigate("match/preferences") }
                            .padding(horizontal = 13.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        Icon(
                            Icons.Outlined.Settings,
                            null,
                            Modifier.size(15.dp),
                            tint = SbColors.Neutral.ink2,
                        )
                        Text("运动偏好", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = SbColors.Neutral.ink2)
                    }
                }

                // The current sport comes from state and a tap is sent to selectSport. The
                // trailing lambda supplies the step-01 header the picker shows.
                MatchSportPicker(
                    state.sportType,
                    { viewModel.selectSport(it) },
                    category = initialCategory,
                ) {
                    WarmStepHeader("01", "选运动")
                }
                WarmStepHeader("02", "你的水平")
                WarmOptionRow {
                    // Options appear in enum declaration order. An option is highlighted only when
                    // it equals state.skillLevel, so a null level highlights none.
                    SkillLevel.entries.forEach { level ->
                        WarmOption(
                            label = level.label,
                            selected = state.skillLevel == level,
                            onClick = { viewModel.selectLevel(level) },
                        )
                    }
                }
                WarmStepHeader("03", "想找谁")
                WarmOptionRow {
                    // This works like the level row, but with targetGenderLabel for the text.
                    // Because targetGender is never null, exactly one option is always
                    // highlighted.
                    TargetGender.entries.forEach { target ->
                        WarmOption(
                            label = targetGenderLabel(target),
                            selected = state.targetGender == target,
                            onClick = { viewModel.selectTarget(target) },
                        )
                    }
                }
            }

            // bottom bar
            Row(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            0f to WarmColors.page.copy(alpha = 0f),
                            0.26f to WarmColors.page,
                        )
                    )
                    .navigationBarsPadding()
                    .padding(start = 20.dp, end = 20.dp, top = 14.dp, bottom = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Column(Modifier.weight(1f)) {
                    Text("READY", style = RaceText.mono(9.5f, 0.16f), color = SbColors.Neutral.ink3)
                    // targetGender has a non-null type, so only sport and level can make this
                    // null. Once both are set there are always three parts.
                    val parts = matchSummary(state.sportType, state.skillLevel, state.targetGender)
                    if (parts == null) {
                        Text("先选一项运动", color = SbColors.Neutral.ink3, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    } else {
                        Text(
                            buildAnnotatedString {
                                // The separator goes before every part except the first. For
                                // example, parts [A, B, 不限] render as "A · B · 不限", with the two
                                // dots in the primary color. maxLines 1 with an ellipsis cuts long
                                // combinations at the right.
                                parts.forEachIndexed { i, s ->
                                    if (i > 0) withStyle(SpanStyle(color = WarmColors.primary)) { append(" · ") }
                                    append(s)
                                }
                            },
                            color = SbColors.Neutral.ink,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Black,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // The route carries sport and level as path segments and the target as a query
                // parameter, all as enum names. For example, a target of ANY ends the route with
                // ?target=ANY.
                WarmGradientButton(
                    text = "开始匹配",
                    onClick = {
                        val st = state.sportType!!.name
                        val lv = state.skillLevel!!.name
                        navController.navigate(
                            "match/candidates/$st/$lv?target=${state.targetGender.name}",
                        )
                    },
                    enabled = viewModel.canMatch(),
                    trailingIcon = Icons.AutoMirrored.Filled.ArrowForward,
                )
            }

            // The toast sits 104dp above the navigation bar, so it floats over the bottom bar
            // instead of being hidden by it.
            toastMsg.value?.let { msg ->
                Box(Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 104.dp)) {
                    SbToast(msg)
                }
                // The timer is keyed on the message text. A new message restarts the 2200ms
                // countdown. Setting the same text again while it shows does not change the state
                // value, so the original countdown still clears it.
                LaunchedEffect(msg) {
                    delay(2200)
                    toastMsg.value = null
                }
            }
        }
    }
}
