package com.rensavan.feature.invite

/** 票面 meta 一行。 */
data class TicketMeta(
    val kind: TicketMetaKind,
    val text: String,
    /** 路线或球馆的 id；其他为 null。 */
    val targetId: String? = null,
)
