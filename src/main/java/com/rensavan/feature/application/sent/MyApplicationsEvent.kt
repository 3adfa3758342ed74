/*
 * Carries one-off UI events; OpenConversation adds status and expiry only for accepted
 * applications.
 */
package com.rensavan.feature.application.sent

sealed interface MyApplicationsEvent {
    data class OpenConversation(
        val conversationId: String,
        val appStatus: String? = null,
        val appExpiresAt: Long? = null
    ) : MyApplicationsEvent
}
