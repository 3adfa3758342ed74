package com.rensavan.feature.insurance.grant

import com.rensavan.feature.im.data.ImRepository
import com.rensavan.feature.im.data.model.ConversationItem

/**
 * Ids compare as strings, so "10" sorts before "9". Returns null when the list is empty.
 */
fun earliestConversationId(items: List<ConversationItem>): String? = items.minByOrNull { it.id }?.id

/** Picks the lowest conversation id as “first” (stable across IM list order). */
fun imFirstConversationIdProvider(im: ImRepository): suspend () -> String? = {
    earliestConversationId(im.conversations().getOrNull().orEmpty())
}
