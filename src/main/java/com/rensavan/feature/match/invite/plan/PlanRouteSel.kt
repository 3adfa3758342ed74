package com.rensavan.feature.match.invite.plan

/** 选中的路线：id 上送，name 回显。 */
data class PlanRouteSel(val id: String, val name: String)
