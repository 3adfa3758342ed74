/*
 * Models one activity's detail as a serializable response: the activity, its signups, and optional
 * caller-specific data such as signup status, order and bib number, plus route, refund policy and
 * leader.
 */
package com.rensavan.feature.activity.api.dto

import com.rensavan.feature.activity.paid.IntroBlock
import com.rensavan.feature.activity.paid.RefundPolicy
import com.rensavan.feature.route.api.dto.RouteSummaryDto
import kotlinx.serialization.Serializable

/**
 * Only activity and signups must be present when decoding; every other property defaults to null
 * or false.
 */
@Serializable
data class ActivityDetailResponse(
    val activity: ActivityItemDto,
    val signups: List<SignupItemDto>,
    val mySignupStatus: String? = null,
    val route: RouteSummaryDto? = null,
    val refundPolicy: RefundPolicy? = null,
    val introBlocks: List<IntroBlock>? = null,
    val myOrder: MyActivityOrderDto? = null,
    val myBibNo: Int? = null,
    val locked: Boolean = false,
    val majorChangeUntil: Long? = null,
    /** 揪團主資訊。 */
    val leader: ActivityLeaderDto? = null,
    /** 這團已付款成員數。 */
    val paidCount: Int? = null,
    /** 抽成百分比。 */
    val commissionRatePct: Int? = null,
)
