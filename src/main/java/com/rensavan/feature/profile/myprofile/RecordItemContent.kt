package com.rensavan.feature.profile.myprofile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.design.component.SbRecordCard
import com.rensavan.design.component.SbRecordCardStyle
import com.rensavan.feature.activity.race.localRaceFonts
import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.route.replay.ui.rememberRecordThumbnail

/**
 * Instances serve directly as lazy-list item content, invoked with the item's index.
 */
internal class RecordItemContent(
    private val items: List<SportRecord>,
    private val onOpenRecordDetail: (SportRecord) -> Unit,
    private val onOpenRecord: (SportRecord) -> Unit,
    private val onImagePreview: (SportRecord) -> Unit,
    private val managingRecord: MutableState<SportRecord?>,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The list supplies the index, so it must lie within items; an index out of range throws
        // IndexOutOfBoundsException.
        val record = items[index]
        val data = record.toCardData()

        val thumbnail = rememberRecordThumbnail(record, isHallOfFame = true)

        SbRecordCard(
            data = data,
            onTap = remember(record, onOpenRecordDetail, onOpenRecord) {
                {
                    // Both callbacks run on every tap, the detail callback first and then the open
                    // callback; swapping these lines changes which one sees the tap first.
                    onOpenRecordDetail(record)
                    onOpenRecord(record)
                }
            },
            style = SbRecordCardStyle.Warm,
            bebasFamily = localRaceFonts.current.bebas,
            imagePainter = thumbnail,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, bottom = 12.dp),
            onMoreTap = remember(record) { { managingRecord.value = record } },
            // The card passes one argument on image tap; the preview is opened for the whole record.
            onImageTap = remember(record, onImagePreview) {
                { _ -> onImagePreview(record) }
            },
        )
    }
}
