/*
 * Shows the partner candidate list for a chosen sport, skill level and target gender, and builds
 * the one-line meta text for each candidate. The screen collects four view-model flows, asks the
 * view model to load once on first composition, and hands everything to candidatesScreenItems
 * inside RaceTheme. That builder can open the verification dialog only through the onRequestKyc
 * callback, which sets local state. candidateMetaParts reuses candidateMeta and splits off its
 * same-school prefix so the flag and the text can be shown separately.
 */
package com.rensavan.feature.match.candidates

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavController
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.auth.data.model.cityLabel
import com.rensavan.feature.match.data.model.Candidate
import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.TargetGender
import kotlin.text.removePrefix
import org.koin.compose.viewmodel.koinViewModel

/**
 * 推荐搭子候选列表页。
 */
@Composable
fun CandidatesScreen(
    navController: NavController,
    sport: SportType,
    level: SkillLevel,
    target: TargetGender = TargetGender.SAME,
    viewModel: CandidatesViewModel = koinViewModel(),
) {
    // Each collectAsState recomposes the screen when its flow emits, so the items are rebuilt from
    // the latest list state, service-off flag, own gender and own verification level.
    val uiState by viewModel.ui.collectAsState()
    val serviceOff by viewModel.featureOff.collectAsState()
    val selfGender by viewModel.gender.collectAsState()
    val selfVerifyLevel by viewModel.selfVerifyLevel.collectAsState()
    // 去认证确认弹窗是否显示
    var kycDialogOpen by remember { mutableStateOf(false) }

    // With Unit as the key, init runs once per entry into composition, so recompositions don't
    // reload, but new sport, level or target arguments don't trigger a fresh init either.
    LaunchedEffect(Unit) {
        viewModel.init(sport, level, target)
    }

    RaceTheme {
        CandidatesScreenContent(
            navController = navController,
            items = candidatesScreenItems(
                ui = uiState,
                sportType = sport,
                skillLevel = level,
                targetGender = target,
                navController = navController,
                viewModel = viewModel,
                serviceOff = serviceOff,
                selfGender = selfGender,
                selfLevel = selfVerifyLevel,
                onRequestKyc = { kycDialogOpen = true },
            ),
        )
    }

    // The dialog is composed after and outside RaceTheme, so its MaterialTheme typography and
    // colors come from whatever theme surrounds this screen.
    if (kycDialogOpen) {
        AlertDialog(
            onDismissRequest = { kycDialogOpen = false },
            title = {
                Text(
                    "组队前双方需完成认证",
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.headlineSmall,
                )
            },
            text = {
                Text(
                    "为保证大家见面踏实、骑行安全，双方需至少通过「人脸识别」「证件认证 + 视频见面」之一，\n" +
                        "通过后即可互相推荐、组建搭子。\n\n" +
                        "现在去完成认证吗？only ~60 秒。",
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    kycDialogOpen = false
                    navController.navigate("kyc/verify")
                }) {
                    Text(
                        "去认证",
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { kycDialogOpen = false }) {
                    Text("稍后再说", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            },
        )
    }
}

/**
 * Parts are joined with " · ". The university is added only for students with a non-blank name,
 * and the same-school tag goes first, e.g. "同校 · sport · level · city · school".
 */
fun candidateMeta(sport: SportType, c: Candidate): String {
    var s = "${sport.label} · ${c.skillLevel.label} · ${cityLabel(c.city)}"
    if (c.isStudent && !c.universityName.isNullOrBlank()) {
        s = "$s · ${c.universityName}"
    }
    return if (c.sameUniversity) "同校 · $s" else s
}

/**
 * removePrefix strips exactly the tag that candidateMeta prepends, so both prefix strings must
 * stay identical or the returned text would still carry the tag.
 */
fun candidateMetaParts(sport: SportType, c: Candidate): CandidateMetaParts {
    val s = candidateMeta(sport, c)
    return if (c.sameUniversity) {
        CandidateMetaParts(true, s.removePrefix("同校 · "))
    } else {
        CandidateMetaParts(false, s)
    }
}
