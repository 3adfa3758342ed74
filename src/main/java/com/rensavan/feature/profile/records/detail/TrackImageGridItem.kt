/*
 * Shows a record's photo collage by handing its image URLs and click callback to the shared grid
 * component.
 */
package com.rensavan.feature.profile.records.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rensavan.design.component.SbRecordImageGrid
import com.rensavan.feature.profile.records.data.model.SportRecord

/**
 * Фотоколлаж записи через [SbRecordImageGrid].
 */
internal class TrackImageGridItem(
    private val record: SportRecord,
    private val onImageClick: (String) -> Unit,
) {

    @Composable
    fun LazyItemScope.Content() {
        // The grid, not this class, decides which String reaches onImageClick.
        SbRecordImageGrid(
            imageUrls = record.imageUrls,
            onImageClick = onImageClick,
        )
    }
}
