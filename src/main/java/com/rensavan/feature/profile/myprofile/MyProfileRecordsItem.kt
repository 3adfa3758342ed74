/*
 * Builds the records section of a lazy list: a fixed section header followed by a filter segment.
 * The segment shows whatever filterState currently holds rather than keeping its own selection.
 * Choosing a segment only hands the new filter to model.setFilter.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.feature.common.warm.WarmSectionHeader
import com.rensavan.feature.profile.records.data.model.RecordFilter
import com.rensavan.feature.profile.records.wall.RecordWallViewModel

@Composable
private fun LazyItemScope.MyProfileRecordsItem(model: RecordWallViewModel, filterState: State<RecordFilter>) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        WarmSectionHeader(
            title = "我的运动",
            subtitle = "LOGBOOK",
        )
        // Reading the state here subscribes this item to it, so it recomposes whenever the filter
        // changes.
        val filter = filterState.value
        RecordFilterSegment(
            filter = filter,
            onSelect = { model.setFilter(it) },
            modifier = Modifier.padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 12.dp),
        )
    }
}
