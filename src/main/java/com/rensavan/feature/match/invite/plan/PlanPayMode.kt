package com.rensavan.feature.match.invite.plan

/** 费用子事实(仅 VENUE 用;none=未定)。 */
enum class PlanPayMode { NONE, HOST, AA }
