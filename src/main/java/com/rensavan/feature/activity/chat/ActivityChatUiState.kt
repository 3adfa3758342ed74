/*
 * Immutable snapshot of the activity chat screen state (messages, members, per-member locations
 * keyed by string, activity details), with every field defaulting to empty or unset.
 */
package com.rensavan.feature.activity.chat

import com.rensavan.core.socket.SocketEvent
import com.rensavan.feature.activity.api.dto.ActivityMemberDto
import com.rensavan.feature.activity.api.dto.ActivityMessageItemDto

data class ActivityChatUiState(
    val loading: Boolean = false,
    val messages: List<ActivityMessageItemDto> = emptyList(),
    val selfId: String? = null,
    val activityStatus: String? = null,
    val locationSharingEnabled: Boolean = false,
    val memberLocations: Map<String, SocketEvent.ActivityLocationUpdate> = emptyMap(),
    val leaderUid: String? = null,
    val activityTitle: String? = null,
    val announcement: String? = null,
    val members: List<ActivityMemberDto> = emptyList(),
    val membersLoading: Boolean = false,
    val pinned: Boolean = false,
) {
    /**
     * False whenever selfId is null, so two null ids never count as leader; selfId "a" with
     * leaderUid "a" gives true.
     */
    val isLeader: Boolean
        get() = selfId != null && selfId == leaderUid
}
