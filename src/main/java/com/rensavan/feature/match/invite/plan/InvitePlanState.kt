package com.rensavan.feature.match.invite.plan

/**
 * 三件套(时间 / 地点 / 付款)的纯状态;无副作用。
 *
 * [kind] 决定 [toFields] 输出哪些子事实:
 *  - NONE:不输出任何字段。
 *  - POINT:[pointText]([pointLat]/[pointLng] 可选坐标)。
 *  - ROUTE:[route]([PlanRouteSel.id])。
 *  - VENUE:[venue]([PlanVenueSel.id] 或 [PlanVenueSel.fromOrderId]) + [payMode]。
 *  除 NONE 外均带 [scheduledAtMs]。
 */
data class InvitePlanState(
    val scheduledAtMs: Long? = null,
    val kind: PlanLocationKind = PlanLocationKind.NONE,
    val pointText: String = "",
    val pointLat: Double? = null,
    val pointLng: Double? = null,
    val route: PlanRouteSel? = null,
    val venue: PlanVenueSel? = null,
    val payMode: PlanPayMode = PlanPayMode.NONE,
)
