package com.rensavan.feature.match.invites

import com.rensavan.feature.match.data.model.Invite

/**
 * Maps an index to its invite's key; an out-of-range index throws.
 */
private fun itemKeyAt(key: (Invite) -> Any, items: List<Invite>, index: Int): Any =
    key(items[index])
