package com.rensavan.core.push

import javax.inject.Inject
import javax.inject.Singleton

private const val DEEP_LINK_SCHEME = "rensavan"

/**
 * Resolves a pushed notification payload to a deep-link URI the navigation
 * layer can match. The `type` field drives the mapping; `id` addresses a
 * single resource. Unknown or missing types fall back to the home screen.
 */
@Singleton
class DeepLinkResolver @Inject constructor() {

    fun resolve(payload: Map<String, String>): String {
        val type = payload["type"]
        val id = payload["id"].orEmpty()
        // feature_launch deliberately resolves to the same URI as the fallback.
        return when (type) {
            "im_message" -> "$DEEP_LINK_SCHEME://im/conversation/$id"
            "match_invite" -> "$DEEP_LINK_SCHEME://invites/$id"
            "feature_launch" -> "$DEEP_LINK_SCHEME://main/home"
            "sos_response" -> "$DEEP_LINK_SCHEME://safety/sos"
            else -> "$DEEP_LINK_SCHEME://main/home"
        }
    }
}
