package com.rensavan.feature.match.candidates

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController

import com.rensavan.feature.auth.data.model.VerifyLevel
import com.rensavan.feature.match.data.model.Candidate
import com.rensavan.feature.match.data.model.SportType

import io.ktor.http.encodeURLParameter

/**
 * When isApply is true, a tap opens the profile. Otherwise it starts an invite, behind the L2
 * gate. A null nickname is sent as an empty parameter, and the sport is sent by its enum name.
 */
private class CandidateClick(
    private val isApply: Boolean,
    private val navController: NavController,
    private val candidate: Candidate,
    private val viewModel: CandidatesViewModel,
    private val sport: SportType,
    private val selfVerifyLevel: State<VerifyLevel?>,
    private val kycDialogOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { if (isApply) {
                    // B 端：跳看档案
                    navController.navigate("profile/view/${candidate.userId}")
                } else {
                    // C 端：先拦 L2 verify gate，未到 L2 弹升级 dialog
                    if (viewModel.requireL2Initiate &&
                        (selfVerifyLevel.value?.ordinal ?: 0) < VerifyLevel.L2.ordinal
                    ) {
                        // A null level is compared as ordinal 0. Opening the dialog and returning
                        // here means no invite navigation happens.
                        kycDialogOpen.value = true
                        return
                    }
                    // C 端：点卡片 → 起邀请
                    // nickname 可能含特殊字符，URLEncode
                    navController.navigate(
                        "match/invite/" +
                            "${candidate.userId}" +
                            "?nickname=${(candidate.nickname ?: "").encodeURLParameter()}" +
                            "&sports=${sport.name}",
                    )
                }
    }
}
