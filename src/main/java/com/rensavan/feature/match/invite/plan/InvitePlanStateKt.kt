/*
 * Pure functions over InvitePlanState that edit the plan and turn it into wire fields. withKind
 * switches location type and clears the point, route and venue sub-facts; the other with-functions
 * then fill in the sub-facts for that type. onSportChanged drops a ROUTE plan when the new sport
 * has no routes. toFields sends only the fields that belong to the current kind, so sub-facts left
 * over for another kind are never sent.
 */
@file:JvmName("InvitePlanStateKt")

package com.rensavan.feature.match.invite.plan

import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.route.data.model.ROUTE_SPORT_NAMES

/**
 * 名字在 [ROUTE_SPORT_NAMES] 中的 SportType 集合,即可以选择路线的运动。
 */
val ROUTE_PLAN_SPORTS: Set<SportType> =
    SportType.entries.filter { it.name in ROUTE_SPORT_NAMES }.toSet()

/**
 * 切 kind 时清掉地点相关的子事实;[InvitePlanState.scheduledAtMs] 保留。
 */
fun withKind(state: InvitePlanState, k: PlanLocationKind): InvitePlanState =
    state.copy(
        kind = k,
        pointText = "",
        pointLat = null,
        pointLng = null,
        route = null,
        venue = null,
        // PayMode.HOST/AA 是 VENUE 专属;切到非 VENUE 时归零
        payMode = if (k == PlanLocationKind.VENUE) state.payMode else PlanPayMode.NONE,
    )

/** 写入 POINT 的地点文字与可选坐标。 */
fun withPoint(state: InvitePlanState, name: String, lat: Double?, lng: Double?): InvitePlanState =
    state.copy(pointText = name, pointLat = lat, pointLng = lng)

/** 写入选中的路线。 */
fun withRoute(state: InvitePlanState, sel: PlanRouteSel): InvitePlanState =
    state.copy(route = sel)

/**
 * 写入选中的场馆。
 * 尚未设定时间时,用 [PlanVenueSel.slotStartMs](场馆 slot 起点)作为 [InvitePlanState.scheduledAtMs]。
 */
fun withVenue(state: InvitePlanState, sel: PlanVenueSel): InvitePlanState =
    state.copy(
        venue = sel,
        scheduledAtMs = state.scheduledAtMs ?: sel.slotStartMs,
    )

/**
 * 切换运动时,若当前为 ROUTE 而新运动不在 [ROUTE_PLAN_SPORTS] 中,则切回 NONE。
 */
fun InvitePlanState.onSportChanged(sport: SportType): InvitePlanState =
    if (kind == PlanLocationKind.ROUTE && sport !in ROUTE_PLAN_SPORTS) {
        // Going to NONE also clears route and resets payMode to NONE, while scheduledAtMs is kept.
        withKind(this, PlanLocationKind.NONE)
    } else {
        // Returns the same state unchanged for any other kind, or when the new sport supports
        // routes.
        this
    }

/**
 * 三件套 → wire 字段。
 * - NONE 全空;POINT 写 kind+text+lat+lng;ROUTE 写 kind+routeId;VENUE 写 kind+venueId(非订单来源)/
 *   订单号(订单来源) + payMode。除 NONE 外均带 scheduledAtMs。
 */
fun InvitePlanState.toFields(): InvitePlanFields =
    when (kind) {
        // Default fields only: scheduledAtMs is not passed even when the state holds one.
        PlanLocationKind.NONE -> InvitePlanFields()
        // Coordinates go out as stored and may be null when only text was set.
        PlanLocationKind.POINT ->
            InvitePlanFields(scheduledAtMs = scheduledAtMs, locationKind = kind.name, locationText = pointText, locationLat = pointLat, locationLng = pointLng)
        // routeId is null while no route has been chosen yet.
        PlanLocationKind.ROUTE ->
            InvitePlanFields(scheduledAtMs = scheduledAtMs, locationKind = kind.name, routeId = route?.id)
        // venueId and venueOrderId are exclusive: a venue with fromOrderId sends only the order id
        // and a null venueId. payMode goes out by enum name, "NONE" when unset.
        PlanLocationKind.VENUE ->
            InvitePlanFields(
                scheduledAtMs = scheduledAtMs,
                locationKind = kind.name,
                venueId = if (venue?.fromOrderId == null) venue?.id else null,
                venueOrderId = venue?.fromOrderId,
                payMode = payMode.name,
            )
    }
