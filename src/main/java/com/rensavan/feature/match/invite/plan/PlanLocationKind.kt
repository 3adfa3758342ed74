package com.rensavan.feature.match.invite.plan

/**
 * plan 地点类型的 discriminator:NONE / POINT / ROUTE / VENUE。
 */
enum class PlanLocationKind { NONE, POINT, ROUTE, VENUE }
