package com.rensavan.feature.activity.detail

import com.rensavan.feature.activity.paid.IntroBlock
import com.rensavan.feature.activity.paid.RefundPolicy
import com.rensavan.feature.activity.race.RaceFace
import com.rensavan.feature.route.api.dto.RouteSummaryDto

/** 报名详情屏所需数据。 */
internal data class RaceDetailModel(
    val activityId: String,
    val coverUrls: List<String>,
    val heroTag: String,
    val kick: String,
    val titleMain: String,
    val titleSuffix: String?,
    val leaderUid: String,
    val leaderNickname: String,
    val leaderAvatar: String?,
    val leaderBadge: String?,
    val leaderStats: String?,
    val mine: Triple<String, String, String>?,
    val reminder: String?,
    val dateBig: String,
    val dateUnit: String,
    val dateSub: String,
    val place: String?,
    val hasMap: Boolean,
    val spotsBig: String,
    val spotsUnit: String?,
    val spotsProgress: Float?,
    val routeBig: String?,
    val routeSub: String?,
    val feeFen: Int,
    val raceNo: String,
    val inclusions: List<String>,
    val policy: RefundPolicy?,
    val refundNow: String?,
    val ticks: List<String>,
    val route: RouteSummaryDto?,
    val blocks: List<IntroBlock>?,
    val plainIntro: String?,
    val faces: List<RaceFace>,
    val signupCountText: String,
)
