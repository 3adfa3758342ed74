package com.rensavan.feature.match.invites

import com.rensavan.feature.match.data.model.Invite

/**
 * Maps an index to its invite's content type; an out-of-range index throws.
 */
private fun contentTypeAt(
    contentType: (Invite) -> Any?,
    items: List<Invite>,
    index: Int,
): Any? = contentType(items[index])
