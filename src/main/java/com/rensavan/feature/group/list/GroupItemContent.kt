/*
 * Renders one row of the group list as a card, reading the list UI state to flag the row whose id
 * matches the group being joined.
 */
package com.rensavan.feature.group.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.rensavan.feature.group.api.dto.GroupItemDto

internal class GroupItemContent(
    private val items: List<GroupItemDto>,
    private val onOpenDetail: (String, String, Int) -> Unit,
    private val vm: GroupListViewModel,
    private val ui: State<GroupListUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        // Only one single id is compared, so at most one row shows as joining.
        val isJoining = ui.value.joiningGroupId == dto.id
        // Opening passes id, name and member count onward, while joining goes through the view
        // model.
        GroupCard(
            group = dto,
            joining = isJoining,
            onOpen = { onOpenDetail(dto.id, dto.name, dto.memberCount) },
            onJoin = { vm.join(dto.id) },
        )
    }
}
