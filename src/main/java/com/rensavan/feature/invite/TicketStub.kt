package com.rensavan.feature.invite

/**
 * 票根 schedule 行。
 *
 * @property label 运动短标，申请时为「认识 TA」
 * @property date 月/日，如「5/12」
 * @property time 可读时间，如「14:00-16:00」或「THU 14:00」
 */
data class TicketStub(val label: String, val date: String, val time: String)
